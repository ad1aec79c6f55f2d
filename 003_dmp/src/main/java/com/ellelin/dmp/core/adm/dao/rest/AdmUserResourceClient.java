/*
 * REST client that registers users at /rest/dmp/runtime/user. Both registerUser overloads post
 * with the super-admin token rather than the client token; one accepts JSON text and parses it
 * into a User first, the other takes the User directly.
 */
package com.ellelin.dmp.core.adm.dao.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.RestResponse;
import com.ellelin.dmp.core.adm.model.User;

public class AdmUserResourceClient extends RestBaseEventDAO {

	public static final String PATH = "/rest/dmp/runtime/user";
	private static ObjectMapper objectMapper = new ObjectMapper();
	
	public AdmUserResourceClient() {
		super(DMPContext.getEnv("DMP_ADM_URL"));
	}
	
	public AdmUserResourceClient( String serverURI ) {
		super(serverURI);
	}


	public RestResponse registerUser(String jsonInput ) throws Exception {
		
	    User user = objectMapper.readValue(jsonInput, User.class);

		return postAdmin( AdmUserResourceClient.PATH, user );
	}

	public RestResponse registerUser( User user ) throws Exception {
		return postAdmin( AdmUserResourceClient.PATH, user );
	}
	
}
