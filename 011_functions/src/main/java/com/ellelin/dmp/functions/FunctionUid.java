/*
 * Identifies a function by a namespace and a function id. It is built from the two parts or parsed
 * from a "namespace/functionId" string, and toString renders it back in that form. Equality and
 * hashing use both parts.
 */
package com.ellelin.dmp.functions;

import java.util.Objects;

/**
 * Implements Function Identifier from the following string format: namespace/functionId
 * 
 *
 */
public class FunctionUid{
	private String _namespace;
	private String _functionId;

	public static FunctionUid fromString(String uid) {
	    return new FunctionUid(uid);
    };

    private FunctionUid(){};

    public FunctionUid(String namespace, String functionId) {
        if(namespace == null || functionId == null) {
            throw new IllegalArgumentException("Namespace and function ID must not be null.");
        }

        _namespace = namespace;
        _functionId = functionId;
    }

    FunctionUid(String uid) {
        if (uid == null) {
            throw new IllegalArgumentException("ID cannot be null");
        }

        // Splits at the first slash only: "ns/a/b" gives namespace "ns" and function id "a/b".
        int idx = uid.indexOf('/');
        if (idx < 0) {
            throw new IllegalArgumentException("Qualified ID must be in the form \"namespace/functionId\"");
        }

        _namespace = uid.substring(0, idx);
        _functionId = uid.substring(idx+1);
    }

    public String getNamespace() {
        return _namespace;
    }

    public String getFunctionId() {
        return _functionId;
    }

    /**
     * Built from both mutable fields, so calling a setter changes the hash; an instance used as a
     * map key must not be changed.
     */
    @Override
	public final int hashCode() {
		return Objects.hash(_namespace, _functionId);
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		// The null-tolerant comparisons below cover the private constructor, which leaves both
		// fields null.
		if (o == null || (o instanceof FunctionUid == false)) return false;
		
		FunctionUid uid = (FunctionUid)o;
		return (_namespace != null ? _namespace.equals(uid._namespace) : uid._namespace == null) &&
				(_functionId != null ? _functionId.equals(uid._functionId) : uid._functionId == null);
	}

    @Override
    public String toString() {
        return this._namespace + "/" + this._functionId;
    }

    public void setNamespace(String _namespace) {
		this._namespace = _namespace;
	}

	public void setFunctionId(String _functionId) {
		this._functionId = _functionId;
	}    
}
