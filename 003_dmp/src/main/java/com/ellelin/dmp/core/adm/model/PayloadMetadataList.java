package com.ellelin.dmp.core.adm.model;

import java.util.ArrayList;
import java.util.List;

public class PayloadMetadataList {
    public String requestURI;
    public List<PayloadMetadata> payloadList = new ArrayList<>();

    private PayloadMetadataList() {
    }

    public PayloadMetadataList(String requestURI, PayloadMetadata payloadMetadata) {
        this.requestURI = requestURI;
        this.payloadList.add(payloadMetadata);
    }

    /**
     * Add the table name to the payload metadata list
     */
    public void addTableName(String tableNamePrefix, String operationName, String tableName) {
        // Table names with the same prefix and operation gather in one entry. For example, adding
        // t1 and then t2 under ("p", "op") yields a single entry holding both.
        PayloadMetadata metadata = getMetadata(tableNamePrefix, operationName);
        metadata.addTableName(tableName);
    }

    /**
     * Find the payload metadata for the tableNamePrefix and operation, or create a new payload and add it to the metadata list.
     */
    private PayloadMetadata getMetadata(String tableNamePrefix, String operationName) {
        for (PayloadMetadata metadata : payloadList) {
            // Entries with a null prefix or operation never match, so every call made with nulls
            // adds a new entry.
            if (metadata.tableNamePrefix != null && metadata.operationName != null
                    && metadata.tableNamePrefix.equals(tableNamePrefix) && metadata.operationName.equals(operationName)) {
                return metadata;
            }
        }
        PayloadMetadata metadata = new PayloadMetadata(tableNamePrefix, operationName);
        payloadList.add(metadata);
        return metadata;
    }
}
