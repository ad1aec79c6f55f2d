/*
 * Describes one data element of a descriptor tree and checks incoming values against it. The
 * element holds a value type name, occurrence bounds, map, path-parameter and request-parameter
 * flags, and an optional default. validateValue first settles the shape of a value: missing, map,
 * collection or single. It then passes each element to validateSingleValue, which checks the Java
 * class for the type name and, when literal contributions exist, requires equality with one of
 * them. The Jackson annotations leave out bounds of 1 and false flags when serializing.
 */
package com.ellelin.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellelin.dmp.context.DMPObjectMapper;
import com.ellelin.dmp.core.DMPException;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class DataElementDescriptor extends DescriptorElement {
	public static final String KIND = "data";

	public static final String TYPE_STRING = "string";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_LONG = "long";
	public static final String TYPE_FLOAT = "float";
	public static final String TYPE_DOUBLE = "double";
	public static final String TYPE_DECIMAL = "decimal";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_TIME = "time";
	public static final String TYPE_DATETIME = "dateTime";
	public static final String TYPE_BASE64BINARY = "base64Binary";
	public static final String TYPE_COMPLEXTYPE = "complexType";

	@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = DefaultOccurs.class)
	private int minOccurs = 1;

	@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = DefaultOccurs.class)
	private int maxOccurs = 1;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private boolean isMap = false;

	/**
	 * Indicates that this data element is a path parameter for a rest endpoint.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private boolean pathParam = false;

	/**
	 * Indicates that this data element is a request parameter for a rest endpoint.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	private boolean requestParam = false;

	public DataElementDescriptor() {
		// A null type is read as string by validateSingleValue, so this element accepts only
		// String values.
		this(null);
	}

	public DataElementDescriptor(String type) {
		super(type);
		setKind(DataElementDescriptor.KIND);
	}

	@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = DefaultOccurs.class)
	public int getMinOccurs() {
		return minOccurs;
	}

	public void setMinOccurs(int minOccurs) {
		this.minOccurs = minOccurs;
	}

	@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = DefaultOccurs.class)
	public int getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs(int maxOccurs) {
		this.maxOccurs = maxOccurs;
	}

	@JsonProperty("isMap")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public boolean isMap() {
		return isMap;
	}

	/**
	 * Without the explicit name, Jackson would derive the property "map" from isMap()/setMap, so
	 * JSON written with "isMap" would not read back.
	 */
	@JsonProperty("isMap")
	public void setMap(boolean isMap) {
		this.isMap = isMap;
	}

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public boolean isPathParam() {
		return pathParam;
	}

	public void setPathParam(boolean pathParam) {
		this.pathParam = pathParam;
	}

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public boolean isRequestParam() {
		return requestParam;
	}

	public void setRequestParam(boolean requestParam) {
		this.requestParam = requestParam;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (isMap ? 1231 : 1237);
		result = prime * result + maxOccurs;
		result = prime * result + minOccurs;
		result = prime * result + (pathParam ? 1231 : 1237);
		result = prime * result + (requestParam ? 1231 : 1237);
		result = prime * result + ((defaultValue == null) ? 0 : defaultValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The inherited fields are compared first; canEqual below then makes a subclass that
		// overrides it refuse equality in both directions.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof DataElementDescriptor)) {
			return false;
		}
		DataElementDescriptor other = (DataElementDescriptor) obj;
		if (!other.canEqual(this)) {
			return false;
		}
		if (isMap != other.isMap) {
			return false;
		}
		if (maxOccurs != other.maxOccurs) {
			return false;
		}
		if (minOccurs != other.minOccurs) {
			return false;
		}
		if (pathParam != other.pathParam) {
			return false;
		}
		if (requestParam != other.requestParam) {
			return false;
		}
		if (defaultValue == null) {
			if (other.defaultValue != null) {
				return false;
			}
		} else if (!defaultValue.equals(other.defaultValue)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canEqual(Object other) {
		return (other instanceof DataElementDescriptor);
	}

	private Object defaultValue;

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the value in its normalized shape. Example: with maxOccurs 3 and type string, "a"
	 * comes back as ["a"]. With minOccurs 1, maxOccurs 1, no value and a default of 5, it returns
	 * 5; with isMap set it returns {"defaultKey": 5}. The default itself is not type-checked.
	 */
	public Object validateValue(Object value) throws DMPException {
		if (value == null) {
			// With minOccurs 0, a missing value is accepted as null even when a default is set.
			if (getMinOccurs() > 0) {
				if (defaultValue != null) {
					if (isMap()) {
						Map<String, Object> result = new HashMap<>();
						result.put("defaultKey", defaultValue);
						return result;
					} else if (getMaxOccurs() > 1) {
						return Arrays.asList(defaultValue);
					} else {
						return defaultValue;
					}
				} else {
					throw new DMPException("Parameter value is required but missing");
				}
			} else
				return null;
		}
		// value is present
		if (isMap()) {
			if (value instanceof Map) {
				Iterator iter = ((Map) value).entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					// Every key must be a String and every map value must pass the single-value
					// check; the map is returned unchanged.
					if (!(entry.getKey() instanceof String))
						throw new DMPException("Entry key is not a string: " + entry.getKey());
					validateSingleValue(entry.getValue());
				}
				return value;
			} else {
				throw new DMPException("Value is not a map");
			}
		} else if (getMaxOccurs() > 1) {
			// A lone non-collection value is checked and wrapped in a one-element list. A
			// collection keeps its own size: only its elements are checked.
			if (!(value instanceof Collection)) {
				validateSingleValue(value);
				return Arrays.asList(value);
			}

			for (Object el : (Collection) value) {
				validateSingleValue(el);
			}
			return value;
		} else {
			validateSingleValue(value);
			return value;
		}
	}

	private void validateSingleValue(Object value) throws DMPException {
		boolean correctType = false;
		String errorDescription = "";

		String type = getType();
		// A String switch throws on null, so a missing type falls back to string here.
		if (type == null)
			type = TYPE_STRING;

		switch (type) {
		case TYPE_STRING:
			correctType = value instanceof String;
			break;
		case TYPE_INTEGER:
		case TYPE_LONG:
			// integer and long accept the same classes, so a Long passes an integer element.
			correctType = value instanceof Integer || value instanceof Long || value instanceof BigInteger;
			break;
		case TYPE_FLOAT:
		case TYPE_DOUBLE:
		case TYPE_DECIMAL:
			correctType = value instanceof Number;
			break;
		case TYPE_BOOLEAN:
			correctType = value instanceof Boolean;
			break;
		case TYPE_BASE64BINARY:
			// Passes a String whose bytes Base64.isBase64 accepts: the base64 alphabet and
			// whitespace.
			correctType = value instanceof String && Base64.isBase64(((String) value).getBytes());
			break;
		case TYPE_DATE:
		case TYPE_DATETIME:
		case TYPE_TIME:
			try {
				// date, time and dateTime are all parsed with the shared mapper's one date format.
				// A non-String fails the cast, and the exception text is added to the error.
				// Example: 42 gives "Incorrect value for data type: date,
				// java.lang.ClassCastException…".
				DMPObjectMapper.getInstance().getDateFormat().parse((String) value);
				correctType = true;
			} catch (Exception e) {
				errorDescription = ", " + e.toString();
			}
			break;
		case TYPE_COMPLEXTYPE:
			correctType = value instanceof Map;
			break;
		}

		if (!correctType) {
			// A type name outside the cases leaves correctType false, so every value is rejected.
			// A null type is reported as "null".
			throw new DMPException("Incorrect value for data type: " + getType() + errorDescription);
		}

		List<DescriptorElement> literals = findContributions(DataLiteralDescriptor.KIND, null, null);
		if (literals.size() > 0) {
			for (DescriptorElement literal : literals) {
				// The match uses equals, so Integer 1 does not match a Long 1 literal.
				if (value.equals(((DataLiteralDescriptor) literal).getValue()))
					return;
			}
			throw new DMPException("Value is not among allowed literals");
		}
	}

	@JsonIgnore
	protected DescriptorElement stringDataElement(String id, String description) {
		// The two shorter overloads pass optional = true, so elements built through them get
		// minOccurs 0.
		return dataElement(DataElementDescriptor.TYPE_STRING, id, description);
	}

	@JsonIgnore
	protected DescriptorElement dataElement(String type, String id, String description) {
		return dataElement(type, id, description, true);
	}

	@JsonIgnore
	protected DescriptorElement dataElement(String type, String id, String description, boolean optional) {
		DataElementDescriptor descriptorElement = new DataElementDescriptor(type);
		descriptorElement.setId(id);
		// The name is copied from the id, so both start out the same.
		descriptorElement.setName(descriptorElement.getId());
		descriptorElement.setDescription(description);
		descriptorElement.setMinOccurs(optional ? 0 : 1);
		return descriptorElement;
	}

	/** Jackson leaves out the occurrence bound that equals this filter: the default 1. */
	static class DefaultOccurs {
		@Override
		public boolean equals(Object occurs) {
			// Jackson leaves a bound out when this returns true; null or a non-Integer returns
			// false and is written.
			return Integer.valueOf(1).equals(occurs);
		}
	}
}
