/*
 * Adds no members of its own and behaves just as DescriptorElement.
 */
package com.ellelin.dmp.component.descriptor;

public class RevisionDescriptor extends DescriptorElement {

}
