/*
 * REST client that fetches payload metadata for one component instance from the server named by
 * DMP_ADM_URL, or from a URI given to the constructor; the GET path nests the instance under its
 * component.
 */
package com.ellelin.dmp.core.adm.dao.rest;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.RestResponse;

public class AdmComponentInstanceResourceClient extends RestBaseEventDAO {
	
	public static final String PATH = "/rest/dmp/runtime/components/";

	public AdmComponentInstanceResourceClient() {
		super(DMPContext.getEnv("DMP_ADM_URL"));
	}
	
	public AdmComponentInstanceResourceClient( String serverURI ) {
		super(serverURI);
	}
	
	  public RestResponse getPayloadMetadata(String componentId, String instanceId) throws Exception {
		  // For component c1 and instance i2 the path is
		  // /rest/dmp/runtime/components/c1/instances/i2/payloadMetadata.
		  String path = AdmComponentInstanceResourceClient.PATH + componentId + "/instances/" + instanceId + "/payloadMetadata";
		    return get( path );
	  }
}
