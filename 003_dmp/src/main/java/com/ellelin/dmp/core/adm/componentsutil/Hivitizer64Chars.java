package com.ellelin.dmp.core.adm.componentsutil;

import com.ellelin.dmp.core.adm2.exception.ADMHivitizerException;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instantiate a separate Hivitizer64Char object for each table
 * 
 */

public class Hivitizer64Chars implements Serializable {

    //=========================================================================
    //  SHORTEN column names to max 64 characters
    //=========================================================================
    
    // table name
    protected static final int SHORTENED_FIRST_PART_LENGTH = 6;  // (editable)
    protected static final int SHORTENED_LAST_PART_LENGTH = 58;  // (editable)
    /**
     * The 64-character shortener keeps the first 6 and last 58 characters and drops the middle
     * without any marker. Editing either constant changes the maximum column-name length.
     */
    protected static final int HIVITIZER_MAX_LENGTH = SHORTENED_FIRST_PART_LENGTH + SHORTENED_LAST_PART_LENGTH;  // 6+0+58 = 64 characters

    
    protected static final Logger _logger = LoggerFactory.getLogger(Hivitizer64Chars.class);

    /**
     * This is the scope for uniqueness. It appears in the clash warning and is hivitized by
     * getMangledTableName.
     */
    @Nonnull
    protected String _tableNameAsScope; // HDP-scoped table name
    
    //  KEYS are XSD names with the in1_/out_ prefix
    //  VALUES are the hivitized column names
    @Nonnull protected Map<String, String> _hivitizedColumnNames = new LinkedHashMap<>();

    
    //====================================================================================
    //  Public methods
    //====================================================================================
    
    public Hivitizer64Chars(String tableNameAsScope) {
        // Uniqueness holds only within one instance, so use one instance per table. The map starts
        // empty.
        _tableNameAsScope = tableNameAsScope;
    }

    public String getMangledTableName() {
        return mangleIntoTableName(_tableNameAsScope);
    }
    
    //---------------------------------------------------------------------------------------
    // mangleIntoColumnName_enforceUniqueness()
    //---------------------------------------------------------------------------------------
    //   Example:
    //     xsdName = "Vintage.Decision"
    //     HDP-hivitized columnName = "in1_vintage_decision"
    //---------------------------------------------------------------------------------------
    
    // MAIN FUNCTION
    public String mangleIntoColumnName_enforceUniqueness (String xsdName, int externalListIndex) throws ADMHivitizerException {
        
        // Example: ("Vintage.Decision", 1) gives "in1_vintage_decision".
        String newHivitizedName = mangleIntoColumnName(xsdName, externalListIndex);
        
        _logger.debug("{}:{}", xsdName, newHivitizedName);
        
        // error checking
        String xsdBasedColumnName = prependIN1OUTPrefix(xsdName, externalListIndex); // (EDITABLE?)
        // A clash happens when this prefixed XSD name is already registered, or when a different
        // name mapped to the same result. That covers names differing only in case or punctuation,
        // and long names sharing their first 6 and last 58 characters.
        if (! isColumnNameUsed(xsdBasedColumnName, newHivitizedName)) {
            // all good: so add to our 'set of used column names'
            _hivitizedColumnNames.put(xsdBasedColumnName, newHivitizedName);
            return newHivitizedName;
        }

        // We've got a problem: the hivitized name is not unique. This is not accepted by HDP.
        String errorMessage = String.format(
                "Field '%s' in XSD cannot be used as a unique column name - please rename it (in table '%s'; payload code=%d).",
                xsdName, _tableNameAsScope, externalListIndex);
        _logger.warn(errorMessage);  // logged as WARN (rather than ERROR) as the user can rename the field
        _logger.warn("Short name: {}", newHivitizedName);
        _logger.warn("is already occupied by: {}", findXsdName(newHivitizedName));
        
        // On a clash nothing is registered and null is returned instead of throwing, so callers
        // must check for null.
        return null;
        
    }
 
    /**
     * Linear scan over the map. Returns the first XSD name that produced this hivitized name, or
     * null if there is none.
     */
    protected String findXsdName (String hivitizedName) {
        for (Map.Entry<String, String> entry : _hivitizedColumnNames.entrySet()) {
            if (hivitizedName.equals(entry.getValue()))
                return entry.getKey();
        }
        
        return null;
    }
    
    
    //====================================================================================
    //  Protected and Private methods
    //====================================================================================

    
    //------------------------------------------------------------------------------------
    //  mangleIntoTableName()
    //------------------------------------------------------------------------------------
    
