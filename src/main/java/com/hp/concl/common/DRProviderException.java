package com.hp.concl.common;

import com.hp.cmomc.CMProviderException;

/**
 * A DRProviderException indicates an error returned by the SG Cluster Manager.
 * For the purposes of error handling in DR, the only essential detail is the errno.
 * So the implementation here wraps a CMProviderException in a SentryException
 * (a Disaster Recovery class) and keeps the original to provide its errno.
 */
public class DRProviderException extends SentryException {
    /**
     * Kept so getError can read the errno directly.
     */
    private CMProviderException originalException;

    public DRProviderException(String msg, CMProviderException e, String details) {
	super(msg, e, details);
	originalException = e;
    }


    public DRProviderException(String msg, CMProviderException e) {
	super(msg, e);
	originalException = e;
    }


    public DRProviderException(CMProviderException e) {
	super(e);
	originalException = e;
    }


    /**
     * Throws NullPointerException if the exception was built with a null CMProviderException.
     */
    public int getError() {
	return originalException.getErrno();
    }
}
