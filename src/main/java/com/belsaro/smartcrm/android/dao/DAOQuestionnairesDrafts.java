/*
 * Maps QuestionnaireDraft records to a SQLite table whose rows are keyed by the pair iddr, idq.
 * Each row holds ten custom text fields, a datetime string, a description and a modified flag.
 * Each method empties the shared sbSQL buffer, builds its SQL, prepares it, binds the parameters
 * on the returned statement and runs it through an execute call that uses the prepared statement,
 * so the order prepare, bind, execute matters. Besides single and full reads, it lists the drafts
 * of one questionnaire by datetime and counts them with a raw COUNT query. Bulk loads bind into a
 * separately built INSERT OR REPLACE statement.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.QuestionnaireDraft;

import java.util.Vector;

public class DAOQuestionnairesDrafts extends DAO {
	
	DAOQuestionnairesDrafts( AppDb dbApp ){
		super( dbApp.getSqliteDb() , AppDb.TABLE_QUESTIONNAIRESDRAFTS );
	}
	
	/************************************************************************************************************************************
	 *                 QUESTIONNAIRESDRAFTS TABLE
	 ***********************************************************************************************************************************/	
	public QuestionnaireDraft getRecord(int iddr, int idq) throws Exception {
		// Resetting the reused buffer keeps the previous query's text out of this one.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQL.append(" WHERE iddr= ? AND idq= ? ");
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
		pstmt.setInt ( 1 , iddr);
		pstmt.setInt ( 2 , idq);
		
		// The two key values are bound in placeholder order, iddr first and idq second.
		return (QuestionnaireDraft)executeOneQuerySQL();
	}
	
	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		
		setPrepareQuery( sbSQL.toString() );
		return executeQuerySQL();
	}
	
	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception{
		QuestionnaireDraft rec = (QuestionnaireDraft)record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.columns).append(" ) ");
		// Fifteen placeholders are bound by position, and custom10 sits in slot 2, right after
		// custom1 and before custom2. The table's columns string must list the columns in that
		// same sequence, and a new column means changing this count of ?, these bindings and the
		// massive-insert SQL together.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");

		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
		pstmt.setString 	( 1 , rec.getCustom1() );
		pstmt.setString 	( 2 , rec.getCustom10());
		pstmt.setString 	( 3 , rec.getCustom2() );
		pstmt.setString 	( 4 , rec.getCustom3() );
		pstmt.setString 	( 5 , rec.getCustom4() );
		pstmt.setString 	( 6 , rec.getCustom5() );
		pstmt.setString 	( 7 , rec.getCustom6() );
		pstmt.setString 	( 8 , rec.getCustom7() );
		pstmt.setString 	( 9 , rec.getCustom8() );
		pstmt.setString 	( 10, rec.getCustom9() );
		pstmt.setString 	( 11, rec.getDatetime() );
		pstmt.setString 	( 12, rec.getDescrizione() );
		pstmt.setInt 		( 13, rec.getIddr() );
		pstmt.setInt 		( 14, rec.getIdq() );
		// Slot 15 is the flag: 1 when markAsModified is true, else 0.
		pstmt.setInt 		( 15, (markAsModified ? 1 : 0) );
		
		return executeUpdateSQL();
	}
	
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception{
		QuestionnaireDraft rec = (QuestionnaireDraft)record;

		// Uses the bulk insert-or-replace statement with the same slot order as insertRecord.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		pstmt.setString 	( 1 , rec.getCustom1() );
		pstmt.setString 	( 2 , rec.getCustom10());
		pstmt.setString 	( 3 , rec.getCustom2() );
		pstmt.setString 	( 4 , rec.getCustom3() );
		pstmt.setString 	( 5 , rec.getCustom4() );
		pstmt.setString 	( 6 , rec.getCustom5() );
		pstmt.setString 	( 7 , rec.getCustom6() );
		pstmt.setString 	( 8 , rec.getCustom7() );
		pstmt.setString 	( 9 , rec.getCustom8() );
		pstmt.setString 	( 10, rec.getCustom9() );
		pstmt.setString 	( 11, rec.getDatetime() );
		pstmt.setString 	( 12, rec.getDescrizione() );
		pstmt.setInt 		( 13, rec.getIddr() );
		pstmt.setInt 		( 14, rec.getIdq() );
		pstmt.setInt 		( 15, (markAsModified ? 1 : 0) );
		
		return executeMassiveInsertOrReplaceSQL();
	}
	
	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		QuestionnaireDraft rec = (QuestionnaireDraft)record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" custom1 = ? ");
		sbSQL.append(",custom10 = ? ");
		sbSQL.append(",custom2 = ? ");
		sbSQL.append(",custom3 = ? ");
		sbSQL.append(",custom4 = ? ");
		sbSQL.append(",custom5 = ? ");
		sbSQL.append(",custom6 = ? ");
		sbSQL.append(",custom7 = ? ");
		sbSQL.append(",custom8 = ? ");
		sbSQL.append(",custom9 = ? ");
		sbSQL.append(",datetime = ? ");
		sbSQL.append(",descrizione = ? ");
		// Here the flag is slot 13 and the key moves to slots 14 and 15, unlike insertRecord,
		// where iddr and idq are 13 and 14 and the flag is 15.
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" iddr = ? ");
		sbSQL.append(" AND idq = ? ");

		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
		pstmt.setString 	( 1 , rec.getCustom1() );
		pstmt.setString 	( 2 , rec.getCustom10());
		pstmt.setString 	( 3 , rec.getCustom2() );
		pstmt.setString 	( 4 , rec.getCustom3() );
		pstmt.setString 	( 5 , rec.getCustom4() );
		pstmt.setString 	( 6 , rec.getCustom5() );
		pstmt.setString 	( 7 , rec.getCustom6() );
		pstmt.setString 	( 8 , rec.getCustom7() );
		pstmt.setString 	( 9 , rec.getCustom8() );
		pstmt.setString 	( 10, rec.getCustom9() );
		pstmt.setString 	( 11, rec.getDatetime() );
		pstmt.setString 	( 12, rec.getDescrizione() );
		pstmt.setInt 		( 13, (markAsModified ? 1 : 0) );
		pstmt.setInt 		( 14, rec.getIddr() );
		pstmt.setInt 		( 15, rec.getIdq() );
		
		return executeUpdateSQL();
	}
	
	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		QuestionnaireDraft rec = (QuestionnaireDraft)record;
		 
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		// Only iddr and idq are read from the record.
		sbSQL.append(" WHERE iddr= ? AND idq= ? ");

		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
		pstmt.setInt ( 1 , rec.getIddr());
		pstmt.setInt ( 2 , rec.getIdq());
		
		return executeUpdateSQL();
	}
	
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// Kept in its own buffer, so sbSQL is untouched. Its column list and fifteen placeholders
		// must stay in step with the bindings in massiveInsertOrReplaceRecord.
		StringBuffer sbSQLMI = new StringBuffer();
		
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQLMI.append(" (  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");

		return sbSQLMI;
	}
	
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The arguments follow the insert slot order without the modified flag, which is not read
		// from the row.
		QuestionnaireDraft rec = new QuestionnaireDraft(rs.getString("custom1"),
									 					rs.getString("custom10"),
									 					rs.getString("custom2"),
									 					rs.getString("custom3"),
									 					rs.getString("custom4"),
									 					rs.getString("custom5"),
									 					rs.getString("custom6"),
									 					rs.getString("custom7"),
									 					rs.getString("custom8"),
									 					rs.getString("custom9"),
									 					rs.getString("datetime"),
									 					rs.getString("descrizione"),
									 					rs.getInt("iddr"),
									 					rs.getInt("idq"));
		return rec;
	}
	
	public Vector getDraftsOfQuestionnaire(int idq) throws Exception{
		
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQL.append(" WHERE idq= ? ");
		// datetime is bound as a string, so ASC sorts by the text of those strings; this matches
		// time order only when every value uses one fixed-width format.
		sbSQL.append(" ORDER BY datetime ASC");
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
		pstmt.setInt ( 1 , idq);
		
		return executeQuerySQL();
	}
	
	public int getCountDraftsOfQuestionnaire(int idq)  throws Exception{
		
		int iRet = 0;
		
		sbSQL.setLength(0);
		// The alias nreccount is the column name read back below.
		sbSQL.append("SELECT COUNT(*) AS nreccount");
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.name);
		sbSQL.append(" WHERE idq= ? ");
		
		DAOStatement pstmt = setPrepareQuery( sbSQL.toString() );
		pstmt.setInt ( 1 , idq);
		
		
		// executeRawQuery hands back the result set itself instead of models, so this method reads
		// and closes it.
		DAOResultset rs = executeRawQuery();
		// COUNT(*) without GROUP BY yields exactly one row, so the loop runs once; a questionnaire
		// with no drafts reads 0.
		while ( rs.next() ){
			iRet = rs.getInt("nreccount");
		}
		rs.close();
		
		return iRet;
	}
	
	/**
	 * Builds the key by joining the decimal iddr and idq with no separator, e.g. iddr 12 and idq 3
	 * give "123".
	 */
	protected Object getRecordKeyFromModelInterface(ModelInterface model) throws Exception {
		QuestionnaireDraft record = (QuestionnaireDraft)model;
		return String.valueOf(record.getIddr())+String.valueOf(record.getIdq());
	}
}
