package com.ellelin.dmp.core.adm.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellelin.dmp.security.EnvironmentValidator;
import com.ellelin.dmp.security.TextValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds one registered endpoint of a component. Unknown JSON properties are ignored when reading,
 * so payloads with extra fields still map onto this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentEndpointInfo {

    /**
     * Used wherever namespaceId would otherwise be null. Both getNamespaceId and setNamespaceId
     * substitute it.
     */
    public static final String DEFAULT_NAMESPACE_ID = "0";
    public static final String DEFAULT_TABLESPECS_GENERATE = "false";

    private String id;
    private String operationName;
    private String env;
    /**
     * Defaults to true. Being a Boolean, it can still be set to null explicitly, and equals,
     * hashCode and safeCopy carry that null through.
     */
    private Boolean loggingEnabled = true;
    private String url;
    private String componentId;
    private String componentName;
    private String solutionId;
    private String type;

    private String namespaceId = DEFAULT_NAMESPACE_ID;
    private String namespaceName;
    private String wsdlURL;

    private String inputSchema;
    private String inputSchemaURL;
    private String inputRootElementName;
    private String inputRootElementType;
    private String inputRootElementTypeNS;

    private String outputSchema;
    private String outputSchemaURL;
    private String outputRootElementName;
    private String outputRootElementType;
    private String outputRootElementTypeNS;

    private String tableauDisplayNamesInfo;

    private String customInputRootElementName;
    private String customOutputRootElementName;

    private Map<String, String> btlInputInterface; //BTL input info: e.g. applicationId = applicationId.

    /**
     * Starts as an empty list, but setTableSpecs accepts null. safeCopy turns a null list into an
     * empty list on the copy.
     */
    private List<TableSpecInfo> tableSpecs = new ArrayList<>();
    private String arrayTableNamePrefix;

    /**************************************************
     *
     * Get the component ID
     * @return The component ID
     *
     **************************************************/

    public String getId()
    {
        return id;
    }


    /**************************************************
     *
     * Set component ID
     * @param id The component ID value generated
     *
     **************************************************/

    public void setId(final String id)
    {
        this.id = id;
    }


    /**************************************************
     *
     * Get the environment of this component
     * @return The environment of this component
     *
     **************************************************/

    public String getEnv()
    {
        return env;
    }


    /**************************************************
     *
     * Set the environment of this component
     * @param env The environment of this component
     *
     **************************************************/

    public void setEnv(final String env)
    {
        this.env = env;
    }

    public Boolean getLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(final Boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /**************************************************
     *
     * Get the component URL
     * @return The component URL string
     *
     **************************************************/

    public String getUrl()
    {
        return url;
    }


    /**************************************************
     *
     * Set the component's URL string
     * @param url The component URL string
     *
     **************************************************/

    public void setUrl(final String url)
    {
        this.url = url;
    }


    /**************************************************
     *
     * Get the component's operation name
     * @return The component's operation name
     *
     **************************************************/

    public String getOperationName()
    {
        return operationName;
    }


    /**************************************************
     *
     * Set the component's operation name
     * @param operationName The operation name to set
     *
     **************************************************/

    public void setOperationName(final String operationName)
    {
        this.operationName = operationName;
    }


    /**************************************************
     *
     * Get the component ID
     * @return  The component ID
     *
     **************************************************/

    public String getComponentId()
    {
        return componentId;
    }

    /**************************************************
     *
     * Set the component ID
     * @param componentId  The component ID to set
     *
     **************************************************/

    public void setComponentId(final String componentId)
    {
        this.componentId = componentId;
    }


    /**************************************************
     *
     * Get the component name
     * @return The component name
     *
     **************************************************/

    public String getComponentName()
    {
        return componentName;
    }


    /**************************************************
     *
     * Set the component name
     * @param componentName The component name to set
     *
     **************************************************/

    public void setComponentName(final String componentName)
    {
        this.componentName = componentName;
    }


    /**************************************************
     *
     * Get the solution ID
     * @return The solution ID
     *
     **************************************************/

    public String getSolutionId()
    {
        return solutionId;
    }


    /**************************************************
     *
     * Set the solution ID
     * @param solutionId The solution ID to set
     *
     **************************************************/

    public void setSolutionId(final String solutionId)
    {
        this.solutionId = solutionId;
    }


    /**************************************************
     *
     * Get the component type
     * @return The component type
     *
     **************************************************/

    public String getType()
    {
        return type;
    }


    /**************************************************
     *
     * Set the component type
     * @param type Component type
     *
     **************************************************/

    public void setType(final String type)
    {
        this.type = type;
    }


    /**************************************************
     *
     * Get the component input schema
     * @return The input schema
     *
     **************************************************/

    public String getInputSchema()
    {
        return inputSchema;
    }


    /**************************************************
     *
     * Set the component input schema
     * @param inputSchema Input schema string
     *
     **************************************************/

    public void setInputSchema(final String inputSchema)
    {
        this.inputSchema = inputSchema;
    }


    /**************************************************
     *
     * Get the URL to the component input schema
     * @return The component input schema URL
     *
     **************************************************/

    public String getInputSchemaURL()
    {
        return inputSchemaURL;
    }


    /**************************************************
     *
     * Set the URL to the component input schema
     * @param inputSchemaURL URL string to set
     *
     **************************************************/

    public void setInputSchemaURL(final String inputSchemaURL)
    {
        this.inputSchemaURL = inputSchemaURL;
    }


    /**************************************************
     *
     * Get the input root element name
     * @return Input root element name
     *
     **************************************************/

    public String getInputRootElementName()
    {
        return inputRootElementName;
    }


    /**************************************************
     *
     * Set the input root element name
     * @param inputRootElementName Input root element name to set
     *
     **************************************************/

    public void setInputRootElementName(final String inputRootElementName)
    {
        this.inputRootElementName = inputRootElementName;
    }


    /**************************************************
     *
     * Get the input schema root element type
     * @return Root element type
     *
     **************************************************/

    public String getInputRootElementType()
    {
        return inputRootElementType;
    }


    /**************************************************
     *
     * Set the input root element type
     * @param inputRootElementType Root element type string
     *
     **************************************************/

    public void setInputRootElementType(final String inputRootElementType)
    {
        this.inputRootElementType = inputRootElementType;
    }


    /**************************************************
     *
     * Get the input root element type namespace
     * @return Input root element type namespace
     *
     **************************************************/

    public String getInputRootElementTypeNS()
    {
        return inputRootElementTypeNS;
    }


    /**************************************************
     *
     * Set the input root element type namespace
     * @param inputRootElementTypeNS String representing the input root element type namespace to set
     *
     **************************************************/

    public void setInputRootElementTypeNS(final String inputRootElementTypeNS)
    {
        this.inputRootElementTypeNS = inputRootElementTypeNS;
    }


    /**************************************************
     *
     * Get the output schema
     * @return The output schema string
     *
     **************************************************/

    public String getOutputSchema()
    {
        return outputSchema;
    }


    /**************************************************
     *
     * Set the output schema
     * @param outputSchema The output schema string to set
     *
     **************************************************/

    public void setOutputSchema(String outputSchema)
    {
        this.outputSchema = outputSchema;
    }


    /**************************************************
     *
     * Get the output schema URL
     * @return The output schema URL
     *
     **************************************************/

    public String getOutputSchemaURL()
    {
        return outputSchemaURL;
    }


    /**************************************************
     *
     * Set the output schema URL
     * @param outputSchemaURL Output schema URL string to set
     *
     **************************************************/

    public void setOutputSchemaURL(String outputSchemaURL)
    {
        this.outputSchemaURL = outputSchemaURL;
    }


    /**************************************************
     *
     * Get the output schema root element name
     * @return The output schema root element name
     *
     **************************************************/

    public String getOutputRootElementName()
    {
        return outputRootElementName;
    }


    /**************************************************
     *
     * Set the output schema root element name
     * @param outputRootElementName Output root element
     * name string to set
     *
     **************************************************/

    public void setOutputRootElementName(String outputRootElementName)
    {
        this.outputRootElementName = outputRootElementName;
    }


    /**************************************************
     *
     * Get the output schema root element type
     * @return The root element type
     *
     **************************************************/

    public String getOutputRootElementType()
    {
        return outputRootElementType;
    }


    /**************************************************
     *
     * Set the output schema root element type
     * @param outputRootElementType The output schema root element type to set
     *
     **************************************************/

    public void setOutputRootElementType(String outputRootElementType)
    {
        this.outputRootElementType = outputRootElementType;
    }


    /**************************************************
     *
     * Get the output schema root element type namespace
     * @return The output schema root element type namespace
     *
     **************************************************/

    public String getOutputRootElementTypeNS()
    {
        return outputRootElementTypeNS;
    }


    /**************************************************
     *
     * Set the output schema root element type namespace
     * @param outputRootElementTypeNS String representing namespace to set
     *
     **************************************************/

    public void setOutputRootElementTypeNS(String outputRootElementTypeNS)
    {
        this.outputRootElementTypeNS = outputRootElementTypeNS;
    }


    /**************************************************
     *
     * Get the component BTL Input Interface
     * @return The component BTL Input Interface value
     *
     **************************************************/

    public Map<String, String> getBtlInputInterface() {
        return btlInputInterface;
    }

    /**************************************************
     *
     * Set the component BTL Input Interface attribute
     * @param btlInputInterface The BTL input interface to set
     *
     **************************************************/

    public void setBtlInputInterface(Map<String, String> btlInputInterface) {
        this.btlInputInterface = btlInputInterface;
    }


    /**************************************************
     *
     * Get the custom input root element name
     * @return Custom component's input root element name
     *
     **************************************************/

    public String getCustomInputRootElementName()
    {
		return customInputRootElementName;
	}

    /**************************************************
     *
     * Set the custom input root element name
     * @param customInputRootElementName The custom input root element name to set
     *
     **************************************************/

    public void setCustomInputRootElementName(final String customInputRootElementName)
    {
		this.customInputRootElementName = customInputRootElementName;
	}


    /**************************************************
     *
     * Get the custom output root element name
     * @return Custom output root element name
     *
     **************************************************/

    public String getCustomOutputRootElementName()
    {
		return customOutputRootElementName;
	}

    /**************************************************
     *
     * Set the custom output root element name
     * @param customOutputRootElementName String representing custom output root element name
     *
     **************************************************/

    public void setCustomOutputRootElementName(String customOutputRootElementName) {
		this.customOutputRootElementName = customOutputRootElementName;
	}

    public String getTableauDisplayNamesInfo()
    {
        return tableauDisplayNamesInfo;
    }


    /**************************************************
     *
     * Set Tableau display names information
     * @param tableauDisplayNamesInfo string representing Tableau data
     *
     **************************************************/

    public void setTableauDisplayNamesInfo(final String tableauDisplayNamesInfo)
    {
        this.tableauDisplayNamesInfo = tableauDisplayNamesInfo;
    }


    /**************************************************
     *
     * Get the table specification information
     * @return List of table spec info objects
     *
     **************************************************/

    public List<TableSpecInfo> getTableSpecs() {
		return tableSpecs;
	}

    /**************************************************
     *
     * Set the table specification information
     * @param tableSpecs list of table spec info objects to register
     *
     **************************************************/

    public void setTableSpecs(List<TableSpecInfo> tableSpecs) {
		this.tableSpecs = tableSpecs;
	}

    /**
     * This getter has a side effect. A null field is overwritten with the default before
     * returning, so later direct field reads also see "0".
     */
    public String getNamespaceId() {
        if (namespaceId == null)
            namespaceId = DEFAULT_NAMESPACE_ID;
        return namespaceId;
    }

    /**
     * A null argument stores DEFAULT_NAMESPACE_ID, so after any call to this setter the field
     * holds a non-null value.
     */
    public void setNamespaceId(String namespaceId) {
        if (namespaceId == null) {
            namespaceId = DEFAULT_NAMESPACE_ID;
            this.namespaceId = namespaceId;
        } else
            this.namespaceId = namespaceId;
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    public String getWsdlURL() {
        return wsdlURL;
    }

    public void setWsdlURL(String wsdlURL) {
        this.wsdlURL = wsdlURL;
    }

    /**
     * A null payload leaves this object unchanged. Otherwise exactly these four fields are
     * replaced, including with nulls, except that a null namespace id becomes "0" through
     * setNamespaceId.
     */
    public void updateFromRequestPayload(ComponentRegistrationRequest payload) {
        if (payload == null)
            return;

        setNamespaceId(payload.getNamespaceId());
        setNamespaceName(payload.getNamespaceName());
        setWsdlURL(payload.getWsdlURL());
        setOperationName(payload.getOperationName());
    }

    /**
     * Returns a new instance whose string fields have been passed through TextValidator.sanitize.
     * The environment check runs before anything is built, so if validateEnv throws, no copy is
     * produced.
     */
    public ComponentEndpointInfo safeCopy() {
        EnvironmentValidator.validateEnv(getEnv());

        ComponentEndpointInfo info = new ComponentEndpointInfo();
        // The map is not copied or sanitized. The copy shares this instance, so changes made
        // through either object are seen by both.
        info.btlInputInterface = btlInputInterface;
        info.componentId = TextValidator.sanitize(componentId);
        info.componentName = TextValidator.sanitize(componentName);
        info.env = TextValidator.sanitize(env);
        info.id = TextValidator.sanitize(id);
        info.inputRootElementName = TextValidator.sanitize(inputRootElementName);
        info.inputRootElementType = TextValidator.sanitize(inputRootElementType);
        info.inputRootElementTypeNS = TextValidator.sanitize(inputRootElementTypeNS);
        // Schema text is copied as is, without sanitizing, so its content reaches the copy
        // unchanged. The same applies to outputSchema.
        info.inputSchema = inputSchema;
        info.inputSchemaURL = TextValidator.sanitize(inputSchemaURL);
        info.loggingEnabled = loggingEnabled;
        info.operationName = TextValidator.sanitize(operationName);
        info.outputRootElementName = TextValidator.sanitize(outputRootElementName);
        info.outputRootElementType = TextValidator.sanitize(outputRootElementType);
        info.outputRootElementTypeNS = TextValidator.sanitize(outputRootElementTypeNS);
        info.outputSchema = outputSchema;
        info.outputSchemaURL = TextValidator.sanitize(outputSchemaURL);
        info.solutionId = TextValidator.sanitize(solutionId);
        info.type = TextValidator.sanitize(type);
        info.url = TextValidator.sanitize(url);
        info.customInputRootElementName = TextValidator.sanitize(customInputRootElementName);
        info.customOutputRootElementName = TextValidator.sanitize(customOutputRootElementName);
        info.tableauDisplayNamesInfo = TextValidator.sanitize(tableauDisplayNamesInfo);

        // Reads the field directly rather than getNamespaceId, so the copy gets whatever the field
        // currently holds.
        info.namespaceId = TextValidator.sanitize(namespaceId);
        info.namespaceName = TextValidator.sanitize(namespaceName);
        info.wsdlURL = TextValidator.sanitize(wsdlURL);

        // Each table spec is copied through its own safeCopy, so the copy owns a new list with new
        // elements. A null element in the list would throw a NullPointerException here.
        if (getTableSpecs() != null) {
            info.setTableSpecs(new ArrayList<TableSpecInfo>());
            for (TableSpecInfo table : getTableSpecs())
                info.getTableSpecs().add(table.safeCopy());
        }
        return info;
    }

    /**
     * Kept out of JSON and recomputed on every call from componentId and operationName, so it
     * always reflects their current values. For example, componentId "c1" and operationName
     * "getOrder" give "t_c1_getOrder_". A null part appears as the text "null".
     */
    @JsonIgnore
    public String getArrayTableNamePrefix() {

        String formattedResult = String.format("t_%s_%s_", componentId,
                operationName);

        return formattedResult;
    }

    /**
     * Compares every stored field, including the whole btlInputInterface map and the tableSpecs
     * list in order. Keep this field set identical to the one used in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentEndpointInfo that = (ComponentEndpointInfo) o;
        return Objects.equals(id, that.id) && Objects.equals(operationName, that.operationName) && Objects.equals(env, that.env) && Objects.equals(loggingEnabled, that.loggingEnabled) && Objects.equals(url, that.url) && Objects.equals(componentId, that.componentId) && Objects.equals(componentName, that.componentName) && Objects.equals(solutionId, that.solutionId) && Objects.equals(type, that.type) && Objects.equals(inputSchema, that.inputSchema) && Objects.equals(inputSchemaURL, that.inputSchemaURL) && Objects.equals(inputRootElementName, that.inputRootElementName) && Objects.equals(inputRootElementType, that.inputRootElementType) && Objects.equals(inputRootElementTypeNS, that.inputRootElementTypeNS) && Objects.equals(outputSchema, that.outputSchema) && Objects.equals(outputSchemaURL, that.outputSchemaURL) && Objects.equals(outputRootElementName, that.outputRootElementName) && Objects.equals(outputRootElementType, that.outputRootElementType) && Objects.equals(outputRootElementTypeNS, that.outputRootElementTypeNS) && Objects.equals(tableauDisplayNamesInfo, that.tableauDisplayNamesInfo) && Objects.equals(customInputRootElementName, that.customInputRootElementName) && Objects.equals(customOutputRootElementName, that.customOutputRootElementName) && Objects.equals(btlInputInterface, that.btlInputInterface) && Objects.equals(tableSpecs, that.tableSpecs) && Objects.equals(namespaceId, that.namespaceId) && Objects.equals(namespaceName, that.namespaceName) && Objects.equals(wsdlURL, that.wsdlURL);
    }

    @Override
    public int hashCode() {
        // All fields are mutable, so changing one after the object has been put into a hash-based
        // collection leaves it under a stale hash.
        return Objects.hash(id, operationName, env, loggingEnabled, url, componentId, componentName, solutionId, type, inputSchema, inputSchemaURL, inputRootElementName, inputRootElementType, inputRootElementTypeNS, outputSchema, outputSchemaURL, outputRootElementName, outputRootElementType, outputRootElementTypeNS, tableauDisplayNamesInfo, customInputRootElementName, customOutputRootElementName, btlInputInterface, tableSpecs, namespaceId, namespaceName, wsdlURL);
    }

    @Override
    public String toString() {
        // Includes the full input and output schema text, so the result can be long.
        return "ComponentEndpointInfo{" +
                "id='" + id + '\'' +
                ", operationName='" + operationName + '\'' +
                ", env='" + env + '\'' +
                ", loggingEnabled=" + loggingEnabled +
                ", url='" + url + '\'' +
                ", componentId='" + componentId + '\'' +
                ", componentName='" + componentName + '\'' +
                ", solutionId='" + solutionId + '\'' +
                ", type='" + type + '\'' +
                ", inputSchema='" + inputSchema + '\'' +
                ", inputSchemaURL='" + inputSchemaURL + '\'' +
                ", inputRootElementName='" + inputRootElementName + '\'' +
                ", inputRootElementType='" + inputRootElementType + '\'' +
                ", inputRootElementTypeNS='" + inputRootElementTypeNS + '\'' +
                ", outputSchema='" + outputSchema + '\'' +
                ", outputSchemaURL='" + outputSchemaURL + '\'' +
                ", outputRootElementName='" + outputRootElementName + '\'' +
                ", outputRootElementType='" + outputRootElementType + '\'' +
                ", outputRootElementTypeNS='" + outputRootElementTypeNS + '\'' +
                ", tableauDisplayNamesInfo='" + tableauDisplayNamesInfo + '\'' +
                ", customInputRootElementName='" + customInputRootElementName + '\'' +
                ", customOutputRootElementName='" + customOutputRootElementName + '\'' +
                ", namespaceId='" + namespaceId + '\'' +
                ", namespaceName='" + namespaceName + '\'' +
                ", wsdlURL='" + wsdlURL + '\'' +
                ", btlInputInterface=" + btlInputInterface +
                ", tableSpecs=" + tableSpecs +
                '}';
    }
}
