/*
 * Reads and writes AnswerGroup records in the table described by AppDb.TABLE_ANSWERSGROUPS, where
 * a row is keyed by the pair idgr and idq and carries two string columns, dttimestart and
 * dttimeend. Every single-record method clears the inherited sbSQL buffer, builds its SQL, binds
 * parameters on the statement from setPrepareQuery and then runs an execute method of DAO. The
 * bulk insert-or-replace path instead binds onto a statement DAO prepares from
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.AnswerGroup;

import java.util.Vector;

public class DAOAnswersGroups extends DAO {

	/**
	 * Package-private, so only classes in the dao package can create it; passes the SQLite handle
	 * and the TABLE_ANSWERSGROUPS descriptor to DAO.
	 */
	DAOAnswersGroups(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_ANSWERSGROUPS);
	}


	// ***********************************************************************************
	// Funzioni di selezione dei dati
	// ***********************************************************************************

	public AnswerGroup getRecord(int idgr, int idq) throws Exception {

		// Clearing the shared sbSQL buffer first keeps this query from carrying text left by an
		// earlier call.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSGROUPS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSGROUPS.name);
		sbSQL.append(" WHERE idgr= ? AND idq= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Bound in the order of the WHERE clause: idgr first, then idq.
		pstmt.setInt(1,idgr);
		pstmt.setInt(2,idq);

		return (AnswerGroup) executeOneQuerySQL();
	}

	@Override
	public Vector getRecord() throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSGROUPS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSGROUPS.name);

		// Nothing to bind, so the returned statement is not kept; the query lists every row.
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}


	// ***********************************************************************************
	// Funzioni di inserimento/modifica/cancellazione dei dati a singolo record
	// ***********************************************************************************

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Any other model type fails this cast with ClassCastException before SQL is built.
		AnswerGroup rec = (AnswerGroup) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_ANSWERSGROUPS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_ANSWERSGROUPS.columns).append(" ) ");
		// Five positional values, so TABLE_ANSWERSGROUPS.columns must list dttimeend, dttimestart,
		// idgr, idq and modified in that order, or values land in the wrong columns.
		sbSQL.append(" VALUES ( ?,?,?,?,? ) ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,rec.getDtttimeend());
		pstmt.setString(2,rec.getDttimestart());
		pstmt.setInt(3,rec.getIdgr());
		pstmt.setInt(4,rec.getIdq());
		pstmt.setInt(5, markAsModified ? 1 : 0);

		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerGroup rec = (AnswerGroup) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_ANSWERSGROUPS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" dttimeend = ? ");
		sbSQL.append(",dttimestart = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idgr = ? "); 
		sbSQL.append(" AND idq = ? "); 

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,rec.getDtttimeend());
		pstmt.setString(2,rec.getDttimestart());
		// modified is parameter 3 here, ahead of the keys, whereas insertRecord binds it last as
		// parameter 5.
		pstmt.setInt(3, markAsModified ? 1 : 0);
		pstmt.setInt(4,rec.getIdgr());
		pstmt.setInt(5,rec.getIdq());

		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		AnswerGroup rec = (AnswerGroup) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_ANSWERSGROUPS.name);
		// Only idgr and idq from rec decide which row is deleted.
		sbSQL.append(" WHERE idgr= ? AND idq= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1,rec.getIdgr());
		pstmt.setInt(2,rec.getIdq());

		return executeUpdateSQL();
	}


	// ***********************************************************************************
	// Funzioni per l'utilizzo di operazioni di inserimento massivo, ossia che possono essere riutilizzate
	// ***********************************************************************************

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerGroup rec = (AnswerGroup) record;

		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		// Same order as insertRecord, matching the placeholders of
		// getSqlStatementForMassiveInsertOrReplace; every position is rebound on each call.
		pstmt.setString(1,rec.getDtttimeend());
		pstmt.setString(2,rec.getDttimestart());
		pstmt.setInt(3,rec.getIdgr());
		pstmt.setInt(4,rec.getIdq());
		pstmt.setInt(5, markAsModified ? 1 : 0);

		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so their order does not matter here; the arguments follow the
		// AnswerGroup constructor: idq, idgr, then dttimestart before dttimeend, the reverse of
		// the insert order.
		return new AnswerGroup (
							rs.getInt("idq"),
							rs.getInt("idgr"), 
							rs.getString("dttimestart"), 
							rs.getString("dttimeend")
		);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// With INSERT OR REPLACE, a row that conflicts on a UNIQUE or PRIMARY KEY constraint is
		// replaced rather than rejected.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ANSWERSGROUPS.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_ANSWERSGROUPS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
