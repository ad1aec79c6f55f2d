/*
 * Stores one object as indented JSON at a single file path and reads it back into a requested
 * class. Both directions use one mapper that ignores unknown properties, and any read or write
 * failure is logged and rethrown as an unchecked exception.
 */
package com.ellelin.dmp.core;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONPersistence 
{
  private String filePath;
  
  private ObjectMapper objectMapper;
  private static Logger _logger = LoggerFactory.getLogger(JSONPersistence.class);

  public JSONPersistence(String filePath)
  {
    this.filePath = filePath;
    this.objectMapper = new ObjectMapper();
    objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }
  
  /**
   * Returns null when the file does not exist, so callers must handle "nothing saved yet"; a file
   * that exists but fails to parse throws instead.
   */
  public <T> T load(Class<T> clazz)
  {
    File file = new File( this.filePath );
    if ( file.exists() )
    {
      try
      {
        return objectMapper.readValue(file, clazz);
      }
      catch (Exception e) 
      {
        _logger.error( "Unable to load " + clazz + " from " + this.filePath , e);
        throw new RuntimeException(e);
      } 
    }
    
    return null;
  }

  /**
   * Creates missing parent directories first; a bare file name has no parent and resolves against
   * the working directory. Existing content is replaced.
   */
  public void save(Object obj)
  {
    try
    {
      File file = new File( this.filePath );
      File parent = file.getParentFile();
      if ( parent != null )
      {
        parent.mkdirs();
      }
      objectMapper.writer()
                  .writeValue(file, obj);
    }
    catch (Exception e) 
    {
      _logger.error( "Unable to save " + obj.getClass().getName() + " to " + this.filePath , e);
      throw new RuntimeException(e);      
    } 
  }
}
