/*
 * Checks an extract output format name against a fixed list of accepted formats, ignoring case.
 */
package com.ellelin.dmp.security;

public class ExtractOutputFileValidator {
    public static String ORC = "ORC";
    public static String AVRO = "AVRO";
    public static String JSON = "JSON";
    public static String PARQUET = "PARQUET";
    public static String TEXTFILE = "TEXTFILE";
    public static String[] ACCEPTED_FORMAT_VALUES = { ORC, AVRO, JSON, PARQUET, TEXTFILE };

    /**
     * Never returns false: an accepted name gives true, while null or any other name throws
     * IllegalArgumentException, so "parquet" passes and "csv" throws.
     */
    public static boolean validate(String input) {

        boolean valid = false;

        if (input != null) {
            for (int i = 0; i < ACCEPTED_FORMAT_VALUES.length; i++) {

                if (input.equalsIgnoreCase(ACCEPTED_FORMAT_VALUES[i])) {
                    valid = true;
                    break;
                }
            }
        }
        if (!valid) {
            throw new IllegalArgumentException("File output format is not supported: " + input);
        }

        return true;
    }
}
