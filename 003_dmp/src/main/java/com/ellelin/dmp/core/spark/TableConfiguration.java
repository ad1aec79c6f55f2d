package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A table a Spark job writes: the base table settings and its columns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableConfiguration extends BaseTableConfiguration {

	private static final long serialVersionUID = -4367336218400624431L;

	private List<ColumnDefinition> columns;

	public List<ColumnDefinition> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnDefinition> columns) {
		this.columns = columns;
	}
}
