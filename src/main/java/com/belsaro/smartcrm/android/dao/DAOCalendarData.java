/*
 * Maps CalendarData models to and from one table. Read methods build a SELECT in the inherited
 * sbSQL buffer, prepare it and let the base class run it. Write methods bind a record's fields by
 * position and then execute. Rows are found by eventkey for lookup, update and delete. Every write
 * binds 19 values whose order must match the table's column list, ending with the modified flag
 * taken from markAsModified. Each method resets sbSQL before building, so a prepared statement has
 * to be bound and run before another method on the same object is called.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.CalendarData;

import java.util.Vector;

public class DAOCalendarData extends DAO {
	
	
    /**
     * Package-private, so only code in this package creates the DAO; it ties the base class to the
     * app's SQLite database and the calendar table definition.
     */
    DAOCalendarData(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_CALENDARDATA);
	}	
	
	
	/**
	 *   ### RECORD ### 
	 */
	
	// SingleRecord
	public CalendarData getRecord (String eventkey) throws Exception {
		// Clears whatever the previous call left in the shared buffer; without this the new query
		// would be appended to the old text.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CALENDARDATA.columns );
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CALENDARDATA.name );
		sbSQL.append(" WHERE eventkey= ? ");
		// The key is bound as a parameter, so its text is passed as a value and never spliced into
		// the SQL.
		setPrepareQuery(sbSQL.toString()).setString(1, eventkey);
		// The cast relies on this DAO's getRecordFromResultSet producing CalendarData objects.
		return  (CalendarData) executeOneQuerySQL();
	}
	
	
	// RecordList
	public Vector getRecord (  ) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CALENDARDATA.columns );
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CALENDARDATA.name );
		setPrepareQuery(sbSQL.toString());
		// Returns every row in the table, with no filter and no ordering.
		return executeQuerySQL();
	}
	
	
	// ActiveRecord
	public Vector getActiveRecord (  ) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CALENDARDATA.columns );
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CALENDARDATA.name );
		// Leaves out rows whose op column is 3; every other op value, including 0, is returned.
		sbSQL.append(" WHERE op <> 3 ");
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}
	
	
	// InsertRecord
	public int insertRecord (ModelInterface record, boolean markAsModified) throws Exception {
	
		CalendarData rec = (CalendarData) record;
		
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append( AppDb.TABLE_CALENDARDATA.name );
		sbSQL.append(" ( ").append(AppDb.TABLE_CALENDARDATA.columns).append(" ) ");
		// There are 19 placeholders, one per entry in TABLE_CALENDARDATA.columns, so adding a
		// column means changing this count, the bindings below and the read mapping together.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		pstmt.setString(1, rec.getColor());
		pstmt.setString(2, rec.getCustom1());
		pstmt.setString(3, rec.getCustom2());
		pstmt.setString(4, rec.getCustom3());
		pstmt.setString(5, rec.getCustom4());
		pstmt.setString(6, rec.getCustom5());
		pstmt.setString(7, rec.getEnddate());
		pstmt.setString(8, rec.getEndtime());
		// eventkey sits in slot 9 here, but in updateRecord it moves to the last slot because
		// there it is the WHERE key.
		pstmt.setString(9, rec.getEventkey());
		pstmt.setString(10, rec.getReckey());
		pstmt.setString(11, rec.getStartdate());
		pstmt.setString(12, rec.getStarttime());
		pstmt.setString(13, rec.getTabname());
		pstmt.setString(14, rec.getTgval());
		pstmt.setInt(15, rec.getFlag1());
		pstmt.setInt(16, rec.getFlag2());
		pstmt.setInt(17, rec.getFlag3());
		pstmt.setInt(18, rec.getOp());
		// The modified column stores 1 when markAsModified is true and 0 otherwise.
		pstmt.setInt(19, markAsModified?1:0 );
		
		return executeUpdateSQL();
	}
	
	
	// MassiveInsertOrReplaceRecord
	public int massiveInsertOrReplaceRecord (ModelInterface record, boolean markAsModified) throws Exception {
		
		CalendarData rec = (CalendarData) record;
		// This statement comes from getSqlStatementForMassiveInsertOrReplace, so the slot order
		// below must stay identical to insertRecord's.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		
		pstmt.setString(1, rec.getColor());
		pstmt.setString(2, rec.getCustom1());
		pstmt.setString(3, rec.getCustom2());
		pstmt.setString(4, rec.getCustom3());
		pstmt.setString(5, rec.getCustom4());
		pstmt.setString(6, rec.getCustom5());
		pstmt.setString(7, rec.getEnddate());
		pstmt.setString(8, rec.getEndtime());
		pstmt.setString(9, rec.getEventkey());
		pstmt.setString(10, rec.getReckey());
		pstmt.setString(11, rec.getStartdate());
		pstmt.setString(12, rec.getStarttime());
		pstmt.setString(13, rec.getTabname());
		pstmt.setString(14, rec.getTgval());
		pstmt.setInt(15, rec.getFlag1());
		pstmt.setInt(16, rec.getFlag2());
		pstmt.setInt(17, rec.getFlag3());
		pstmt.setInt(18, rec.getOp());
		pstmt.setInt(19, markAsModified?1:0 );
		
		return executeMassiveInsertOrReplaceSQL();
	}
	
	
	// UpdateRecord
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		
		CalendarData rec = (CalendarData) record;
		
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append( AppDb.TABLE_CALENDARDATA.name );
		// Every column except eventkey is overwritten. eventkey only selects the row, so a record
		// whose key is not in the table updates nothing.
		sbSQL.append(" SET ");
		sbSQL.append(" color = ? ");
		sbSQL.append(",custom1 = ? ");
		sbSQL.append(",custom2 = ? ");
		sbSQL.append(",custom3 = ? ");
		sbSQL.append(",custom4 = ? ");
		sbSQL.append(",custom5 = ? ");
		sbSQL.append(",enddate = ? ");
		sbSQL.append(",endtime = ? ");
		sbSQL.append(",reckey = ? ");
		sbSQL.append(",startdate = ? ");
		sbSQL.append(",starttime = ? ");
		sbSQL.append(",tabname = ? ");
		sbSQL.append(",tgval = ? ");
		sbSQL.append(",flag1 = ? ");
		sbSQL.append(",flag2 = ? ");
		sbSQL.append(",flag3 = ? ");
		sbSQL.append(",op = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" eventkey = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		pstmt.setString(1, rec.getColor());
		pstmt.setString(2, rec.getCustom1());
		pstmt.setString(3, rec.getCustom2());
		pstmt.setString(4, rec.getCustom3());
		pstmt.setString(5, rec.getCustom4());
		pstmt.setString(6, rec.getCustom5());
		pstmt.setString(7, rec.getEnddate());
		pstmt.setString(8, rec.getEndtime());
		pstmt.setString(9, rec.getReckey());
		pstmt.setString(10, rec.getStartdate());
		pstmt.setString(11, rec.getStarttime());
		pstmt.setString(12, rec.getTabname());
		pstmt.setString(13, rec.getTgval());
		pstmt.setInt(14, rec.getFlag1());
		pstmt.setInt(15, rec.getFlag2());
		pstmt.setInt(16, rec.getFlag3());
		pstmt.setInt(17, rec.getOp());
		pstmt.setInt(18, markAsModified?1:0 );
		// With 18 SET slots the key lands in slot 19; for example, color is slot 1 and modified is
		// slot 18.
		pstmt.setString(19, rec.getEventkey());
		
		return executeUpdateSQL();
	}
	
	
	// DeleteRecord
	public int deleteRecord(ModelInterface record) throws Exception {
		
		CalendarData rec = (CalendarData) record;
		
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append( AppDb.TABLE_CALENDARDATA.name );
		// Deletes by eventkey alone; the other fields of the passed record are ignored.
		sbSQL.append(" WHERE eventkey= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		pstmt.setString(1, rec.getEventkey());
		
		return executeUpdateSQL();
	}
	

	
	
	/**
	 *   ### SHARED METHODS ### 
	 */
	
	
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace(){
		// A fresh buffer is used instead of sbSQL, so building this text does not wipe a query
		// another method is composing.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// SQLite's INSERT OR REPLACE removes an existing row that conflicts on a unique key and
		// inserts the new one, so repeating a record overwrites it instead of failing.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append( AppDb.TABLE_CALENDARDATA.name );
		sbSQLMI.append(" (  ").append(AppDb.TABLE_CALENDARDATA.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}
	
	
	protected Object getRecordKeyFromModelInterface(ModelInterface model) throws Exception{
		CalendarData record = (CalendarData) model;
		// The event key is the value that identifies a calendar row, matching the WHERE clauses
		// above.
		return record.getEventkey();
	}
	
	
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The column names read here must match the table. op is read back but modified is not, so
		// a loaded model carries no modified state.
		return new CalendarData(rs.getString("color"), rs.getString("custom1"), rs.getString("custom2"), rs.getString("custom3"), rs.getString("custom4"), rs.getString("custom5"), rs.getString("enddate"), rs.getString("endtime"), rs.getString("eventkey"), rs.getString("reckey"), rs.getString("startdate"), rs.getString("starttime"), rs.getString("tabname"), rs.getString("tgval"), rs.getInt("flag1"), rs.getInt("flag2"), rs.getInt("flag3"), rs.getInt("op"));
	}	
}
