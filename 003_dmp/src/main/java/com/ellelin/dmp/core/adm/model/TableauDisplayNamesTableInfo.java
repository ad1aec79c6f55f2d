/*
 * Holds a table's name, display name and column entries, bound from JSON with unknown properties
 * ignored, and finds a column by its system-generated name. getDisplayNameInfo builds a
 * name-to-column map on its first call and reuses it after that, so the map reflects the columns
 * present at that first lookup. safeCopy returns a new instance whose strings pass through
 * TextValidator.sanitize and whose columns are each copied through their own safeCopy. equals,
 * hashCode and toString use name, displayName and columns, never the lookup map.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.security.TextValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * TableauDisplayNamesTableInfo Display names table info including list of columns details that need to be mapped to the system generated ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableauDisplayNamesTableInfo {
    private String name;
    private String displayName;
    private List<TableauDisplayNamesColumnInfo> columns = new ArrayList<>();

    /**
     * Keyed by each column's getName(); when two columns share a name, the later one in list order
     * wins because put overwrites.
     */
    private Map<String, TableauDisplayNamesColumnInfo> columnNamesMap = new HashMap<>();
    /**
     * Set once populateDisplayNamesMap has run, so later lookups skip rebuilding the map.
     */
    private boolean mapPopulated = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<TableauDisplayNamesColumnInfo> getColumns() {
        return columns;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableauDisplayNamesTableInfo that = (TableauDisplayNamesTableInfo) o;
        return Objects.equals(name, that.name) &&
               Objects.equals(displayName, that.displayName) &&
               Objects.equals(columns, that.columns);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, displayName, columns);
    }

    @Override
    public String toString() {
        // Starts as "[]"; the first column replaces it with "[" plus that column, later ones
        // append "," plus the column, and the closing bracket is added only when at least one
        // column was seen. Columns a and b give "[a,b]"; no columns leaves "[]".
        String columnsData = "[]";
        for(TableauDisplayNamesColumnInfo column : columns){
            if(columnsData.equals("[]")) {
                columnsData = "[" + column.toString();
            }
            else
            {
                columnsData = columnsData + ","+column.toString();
            }
        }
        if (!columnsData.equals("[]")) {
            columnsData = columnsData + "]";
        }
        return "{'name'='" + name + '\'' +
                ", 'displayName'='" + displayName + '\'' +
                ", 'columns'=" + columnsData +
                '}';
    }

    private void populateDisplayNamesMap(){
        for(TableauDisplayNamesColumnInfo displayNamesColumnInfo : getColumns()) {
            columnNamesMap.put(displayNamesColumnInfo.getName(), displayNamesColumnInfo);
        }
        mapPopulated = true;
    }

    /**
     * Returns null when no column has the given name.
     */
    public TableauDisplayNamesColumnInfo getDisplayNameInfo(String systemGeneratedName)
    {
        if(!mapPopulated) {
            populateDisplayNamesMap();
        }
        return columnNamesMap.get(systemGeneratedName);
    }

    public TableauDisplayNamesTableInfo safeCopy() {
        TableauDisplayNamesTableInfo info = new TableauDisplayNamesTableInfo();
        info.displayName = TextValidator.sanitize(displayName);
        info.name = TextValidator.sanitize(name);
        List<TableauDisplayNamesColumnInfo> listColumns = new ArrayList<>();
        // Guards against a null list, which a setter-less field could still hold after binding;
        // the copy then has an empty list.
        if (null!= columns) {
            for (TableauDisplayNamesColumnInfo displayNamesColumnInfo : columns) {
                listColumns.add(displayNamesColumnInfo.safeCopy());
            }
        }
        // Fills the copy's own list; the copy's map starts empty and unpopulated, so it is built
        // from these copied columns on first lookup.
        info.getColumns().addAll(listColumns);
        return info;
    }
}
