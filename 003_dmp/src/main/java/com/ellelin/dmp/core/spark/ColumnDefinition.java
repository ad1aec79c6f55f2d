package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A column of a table: its name, its type, and whether the table is partitioned by it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnDefinition implements Serializable {

	private static final long serialVersionUID = 3311850905367950417L;

	private String name;
	private String type;
	private Boolean partitioned;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean getPartitioned() {
		return partitioned;
	}

	public void setPartitioned(Boolean partitioned) {
		this.partitioned = partitioned;
	}
}
