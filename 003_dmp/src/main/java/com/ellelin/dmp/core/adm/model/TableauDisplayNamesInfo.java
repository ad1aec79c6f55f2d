/*
 * Holds display-name entries for input-side and output-side tables, read and written by Jackson
 * through the two list getters, and derives lookup structures from them on demand. The first call
 * to getDsNamesList or getDisplayNameInfo runs flattenObjectTree, which indexes entries by name
 * into one map per side and gathers all display names into a single list. It then sets
 * objectFlattened so the work is not repeated. Entries added to the lists after that are not
 * reflected in the maps or the name list. equals, hashCode and toString consider only the two
 * lists.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.adm2.exception.ADMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 *  Object tree to store display names and datasource names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableauDisplayNamesInfo {

    public static enum XSDType {INPUT, OUTPUT};

    private List<TableauDisplayNamesTableInfo> tableInfoInput = new ArrayList<>();
    private List<TableauDisplayNamesTableInfo> tableInfoOutput = new ArrayList<>();

    /**
     * Derived lookup state, kept out of JSON and filled only by flattenObjectTree.
     */
    @JsonIgnore
    private Map<String, TableauDisplayNamesTableInfo> dsNamesMapInput = new HashMap<>();
    @JsonIgnore
    private Map<String, TableauDisplayNamesTableInfo> dsNamesMapOutput = new HashMap<>();
    @JsonIgnore
    private List<String> dsNamesList = new ArrayList<>();
    @JsonIgnore
    private boolean objectFlattened = false;

    public List<TableauDisplayNamesTableInfo> getTableInfoInput() {
        return tableInfoInput;
    }

    public List<TableauDisplayNamesTableInfo> getTableInfoOutput() {
        return tableInfoOutput;
    }

    /**
     * Returns the input display names first and then the output ones, each in list order, with
     * duplicates kept.
     */
    public List<String> getDsNamesList() {
        if(!objectFlattened) {
            flattenObjectTree();
        }
        return dsNamesList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableauDisplayNamesInfo that = (TableauDisplayNamesInfo) o;
        return Objects.equals(tableInfoInput, that.tableInfoInput) &&
                Objects.equals(tableInfoOutput, that.tableInfoOutput);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableInfoInput, tableInfoOutput);
    }

    @Override
    public String toString() {
        return "{'tableInfoInput'=" + tableInfoListToString(tableInfoInput) +
                ", 'tableInfoOutput'=" + tableInfoListToString(tableInfoOutput) +
                '}';
    }

    /**
     * Renders entries as "[a,b]" using each entry's toString; an empty list gives "[]".
     */
    private String tableInfoListToString(List<TableauDisplayNamesTableInfo> tableInfos) {
        String tableInfosData = "[]";
        for(TableauDisplayNamesTableInfo tableInfo : tableInfos) {
            if (tableInfosData.equals("[]")) {
                tableInfosData = "[" + tableInfo.toString();
            } else {
                tableInfosData = tableInfosData + "," + tableInfo.toString();
            }
        }
        if (!tableInfos.isEmpty()) {
            tableInfosData = tableInfosData + "]";
        }
        return tableInfosData;
    }

    /**
     * If two entries on one side share a name, the later one replaces the earlier in that side's
     * map, while both display names stay in dsNamesList.
     */
    private void flattenObjectTree() {
        for(TableauDisplayNamesTableInfo displayNamesTableInfo : tableInfoInput) {
            dsNamesMapInput.put(displayNamesTableInfo.getName(), displayNamesTableInfo);
            dsNamesList.add(displayNamesTableInfo.getDisplayName());
        }

        for(TableauDisplayNamesTableInfo displayNamesTableInfo : tableInfoOutput) {
            dsNamesMapOutput.put(displayNamesTableInfo.getName(), displayNamesTableInfo);
            dsNamesList.add(displayNamesTableInfo.getDisplayName());
        }

        objectFlattened = true;
    }

    /**
     * Synchronized so that concurrent calls to this method do not flatten twice. A null type
     * throws ADMException. INPUT searches the input map and any other type searches the output
     * map, returning null for an unknown name.
     */
    public synchronized TableauDisplayNamesTableInfo getDisplayNameInfo(String systemGeneratedName, XSDType type) throws ADMException {
        if(type == null) {
            throw new ADMException("Invalid XSD type");
        }
        if(!objectFlattened) {
            flattenObjectTree();
        }
        if(type.equals(XSDType.INPUT)) {
            return dsNamesMapInput.get(systemGeneratedName);
        } else {
            return dsNamesMapOutput.get(systemGeneratedName);
        }
    }

    /**
     * Null lists are treated as empty, and each entry is copied with its own safeCopy. The copy
     * starts unflattened, so its maps are built on its first lookup.
     */
    public TableauDisplayNamesInfo safeCopy() {
        TableauDisplayNamesInfo info = new TableauDisplayNamesInfo();
        List<TableauDisplayNamesTableInfo> listTableInfoInput = new ArrayList<>();
        if(tableInfoInput != null) {
            for (TableauDisplayNamesTableInfo displayNamesTableInfo : tableInfoInput) {
                listTableInfoInput.add(displayNamesTableInfo.safeCopy());
            }
        }
        info.getTableInfoInput().addAll(listTableInfoInput);
        List<TableauDisplayNamesTableInfo> listTableInfoOutput = new ArrayList<>();
        if(tableInfoOutput != null) {
            for (TableauDisplayNamesTableInfo displayNamesTableInfo : tableInfoOutput) {
                listTableInfoOutput.add(displayNamesTableInfo.safeCopy());
            }
        }
        info.getTableInfoOutput().addAll(listTableInfoOutput);
        return info;
    }
}
