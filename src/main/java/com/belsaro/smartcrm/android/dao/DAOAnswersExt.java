/*
 * Maps AnswerExt records to and from the table described by AppDb.TABLE_ANSWERSEXT, where a row is
 * keyed by the four integers idd, idgr, idq and progressivo and holds keyval plus ten string
 * values. Each single-record method follows the same steps: clear the inherited sbSQL buffer,
 * build the SQL around the table's column list, prepare it with setPrepareQuery, bind positional
 * parameters, then call an execute method of DAO. The execute methods take no statement argument,
 * so binding must be done before them. The bulk insert-or-replace path binds onto a statement DAO
 * builds from getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.AnswerExt;

import java.util.Vector;

public class DAOAnswersExt extends DAO {

	/**
	 * Package-private, so only classes in the dao package can create it; hands the SQLite handle
	 * and the TABLE_ANSWERSEXT descriptor to DAO.
	 */
	DAOAnswersExt(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_ANSWERSEXT);
	}


	// ***********************************************************************************
	// Funzioni di selezione dei dati
	// ***********************************************************************************

	/**
	 * ottiene un record sulla base dei parametri passati
	 * @param idd - the idd
	 * @param idgr - the idgr
	 * @param idq - the idq
	 * @param progressivo - the progressivo
	 * @return AnswerExt
	 * @throws Exception - if something goes wrong
	 */
	public AnswerExt getRecord(int idd, int idgr, int idq, int progressivo) throws Exception {

		// sbSQL is a buffer inherited from DAO and shared by every method here; clearing it first
		// keeps this statement from being appended to the text left by an earlier call.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSEXT.name);
		// The four values are bound below in the same order as these placeholders: idd, idgr, idq,
		// progressivo.
		sbSQL.append(" WHERE idd= ? AND idgr= ? AND idq= ? AND progressivo= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1,idd);
		pstmt.setInt(2,idgr);
		pstmt.setInt(3,idq);
		pstmt.setInt(4,progressivo);

		// executeOneQuerySQL takes no statement, so it relies on the statement prepared and bound
		// just above.
		return (AnswerExt) executeOneQuerySQL();

	}

	/**
	 * ottiene i record sulla base dei parametri passati
	 * @param idq - the idq
	 * @param idd - the idd
	 * @return List of AnswerExt
	 * @throws Exception - if something goes wrong
	 */
	public Vector getRecord(int idq, int idd) throws Exception {
		// Unlike the four-argument overload, this one takes idq before idd; it returns every row
		// with that idq and idd, whatever their idgr and progressivo.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSEXT.name);
		sbSQL.append(" WHERE idq= ? AND idd= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, idq);
		pstmt.setInt(2, idd);

		return executeQuerySQL();
	}


	/**
	 * ottiene tutti i valori di una tabella
	 * @return List of AnswerExt
	 * @throws Exception - if something goes wrong
	 */
	@Override
	public Vector getRecord() throws Exception {

		// No WHERE clause, so every row of the table is returned; nothing is bound, so the
		// statement from setPrepareQuery is not kept.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSEXT.name);

		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}


	// ***********************************************************************************
	// Funzioni di inserimento/modifica/cancellazione dei dati a singolo record
	// ***********************************************************************************

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// A record of any other model type fails this cast with ClassCastException before any SQL
		// is built.
		AnswerExt rec = (AnswerExt) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_ANSWERSEXT.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_ANSWERSEXT.columns).append(" ) ");
		// The sixteen placeholders are filled by position, so TABLE_ANSWERSEXT.columns must name
		// keyval, val01 to val10, idd, idgr, idq, progressivo and modified in that order, or
		// values are stored in the wrong columns.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,rec.getKeyval());
		pstmt.setString(2,rec.getVal01());
		pstmt.setString(3,rec.getVal02());
		pstmt.setString(4,rec.getVal03());
		pstmt.setString(5,rec.getVal04());
		pstmt.setString(6,rec.getVal05());
		pstmt.setString(7,rec.getVal06());
		pstmt.setString(8,rec.getVal07());
		pstmt.setString(9,rec.getVal08());
		pstmt.setString(10,rec.getVal09());
		pstmt.setString(11,rec.getVal10());
		pstmt.setInt(12,rec.getIdd());
		pstmt.setInt(13,rec.getIdgr());
		pstmt.setInt(14,rec.getIdq());
		pstmt.setInt(15,rec.getProgressivo());
		// markAsModified is stored as the integer 1 or 0.
		pstmt.setInt(16, markAsModified ? 1 : 0);

		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerExt rec = (AnswerExt) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_ANSWERSEXT.name);
		// Only keyval, val01 to val10 and modified change; the key columns appear only in the
		// WHERE clause, so updating cannot move a record to another key.
		sbSQL.append(" SET ");
		sbSQL.append(" keyval = ? ");
		sbSQL.append(",val01 = ? ");
		sbSQL.append(",val02 = ? ");
		sbSQL.append(",val03 = ? ");
		sbSQL.append(",val04 = ? ");
		sbSQL.append(",val05 = ? ");
		sbSQL.append(",val06 = ? ");
		sbSQL.append(",val07 = ? ");
		sbSQL.append(",val08 = ? ");
		sbSQL.append(",val09 = ? ");
		sbSQL.append(",val10 = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idd = ? "); 
		sbSQL.append(" AND idgr = ? "); 
		sbSQL.append(" AND idq = ? "); 
		sbSQL.append(" AND progressivo = ? "); 

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,rec.getKeyval());
		pstmt.setString(2,rec.getVal01());
		pstmt.setString(3,rec.getVal02());
		pstmt.setString(4,rec.getVal03());
		pstmt.setString(5,rec.getVal04());
		pstmt.setString(6,rec.getVal05());
		pstmt.setString(7,rec.getVal06());
		pstmt.setString(8,rec.getVal07());
		pstmt.setString(9,rec.getVal08());
		pstmt.setString(10,rec.getVal09());
		pstmt.setString(11,rec.getVal10());
		// The binding order differs from insertRecord: the SET list comes first, so modified is
		// parameter 12 here and the four key values follow as 13 to 16.
		pstmt.setInt(12, markAsModified ? 1 : 0);
		pstmt.setInt(13,rec.getIdd());
		pstmt.setInt(14,rec.getIdgr());
		pstmt.setInt(15,rec.getIdq());
		pstmt.setInt(16,rec.getProgressivo());

		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		AnswerExt rec = (AnswerExt) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_ANSWERSEXT.name);
		// Only the four key getters of rec are read; its other fields play no part in which row is
		// deleted.
		sbSQL.append(" WHERE idd= ? AND idgr= ? AND idq= ? AND progressivo= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1,rec.getIdd());
		pstmt.setInt(2,rec.getIdgr());
		pstmt.setInt(3,rec.getIdq());
		pstmt.setInt(4,rec.getProgressivo());

		return executeUpdateSQL();
	}


	// ***********************************************************************************
	// Funzioni per l'utilizzo di operazioni di inserimento massivo, ossia che possono essere riutilizzate
	// ***********************************************************************************

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerExt rec = (AnswerExt) record;

		// Binds in the same order as insertRecord, matching
		// getSqlStatementForMassiveInsertOrReplace; all sixteen positions are set on every call,
		// so no value from the previous record carries over.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		pstmt.setString(1,rec.getKeyval());
		pstmt.setString(2,rec.getVal01());
		pstmt.setString(3,rec.getVal02());
		pstmt.setString(4,rec.getVal03());
		pstmt.setString(5,rec.getVal04());
		pstmt.setString(6,rec.getVal05());
		pstmt.setString(7,rec.getVal06());
		pstmt.setString(8,rec.getVal07());
		pstmt.setString(9,rec.getVal08());
		pstmt.setString(10,rec.getVal09());
		pstmt.setString(11,rec.getVal10());
		pstmt.setInt(12,rec.getIdd());
		pstmt.setInt(13,rec.getIdgr());
		pstmt.setInt(14,rec.getIdq());
		pstmt.setInt(15,rec.getProgressivo());
		pstmt.setInt(16, markAsModified ? 1 : 0);

		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so their order in TABLE_ANSWERSEXT.columns does not matter
		// here, unlike in the insert statements; the argument order follows the AnswerExt
		// constructor, which takes idq before idd.
		return new AnswerExt (
							rs.getInt("idq"),
							rs.getInt("idd"), 
							rs.getInt("idgr"), 
							rs.getInt("progressivo"), 
							rs.getString("keyval"), 
							rs.getString("val01"), 
							rs.getString("val02"), 
							rs.getString("val03"), 
							rs.getString("val04"), 
							rs.getString("val05"), 
							rs.getString("val06"), 
							rs.getString("val07"), 
							rs.getString("val08"), 
							rs.getString("val09"), 
							rs.getString("val10")
		);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A buffer separate from sbSQL, so building this statement does not disturb a query being
		// assembled in the shared buffer.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// With INSERT OR REPLACE, SQLite deletes an existing row that conflicts with the new one
		// on a UNIQUE or PRIMARY KEY constraint and then inserts, so a repeated key overwrites
		// instead of failing.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ANSWERSEXT.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_ANSWERSEXT.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
