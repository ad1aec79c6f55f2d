package com.ellelin.dmp.manager.model;

/**
 * Thrown when a lock cannot be acquired because another lock is held; its message names the lock held, if known.
 */
public class LockAcquisitionException extends Exception {

	private static final long serialVersionUID = -2404540861394958166L;

	public LockAcquisitionException(LockEntry lockEntry) {
		super(Messages.getFormattedString("LockAcquisitionException.LOCK_HELD", lockEntry)); //$NON-NLS-1$
	}
}
