package com.ellelin.dmp.core.adm.dao;

public class RegistrationException extends Exception {

	private static final long serialVersionUID = -6340518763317253706L;

	public RegistrationException(Throwable t) {
		super(t);
	}

}
