package com.ellelin.dmp.core.adm.componentsutil;

import com.ellelin.dmp.core.adm2.exception.ADMHivitizerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instantiate a separate NameCompressor object (or a subclass of this) [or Hivitizer64Char] for each table
 * This is used to minimize the table/column name and allow it to be used for HIVE & others.
 * 
 */
public class NameCompressor extends Hivitizer64Chars {
    
    //=========================================================================
    //  SHORTEN table/column names to max 64 characters
    //=========================================================================
    
    protected static final Logger _logger = LoggerFactory.getLogger(NameCompressor.class);

    //====================================================================================
    //  Public methods
    //====================================================================================
    
    /**
     * Constructor
     * @param tableNameAsScope
     */
    public NameCompressor(String tableNameAsScope) {
        super(tableNameAsScope);
    }

    
    /**
     * Names shorter than 64 characters, or without any underscore, come back unchanged whatever
     * their length. Otherwise the inner underscore-separated parts are trimmed to remove the
     * excess.
     */
    protected String mangleName(String xsdName, int externalListIndex) {

        if (xsdName == null) return null;

        int len = xsdName.length();
        String[] parts = xsdName.split("\\_");

        if ((parts.length == 1) || (xsdName.length() < HIVITIZER_MAX_LENGTH)) return xsdName;

        // shorten the inner parts (never below one character each) until the excess is chopped off
        int totalCharsToChop = len - HIVITIZER_MAX_LENGTH;
        int remainingToChop = totalCharsToChop;
        StringBuilder sBuilder = new StringBuilder(parts[0] + "_");
        int choppedCount = 0;

        // The first and last parts stay whole. Inner parts are trimmed from their end, left to
        // right, each keeping at least one character, until the excess is gone. Example:
        // "in1_abcdefgh_" plus a 57-character last part is 70 characters, so 6 are cut from
        // "abcdefgh", leaving "in1_ab_" plus the last part, 64 in total.
        for (int i = 1; i < parts.length - 1; i++) {

            String part = parts[i];
            int lengthOfPart = parts[i].length();
            int maxCharsToChop = lengthOfPart - 1;

            if ((choppedCount >= totalCharsToChop) || (maxCharsToChop == 0)) {
                sBuilder.append(part + "_");
                continue;
            }

            int charsToChop = (remainingToChop > maxCharsToChop) ? maxCharsToChop
                    : remainingToChop;
            int noOfCharsToChop = (charsToChop > lengthOfPart) ? maxCharsToChop : charsToChop;

            if (noOfCharsToChop > 0) {
                sBuilder.append(parts[i].substring(0, lengthOfPart - noOfCharsToChop)).append("_");
                choppedCount += noOfCharsToChop;
                remainingToChop -= noOfCharsToChop;
            }
        }
        sBuilder.append(parts[parts.length - 1]);
        String shortenedName = null;
        // If the inner parts cannot absorb the whole excess, the result is cut to its first 64
        // characters, which can drop the end of the last part.
        if (sBuilder.length() > HIVITIZER_MAX_LENGTH) {
            shortenedName = sBuilder.substring(0, HIVITIZER_MAX_LENGTH);
        } else {
            shortenedName = sBuilder.toString();
        }

        return shortenedName;
    }
    
    //---------------------------------------------------------------------------------------
    // mangleIntoColumnName_enforceUniqueness()
    //---------------------------------------------------------------------------------------
    //   Example:
    //     xsdName = "vintage_model-Score_band_1"
    //     HDP-hivitized columnName = "in1_vintage_model_score_band_1"
    //---------------------------------------------------------------------------------------
    
    // PRIMARY FUNCTION to get a name
    @Override
    public String mangleIntoColumnName_enforceUniqueness (String xsdName, int externalListIndex) throws ADMHivitizerException {
        // The short name is built from the normalized, conditionally prefixed name. The map key is
        // the raw XSD name with the selector's prefix always added.
        String shortenedName = retrieveShortName(xsdName, externalListIndex);
        
        String xsdBasedColumnName = prependIN1OUTPrefix(xsdName, externalListIndex); // (EDITABLE?)
        if (! isColumnNameUsed(xsdBasedColumnName, shortenedName)) {
            // all good: so add to our 'set of used column names'
            _hivitizedColumnNames.put(xsdBasedColumnName, shortenedName);
            return shortenedName;
        }

        // We've got a problem: the hivitized name is not unique. This is not accepted by HDP.
        String errorMessage = String.format(
                "Field '%s' in XSD cannot be used as a unique column name - please rename it (in table '%s'; payload code=%d).",
                xsdName, _tableNameAsScope, externalListIndex);
        _logger.warn(errorMessage);  // logged as WARN (rather than ERROR) as the user can rename the field
        _logger.warn("Short name: {}", shortenedName);
        _logger.warn("is already occupied by: {}", findXsdName(shortenedName));
        
        return null;
        
    }
    
    public String retrieveShortName(String longName, int externalListIndex) {
        // longName must not be null. Normalizing before the prefix check lets "In1..." or "OUT..."
        // count as already prefixed.
        longName = longName.replaceAll("\\W", "_").toLowerCase();
        longName = prependIN1OUTPrefixIfNotExists (longName, externalListIndex);
        return mangleName(longName, externalListIndex);
    }

    /**
     * prefixes the string with prefix if not yet existed
     * @param inputTableOrColumnName
     * @param inputOrOutputSelector
     * @return the newly decorated String
     */
    protected String prependIN1OUTPrefixIfNotExists (String inputTableOrColumnName,
            int inputOrOutputSelector) {
        // The test matches "in1" or "out" without the underscore and ignores the selector, so a
        // name such as "output_code" gets no prefix.
        if ((inputTableOrColumnName.startsWith("in1")) || (inputTableOrColumnName.startsWith("out")))
            return inputTableOrColumnName;
        
        switch (inputOrOutputSelector) {
        
        case 1:
            return _PREFIX_STRING_IN1 + inputTableOrColumnName;
            
        case 2:
            return _PREFIX_STRING_OUT + inputTableOrColumnName;
            
        default:
            return inputTableOrColumnName;
            
        } // end switch
    }

}
