/*
 * Base class for table access objects on an Android SQLiteDatabase. A subclass supplies the row
 * mapping and the SQL for insert, update, delete and bulk insert-or-replace, and this class runs
 * the queries. A query starts with setPrepareQuery, which replaces the shared pstmt. Parameters
 * are then bound on the returned DAOStatement, and one of the execute methods runs it through
 * rawQuery or execSQL. executeOneQuerySQL and executeQuerySQL map rows through
 * getRecordFromResultSet and close their DAOResultset in a finally block. The bulk statement is
 * prepared once in the constructor and kept in pstmtMI, apart from pstmt.
 */
package com.belsaro.android.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public abstract class DAO
{
	private static final boolean  DEBUG             = false;
	private static final String   TAG               = "MDC_LIB_DAO";
	
	/**
	 * Shared by every DAO instance, as are the other static fields; pTimeStamp reuses calendar and
	 * sSButil on each call.
	 */
	private static Calendar calendar   = Calendar.getInstance();
	private static StringBuffer sSButil= new StringBuffer("");
	private static long		 stt  	   = 0;
	private static long		 sttt 	   = 0;

	/**
	 * Holds the last record mapped by executeOneQuerySQL or executeQuerySQL; each query overwrites
	 * it.
	 */
	private ModelInterface modelInterface = null;
	/**
	 * Statement for the current query; each setPrepareQuery replaces it, and executeRawQuery,
	 * executeOneQuerySQL, executeQuerySQL and executeUpdateSQL read it.
	 */
	private DAOStatement pstmt = null;
	private DAOStatement pstmtMI = null;
	private SQLiteDatabase db = null;
	private DAOTableDesc table = null;
	private long lTimeStamp = 0;
	private int param_count = 0;

	/**
	 * Scratch buffer for SQL text; the helper methods below clear and refill it, so its content is
	 * only valid until the next one runs.
	 */
	protected StringBuffer sbSQL = null;

	protected DAO(SQLiteDatabase db, DAOTableDesc table)
	{
		this.db = db;
		this.table = table;
		sbSQL = new StringBuffer("");
		// Current local time packed as yyyyMMddHHmmss digits, taken once per DAO.
		lTimeStamp = pTimeStamp();

		// This statement is only needed for massive insert or replace !!
		String sSQLMI = getSqlStatementForMassiveInsertOrReplace().toString();
		// getSqlStatementForMassiveInsertOrReplace runs inside the base constructor, so a subclass
		// implementation executes before that subclass's own field initializers have run.
		pstmtMI = DAOStatement.prepareStatement(sSQLMI);

	}

	/**
	 * Maps the row at the cursor's current position to a model object; returning null makes
	 * executeQuerySQL skip the row.
	 */
	protected abstract ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception;

	protected abstract Vector getRecord() throws Exception;

	public abstract int    updateRecord(ModelInterface modelInterface, boolean save_modified_field) throws Exception;

	public abstract int    insertRecord(ModelInterface modelInterface, boolean save_modified_field) throws Exception;

	public abstract int    massiveInsertOrReplaceRecord(ModelInterface modelInterface, boolean save_modified_field) throws Exception;

	public abstract int    deleteRecord(ModelInterface modelInterface) throws Exception;

	protected abstract StringBuffer getSqlStatementForMassiveInsertOrReplace();




	/**********************************************************************************************
	 * Functions
	 **********************************************************************************************/

	protected DAOResultset executeRawQuery() throws Exception
	{
		// The caller owns the returned DAOResultset and must close it; pstmt must already have
		// been set by setPrepareQuery.
		Cursor cr = db.rawQuery(pstmt.getQuery(), pstmt.getParams());
		DAOResultset rs = new DAOResultset(cr);
		return rs;
	}
	
	protected ModelInterface executeOneQuerySQL() throws Exception
	{
		return executeOneQuerySQL(false);
	}
	
	protected ModelInterface executeOneQuerySQL(boolean trace) throws Exception
	{
		if (trace)
		{
			Log.println(pstmt.toString());
		}

		Cursor cr = db.rawQuery(pstmt.getQuery(), pstmt.getParams());
		DAOResultset rs = new DAOResultset(cr);
		// Reset before reading so an empty result returns null rather than the record from an
		// earlier query.
		modelInterface = null;
		try
		{
			// first() is false when the cursor holds no rows, which leaves the null result.
			if (rs.first())
			{
				modelInterface = getRecordFromResultSet(rs);
			}
		}
		finally
		{
			rs.close();
		}

		return modelInterface;
	}

	protected Vector executeQuerySQL() throws Exception
	{
		return executeQuerySQL(false);
	}

	protected Vector executeQuerySQL(boolean trace) throws Exception
	{
		Vector vRet = new Vector();

		if (trace)
		{
			Log.println(pstmt.toString());
		}

		Cursor cr = db.rawQuery(pstmt.getQuery(), pstmt.getParams());
		DAOResultset rs = new DAOResultset(cr);

		try
		{
			while (rs.next())
			{
				modelInterface = getRecordFromResultSet(rs);
				// Rows for which getRecordFromResultSet returns null are dropped, so the vector
				// can be shorter than the row count.
				if (modelInterface != null)
				{
					vRet.addElement(modelInterface);
				}
			}
		}
		finally
		{
			rs.close();
		}

		return vRet;
	}

	protected int executeUpdateSQL() throws Exception
	{
		return executeUpdateSQL(false);
	}

	protected int executeUpdateSQL(boolean trace) throws Exception
	{
		if (trace)
		{
			Log.println(pstmt.toString());
		}

		db.execSQL(pstmt.getQuery(), pstmt.getParams());

		// Always 0, because execSQL reports no affected-row count.
		return 0;
	}


	protected int executeMassiveInsertOrReplaceSQL() throws Exception
	{
		return executeMassiveInsertOrReplaceSQL(false);
	}

	protected int executeMassiveInsertOrReplaceSQL(boolean trace) throws Exception
	{
		if (trace)
		{
			Log.println(pstmtMI.toString());
		}

		// Runs the statement prepared in the constructor with whatever parameters are bound on the
		// object from getMassiveInsertOrReplaceStatement, which is the same object on every call.
		db.execSQL(pstmtMI.getQuery(), pstmtMI.getParams());

		return 0;
	}






	/************************************************************************************
	 * Prepare Statement from SQL
	 ************************************************************************************/
	protected DAOStatement setPrepareQuery(String sql) throws Exception
	{
		sbSQL.setLength(0); sbSQL.append(sql);
		// Closing the previous statement nulls its SQL and parameters, so a DAOStatement returned
		// earlier must not be reused after this call.
		if (pstmt != null)
		{
			pstmt.close();
			pstmt = null;
		}

		pstmt = DAOStatement.prepareStatement(sql);

		return pstmt;
	}


	protected DAOStatement getMassiveInsertOrReplaceStatement()
	{
		return pstmtMI;
	}

	

	/**********************************************************************************************
	 * Retrieve and return all modifed Record
	 **********************************************************************************************/
	public Vector getModifiedRecord()
	{
		Vector vRet = new Vector();

		try
		{	
			// Selects the table's columns for rows flagged modified = 1; each row is mapped
			// through the subclass's getRecordFromResultSet.
			sbSQL.setLength(0); sbSQL.append("SELECT ").append(table.columns);
			sbSQL.append(" FROM  ").append(table.name);
			sbSQL.append(" WHERE modified = 1");

			// Execute query
			setPrepareQuery(sbSQL.toString());
			vRet = executeQuerySQL(); 		
		}
		catch (Exception E)
		{
			// On any failure the error is logged and the empty vector created above is returned,
			// so callers see the same result as when no rows are modified.
			Log.printException("DAO.getModifiedRecord()", E);
		}

		return vRet;
	}



	public int getRecordCount()
	{
		int      iRet = 0;

		try
		{		
			sbSQL.setLength(0); sbSQL.append("SELECT COUNT(*) AS nreccount");
			sbSQL.append(" FROM  ").append(table.name);


			// Uses its own statement so pstmt and any parameters bound on it stay untouched; sbSQL
			// is still overwritten.
			DAOStatement countStmt = DAOStatement.prepareStatement(sbSQL.toString()); 
			Cursor cr = db.rawQuery(countStmt.getQuery(), countStmt.getParams());
			DAOResultset rs = new DAOResultset(cr);
			
			// COUNT(*) yields one row, so the loop reads it once; on an exception the method logs
			// and returns 0.
			while (rs.next())
			{
				iRet = rs.getInt("nreccount");
			}
			rs.close();
			countStmt.close();

		}
		catch (Exception E)
		{
			Log.printException("DAO.getRecordCount", E);
		}
		return iRet;

	}


	public void deleteAll() throws Exception
	{
		sbSQL.setLength(0); sbSQL.append("DELETE");
		sbSQL.append(" FROM  ").append(table.name);

		// Execute query
		setPrepareQuery(sbSQL.toString());
		// Replaces pstmt, and unlike getModifiedRecord and getRecordCount, lets failures propagate
		// to the caller.
		executeUpdateSQL(); 	

	}



	public void close()
	{
		// Only pstmt is closed and its errors are ignored; pstmtMI is left as it is.
		if (pstmt != null)
		{
			try
			{
				pstmt.close();
			}
			catch (Exception e)
			{
			}
		}
	}



	/**
	 * Builds the digits as text and parses them as a long; each field below ten gets a leading
	 * zero (month 3 becomes 03), so every value has 14 digits while the year has four.
	 */
	private long pTimeStamp()
	{
		calendar.setTime(new java.util.Date());
		int year   = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the + 1.
		int month  = calendar.get(Calendar.MONTH) + 1;
		int day    = calendar.get(Calendar.DAY_OF_MONTH);
		int hour   = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		sSButil.setLength(0);
		sSButil.append(year)
		.append((month  <10 ? "0"+month  : ""+month))
		.append((day    <10 ? "0"+day    : ""+day))
		.append((hour   <10 ? "0"+hour   : ""+hour))
		.append((minute <10 ? "0"+minute : ""+minute))	
		.append((second <10 ? "0"+second : ""+second));

		return  Long.parseLong(sSButil.toString());
	}
	


}
