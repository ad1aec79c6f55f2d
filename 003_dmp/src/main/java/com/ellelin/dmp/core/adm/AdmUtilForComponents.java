package com.ellelin.dmp.core.adm;

import com.ellelin.dmp.core.adm.componentsutil.AdmUtilForComponentsImpl;

import javax.annotation.Nullable;

/**
 * utility functions for ADM funcs to be used in dmp components 
 *
 */
public class AdmUtilForComponents {

    /**
     * Maximum length of a hivitized table name, as documented on the methods below.
     */
    public static final int SHORTENER_MAX_STRING_LENGTH = 128;
    
    /**
     * Hivitizes the table name.  in case the table name is too long, a table name with a shorter name will be created.
     * <p>
     * Max table name has 128 characters.
     * 
     * @param rawFullTableName   - The table name as it should be before hivitizing it 
     * @return hivitized table name
     */
    public static String hivitizeTableName(@Nullable String rawFullTableName) {
        
        String finalTableName = new AdmUtilForComponentsImpl()
                .hivitizeTableName_max128chars(rawFullTableName);
        
        return finalTableName;
    }

    /**
     * Hivitizes the table name with an extra prefix. in case the table name is too long, a table name with a shorter name will be created.
     * <p>
     * Max table name has 128 characters.
     * 
     * @param arrayTableNamePrefix  may be null if no prefix is used
     * @param rawFullTableName   - The table name as it should be before hivitizing it 
     * @return hivitized table name
     */
    public static String hivitizeTableName(@Nullable String arrayTableNamePrefix, @Nullable String rawFullTableName) {
        
        String finalTableName = new AdmUtilForComponentsImpl()
                .hivitizeTableName_max128chars(arrayTableNamePrefix, rawFullTableName);
        
        return finalTableName;
    }
    

    /**
     * calls {@link #hivitizeTableName(String)} for each element of the given table names array
     * 
     * @param rawFullTableNames
     * @return an array containing all hivitized table names.<br>
     *           will be empty if input is null or is empty.
     */
    public static String [] hivitizeTableNames(String... rawFullTableNames) {
        // Null or empty input yields an empty array, never null.
        if (rawFullTableNames == null || rawFullTableNames.length == 0)
            return new String[] {};
        
        String[] result = new String[rawFullTableNames.length];
        // The result keeps input order, and each element is hivitized on its own. A null element
        // is passed on to hivitizeTableName, which accepts null.
        for (int i = 0 ; i < rawFullTableNames.length ; ++i) {
            final String oneHivitizedTableName = hivitizeTableName(rawFullTableNames[i]);
            result[i] = oneHivitizedTableName;
        }
        
        return result;
    }

}
