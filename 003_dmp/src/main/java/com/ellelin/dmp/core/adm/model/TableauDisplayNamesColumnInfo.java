package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.security.TextValidator;

import java.util.Objects;

/**
 * TableauDisplayNamesColumnInfo Display name of a column mapped to its system generated name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableauDisplayNamesColumnInfo {
    private String name;
    private String displayName;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableauDisplayNamesColumnInfo that = (TableauDisplayNamesColumnInfo) o;
        return Objects.equals(name, that.name) &&
               Objects.equals(displayName, that.displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, displayName);
    }

    @Override
    public String toString() {
        return "{'name'='" + name + '\'' +
                ", 'displayName'='" + displayName + '\'' +
                '}';
    }

    public TableauDisplayNamesColumnInfo safeCopy() {
        TableauDisplayNamesColumnInfo info = new TableauDisplayNamesColumnInfo();
        info.displayName = TextValidator.sanitize(displayName);
        info.name = TextValidator.sanitize(name);
        return info;
    }
}
