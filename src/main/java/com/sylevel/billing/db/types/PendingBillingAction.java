/*
 * Holds one billing action record: a purchase token, whether it is to be consumed or acknowledged,
 * the last error code and message, and a processed flag. The numeric id comes from SQLType, and
 * setters fill fields one at a time, so an unset field keeps its Java default (null, zero or
 * false). toString prints every field for logging.
 */
package com.sylevel.billing.db.types;

import androidx.annotation.NonNull;

public class PendingBillingAction extends SQLType
{
    public enum Type
    {
        Unknown,
        Consume,
        Acknowledge
    }

    private String mToken;
    private int mErrorCode;
    private String mErrorMessage;
    /**
     * Null until setType is called; Unknown is a separate enum value, not the default.
     */
    private Type mType;
    private boolean mIsProcessed;


    public int getErrorCode()
    {
        return mErrorCode;
    }


    public String getErrorMessage()
    {
        return mErrorMessage;
    }


    public String getToken()
    {
        return mToken;
    }


    public Type getType()
    {
        return mType;
    }


    public boolean isProcessed()
    {
        return mIsProcessed;
    }


    public void setErrorCode(int errorCode)
    {
        mErrorCode = errorCode;
    }


    public void setErrorMessage(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }


    public void setIsProcessed(boolean isProcessed)
    {
        mIsProcessed = isProcessed;
    }


    public void setToken(@NonNull String mToken)
    {
        this.mToken = mToken;
    }


    public void setType(Type type)
    {
        mType = type;
    }


    @NonNull
    @Override
    public String toString()
    {
        // Token and error message are wrapped in single quotes so an empty or null value stays
        // visible in logs.
        return "PendingBillingAction{" +
               "mType=" + mType + ", " +
               "mToken=\'" + mToken + "\'" + ", " +
               "mErrorCode=" + mErrorCode + ", " +
               "mErrorMessage=\'" + mErrorMessage + "\'" + ", " +
               "mIsProcessed=" + mIsProcessed +
               "}";
    }
}
