package com.ellelin.dmp.core.adm.componentsutil;

import javax.annotation.Nullable;

/**
 * General utility for shortening an input string to a fixed output length.
 * <br>
 * Introduction:<br>
 * Instead of chopping off the identifier
 *   [ABC...xyz] with length N characters<br>
 * if N >= (A + C), drop the middle N - A - C symbols<br>
 * and replace them with special B symbols.<br>
 * &nbsp;<br>
 * CASE N >= A + C:
 *    [ABC...|...|xyz] ==> [AB...b...yz] with fixed length A+B+C
 * &nbsp;<br>
 * CASE N < A + C:
 *    [ABC...|...|xyz] ==> [ABC...xyz]
 */
public class StringShortener {
    
    /**
     * Field order follows the A, B, C layout of the output.
     */
    private int _prefixLength;             // Length A
    @Nullable private String _middleText;  // Length B
    private int _suffixLength;             //        C
    
    /**
     * Negative lengths are rejected. A null middle text becomes "", so maxLength() equals A + C.
     */
    public StringShortener(int prefixLength, @Nullable String middleText, int suffixLength) {
        if (prefixLength < 0)
            throw new IllegalArgumentException("Param 'A' cannot be negative");
        if (suffixLength < 0)
            throw new IllegalArgumentException("Param 'C' cannot be negative");
        _prefixLength = prefixLength;
        _middleText = (middleText == null) ? "" : middleText;
        _suffixLength = suffixLength;
    }

    public int maxLength() {
        return _prefixLength + _middleText.length() + _suffixLength;
    }
    
    public String shorten(@Nullable String inputString) {
        // Return input string if "A + C > inputString.length()"
        // (the string is too short to be chopped)
        if ((inputString == null) || (inputString.length() < 1))
            return inputString;
        
        // Input shorter than A + C is returned as is. Any other input produces exactly A + B + C
        // characters. Example: A=6, B="", C=58 on 100 characters keeps indexes 0..5 and 42..99.
        if (inputString.length() < (_prefixLength + _suffixLength))
            return inputString;
        
        String substringA = inputString.substring(0, _prefixLength); // 0-based indexing
        
        int inputStringStartingIndexForC = inputString.length() - _suffixLength; // 0-based indexing
        if (inputStringStartingIndexForC < 0)
            return inputString; // paranoid coding that should never be reached
        String substringC = inputString.substring(inputStringStartingIndexForC); // C
        
        // prepare the output: A+B+C gets the outStringRep
        String outStringRep = substringA + _middleText + substringC;
        
        return (outStringRep);
    }
    
    
}
