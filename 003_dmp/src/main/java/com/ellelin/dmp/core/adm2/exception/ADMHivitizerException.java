/*
 * Unchecked exception that can also report which column was not unique and an integer payload-type
 * code. Both are set through the three-argument constructor or through the setters.
 */
package com.ellelin.dmp.core.adm2.exception;

import javax.annotation.Nullable;

public class ADMHivitizerException extends RuntimeException {
	private static final long serialVersionUID = 7575627291242847381L;
    @Nullable
    private String nonUniqueColumnName;
    /**
     * Stays 0 unless the three-argument constructor or the setter assigns it; the column name
     * likewise stays null.
     */
    private int inputOrOutputPayloadType;

    public ADMHivitizerException() {
        super();
    }

    public ADMHivitizerException(String message) {
        super(message);
    }

    /**
     * Both extra values go through the public setters, so any logic added to those setters also
     * applies here.
     */
    public ADMHivitizerException(String message, String causedColumnName, int inputOrOutputPayloadType) {
		super(message);
        this.setNonUniqueColumnName(causedColumnName);
		this.setInputOrOutputPayloadType(inputOrOutputPayloadType);
	}

    public ADMHivitizerException(Throwable cause) {
        super(cause);
    }

    public ADMHivitizerException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getNonUniqueColumnName() {
        return nonUniqueColumnName;
	}

    public void setNonUniqueColumnName(String nonUniqueColumnName) {
        this.nonUniqueColumnName = nonUniqueColumnName;
	}
	
	public int getInputOrOutputPayloadType() {
		return inputOrOutputPayloadType;
	}

	public void setInputOrOutputPayloadType(int inputOrOutputPayloadType) {
		this.inputOrOutputPayloadType = inputOrOutputPayloadType;
	}
}
