/*
 * Reads and writes Questionnaire records in one SQLite table keyed by idq, with the columns
 * descrizione, lang, enable and a modified flag. Every method resets the shared sbSQL buffer,
 * builds the statement, prepares it, binds parameters on the prepared statement, and then runs an
 * execute call that uses that statement. List queries sort by descrizione, and
 * getEnabledQuestionnaire narrows the list to rows whose enable equals 1. Rows become models
 * through getRecordFromResultSet, and bulk loads bind into the insert-or-replace statement built
 * at the end.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.Questionnaire;

import java.util.Vector;

public class DAOQuestionnaires extends DAO {

	DAOQuestionnaires( AppDb dbApp ){
		super( dbApp.getSqliteDb() , AppDb.TABLE_QUESTIONNAIRES );
	}
	
	/************************************************************************************************************************************
	 *                 QUESTIONNAIRES TABLE
	 ***********************************************************************************************************************************/	
	public Questionnaire getRecord(int idq) throws Exception {
		// Clearing is required because sbSQL is reused by every query of this DAO.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRES.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		sbSQL.append(" WHERE idq= ? ");
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
		pstmt.setInt ( 1 , idq);
		// Runs the prepared lookup and casts the single result to Questionnaire.
		return (Questionnaire)executeOneQuerySQL();
	}
	
	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRES.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		// Ordering by descrizione returns the full list sorted by its description text.
		sbSQL.append(" ORDER BY descrizione ");
		
		setPrepareQuery( sbSQL.toString() );
		return executeQuerySQL();
	}
	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Questionnaire rec = (Questionnaire)record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRES.columns).append(" ) ");
		// Placeholders are bound by position as descrizione, lang, enable, idq, modified, so the
		// table's columns string must name its columns in exactly this order.
		sbSQL.append(" VALUES ( ?,?,?,?,? ) ");

		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
		pstmt.setString 	( 1 , rec.getDesc() );
		pstmt.setString 	( 2 , rec.getLang() );
		pstmt.setInt 		( 3 , rec.getEnable() );
		pstmt.setInt		( 4 , rec.getIdq() );
		pstmt.setInt		( 5 , (markAsModified ? 1 : 0) );
		
		return executeUpdateSQL();
	}
	
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Questionnaire rec = (Questionnaire)record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		sbSQL.append(" SET ");
		sbSQL.append(" descrizione = ? ");
		sbSQL.append(",lang = ? ");
		sbSQL.append(",enable = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idq = ? ");
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
		pstmt.setString(1, rec.getDesc() );
		pstmt.setString(2, rec.getLang() );
		pstmt.setInt(3, rec.getEnable());
		// The flag is slot 4 and the key is slot 5, following the SET list and then the WHERE
		// clause.
		pstmt.setInt(4, (markAsModified ? 1 : 0) );
		pstmt.setInt(5, rec.getIdq());

		return executeUpdateSQL();
	}
	
	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		Questionnaire rec = (Questionnaire)record;
		 
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		sbSQL.append(" WHERE idq= ? ");

		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
		// Only idq is read from the record, so its other field values play no part in the delete.
		pstmt.setInt ( 1 , rec.getIdq());
		
		return executeUpdateSQL();
	}
	
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		Questionnaire rec = (Questionnaire)record;
		
		// Binds in the same slot order as insertRecord, so both depend on the same column order.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		pstmt.setString 		( 1 , rec.getDesc());
		pstmt.setString			( 2 , rec.getLang());
		pstmt.setInt    		( 3 , rec.getEnable());
		pstmt.setInt    		( 4 , rec.getIdq());
		pstmt.setInt			( 5 , (markAsModified ? 1 : 0) );
		
		return executeMassiveInsertOrReplaceSQL();
	}	

	
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The modified column is not mapped into the model.
		Questionnaire rec = new Questionnaire(rs.getInt("idq"), 
				  						 	  rs.getString("descrizione"), 
				  						 	  rs.getString("lang"), 
				  						 	  rs.getInt("enable"));
		return rec;
	}
	
	public Vector getEnabledQuestionnaire() throws Exception{
		
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRES.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		// enable is compared with the literal 1, so any other stored value, not only 0, excludes
		// the row.
		sbSQL.append(" WHERE enable = 1 ORDER BY descrizione");
		
		setPrepareQuery( sbSQL.toString() );
		return executeQuerySQL();
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A separate buffer keeps this text apart from the shared sbSQL. With INSERT OR REPLACE, a
		// row that conflicts on a unique key is replaced instead of making the insert fail.
		StringBuffer sbSQLMI = new StringBuffer();
		
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONNAIRES.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRES.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,? ) ");

		return sbSQLMI;
	}	
}
