package com.ellelin.dmp.core.component;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Icon is an icon of a component.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Icon extends NamedElement {
}
