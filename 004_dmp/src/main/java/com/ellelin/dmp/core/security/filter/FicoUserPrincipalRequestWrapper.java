/*
 * Wraps an HTTP request so that a supplied user principal answers getUserPrincipal, isUserInRole
 * and getRemoteUser, and so that parameters and headers held locally take precedence over the
 * wrapped request's own. One constructor takes a ready principal; the other builds one from JSON
 * user info and optional header and parameter maps. Single-value lookups check the local maps
 * first and fall back to the wrapped request. getParameterMap and getHeaderNames merge both
 * sources, with local entries winning.
 */
package com.ellelin.dmp.core.security.filter;

import com.ellelin.dmp.core.security.token.FicoDMPUserPrincipal;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FicoUserPrincipalRequestWrapper extends HttpServletRequestWrapper {

    private HttpServletRequest realRequest;
    /**
     * Local overrides; each constructor sets all three maps to non-null, so the lookups below
     * never dereference null. headersList holds multi-valued headers added through addHeaders and
     * is read only by getHeaders.
     */
    private Map<String, String[]> parameters = null;
    private Map<String, String> headers = null;
    private Map<String, Collection<String>> headersList = null;
    protected FicoDMPUserPrincipal principal;
    private static final Logger logger = LoggerFactory.getLogger(FicoUserPrincipalRequestWrapper.class);

    public FicoUserPrincipalRequestWrapper(HttpServletRequest request, FicoDMPUserPrincipal userP) {
        super(request);
        realRequest = request;
        this.principal = userP;
        this.parameters = new HashMap<>(0);
        this.headers = new HashMap<>(0);
        this.headersList = new HashMap<>(0);
        // Fills a missing locale from the incoming request, so the principal always carries one
        // after construction.
        if (this.principal.getLocale() == null) {
            this.principal.setLocale(request.getLocale());
        }
        logger.debug("UserPrincipal is {}", this.principal.toString());
    }

    public FicoUserPrincipalRequestWrapper(HttpServletRequest request, Map<String, String> newHeaders, Map<String, String[]> newParams, JSONObject userInfo) {
        super(request);
        realRequest = request;
        if (newHeaders != null) {
            // The caller's map is assigned directly, so later addHeader calls write into that same
            // map.
            headers = newHeaders;
        } else {
            headers = new HashMap<>(0); // Empty map.
        }
        if (newParams != null) {
            parameters = newParams;
        } else {
            this.parameters = new HashMap<>(0);
        }
        this.headersList = new HashMap<>(0);
        this.principal = new FicoDMPUserPrincipal(userInfo);
        if (this.principal.getLocale() == null) {
            this.principal.setLocale(request.getLocale());
        }
        logger.debug("User Principal is {}", this.principal.toString());
    }

    @Override
    public java.security.Principal getUserPrincipal() {
        return this.principal;
    }

    public String getParameter(String name) {
        // A local entry wins even when its array is empty: an empty array returns null rather than
        // falling back to the wrapped request.
        if (parameters.get(name) != null) {
            String[] values = parameters.get(name);
            return values.length > 0 ? values[0] : null;
        }
        HttpServletRequest req = (HttpServletRequest) super.getRequest();
        return req.getParameter(name);
    }

    public void addParameter(String name, String value) {
        // Replaces any earlier values for the name with a one-element array.
        parameters.put(name, new String[]{value});
    }

    public Map<String, String[]> getParameterMap() {
        HttpServletRequest req = (HttpServletRequest) super.getRequest();
        // With no overrides, the wrapped request's map is returned as it is.
        if (parameters == null || parameters.isEmpty()) {
            return req.getParameterMap();
        }
        // Copies into a new HashMap so the wrapped request's map is not modified; putAll then
        // replaces same-named entries, e.g. request x=[a] plus local x=[b] gives x=[b].
        Map<String, String[]> allParams = new HashMap<>(req.getParameterMap());
        allParams.putAll(parameters);
        return allParams;
    }

    public String getHeader(String name) {
        // Only the single-value map is checked here, and the HashMap key match is case-sensitive;
        // values added through addHeaders are seen only by getHeaders.
        if (headers.get(name) != null) {
            return headers.get(name);
        }
        HttpServletRequest req = (HttpServletRequest) super.getRequest();
        return req.getHeader(name);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public Enumeration getHeaders(String name) {
        Enumeration ecol = null;
        // Lookup order is headersList, then a non-empty single value from headers, then the
        // wrapped request; an empty string in headers falls through to the request.
        Collection<String> col = headersList.get(name);
        if (col == null) {
            String value = headers.get(name);
            if (StringUtils.isEmpty(value)) {
                ecol = super.getHeaders(name);
            } else {
                Collection<String> tempList = new ArrayList<>();
                tempList.add(value);
                ecol = Collections.enumeration(tempList);
            }
        } else {
            ecol = Collections.enumeration(col);
        }
        return ecol;
    }

    public void addHeaders(String name, Collection<String> value) {
        // Appends to any collection already stored for the name, so repeated calls accumulate
        // values and keep duplicates.
        Collection<String> col = headersList.get(name);
        if (col == null) {
            col = new ArrayList<>();
        }
        col.addAll(value);
        headersList.put(name, col);
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        HttpServletRequest req = (HttpServletRequest) super.getRequest();
        if (headers == null || headers.isEmpty()) {
            return req.getHeaderNames();
        }

        // Merges through a HashSet, so names present in both sources appear once and the original
        // ordering is lost.
        Set<String> set = new HashSet<>(Collections.list(req.getHeaderNames()));
        set.addAll(headers.keySet());
        return Collections.enumeration(set);
    }

    public boolean isUserInRole(String role) {
        // Whenever a principal is present, it decides role membership and the remote user; the
        // wrapped request is asked only when the principal is null.
        if (this.principal != null) {
            return this.principal.isUserInRole(role);
        }
        return super.isUserInRole(role);
    }

    public String getRemoteUser() {
        if (this.principal != null) {
            return this.principal.getUserId();
        }
        return super.getRemoteUser();
    }
}
