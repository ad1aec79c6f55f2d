package com.ellelin.dmp.core.adm.componentsutil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns raw table names into lowercase identifiers of at most 128 characters. All instances share
 * one static shortener.
 */
public class AdmUtilForComponentsImpl {
    
    //======================================================================================
    //  Logger setup
    //======================================================================================
    
    static final Logger _logger = LoggerFactory.getLogger(AdmUtilForComponentsImpl.class);


    //======================================================================================
    // Shared methods
    //======================================================================================
    
    /**
     * Hivitizes a table name, using its prefix (up to and including the third '_') as the intact part.
     * @param rawTableName
     * @return null or a string
     */
    @Nullable
    public String hivitizeTableName_max128chars(@Nullable String rawTableName) {
        // Null and empty input return null here, because getTableNamePrefix requires a non-null
        // string.
        if ((rawTableName == null) || rawTableName.isEmpty()) {
            return null;
        }
        
        // The prefix runs up to and including the third underscore, e.g. "in1_abc_def_ghi" gives
        // "in1_abc_def_".
        String namePrefix = getTableNamePrefix(rawTableName);
        
        // A name with fewer than three underscores yields null, not an unshortened name.
        if ((namePrefix == null) || namePrefix.isEmpty()) {
            // if it's an array, there must be a prefix. If not, then there's a problem.
            return null;
        }
        
        // The prefix is cut from the raw name, before "[]" trimming and lowercasing. The shortener
        // uses only its length.
        return hivitizeTableName_max128chars(namePrefix, rawTableName);
    }

    /**
     * Hivitizes a table name and shortens it to at most 128 characters.
     * @param arrayTableNamePrefix
     * @param rawTableName
     * @return null or a string
     */
    @Nullable
    public String hivitizeTableName_max128chars(@Nullable String arrayTableNamePrefix, @Nullable String rawTableName) {
        if ((rawTableName == null) || rawTableName.isEmpty()) {
            return null;
        }
        
        // TableName may be part of a Array and have "[]" at the end. Trim these.
        if (rawTableName.endsWith("[]")) {
            // Trimming must come before the replacement below, otherwise "[]" would turn into "__"
            // and stay in the name.
            rawTableName = trimLastNChars(rawTableName, 2);
        }
        
        // \W is any character other than letters, digits and '_', and each one becomes a single
        // '_', e.g. "Shop.Age-Group" gives "shop_age_group".
        String underscoredString = rawTableName.replaceAll("\\W", "_").toLowerCase();
        String hivitizedIdentifier = shortenIdentifierTo128Chars(underscoredString, arrayTableNamePrefix);
        return hivitizedIdentifier;
    }

    
    /**
     * Null input, a negative n, or an n longer than the string returns the input unchanged. An n
     * equal to the length returns "". Example: ("abc[]", 2) gives "abc".
     */
    public static String trimLastNChars(String inputString, int n) {
        if ((inputString == null) || (n < 0) || (inputString.length() < n)) {
            return inputString;
        }
        
        return inputString.substring(0, inputString.length() - n);
    }

    
    /**
     * Assuming an input string whose prefix has the form something_name1_name2_, we'd like
     * to return something_name1_name2_
     * 
     * This method is helpful in compressing rawTableName
     * 
     * @param inputString
     * @return null the prefix doesn't exist, otherwise a valid prefix
     */
    @Nullable
    String getTableNamePrefix(@Nonnull String inputString) {
        
        //-------------------------------------------------------
        //  Look for the first occurrence of '_'
        //-------------------------------------------------------
        char separator = UNDERSCORE_CHAR;
        int indexOfFirstUnderscore = inputString.indexOf(separator);
        if (indexOfFirstUnderscore == -1)
            return null;    // no prefix here
        
        //-------------------------------------------------------
        //  Look for the second occurrence of '_'
        //-------------------------------------------------------
        int indexOfSecondUnderscore = inputString.indexOf(separator, indexOfFirstUnderscore + 1);
        if (indexOfSecondUnderscore == -1)
            return null;    // no prefix here
        
        //-------------------------------------------------------
        //  Look for the third occurrence of '_'
        //-------------------------------------------------------
        int indexOfThirdUnderscore = inputString.indexOf(separator, indexOfSecondUnderscore + 1);
        if (indexOfThirdUnderscore == -1)
            return null;    // no prefix here
        
        if (indexOfThirdUnderscore >= inputString.length())
            return null;    // no prefix here
        
        //-------------------------------------------------------
        //  Found the prefix. Strip off the rest of the string.
        //-------------------------------------------------------
        String prefix = inputString.substring(0, indexOfThirdUnderscore); // remove suffix from inputString
        // The third underscore itself is excluded by substring, so it is appended again. The
        // result is one character longer than its index.
        prefix = prefix.concat(String.valueOf(UNDERSCORE_CHAR)); // add "_" at the end of the prefix
        return prefix;
    }

    
    //=========================================================================================
    //  Internals
    //=========================================================================================
    
    //-------------------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------------------
    static char UNDERSCORE_CHAR = '_';
    
    //-------------------------------------------------------------------------------------
    // Identifier shortener (for max. 128 chars)
    //-------------------------------------------------------------------------------------
    @Nonnull
    private String shortenIdentifierTo128Chars(@Nonnull String inputString, @Nullable String namePrefix) {
        // The shortener keeps no state between calls, so one static instance serves every call.
        return (AdmUtilForComponentsImpl.shortener128Max.shorten(inputString, namePrefix));
    }

    private static final ArrayTableNameShortener shortener128Max = new ArrayTableNameShortener();




}
