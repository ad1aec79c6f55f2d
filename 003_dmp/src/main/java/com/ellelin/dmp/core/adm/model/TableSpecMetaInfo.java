/*
 * Pairs a list of table specifications with a list of error messages in one serializable value.
 * Both are set once in the constructor and only read afterwards, since there are no setters.
 */
package com.ellelin.dmp.core.adm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Capture the error too in one object.
 *
 */
public class TableSpecMetaInfo implements Serializable {

	private static final long serialVersionUID = 2322936245930266217L;

	private List<TableSpecInfo> tablespecs;
	private List<String> errors;

	public TableSpecMetaInfo(List<TableSpecInfo> tablespecs, List<String> errors) {
		this.tablespecs = tablespecs;
		this.errors = errors;
	}

	public List<TableSpecInfo> getTablespecs() {
		return tablespecs;
	}

	public List<String> getErrors() {
		return errors;
	}

}
