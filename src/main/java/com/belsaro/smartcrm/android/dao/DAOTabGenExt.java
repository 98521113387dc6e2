/*
 * Reads and writes rows of the TABGENEXT table on top of the DAO base class. Each query or write
 * method clears the inherited sbSQL buffer and builds its SQL. It then prepares the SQL with
 * setPrepareQuery, binds the returned statement, and calls a base execute method; that method
 * takes no statement argument, so it acts on the statement just prepared. getRecordFromResultSet
 * turns result rows into TabGenExt objects. Updates and deletes match a row on reckey and tabname
 * only, while some lookups also filter on idd. Bulk loading uses a separate INSERT OR REPLACE
 * statement whose text is built in its own buffer.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.TabGenExt;

import java.util.Vector;

public class DAOTabGenExt extends DAO { 
	
	/**
	 * Package-private, so only code in this package can create it from an AppDb. It ties the DAO
	 * to that database's SQLite handle and to the TABGENEXT table descriptor.
	 */
	DAOTabGenExt(AppDb appDb){	
		super(appDb.getSqliteDb(),AppDb.TABLE_TABGENEXT);
	}
	
	// ---------------------------------------------------------- //
	// ----------------------  Query SQL  ----------------------  //
	// ---------------------------------------------------------- //
	public TabGenExt getRecord(final String tabname, final String reckey)throws Exception{
		// The methods here all reuse sbSQL, so it must be emptied before each build. Otherwise the
		// text of the previous statement would stay in front of the new one.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENEXT.name);
		sbSQL.append(" WHERE tabname=? AND reckey=?");
		
		// Binding has to happen between setPrepareQuery and executeOneQuerySQL. The result is cast
		// to TabGenExt because getRecordFromResultSet builds that type. This overload does not
		// filter on idd.
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, tabname);
		pstmt.setString(2, reckey);
		return (TabGenExt) executeOneQuerySQL();
	}
	
	/**
	 * Same lookup narrowed by idd, which is bound third with setInt to follow the WHERE order.
	 */
	public TabGenExt getRecord(final String tabname, final String reckey, final int idd)throws Exception{
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENEXT.name);
		sbSQL.append(" WHERE tabname=? AND reckey=? AND idd=?");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, tabname);
		pstmt.setString(2, reckey);
		pstmt.setInt(3, idd);
        return (TabGenExt) executeOneQuerySQL();
	}
	
	/**
	 * reckey is left open here, so the result is a Vector of every row with this tabname and idd.
	 */
	public Vector getRecord(final String tabname, final int idd)throws Exception{
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENEXT.name);
		sbSQL.append(" WHERE tabname= ? AND idd = ?");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, tabname);
		pstmt.setInt(2, idd);
        return executeQuerySQL();
	}
	
	@Override
	public Vector getRecord()throws Exception{
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGENEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGENEXT.name);
		
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}
	
	//Insert
	@Override
	public int insertRecord(final ModelInterface record, final boolean markAsModified) throws Exception{
		TabGenExt rec = (TabGenExt)record;
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_TABGENEXT.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_TABGENEXT.columns).append(" ) ");
		// Values are bound by position into the column list from AppDb.TABLE_TABGENEXT.columns.
		// That list must name the columns in the order bound below and hold exactly ten entries,
		// one for each placeholder.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");
		
		DAOStatement pstmt = this.setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getDefValue());
		pstmt.setString(2, rec.getCustom4());
		pstmt.setString(3, rec.getCustom5());
		pstmt.setString(4, rec.getKey());
		pstmt.setString(5, rec.getTabName());
		pstmt.setInt(6, rec.getCustom1());
		pstmt.setInt(7, rec.getCustom2());
		pstmt.setInt(8, rec.getCustom3());
		pstmt.setInt(9, rec.getIdd());
		// markAsModified is stored as 1 or 0, the same encoding that updateRecord and the bulk
		// insert write.
		pstmt.setInt(10, markAsModified?1:0);
		
		return executeUpdateSQL();
	}
	
	//UPDATE
	@Override
	public int updateRecord(final ModelInterface record, final boolean markAsModified) throws Exception{
		TabGenExt rec = (TabGenExt)record;
		sbSQL.setLength(0);
		// The WHERE uses only reckey and tabname, so idd is overwritten like any data field, and
		// every row sharing that pair gets the new values.
		sbSQL.append("UPDATE ").append(AppDb.TABLE_TABGENEXT.name);		
		sbSQL.append(" SET ");
		sbSQL.append(" defvalue = ? ");
		sbSQL.append(",flag4 = ? ");
		sbSQL.append(",flag5 = ? ");
		sbSQL.append(",flag1 = ? ");
		sbSQL.append(",flag2 = ? ");
		sbSQL.append(",flag3 = ? ");
		sbSQL.append(",idd = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" reckey = ? ");
		sbSQL.append(" AND tabname = ? ");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Parameters 1 to 8 follow the SET list and 9 to 10 the WHERE pair. custom4 and custom5 go
		// into flag4 and flag5, and custom1 to custom3 go into flag1 to flag3.
		pstmt.setString(1, rec.getDefValue());
		pstmt.setString(2, rec.getCustom4());
		pstmt.setString(3, rec.getCustom5());
		pstmt.setInt(4, rec.getCustom1());
		pstmt.setInt(5, rec.getCustom2());
		pstmt.setInt(6, rec.getCustom3());
		pstmt.setInt(7, rec.getIdd());
		pstmt.setInt(8, markAsModified?1:0);
		pstmt.setString(9, rec.getKey());
		pstmt.setString(10, rec.getTabName());
		return executeUpdateSQL();
	}
	
	//Delete
	@Override
	public int deleteRecord(final ModelInterface record)throws Exception {
		TabGenExt rec = (TabGenExt)record;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_TABGENEXT.name);
		// Matches on reckey and tabname alone, so rows with that pair are removed whatever their
		// idd.
		sbSQL.append(" WHERE reckey= ? AND tabname= ? ");
		
		DAOStatement pstmt = this.setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getKey());
		pstmt.setString(2, rec.getTabName());
		return executeUpdateSQL();
	}
	
	// ---------------------------------------------------------- //
	// ---------------------  Massive Insert  ------------------- //
	// ---------------------------------------------------------- //
	@Override
	public int massiveInsertOrReplaceRecord(final ModelInterface record, final boolean markAsModified) throws Exception{
		TabGenExt rec = (TabGenExt)record;
		// The bulk statement comes from the base class instead of from sbSQL. It is bound in the
		// same order as insertRecord because both use the same column list.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		pstmt.setString(1, rec.getDefValue());
		pstmt.setString(2, rec.getCustom4());
		pstmt.setString(3, rec.getCustom5());
		pstmt.setString(4, rec.getKey());
		pstmt.setString(5, rec.getTabName());
		pstmt.setInt(6, rec.getCustom1());
		pstmt.setInt(7, rec.getCustom2());
		pstmt.setInt(8, rec.getCustom3());
		pstmt.setInt(9, rec.getIdd());
		pstmt.setInt(10, markAsModified?1:0);
		
		Log.println("INSERT TabGenExt : "+record);
		return executeMassiveInsertOrReplaceSQL();
	}
	
	// ---------------------------------------------------------- //
	// --------------------  Utility Method  -------------------- //
	// ---------------------------------------------------------- //
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception{
		// Columns are read by name, so this mapping does not depend on the order of the columns
		// list. The constructor takes tabname, reckey and idd first and flag4 and flag5 last,
		// which is a different order from the insert.
		return new TabGenExt(rs.getString("tabname"), rs.getString("reckey"),
							rs.getInt("idd"), rs.getString("defvalue"),
							rs.getInt("flag1"), rs.getInt("flag2"),
							rs.getInt("flag3"), rs.getString("flag4"), rs.getString("flag5"));
	}
	

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A new buffer keeps this text apart from sbSQL, which the other methods clear and
		// overwrite on every call.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// With INSERT OR REPLACE, SQLite replaces any existing row that clashes on a unique or
		// primary key instead of failing, so reloading a record overwrites it.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABGENEXT.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_TABGENEXT.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");
		
		return sbSQLMI;
	}
	
}
