package com.ellelin.dmp.core;

/**
 * Static constants that may be used by any DMP component.
 *
 */
public class Constants {
	public static final long MV = -99000800L;
	/** Length of an ID */
	public static final int ID_LENGTH = 36;
	/** Maximum name length */
	public static final int OBJECT_NAME_LENGTH = 100;
	/** Maximum table name length */
	public static final int TABLE_NAME_LENGTH = 30;
	/** Standard length for a user ID */
	public static final int USER_ID_LENGTH = 255;
}
