/*
 * Bundles a function id, a Parquet output directory, an optional Hive table name and a string
 * scalar map. Equality and hashing cover all four fields. cleanExtraClassPropertyFromScalarMap
 * strips a class entry from the scalar map in place.
 */
package com.ellelin.dmp.core.adm2.model.event;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ReportingComponentEventContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The Nonnull marks only document intent: neither the constructor nor the setters check for
	 * null, and equals, hashCode and toString all handle null fields.
	 */
	@Nonnull
	private String functionId;

	@Nonnull
	private String parquetOutputDir;

	@Nullable
	private String hiveTableName;

	@Nonnull
	private Map<String, String> scalarMap;

	public ReportingComponentEventContext(@Nonnull String functionId, @Nonnull String parquetOutputDir, @Nullable String hiveTableName, @Nonnull Map<String, String> scalarMap) {
		super();
		this.functionId = functionId;
		this.parquetOutputDir = parquetOutputDir;
		this.hiveTableName = hiveTableName;
		// The map is stored by reference, so a later cleanup removes the key from the caller's map
		// too.
		this.scalarMap = scalarMap;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getParquetOutputDir() {
		return parquetOutputDir;
	}

	public void setParquetOutputDir(String parquetOutputDir) {
		this.parquetOutputDir = parquetOutputDir;
	}

	public String getHiveTableName() {
		return hiveTableName;
	}

	public void setHiveTableName(String hiveTableName) {
		this.hiveTableName = hiveTableName;
	}

	public Map<String, String> getScalarMap() {
		return scalarMap;
	}

	public void setScalarMap(Map<String, String> scalarMap) {
		this.scalarMap = scalarMap;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((functionId == null) ? 0 : functionId.hashCode());
		result = prime * result + ((hiveTableName == null) ? 0 : hiveTableName.hashCode());
		result = prime * result + ((parquetOutputDir == null) ? 0 : parquetOutputDir.hashCode());
		result = prime * result + ((scalarMap == null) ? 0 : scalarMap.hashCode());
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null)) {
			return false;
		}
		if (!(obj instanceof ReportingComponentEventContext)) {
			return false;
		}
		
		final ReportingComponentEventContext other = (ReportingComponentEventContext)obj;
		if (this.functionId == null) {
			if (other.functionId != null) {
				return false;
			}
		} else if (!this.functionId.equals(other.functionId)) {
			return false;
		}
		if (this.hiveTableName == null) {
			if (other.hiveTableName != null) {
				return false;
			}
		} else if (!this.hiveTableName.equals(other.hiveTableName)) {
			return false;
		}
		if (this.parquetOutputDir == null) {
			if (other.parquetOutputDir != null) {
				return false;
			}
		} else if (!this.parquetOutputDir.equals(other.parquetOutputDir)) {
			return false;
		}
		if (this.scalarMap == null) {
			if (other.scalarMap != null) {
				return false;
			}
		} else if (!this.scalarMap.equals(other.scalarMap)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// For id f1, dir d, no table and map {a=1}, this yields functionId=f1, parquetOutputDir=d,
		// hiveTableName=null, scalarMap={a=1}.
		return String.format("functionId=%s, parquetOutputDir=%s, hiveTableName=%s, scalarMap=%s", functionId, parquetOutputDir, hiveTableName, scalarMap);
	}

	public void cleanExtraClassPropertyFromScalarMap() {
		Map<String, String> scalarMapTemp = this.getScalarMap();
		// containsValue scans every entry, so the class key is removed whenever any value equals
		// java.lang.Class. For example, {class=java.lang.Class, a=1} becomes {a=1}, and {class=x,
		// k=java.lang.Class} also loses its class key.
		if ((scalarMapTemp!=null) && scalarMapTemp.containsKey("class") && scalarMapTemp.containsValue("java.lang.Class")) {
			// If the scalar map is unmodifiable, this removal throws
			// UnsupportedOperationException.
			this.getScalarMap().remove("class");
		}
	}
}
