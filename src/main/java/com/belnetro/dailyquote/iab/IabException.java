package com.belnetro.dailyquote.iab;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has associated with it an IabResult representing the failure that was encountered.
 */
public class IabException extends Exception {
    IabResult mResult;

    /**
     * Every constructor ends in the (IabResult, Exception) one. That one takes the message from
     * the result, so the result must not be null.
     */
    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
