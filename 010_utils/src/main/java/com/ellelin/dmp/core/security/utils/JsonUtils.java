package com.ellelin.dmp.core.security.utils;

import com.ellelin.dmp.core.security.exceptions.IamMissingMandatoryInputDataException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless helpers over org.json; an instance holds no state, so one can be shared or created per
 * call.
 */
public class JsonUtils {

  private static final Logger logger = LoggerFactory.getLogger(JsonUtils.class);

  /**
   * Convert the file content into JSON Object.
   * 
   * @param readFile - Input file.
   * @return JSONObject - Object representing JSON content.
   */
  public JSONObject readJsonFile(File readFile) {
    // Never returns null: a blank file or any read or parse failure yields an empty object.
    // Failures are only logged, so callers cannot tell a missing file from an empty one.
    JSONObject jsonFile = new JSONObject();

    try {
      String strJsonFile = FileUtils.readFileToString(readFile);

      if (StringUtils.isNotBlank(strJsonFile))
        jsonFile = new JSONObject(strJsonFile);
      else if (logger.isDebugEnabled())
        logger.debug("Empty Context File {}::", readFile);

    } catch (Exception e) {
      if (logger.isDebugEnabled())
        logger.debug(e.getMessage(), e);
      else {
        logger.warn("Unable to load the configuraiton from {} due to {}", readFile, e.getMessage());
        logger.warn("The configuraitons MAY loaded from environment variables (if exists)");
      }
    } // of catch

    return jsonFile;
  } // of readJsonFile


  /**
   * Checks for mandatory entries in given json object
   * 
   * @param joDataObject
   * @param mandatoryEntries
   * @throws IamMissingMandatoryInputDataException
   */
  public void checkForMissingEntries(JSONObject joDataObject, String[] mandatoryEntries)
      throws IamMissingMandatoryInputDataException {

    List<String> missingEntries = new ArrayList<String>();

    // An empty object fails here with one generic message instead of a list of every mandatory
    // key. mandatoryEntries must not be null.
    if (joDataObject == null || joDataObject.length() < 1) {
      throw new IamMissingMandatoryInputDataException("Input JSON object::null/no json entries");
    }

    int noOfEntries = mandatoryEntries.length;
    for (int idx = 0; idx < noOfEntries; idx++) {

      if (!joDataObject.has(mandatoryEntries[idx])) {
        missingEntries.add(mandatoryEntries[idx]);
      } else {
        Object valObj = joDataObject.get(mandatoryEntries[idx]);

        // Blank strings and empty arrays count as missing; any other type, including a JSON null,
        // passes on key presence alone.
        if (valObj instanceof String) {
          String value = valObj.toString();
          if (StringUtils.isBlank(value)) {
            missingEntries.add(mandatoryEntries[idx]);
          }

        } else if (valObj instanceof JSONArray) {
          int noOfJaEntries = ((JSONArray) valObj).length();
          if (noOfJaEntries == 0) {
            missingEntries.add(mandatoryEntries[idx]);
          }

        }

      }
    } // of for

    // Every key is checked before throwing, so one exception names every gap, e.g. "Missing
    // mandatory entries::[x, y]".
    if (!missingEntries.isEmpty()) {
      throw new IamMissingMandatoryInputDataException(
          "Missing mandatory entries::" + missingEntries);
    }

  } // of checkForMissingEntries


  /**
   * Convert given JSON array for a attribute in JSON object Tp Set of unique String objects (list
   * of strings entries govided as null/blanks ignored))
   * 
   * @param jsonObject
   * @param jsonKey
   * @return Set of String objects.
   * @throws Exception - in case of any operation failures.
   */
  public Set<String> jsonArrayToStringSet(JSONObject jsonObject, String jsonKey)
      throws Exception {
    Set<String> setResponse = new HashSet<String>();

    // A null object or an absent key gives an empty set; a present key holding a non-array makes
    // getJSONArray throw.
    if (jsonObject != null && jsonObject.has(jsonKey)) {
      JSONArray jaArray = jsonObject.getJSONArray(jsonKey);

      setResponse = jsonArrayToStringSet(jaArray);
    }

    return setResponse;
  } // of jsonArrayToStringSet


