/*
 * Describes one relation of a data source: a table name, an optional custom SQL query, the joins
 * that build it and display-name information for its columns. It is a mutable bean bound from
 * JSON, with unknown properties ignored. Each constructor fills a subset of the fields and leaves
 * the rest null, and the shorter ones delegate down to the four-argument form.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelationInfo {
    private String tableName;
    private String customSQLQuery;
    /**
     * Both lists are stored as the references passed in, and either may be null, so check for null
     * before iterating.
     */
    private List<RelationJoinInfo> relationJoinInfoList;
    private List<TableauDisplayNamesColumnInfo> columnInfoList;

    public RelationInfo() {
    }

    /**
     * Does not delegate, but like the delegating constructors it leaves the other three fields
     * null.
     */
    public RelationInfo(String tableName) {
        this.tableName = tableName;
    }

    public RelationInfo(String tableName, String customSQLQuery) {
        this(tableName, customSQLQuery, null);
    }

    public RelationInfo(String tableName, List<RelationJoinInfo> relationJoinInfoList) {
        this(tableName, null, relationJoinInfoList);
    }

    public RelationInfo(String tableName, String customSQLQuery, List<RelationJoinInfo> relationJoinInfoList) {
        this(tableName, customSQLQuery, relationJoinInfoList, null);
    }

    public RelationInfo(String tableName, String customSQLQuery, List<RelationJoinInfo> relationJoinInfoList,
                        List<TableauDisplayNamesColumnInfo> columnInfoList) {
        this.tableName = tableName;
        this.customSQLQuery = customSQLQuery;
        this.relationJoinInfoList = relationJoinInfoList;
        this.columnInfoList = columnInfoList;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getCustomSQLQuery() {
        return customSQLQuery;
    }

    public void setCustomSQLQuery(String customSQLQuery) {
        this.customSQLQuery = customSQLQuery;
    }

    public List<RelationJoinInfo> getRelationJoinInfoList() {
        return relationJoinInfoList;
    }

    public void setRelationJoinInfoList(List<RelationJoinInfo> relationJoinInfoList) {
        this.relationJoinInfoList = relationJoinInfoList;
    }

    public List<TableauDisplayNamesColumnInfo> getColumnInfoList() {
        return columnInfoList;
    }

    public void setColumnInfoList(List<TableauDisplayNamesColumnInfo> columnInfoList) {
        this.columnInfoList = columnInfoList;
    }

    @Override
    public String toString() {
        // The lists print through their elements' toString, so join entries appear in
        // RelationJoinInfo's format; a null list prints as null.
        return "RelationInfo{" + "tableName='" + tableName + '\'' + ", customSQLQuery='" + customSQLQuery + '\'' +
                ", relationJoinInfoList=" + relationJoinInfoList + ", columnInfoList=" + columnInfoList + '}';
    }
}
