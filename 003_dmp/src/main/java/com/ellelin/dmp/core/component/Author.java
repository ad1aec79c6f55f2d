package com.ellelin.dmp.core.component;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Author is an author of a component.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Author extends NamedElement {
}
