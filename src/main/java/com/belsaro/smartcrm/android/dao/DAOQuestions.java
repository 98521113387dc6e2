/*
 * Maps rows of the questions table to Question objects; each row is identified by the pair idd and
 * idq. A row carries a description, type, order, default value, a required flag and condition and
 * action strings with their parameters. getQuestionsOfQuestionnaire returns one questionnaire's
 * questions in qorder sequence, and getRecord fetches one row by the pair or all rows. All SQL
 * goes through the inherited sbSQL buffer and setPrepareQuery, and getRecordFromResultSet converts
 * the results.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.Question;

import java.util.Vector;

public class DAOQuestions extends DAO {

	DAOQuestions(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_QUESTIONS);
	}

	/**
	 * Both key parts are required: idd binds to the first placeholder and idq to the second, so
	 * getRecord(3, 10) selects the row with idd 3 and idq 10.
	 */
	public Question getRecord(int idd, int idq) throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQL.append(" WHERE idd= ? AND idq= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		pstmt.setInt(1, idd);
		pstmt.setInt(2, idq);

		return (Question) executeOneQuerySQL();
	}

	/**
	 * Returns all questions of every questionnaire, with no ORDER BY, so no row order is
	 * requested.
	 */
	public Vector getRecord() throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONS.name);

		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();
	}

	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {

		Question rec = (Question) record;
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONS.columns).append(" ) ");
		// The nineteen placeholders bind by position: twelve strings for actions, conditions,
		// description and default value, then idd, idq, idri, qorder, required, tipo and the
		// modified flag.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getAzione());
		pstmt.setString(2, rec.getAzioneelse());
		pstmt.setString(3, rec.getAzioneelsep1());
		pstmt.setString(4, rec.getAzioneelsep2());
		pstmt.setString(5, rec.getAzionep1());
		pstmt.setString(6, rec.getAzionep2());
		pstmt.setString(7, rec.getCondizione());
		pstmt.setString(8, rec.getCondizionep1());
		pstmt.setString(9, rec.getCondizionep2());
		pstmt.setString(10, rec.getCondizioneval());
		pstmt.setString(11, rec.getDesc());
		pstmt.setString(12, rec.getValdef());
		pstmt.setInt(13, rec.getIdd());
		pstmt.setInt(14, rec.getIdq());
		pstmt.setInt(15, rec.getIdri());
		pstmt.setInt(16, rec.getQorder());
		pstmt.setInt(17, rec.getRequired());
		pstmt.setInt(18, rec.getTipo());
		// markAsModified is written as 1 for true and 0 for false.
		pstmt.setInt(19, markAsModified == true ? 1 : 0);

		return executeUpdateSQL();
	}

	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {

		Question rec = (Question) record;
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" azione = ? ");
		sbSQL.append(",azioneelse = ? ");
		sbSQL.append(",azioneelsep1 = ? ");
		sbSQL.append(",azioneelsep2 = ? ");
		sbSQL.append(",azionep1 = ? ");
		sbSQL.append(",azionep2 = ? ");
		sbSQL.append(",condizione = ? ");
		sbSQL.append(",condizionep1 = ? ");
		sbSQL.append(",condizionep2 = ? ");
		sbSQL.append(",condizioneval = ? ");
		// The model's getDesc value is written to descrizione, the same column read back into the
		// description.
		sbSQL.append(",descrizione = ? ");
		sbSQL.append(",valdef = ? ");
		sbSQL.append(",idri = ? ");
		sbSQL.append(",qorder = ? ");
		sbSQL.append(",required = ? ");
		sbSQL.append(",tipo = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idd = ? ");
		// Both key columns sit only in WHERE, bound last as 18 and 19, so an update cannot move a
		// question to another pair; if no row matches, nothing changes.
		sbSQL.append(" AND idq = ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getAzione());
		pstmt.setString(2, rec.getAzioneelse());
		pstmt.setString(3, rec.getAzioneelsep1());
		pstmt.setString(4, rec.getAzioneelsep2());
		pstmt.setString(5, rec.getAzionep1());
		pstmt.setString(6, rec.getAzionep2());
		pstmt.setString(7, rec.getCondizione());
		pstmt.setString(8, rec.getCondizionep1());
		pstmt.setString(9, rec.getCondizionep2());
		pstmt.setString(10, rec.getCondizioneval());
		pstmt.setString(11, rec.getDesc());
		pstmt.setString(12, rec.getValdef());
		pstmt.setInt(13, rec.getIdri());
		pstmt.setInt(14, rec.getQorder());
		pstmt.setInt(15, rec.getRequired());
		pstmt.setInt(16, rec.getTipo());
		pstmt.setInt(17, markAsModified == true ? 1 : 0);
		pstmt.setInt(18, rec.getIdd());
		pstmt.setInt(19, rec.getIdq());

		return executeUpdateSQL();
	}

	public int deleteRecord(ModelInterface record) throws Exception {

		Question rec = (Question) record;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONS.name);
		// Deleting needs both idd and idq; idq alone would match every question of that
		// questionnaire.
		sbSQL.append(" WHERE idd= ? AND idq= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, rec.getIdd());
		pstmt.setInt(2, rec.getIdq());

		return executeUpdateSQL();
	}

	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {

		Question rec = (Question) record;
		// Binds the same nineteen values, in the same order as insertRecord, onto the reused
		// insert-or-replace statement.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		pstmt.setString(1, rec.getAzione());
		pstmt.setString(2, rec.getAzioneelse());
		pstmt.setString(3, rec.getAzioneelsep1());
		pstmt.setString(4, rec.getAzioneelsep2());
		pstmt.setString(5, rec.getAzionep1());
		pstmt.setString(6, rec.getAzionep2());
		pstmt.setString(7, rec.getCondizione());
		pstmt.setString(8, rec.getCondizionep1());
		pstmt.setString(9, rec.getCondizionep2());
		pstmt.setString(10, rec.getCondizioneval());
		pstmt.setString(11, rec.getDesc());
		pstmt.setString(12, rec.getValdef());
		pstmt.setInt(13, rec.getIdd());
		pstmt.setInt(14, rec.getIdq());
		pstmt.setInt(15, rec.getIdri());
		pstmt.setInt(16, rec.getQorder());
		pstmt.setInt(17, rec.getRequired());
		pstmt.setInt(18, rec.getTipo());
		pstmt.setInt(19, markAsModified == true ? 1 : 0);

		return executeMassiveInsertOrReplaceSQL();
	}

	public Vector getQuestionsOfQuestionnaire(int idq) throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQL.append(" WHERE idq= ? ");
		// Only questions of the given idq are returned, ascending by qorder; rows with equal
		// qorder have no defined relative order.
		sbSQL.append(" ORDER BY qorder ");

		setPrepareQuery(sbSQL.toString()).setInt(1, idq);

		return executeQuerySQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The constructor takes idq before idd and the description third, which differs from the
		// binding order used when writing.
		return new Question(rs.getInt("idq"), rs.getInt("idd"), rs.getString("descrizione"), rs.getInt("tipo"), rs.getInt("idri"), rs.getInt("qorder"), rs.getString("valdef"), rs.getInt("required"), rs.getString("condizioneval"), rs.getString("condizione"), rs.getString("condizioneP1"), rs.getString("condizioneP2"), rs.getString("azione"), rs.getString("azioneelse"), rs.getString("azioneP1"), rs.getString("azioneP2"), rs.getString("azioneelseP1"), rs.getString("azioneelseP2"));
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// INSERT OR REPLACE makes SQLite drop a row that clashes on a unique or primary key and
		// insert the new one; building into a fresh buffer keeps sbSQL untouched.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONS.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_QUESTIONS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");

		return sbSQLMI;
	}

}
