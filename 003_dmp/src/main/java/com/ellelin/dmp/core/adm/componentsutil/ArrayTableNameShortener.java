package com.ellelin.dmp.core.adm.componentsutil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the first (prefix length + 12) characters, then inserts "_" + a 7-character hash + "_",
 * then keeps as many trailing characters as bring the total to 128.
 */
class ArrayTableNameShortener {
    
    static final Logger _logger = LoggerFactory.getLogger(ArrayTableNameShortener.class);

    //-------------------------------------------------------------------
    //  Shorten a table name to at most 128 characters
    //-------------------------------------------------------------------
    @Nonnull
    public String shorten(@Nonnull String inputString, @Nullable String namePrefix) {
        // Return input string if "128 >= inputString.length()"
        // (the string is too short to be chopped)
        
        if ((inputString == null) || (inputString.length() <= 128)) {
            AdmUtilForComponentsImpl._logger.debug("ArrayTableNameShortener (128char name mangler) NOT used on this short name: {}", inputString);
            return inputString;
        }
        
        AdmUtilForComponentsImpl._logger.debug("ArrayTableNameShortener (128char name mangler) activated on this table name: {}", inputString);
        
        //---------------------------------------------------------------
        //  Do more sophisticated shortening
        //---------------------------------------------------------------
        int lengthOfIntactPrefixOfBaseName = 12;    // (EDITABLE)
        // Worked numbers: prefix "in1_abc_def_" has 12 characters, so the intact part is 24
        // characters, the middle is 9 and the tail is 128 - 24 - 9 = 95.
        int lengthOfEndpointPrefix =  (namePrefix == null) ? 0 : namePrefix.length();
        int lengthOfIntactPrefix = lengthOfEndpointPrefix + lengthOfIntactPrefixOfBaseName;
        
        // The hash is taken over the whole name. Two long names that share head and tail still get
        // different middles unless their hashes collide.
        String middleInsertionText = getMiddleInsertionText(inputString); // "_" + 7 hash chars + "_"
        
        // Length of the tail substring = 128 - A - b
        int lengthOfTailSubstring = 128 - lengthOfIntactPrefix - middleInsertionText.length();
        
        StringShortener shortenerHelper = new StringShortener(lengthOfIntactPrefix, middleInsertionText, lengthOfTailSubstring);
        assert(shortenerHelper.maxLength() == 128);
        return (shortenerHelper.shorten(inputString));
        
    }
    
    //-------------------------------------------------------------------
    //  Create Middle insertion text
    //-------------------------------------------------------------------
    private static int FIXED_LENGTH_HASH = 7;    // EDITABLE

    String getMiddleInsertionText(@Nonnull String inputString) {
        // Note: 'b' length is fixed. I think we need to do more tests to tune
        // it. 'b' is currently 9 characters long, but maybe it should be 8 or 10.
        
        int stringHash = inputString.hashCode();
        // Negating keeps a '-' sign out of the base-36 text.
        if (stringHash < 0) {
            stringHash = stringHash * -1;
        }
        // A non-negative int has at most 6 base-36 digits, since 36^6 exceeds 2^31.
        String base36String = Integer.toString(stringHash, 36);
        
        if (base36String.length() > FIXED_LENGTH_HASH)
            base36String = base36String.substring(0, FIXED_LENGTH_HASH);
        // Right-padding fixes the width at 7, e.g. hash 36 gives "10" and then "1000000". The
        // tail-length arithmetic in shorten() depends on the middle always being 9 characters.
        String paddedString7chars = StringUtils.rightPad(base36String, FIXED_LENGTH_HASH, '0');
        assert(paddedString7chars.length() == FIXED_LENGTH_HASH);
        
        return (AdmUtilForComponentsImpl.UNDERSCORE_CHAR + paddedString7chars + AdmUtilForComponentsImpl.UNDERSCORE_CHAR);
    }

}
