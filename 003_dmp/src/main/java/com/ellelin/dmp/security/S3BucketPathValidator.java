package com.ellelin.dmp.security;

import javax.annotation.Nonnull;


public class S3BucketPathValidator {

	private static final String S3_FOLDER_NAME_REGEX = "^(s3(a?|n?)://)[a-zA-Z0-9:=!_*.'()-/]+$";
	private static final String S3_FOLDER_NAME_REGEX_OPTIONAL_SCHEME = "^(s3(a?|n?)://)*[a-zA-Z0-9:=!_*.'()-/]+$";
	
	public static boolean isValidS3FolderName(@Nonnull String s3DirOrFileName) {

		// @Nonnull is not enforced at run time, so null is answered with false.
		if (s3DirOrFileName == null) {
			return false;
		}

		return s3DirOrFileName.matches(S3_FOLDER_NAME_REGEX);
	}
	
	public static boolean isValidS3FolderName_withOptionalScheme(@Nonnull String s3DirOrFileName) {

		if (s3DirOrFileName == null) {
			return false;
		}

		return s3DirOrFileName.matches(S3_FOLDER_NAME_REGEX_OPTIONAL_SCHEME);
	}
}
