/*
 * Checked exception with only the default constructor, so it carries no message.
 */
package com.ellelin.dmp.core.component.util;

public class UnableToDeserializeException extends Exception {

}
