package com.ellelin.dmp.core.adm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Table names generated for the payloads of one operation.
 */
public class PayloadMetadata {
    public String tableNamePrefix;
    public String operationName;
    public List<String> tableNames = new ArrayList<>();

    private PayloadMetadata() {
    }

    public PayloadMetadata(String tableNamePrefix, String operationName) {
        this.tableNamePrefix = tableNamePrefix;
        this.operationName = operationName;
    }

    /**
     * Add the table name, once
     */
    public void addTableName(String tableName) {
        if (!tableNames.contains(tableName)) {
            tableNames.add(tableName);
        }
    }
}
