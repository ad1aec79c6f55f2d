/*
 * Describes one table by a name, a data source name, a list of column definitions and a list of
 * dataset actions, on top of the settings inherited from BaseTableConfiguration.
 * validateConfigurableAndResetInternalSettings first clears inherited settings and then hands
 * validation to each dataset action and column. safeCopy rebuilds the table field by field,
 * passing strings through TextValidator.sanitize and nested elements through their own safeCopy.
 * equals and hashCode cover the same nine fields, while isEqualMetadata and
 * isRename(TableSpecInfo) compare hash codes to detect a table whose only change is its name. The
 * constants name fixed metadata columns, which META_DATA_COLUMNS maps to type names.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.core.spark.BaseTableConfiguration;
import com.ellelin.dmp.core.spark.SparkDatasetAction;
import com.ellelin.dmp.security.TextValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TableSpecInfo extends BaseTableConfiguration {

	/**
	 * Names are stored in lower case, so "Sales_Data" becomes "sales_data", and null is stored as
	 * null. Because safeCopy also goes through this setter, copied names end up lower-cased too.
	 */
	@Override
	public void setName(String name) {
		if (name != null) {
			name = name.toLowerCase();
		}
		super.setName(name);
	}

	private static final String SLASH = "/";

	public static final String INPUTS_COL_NAME = "inputs";
	public static final String OUTPUTS_COL_NAME = "outputs";

	public static final String TENANT_ID_COL_NAME = "tenant_id";
	public static final String SOLUTION_ID_COL_NAME = "solution_id";
	public static final String SOLUTION_NAME_COL_NAME = "solution_name";
	public static final String OPERATION_NAME_COL_NAME = "operation_name";
	public static final String EVENT_START_TIMESTAMP_COL_NAME = "event_start_timestamp";
	public static final String EVENT_END_TIMESTAMP_COL_NAME = "event_end_timestamp";
	public static final String COMPONENT_EVAL_EVENT_ID_COL_NAME = "component_eval_event_id";
	public static final String EVENT_TYPE_COL_NAME = "event_type";
	public static final String SERVICE_TYPE_COL_NAME = "service_type";
	public static final String ORGANIZATION_ID_COL_NAME = "organization_id";
	public static final String COMPONENT_PROTOTYPE_ID_COL_NAME = "component_prototype_id";
	public static final String COMPONENT_INSTANCE_ID_COL_NAME = "component_instance_id";
	public static final String SOLUTION_REQUEST_ID_COL_NAME = "solution_request_id";
	public static final String INVOCATION_ID_COL_NAME = "invocation_id";
	public static final String REQUEST_ID_COL_NAME = "request_id";
	public static final String USER_ID_COL_NAME = "user_id";
	public static final String EXECUTION_TYPE_COL_NAME = "execution_type";
	public static final String VERSION_ID_COL_NAME = "version_id";
	public static final String COMPONENT_NAME_COL_NAME = "component_name";
	public static final String COMPONENT_PROTOTYPE_NAME_COL_NAME = "component_prototype_name";
	public static final String INPUT_CLASS_NAME_COL_NAME = "input_class_name";
	public static final String OUTPUT_CLASS_NAME_COL_NAME = "output_class_name";
	public static final String DECISION_NODE_NAME_COL_NAME = "decision_node_name";
	public static final String REQUEST_URL_COL_NAME = "request_url";
	public static final String INPUT_SIZE_COL_NAME = "input_size";
	public static final String OUTPUT_SIZE_COL_NAME = "output_size";
	public static final String BUCKET_LOCATION_COL_NAME = "bucket_location";
	public static final String EVENT_DATE_COL_NAME = "event_date";
	public static final String BATCH_ARRIVAL_COL_NAME = "batch_arrival";

	/**
	 * Prefixes "/inputs" and "/outputs" that filterColumns matches against a column's first data
	 * path argument.
	 */
	private static final String INPUT_PATH_START = SLASH + INPUTS_COL_NAME;
	private static final String OUTPUT_PATH_START = SLASH + OUTPUTS_COL_NAME;

	private static final long serialVersionUID = 1719012006909336135L;

	/**
	 * Exposed through getColumns and setColumns, so Jackson reads and writes it under the property
	 * name columns, not sparkColumns.
	 */
	private List<TableSpecColumnDefinition> sparkColumns;

	private List<SparkDatasetAction> dataPaths;

	private String dataSourceName;

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public List<SparkDatasetAction> getDataPaths() {
		return dataPaths;
	}

	public void setDataPaths(List<SparkDatasetAction> dataPaths) {
		this.dataPaths = dataPaths;
	}

	public List<TableSpecColumnDefinition> getColumns() {
		return sparkColumns;
	}

	public void setColumns(List<TableSpecColumnDefinition> sparkColumns) {
		this.sparkColumns = sparkColumns;
	}

	/**
	 * Picks columns by the first argument of each column's first data path. With isInput true, a
	 * column is kept if that argument starts with "/inputs" or with neither prefix; with false, if
	 * it starts with "/outputs" or with neither. For example, "/inputs/age" goes only to the input
	 * result, "/outputs/score" only to the output result, and "/meta/id" to both. The column list
	 * must be non-null, and every column needs at least one data path with at least one argument,
	 * or the get(0) calls throw.
	 */
	public List<TableSpecColumnDefinition> filterColumns(boolean isInput) {
		List<TableSpecColumnDefinition> filtered = new ArrayList<TableSpecColumnDefinition>();
		for (TableSpecColumnDefinition col : getColumns()) {
			boolean isColumnInput = false;
			boolean isColumnOutput = false;
			// This is a plain prefix test, so "/inputsExtra/x" also counts as an input path.
			if (col.getDataPaths().get(0).getArgs().get(0).startsWith(INPUT_PATH_START)) {
				isColumnInput = true;
			}
			if (col.getDataPaths().get(0).getArgs().get(0).startsWith(OUTPUT_PATH_START)) {
				isColumnOutput = true;
			}
			if (isInput) {
				// No argument can start with both prefixes, so this keeps every column not
				// classified as output.
				if (isColumnInput || (!isColumnInput && !isColumnOutput)) {
					filtered.add(col);
				}
			} else {
				if (isColumnOutput || (!isColumnInput && !isColumnOutput)) {
					filtered.add(col);
				}
			}
		}
		return filtered;
	}

	/**
	 * Clears five inherited settings; the change stays on this object whether or not the
	 * validation that follows passes.
	 */
	private void resetInternalSettings() {
		setCrawlerPath(null);
		setDefinitions(null);
		setPartitionDetails(null);
		setTableauDataSourceCreation(null);
		setTargetLocation(null);

	}

	/**
	 * Returns false when the columns are null or empty, or when any dataset action or column fails
	 * its own validation; a null or empty data path list is allowed. Each list is checked whatever
	 * the other's result, but each loop stops at its first failing element, so later elements in
	 * that list are neither validated nor reset.
	 */
	public boolean validateConfigurableAndResetInternalSettings() {
		resetInternalSettings();

		boolean isValid = true;
		List<SparkDatasetAction> dataPaths = getDataPaths();

		if (dataPaths != null && dataPaths.size() > 0) {
			boolean isValidDataPaths = false;
			for (SparkDatasetAction action : dataPaths) {
				isValidDataPaths = action.validateConfigurableAndResetInternalSettings();
				if (!isValidDataPaths) {
					break;
				}
			}

			// This can only lower isValid to false; a passing list never raises it back.
			if (!isValidDataPaths) {
				isValid = isValidDataPaths;
			}
		}

		List<TableSpecColumnDefinition> cols = getColumns();
		if (cols == null || cols.isEmpty()) {
			isValid = false;
		} else {
			boolean isValidCols = false;
			for (TableSpecColumnDefinition col : cols) {
				isValidCols = col.validateConfigurableAndResetInternalSettings();

				if (!isValidCols) {
					break;
				}
			}

			if (!isValidCols) {
				isValid = isValidCols;
			}
		}

		return isValid;
	}

	/**
	 * Builds a new TableSpecInfo instead of altering this one. Text fields and each partition key
	 * and value pass through TextValidator.sanitize, columns and dataset actions are copied
	 * element by element with their own safeCopy, and null lists or maps stay null. The Tableau
	 * data source setting is handed over as is, without sanitizing. The name is sanitized first
	 * and then lower-cased by setName.
	 */
	public TableSpecInfo safeCopy() {
		TableSpecInfo info = new TableSpecInfo();
		info.setCrawlerPath(TextValidator.sanitize(getCrawlerPath()));

		if (getColumns() != null) {
			info.setColumns(new ArrayList<TableSpecColumnDefinition>());
			for (TableSpecColumnDefinition col : getColumns()) {
				info.getColumns().add(col.safeCopy());
			}
		}

		if (getDataPaths() != null) {
			info.setDataPaths(new ArrayList<SparkDatasetAction>());
			for (SparkDatasetAction path : getDataPaths()) {
				info.getDataPaths().add(path.safeCopy());
			}
		}

		info.setDefinitions((TextValidator.sanitize(getDefinitions())));
		info.setName(TextValidator.sanitize(getName()));
		info.setDataSourceName(TextValidator.sanitize(getDataSourceName()));
		info.setTableauDataSourceCreation(getTableauDataSourceCreation());
		info.setTargetLocation(TextValidator.sanitize(getTargetLocation()));

		// Partition entries go into a new HashMap; if two keys sanitize to the same string, the
		// later one in iteration order overwrites the earlier.
		if (getPartitionDetails() != null) {
			info.setPartitionDetails(new HashMap<String, String>());
			for (String key : getPartitionDetails().keySet()) {
				String skey = TextValidator.sanitize(key);
				String svalue = TextValidator.sanitize(getPartitionDetails().get(key));
				info.getPartitionDetails().put(skey, svalue);
			}
		}
		return info;
	}

	/**
	 * Mixes the same nine fields that equals compares, each null counting as 0, with the usual
	 * multiply-by-31 step. It is final so subclasses cannot break its pairing with equals.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getCrawlerPath() == null) ? 0 : getCrawlerPath().hashCode());
		result = prime * result + ((getDefinitions() == null) ? 0 : getDefinitions().hashCode());
		result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
		result = prime * result + ((getTargetLocation() == null) ? 0 : getTargetLocation().hashCode());
		result = prime * result + ((getDataSourceName() == null) ? 0 : getDataSourceName().hashCode());
		result = prime * result + ((getColumns() == null) ? 0 : getColumns().hashCode());
		result = prime * result + ((getDataPaths() == null) ? 0 : getDataPaths().hashCode());
		result = prime * result + ((getPartitionDetails() == null) ? 0 : getPartitionDetails().hashCode());
		result = prime * result + ((getTableauDataSourceCreation() == null) ? 0 : getTableauDataSourceCreation().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using instanceof rather than a class check lets subclass instances equal a
		// TableSpecInfo. Because equals and hashCode are final, both sides use the same field
		// comparison.
		if (!(obj instanceof TableSpecInfo))
			return false;
		TableSpecInfo other = (TableSpecInfo) obj;
		if (getCrawlerPath() == null) {
			if (other.getCrawlerPath() != null)
				return false;
		} else if (!getCrawlerPath().equals(other.getCrawlerPath()))
			return false;
		if (getDefinitions() == null) {
			if (other.getDefinitions() != null)
				return false;
		} else if (!getDefinitions().equals(other.getDefinitions()))
			return false;
		if (getName() == null) {
			if (other.getName() != null)
				return false;
		} else if (!getName().equals(other.getName()))
			return false;
		if (getDataSourceName() == null) {
			if (other.getDataSourceName() != null)
				return false;
		} else if (!getDataSourceName().equals(other.getDataSourceName()))
			return false;
		if (getTargetLocation() == null) {
			if (other.getTargetLocation() != null)
				return false;
		} else if (!getTargetLocation().equals(other.getTargetLocation()))
			return false;
		if (getPartitionDetails() == null) {
			if (other.getPartitionDetails() != null)
				return false;
		} else if (!getPartitionDetails().equals(other.getPartitionDetails()))
			return false;
		if (getTableauDataSourceCreation() == null) {
			if (other.getTableauDataSourceCreation() != null)
				return false;
		} else if (!getTableauDataSourceCreation().equals(other.getTableauDataSourceCreation()))
			return false;

		// now compare the column and data path lists
		if (getColumns() == null) {
			if (other.getColumns() != null) {
				return false;
			}
		} else if (!getColumns().equals(other.getColumns())) {
			return false;
		}

		if (getDataPaths() == null) {
			if (other.getDataPaths() != null) {
				return false;
			}
		} else if (!getDataPaths().equals(other.getDataPaths())) {
			return false;
		}

		return true;
	}

	/**
	 * Figure out whether it is a rename.
	 * 
	 * @param newColumn
	 * @return the current column that is renamed to newColumn, or null
	 */
	public TableSpecColumnDefinition isRename(TableSpecColumnDefinition newColumn) {
		// Scans the columns in list order and returns the first one whose own isRename reports
		// true for newColumn, so with several matches only the earliest is returned. The column
		// list must be non-null.
		TableSpecColumnDefinition currentColumn = null;
		for (TableSpecColumnDefinition col : getColumns()) {
			boolean isColumnRename = col.isRename(newColumn);
			if (isColumnRename) {
				currentColumn = col;
				break;
			}
		}
		return currentColumn;
	}

	/**
	 * Compares seven fields between this table and newTable, leaving out the name and the column
	 * list. Two nulls match and one null fails. Two non-null values match when their hashCode
	 * values are equal, not when equals holds. The first mismatch returns false.
	 */
	public boolean isEqualMetadata(TableSpecInfo newTable) {
		if (newTable.getCrawlerPath() == null) {
			if (getCrawlerPath() != null) {
				return false;
			}
		} else if (getCrawlerPath() == null) {
			return false;
		} else if (getCrawlerPath().hashCode() != newTable.getCrawlerPath().hashCode()) {
			return false;
		}

		if (newTable.getDataPaths() == null) {
			if (getDataPaths() != null) {
				return false;
			}
		} else if (getDataPaths() == null) {
			return false;
		} else if (getDataPaths().hashCode() != newTable.getDataPaths().hashCode()) {
			return false;
		}

		if (newTable.getDefinitions() == null) {
			if (getDefinitions() != null) {
				return false;
			}
		} else if (getDefinitions() == null) {
			return false;
		} else if (getDefinitions().hashCode() != newTable.getDefinitions().hashCode()) {
			return false;
		}

		if (newTable.getPartitionDetails() == null) {
			if (getPartitionDetails() != null) {
				return false;
			}
		} else if (getPartitionDetails() == null) {
			return false;
		} else if (getPartitionDetails().hashCode() != newTable.getPartitionDetails().hashCode()) {
			return false;
		}

		if (newTable.getTableauDataSourceCreation() == null) {
			if (getTableauDataSourceCreation() != null) {
				return false;
			}
		} else if (getTableauDataSourceCreation() == null) {
			return false;
		} else if (getTableauDataSourceCreation().hashCode() != newTable.getTableauDataSourceCreation().hashCode()) {
			return false;
		}

		if (newTable.getDataSourceName() == null) {
			if (getDataSourceName() != null) {
				return false;
			}
		} else if (getDataSourceName() == null) {
			return false;
		} else if (getDataSourceName().hashCode() != newTable.getDataSourceName().hashCode()) {
			return false;
		}

		if (newTable.getTargetLocation() == null) {
			if (getTargetLocation() != null) {
				return false;
			}
		} else if (getTargetLocation() == null) {
			return false;
		} else if (getTargetLocation().hashCode() != newTable.getTargetLocation().hashCode()) {
			return false;
		}

		return true;
	}

	/**
	 * Reports a rename only when the column lists have equal hash codes, isEqualMetadata holds and
	 * the names differ; identical names give false. Both column lists and newTable's name must be
	 * non-null, since they are dereferenced without checks.
	 */
	public boolean isRename(TableSpecInfo newTable) {
		// columns must match first
		if (newTable.getColumns().hashCode() != getColumns().hashCode()) {
			return false;
		}

		if (!isEqualMetadata(newTable)) {
			return false;
		}

		// if all has been the same except name
		if (!newTable.getName().equals(getName())) {
			return true;
		}

		return false;
	}

	/**
	 * Ordered map from each metadata column name to a type name, filled in alphabetical order of
	 * column name so iteration follows that order. It is built by double-brace initialization, an
	 * anonymous LinkedHashMap subclass, which is why the serial warning is suppressed.
	 */
	@SuppressWarnings("serial")
	public final static LinkedHashMap<String, String> META_DATA_COLUMNS = new LinkedHashMap<String, String>() {
		{
			put(BATCH_ARRIVAL_COL_NAME, "dateTime");
			put(BUCKET_LOCATION_COL_NAME, "string");
			put(COMPONENT_EVAL_EVENT_ID_COL_NAME, "string");
			put(COMPONENT_INSTANCE_ID_COL_NAME, "string");
			put(COMPONENT_NAME_COL_NAME, "string");
			put(COMPONENT_PROTOTYPE_ID_COL_NAME, "string");
			put(COMPONENT_PROTOTYPE_NAME_COL_NAME, "string");
			put(DECISION_NODE_NAME_COL_NAME, "string");
			put(EVENT_DATE_COL_NAME, "date");
			put(EVENT_END_TIMESTAMP_COL_NAME, "dateTime");
			put(EVENT_START_TIMESTAMP_COL_NAME, "dateTime");
			put(EVENT_TYPE_COL_NAME, "string");
			put(EXECUTION_TYPE_COL_NAME, "string");
			put(INPUT_CLASS_NAME_COL_NAME, "string");
			put(INPUT_SIZE_COL_NAME, "int");
			put(INVOCATION_ID_COL_NAME, "string");
			put(OPERATION_NAME_COL_NAME, "string");
			put(ORGANIZATION_ID_COL_NAME, "string");
			put(OUTPUT_CLASS_NAME_COL_NAME, "string");
			put(OUTPUT_SIZE_COL_NAME, "int");
			put(REQUEST_ID_COL_NAME, "string");
			put(REQUEST_URL_COL_NAME, "string");
			put(SERVICE_TYPE_COL_NAME, "string");
			put(SOLUTION_ID_COL_NAME, "string");
			put(SOLUTION_NAME_COL_NAME, "string");
			put(SOLUTION_REQUEST_ID_COL_NAME, "string");
			put(TENANT_ID_COL_NAME, "string");
			put(USER_ID_COL_NAME, "string");
			put(VERSION_ID_COL_NAME, "string");
		}
	};

}
