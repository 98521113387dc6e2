/*
 * Reads and writes rows of the first-segment TABGEN table, whose columns all carry an s1_ prefix.
 * It works the same way as the other DAOs here: clear the shared sbSQL, build the SQL, prepare it,
 * bind the returned statement, then call a base execute method. A row is identified by the triple
 * reckey, rectype and tabname, and the single-row lookup, the update and the delete all match on
 * that triple. Each row also holds an isupdated integer, ten string values from val01 to val10,
 * and a modified flag written from markAsModified. Result rows are turned into TabGenFirstSegment
 * objects by column name, and bulk loading uses an INSERT OR REPLACE statement kept in its own
 * buffer.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;

import java.util.Vector;

public class DAOTabGenFirstSegment extends DAO{
	
	/**
	 * Package-private constructor that ties the DAO to the app's SQLite handle and the
	 * first-segment table descriptor.
	 */
	DAOTabGenFirstSegment(AppDb appDb){	
		super(appDb.getSqliteDb(),AppDb.TABLE_TABGEN_FIRST_SEGMENT);
	}
	
	// ---------------------------------------------------------- //
	// ----------------------  Query SQL  ----------------------  //
	// ---------------------------------------------------------- //
	public TabGenFirstSegment getRecord(final String tabname, final String reckey, final String rectype)throws Exception{
		// sbSQL is reused by each method, so it is emptied before the new SQL is appended.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQL.append(" WHERE s1_reckey= ? AND s1_rectype= ? AND s1_tabname= ? ");
		
		// Binding follows the WHERE order (reckey, rectype, tabname), not the argument order. That
		// is why tabname, the first argument, goes into parameter 3.
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		pstmt.setString(1, reckey);
		pstmt.setString(2, rectype);
		pstmt.setString(3, tabname);
		
		return (TabGenFirstSegment) executeOneQuerySQL();
	}
	
	/**
	 * Same triple lookup with an extra match on s1_isupdated. For example, passing 1 returns the
	 * row only if that column holds 1.
	 */
	public TabGenFirstSegment getRecord(final String tabname, final String reckey, final String rectype, final int isupdated)throws Exception{
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQL.append(" WHERE s1_reckey= ? AND s1_rectype= ? AND s1_tabname= ? AND s1_isupdated = ?");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		pstmt.setString(1, reckey);
		pstmt.setString(2, rectype);
		pstmt.setString(3, tabname);
		pstmt.setInt(4, isupdated);
		
		return (TabGenFirstSegment) executeOneQuerySQL();
	}
	
	@Override
	public Vector getRecord()throws Exception{
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		
		// The returned statement is not needed because this query has no parameters;
		// executeQuerySQL returns all rows as a Vector.
		setPrepareQuery(sbSQL.toString());
		
		return executeQuerySQL();
	}
	
	
	//Insert
	@Override
	public int insertRecord(final ModelInterface record, final boolean markAsModified) throws Exception{
		TabGenFirstSegment rec = (TabGenFirstSegment)record;
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.columns).append(" ) ");
		// The fifteen placeholders are filled in order: the three key fields, isupdated, val01 to
		// val10, and the modified flag. The columns list of the table descriptor must name its
		// columns in that same order.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		
		DAOStatement pstmt = this.setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getReckey());
		pstmt.setString(2, rec.getRectype());
		pstmt.setString(3, rec.getTabname());
		pstmt.setInt(4, rec.getIsUpdated());
		pstmt.setString(5, rec.getVal01());
		pstmt.setString(6, rec.getVal02());
		pstmt.setString(7, rec.getVal03());
		pstmt.setString(8, rec.getVal04());
		pstmt.setString(9, rec.getVal05());
		pstmt.setString(10, rec.getVal06());
		pstmt.setString(11, rec.getVal07());
		pstmt.setString(12, rec.getVal08());
		pstmt.setString(13, rec.getVal09());
		pstmt.setString(14, rec.getVal10());
		// markAsModified is stored as 1 or 0 in the last column.
		pstmt.setInt(15, markAsModified?1:0);
		
		
		return executeUpdateSQL();
	}
	
	
	//UPDATE
	@Override
	public int updateRecord(final ModelInterface record, final boolean markAsModified) throws Exception{
		TabGenFirstSegment rec = (TabGenFirstSegment)record;
		sbSQL.setLength(0);
		// The key triple appears only in the WHERE, so this update cannot move a row to another
		// key. It rewrites isupdated, all ten values and the modified flag.
		sbSQL.append("UPDATE ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);		
		sbSQL.append(" SET ");
		sbSQL.append(" s1_isupdated = ? ");
		sbSQL.append(",s1_val01 = ? ");
		sbSQL.append(",s1_val02 = ? ");
		sbSQL.append(",s1_val03 = ? ");
		sbSQL.append(",s1_val04 = ? ");
		sbSQL.append(",s1_val05 = ? ");
		sbSQL.append(",s1_val06 = ? ");
		sbSQL.append(",s1_val07 = ? ");
		sbSQL.append(",s1_val08 = ? ");
		sbSQL.append(",s1_val09 = ? ");
		sbSQL.append(",s1_val10 = ? ");
		sbSQL.append(",s1_modified = ? ");
		
		sbSQL.append(" WHERE ");
		sbSQL.append(" s1_reckey = ? ");
		sbSQL.append(" AND s1_rectype = ? ");
		sbSQL.append(" AND s1_tabname = ? ");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Parameters 1 to 12 follow the SET list (isupdated, val01 to val10, modified), and 13 to
		// 15 follow the WHERE triple.
		pstmt.setInt(1, rec.getIsUpdated());
		pstmt.setString(2, rec.getVal01());
		pstmt.setString(3, rec.getVal02());
		pstmt.setString(4, rec.getVal03());
		pstmt.setString(5, rec.getVal04());
		pstmt.setString(6, rec.getVal05());
		pstmt.setString(7, rec.getVal06());
		pstmt.setString(8, rec.getVal07());
		pstmt.setString(9, rec.getVal08());
		pstmt.setString(10, rec.getVal09());
		pstmt.setString(11, rec.getVal10());
		pstmt.setInt(12, markAsModified?1:0);
		
		pstmt.setString(13, rec.getReckey());
		pstmt.setString(14, rec.getRectype());
		pstmt.setString(15, rec.getTabname());
		
		
		return executeUpdateSQL();
	}
	
	//Delete
	@Override
	public int deleteRecord(final ModelInterface record)throws Exception {
		TabGenFirstSegment rec = (TabGenFirstSegment)record;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		// Deletes by the full key triple, the same match that the lookup and the update use.
		sbSQL.append(" WHERE s1_reckey= ? AND s1_rectype= ? AND s1_tabname= ? ");
		
		DAOStatement pstmt = this.setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getReckey());
		pstmt.setString(2, rec.getRectype());
		pstmt.setString(3, rec.getTabname());
		return executeUpdateSQL();
	}
	
	// ---------------------------------------------------------- //
	// ---------------------  Massive Insert  ------------------- //
	// ---------------------------------------------------------- //
	@Override
	public int massiveInsertOrReplaceRecord(final ModelInterface record, final boolean markAsModified) throws Exception{
		TabGenFirstSegment rec = (TabGenFirstSegment)record;
		// The statement comes from the base class, built from
		// getSqlStatementForMassiveInsertOrReplace. It is bound exactly like insertRecord because
		// both statements share the column list.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		pstmt.setString(1, rec.getReckey());
		pstmt.setString(2, rec.getRectype());
		pstmt.setString(3, rec.getTabname());
		pstmt.setInt(4, rec.getIsUpdated());
		pstmt.setString(5, rec.getVal01());
		pstmt.setString(6, rec.getVal02());
		pstmt.setString(7, rec.getVal03());
		pstmt.setString(8, rec.getVal04());
		pstmt.setString(9, rec.getVal05());
		pstmt.setString(10, rec.getVal06());
		pstmt.setString(11, rec.getVal07());
		pstmt.setString(12, rec.getVal08());
		pstmt.setString(13, rec.getVal09());
		pstmt.setString(14, rec.getVal10());
		pstmt.setInt(15, markAsModified?1:0);
		
		return executeMassiveInsertOrReplaceSQL();
	}
	
	// ---------------------------------------------------------- //
	// --------------------  Utility Method  -------------------- //
	// ---------------------------------------------------------- //
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception{
		// Fields are read by column name, so their order in the columns list does not matter here.
		// The modified flag is not read into the model.
		return new TabGenFirstSegment(rs.getString("s1_reckey"), rs.getString("s1_rectype"), 
				rs.getString("s1_tabname"), rs.getInt("s1_isupdated"), rs.getString("s1_val01"), 
				rs.getString("s1_val02"), rs.getString("s1_val03"), rs.getString("s1_val04"), 
				rs.getString("s1_val05"), rs.getString("s1_val06"), rs.getString("s1_val07"), 
				rs.getString("s1_val08"), rs.getString("s1_val09"), rs.getString("s1_val10"));
	}
	
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A separate buffer keeps this statement text apart from sbSQL, which the other methods
		// clear on every call.
		StringBuffer sbSQLMI = new StringBuffer();
		// With INSERT OR REPLACE, SQLite overwrites a row that clashes on a unique or primary key
		// instead of failing, so a reload replaces the existing record.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		
		return sbSQLMI;
	}
}
