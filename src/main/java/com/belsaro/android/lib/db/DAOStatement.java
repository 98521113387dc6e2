/*
 * Holds SQL text and its positional parameters as strings, in the form SQLiteDatabase.rawQuery and
 * execSQL take them. prepareStatement sizes the parameter array from the count of question marks,
 * and the setters fill it by 1-based index.
 */
package com.belsaro.android.lib.db;

import com.belsaro.android.lib.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DAOStatement
{
	private String sql = null;
	private String[] params = null;
	private SimpleDateFormat sdf = null;

	private DAOStatement(String sql, int paramCount)
	{
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		this.sql = sql;
		params = new String[paramCount];
	}

	public static DAOStatement prepareStatement(String sql)
	{
		// For example, two markers give params a length of 2, so setInt(1, 5) stores "5" in
		// params[0], and index 3 throws ArrayIndexOutOfBoundsException.
		int i = StringUtil.countOccurrences(sql, "?");
		return new DAOStatement(sql, i);
	}


	public String getQuery()
	{
		return sql;
	}

	public String[] getParams()
	{
		return params;
	}



	public void setInt(int parameterIndex, int value) throws Exception
	{
		params[parameterIndex - 1] = String.valueOf(value);
	}

	public void setString(int parameterIndex, String value) throws Exception
	{
		params[parameterIndex - 1] = value;
	}

	public void setLong(int parameterIndex, long value) throws Exception
	{
		params[parameterIndex - 1] = String.valueOf(value);
	}

	public void setDouble(int parameterIndex, Double value) throws Exception
	{
		// A null Double is stored as null, so it binds as SQL NULL.
		params[parameterIndex - 1] = value == null ? null : String.valueOf(value);
	}

	public void setDate(int parameterIndex, Date date) throws Exception
	{
		String sDate = "";
		try
		{
			// A null date makes format throw, which is caught here, so an empty string is bound
			// instead.
			sDate = sdf.format(date);
		}
		catch (Exception e)
		{
		}
		params[parameterIndex - 1] = sDate;
	}

	public void close()
	{
		// getQuery and getParams return null after this call.
		sql = null;
		params = null;
	}

	public String toString()
	{
		String s = "SQL : " + sql;
		for (int i = 0; i < params.length; i++)
		{
			s = s + "\nPARAM " + i + " : " + params[i];
		}
		return s;
	}
}
