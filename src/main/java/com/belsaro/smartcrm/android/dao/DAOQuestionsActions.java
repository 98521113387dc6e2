package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.QuestionAction;

import java.util.Vector;

/**
 * DAO for the questions-actions table. Rows are addressed by the ida, idd and idq triple.
 */
public class DAOQuestionsActions extends DAO {
	

	/** Build a new DAO object */
	DAOQuestionsActions(AppDb appDb) {
		super(appDb.getSqliteDb(), AppDb.TABLE_QUESTIONSACTIONS);
	}
	

	/*********************************************
	 * 
	 *  ALL METHODS TO GET RECORDS
	 *  
	 *********************************************/
	
	
	public QuestionAction getRecord(int ida, int idd, int idq) throws Exception {
		// SQL Statement Building
		sbSQL.setLength(0);
		// sbSQL is shared by every method, so it is cleared before each statement is built.
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONSACTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		// Together, ida, idd and idq pick a single row. Update and delete use the same three
		// columns.
		sbSQL.append(" WHERE ida= ? AND idd= ? AND idq= ? ");
		
		// Prepare Query
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, ida);
		pstmt.setInt(2, idd);
		pstmt.setInt(3, idq);
		
		// Execute Query
		return (QuestionAction) executeOneQuerySQL();
	}
	
	
	/**
	 * Returns every row of the table, in no set order.
	 */
	@Override
	public Vector getRecord() throws Exception {
		// SQL Statement Building
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONSACTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONSACTIONS.name);

		// Prepare Query
		setPrepareQuery(sbSQL.toString());
		
		// Execute Query
		Vector vRecords = executeQuerySQL();
		return vRecords;
	}
	
	
	/*********************************************
	 * 
	 *  ALL METHODS TO INSERT NEW RECORDS
	 *  
	 *********************************************/
	
	
	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Cast a generic object to exact model type
		QuestionAction rec = (QuestionAction) record;
		// SQL Statement Building
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONSACTIONS.columns).append(" ) ");
		// The 19 placeholders must match the count and order of TABLE_QUESTIONSACTIONS.columns.
		// Every insert binds action through img, then ida, idd, idq, and modified last.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		
		// Prepare Query
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Replace '?' in the query with model's data
		pstmt.setString(1, rec.getAction());
		// The order here mirrors the column list, and custom10 sits between custom1 and custom2.
		pstmt.setString(2, rec.getActionp1());
		pstmt.setString(3, rec.getActionp2());
		pstmt.setString(4, rec.getCustom1());
		pstmt.setString(5, rec.getCustom10());
		pstmt.setString(6, rec.getCustom2());
		pstmt.setString(7, rec.getCustom3());
		pstmt.setString(8, rec.getCustom4());
		pstmt.setString(9, rec.getCustom5());
		pstmt.setString(10, rec.getCustom6());
		pstmt.setString(11, rec.getCustom7());
		pstmt.setString(12, rec.getCustom8());
		pstmt.setString(13, rec.getCustom9());
		pstmt.setString(14, rec.getDescrizione());
		pstmt.setString(15, rec.getImg());
		pstmt.setInt(16, rec.getIda());
		pstmt.setInt(17, rec.getIdd());
		pstmt.setInt(18, rec.getIdq());
		// Stored as 1 when the row should be flagged as changed locally, 0 otherwise.
		pstmt.setInt(19, (markAsModified) ? 1 : 0);
		
		// Execute Query
		return executeUpdateSQL();
	}
	
	
	/*********************************************
	 * 
	 *  MASSIVE INSERT OR REPLACE
	 *  
	 *********************************************/
	
	
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Cast a generic object to exact model type
		QuestionAction rec = (QuestionAction) record;
		
		// Get the compiled statement for massive insert or replace 
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		// Replace '?' in the query with model's data
		pstmt.setString(1, rec.getAction());
		// Bind in the order used by getSqlStatementForMassiveInsertOrReplace. The statement comes
		// from the base class and is rebound for each record.
		pstmt.setString(2, rec.getActionp1());
		pstmt.setString(3, rec.getActionp2());
		pstmt.setString(4, rec.getCustom1());
		pstmt.setString(5, rec.getCustom10());
		pstmt.setString(6, rec.getCustom2());
		pstmt.setString(7, rec.getCustom3());
		pstmt.setString(8, rec.getCustom4());
		pstmt.setString(9, rec.getCustom5());
		pstmt.setString(10, rec.getCustom6());
		pstmt.setString(11, rec.getCustom7());
		pstmt.setString(12, rec.getCustom8());
		pstmt.setString(13, rec.getCustom9());
		pstmt.setString(14, rec.getDescrizione());
		pstmt.setString(15, rec.getImg());
		pstmt.setInt(16, rec.getIda());
		pstmt.setInt(17, rec.getIdd());
		pstmt.setInt(18, rec.getIdq());
		pstmt.setInt(19, (markAsModified) ? 1 : 0);
		
		// Execute Query
		return executeMassiveInsertOrReplaceSQL();
	}
	
	
	/*********************************************
	 * 
	 *  ALL METHODS TO UPDATE RECORDS
	 *  
	 *********************************************/
	
	
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Cast a generic object to exact model type
		QuestionAction rec = (QuestionAction) record;
		// SQL Statement Building
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" action = ? ");
		sbSQL.append(",actionp1 = ? ");
		sbSQL.append(",actionp2 = ? ");
		sbSQL.append(",custom1 = ? ");
		sbSQL.append(",custom10 = ? ");
		sbSQL.append(",custom2 = ? ");
		sbSQL.append(",custom3 = ? ");
		sbSQL.append(",custom4 = ? ");
		sbSQL.append(",custom5 = ? ");
		sbSQL.append(",custom6 = ? ");
		sbSQL.append(",custom7 = ? ");
		sbSQL.append(",custom8 = ? ");
		sbSQL.append(",custom9 = ? ");
		sbSQL.append(",descrizione = ? ");
		sbSQL.append(",img = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" ida = ? ");
		sbSQL.append(" AND idd = ? ");
		sbSQL.append(" AND idq = ? ");

		// Prepare Query
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Replace '?' in the query with model's data
		pstmt.setString(1, rec.getAction());
		pstmt.setString(2, rec.getActionp1());
		pstmt.setString(3, rec.getActionp2());
		pstmt.setString(4, rec.getCustom1());
		pstmt.setString(5, rec.getCustom10());
		pstmt.setString(6, rec.getCustom2());
		pstmt.setString(7, rec.getCustom3());
		pstmt.setString(8, rec.getCustom4());
		pstmt.setString(9, rec.getCustom5());
		pstmt.setString(10, rec.getCustom6());
		pstmt.setString(11, rec.getCustom7());
		pstmt.setString(12, rec.getCustom8());
		pstmt.setString(13, rec.getCustom9());
		pstmt.setString(14, rec.getDescrizione());
		pstmt.setString(15, rec.getImg());
		// The WHERE clause comes after SET here, so modified binds at 16 and the keys at 17 to 19.
		// This is unlike insert, where the keys come before modified.
		pstmt.setInt(16, (markAsModified) ? 1 : 0);
		pstmt.setInt(17, rec.getIda());
		pstmt.setInt(18, rec.getIdd());
		pstmt.setInt(19, rec.getIdq());
		
		// Execute Query
		return executeUpdateSQL();
	}
	
	
	/*********************************************
	 * 
	 *  ALL METHODS TO DELETE RECORDS
	 *  
	 *********************************************/
	
	
	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		// Cast a generic object to exact model type
		QuestionAction rec = (QuestionAction) record;
		// SQL Statement Building
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		// Removes only the row whose three ids match the given record. The other fields of the
		// record are ignored.
		sbSQL.append(" WHERE ida= ? AND idd= ? AND idq= ? ");

		// Prepare Query
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Replace '?' in the query with model's data
		pstmt.setInt(1, rec.getIda());
		pstmt.setInt(2, rec.getIdd());
		pstmt.setInt(3, rec.getIdq());
		
		// Execute Query
		return executeUpdateSQL();
	}
	
	
	/*********************************************
	 * 
	 * DATABASE CUSTOM METHOD 
	 * 	- create here all custom db manipulation
	 * 
	 *********************************************/
	
	
	/** Return the sql statement for massive insert or replace table */
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A fresh buffer, so building this statement leaves the shared sbSQL untouched.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		sbSQLMI.append(" (  ").append(AppDb.TABLE_QUESTIONSACTIONS.columns).append(" ) ");
		// Same 19-slot layout as the plain insert. Under INSERT OR REPLACE, SQLite deletes an
		// existing row that conflicts on a unique constraint and writes this one in its place.
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		// Return the sql statment
		return sbSQLMI;
	}
	
	
	/**
	 * Parameters come as idq then idd, unlike getRecord(ida, idd, idq). Rows for every ida under
	 * that question are returned, sorted by custom1.
	 */
	public Vector getQuestionsActionsOfQuestion(int idq, int idd) throws Exception {
		// SQL Statement Building
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONSACTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONSACTIONS.name);
		sbSQL.append(" WHERE idq= ? AND idd=? ");
		sbSQL.append(" ORDER BY custom1 ");

		// Prepare Query
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, idq);
		pstmt.setInt(2, idd);

		// Execute Query
		Vector vRecords = executeQuerySQL();
		return vRecords;
	}
	
	
	
	/*********************************************
	 * 
	 * ABSTRACT MEMBERS TO IMPLEMENT HERE
	 * 
	 *********************************************/
	
	

	/** Return the search key from a model interface object */
	protected Object getRecordKeyFromModelInterface(ModelInterface model) throws Exception {
		// The key is the decimal text of ida, idd and idq joined in that order. For example, ida
		// 1, idd 2, idq 3 give "123".
		QuestionAction record = (QuestionAction) model;
		// to make the key
		return String.valueOf(record.getIda()) + String.valueOf(record.getIdd()) + String.valueOf(record.getIdq());
	}
	
	

	/** Read all fields from a sql resultset and build a new model */
    @Override
    protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
       // Columns are read by name. The constructor arguments must still follow QuestionAction's
       // parameter order, which matches the insert binding order minus modified.
       return new QuestionAction(rs.getString("action"), rs.getString("actionp1"), rs.getString("actionp2"), rs.getString("custom1"), rs.getString("custom10"), rs.getString("custom2"), rs.getString("custom3"), rs.getString("custom4"), rs.getString("custom5"), rs.getString("custom6"), rs.getString("custom7"), rs.getString("custom8"), rs.getString("custom9"), rs.getString("descrizione"), rs.getString("img"), rs.getInt("ida"), rs.getInt("idd"), rs.getInt("idq"));
    }
	
}
