/*
 * Holds a component's monitoring settings as six nullable values. They come in through the
 * constructor and setters, or fromMap builds them from a loosely typed parameter map. The public
 * string constants are the keys that fromMap reads. The enabled flag goes through fromAppdEnable,
 * so non-boolean values such as strings are accepted. equals and hashCode compare all six fields
 * and treat null as a distinct value, so a descriptor rebuilt from a map can be compared with one
 * built by hand.
 */
package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

public class AppDConfigDescriptor {

	private String appdProductService;
	private String appdSegmentProduct;
	private String appdService;
	private String appdDmpVersion;
	private String appdProductVersion;
	/**
	 * Boxed rather than primitive so that an absent setting stays null instead of turning into
	 * false.
	 */
	private Boolean appdEnabled;

	public final static String APPD_DMP_VERSION = "appdDmpVersion";
	public final static String APPD_SEGMENT_PRODUCT = "appdSegmentProduct";
	public final static String APPD_PRODUCT_SERVICE = "appdProductService";
	public final static String APPD_PRODUCT_VERSION = "appdProductVersion";
	public final static String APPD_SERVICE = "appdService";
	/**
	 * The key is "appdEnable", not the field name "appdEnabled", and maps passed to fromMap must
	 * use this exact spelling for the flag to be picked up.
	 */
	public final static String APPD_ENABLED = "appdEnable";

	/**
	 * The argument order differs from the field order: the service comes second and the segment
	 * product third.
	 */
	public AppDConfigDescriptor(String appdProductService, String appdService, String appdSegmentProduct,
			String appdDmpVersion, String appdProductVersion, Boolean appdEnabled) {
		super();
		this.appdProductService = appdProductService;
		this.appdService = appdService;
		this.appdSegmentProduct = appdSegmentProduct;
		this.appdDmpVersion = appdDmpVersion;
		this.appdProductVersion = appdProductVersion;
		this.appdEnabled = appdEnabled;
	}

	public AppDConfigDescriptor() {
	}

	public Boolean getAppdEnabled() {
		return appdEnabled;
	}

	public void setAppdEnabled(Boolean appdEnabled) {
		this.appdEnabled = appdEnabled;
	}

	public String getAppdProductService() {
		return appdProductService;
	}

	public void setAppdProductService(String appdProductService) {
		this.appdProductService = appdProductService;
	}

	public String getAppdService() {
		return appdService;
	}

	public void setAppdService(String appdService) {
		this.appdService = appdService;
	}

	public String getAppdSegmentProduct() {
		return appdSegmentProduct;
	}

	public void setAppdSegmentProduct(String appdSegmentProduct) {
		this.appdSegmentProduct = appdSegmentProduct;
	}

	public String getAppdDmpVersion() {
		return appdDmpVersion;
	}

	public void setAppdDmpVersion(String appdDmpVersion) {
		this.appdDmpVersion = appdDmpVersion;
	}

	public String getAppdProductVersion() {
		return appdProductVersion;
	}

	public void setAppdProductVersion(String appdProductVersion) {
		this.appdProductVersion = appdProductVersion;
	}

	/**
	 * Combines the same six fields that equals compares, so equal descriptors hash alike; a null
	 * field contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appdDmpVersion == null) ? 0 : appdDmpVersion.hashCode());
		result = prime * result + ((appdProductService == null) ? 0 : appdProductService.hashCode());
		result = prime * result + ((appdProductVersion == null) ? 0 : appdProductVersion.hashCode());
		result = prime * result + ((appdService == null) ? 0 : appdService.hashCode());
		result = prime * result + ((appdSegmentProduct == null) ? 0 : appdSegmentProduct.hashCode());
		result = prime * result + ((appdEnabled == null) ? 0 : appdEnabled.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
		// plain descriptor.
		if (getClass() != obj.getClass())
			return false;
		AppDConfigDescriptor other = (AppDConfigDescriptor) obj;
		if (appdDmpVersion == null) {
			if (other.appdDmpVersion != null)
				return false;
		} else if (!appdDmpVersion.equals(other.appdDmpVersion))
			return false;
		if (appdProductService == null) {
			if (other.appdProductService != null)
				return false;
		} else if (!appdProductService.equals(other.appdProductService))
			return false;
		if (appdProductVersion == null) {
			if (other.appdProductVersion != null)
				return false;
		} else if (!appdProductVersion.equals(other.appdProductVersion))
			return false;
		if (appdService == null) {
			if (other.appdService != null)
				return false;
		} else if (!appdService.equals(other.appdService))
			return false;
		if (appdSegmentProduct == null) {
			if (other.appdSegmentProduct != null)
				return false;
		} else if (!appdSegmentProduct.equals(other.appdSegmentProduct))
			return false;
		if (appdEnabled == null) {
			if (other.appdEnabled != null)
				return false;
		} else if (!appdEnabled.equals(other.appdEnabled))
			return false;
		return true;

	}

	/**
	 * With a null map every field stays null, and a missing key leaves its field null. Each string
	 * entry is cast directly, so a non-String value under one of those keys throws
	 * ClassCastException.
	 */
	@JsonIgnore
	public static AppDConfigDescriptor fromMap(Map<String, Object> params) {
		AppDConfigDescriptor config = new AppDConfigDescriptor();

		if (params != null) {
			config.setAppdDmpVersion((String) params.get(APPD_DMP_VERSION));
			config.setAppdSegmentProduct((String) params.get(APPD_SEGMENT_PRODUCT));
			config.setAppdProductService((String) params.get(APPD_PRODUCT_SERVICE));
			config.setAppdProductVersion((String) params.get(APPD_PRODUCT_VERSION));
			config.setAppdEnabled(fromAppdEnable(params.get(APPD_ENABLED)));
			config.setAppdService((String) params.get(APPD_SERVICE));
		}
		return config;
	}

	/**
	 * Turns any value into its string form and parses it. Boolean.TRUE or "TRUE" give true, while
	 * "yes" or the number 1 give false, because Boolean.valueOf accepts only "true", ignoring
	 * case. A null value stays null, so an unset flag can be told apart from false.
	 */
	@JsonIgnore
	public static Boolean fromAppdEnable(Object value) {
		return value == null ? null : Boolean.valueOf(String.valueOf(value));
	}

}
