/*
 * Wraps a Jackson JsonNode from a descriptor and reads values from it: single strings,
 * string-or-array attributes as arrays, and typed objects converted with one shared ObjectMapper.
 * find walks an array attribute, converts each child into a DescriptorElement subtype, and keeps
 * those whose kind matches and whose env list admits the requested environment. findOne returns
 * the first such match. setJsonNode must be called before the readers that use the stored node.
 */
package com.ellelin.dmp.core.component;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DescriptorElement
{
    /**
     * Static and shared by every instance; once configured in the static block it is only used for
     * conversion, never reconfigured.
     */
    private static final ObjectMapper objectMapper;     // Used for mapping Contributions and Dependencies
    static 
    {
        objectMapper = new ObjectMapper();
        objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        objectMapper.configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                false               // Ignore unknown properties 
                );

    }

    private JsonNode jsonNode;
    
    public JsonNode getJsonNode()
    {
        return jsonNode;
    }
    
    public void setJsonNode(JsonNode node)
    {
        jsonNode = node;
    }

    public String getString(String attr)
    {
        JsonNode valueNode = jsonNode.get(attr);
        // A missing attribute gives null, while a present non-text value is turned into text, so a
        // number 5 reads as "5".
        return valueNode == null ? null : valueNode.asText();
    }
    
    public String[] getStrings(String attr)
    {
        String[] ret;
        JsonNode valueNode = jsonNode.get(attr);

        // Absent gives an empty array, an array gives one string per element, and a scalar gives a
        // one-element array. For example, "env": "prod" gives ["prod"] and "env": ["dev","prod"]
        // gives two entries.
        if (valueNode == null)
        {
            ret = new String[0];
        }
        else
        if (valueNode.isArray())
        {
            ret = new String[valueNode.size()];
            for(int i = 0; i < ret.length; i++)
                ret[i] = valueNode.get(i).asText();
        }
        else
        {
            ret = new String[]{valueNode.asText()};
        }
        return ret;
    }
    
     
    public <T extends DescriptorElement> List<DescriptorElement> find(
            String attr, String kind, String env, Class<T> clazz) 
        throws JsonProcessingException
    {
        ArrayList<DescriptorElement> result = new ArrayList<DescriptorElement>();
        // attr must be present on this node and kind must be non-null, because both are
        // dereferenced without checks. Results keep the document order of the array.
        Iterator<JsonNode> i = getJsonNode().get(attr).iterator();
        
        while (i.hasNext())
        {
            T next = objectMapper.treeToValue(i.next(),clazz);

            if (kind.equals(next.getString("kind")))
            {

                if (env == null)
                {
                    // No environment to match against, add no matter what
                    result.add(next);
                }
                else
                {
                    // No environment declared, add it since this matches
                    // all environments
                    String[] envs = next.getStrings("env"); 
                    // An element that declares no env matches every requested environment.
                    if (envs.length == 0)
                    {
                        result.add(next);
                    }
                    else
                    {
                        // Make sure this environment matches
                        for(String s : envs)
                        {
                            if (env.equals(s))
                            {
                                result.add(next);
                                // Stopping at the first hit adds an element only once, even if its
                                // env list repeats the requested value.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public <T extends DescriptorElement> T findOne(
            String attr, String kind, String env, Class<T> clazz) 
        throws JsonProcessingException
    {
        T result = null;
        
        List<DescriptorElement> results = find(attr, kind, env, clazz);
        if (results.size() > 0)
        {
            // The unchecked cast holds because find built each element with treeToValue into
            // clazz.
            result = (T) results.get(0);
        }
        
        return result;
    }
    
    
    
    public <T> T get(JsonNode node, Class<T> clazz) 
            throws JsonProcessingException
    {
        // Converts any tree, not only this element's node, using the shared lenient mapper.
        return objectMapper.treeToValue(node,clazz);
    }
   
    public <T> T get(String key, Class<T> clazz) 
            throws JsonProcessingException
    {
        return objectMapper.treeToValue(jsonNode.get(key),clazz);
    }
    
}
