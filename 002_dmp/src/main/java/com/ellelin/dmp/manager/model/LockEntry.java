package com.ellelin.dmp.manager.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An exclusive lock the DMP manager holds on a component: who took it, with which key, and until when.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LockEntry extends AbstractModelObject {

	private String id;
	private String key;
	private String createdBy;
	private long createdTS;
	private long expiresTS;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public long getCreatedTS() {
		return createdTS;
	}

	public void setCreatedTS(long createdTS) {
		this.createdTS = createdTS;
	}

	public long getExpiresTS() {
		return expiresTS;
	}

	public void setExpiresTS(long expiresTS) {
		this.expiresTS = expiresTS;
	}

	@Override
	public String toString() {
		return "LockEntry [id=" + id + ", key=" + key + ", createdBy=" + createdBy + ", createdTS=" + createdTS
				+ ", expiresTS=" + expiresTS + "]";
	}
}
