/*
 * Wraps an Android Cursor so DAO code can read rows by column index or by name while moving the
 * position with first, next, previous and last. The name-based getters look up the index with
 * getColumnIndex and delegate to the index-based ones. Strings pass through StringUtil.trim. Dates
 * are stored as text in the same yyyy-MM-dd HH:mm:ss.SSS pattern that DAOStatement.setDate writes,
 * so values round-trip between the two classes.
 */
package com.belsaro.android.lib.db;

import android.database.Cursor;

import com.belsaro.android.lib.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DAOResultset
{
	private Cursor cr = null;
	private int columnsCount = 0;
	private SimpleDateFormat sdf = null;

	public DAOResultset(Cursor cr)
	{
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		this.cr = cr;
		// The column count is read once here; if the lookup fails it stays 0.
		try { columnsCount = cr.getColumnNames().length; }catch (Exception e){}
	}

	
	public boolean first()
	{
		// False when the cursor is empty.
		return cr.moveToFirst();
	}

	
	public boolean next()
	{
		return cr.moveToNext();
	}

	public boolean previous()
	{
		return cr.moveToPrevious();
	}

	public boolean last()
	{
		return cr.moveToLast();
	}

	
	public void close()
	{
		cr.close();
	}
	
	

	
	public int getColumnIndex(String columnName)
	{
		return cr.getColumnIndex(columnName);
	}
	
	/**
	 * Return the number of columns
	 */
	public int getColumnsCount()
	{
		return columnsCount;
	}

	

	/**********************************************************************
	 * Retrieve data from the result set by column index 
	 **********************************************************************/
	public String getString(int columnIndex)
	{
		return StringUtil.trim(cr.getString(columnIndex)); 
	}

	public int getInt(int columnIndex)
	{
		return cr.getInt(columnIndex);
	}

	public long getLong(int columnIndex)
	{
		return cr.getLong(columnIndex);
	}

	public double getDouble(int columnIndex)
	{
		return cr.getDouble(columnIndex);
	}

	public Date getDate(int columnIndex)
	{
		String sDate = getString(columnIndex);
		// Falls back to the epoch, Date(0), when the text does not match the pattern or parsing
		// fails for any other reason.
		Date d = new Date(0);
		try
		{
			d = sdf.parse(sDate);
		}
		catch (Exception e)
		{
		}
		return d;
	}

	
	
	
	/**********************************************************************
	 * Retrieve data from the result set by column Name
	 **********************************************************************/

	public String getString(String columnName)
	{
		return getString(cr.getColumnIndex(columnName)); 
	}

	public int getInt(String columnName)
	{
		return getInt(cr.getColumnIndex(columnName)); 
	}

	public long getLong(String columnName)
	{
		return getLong(cr.getColumnIndex(columnName)); 
	}

	public double getDouble(String columnName)
	{
		return getDouble(cr.getColumnIndex(columnName)); 
	}

	public Date getDate(String columnName)
	{
		return getDate(cr.getColumnIndex(columnName)); 
	}
}