  /**
   * Convert given JSON array into Set of unique String objects (list of strings entries govided as
   * null/blanks ignored))
   * 
   * @param jsonArray
   * @return Set of String objects.
   * @throws Exception - in case of any operation failures.
   */
  public Set<String> jsonArrayToStringSet(JSONArray jsonArray) throws Exception {

    Set<String> setResponse = new HashSet<String>();

    if (jsonArray != null) {

      int noOfEntries = jsonArray.length();

      for (int idx = 0; idx < noOfEntries; idx++) {
        // optString turns a JSON null into "" (then skipped) and non-strings into their text, so 5
        // becomes "5". The set is case-sensitive and drops duplicates.
        String currEntry = jsonArray.optString(idx);

        if (StringUtils.isNotBlank(currEntry)) {
          setResponse.add(currEntry);
        }
      }

    } else if (logger.isDebugEnabled()) {
      logger.debug("Can not convert null/empty JSONArray object into Set<String>");
    }

    if (logger.isDebugEnabled()) {
      logger.debug("JSONArray To Set<String>::{}", setResponse.toString());
    }

    return (setResponse);

  } // of jsonArrayToStringSet


  /**
   * Convert given JSON array into ArrayList of Strings (list of strings entries govided as
   * null/blanks ignored))
   * 
   * @param inputJSONArray
   * @return List of String objects.
   */
  @Deprecated
  public List<String> convertJSONArrayStringsToArrayList(JSONArray inputJSONArray) {
    List<String> toStringList = new ArrayList<String>();

    if (inputJSONArray == null || inputJSONArray.length() <= 0) {
      if (logger.isDebugEnabled())
        logger.debug("Can not convert null/empty JSONArray object into List<String>");

      return (toStringList);
    }

    int noOfEntries = inputJSONArray.length();

    for (int idx = 0; idx < noOfEntries; idx++) {
      // Unlike the set variant, entry order and duplicates are kept.
      String currEntry = inputJSONArray.optString(idx);

      if (StringUtils.isNotBlank(currEntry)) {
        toStringList.add(currEntry);
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Number of JSONArray entries {} converted (skipped if null/empty) into List<String>::{}",
          noOfEntries, toStringList.size());
    }

    return (toStringList);

  } // of convertJSONArrayStringsToArrayList


  /**
   * Extracts a String attribute from the given json object, falling back to the default value.
   * 
   * @param providerDetails
   * @param key
   * @param defaultValue
   * @return the attribute value, or defaultValue if the attribute is blank
   * @throws Exception if both the attribute and defaultValue are blank
   */
  public String extractStringAttributeFromJSON(JSONObject providerDetails, String key,
      String defaultValue) throws Exception {
    String retValue = null;
    // Exact key lookup. An absent key falls back to defaultValue, but a present non-string value
    // makes this cast throw ClassCastException.
    retValue = (String) extractValueFromJson(providerDetails, key, false);
    if (StringUtils.isBlank(retValue)) {
      if (StringUtils.isBlank(defaultValue)) {
        throw new Exception("key = " + key + " has no value");
      } else {
        retValue = defaultValue;
      }
    }
    return (retValue);
  }

  /**
   * Returns the value stored under attrName (lower-cased when ignoreCase is set).
   * 
   * @param solutionDetails
   * @param attrName
   * @param ignoreCase
   * @return the value, or null if not present
   */
  public Object extractValueFromJson(JSONObject solutionDetails, String attrName,
      boolean ignoreCase) {
    Object retObj = null;
    if (solutionDetails != null && StringUtils.isNotBlank(attrName)) {
      // Only the lookup key is lower-cased, using the default locale; keys stored in mixed case in
      // the object are not matched.
      String key = ignoreCase ? attrName.toLowerCase(Locale.getDefault()) : attrName;
      retObj = solutionDetails.opt(key);
    }
    return retObj;
  }


  /**
   * Check whether given searchValue is present in someJSONArray (both comparisons are via
   * String.equalsIgnoreCase()).
   * 
   * @param someJSONArray
   * @param searchValue
   * @return true, if and only if: 1. someJSONArray is not null
   * 2. some entry equals/matches (String.equalsIgnoreCase) to searchValue
   */
  public boolean jsonArrayContainsString(JSONArray someJSONArray, String searchValue) {
    boolean isFound = false;

    if (someJSONArray != null) {
      for (int i = 0; i < someJSONArray.length() && !isFound; i++) {

        // optString always yields a String, so the check below always holds; JSON null entries
        // become "". searchValue must be non-null whenever the array has entries.
        Object obj = someJSONArray.optString(i);

        if (obj instanceof String) {

          if (searchValue.equalsIgnoreCase((String) obj)) {
            isFound = true;
          }

        }
      }
    }
    return isFound;
  } // of jsonArrayContainsString
}
