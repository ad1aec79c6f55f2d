package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.spark.ColumnDefinition;
import com.ellelin.dmp.core.spark.SparkDatasetAction;
import com.ellelin.dmp.security.TextValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class represents a column definition for a table spec document.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableSpecColumnDefinition extends ColumnDefinition {
  private static final long serialVersionUID = -1136711789367866524L;

  private List<SparkDatasetAction> dataPaths;

  /**
   * Names are lower-cased with Locale.ENGLISH so the result does not depend on the default locale.
   * Null passes through unchanged.
   */
  @Override

  public void setName(String name) {
    if (name != null) {
      name = name.toLowerCase(Locale.ENGLISH);
    }
    super.setName(name);
  }

  public List<SparkDatasetAction> getDataPaths() {
    return dataPaths;
  }

  public void setDataPaths(List<SparkDatasetAction> dataPaths) {
    this.dataPaths = dataPaths;
  }

  /**
   * Partitioned and type are cleared here; they are not among the settings validated from the UX.
   */
  private void resetInternalSettings() {
    setPartitioned(null);
    setType(null);
  }

  /**
   * Validates everything that can be set in the UX and resets any internal settings to the
   * defaults.
   *
   * @return true on success.
   */
  public boolean validateConfigurableAndResetInternalSettings() {
    // The reset runs before validation, so the settings are cleared even when the method returns
    // false.
    resetInternalSettings();

    // Null or empty dataPaths yields false. The loop stops at the first invalid path, so later
    // paths are neither validated nor reset.
    boolean isValid = false;
    List<SparkDatasetAction> dataPaths = getDataPaths();
    if (dataPaths != null && !dataPaths.isEmpty()) {
      for (SparkDatasetAction path : dataPaths) {
        isValid = path.validateConfigurableAndResetInternalSettings();
        if (!isValid) {
          break;
        }
      }
    }
    return isValid;
  }

  /**
   * Checks to see if the given column definition is a rename of this column definition.
   *
   * @param newColumn column definition to check
   * @return true if this column definition is the same except for having a different name.
   */
  public boolean isRename(TableSpecColumnDefinition newColumn) {
    // Data paths, partitioned and type are compared by hashCode. Both columns need non-null
    // dataPaths, or this throws NullPointerException.
    if (newColumn.getDataPaths().hashCode() != getDataPaths().hashCode()) {
      return false;
    }

    if (newColumn.getPartitioned() == null) {
      if (getPartitioned() != null) {
        return false;
      }
    } else if (getPartitioned() == null) {
      return false;
    } else if (newColumn.getPartitioned().hashCode() != getPartitioned().hashCode()) {
      return false;
    }

    if (newColumn.getType() == null) {
      if (getType() != null) {
        return false;
      }
    } else if (getType() == null) {
      return false;
    } else if (newColumn.getType().hashCode() != getType().hashCode()) {
      return false;
    }

    // newColumn must have a non-null name. An identical name means nothing changed, so it is not a
    // rename.
    if (newColumn.getName().equals(getName())) {
      return false;
    }
    return true;
  }

  /**
   * Is the given schema name used in this TableSpecColumnDefinition or any of its children.
   *
   * @param name of the schema name
   * @param rootNames THe list of names for the schema to check.
   * @param isArraySchemaEntry True if the schema name is for an array schema entry.
   * @param explodes Any sub schemas to append to the schema name.
   * @return True if the schema name is used.
   */
  public boolean isSchemaNameUsed(String name, List<String> rootNames, boolean isArraySchemaEntry, List<SparkDatasetAction> explodes) {
    boolean isValid = false;
    // A null or empty name, or no data paths, gives false. Otherwise the result is true only when
    // every data path reports the name as used.
    if (getName() != null && !getName().isEmpty()) {
      List<SparkDatasetAction> dataPaths = getDataPaths();
      if (dataPaths != null && dataPaths.size() > 0) {
        boolean isValidDataPaths = true;
        for (SparkDatasetAction action : dataPaths) {
          isValidDataPaths = action.isSchemaNameUsed(name, rootNames, isArraySchemaEntry, explodes);
          if (!isValidDataPaths) {
            break;
          }
        }
        if (isValidDataPaths) {
          isValid = isValidDataPaths;
        }
      }
    }

    return isValid;
  }

  /**
   * dataPaths is copied element by element through each path's safeCopy; a null list stays null.
   * The sanitized name still goes through setName, so it is lower-cased too.
   */
  public TableSpecColumnDefinition safeCopy() {
    TableSpecColumnDefinition info = new TableSpecColumnDefinition();
    info.setName(TextValidator.sanitize(getName()));
    info.setPartitioned(getPartitioned());
    if (getDataPaths() != null) {
      info.setDataPaths(new ArrayList<>());
      for (SparkDatasetAction dataPath : getDataPaths()) {
        info.getDataPaths().add(dataPath.safeCopy());
      }
    }
    info.setType(TextValidator.sanitize(getType()));
    return info;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public final int hashCode() {
    // Final and built from the same four fields as equals, so subclasses cannot break the
    // equals/hashCode contract.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
    result = prime * result + ((getType() == null) ? 0 : getType().hashCode());
    result = prime * result + ((getPartitioned() == null) ? 0 : getPartitioned().hashCode());
    result = prime * result + ((getDataPaths() == null) ? 0 : getDataPaths().hashCode());
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Uses instanceof, not getClass. Symmetry holds only because equals is final.
    if (!(obj instanceof TableSpecColumnDefinition))
      return false;
    TableSpecColumnDefinition other = (TableSpecColumnDefinition) obj;
    if (getPartitioned() == null) {
      if (other.getPartitioned() != null)
        return false;
    } else if (!getPartitioned().equals(other.getPartitioned()))
      return false;
    if (getDataPaths() == null) {
      if (other.getDataPaths() != null)
        return false;
    } else if (!getDataPaths().equals(other.getDataPaths()))
      return false;
    if (getName() == null) {
      if (other.getName() != null)
        return false;
    } else if (!getName().equals(other.getName()))
      return false;
    if (getType() == null) {
      if (other.getType() != null)
        return false;
    } else if (!getType().equals(other.getType()))
      return false;
    return true;
  }
}
