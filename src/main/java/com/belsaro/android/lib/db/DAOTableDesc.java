/*
 * Describes one table: its numeric id, its name, its comma-separated column list and the name of
 * its modified-flag field. The constructor derives the column count and a copy of the column list
 * with each column prefixed by the table name.
 */
package com.belsaro.android.lib.db;

import com.belsaro.android.lib.util.StringTokenizer;

public class DAOTableDesc
{
	public final int id;
	public final String name;
	public final String columns;
	public final String columnscompletename;		// ALL the columns with prefis -> table.column1, table.column2, ecc ...
	public final String modifiedFieldName;

	private int columnsCount;
	
	
	public DAOTableDesc(int id, String name, String cols, String modifiedFieldName)
	{
		this.id = id;
		this.name = name;
		columns = cols;
		this.modifiedFieldName = modifiedFieldName;

		// For example, name "t" with cols "a,b" gives a count of 2 and columnscompletename
		// "t.a,t.b".
		StringTokenizer stk = new StringTokenizer(columns, ",");
		columnsCount = stk.size();

	
		String ccomplete = "";
		String column = "";
		boolean first = true;
		while (stk.hasMoreElements())
		{
			column = stk.nextString();
			if (first)
			{
				first = false;
				ccomplete = ccomplete + name + "." + column;
			}
			else
			{
				ccomplete = ccomplete + "," + name + "." + column;
			}
		}
		
		columnscompletename = ccomplete;
	}
	
	public int getColumnsCount()
	{
		return columnsCount;
	}
}
