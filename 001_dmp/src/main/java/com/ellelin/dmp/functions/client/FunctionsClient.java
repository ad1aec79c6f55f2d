/*
 * Calls a component's REST endpoints to create, list, read, update, delete, configure and validate
 * functions, to push and read function interfaces, to generate artifacts and to download assets
 * into a local directory. Factory ids become endpoint URLs through a table that is built on first
 * need from the component descriptor and never rebuilt afterwards. Each method builds a URI from
 * the component URL and a relative path and sends requests through the inherited JAX-RS client.
 * Accepted statuses become a result. Other statuses end in a RESTClientException that carries the
 * parsed error body, and most methods log the status and entity before throwing.
 */
package com.ellelin.dmp.functions.client;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static javax.ws.rs.core.MediaType.APPLICATION_OCTET_STREAM;
import static javax.ws.rs.core.Response.Status.CREATED;
import static javax.ws.rs.core.Response.Status.MOVED_PERMANENTLY;
import static javax.ws.rs.core.Response.Status.NOT_FOUND;
import static javax.ws.rs.core.Response.Status.NO_CONTENT;
import static javax.ws.rs.core.Response.Status.OK;
import static javax.ws.rs.core.Response.Status.TEMPORARY_REDIRECT;

import com.ellelin.dmp.component.descriptor.ComponentDescriptor;
import com.ellelin.dmp.component.descriptor.FunctionFactoryDescriptor;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.functions.FunctionFactorySupport;
import com.ellelin.dmp.functions.TargetPlatform;
import com.ellelin.dmp.functions.descriptor.ArtifactGenerationErrorResponse;
import com.ellelin.dmp.functions.descriptor.AssetDescriptor;
import com.ellelin.dmp.functions.descriptor.CreateFunctionRequest;
import com.ellelin.dmp.functions.descriptor.ErrorResponse;
import com.ellelin.dmp.functions.descriptor.FunctionArtifactDescriptor;
import com.ellelin.dmp.functions.descriptor.FunctionDescriptor;
import com.ellelin.dmp.functions.descriptor.FunctionInterfaceDescriptor;
import com.ellelin.dmp.functions.descriptor.FunctionsResponse;
import com.ellelin.dmp.functions.descriptor.UpdateFunctionRequest;
import com.ellelin.dmp.functions.descriptor.ValidationErrorResponse;
import com.ellelin.dmp.rest.RESTUtil;
import com.ellelin.dmp.rest.client.AbstractDMPRESTClient;
import com.ellelin.dmp.rest.client.RESTClientException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionsClient extends AbstractDMPRESTClient {

	static final Logger LOGGER = LoggerFactory.getLogger(FunctionsClient.class);

	/**
	 * Maps factory id to descriptor. It is null until _getFunctionFactories first runs and is
	 * reused from then on.
	 */
	private HashMap<String, FunctionFactoryDescriptor> _functionFactoriesTable;

	/**
	 * Holds the distinct URLs of all factories and is set together with _functionFactoriesTable.
	 * Factories that share one URL appear here once.
	 */
	private String[] _allFactoryUrls;

	private static final int _DOWNLOAD_BUFFER_SIZE = 16 * 1024; // 16K

	/**
	 * Accept type for assets whose type is "jar"; all other assets ask for
	 * application/octet-stream.
	 */
	private static final String _MEDIA_TYPE_APPLICATION_JAVA_ARCHIVE = "application/java-archive";

	/**
	 * Works inside and outside DMP. Outside DMP, _tryGetUserToken yields null, so null is passed
	 * as the bearer token.
	 */
	public FunctionsClient(String componentURL) {

		super(componentURL, true, null);
		_init();

		// sets the current user's access token, if any, as Bearer Token of the requests
		setBearerToken(_tryGetUserToken());
	}

	/**
	 * Delegates with session support on, so inside DMP it also fails with IllegalStateException.
	 */
	public FunctionsClient(String componentURL, String userName) {

		this(componentURL, true, userName);
	}

	public FunctionsClient(String componentURL, boolean isSessionSupportEnabled, String userName) {
		super(componentURL, isSessionSupportEnabled, userName);
		_init();
		// The check runs after the superclass and _init have finished. Inside DMP, callers must
		// use the constructors without a user name, which take the token from the DMP context.
		if (RESTUtil.isRunningInDMP())
			throw new IllegalStateException(Messages.getString("ConstructorCannotBeUsedInDMP"));
	}

	/**
	 * Same as the URL-only constructor, but requests go through the caller's JAX-RS Client.
	 */
	public FunctionsClient(String componentURL, Client client) {
		super(componentURL, client, true, null);
		_init();
		// sets the current user's access token, if any, as Bearer Token of the requests
		setBearerToken(_tryGetUserToken());
	}

	/**
	 * Delegates with session support on, so inside DMP it also fails with IllegalStateException.
	 */
	public FunctionsClient(String componentURL, Client client, String userName) {

		this(componentURL, client, true, userName);
	}

	public FunctionsClient(String componentURL, Client client, boolean isSessionSupportEnabled, String userName) {
		super(componentURL, client, isSessionSupportEnabled, userName);
		_init();
		if (RESTUtil.isRunningInDMP())
			throw new IllegalStateException(Messages.getString("ConstructorCannotBeUsedInDMP"));
	}

	/**
	 * Parses the JSON returned by the inherited getComponentJSON. A parse IOException is rethrown
	 * unchecked as RuntimeException.
	 */
	public ComponentDescriptor getComponentDescriptor() {
		String componentJSON = getComponentJSON();
		try {
			final ComponentDescriptor componentDescriptor = ComponentDescriptor.fromJSON(componentJSON);
			return componentDescriptor;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Resolves the request's factory id to its URL through the cached factory table, POSTs the
	 * request there as JSON and reads a FunctionDescriptor back; 200, 201 and 204 count as
	 * success. An unknown or blank id fails in _getFactoryUrl before any request is sent.
	 */
	public FunctionDescriptor createFunction(CreateFunctionRequest functionToCreate) {

		if (functionToCreate.getFactory() == null)
			throw new IllegalArgumentException(Messages.getString("InvalidFactoryIdNull"));

		String factoryUrl = _getFactoryUrl(functionToCreate.getFactory());

		URI uri = FunctionsClientUtil.buildUri(getComponentURL(), factoryUrl);

		WebTarget target = getClient().target(uri);

		Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);

		{
			Response clientResp = requestBuilder
					.post(Entity.entity(functionToCreate, MediaType.APPLICATION_JSON_TYPE));

			int status = clientResp.getStatus();
			if ((status != NO_CONTENT.getStatusCode()) && (status != CREATED.getStatusCode())
					&& (status != OK.getStatusCode())) {
				clientResp.bufferEntity(); // keeps the error entity readable for readErrorResponse below
				LOGGER.error(
						"HTTP Status is not OK/CREATED/NO_CONTENT while"
								+ " creating function with url {}. Status {}, entity {}",
						uri, status, clientResp.readEntity(String.class));
				throw new RESTClientException(RESTClientException.readErrorResponse(clientResp, ErrorResponse.class),
						clientResp);
			}
			FunctionDescriptor functionDescriptor = clientResp.readEntity(FunctionDescriptor.class);

			return functionDescriptor;
		}
	}

	/**
	 * Lists the functions of every factory known from the component descriptor, because the helper
	 * reads a null id as "no filter".
	 */
	public FunctionDescriptor[] getFunctions() {

		return _getFunctionsForFactory(null);
	}

	/**
	 * GETs the given factory URL directly, without the factory table and without filtering by
	 * factory id; only 200 succeeds. An empty list from the server gives a zero-length array.
	 */
	public FunctionDescriptor[] getFunctions(String factoryRelativeUrl) {

		if ((factoryRelativeUrl == null) || (factoryRelativeUrl.trim().length() < 1))
			throw new IllegalArgumentException(Messages.getString("InvalidNullOrEmtpyFactoryUrl"));

		URI uri = FunctionsClientUtil.buildUri(getComponentURL(), factoryRelativeUrl);
		WebTarget target = getClient().target(uri);

		Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);
		{

			Response clientResp = requestBuilder.get();

			int status = clientResp.getStatus();
			if (status == OK.getStatusCode()) {

				FunctionsResponse functionsResponse = clientResp.readEntity(FunctionsResponse.class);

				List<FunctionDescriptor> functionsList = functionsResponse.getFunctions();

				FunctionDescriptor[] functions = functionsList.toArray(new FunctionDescriptor[functionsList.size()]);
				return functions;
			}

			clientResp.bufferEntity();
			LOGGER.error("HTTP Status is not OK while getting functions with url {}. Status {}, entity {}", uri, status,
					clientResp.readEntity(String.class));
			throw new RESTClientException(RESTClientException.readErrorResponse(clientResp, ErrorResponse.class),
					clientResp);
		}
	}

	public FunctionDescriptor[] getFunctionsForFactory(String factoryId) {

		// A null id is rejected here because the helper reads null as "all factories", which would
		// widen the query instead of failing.
		if ((factoryId == null) || (factoryId.trim().length() < 1))
			throw new IllegalArgumentException(Messages.getString("InvalidNullOrEmptyFactoryId"));

		return _getFunctionsForFactory(factoryId);
	}

	/**
	 * Collects functions from one or more factory URLs into one array, in the order the URLs are
	 * visited. With a null id it queries every distinct factory URL and keeps everything. With an
	 * id it queries only that factory's URL and keeps the entries whose factory equals the id. The
	 * first non-200 response aborts the whole listing and discards what was already gathered.
	 */
	private FunctionDescriptor[] _getFunctionsForFactory(String factoryId) {
		LOGGER.debug("input param factoryId = " + factoryId);

		String[] factoryUrls;
		if (factoryId == null) {
			factoryUrls = _getAllFactoryUrls();
		} else {
			factoryUrls = new String[] { _getFactoryUrl(factoryId) };
		}

		ArrayList<FunctionDescriptor> functionsList = new ArrayList<FunctionDescriptor>();
		for (String nextFactoryUrl : factoryUrls) {
			URI uri = FunctionsClientUtil.buildUri(getComponentURL(), nextFactoryUrl);
			LOGGER.debug("sending GET request to uri = " + uri);
			WebTarget target = getClient().target(uri);

			Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE,
					MediaType.TEXT_PLAIN_TYPE);
			{

				Response clientResp = requestBuilder.get();

				int status = clientResp.getStatus();
				if (status != OK.getStatusCode()) {
					// Adds the failing URL to the error text, because one call can query several
					// URLs.
					String badURI = String.format(" (URL=%s) ", uri);
					throw new RESTClientException(
							RESTClientException.readErrorResponse(clientResp, ErrorResponse.class, badURI), clientResp);
				}

				FunctionsResponse functionsResponse = clientResp.readEntity(FunctionsResponse.class);

				List<FunctionDescriptor> functions = functionsResponse.getFunctions();

				if (factoryId == null) {
					functionsList.addAll(functions);
				} else {
					// The response is filtered by factory id because factories can share a URL, as
					// the deduplication in _getFunctionFactories allows.
					for (FunctionDescriptor nextFunction : functions) {
						if (factoryId.equals(nextFunction.getFactory()))
							functionsList.add(nextFunction);
					}
				}
			}
		}

		FunctionDescriptor[] functions = functionsList.toArray(new FunctionDescriptor[functionsList.size()]);
		return functions;
	}

	/**
	 * A 200 returns the function, a 404 returns null, and any other status throws.
	 */
	public FunctionDescriptor getFunction(String functionRelativeUrl) {

		URI uri = FunctionsClientUtil.buildUri(getComponentURL(), functionRelativeUrl);

		WebTarget target = getClient().target(uri);

		Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);

		Response clientResp = requestBuilder.get();

		int status = clientResp.getStatus();
		if (status == OK.getStatusCode())
			return clientResp.readEntity(FunctionDescriptor.class);
		else if (status == NOT_FOUND.getStatusCode())
			return null;

		clientResp.bufferEntity();
		LOGGER.error("HTTP Status is not OK/NOT_FOUND while getting function with url {}. Status {}, entity {}", uri,
				status, clientResp.readEntity(String.class));
		throw new RESTClientException(RESTClientException.readErrorResponse(clientResp, ErrorResponse.class),
				clientResp);

	}

	/**
	 * PUTs the update as JSON. 200, 201 or 204 is success, and no response body is read.
	 */
	public void updateFunction(String functionRelativeUrl, UpdateFunctionRequest functionUpdateRequest) {

		URI uri = FunctionsClientUtil.buildUri(getComponentURL(), functionRelativeUrl);

		WebTarget target = getClient().target(uri);

		Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);

		Response clientResp = requestBuilder.put(Entity.entity(functionUpdateRequest, MediaType.APPLICATION_JSON_TYPE));

		int status = clientResp.getStatus();
		if ((status != NO_CONTENT.getStatusCode()) && (status != CREATED.getStatusCode())
				&& (status != OK.getStatusCode())) {
			clientResp.bufferEntity();
			LOGGER.error("HTTP Status is not OK/CREATED/NO_CONTENT while"
					+ " updating function with url {}. Status {}, entity {}", uri, status,
					clientResp.readEntity(String.class));
			throw new RESTClientException(RESTClientException.readErrorResponse(clientResp, ErrorResponse.class),
					clientResp);
		}
	}

	/**
	 * Only 200 or 204 is success, so deleting a function that is already gone (404) throws.
	 */
	public void deleteFunction(String functionRelativeUrl) {

		URI uri = FunctionsClientUtil.buildUri(getComponentURL(), functionRelativeUrl);

		WebTarget target = getClient().target(uri);

		Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);

		Response clientResp = requestBuilder.delete();

		int status = clientResp.getStatus();
		if ((status != NO_CONTENT.getStatusCode()) && (status != OK.getStatusCode())) {
			clientResp.bufferEntity();
			LOGGER.error("HTTP Status is not OK/NO_CONTENT while"
					+ " deleting function with url {}. Status {}, entity {}", uri, status,
					clientResp.readEntity(String.class));
			throw new RESTClientException(RESTClientException.readErrorResponse(clientResp, ErrorResponse.class),
					clientResp);
		}
	}

	/**
	 * Appends the function path and a "configuration" segment to the component URL; no request is
	 * sent.
	 */
	public URI getConfigurationURI(String functionRelativeUrl) {

		URI configurationUri = UriBuilder.fromUri(getComponentURL()).path(functionRelativeUrl).path("configuration")
				.build();
		return configurationUri;
	}

	/**
	 * Asks for HTML. 200, 301 and 307 are accepted, and the response is returned unread so the
	 * caller can handle the page or the redirect.
	 */
	public Response configure(String functionRelativeUrl) {

		URI uri = getConfigurationURI(functionRelativeUrl);

		WebTarget target = getClient().target(uri);

		Invocation.Builder requestBuilder = target.request(MediaType.TEXT_HTML_TYPE, MediaType.TEXT_PLAIN_TYPE);

		Response clientResp = requestBuilder.get();

		int status = clientResp.getStatus();
		if ((status != OK.getStatusCode()) && (status != MOVED_PERMANENTLY.getStatusCode())
				&& (status != TEMPORARY_REDIRECT.getStatusCode())) {
			clientResp.bufferEntity();
			LOGGER.error("HTTP Status is not OK while configuring with url {}. Status {}, entity {}", uri, status,
					clientResp.readEntity(String.class));
			throw new RESTClientException(RESTClientException.readErrorResponse(clientResp, ErrorResponse.class),
					clientResp);
		}
		return clientResp;
	}

	/**
	 * POSTs a multipart form to the function's "interface" path. The form holds one JSON part
	 * named "interface" plus one octet-stream part named "interfaceJars" per file, in array order,
	 * so an empty array sends only the interface part. Only 200 and 204 succeed, and errors are
	 * thrown without logging.
	 */
	public void pushInterface(String functionRelativeUrl, FunctionInterfaceDescriptor functionInterface,
			File[] interfaceJarFiles) {

		UriBuilder uriBuilder = UriBuilder.fromUri(getComponentURL()).path(functionRelativeUrl).path("interface");

		URI uri = uriBuilder.build();

		WebTarget target = getClient().target(uri);

		Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);

		FormDataMultiPart multiPart = new FormDataMultiPart();
		multiPart.bodyPart(new FormDataBodyPart("interface", functionInterface, MediaType.APPLICATION_JSON_TYPE));

		for (File nextInterfaceJar : interfaceJarFiles)
			multiPart.bodyPart(new FileDataBodyPart("interfaceJars", nextInterfaceJar,
					MediaType.APPLICATION_OCTET_STREAM_TYPE));

		// Sends the multipart object with its own media type, which Jersey's FormDataMultiPart
		// sets to multipart/form-data.
		Response clientResp = requestBuilder.post(Entity.entity(multiPart, multiPart.getMediaType()));

		int status = clientResp.getStatus();
		if ((status != NO_CONTENT.getStatusCode()) && (status != OK.getStatusCode()))
			throw new RESTClientException(RESTClientException.readErrorResponse(clientResp, ErrorResponse.class),
					clientResp);

	}

	/**
	 * GETs the function's "interface" path; only 200 returns a descriptor.
	 */
	public FunctionInterfaceDescriptor getInterface(String functionRelativeUrl) {

		URI uri = UriBuilder.fromUri(getComponentURL()).path(functionRelativeUrl).path("interface").build();
		LOGGER.info("Getting interface descriptor with url {}", uri);
		WebTarget target = getClient().target(uri);

		Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);

		Response clientResp = requestBuilder.get();

		int status = clientResp.getStatus();
		if (status == OK.getStatusCode())
			return clientResp.readEntity(FunctionInterfaceDescriptor.class);

		clientResp.bufferEntity();
		LOGGER.error("HTTP Status is not OK while getting interface with url {}. Status {}, entity {}", uri, status,
				clientResp.readEntity(String.class));
		throw new RESTClientException(RESTClientException.readErrorResponse(clientResp, ErrorResponse.class),
				clientResp);
	}

	/**
	 * Downloads one asset into destinationDir under the asset's file name and returns that file.
	 * The directory must already exist and be a directory, or a FileNotFoundException is thrown
	 * before any request.
	 */
	public File pullAsset(AssetDescriptor assetDesc, File destinationDir) throws IOException {

		if (!destinationDir.exists())
			throw new FileNotFoundException(Messages.getFormattedString("NoSuchDirectory", destinationDir.getPath()));
		else if (!destinationDir.isDirectory())
			throw new FileNotFoundException(Messages.getFormattedString("NotDirectory", destinationDir.getPath()));

		String url = assetDesc.getUrl();
		// Absolute asset URLs are used as given; relative ones are resolved against the component
		// URL.
		URI uri = URI.create(url);
		if (!uri.isAbsolute())
			uri = FunctionsClientUtil.buildUri(getComponentURL(), url);

		LOGGER.info("Pulling asset {} with url {}", assetDesc.getFileName(), uri);
		WebTarget target = getClient().target(uri);

		String acceptedAssetContentType;
		if ("jar".equals(assetDesc.getType()))
			acceptedAssetContentType = _MEDIA_TYPE_APPLICATION_JAVA_ARCHIVE;
		else
			acceptedAssetContentType = APPLICATION_OCTET_STREAM;

		// JSON is accepted as well, so a JSON error body can be parsed by readErrorResponse below.
		Invocation.Builder requestBuilder = target.request(acceptedAssetContentType, APPLICATION_JSON);

		Response clientResp = requestBuilder.get();

		int status = clientResp.getStatus();
		if (status == OK.getStatusCode()) {
			InputStream assetInputStream = (InputStream) clientResp.getEntity();
			File assetFile;
			try {
				// The name is checked before the output stream opens, so a rejected name creates
				// no file, while the outer finally still closes the input stream.
				assetFile = _resolveAssetFile(destinationDir, assetDesc.getFileName());
				// FileOutputStream replaces any existing file of the same name.
				FileOutputStream assetOutputStream = new FileOutputStream(assetFile);
				try {
					byte[] buffer = new byte[_DOWNLOAD_BUFFER_SIZE];
					int numBytesRead;
					// read returns -1 only at end of stream. A 40000-byte asset arrives as chunks
					// of up to 16384 bytes, for example 16384, 16384 and 7232, and then -1.
					while ((numBytesRead = assetInputStream.read(buffer)) > -1)
						assetOutputStream.write(buffer, 0, numBytesRead);
				} finally {
					assetOutputStream.close();
				}
			} finally {
				assetInputStream.close();
			}
			return assetFile;
		}

		clientResp.bufferEntity();
		LOGGER.error("HTTP Status is not OK while pulling jar {}. Status {}, entity {}", assetDesc.getFileName(),
				status, clientResp.readEntity(String.class));
		throw new RESTClientException(RESTClientException.readErrorResponse(clientResp, ErrorResponse.class),
				clientResp);
	}

	/**
	 * GETs the function's "artifact" path. When a hint is given, the URI gains
	 * targetPlatform=<hint.toString()> as a query parameter. Errors are parsed as
	 * ArtifactGenerationErrorResponse.
	 */
	public FunctionArtifactDescriptor generateArtifact(String functionRelativeUrl, TargetPlatform targetPlatformHint) {
		UriBuilder uriBuilder = UriBuilder.fromUri(getComponentURL()).path(functionRelativeUrl).path("artifact");
		if (targetPlatformHint != null) {
			String targetPlatformHintValue = targetPlatformHint.toString();
			uriBuilder = uriBuilder.queryParam("targetPlatform", targetPlatformHintValue);
		}
		URI uri = uriBuilder.build();
		LOGGER.info("Getting artifact descriptor with url {}", uri);
		WebTarget target = getClient().target(uri);

		Invocation.Builder requestBuilder = target.request(MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);

		Response clientResp = requestBuilder.get();

		int status = clientResp.getStatus();
		if (status == OK.getStatusCode())
			return clientResp.readEntity(FunctionArtifactDescriptor.class);

		clientResp.bufferEntity();
		LOGGER.error("HTTP Status is not OK while getting artifact with url {}. Status {}, entity {}", uri, status,
				clientResp.readEntity(String.class));
		throw new RESTClientException(RESTClientException.readErrorResponse(clientResp, ArtifactGenerationErrorResponse.class),
				clientResp);
	}

	public boolean validate(String functionRelativeUrl) throws RESTClientException {
		UriBuilder uriBuilder = UriBuilder.fromUri(getComponentURL()).path(functionRelativeUrl).path("validation");
		URI uri = uriBuilder.build();

		LOGGER.info("Invoking validation with url {}", uri);
		WebTarget target = getClient().target(uri);

		// No Accept preference is set for validation.
		Invocation.Builder requestBuilder = target.request();

		Response clientResp = requestBuilder.get();

		int status = clientResp.getStatus();
		// Any 2xx status, such as 200 or 204, returns true.
		if (status >= 200 && status < 300) {
			return true;
		}

		// 404 and 405 mean that the function offers no validation
		if (status == 404 || status == 405)
			return false;

		// Other statuses, such as 400 or 500, throw with the body parsed as
		// ValidationErrorResponse; the entity is not logged.
		LOGGER.error("HTTP Status is not OK while invoking validaiton with url {}. Status {}", uri, status);
		throw new RESTClientException(
				RESTClientException.readErrorResponse(clientResp, ValidationErrorResponse.class), clientResp);
	}

	private void _init() {

	}

	/**
	 * Resolves fileName inside destinationDir and rejects any name whose canonical path leaves
	 * that directory or equals it. For a directory /data/out, "a.jar" resolves to /data/out/a.jar
	 * and passes. "../a.jar" gives /data/a.jar and "." gives /data/out, and both throw
	 * IOException. Path.startsWith compares whole name elements, so /data/outer does not count as
	 * inside /data/out.
	 */
	private static File _resolveAssetFile(File destinationDir, String fileName) throws IOException {

		File assetFile = new File(destinationDir, fileName);
		java.nio.file.Path basePath = destinationDir.getCanonicalFile().toPath();
		java.nio.file.Path assetPath = assetFile.getCanonicalFile().toPath();
		if (!assetPath.startsWith(basePath) || assetPath.equals(basePath))
			throw new IOException("Asset file name " + fileName + " does not denote a file inside "
					+ destinationDir.getPath());
		return assetFile;
	}

	/**
	 * Returns the access token of the DMP security context's user principal. It returns null
	 * outside DMP, or when there is no security context or no principal.
	 */
	private static String _tryGetUserToken() {

		String userToken;
		if (!RESTUtil.isRunningInDMP())
			userToken = null;
		else {
			DMPContext context = RESTUtil.tryGetDMPContext();
			if ((context.getSecurityContext() == null) || (context.getSecurityContext().getUserPrincipal() == null))
				userToken = null;
			else
				userToken = context.getSecurityContext().getUserPrincipal().getAccessToken();
		}
		return userToken;
	}

	/**
	 * Builds both caches from the component descriptor on the first call, and later calls return
	 * the id table without any request. A duplicate id keeps the last descriptor. URLs are
	 * deduplicated as map keys, so their order in _allFactoryUrls follows HashMap iteration, not
	 * descriptor order.
	 */
	private HashMap<String, FunctionFactoryDescriptor> _getFunctionFactories() {

		HashMap<String, FunctionFactoryDescriptor> functionFactoriesTable = _functionFactoriesTable;
		if (functionFactoriesTable == null) {
			ComponentDescriptor compDesc = getComponentDescriptor();
			FunctionFactoryDescriptor[] functionFactories = FunctionFactorySupport.getFunctionFactories(compDesc);
			// Initial capacity is at least 10: 3 factories give 10, 25 give 25.
			functionFactoriesTable = new HashMap<String, FunctionFactoryDescriptor>(
					Math.max(10, functionFactories.length));
			HashMap<String, String> allFactoryUrlsTable = new HashMap<String, String>();
			for (FunctionFactoryDescriptor nextFactory : functionFactories) {
				functionFactoriesTable.put(nextFactory.getId(), nextFactory);
				allFactoryUrlsTable.put(nextFactory.getUrl(), nextFactory.getUrl());
			}

			// Both fields are assigned only after the tables are fully built.
			_functionFactoriesTable = functionFactoriesTable;
			_allFactoryUrls = allFactoryUrlsTable.keySet().toArray(new String[allFactoryUrlsTable.size()]);
		}
		return functionFactoriesTable;
	}

	private String[] _getAllFactoryUrls() {

		// Called only to make sure _allFactoryUrls has been filled.
		_getFunctionFactories();
		return _allFactoryUrls;
	}

	private FunctionFactoryDescriptor _getFactoryDescriptor(String factoryId) {

		return _getFunctionFactories().get(factoryId);
	}

	/**
	 * Maps a factory id to its URL; blank and unknown ids throw IllegalArgumentException.
	 */
	private String _getFactoryUrl(String factoryId) {

		if ((factoryId == null) || (factoryId.trim().length() < 1))
			throw new IllegalArgumentException(Messages.getString("InvalidNullOrEmptyFactoryId"));

		FunctionFactoryDescriptor factoryDesc = _getFactoryDescriptor(factoryId);
		if (factoryDesc == null) {
			String message = Messages.getFormattedString("NoSuchFunctionFactory", factoryId);
			// The table was loaded by _getFactoryDescriptor above, so it is non-null here. When it
			// is empty, the message also says that the component at getComponentURL has no
			// factories configured.
			if (_functionFactoriesTable.size() < 1)
				message += "\n" + Messages.getFormattedString("NoFunctionFactoriesConfigured", getComponentURL());
			throw new IllegalArgumentException(message);
		}

		return factoryDesc.getUrl();
	}
}
