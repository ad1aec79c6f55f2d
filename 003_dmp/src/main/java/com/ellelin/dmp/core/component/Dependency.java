package com.ellelin.dmp.core.component;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Dependency is something a component or a contribution depends on. A kind registered with
 * KindAwareDeserializer.registerKind reads into a Dependency (or a subclass).
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Dependency extends NamedElement {
}
