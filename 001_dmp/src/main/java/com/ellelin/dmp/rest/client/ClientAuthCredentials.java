package com.ellelin.dmp.rest.client;

/**********************************************************************************************************
 * Contains credentials that are required for a client to connect to a DMP service component.
 */
public class ClientAuthCredentials {
	/**
	 * All three fields are final and non-null once the constructor returns.
	 */
	private final String _dmpManagerURL;
	private final String _clientID;
	private final String _clientSecret;
	
	/**********************************************************************************************************
	 * Instantiates an instance of ClientAuthCredentials
	 * @param dmpManagerURL The URL to the DMP Manager.
	 * @param clientID The client ID.
	 * @param clientSecret The client secret.
	 * @exception IllegalArgumentException If any of the parameters passed in are null.
	 */
	public ClientAuthCredentials(String dmpManagerURL, String clientID, String clientSecret) {
		// Only null is rejected. Empty strings are accepted. The checks run in order, so the
		// message names the first null argument.
		if (dmpManagerURL == null) {
			throw new IllegalArgumentException("DMP Manager URL cannot be null."); //$NON-NLS-1$
		} else if (clientID == null) {
			throw new IllegalArgumentException("Client ID cannot be null."); //$NON-NLS-1$
		} else if (clientSecret == null) {
			throw new IllegalArgumentException("Client secret cannot be null."); //$NON-NLS-1$
		}
		
		_dmpManagerURL = dmpManagerURL;
		_clientID = clientID;
		_clientSecret = clientSecret;
	}

	/**********************************************************************************************************
	 * Returns the DMP Manager URL.
	 */
	public String getDMPManagerURL() {
		return _dmpManagerURL;
	}
	
	/**********************************************************************************************************
	 * Returns the client ID.
	 */
	public String getClientID() {
		return _clientID;
	}

	/**********************************************************************************************************
	 * Returns the client secret.
	 */
	public String getClientSecret() {
		return _clientSecret;
	}
	
}
