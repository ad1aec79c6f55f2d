/*
 * Builds lowercase role names of the form prefix-env-tenant-random. The parts are trimmed so the
 * whole name fits within 64 characters. The environment and tenant are stripped down to letters
 * and digits, and the random tail comes from the clock in base 36.
 */
package com.ellelin.dmp.core;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DmpNamingUtilities {
	public static final int MAX_ALLOWED_BY_AWS = 64;
	public static final String ROLE_NAME_PREFIX = "da";

	private static final String HYPHEN = "-";
	public static int RANDOM_LENGTH = 12;
	public static int NUM_HYPHENS = 3;

	public static String EMPTY_TENANT = "mt";
	public static String EMPTY_ENV = "mt";

	private static String generateConformantName( String tenantId, String executionEnv,
			String prefix ) {
		List<String> finalName = new LinkedList<>();

		// The placeholder is used only when the input is empty; input that strips down to nothing
		// stays empty.
		String env = StringUtils.isEmpty( executionEnv ) ? EMPTY_ENV
				: removeInvalidTokens( executionEnv );
		String tenant = StringUtils.isEmpty( tenantId ) ? EMPTY_TENANT
				: removeInvalidTokens( tenantId );
		String random = StringUtils.right( Long.toString( System.nanoTime(), 36 ), RANDOM_LENGTH );
		// With prefix "da": 64 - 12 - 2 - 3 = 47 characters for env and tenant together. For a
		// 30-character env and a 30-character tenant, env is cut to 23 and tenant to 47 - 23 = 24,
		// giving 64 in total.
		int maxUserLength = MAX_ALLOWED_BY_AWS - RANDOM_LENGTH - prefix.length() - NUM_HYPHENS;
		if( ( env.length() + tenant.length() ) > maxUserLength ) {
			// env gets at most half of the room when the tenant is long, otherwise what the tenant leaves
			int limit = tenant.length() > ( maxUserLength >> 1 ) ? maxUserLength >> 1
					: maxUserLength - tenant.length();

			env = env.substring( 0, env.length() >= limit ? limit : env.length() );

			limit = maxUserLength - env.length();
			tenant = tenant.substring( 0, tenant.length() > limit ? limit : tenant.length() );
		}
		finalName.add( prefix );
		finalName.add( env );
		finalName.add( tenant );
		finalName.add( random );

		String retVal = StringUtils.join( finalName, HYPHEN );
		return retVal.toLowerCase();
	}

	public static String generateIamRoleName( String tenantId, String executionEnv ) {
		return generateConformantName( tenantId, executionEnv, ROLE_NAME_PREFIX );
	}

	public static String removeInvalidTokens( String name ) {
		// Drops every non-word character, then underscores, leaving only letters and digits. For
		// example, Prod_EU-1 becomes ProdEU1.
		return name.replaceAll( "[^\\w]*", "" ).replaceAll( "_", "" );
	}
}
