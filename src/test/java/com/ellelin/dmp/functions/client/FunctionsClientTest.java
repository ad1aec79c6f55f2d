package com.ellelin.dmp.functions.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.dmp.StandInTestBase;
import com.ellelin.dmp.functions.TargetPlatform;
import com.ellelin.dmp.functions.descriptor.AssetDescriptor;
import com.ellelin.dmp.functions.descriptor.CreateFunctionRequest;
import com.ellelin.dmp.functions.descriptor.FunctionArtifactDescriptor;
import com.ellelin.dmp.functions.descriptor.FunctionDescriptor;
import com.ellelin.dmp.functions.descriptor.FunctionInterfaceDescriptor;
import com.ellelin.dmp.functions.descriptor.UpdateFunctionRequest;
import com.ellelin.dmp.rest.client.ClientAuthCredentials;
import com.ellelin.dmp.rest.client.RESTClientException;
import com.ellelin.dmp.tokenutility.DMPAccessToken;
import com.ellelin.dmp.tokenutility.impl.AccessTokenProvider;
import com.ellelin.dmp.tokenutility.impl.DMPAccessTokenImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FunctionsClientTest extends StandInTestBase {
	private static final String FACTORY = "standin-function-factory";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		startStandIn();
	}

	private static String solutionToken() {
		return AccessTokenProvider.createSolutionTokenProvider("dmp-solution", "solution-secret", base).getAccessToken()
				.getAccess_token();
	}

	private static FunctionsClient bearerClient() {
		FunctionsClient client = new FunctionsClient(base);
		client.setBearerToken(solutionToken());
		return client;
	}

	private static FunctionDescriptor create(FunctionsClient client, String name) {
		CreateFunctionRequest request = new CreateFunctionRequest();
		request.setFactory(FACTORY);
		request.setName(name);
		return client.createFunction(request);
	}

	@Test
	public void solutionTokenProviderSignsInWithClientCredentials() {
		DMPAccessToken token = AccessTokenProvider.createSolutionTokenProvider("dmp-solution", "solution-secret", base)
				.getAccessToken();
		assertNotNull(token.getAccess_token());
		assertEquals(DMPAccessToken.DMPAccessTokenType.SOLUTION, token.getTokenType());
		assertTrue(token.getExpires_in() > 0);

		assertNull(AccessTokenProvider.createSolutionTokenProvider("dmp-solution", "wrong", base).getAccessToken());
		// a refresh that the endpoint refuses keeps the token
		String accessToken = token.getAccess_token();
		((DMPAccessTokenImpl) token).set_secretKey("wrong");
		token.refreshToken();
		assertEquals(accessToken, token.getAccess_token());
	}

	@Test
	public void createListGetUpdateDeleteFunctions() {
		FunctionsClient bearer = bearerClient();
		FunctionsClient credentials = new FunctionsClient(base);
		credentials.setClientCredentials(new ClientAuthCredentials(base, "dmp-solution", "solution-secret"));

		FunctionDescriptor first = create(bearer, "first");
		FunctionDescriptor second = create(credentials, "second");
		assertEquals(FACTORY, first.getFactory());

		assertTrue(Arrays.asList(bearer.getFunctions()).containsAll(Arrays.asList(first, second)));
		assertTrue(Arrays.asList(credentials.getFunctionsForFactory(FACTORY)).contains(second));
		assertTrue(Arrays.asList(bearer.getFunctions("rest/functions")).contains(first));

		UpdateFunctionRequest update = new UpdateFunctionRequest();
		update.setName("first renamed");
		bearer.updateFunction(first.getUrl(), update);
		assertEquals("first renamed", credentials.getFunction(first.getUrl()).getName());

		credentials.deleteFunction(second.getUrl());
		assertNull(bearer.getFunction(second.getUrl()));

		bearer.close();
		credentials.close();
	}

	@Test
	public void functionTooling() throws IOException {
		FunctionsClient client = bearerClient();
		FunctionDescriptor function = create(client, "tooled");
		String url = function.getUrl();
		assertEquals(base + "/" + url + "/configuration", client.getConfigurationURI(url).toString());

		File jar = folder.newFile("model-api.jar");
		Files.write(jar.toPath(), "jar bytes".getBytes(StandardCharsets.UTF_8));
		FunctionInterfaceDescriptor pushed = new FunctionInterfaceDescriptor();
		pushed.setInterfaceName("com.example.Model");
		client.pushInterface(url, pushed, new File[] { jar });

		FunctionInterfaceDescriptor read = client.getInterface(url);
		assertEquals("com.example.Model", read.getInterfaceName());
		assertEquals(Arrays.asList("model-api.jar"), read.getJars());

		FunctionArtifactDescriptor artifact = client.generateArtifact(url, TargetPlatform.Spark);
		assertEquals("Spark", artifact.getTargetPlatform());
		assertEquals("model-api.jar", artifact.getAssets().get(0).getFileName());
		assertTrue(client.validate(url));
	}

	@Test
	public void pullAssetWritesTheAssetIntoTheFolder() throws IOException {
		FunctionsClient client = bearerClient();
		String url = create(client, "with asset").getUrl();
		File jar = folder.newFile("asset.jar");
		Files.write(jar.toPath(), new byte[] { 1, 2, 3 });
		FunctionInterfaceDescriptor pushed = new FunctionInterfaceDescriptor();
		pushed.setInterfaceName("com.example.Model");
		client.pushInterface(url, pushed, new File[] { jar });
		AssetDescriptor asset = client.generateArtifact(url, null).getAssets().get(0);

		File target = folder.newFolder("target");
		File pulled = client.pullAsset(asset, target);
		assertEquals(new File(target, "asset.jar"), pulled);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(pulled.toPath()));

		asset.setFileName("../escaped.jar");
		try {
			client.pullAsset(asset, target);
			fail("a file name that leaves the folder must be refused");
		} catch (IOException expected) {
			assertFalse(new File(target.getParentFile(), "escaped.jar").exists());
		}
	}

	/** The server's error reaches the caller as a RESTClientException (not an IllegalStateException). */
	@Test
	public void serverErrorsReachTheCaller() {
		FunctionsClient client = bearerClient();
		String url = create(client, "to delete").getUrl();
		client.deleteFunction(url);
		try {
			client.updateFunction(url, new UpdateFunctionRequest());
			fail("updating a deleted function must fail");
		} catch (RESTClientException e) {
			assertEquals(404, e.getResponse().getStatus());
			assertTrue(e.getErrorResponse().getMessage(), e.getErrorResponse().getMessage().contains("No such function"));
		}
		try {
			client.generateArtifact(create(client, "no interface").getUrl(), null);
			fail("an artifact needs an interface");
		} catch (RESTClientException e) {
			assertTrue(e.getErrorResponse().getMessage().contains("no interface"));
		}
	}
}
