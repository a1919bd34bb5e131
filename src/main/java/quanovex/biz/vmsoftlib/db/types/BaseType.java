package quanovex.biz.vmsoftlib.db.types;

import java.io.Serializable;

/**
 * ID Base class
 * <p>
 * Serializable for inherited classes
 */
public class BaseType implements Serializable
{
	private static final long serialVersionUID = 1;

	/**
	 * Zero means not yet stored; BaseTable rejects IDs at or below zero for update and delete.
	 */
	protected int m_nId;

	protected BaseType()
	{
	}

	/**
	 * 
	 * @return m_nId
	 */
	public int getId()
	{
		return m_nId;
	}

	/**
	 * @param id the ID to set
	 */
	public void setId( final int id )
	{
		m_nId = id;
	}

}
