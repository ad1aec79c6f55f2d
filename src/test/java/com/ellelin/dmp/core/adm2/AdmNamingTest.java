package com.ellelin.dmp.core.adm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

/** ADM names stay within 64 characters keeping the tenant's number; ADMVersion orders versions. */
public class AdmNamingTest {

	@Test
	public void longLambdaNamesDropTenantLettersButKeepItsNumber() {
		String function = StringUtils.repeat("f", 40);
		assertEquals(function + "-acme-7-prod", AdmNamingUtilities.getLambdaFunctionFullName(function, "acme-7", "prod"));
		String name = AdmNamingUtilities.getLambdaFunctionFullName(function, "acmecorporation-tenant-0042", "prod");
		assertEquals(function + "-acmecorporati-0042-prod", name);
		assertEquals(64, name.length());
	}

	@Test
	public void versionsCompareByNumberThenBuild() {
		// without a jar manifest the SDK runs as 3.12.0
		assertEquals("3.12.0", ADMVersion.getCurrentVersion());
		assertTrue(ADMVersion.isRunningOn("3.12.0-RELEASE"));
		assertFalse(ADMVersion.isRunningOn("3.12.1"));
		assertTrue(ADMVersion.isRunningOnOrLaterThan("3.11.9"));
		assertTrue(ADMVersion.isRunningOnOrLaterThan("2.20.20"));
		assertFalse(ADMVersion.isRunningOnOrLaterThan("3.12.1"));
		assertFalse(ADMVersion.isRunningOnOrLaterThan("4.0"));
		assertFalse(ADMVersion.isRunningOnOrLaterThan(null));
	}
}
