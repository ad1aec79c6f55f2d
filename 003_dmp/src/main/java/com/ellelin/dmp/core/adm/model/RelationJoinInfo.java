/*
 * Describes one join between two tables: the left and right table names, the join type as free
 * text, an ID for each side and an optional custom SQL query. It is a mutable bean bound from
 * JSON, with unknown properties ignored. No field is checked, and joinType accepts any string.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelationJoinInfo {
    /**
     * Each side has both a name and an ID, stored independently of each other.
     */
    private String leftTableName;
    private String joinType;
    private String rightTableName;
    private String leftTableId;
    private String rightTableId;
    private String customSQLQuery;

    /**
     * Leaves every field null, for setters to fill.
     */
    public RelationJoinInfo() {
    }

    public RelationJoinInfo(String leftTableName, String joinType, String rightTableName, String leftTableId, String rightTableId) {
        // For joins without custom SQL; delegates with customSQLQuery set to null.
        this(leftTableName, joinType, rightTableName, leftTableId, rightTableId, null);
    }

    public RelationJoinInfo(String leftTableName, String joinType, String rightTableName, String leftTableId, String rightTableId,
                            String customSQLQuery) {
        this.leftTableName = leftTableName;
        this.joinType = joinType;
        this.rightTableName = rightTableName;
        this.leftTableId = leftTableId;
        this.rightTableId = rightTableId;
        this.customSQLQuery = customSQLQuery;
    }

    public String getLeftTableName() {
        return leftTableName;
    }

    public void setLeftTableName(String leftTableName) {
        this.leftTableName = leftTableName;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public String getRightTableName() {
        return rightTableName;
    }

    public void setRightTableName(String rightTableName) {
        this.rightTableName = rightTableName;
    }

    public String getLeftTableId() {
        return leftTableId;
    }

    public void setLeftTableId(String leftTableId) {
        this.leftTableId = leftTableId;
    }

    public String getRightTableId() {
        return rightTableId;
    }

    public void setRightTableId(String rightTableId) {
        this.rightTableId = rightTableId;
    }

    public String getCustomSQLQuery() {
        return customSQLQuery;
    }

    public void setCustomSQLQuery(String customSQLQuery) {
        this.customSQLQuery = customSQLQuery;
    }

    @Override
    public String toString() {
        // Null fields print inside quotes, so an unset customSQLQuery shows as
        // customSQLQuery='null', not as an empty string.
        return "RelationJoinInfo{" + "leftTableName='" + leftTableName + '\'' + ", joinType='" + joinType + '\'' + ", rightTableName='"
                + rightTableName + '\'' + ", leftTableId='" + leftTableId + '\'' + ", rightTableId='" + rightTableId + '\'' + ", customSQLQuery='"
                + customSQLQuery + '\'' + '}';
    }
}
