/*
 * Validates a SQL sort direction against ASC and DESC, ignoring case.
 */
package com.ellelin.dmp.security;

public class SqlSortOrderValidator {

	private static String ASC_ORDER = "ASC";
	private static String DESC_ORDER = "DESC";
	public static String[] VALID_ORDER_VALUES = 
			{ASC_ORDER, DESC_ORDER};

	public static boolean isValid(String input) {
		// Null counts as valid, so a missing direction passes.
		if (input == null) {
			return true;
		}
			
		for (int i=0; i < VALID_ORDER_VALUES.length; i++) {
			// "desc" or "Asc" match too.
			if (input.equalsIgnoreCase(VALID_ORDER_VALUES[i])) {
				return true;
			}
		}

		return false;
	}
}
