/*
 * REST client that replaces or deletes the users of a component on the server named by DMP_ADM_URL
 * or a given URI. setComponentUsers parses a JSON array into ComponentUser objects before posting,
 * so malformed JSON fails in Jackson before any request is sent.
 */
package com.ellelin.dmp.core.adm.dao.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.RestResponse;
import com.ellelin.dmp.manager.model.ComponentUser;

import java.util.List;

public class AdmComponentUsersResourceClient extends RestBaseEventDAO {

	public static final String PATH = "/rest/dmp/runtime/components/";
	private static ObjectMapper objectMapper = new ObjectMapper();
	
	public AdmComponentUsersResourceClient() {
		super(DMPContext.getEnv("DMP_ADM_URL"));
	}
	
	public AdmComponentUsersResourceClient( String serverURI ) {
		super(serverURI);
	}


	public RestResponse setComponentUsers(String componentId, String jsonInput ) throws Exception {
		
	    List<ComponentUser> user = objectMapper.readValue(jsonInput, new TypeReference<List<ComponentUser>>(){});

	    String path = AdmComponentUsersResourceClient.PATH + componentId + "/users";
		return postNew( path, user );
	}

	/**
	 * Deletes at the component path itself, /rest/dmp/runtime/components/{id}, not under /users.
	 */
	public RestResponse deleteComponentUsers(String componentId) throws Exception {
	    String path = AdmComponentUsersResourceClient.PATH + componentId;
		return delete( path ); 
	}

	
}
