/*
 * Parses and validates a component registration request that names a namespace and an operation.
 * fromJsonString deserializes JSON with Jackson and always passes the result through safeCopy,
 * which builds a new instance from sanitized field values and throws IllegalArgumentException when
 * the namespace id or name breaks the rules below. equals, hashCode and toString cover all four
 * fields.
 */
package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.security.IDValidator;
import com.ellelin.dmp.security.TextValidator;
import com.ellelin.dmp.security.XssUtils;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentRegistrationRequest {
    
    /**
     * Upper bound on the namespace name length, checked in safeCopy; a 101-character name is
     * rejected, a 100-character one passes.
     */
    public static final int MAX_NAMESPACE_NAME_LENGTH = 100;
    
    private String namespaceId;
    private String namespaceName;
    
    private String wsdlURL;
    private String operationName;
        
    public String getNamespaceId() {
        return namespaceId;
    }
    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }
    public String getNamespaceName() {
        return namespaceName;
    }
    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;        
    }
    public String getOperationName() {
        return operationName;
    }
    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }
    public String getWsdlURL() {
        return wsdlURL;
    }
    public void setWsdlURL(String wsdlURL) {
        this.wsdlURL = wsdlURL;
    }
    
    /**
     * Returns null for a null or empty string, so callers must handle that case apart from a parse
     * failure. Jackson errors and validation errors from safeCopy both propagate to the caller.
     */
    public static ComponentRegistrationRequest fromJsonString(String jsonString) throws Exception {
        if ( StringUtils.isEmpty(jsonString)) {
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        // Properties the class does not declare are skipped because of the class-level
        // ignoreUnknown setting.
        ComponentRegistrationRequest me = mapper.readValue(jsonString,ComponentRegistrationRequest.class);    
        return me.safeCopy();
    }
    /**
     * The copy holds TextValidator-sanitized values and is only returned if every check below
     * passes; otherwise an IllegalArgumentException is thrown and no copy is returned.
     */
    public ComponentRegistrationRequest safeCopy() {
        ComponentRegistrationRequest info = new ComponentRegistrationRequest();
        info.namespaceId = TextValidator.sanitize(namespaceId);
        info.namespaceName = TextValidator.sanitize(namespaceName);
        info.operationName = TextValidator.sanitize(operationName);
        info.wsdlURL = TextValidator.sanitize(wsdlURL);
        
        if ( getNamespaceId() != null) {
            // A namespace id of "0" is accepted without consulting IDValidator; any other non-null
            // id must pass isValidId. A null id skips this check.
            if ( !getNamespaceId().equals("0") && !IDValidator.isValidId(getNamespaceId())) {
                // The rejected value is passed through XssUtils.stripXSS before it goes into the
                // exception message.
                String msg = String.format("namespaceId is invalid: '%s'", XssUtils.stripXSS(getNamespaceId()));
                throw new IllegalArgumentException(msg);
            }
        }
        
        if (getNamespaceName() != null && !getNamespaceName().equals("")) {
            // The name is checked against the solution-name rule before its length, so an overlong
            // name with invalid characters reports the character error.
            if (!TextValidator.checkSolutionName(getNamespaceName())) {
                String msg = String.format("namespaceName is invalid: '%s'", XssUtils.stripXSS(getNamespaceName()));
                throw new IllegalArgumentException(msg);
            }
            if (getNamespaceName().length() > MAX_NAMESPACE_NAME_LENGTH) {
            	String msg = String.format("namespaceName is too long.  Maximum allowed is %s", MAX_NAMESPACE_NAME_LENGTH);
            	throw new IllegalArgumentException(msg);
            }
        } else if (getNamespaceId() != null && !getNamespaceId().isEmpty()) {
            String msg = "namespaceName parameter is required when namespaceId is given";
            throw new IllegalArgumentException(msg);
        }

        return info;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each field is folded in with multiplier 31, with null counting as 0, matching the
        // null-safe field comparisons in equals.
        result = prime * result
                + ((namespaceId == null) ? 0 : namespaceId.hashCode());
        result = prime * result
                + ((namespaceName == null) ? 0 : namespaceName.hashCode());
        result = prime * result
                + ((operationName == null) ? 0 : operationName.hashCode());
        result = prime * result + ((wsdlURL == null) ? 0 : wsdlURL.hashCode());
        return result;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Compares the same four fields as hashCode, treating two nulls as equal and requiring an
        // exact class match.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ComponentRegistrationRequest other = (ComponentRegistrationRequest) obj;
        if (namespaceId == null) {
            if (other.namespaceId != null)
                return false;
        } else if (!namespaceId.equals(other.namespaceId))
            return false;
        if (namespaceName == null) {
            if (other.namespaceName != null)
                return false;
        } else if (!namespaceName.equals(other.namespaceName))
            return false;
        if (operationName == null) {
            if (other.operationName != null)
                return false;
        } else if (!operationName.equals(other.operationName))
            return false;
        if (wsdlURL == null) {
            if (other.wsdlURL != null)
                return false;
        } else if (!wsdlURL.equals(other.wsdlURL))
            return false;
        return true;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ComponentRegistrationRequest [namespaceId=" + namespaceId
                + ", namespaceName=" + namespaceName + ", wsdlURL=" + wsdlURL
                + ", operationName=" + operationName + "]";
    }
    
}
