/*
 * Instantiates a class by name through its no-argument constructor and returns it only if it is
 * assignable to the requested type.
 */
package com.ellelin.dmp.core;

import java.lang.reflect.Constructor;

public class ObjectFactory
{
  public static <T> T createInstance( Class<T> theInterface, String className )
  {
    try
    {
      Class implClass = Class.forName(className);
      Constructor constructor = implClass.getDeclaredConstructor();
      T instance = (T)constructor.newInstance();
      // The instance is built before this check, so its constructor runs even for a mismatched
      // class. The mismatch exception is caught below and wrapped again, so callers find the
      // message in the cause.
      if ( theInterface.isAssignableFrom( instance.getClass()) )
      {
        return instance;
      }
      else
      {
        throw new RuntimeException( Messages.getFormattedString("ObjectFactory.ERROR_WRONG_IMPLEMENTATION", //$NON-NLS-1$ 
                                                                 className , 
                                                                 theInterface.getName() ) );
      } 
    }
    catch (Exception e)
    {
      throw new RuntimeException( e );
    } 
  }
}
