package com.ellelin.dmp.context.web;

import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class related to useful helper methods for extracting solution id from url.
 */
public class IamUtilSolutionId {
	private static Logger logger = LoggerFactory.getLogger(IamUtilSolutionId.class);
	
	public static final String SOLUTION_ID_PARAM = "solutionid";
    public static final String UNKNOWN_SOLUTIONID = "UNKNOWN";

    public static final String UTF8 = "UTF-8";//$NON-NLS-1$
    private static final Pattern sidPattern =
            Pattern.compile( "^.*/solutionid/([^/][^\\?]+)(.*)?$", Pattern.CASE_INSENSITIVE );//$NON-NLS-1$

    /**
     * A request counts as WSDL only for GET with a parameter named wsdl in any case. The
     * parameter's value is never read.
     */
    public boolean isWSDLRequest(HttpServletRequest req) {
    	if(!"GET".equalsIgnoreCase(req.getMethod())) {//$NON-NLS-1$
    		return false;//not a GET request, not a WSDL request
    	}
        Enumeration<?> paramNames = req.getParameterNames();
    	while(paramNames != null && paramNames.hasMoreElements()) {
    		if("wsdl".equalsIgnoreCase((String)paramNames.nextElement())) {//$NON-NLS-1$
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * The query string is checked before the URL path. The result is never an empty string: it is
     * either a non-empty id or null.
     */
    public String extractSolutionID(HttpServletRequest req){
    	String solutionID = null;
    	String queryString = req.getQueryString();
    	//first check the query string
    	if(queryString != null){
    		solutionID = getSolutionIdFromQueryString(queryString);
    	}
    	//now check for solution from the url path
    	if(solutionID == null) {
    		solutionID = getSolutionIdFromRequestUrl(req.getRequestURL().toString());
    	}
    	// An empty value found in the query does not fall back to the path. It is returned as
    	// null.
    	if((solutionID != null) && (solutionID.length() == 0))
    		solutionID = null;
    	
    	if(logger.isDebugEnabled()){
    		logger.debug("Solution ID:"+solutionID);
    	}
    	return solutionID;
    }
    
    /*
     * Method will extract the solution Id from an API URL. If the 
     * URL contains it, return it. If not, return null
     * 
     * Ex: Substring /solutionId/ will return solution id if present 
     * after that to next /, ? or end of url length
     * 
     * Ex:	/optim/api/runtime/solutionId/test == test
     * 		/optim/api/runtime/solutionId/test?param2=5 == test
     * 		/optim/api/runtime/solutionId/test/test2 == test
     * 		/optim/api/sobranker/volume/test? == null
     */
    public String getSolutionIdFromRequestUrl(String reqURL){
    	
    	String solutionID = null;
    	
    	// The match on "/solutionid/" (12 chars) ignores case. Example: /api/SolutionId/abc/x
    	// gives start 4, value from 16 to the '/' at 19, so abc.
    	String solutionPathString = "/"+SOLUTION_ID_PARAM+"/";
    	int solutionPathStringLength = solutionPathString.length();
    	
    	int start = reqURL.toLowerCase().indexOf(solutionPathString);
    	if(start >= 0){
    		//found solutionId in api framework, extract it
    		//find the next separator, ? if query param exists or / if a more api path exists
    		int end = reqURL.indexOf('/', start+solutionPathStringLength);
    		if(end < 0){
    			end = reqURL.indexOf('?', start+solutionPathStringLength);
    		}
    		solutionID = reqURL.substring(start+solutionPathStringLength, end > 0 ? end : reqURL.length());
    	}
    	
    	return solutionID;
    }
    
    /*
     * Method will extract the solution Id from an query param
     * 
     * Ex: Substring solutionid= will return solution id 
     * if present after that to next & or end of queryString length
     * 
     */
    public String getSolutionIdFromQueryString(String queryString){
    	
    	String solutionID = null;
    	
    	// Example: for a=1&solutionid=abc&b=2, start is 4 and the '&' is at 18, so the value is
    	// chars 15 to 17, abc.
    	String solutionParamString = SOLUTION_ID_PARAM+"=";
    	int solutionParamStringLength = solutionParamString.length();
    	
    	int start = queryString.toLowerCase().indexOf(solutionParamString);
    	if(start >= 0){
    		//found solutionId in the query string, extract it
    		//find the next separator, & if another query param follows
    		int end = queryString.indexOf('&', start);
    		solutionID = queryString.substring(start+solutionParamStringLength, end > 0 ? end : queryString.length());
    	}
    	
    	return solutionID;
    }

}
