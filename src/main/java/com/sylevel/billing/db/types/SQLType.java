/*
 * Base for stored records: carries the numeric row id and makes subclasses Serializable.
 */
package com.sylevel.billing.db.types;

import java.io.Serializable;

public class SQLType implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Zero until setId is called.
     */
    private long mId;


    protected SQLType()
    {

    }


    public long getId()
    {
        return mId;
    }


    public void setId(long id)
    {
        mId = id;
    }
}
