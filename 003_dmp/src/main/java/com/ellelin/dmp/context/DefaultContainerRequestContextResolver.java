/*
 * Resolves a request path to an instance ID and a context path by matching it against one regular
 * expression compiled at construction. The pattern comes from an explicit environment setting.
 * Failing that, and only when default processing is enabled, it comes from the built-in pattern,
 * optionally with a configured prefix inserted. With no usable pattern, every request resolves to
 * null.
 */
package com.ellelin.dmp.context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultContainerRequestContextResolver implements ContainerRequestContextResolver {
    public static final String DMP_REQUEST_CONTEXT_RESOLVER_REGEX = "DMP_REQUEST_CONTEXT_RESOLVER_REGEX";
    public static final String DMP_REQUEST_CONTEXT_RESOLVER_DEFAULT = "DMP_REQUEST_CONTEXT_RESOLVER_DEFAULT";
    public static final String DMP_REQUEST_CONTEXT_RESOLVER_DEFAULT_PREFIX = "DMP_REQUEST_CONTEXT_RESOLVER_DEFAULT_PREFIX";
    
    /**
     * Has three groups: the fixed prefix, the instance ID made of word characters, '-' and '.',
     * and the remainder, which is empty or starts with '/'.
     */
    public static final String DEFAULT_REGEX = "^(/dmp/instances/)([\\w\\-\\.]+)($|/.*)";
    
    static final Logger LOG = LoggerFactory.getLogger(DefaultContainerRequestContextResolver.class);
    
    private Pattern contextPattern;
    
    public DefaultContainerRequestContextResolver() {
        // An explicit regex wins. The default is used only when none is set and default processing
        // is on.
        String regex = DMPContext.getEnv(DMP_REQUEST_CONTEXT_RESOLVER_REGEX);
        if (regex == null && isDefaultProcessing()) {
            regex = DEFAULT_REGEX;
            String prefix = DMPContext.getEnv(DMP_REQUEST_CONTEXT_RESOLVER_DEFAULT_PREFIX);
            if (prefix != null) {
                // substring(0,2) is "^(", so the prefix lands inside the first group ahead of
                // "/dmp/instances/". For example, the prefix "/api" yields
                // "^(/api/dmp/instances/)([\w\-\.]+)($|/.*)".
                regex = DEFAULT_REGEX.substring(0,2) + prefix + DEFAULT_REGEX.substring(2);
            }
        }
        
        LOG.debug("Initializing DefaultContainerRequestContextResolver, regex={}",  regex);        
        if (regex != null) {
            try { 
                setRegex(regex);
            } 
            catch (PatternSyntaxException e) {
                // On a bad pattern, contextPattern stays null and resolveRequestContext returns
                // null for every path.
                LOG.error("Unable to compile $DMP_REQUEST_CONTEXT_RESOLVER_REGEX", e);
            }
        }
    }

    @Override
    public ContainerRequestContext resolveRequestContext(String requestPath, HttpServletRequest request) {
        if (contextPattern == null) {
            return null;
        }
        
        // With 1 group, that group is the instance ID and no context path is set.
        // With 2 or more groups, the last two groups are the instance ID and the context path.
        String instanceId = null;
        String contextPath = null;
        Matcher matcher = contextPattern.matcher(requestPath);
        // matches() must cover the whole path, not just a prefix of it.
        if (!matcher.matches()) {
            return null;
        }
        
        // With the default pattern there are 3 groups, so the default branch applies.
        // "/dmp/instances/abc-1/foo" gives instance "abc-1" and context path "/foo", while
        // "/dmp/instances/abc-1" gives context path "". With 0 groups, both values are null, but a
        // context object is still returned.
        switch (matcher.groupCount()) {
        case 0:
            break;
        case 1:
            instanceId = matcher.group(1);
            break;
        case 2: 
            instanceId = matcher.group(1);
            contextPath = matcher.group(2);
            break;
        default:
            instanceId = matcher.group(matcher.groupCount()-1);
            contextPath = matcher.group(matcher.groupCount());
        }
        return new ContainerRequestContext(instanceId, contextPath);
    }
    
    /**
     * Replaces the active pattern. If compilation throws, the previous pattern is kept.
     */
    public void setRegex(String regex) throws PatternSyntaxException {
        contextPattern = Pattern.compile(regex);
    }
    
    /**
     * True only when the setting equals "true" in any letter case. An unset value gives false.
     */
    public static boolean isDefaultProcessing() {
        return "true".equalsIgnoreCase(DMPContext.getEnv(DMP_REQUEST_CONTEXT_RESOLVER_DEFAULT));
    }

}
