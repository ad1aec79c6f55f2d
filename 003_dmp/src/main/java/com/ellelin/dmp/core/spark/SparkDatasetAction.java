/*
 * Describes one select or explode step over a dataset, configured by an action type and string
 * args whose first entry is a slash-separated data path. Validation clears every derived field,
 * then splits that path to cache the column name, the remaining element path and the input or
 * output payload flags. isSchemaNameUsed runs that validation and then matches a caller's schema
 * name against the path. On a match it records the root index and, for array entries, which
 * earlier explode the select falls under. safeCopy builds a sanitized copy, and equality covers
 * configured and derived fields alike.
 */
package com.ellelin.dmp.core.spark;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.security.TextValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SparkDatasetAction implements Serializable {

	/**
	 * Least number of args a configured action must carry. Only args[0], the data path, is read by
	 * the parsing and matching below.
	 */
	public static final int ACTION_TYPE_SELECT_MIN_COUNT = 1;
	public static final int ACTION_TYPE_SELECT_MAX_COUNT = 2;
	public static final int ACTION_TYPE_EXPLODE_MAX_COUNT = 1;
	public static final char DOT_CHAR = '.';
	public static final char SLASH_CHAR = '/';
	public static final String INPUT_PAYLOAD_COLUMN_NAME = "inputs";
	public static final String OUTPUT_PAYLOAD_COLUMN_NAME = "outputs";
	/**
	 * The slash as a String for String.split. '/' has no special regex meaning, so it splits
	 * literally.
	 */
	private static final String SPLIT_DELIMETER = String.valueOf(SparkDatasetAction.SLASH_CHAR);
	private static final long serialVersionUID = 2894666391850013465L;
	
	/**
	 * action and args are the configuration. Every field after them is derived by parseArgs or
	 * isMatching and cleared by resetInternalSettings, yet all of them take part in equals and
	 * hashCode.
	 */
	private SparkDatasetActionType action;
	private List<String> args;
	/**
	 * Second slash segment of args[0], e.g. 'inputs' for '/inputs/order/id'. A non-empty value
	 * also tells parseArgs the work is already done.
	 */
	private String eventStoreColumnName;
	private Boolean isInputPayload;
	private Boolean isOutputPayload;
	/**
	 * Segments after the column name, re-joined with '/', e.g. 'order/id'. It is null when the
	 * path has fewer than three segments.
	 */
	private String schemaElementName;
	/**
	 * Position in the caller's rootNames of the entry equal to the first segment of
	 * schemaElementName, set by isMatching.
	 */
	private Integer rootIndex;
	// annotations for dealing with array notation
	private Boolean isInArray;
	private String arrayName;
	
	public SparkDatasetActionType getAction() {
		return action;
	}
	public void setAction(SparkDatasetActionType action) {
		this.action = action;
	}
	public void setInArray(Boolean isInArray) {
		this.isInArray = isInArray;
	}
	public Boolean isInArray() {
		return isInArray;
	}
	public String getArrayName() {
		return arrayName;
	}
	public void setArrayName(String arrayName) {
		this.arrayName = arrayName;
	}
	public Integer getRootIndex() {
		return rootIndex;
	}
	public void setRootIndex(Integer rootIndex) {
		this.rootIndex = rootIndex;
	}
	
	public String getEventStoreColumnName() {
		return eventStoreColumnName;
	}
	public void setEventStoreColumnName(String eventStoreColumnName) {
		this.eventStoreColumnName = eventStoreColumnName;
	}
	public String getSchemaElementName() {
		return schemaElementName;
	}
	public void setSchemaElementName(String schemaElementName) {
		this.schemaElementName = schemaElementName;
	}
	public Boolean isInputPayload() {
		return isInputPayload;
	}
	public void setInputPayload(Boolean isInputPayload) {
		this.isInputPayload = isInputPayload;
	}
	public Boolean isOutputPayload() {
		return isOutputPayload;
	}
	public void setOutputPayload(Boolean isOutputPayload) {
		this.isOutputPayload = isOutputPayload;
	}
	public List<String> getArgs() {
		return args;
	}
	public void setArgs(List<String> args) {
		this.args = args;
	}
	
	/**
	 * Returns null for null or empty input. String.split keeps a leading empty segment and drops
	 * trailing ones: '/inputs/order/id' gives ['', 'inputs', 'order', 'id'] and 'a/b/' gives ['a',
	 * 'b'].
	 */
	public String[] generateSplitsForName(String name) {
		String[] splits = null;
		if ((name != null) && (!name.isEmpty())) {
			splits = name.split(SparkDatasetAction.SPLIT_DELIMETER);
		}
		
		return splits;
	}
	
	/**
	 * Must run before parseArgs, which skips its work when a column name is present and appends
	 * onto schemaElementName.
	 */
	private void resetInternalSettings() {
		this.setArrayName(null);
		this.setEventStoreColumnName(null);
		this.setInArray(null);
		this.setInputPayload(null);
		this.setOutputPayload(null);
		this.setRootIndex(null);
		this.setSchemaElementName(null);
	}
	
	/**
	 * Clears derived state first, so edits to args are always re-parsed. Returns false without
	 * parsing when args is null or empty or args[0] is null or empty, which leaves all derived
	 * fields null.
	 */
	public boolean validateConfigurableAndResetInternalSettings() {
		resetInternalSettings();
		
		boolean isValid = false;
		if ((args != null) && (args.size() >= ACTION_TYPE_SELECT_MIN_COUNT)) {
			String pathToData = args.get(0);
			if ((pathToData != null) && (!pathToData.isEmpty())) {
				isValid = parseArgs(); // just because this method relies on cached settings, does not mean we shouldn't re-run it again after each configurable edit
			}
		}
			
		return isValid;
	}
	
	/**
	 * Re-validates, then tests whether name refers to this action's data path. On success the
	 * derived fields, including the array settings, stay filled for the caller. rootNames and
	 * explodes may be null.
	 */
	public boolean isSchemaNameUsed(String name, List<String> rootNames, boolean isArraySchemaEntry, List<SparkDatasetAction> explodes) {
		boolean isValid = validateConfigurableAndResetInternalSettings();

		if (isValid == false) {
			return isValid;
		}
		
		if ((args != null) && args.size() >= ACTION_TYPE_SELECT_MIN_COUNT) {
			if (isMatching(name, rootNames, isArraySchemaEntry, explodes)) {
				isValid = true;
			} else {
				isValid = false;
			}
		} 
	
		return isValid;		
	}
	
	/**
	 * Matches in one of two ways. The first is a case-insensitive suffix match of the schema name
	 * against args[0] on a segment boundary. The second, for dotted or slashed names, is a
	 * segment-by-segment comparison with schemaElementName.
	 */
	private boolean isMatching(String schemaName, List<String> rootNames, boolean isArraySchemaEntry, List<SparkDatasetAction> explodes) {
		if ((schemaName == null) || (schemaName.isEmpty())) {
			return false;
		}
		
		// A '.' or '/' makes the name a path. Dots are then treated as slashes, so 'order.id'
		// compares as 'order/id'.
		boolean doesSchemaNameHavePath = false;
		if (schemaName.contains(String.valueOf(SparkDatasetAction.DOT_CHAR)) || schemaName.contains(String.valueOf(SparkDatasetAction.SLASH_CHAR)) ) {
			doesSchemaNameHavePath = true;
		}

		String pathToData = args.get(0);
		
		String matchingSchemaName = schemaName.replace(SparkDatasetAction.DOT_CHAR, SparkDatasetAction.SLASH_CHAR);
		
		String[] schemaSplits = null;
		String[] dataPathSplits = null;
		
		if (doesSchemaNameHavePath) {
			schemaSplits = this.generateSplitsForName(matchingSchemaName);
			
			
			if ((schemaElementName != null) && (!schemaElementName.isEmpty())) {
				dataPathSplits = this.generateSplitsForName(schemaElementName);
				
				// The first root whose name equals the leading element segment wins. rootIndex is
				// set even when the match below then fails.
				if ((rootNames != null) && (!rootNames.isEmpty())) {
					for (int currIdx = 0; currIdx < rootNames.size(); currIdx++) {
						if ((dataPathSplits[0] != null) && (rootNames.get(currIdx) != null) && rootNames.get(currIdx).equals(dataPathSplits[0])) {
							setRootIndex(currIdx);
							break;
						}
					}
				}
			}
		}
		
		String lowerPath = pathToData.toLowerCase(Locale.ENGLISH);
		String lowerSchema = matchingSchemaName.toLowerCase(Locale.ENGLISH);
		// The suffix must start on a segment boundary: with path '/inputs/order/id', schema 'id'
		// matches because '/' precedes it, but 'd' does not. The charAt index is computed only
		// when the path is longer than the schema, so it never goes negative.
		if (lowerPath.endsWith(lowerSchema) && ((lowerPath.length() == lowerSchema.length()) || (lowerSchema.charAt(0) == SparkDatasetAction.SLASH_CHAR)
				|| (lowerPath.charAt(lowerPath.length() - lowerSchema.length() - 1) == SparkDatasetAction.SLASH_CHAR))) {
			this.generateArraySettings(isArraySchemaEntry, explodes);
			return true;
		} else if ((doesSchemaNameHavePath) && (schemaElementName != null) && (!schemaElementName.isEmpty())) {
			List<String> dataPathNameComponents = Arrays.asList(dataPathSplits);
						
			// Segment counts must agree and every segment must match ignoring case. The loop stops
			// at the first mismatch, so matchingCount reaches the size only when all segments
			// agree.
			if ((schemaSplits != null) && (schemaSplits.length == dataPathNameComponents.size())) {
				int matchingCount = 0;
				for (int i = 0; i < dataPathNameComponents.size(); i++) {
					if ((schemaSplits[i] != null) && (dataPathNameComponents.get(i).toLowerCase(Locale.ENGLISH).equals(schemaSplits[i].toLowerCase(Locale.ENGLISH)))) {
						matchingCount++;
					} else {
						break;
					}
				}
				
				if (matchingCount == dataPathNameComponents.size()) {
					this.generateArraySettings(isArraySchemaEntry, explodes);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Acts only for array schema entries with at least one explode. It marks the action as in an
	 * array and, for a SELECT, takes the array name from the explodes. Each explode needs at least
	 * one arg, since its args.get(0) is read.
	 */
	private void generateArraySettings(boolean isArraySchemaEntry, List<SparkDatasetAction> explodes) {
		if ((isArraySchemaEntry) && (explodes != null) && (!explodes.isEmpty())) {
			// find the associated explode that precedes this select column
			setInArray(new Boolean(true));

			if (this.getAction() == SparkDatasetActionType.SELECT) {
				List<String> args = this.getArgs();
				
				if ((args != null) && (!args.isEmpty())) {
					// Scans from the last explode back, so the latest one whose path is a plain,
					// case-sensitive string prefix wins. For example, with explodes
					// '/inputs/items' then '/inputs/items/tags', select '/inputs/items/tags/name'
					// gets arrayName '/inputs/items/tags'.
					for (int i = explodes.size() - 1; i >= 0; i--) {
						SparkDatasetAction arrayExplode = explodes.get(i);
						String arrayName = arrayExplode.getArgs().get(0);
						
						if (args.get(0).startsWith(arrayName)) {
							this.setArrayName(arrayName);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Needs at least two segments and a non-empty second one, otherwise it returns false. A path
	 * with exactly two segments is valid but leaves schemaElementName and both payload flags null.
	 */
	private boolean parseArgs() {
		if ((this.getEventStoreColumnName() != null) && (!this.getEventStoreColumnName().isEmpty())) {
			return true; // only perform this parsing once
		}
		
		boolean isValid = false;
		
		if ((args != null) && (args.size() >= ACTION_TYPE_SELECT_MIN_COUNT)) {
			String pathToData = args.get(0);
			
			if ((pathToData != null) && (!pathToData.isEmpty())) {
				String[] splits = this.generateSplitsForName(pathToData);
				
				if ((splits != null) && (splits.length >= 2)) {
					if (!splits[1].isEmpty()) {
						this.setEventStoreColumnName(splits[1]);
						isValid = true;
					} else {
						return isValid;
					}
				} else {
					return isValid;
				}
											
				if (splits.length >= 3) {
					for (int i = 2; i < splits.length; i++) {
						// Builds on the field's current value, so it relies on
						// resetInternalSettings having nulled it first.
						if (schemaElementName == null) {
							schemaElementName = splits[i];
						} else {
							schemaElementName += SPLIT_DELIMETER + splits[i];
						}
					}
					setSchemaElementName(schemaElementName);
					
					// The payload flags are true or null, never false: 'inputs' sets only the
					// input flag, 'outputs' only the output flag, and any other column leaves both
					// null.
					if (this.getEventStoreColumnName().equals(SparkDatasetAction.INPUT_PAYLOAD_COLUMN_NAME)) {
						setInputPayload(new Boolean(true));
					} else {
						setInputPayload(null);
					}
					
					if (this.getEventStoreColumnName().equals(SparkDatasetAction.OUTPUT_PAYLOAD_COLUMN_NAME)) {
						setOutputPayload(new Boolean(true));
					} else {
						setOutputPayload(null);
					}
				}
			}
		}
			
		return isValid;
	}
	
	/**
	 * Builds a new instance with every string passed through TextValidator.sanitize and a fresh
	 * args list, so changing the copy's list leaves this one's list unchanged. The enum, Boolean
	 * and Integer values are shared.
	 */
	public SparkDatasetAction safeCopy() {
		SparkDatasetAction info = new SparkDatasetAction();
		
		info.setAction(getAction());
		info.setEventStoreColumnName(TextValidator.sanitize(getEventStoreColumnName()));
		
		if (this.getArgs() != null) {
			info.setArgs(new ArrayList<String>());
			for (String str : this.getArgs()) {
				info.getArgs().add(TextValidator.sanitize(str));
			}
		}
		
		info.setInputPayload(isInputPayload());
		info.setOutputPayload(isOutputPayload());
		
		info.setSchemaElementName(TextValidator.sanitize(getSchemaElementName()));
		info.setRootIndex(getRootIndex());
		info.setInArray(isInArray());
		info.setArrayName(TextValidator.sanitize(getArrayName()));
		
		return info;
	}
	
	/**
	 * Covers the same nine fields as equals, derived ones included, so the two stay consistent.
	 * Both methods are final, so subclasses cannot break that.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((action == null) ? 0 : action.hashCode());
		result = prime * result + ((isInputPayload == null) ? 0 : isInputPayload.hashCode());
		result = prime * result + ((isOutputPayload == null) ? 0 : isOutputPayload.hashCode());
		result = prime * result + ((eventStoreColumnName == null) ? 0 : eventStoreColumnName.hashCode());
		result = prime * result + ((schemaElementName == null) ? 0 : schemaElementName.hashCode());
		result = prime * result + ((rootIndex == null) ? 0 : rootIndex.hashCode());
		result = prime * result + ((isInArray == null) ? 0 : isInArray.hashCode());
		result = prime * result + ((arrayName == null) ? 0 : arrayName.hashCode());
		result = prime * result + ((args == null) ? 0 : args.hashCode());
		return result;
	}
	
	/**
	 * Accepts subclass instances through instanceof. An action that has been validated may not
	 * equal one with the same args that has not, since its derived fields differ.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SparkDatasetAction))
			return false;
		SparkDatasetAction other = (SparkDatasetAction) obj;
		if (action == null) {
			if (other.action != null)
				return false;
		} else if (!action.equals(other.action))
			return false;
		if (isInputPayload == null) {
			if (other.isInputPayload != null)
				return false;
		} else if (!isInputPayload.equals(other.isInputPayload))
			return false;
		if (isOutputPayload == null) {
			if (other.isOutputPayload != null)
				return false;
		} else if (!isOutputPayload.equals(other.isOutputPayload))
			return false;
		if (eventStoreColumnName == null) {
			if (other.eventStoreColumnName != null)
				return false;
		} else if (!eventStoreColumnName.equals(other.eventStoreColumnName))
			return false;
		if (schemaElementName == null) {
			if (other.schemaElementName != null)
				return false;
		} else if (!schemaElementName.equals(other.schemaElementName))
			return false;
		if (rootIndex == null) {
			if (other.rootIndex != null)
				return false;
		} else if (!rootIndex.equals(other.rootIndex))
			return false;
		if (isInArray == null) {
			if (other.isInArray != null)
				return false;
		} else if (!isInArray.equals(other.isInArray))
			return false;
		if (arrayName == null) {
			if (other.arrayName != null)
				return false;
		} else if (!arrayName.equals(other.arrayName))
			return false;
		if (args == null) {
			if (other.args != null)
				return false;
		} else if (!args.equals(other.args))
			return false;
		return true;
	}
}
