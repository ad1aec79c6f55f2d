package com.ellelin.dmp.security.oauth2;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPEnv;
import com.ellelin.dmp.core.security.utils.HttpUtils;
import com.ellelin.dmp.core.security.utils.IamEncryptionUtil;
import com.ellelin.dmp.core.security.utils.JwtUtils;
import com.ellelin.dmp.core.security.utils.oauth2.IamOAuth2Utils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Client of the OAuth2 (IAM) server: client and user access tokens and their
 * verification. Client tokens are cached until they expire.
 */
public class Oauth2Client {

	private static final AccessTokenCache tokenCache = new AccessTokenCache();

	// EC key pairs of the clients, which sign their chain-of-custody tokens
	private static final Map<String, JSONObject> clientJwkKeySets = new ConcurrentHashMap<>();

	private static final ObjectMapper objectMapper = new ObjectMapper();

	private static final HttpUtils httpUtils = new HttpUtils();

	private final IamOAuth2Utils iamOAuth2Utils;

	private String iamServerUrl;
	private String clientId;
	private String clientSecret;
	private String realm;

	public Oauth2Client() {
		this(DMPContext.getDMPEnv());
	}

	public Oauth2Client(DMPEnv dmpEnv) {
		this(dmpEnv.getProperty("OPEN_AM_OAUTH_URL"), dmpEnv.getProperty("CLIENT_ID"),
				dmpEnv.getProperty("CLIENT_SECRET"), dmpEnv.getProperty("CLIENT_REALM"));
		// DefaultAccessTokenProvider falls back to the user's token on this exception
		if (StringUtils.isAnyBlank(iamServerUrl, clientId, clientSecret)) {
			throw new IllegalArgumentException(Messages.getString("ERROR_CLIENT_NOT_CONFIGURED"));
		}
	}

	public Oauth2Client(String iamServerUrl, String clientId, String clientSecret, String realm) {
		this.iamServerUrl = iamServerUrl;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.realm = realm;
		this.iamOAuth2Utils = new IamOAuth2Utils(iamServerUrl);
	}

	/**
	 * @return the access token of this client, from the cache until it expires
	 */
	public TokenInfo getClientAccessToken() throws Oauth2ClientException {
		String cacheKey = iamServerUrl + "|" + realm + "|" + clientId + "|" + clientSecret;
		TokenInfo tokenInfo = (TokenInfo) tokenCache.getToken(cacheKey);
		if (tokenInfo == null) {
			JSONObject joAccessToken;
			try {
				joAccessToken = iamOAuth2Utils.getAccessTokenForGrantTypeClientCredentialsFromOAuth2Server(realm, clientId, clientSecret);
				tokenInfo = toTokenInfo(joAccessToken);
				tokenInfo.setJwkKeySet(getClientJwkKeySet());
			} catch (Exception e) {
				throw new Oauth2ClientException(Messages.getFormattedString("ERROR_CLIENT_TOKEN", clientId, e.getMessage()));
			}
			tokenCache.saveToken(cacheKey, tokenInfo, joAccessToken.optLong("expiresAt"));
		}
		return tokenInfo;
	}

	/**
	 * @return the access token of the user signed in with the password
	 */
	public TokenInfo getUserAccessToken(String user, String password) throws Oauth2ClientException {
		try {
			// the password goes in the form body, so that no URL logged on the way shows it
			String url = httpUtils.appendUriToUrl(iamServerUrl, "access_token") + "?realm=" + StringUtils.defaultIfBlank(realm, "/");
			String body = "grant_type=password&username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
			JSONObject joAccessToken = new JSONObject(httpUtils.httpPostAsStringWithBasicAuth(url, clientId,
					IamEncryptionUtil.getInstance().decryptDigest(clientSecret), body));
			if (!joAccessToken.has("access_token")) {
				throw new Exception(joAccessToken.optString("error_description", joAccessToken.toString()));
			}
			return toTokenInfo(joAccessToken);
		} catch (Exception e) {
			throw new Oauth2ClientException(Messages.getFormattedString("ERROR_USER_TOKEN", user, e.getMessage()));
		}
	}

	/**
	 * @return the server's token information (scopes) of a valid token
	 */
	public SessionInfo verifyToken(TokenInfo token) throws Oauth2ClientException {
		try {
			String tokenInfoUrl = httpUtils.appendUriToUrl(iamServerUrl, "tokeninfo");
			return objectMapper.readValue(httpUtils.httpGet(tokenInfoUrl, token.getRaw_token()), SessionInfo.class);
		} catch (Exception e) {
			throw new Oauth2ClientException(Messages.getFormattedString("ERROR_VERIFY_TOKEN", e.getMessage()));
		}
	}

	private TokenInfo toTokenInfo(JSONObject joAccessToken) {
		String rawToken = joAccessToken.getString("access_token");
		TokenInfo tokenInfo = new TokenInfo();
		tokenInfo.setRaw_token(rawToken);
		tokenInfo.setAccess_token(Base64.encodeBase64String(rawToken.getBytes()));
		tokenInfo.setScope(joAccessToken.optString("scope", null));
		return tokenInfo;
	}

	private JSONObject getClientJwkKeySet() throws Exception {
		JSONObject jwkKeySet = clientJwkKeySets.get(clientId);
		if (jwkKeySet == null) {
			jwkKeySet = new JwtUtils().generateEcKeyPair(clientId);
			clientJwkKeySets.put(clientId, jwkKeySet);
		}
		return jwkKeySet;
	}

	public static void clearCache() {
		tokenCache.clear();
	}

	public String getIamServerUrl() {
		return iamServerUrl;
	}

	public String getClientId() {
		return clientId;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}
}
