package com.ellelin.dmp.core.security.jwk.enums;

/** Key algorithms of the JSON Web Keys used to sign JWTs */
public enum IamJwkAlg {
	EC
}
