/*
 * Builds a user principal from a JSON user-info object: the constructor copies the JSON, moves
 * roles, component roles, scopes, restrictions, groups, user id and token expiry into dedicated
 * fields, and stores every remaining key as a string attribute. Getters then answer role, group,
 * restriction and attribute queries from those fields; roles and scopes are lowercased when
 * loaded, so lookups lowercase their input to match. The role, restriction and organization
 * attribute names come from ConfigurationUtil and live in static fields that every construction
 * and deserialization overwrites, so all instances share the last-read configuration. Two JSON
 * snapshots of the input, with and without the access and refresh tokens, are kept and serialized
 * as strings.
 */
package com.ellelin.dmp.core.security.token;

import com.ellelin.dmp.core.security.utils.ConfigurationUtil;
import com.ellelin.dmp.core.security.utils.ConversionUtil;
import com.ellelin.dmp.core.security.utils.DMPConstants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FicoDMPUserPrincipal implements FicoDMPUserPrincipalLite, Serializable {

	private static final long serialVersionUID = 14582906595986718L;

	/**
	 * Holds the string form of each user-info key that setAttributes did not consume into a
	 * dedicated field, such as access_token when present, plus the computed
	 * access_token_expiration_time.
	 */
	private Map<String, String> attributeMap = new HashMap<String, String>();
	private static final Logger logger = LoggerFactory.getLogger(FicoDMPUserPrincipal.class);

	/**
	 * setAttributes fills the role, scope and group lists with trimmed, lowercased entries, which
	 * is why isUserInRole lowercases its argument before calling contains.
	 */
	private List<String> systemRoles = new ArrayList<String>();
	private List<String> componentRoles = new ArrayList<String>();
	private List<String> userScopes = new ArrayList<String>();
	private List<String> userGroups = new ArrayList<String>();
	/**
	 * Stays empty unless the user info carries appGroupList as a string value.
	 */
	private String appGroupList = "";

	/**
	 * These are static, so they are shared by all instances; init reassigns them from
	 * ConfigurationUtil on every construction and deserialization.
	 */
	private static String systemRoleAttributeName = "";
	private static String systemScopeAttributeName = "";
	private static String systemRestrictionsAttributeName = "";
	private static String organizationAttributeName = "";

	private final String CATALOG_KEY_PART = "catalog/";

	/**
	 * The inline case-insensitive flag lets getRestriction rewrite a mixed-case "Catalog/" prefix
	 * to lowercase while keeping the case of the rest of the id.
	 */
	private final String CATALOG_KEY_REGEX = "(?i)" + CATALOG_KEY_PART;

	/**
	 * Transient; writeObject and readObject carry this field and tokenInfoWithOutToken as JSON
	 * strings instead.
	 */
	private transient JSONObject tokenInfo = null;

	private transient JSONObject tokenInfoWithOutToken = null;

	/**
	 * Null unless the key named by USER_PRINCIPAL_ATTRIBUTE (uid by default) is present in the
	 * user info.
	 */
	private String userId = null;

	/**
	 * Set to true when the id key is absent; when the id key is present it stays false unless the
	 * info also carries isClientApplication.
	 */
	private boolean isClientApplication = false;

	/**
	 * Keys are stored as received; getRestriction lowercases lookups except for the text after a
	 * catalog/ prefix, so a stored key must match that form to be found.
	 */
	private Map<String, String> restrictions = new HashMap<String, String>();

	/**
	 * Not taken from user info; stays null until setLocale is called.
	 */
	private Locale locale;

	private transient ConfigurationUtil contextConfiguration = null;

	/**
	 * Must run before setAttributes, which reads these static names and contextConfiguration; the
	 * no-arg constructor and readObject both call it.
	 */
	void init() {
		this.contextConfiguration = ConfigurationUtil.getInstance();
		FicoDMPUserPrincipal.systemRoleAttributeName = contextConfiguration
				.getInitParam("SYSTEM_ROLE_ATTR_NAME", "isMemberOf");
		// Scope is the only one of the four names with no configuration key behind it.
		FicoDMPUserPrincipal.systemScopeAttributeName = "scope";
		FicoDMPUserPrincipal.systemRestrictionsAttributeName = contextConfiguration
				.getInitParam("SYSTEM_RESTRICTIONS_ATTR_NAME", "restrictions");
		FicoDMPUserPrincipal.organizationAttributeName = contextConfiguration
				.getInitParam("USER_ORGANIZATION_ATTR_NAME", "o");
	}

	public FicoDMPUserPrincipal() {
		init();
	}

	/**
	 * Writes the default fields, then the two snapshots as strings or null, in an order readObject
	 * must read back identically.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(tokenInfo != null ? tokenInfo.toString() : null);
		out.writeObject(tokenInfoWithOutToken != null ? tokenInfoWithOutToken.toString() : null);
	}

	/**
	 * Reads the two strings in the order writeObject wrote them and rebuilds the JSON; init then
	 * restores the transient configuration handle and resets the static attribute names.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String info = (String) in.readObject();
		String infoWithOutToken = (String) in.readObject();
		tokenInfo = info != null ? new JSONObject(info) : null;
		tokenInfoWithOutToken = infoWithOutToken != null ? new JSONObject(infoWithOutToken) : null;
		init();
	}

	/**
	 * this() runs init first, so the attribute names are configured before setAttributes runs. A
	 * null userInfo leaves an empty principal with both snapshots null and isClientApplication
	 * false.
	 */
	public FicoDMPUserPrincipal(JSONObject userInfo) {
		this();
		if (userInfo != null) {
			setAttributes(userInfo);
			Map<String, Object> userInfoMap = userInfo.toMap();
			// tokenInfo is built before the token keys are removed below, so only
			// tokenInfoWithOutToken lacks access_token and refresh_token.
			tokenInfo = new JSONObject(userInfoMap);
			// keep a copy of the user info without the tokens
			userInfoMap.remove("access_token");
			userInfoMap.remove("refresh_token");
			tokenInfoWithOutToken = new JSONObject(userInfoMap);
		}
	}

	/**
	 * Looks up the exact name first and falls back to its lowercase form only when that value is
	 * blank; for example, "Mail" finds a "mail" entry. A blank or null name returns null.
	 */
	@Override
	public String getUserAttributeValue(String attributeName) {
		String str = null;
		if (StringUtils.isNotBlank(attributeName)) {
			str = attributeMap.get(attributeName);
			if (StringUtils.isBlank(str)) {
				str = attributeMap.get(attributeName.toLowerCase());
			}
		}
		return str;
	}

	@Override
	public java.util.List<String> getScopes() {
		return this.userScopes;
	}

	/**
	 * Works on a re-parsed copy, so the removals below do not touch the caller's object. Each
	 * dedicated key is consumed and removed, so the final loop stores only what is left; groups,
	 * appGroupList and the id key are not removed, so they also appear in attributeMap.
	 */
	private void setAttributes(JSONObject joUserInfo) {
		JSONObject jo = null;
		if (joUserInfo != null) {
			jo = new JSONObject(joUserInfo.toString());
		}
		if (jo != null) {
			logger.debug("Setting attributes from JSONObject with keys = {}", jo.keySet());

			// The exact configured role name wins; the lowercase spelling is tried only when the
			// exact one is absent, and only one of the two is consumed.
			if (jo.has(FicoDMPUserPrincipal.systemRoleAttributeName)) {
				addAttributeValueToList(jo.opt(FicoDMPUserPrincipal.systemRoleAttributeName), this.systemRoles);
				jo.remove(FicoDMPUserPrincipal.systemRoleAttributeName);
			} else if (jo.has(FicoDMPUserPrincipal.systemRoleAttributeName.toLowerCase())) {
				addAttributeValueToList(jo.opt(FicoDMPUserPrincipal.systemRoleAttributeName.toLowerCase()),
						this.systemRoles);
				jo.remove(FicoDMPUserPrincipal.systemRoleAttributeName.toLowerCase());
			}

			if (jo.has("componentRoles")) {
				addAttributeValueToList(jo.opt("componentRoles"), this.componentRoles);
				jo.remove("componentRoles");
			}

			if (jo.has(FicoDMPUserPrincipal.systemScopeAttributeName)) {
				addAttributeValueToScope(jo.opt(FicoDMPUserPrincipal.systemScopeAttributeName));
				jo.remove(FicoDMPUserPrincipal.systemScopeAttributeName);
			}

			if (jo.has(FicoDMPUserPrincipal.systemRestrictionsAttributeName)) {
				addAttributeValueToRestrictions(jo.opt(FicoDMPUserPrincipal.systemRestrictionsAttributeName));
				jo.remove(FicoDMPUserPrincipal.systemRestrictionsAttributeName);
			}
			//	Add access_token expiration as attribute to user attributes
			if (jo.has("expires_in")) {
				// If the conversion throws, expires_in is not removed, so the final loop stores it
				// as a plain attribute.
				try {
					this.attributeMap.put("access_token_expiration_time",
							ConversionUtil.getInstance().convertDatetoUtc(jo.optInt("expires_in")));
					jo.remove("expires_in");
				} catch (Exception e) {
					logger.error("Unable to set expiration time");
					logger.error(e.getMessage(), e);
				}
			}

			// set user principal to uid
			String uidAttr = contextConfiguration.getInitParam("USER_PRINCIPAL_ATTRIBUTE", "uid");
			// With no id key the principal counts as a client application; with one, the flag
			// becomes true when isClientApplication is present but cannot be read as a boolean,
			// because true is the optBoolean default.
			if (jo.has(uidAttr)) {
				userId = jo.optString(uidAttr);
				if (jo.has("isClientApplication")) {
					isClientApplication = jo.optBoolean("isClientApplication", true);
				}
			} else { // if there's no uid, assume it is a client application
				isClientApplication = true;
			}

			// Add user's groups into user principal
			if (jo.has("groups")) {
				try {
					// Failures, such as a non-string element in a Collection, are logged and the
					// remaining keys are still processed; entries added before the failure remain
					// in the list.
					addAttributeValueToList(jo.opt("groups"), this.userGroups);
				} catch (Exception e) {
					logger.error("Error adding user's groups attribute to user principal:: {}", e.getMessage(), e);
				}
			} else {
				logger.debug("jo does not have attribute:: {}", "groups");
			}

			// Add user's app group list into user principal
			if (jo.has("appGroupList")) {
				try {
					// The cast throws ClassCastException for a non-string value; the catch logs it
					// and appGroupList stays empty.
					appGroupList = (String) (jo.opt("appGroupList"));
				} catch (Exception e) {
					logger.error("Error adding allowed groups attribute to user principal:: {}", e.getMessage(), e);
				}
			} else {
				logger.debug("jo does not have attribute:: {}", "appGroupList");
			}

			// getNames returns null for an object with no keys, hence the null check.
			String[] allAttrNames = JSONObject.getNames(jo);
			if (allAttrNames != null && allAttrNames.length > 0) {
				Object attrObj = null;
				String attrObjStr = null;
				for (int i = 0; i < allAttrNames.length; i++) {
					attrObj = jo.opt(allAttrNames[i]);
					if (attrObj != null) {
						logger.debug("Adding user attribute {} to Map", allAttrNames[i]);
						// Values are stored through toString, so nested arrays and objects become
						// their JSON text.
						attrObjStr = attrObj.toString();
						this.attributeMap.put(allAttrNames[i], attrObjStr);
					}
				}
			}

		} else {
			logger.error("Cannot set attributes, user json object is null");
		}

	}

	// arrList could be a JSONArray, a Collection object or a String itself
	private void addAttributeValueToList(Object attrObj, java.util.List<String> toList) {

		// A bracketed string such as "j_role[Admin, Viewer]" yields "admin" and "viewer"; a string
		// without brackets, or with empty brackets such as "j_role[]", is added whole, trimmed and
		// lowercased.
		if (attrObj != null) {
			if (attrObj instanceof java.lang.String) {
				// if the role is of form j_role[r1, r2.. rn] then split the roles into r1, r2
				// ... rn
				String strAttrObj = StringUtils.substringBetween(attrObj.toString(), "[", "]");
				if (StringUtils.isNotEmpty(strAttrObj)) {
					String[] listEntries = strAttrObj.split(",");
					int noOfListEntries = listEntries.length;
					for (int i = 0; i < noOfListEntries; i++) {
						toList.add(listEntries[i].trim().toLowerCase());
					}
				} else {
					toList.add(((String) attrObj).trim().toLowerCase());
				}
			} else if (attrObj instanceof java.util.Collection) {
				java.util.Iterator iter = ((java.util.Collection) attrObj).iterator();
				while (iter.hasNext()) {
					// Each Collection element is cast to String, so a non-string element throws
					// ClassCastException to the caller.
					toList.add(((String) iter.next()).trim().toLowerCase());
				}
			} else if (attrObj instanceof org.json.JSONArray) {
				JSONArray jArray = (JSONArray) attrObj;
				int size = jArray.length();
				for (int i = 0; i < size; i++) {
					try {
						// Recursion lets an array element be a bracketed string, a nested array or
						// any other value.
						addAttributeValueToList(jArray.get(i), toList);
					} catch (JSONException e) {
						logger.error("CouldNot add jArray[{}] value from {}", i, jArray);
					}
				}
			} else {
				// Any other type, such as a number or boolean, is added through its toString form.
				toList.add(attrObj.toString().trim().toLowerCase());
			}
		}
	}

	/**
	 * Splits at the first delimiter: "region=EU=west" gives key "region" and value "EU=west". A
	 * string without the delimiter becomes a key with an empty value; a string starting with the
	 * delimiter (index 0), a blank string or null returns null.
	 */
	private static Map.Entry<String, String> convertStringToMapEntry(String str, String delim) {
		Map.Entry<String, String> retEntry = null;
		String key, value;
		key = value = null;
		if (str != null && str.trim().length() > 0) {
			if (delim != null && delim.trim().length() > 0 && str.contains(delim)) {
				logger.debug("str to convert is {}. The delim is {}", str, delim);
				int idx = str.indexOf(delim);
				if (idx > 0) {
					key = str.substring(0, idx);
					value = str.substring(idx + 1);
					retEntry = new AbstractMap.SimpleEntry<String, String>(key, value);
					logger.debug("String key = {}. The String value = {}", key, value);
				}
			} else {
				retEntry = new AbstractMap.SimpleEntry<String, String>(str, "");
			}
		}

		if (retEntry != null) {
			logger.debug("Map.Entry key = {}. The Map.Entry value = {}", retEntry.getKey(), retEntry.getValue());
		} else {
			logger.debug("Returning null for str={} and delim={}", str, delim);
		}
		return retEntry;
	}

	private void addAttributeValueToRestrictions(Object attrObj) {

		Map.Entry<String, String> restrictionsEntry = null;
		String delim = "=";
		if (attrObj != null) {

			logger.debug("attrObj is of type {}. The value of attrObj is {}", attrObj.getClass().getName(), attrObj);

			// For a JSONObject, each name is added with its getString value; a name whose lookup
			// throws is logged and skipped.
			if (attrObj instanceof org.json.JSONObject) {
				JSONObject jObj = (JSONObject) attrObj;
				String[] restrictionNames = JSONObject.getNames(jObj);
				if (restrictionNames != null) {
					String value = null;
					for (int i = 0; i < restrictionNames.length; i++) {
						if (restrictionNames[i] != null) {
							try {
								value = null;
								value = jObj.getString(restrictionNames[i]);
								if (StringUtils.isNotBlank(restrictionNames[i]) && value != null) {
									this.restrictions.put(restrictionNames[i], value);
								}
							} catch (JSONException e) {
								logger.error("Could not add restrictionsName {} with value {}", restrictionNames[i],
										value);
							}
						}
					}
				}
			} else if (attrObj instanceof java.lang.String) {
				// A single string is kept only when its parsed key is non-blank.
				restrictionsEntry = convertStringToMapEntry((String) attrObj, delim);

				if (restrictionsEntry != null) {
					String key = restrictionsEntry.getKey();
					String value = restrictionsEntry.getValue();

					if (key != null && key.trim().length() > 0 && value != null) {
						this.restrictions.put(key, value);
					}
				}

			} else if (attrObj instanceof java.util.Collection) {
				java.util.Iterator iter = ((java.util.Collection) attrObj).iterator();
				while (iter.hasNext()) {
					// Each Collection element is cast to String and split the same way as a single
					// string.
					String next = (String) iter.next();
					restrictionsEntry = convertStringToMapEntry(next, delim);
					if (restrictionsEntry != null) {
						this.restrictions.put(restrictionsEntry.getKey(), restrictionsEntry.getValue());
					}
				}
			} else if (attrObj instanceof org.json.JSONArray) {
				JSONArray jArray = (JSONArray) attrObj;
				for (int i = 0; i < jArray.length(); i++) {
					try {
						addAttributeValueToRestrictions(jArray.get(i));
					} catch (JSONException e) {
						logger.error("Could not add jArray[{}] value from {}", i, jArray);
					}
				}
			} else {
				// Other types, such as numbers, are logged and not stored.
				logger.error("Could not add restrictions object of type {} ", attrObj.getClass().getName());
			}
		}
	}

	/**
	 * A string scope without a colon is dropped: "read" is ignored while "dmp:read" is kept,
	 * lowercased. Values of other non-container types are added through toString with no colon
	 * check.
	 */
	private void addAttributeValueToScope(Object attrObj) {
		if (attrObj != null) {
			if (attrObj instanceof java.lang.String) {
				if (((String) attrObj).contains(":")) {
					this.userScopes.add(((String) attrObj).trim().toLowerCase());
				}
			} else if (attrObj instanceof java.util.Collection) {
				java.util.Iterator iter = ((java.util.Collection) attrObj).iterator();
				while (iter.hasNext()) {
					String next = (String) iter.next();
					if (next.contains(":")) {
						this.userScopes.add(next.trim().toLowerCase());
					}
				}
			} else if (attrObj instanceof org.json.JSONArray) {
				JSONArray jArray = (JSONArray) attrObj;
				for (int i = 0; i < jArray.length(); i++) {
					try {
						addAttributeValueToScope(jArray.get(i));
					} catch (JSONException e) {
						logger.error("Could not add jArray[{}] value from {}", i, jArray);
					}
				}
			} else {
				this.userScopes.add(attrObj.toString().trim().toLowerCase());
			}
		}
	}

	/**
	 * The unique name for the user. Maps to Common Name "cn"
	 */
	@Override
	public String getName() {
		return getUserAttributeValue("cn");
	}

	/**
	 * userId
	 * returns user id read from the configured user principal attribute
	 * (uid by default)
	 */
	@Override
	public String getUserId() {
		return this.userId;
	}

	/**
	 * Returns true or false if it is a client application
	 */
	@Override
	public boolean isClientApplication() {
		return this.isClientApplication;
	}

	/**
	 * Maps to email Id of the user. Maps to Mail
	 */
	@Override
	public String getEmail() {
		return getUserAttributeValue("mail");
	}

	@Override
	public String getAccessToken() {
		// false mean for the client protect the token in this case Base64 it..
		return getAccessToken(false);
	}

	/**
	 * roles include system roles, component roles and groups
	 */
	@Override
	public java.util.List<String> getUserRoles() {
		// Concatenates system roles, component roles and groups in that order, with no removal of
		// duplicates.
		java.util.List<String> userRoles = new ArrayList<String>(systemRoles);
		userRoles.addAll(componentRoles);
		userRoles.addAll(userGroups);
		return userRoles;

	}

	@Override
	public boolean isUserInRole(String role) {
		boolean found = false;
		if (role != null && role.trim().length() > 0) {
			// Only component and system roles are searched, not groups, although getUserRoles
			// includes groups.
			String normalizedRole = role.trim().toLowerCase();
			found = componentRoles.contains(normalizedRole) || systemRoles.contains(normalizedRole);
		}
		return found;

	}

	@Override
	public java.util.List<String> getComponentRoles() {
		return this.componentRoles;
	}

	@Override
	public java.util.List<String> getSystemRoles() {
		return this.systemRoles;
	}

	@Override
	public java.util.List<String> getPermissions() {
		return getUserRoles();
	}

	@Override
	public boolean hasPermission(String permission) {
		return isUserInRole(permission);
	}

	@Override
	public String getAccessToken(boolean returnRawToken) {
		String accessToken = getUserAttributeValue("access_token");
		if (accessToken != null && !returnRawToken) {
			// Encodes the token's bytes in the platform default charset.
			accessToken = new String(Base64.encodeBase64(accessToken.getBytes()));
		}
		return accessToken;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		if (attributeMap != null) {
			strBuf.append(attributeMap.toString());
		}

		if (componentRoles != null) {
			strBuf.append(componentRoles.toString());
		}

		if (systemRoles != null) {
			strBuf.append(systemRoles.toString());
		}

		if (userScopes != null) {
			strBuf.append(userScopes.toString());
		}

		return strBuf.toString();
	}

	/**
	 * Returns the restriction value for the given id, if there is any
	 */
	@Override
	public String getRestriction(String restrictionId) {
		// A catalog/ id keeps its case after the prefix, so "CATALOG/Items" becomes
		// "catalog/Items"; any other id is fully lowercased, so " Tenant_Admin" becomes
		// "tenant_admin".
		String restrictionValue = null;
		if (StringUtils.isNotBlank(restrictionId)) {
			String restrictionIdLowerCase = restrictionId.trim().toLowerCase();
			if (restrictionIdLowerCase.toLowerCase(DMPConstants.DEFAULT_LOCALE).startsWith(CATALOG_KEY_PART)) {
				restrictionId = restrictionId.replaceFirst(CATALOG_KEY_REGEX, CATALOG_KEY_PART);
			} else {
				restrictionId = restrictionIdLowerCase;
			}
			restrictionValue = this.restrictions.get(restrictionId.trim());
		}
		return restrictionValue;
	}

	/**
	 * Returns the restrictions map having restriction names as keys.
	 */
	@Override
	public Map<String, String> getRestrictions() {
		// Returns a copy, so callers cannot change this principal's restrictions through it.
		return new HashMap<String, String>(this.restrictions);
	}

	@Override
	public String getOrganizationId() {
		return getUserAttributeValue(FicoDMPUserPrincipal.organizationAttributeName);
	}

	@Override
	public String getAccessTokenExpirationTime() {
		return getUserAttributeValue("access_token_expiration_time");
	}

	@Override
	public java.util.Collection<String> getUserAttributeValues(String attributeName) {
		java.util.Collection<String> attrCol = new ArrayList<String>();

		if (StringUtils.isEmpty(attributeName))
			return attrCol;

		// Names are compared case-insensitively; the literal text SYSTEM_ROLE_ATTR_NAME selects
		// system roles. Any other name yields at most one value, and a blank value gives an empty
		// collection.
		if (attributeName.equalsIgnoreCase("groups"))
			attrCol.addAll(userGroups);
		else if (attributeName.equalsIgnoreCase("SYSTEM_ROLE_ATTR_NAME"))
			attrCol.addAll(systemRoles);
		else if (attributeName.equalsIgnoreCase("componentRoles"))
			attrCol.addAll(componentRoles);
		else if (attributeName.equalsIgnoreCase("roles"))
			attrCol.addAll(getUserRoles());
		else {
			String attributeValue = getUserAttributeValue(attributeName);
			if (StringUtils.isNotBlank(attributeValue)) {
				attrCol.add(attributeValue);
			}
		}
		return attrCol;
	}

	@Override
	public java.util.Collection<String> getUserAttributes() {
		Collection<String> attributeNames = null;
		if (this.attributeMap != null) {
			// Returns the live key-set view, so removals made through it change attributeMap.
			attributeNames = this.attributeMap.keySet();
		}
		return attributeNames;
	}

	@Override
	public java.util.List<String> getGroups() {
		return this.userGroups;
	}

	@Override
	public boolean isMultiValuedAttribute(String attributeName) {
		return false;
	}

	@Override
	public boolean isTrialUser() {
		boolean trialUser = false;
		String trialUserFlag = getUserAttributeValue("trialUser");
		if (trialUserFlag != null && "true".equalsIgnoreCase(trialUserFlag.trim())) {
			trialUser = true;
		}
		return trialUser;
	}

	@Override
	public boolean isInGroup(String checkGroup) {
		boolean result = false;
		// Comparison ignores case, and a null checkGroup never matches, because the list holds
		// only non-null strings.
		for (String currGrouop : userGroups) {
			if (StringUtils.equalsIgnoreCase(currGrouop, checkGroup)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public Locale getLocale() {
		return this.locale;
	}

	@Override
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public JSONObject getUserInfo(boolean needTokenValues) {
		// Returns the stored snapshots themselves; both are null for a principal built without
		// user info.
		return needTokenValues ? tokenInfo : tokenInfoWithOutToken;
	}

	public JSONObject getUserInfo() {
		return getUserInfo(false);
	}

	/**
	 * The lookup goes through getRestriction, which lowercases the id, so the stored key must be
	 * lowercase.
	 */
	public boolean isTenantAdmin() {
		return checkRestriction("tenant_admin");

	}

	public boolean isSecurityAdmin() {

		return checkRestriction("security_admin");
	}

	/**
	 * Only the exact strings "true" and "1" count; "TRUE" or "yes" give false.
	 */
	private boolean checkRestriction(String restrictionId) {
		String value = getRestriction(restrictionId);
		return ("true".equals(value) || "1".equals(value) || false);
	}

	/**
	 * Requester data of a chain-of-custody token (its "rdata" claim)
	 */
	@Override
	public JSONObject getRequesterData() {
		String rdata = getUserAttributeValue("rdata");
		// The JSONObject constructor throws JSONException when rdata is not valid JSON object
		// text.
		return StringUtils.isNotBlank(rdata) ? new JSONObject(rdata) : null;
	}

	/**
	 * The session token is a digest of the access token: the same for every
	 * request of the session and not readable by another site.
	 */
	@Override
	public String getUserSessionToken() {
		// Digests the raw token rather than the Base64 form, as lowercase hex; returns null when
		// there is no access_token attribute.
		String accessToken = getAccessToken(true);
		return accessToken != null ? DigestUtils.sha256Hex(accessToken) : null;
	}

	/**
	 * The token store type, set as the "tokenStoreType" attribute by the token
	 * that created this principal
	 */
	@Override
	public String getTokenStoreType() {
		return getUserAttributeValue("tokenStoreType");
	}

}
