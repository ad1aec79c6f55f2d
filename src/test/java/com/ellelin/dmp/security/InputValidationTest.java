package com.ellelin.dmp.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelin.dmp.core.adm.model.ComponentRegistrationRequest;
import com.ellelin.dmp.core.adm.model.TableauDisplayNamesInfo;
import com.ellelin.dmp.core.adm.model.TableauDisplayNamesTableInfo;
import com.ellelin.dmp.security.log.ForgeFilter;

import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** Validators, safe copies, XssUtils, ForgeFilter and organization ids. */
public class InputValidationTest {

	@BeforeClass
	public static void dataDirectoryOutsideTheProject() throws Exception {
		System.setProperty("DMP_DATA_DIR", Files.createTempDirectory("dmp-data").toString());
	}

	@Test
	public void registrationRequestFromJsonIsCleanedAndChecked() throws Exception {
		ComponentRegistrationRequest request = ComponentRegistrationRequest.fromJsonString(
				"{\"namespaceId\":\"ns-1\",\"namespaceName\":\"Team one\",\"operationName\":\"<b>score</b>\",\"extra\":1}");
		assertEquals("ns-1", request.getNamespaceId());
		assertEquals("score", request.getOperationName());
		assertNull(ComponentRegistrationRequest.fromJsonString(""));

		for (String bad : new String[] { "{\"namespaceId\":\"ns/1\",\"namespaceName\":\"x\"}",
				"{\"namespaceId\":\"ns1\",\"namespaceName\":\"a;b\"}", "{\"namespaceId\":\"ns1\"}",
				"{\"namespaceId\":\"ns1\",\"namespaceName\":\"" + StringUtils.repeat("n", 101) + "\"}" }) {
			try {
				ComponentRegistrationRequest.fromJsonString(bad);
				fail("accepted " + bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		// the message names the bad id without its script
		try {
			ComponentRegistrationRequest.fromJsonString("{\"namespaceId\":\"<script>x</script>1\",\"namespaceName\":\"a\"}");
			fail();
		} catch (IllegalArgumentException expected) {
			assertEquals("namespaceId is invalid: '1'", expected.getMessage());
		}
	}

	@Test
	public void tableauDisplayNamesSafeCopyStripsTagsAndKeepsLookups() throws Exception {
		TableauDisplayNamesInfo info = new ObjectMapper().readValue("{\"tableInfoInput\":[{\"name\":\"in1_t\","
				+ "\"displayName\":\"<i>Input</i>\",\"columns\":[{\"name\":\"in1_c\",\"displayName\":\"<b>Score</b>\"}]}]}",
				TableauDisplayNamesInfo.class).safeCopy();
		TableauDisplayNamesTableInfo table = info.getDisplayNameInfo("in1_t", TableauDisplayNamesInfo.XSDType.INPUT);
		assertEquals("Input", table.getDisplayName());
		assertEquals("Score", table.getDisplayNameInfo("in1_c").getDisplayName());
		assertEquals(Arrays.asList("Input"), info.getDsNamesList());
		assertEquals(info, info.safeCopy());
	}

	@Test
	public void xssAndLogForgeryAreCleaned() {
		assertEquals("code-1", XssUtils.stripXSS("<script>alert(1)</script>code-1"));
		assertEquals("a", XssUtils.stripXSS("javascript:a"));
		assertEquals("abc.def", XssUtils.stripXSS("abc.def"));
		assertNull(XssUtils.stripXSS(null));
		assertEquals("&lt;b&gt;x", XssUtils.getInstance().cleanXss("<b>x<script src='e.js'></script>"));
		assertNull(XssUtils.getInstance().cleanXss(null));

		assertEquals("plain", ForgeFilter.clean("plain"));
		assertEquals("a_b&lt;c (Encoded)", ForgeFilter.clean("a\nb<c"));
	}

	@Test
	public void validatorsAcceptGoodAndRejectBadValues() {
		assertTrue(IDValidator.isValidId("a-1_b") && !IDValidator.isValidId("a b") && !IDValidator.isValidId(StringUtils.repeat("a", 37)));
		assertTrue(NameValidator.isValidName("name_1") && !NameValidator.isValidName("name-1") && !NameValidator.isValidName(" "));
		assertFalse(NameValidator.isValidName("abcd", 3));
		assertTrue(OperationNameValidator.isValid("score-v2") && !OperationNameValidator.isValid("a/b"));
		assertTrue(SolutionIdValidator.checkSolutionId("abc123") && !SolutionIdValidator.checkSolutionId("abc-123"));
		assertTrue(SqlSortOrderValidator.isValid("desc") && SqlSortOrderValidator.isValid(null) && !SqlSortOrderValidator.isValid("up"));
		assertTrue(UserNameValidator.checkUserName("alice@example.test") && UserNameValidator.checkUserName("bob.b")
				&& !UserNameValidator.checkUserName("bob b"));
		assertTrue(TextValidator.checkSolutionName("My solution 1") && !TextValidator.checkSolutionName("x;y"));
		assertEquals("x", TextValidator.sanitize("<p>x</p>"));
		assertEquals("value", HttpHeaderValidator.validate("value"));
		assertNull(HttpHeaderValidator.validate("a\r\nSet-Cookie: x"));
		assertTrue(S3BucketPathValidator.isValidS3FolderName("s3a://bucket/dir") && !S3BucketPathValidator.isValidS3FolderName("bucket/dir"));
		assertTrue(S3BucketPathValidator.isValidS3FolderName_withOptionalScheme("bucket/dir"));
		assertTrue(ExtractOutputFileValidator.validate("parquet"));
		EnvironmentValidator.validateEnv("design");
		for (Runnable bad : new Runnable[] { () -> ExtractOutputFileValidator.validate("xls"),
				() -> EnvironmentValidator.validateEnv("nowhere"), () -> EnvironmentValidator.validateEnv(null) }) {
			try {
				bad.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void organizationIdsSplitIntoTenantAndSubtenant() {
		assertEquals("acme", OrganizationIdUtils.getTenantId("acme/east"));
		assertEquals("east", OrganizationIdUtils.getSubtenantId("acme/east"));
		assertNull(OrganizationIdUtils.getSubtenantId("acme"));
		assertEquals(Arrays.asList("acme/east", "acme/*", "acme", null), OrganizationIdUtils.getMatchExpressions("acme/east"));
		assertTrue(OrganizationIdUtils.satisfies("acme/*", "acme/east"));
		assertTrue(OrganizationIdUtils.satisfies(null, "acme"));
		assertFalse(OrganizationIdUtils.satisfies("acme/west", "acme/east"));
		assertEquals("acme", OrganizationIdUtils.normalize("acme/*"));
		assertEquals("acme:east", OrganizationIdUtils.normalize("acme/east", ":"));
	}
}
