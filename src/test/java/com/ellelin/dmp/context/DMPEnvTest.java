package com.ellelin.dmp.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.ellelin.dmp.core.security.utils.ConfigurationUtil;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Settings from the DMPContext JSON file, system properties and environment variables.
 */
public class DMPEnvTest {

	private static File dataDir;

	@BeforeClass
	public static void setUp() throws Exception {
		dataDir = Files.createTempDirectory("dmpenv").toFile();
		System.setProperty("DMP_DATA_DIR", dataDir.getPath());
		FileUtils.write(new File(dataDir, ".dmp/DMPContext.json"),
				"{\"FROM_FILE\":\"file\",\"SHADOWED\":\"file\",\"TEMPLATE\":\"${FROM_FILE}-${FROM_PROPERTY}\"}",
				StandardCharsets.UTF_8);
		System.setProperty("SHADOWED", "property");
		System.setProperty("FROM_PROPERTY", "property");
	}

	private static DMPEnv newEnv() {
		DMPEnv env = new DMPEnv();
		env.init();
		return env;
	}

	@Test
	public void settingIsReadAndSetThroughDMPContext() {
		assertEquals("file", DMPContext.getEnv("FROM_FILE"));
		assertEquals("fallback", DMPContext.getEnv("NOT_SET_ANYWHERE", "fallback"));

		DMPContext.setEnv("SAVED", "saved value");

		assertEquals("saved value", DMPContext.getEnv("SAVED"));
		assertEquals("saved value", newEnv().getProperty("SAVED"));

		// a setting read as a number is still read as text
		DMPContext.setEnv("COUNT", "42");
		assertEquals(42, DMPContext.getDMPEnv().getNumericProperty("COUNT", 0));
		assertEquals("42", DMPContext.getEnv("COUNT"));
	}

	@Test
	public void fileComesBeforeSystemPropertyBeforeEnvironmentAndVariablesAreSubstituted() {
		DMPEnv env = newEnv();
		assertEquals("file", env.getProperty("SHADOWED"));
		assertEquals("property", env.getProperty("FROM_PROPERTY"));
		assertEquals(System.getenv("PATH"), env.getProperty("PATH"));
		assertEquals("file-property", env.getProperty("TEMPLATE"));

		System.setProperty("PATH", "property");
		try {
			assertEquals("property", newEnv().getProperty("PATH"));
		} finally {
			System.clearProperty("PATH");
		}
	}

	@Test
	public void versionedValueReplacesNonVersionedOne() throws Exception {
		DMPEnv env = newEnv();
		env.setProperty("MOVED", "local", false);
		env.setProperty("MOVED", "shared", true);

		assertEquals("shared", newEnv().getProperty("MOVED"));
		String nonVersioned = FileUtils.readFileToString(new File(dataDir, ".dmp/DMPContext.json"), StandardCharsets.UTF_8);
		assertFalse(nonVersioned.contains("MOVED"));
	}

	@Test
	public void configurationUtilReadsContextThenGlobalConfigurationThenDMPContext() throws Exception {
		File configDir = new File(dataDir, "security");
		FileUtils.write(new File(configDir, "iamSecurityContext.json"), "{\"globalConfigs\": {\"BOTH\": \"global\", \"GLOBAL\": \"global\"},"
				+ "\"contextConfigs\": {\"app\": {\"BOTH\": \"context\", \"REF\": \"${FROM_FILE}-ref\"}}}", StandardCharsets.UTF_8);
		ConfigurationUtil.reset();
		ConfigurationUtil config = ConfigurationUtil.getInstance(configDir.getPath(), "app");

		assertEquals("context", config.getInitParam("BOTH", "none", false));
		assertEquals("global", config.getInitParam("GLOBAL", "none", false));
		assertEquals("file", config.getInitParam("FROM_FILE", "none", false));
		assertEquals("file-ref", config.getInitParam("REF", "none", false));
		assertEquals("none", config.getInitParam("NOT_SET_ANYWHERE", "none", false));
	}
}
