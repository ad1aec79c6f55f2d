/*
 * REST client that posts evaluation events to /rest/evalevent. save parses the JSON text into an
 * EvalEvent first, so malformed input fails before any request; the object is then serialized
 * again and posted with the ordinary client token.
 */
package com.ellelin.dmp.core.adm.dao.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.RestResponse;
import com.ellelin.dmp.core.component.eval.event.EvalEvent;

public class AdmEvalEventClient extends RestBaseEventDAO {
	
	public static final String PATH = "/rest/evalevent";
	private static final ObjectMapper objectMapper = new ObjectMapper();
	
	public AdmEvalEventClient() {
		super(DMPContext.getEnv("DMP_ADM_URL"));
	}
	
	public AdmEvalEventClient( String serverURI ) {
		super(serverURI);
	}


	public RestResponse save( String jsonInput ) throws Exception {

		EvalEvent evalEvent = objectMapper.readValue(jsonInput, EvalEvent.class);

		return postNew(AdmEvalEventClient.PATH, evalEvent);
	}
	
	
}
