/*
 * Servlet filter that passes a request on only when its URL is in the not-protected map or its
 * principal holds at least one system role from a configured allow list; otherwise it writes a 403
 * HTML page and stops the chain. init makes sure the IAM security layer for the context path is
 * initialized, then builds the allow list from the SYSTEM_ROLES_ALLOWED init parameter or a
 * built-in default. Roles are compared after trimming and lowercasing on both sides, so the match
 * ignores case and surrounding spaces.
 */
package com.ellelin.dmp.core.security.filter;

import com.ellelin.dmp.core.security.startup.IamSecurityLayer;
import com.ellelin.dmp.core.security.token.FicoDMPUserPrincipal;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RolesAuthzFilter implements Filter {

    /**
     * Filled once in init and then only read per request; every entry is trimmed and lowercased.
     */
    private List<String> allowedGroups = new ArrayList<>();
    private static Logger logger = LoggerFactory.getLogger(RolesAuthzFilter.class);
    private static final String forbiddenHTML = "<html><head><title>Forbidden</title></head><body><h1> Forbidden:</h1>Your are forbidden from accessing this resource</body></html>";
    private static final String SYSTEM_ROLES_ALLOWED_KEY = "SYSTEM_ROLES_ALLOWED";
    /**
     * Entries are separated by colons because each group name itself contains commas.
     */
    private static final String DEFAULT_ALLOWED_ROLES_VALUE = "cn=system administrator,ou=groups,dc=dmp,dc=fico,dc=com:cn=catalog manager,ou=groups,dc=dmp,dc=fico,dc=com";

    @Override
    public void init(FilterConfig config) throws ServletException {
        String contextName = config.getServletContext().getContextPath();
        IamSecurityLayer iamSecurityLayer = new IamSecurityLayer(contextName);
        // The layer is initialized only when it reports that it is not, so repeated filter inits
        // do not initialize it twice.
        if (!iamSecurityLayer.isInitialized()) {
            iamSecurityLayer.initialize();
        }
        String allowedGroupsString = DMPUtils.getInitParam(SYSTEM_ROLES_ALLOWED_KEY, DEFAULT_ALLOWED_ROLES_VALUE);
        // A parameter that is present but blank, such as spaces only, also falls back to the
        // default list.
        if (StringUtils.isBlank(allowedGroupsString)) {
            allowedGroupsString = DEFAULT_ALLOWED_ROLES_VALUE;
        }

        // Example: " CN=A,ou=x : cn=b " gives "cn=a,ou=x" and "cn=b"; blank pieces such as the gap
        // in "a::b" are skipped.
        String[] allowedGroupArray = allowedGroupsString.split(":");
        for (String allowedGroup : allowedGroupArray) {
            if (!StringUtils.isBlank(allowedGroup)) {
                allowedGroups.add(allowedGroup.trim().toLowerCase());
            }
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;

        // When the user is denied, the chain is not called, so later filters and the servlet never
        // run.
        if (isUserAllowed(req, res)) {
            chain.doFilter(request, response);
        } else {
            sendForbiddenHTML(res);
        }
    }

    private boolean isUserAllowed(HttpServletRequest req, HttpServletResponse res) {
        boolean userAllowed = false;
        String uid = null;
        List<String> userSysRoles = null;
        // Unprotected URLs are allowed without looking at the principal, so uid stays null in the
        // info log below.
        if (DMPUtils.isRequestInUrlMap(req, DMPUtils.getNotProtectedUrlsMap(req))) {
            logger.debug("Url is not protected.");
            userAllowed = true;
        } else {
            // The principal must be a FicoDMPUserPrincipal, or the cast throws ClassCastException;
            // a null principal or an empty role list leaves the user denied.
            FicoDMPUserPrincipal user = (FicoDMPUserPrincipal) req.getUserPrincipal();
            if (user != null) {
                uid = user.getUserId();
                userSysRoles = user.getSystemRoles();
                if (userSysRoles != null && !userSysRoles.isEmpty()) {
                    Iterator<String> userSysIterator = userSysRoles.iterator();
                    String sysRole = null;
                    // Stops at the first role that matches an allowed group exactly after
                    // normalization; blank roles are skipped and do not reset the result.
                    while (!userAllowed && userSysIterator.hasNext()) {
                        sysRole = userSysIterator.next();
                        if (!StringUtils.isBlank(sysRole)) {
                            sysRole = sysRole.trim().toLowerCase();
                            userAllowed = allowedGroups.contains(sysRole);
                        }
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Required roles = " + allowedGroups + ". User roles = " + userSysRoles);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("User " + uid + ". Allowed = " + userAllowed);
        }
        return userAllowed;
    }

    @Override
    public void destroy() {
    }

    /**
     * Sets the 403 status and content type before getting the writer, then closes the writer,
     * which commits the response.
     */
    private void sendForbiddenHTML(HttpServletResponse response) throws IOException {
        int responseCode = HttpServletResponse.SC_FORBIDDEN;
        response.setContentType("text/html");
        response.setStatus(responseCode);
        PrintWriter out = response.getWriter();
        out.print(forbiddenHTML);
        out.flush();
        out.close();
    }

}