    public static String mangleIntoTableName (@Nullable String originalTableName) {
        
        //------------------------------------
        //  hivitize into what is our table name
        //------------------------------------
        return hivitizeIdentifierWithUnderscores(originalTableName);
    }

    
    //------------------------------------------------------------------------------------
    //  mangleIntoColumnName()
    //------------------------------------------------------------------------------------
    //      H (xsdName) = in1_vintage_decision
    //------------------------------------------------------------------------------------
    
    public static String mangleIntoColumnName (String xsdName, int externalListIndex) {
        //-------------------------------------------
        //  in1_ , out_
        //-------------------------------------------
        String columnName = prependIN1OUTPrefix(xsdName, externalListIndex);
        
        //-------------------------------------------
        //  hivitize into what is our name
        //-------------------------------------------
        columnName = hivitizeIdentifierWithUnderscores(columnName);
        return columnName;
    }

    //------------------------------------------------------------------------------------
    //  prependIN1OUTPrefix()
    //------------------------------------------------------------------------------------
    //  Example:
    //      IN = vintage_decision   [selector=1]
    //      result = in1_vintage_decision
    //
    //  OTHER EXAMPLE:
    //      IN = shop_age_group_code[]    [selector=2]
    //      result = out_shop_age_group_code[]
    //------------------------------------------------------------------------------------
    
    public static String prependIN1OUTPrefix (String inputTableOrColumnName,
                                              int inputOrOutputSelector) {
        // Selector 1 adds "in1_" and 2 adds "out_". Any other value leaves the name unprefixed.
        switch (inputOrOutputSelector) {
        
        case 1:
            return _PREFIX_STRING_IN1 + inputTableOrColumnName;
            
        case 2:
            return _PREFIX_STRING_OUT + inputTableOrColumnName;
            
        default:
            return inputTableOrColumnName;
            
        } // end switch
    }

    //---------------------------------------------------------------------------------------
    //  hivitizeIdentifierWithUnderscores()
    //---------------------------------------------------------------------------------------
    //  Hivitize =	(1) replace every character other than letters, digits and '_' with '_'.
    //                  Example:
    //                      IN = '...$%^...'
    //                      OUT = '...___...'
    //
    //              (2) change capital letters into lowercase
    //              (3) shorten the result to at most 64 characters
    //---------------------------------------------------------------------------------------
    
    @Nullable
    public static String hivitizeIdentifierWithUnderscores(@Nullable String inputString) {
        // Null or empty input returns null. An empty name with a selector other than 1 or 2
        // therefore maps to null.
        if ((inputString == null) || inputString.isEmpty()) {
            return null;
        }
        
        String result = inputString.replaceAll("\\W", "_").toLowerCase();
        result = shortenIdentifierTo64Chars(result);
        return result;
    }
    
    //----------------------------------------------------------------
    //  Shorten identifier to at most 64 characters
    //----------------------------------------------------------------
    // MUST BE Size(inPart1) + Size(inPart2) = 64 !!!
    
    private static final StringShortener shortener64Max =
            new StringShortener(SHORTENED_FIRST_PART_LENGTH, "", SHORTENED_LAST_PART_LENGTH);
    
    /**
     * Static and synchronized, so calls from every instance take turns on the Hivitizer64Chars
     * class lock.
     */
    @Nonnull
    private static synchronized String shortenIdentifierTo64Chars (@Nonnull String inputString) {
        return (Hivitizer64Chars.shortener64Max.shorten(inputString));
    }
    

//------------------------------------------------------------------------------------
//  isColumnNameUsed()
//------------------------------------------------------------------------------------
//  Checks if fromXsdName already exists in the hivitizedColumnNames,
//  or if newHivitizedName is already taken
//------------------------------------------------------------------------------------

    protected boolean isColumnNameUsed (@Nonnull String fromXsdName, @Nonnull String newHivitizedName) {
        // A null argument reports "not used", so the caller goes on to register it.
        if ((fromXsdName == null) || (newHivitizedName == null))
            return false;
        // containsValue scans every value, so each check is linear in the number of registered
        // columns.
        return (_hivitizedColumnNames.containsKey(fromXsdName)) || (_hivitizedColumnNames.containsValue(newHivitizedName));
    }
    

    //------------------------------------------------------------------------------------
    // Constants used in mangleIntoColumnName()
    //------------------------------------------------------------------------------------
    
    protected static final String _PREFIX_STRING_IN1 = "in1_";
    protected static final String _PREFIX_STRING_OUT = "out_";

    
}
