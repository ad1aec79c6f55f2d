package com.ellelin.dmp.core.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellelin.dmp.core.adm.componentsutil.Hivitizer64Chars;
import com.ellelin.dmp.core.adm.componentsutil.NameCompressor;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

/** Table and column names for ADM stay within their limits and unique. */
public class AdmNamesTest {

	@Test
	public void longTableNamesAreHivitizedWithin128CharsKeepingPrefixAndStayDistinct() {
		String tail = StringUtils.repeat("Segment", 30);
		String[] names = AdmUtilForComponents.hivitizeTableNames(
				"in1_sol_comp_Customer.Address[]", "in1_sol_comp_A" + tail, "in1_sol_comp_B" + tail);

		assertEquals("in1_sol_comp_customer_address", names[0]);
		for (String name : new String[] { names[1], names[2] }) {
			assertEquals(128, name.length());
			assertTrue(name, name.startsWith("in1_sol_comp_"));
			assertTrue(name, name.endsWith("segment"));
		}
		assertNotEquals(names[1], names[2]);
		// without a three-part prefix there is nothing to keep
		assertNull(AdmUtilForComponents.hivitizeTableName("noprefix"));
	}

	@Test
	public void columnNamesAreShortenedTo64CharsAndDuplicatesRefused() throws Exception {
		String longName = "customer_" + StringUtils.repeat("address", 6) + "_line_" + StringUtils.repeat("x", 20);
		Hivitizer64Chars hivitizer = new Hivitizer64Chars("My-Table");
		assertEquals("my_table", hivitizer.getMangledTableName());
		String column = hivitizer.mangleIntoColumnName_enforceUniqueness(longName, 2);
		assertEquals(64, column.length());
		assertTrue(column, column.startsWith("out_cu"));
		assertNull(hivitizer.mangleIntoColumnName_enforceUniqueness(longName, 2));

		NameCompressor compressor = new NameCompressor("t");
		String compressed = compressor.mangleIntoColumnName_enforceUniqueness(longName, 1);
		assertTrue(compressed, compressed.length() <= 64);
		assertTrue(compressed, compressed.startsWith("in1_") && compressed.endsWith("_" + StringUtils.repeat("x", 20)));
		assertEquals("in1_short_name", compressor.mangleIntoColumnName_enforceUniqueness("Short-Name", 1));
		assertNull(compressor.mangleIntoColumnName_enforceUniqueness("short_name", 1));
	}
}
