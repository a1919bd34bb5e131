/*
 * Serializable base for stored rows, holding the row id; SQLTable treats an id of 0 or below as
 * not stored.
 */
package com.sylevel.feedback.db;

import java.io.Serializable;

public class SQLType implements Serializable {
    private static final long serialVersionUID = 1L;

    protected SQLType() {}

    private long m_id;

    public long getId() {
        return m_id;
    }

    public void setId(long id) {
        m_id = id;
    }
}
