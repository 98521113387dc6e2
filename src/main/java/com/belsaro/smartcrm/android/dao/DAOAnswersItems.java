/*
 * Reads and writes AnswerItem records in the table described by AppDb.TABLE_ANSWERSITEMS, where a
 * row is keyed by idi and idri and holds a description, varreturn and an itemorder integer.
 * Single-record methods clear the inherited sbSQL buffer, build SQL around the table's column
 * list, bind on the statement from setPrepareQuery and call an execute method of DAO.
 * getAvailableAnswerItems lists the items of one idri sorted by itemorder. The bulk path binds
 * onto a statement DAO builds from getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.AnswerItem;

import java.util.Vector;

public class DAOAnswersItems extends DAO {

	/**
	 * Package-private, so only classes in the dao package can create it; passes the SQLite handle
	 * and the TABLE_ANSWERSITEMS descriptor to DAO.
	 */
	DAOAnswersItems(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_ANSWERSITEMS);
	}


	// ***********************************************************************************
	// Funzioni di selezione dei dati
	// ***********************************************************************************

	public AnswerItem getRecord(int idi, int idri) throws Exception {

		// Clearing the shared sbSQL buffer keeps this query from carrying text left by an earlier
		// call.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSITEMS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSITEMS.name);
		sbSQL.append(" WHERE idi= ? AND idri= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Bound in the order of the WHERE clause: idi first, then idri.
		pstmt.setInt(1,idi);
		pstmt.setInt(2,idri);

		return (AnswerItem) executeOneQuerySQL();
	}

	@Override
	public Vector getRecord() throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSITEMS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSITEMS.name);

		// Nothing to bind, so the returned statement is not kept; every row is listed.
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}


	// ***********************************************************************************
	// Funzioni di inserimento/modifica/cancellazione dei dati a singolo record
	// ***********************************************************************************

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Any other model type fails this cast with ClassCastException before SQL is built.
		AnswerItem rec = (AnswerItem) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_ANSWERSITEMS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_ANSWERSITEMS.columns).append(" ) ");
		// Six positional values, so TABLE_ANSWERSITEMS.columns must list descrizione, varreturn,
		// idi, idri, itemorder and modified in that order, or values land in the wrong columns.
		sbSQL.append(" VALUES ( ?,?,?,?,?,? ) ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// The value of getDesc is stored in the column named descrizione, as the update and
		// getRecordFromResultSet also assume.
		pstmt.setString(1,rec.getDesc());
		pstmt.setString(2,rec.getVarreturn());
		pstmt.setInt(3,rec.getIdi());
		pstmt.setInt(4,rec.getIdri());
		pstmt.setInt(5,rec.getItemorder());
		pstmt.setInt(6, markAsModified ? 1 : 0);

		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerItem rec = (AnswerItem) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_ANSWERSITEMS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" descrizione = ? ");
		sbSQL.append(",varreturn = ? ");
		// itemorder is updated with the text fields, so an update can reorder an item within its
		// idri list.
		sbSQL.append(",itemorder = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idi = ? "); 
		sbSQL.append(" AND idri = ? "); 

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1,rec.getDesc());
		pstmt.setString(2,rec.getVarreturn());
		pstmt.setInt(3,rec.getItemorder());
		// modified is parameter 4 here and the keys follow as 5 and 6, whereas insertRecord binds
		// modified last as parameter 6.
		pstmt.setInt(4, markAsModified ? 1 : 0);
		pstmt.setInt(5,rec.getIdi());
		pstmt.setInt(6,rec.getIdri());

		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		AnswerItem rec = (AnswerItem) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_ANSWERSITEMS.name);
		// Only idi and idri from rec decide which row is deleted.
		sbSQL.append(" WHERE idi= ? AND idri= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1,rec.getIdi());
		pstmt.setInt(2,rec.getIdri());

		return executeUpdateSQL();
	}


	// ***********************************************************************************
	// Funzioni per l'utilizzo di operazioni di inserimento massivo, ossia che possono essere riutilizzate
	// ***********************************************************************************

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		AnswerItem rec = (AnswerItem) record;

		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		// Same order as insertRecord, matching the placeholders of
		// getSqlStatementForMassiveInsertOrReplace; all six positions are rebound on each call.
		pstmt.setString(1,rec.getDesc());
		pstmt.setString(2,rec.getVarreturn());
		pstmt.setInt(3,rec.getIdi());
		pstmt.setInt(4,rec.getIdri());
		pstmt.setInt(5,rec.getItemorder());
		pstmt.setInt(6, markAsModified ? 1 : 0);

		return executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Restituisce gli item di risposta con l'idri indicato, ordinati per itemorder
	 * @param idri - the idri
	 * @return Vector
	 * @throws Exception - if something goes wrong
	 */
	public Vector getAvailableAnswerItems(int idri) throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERSITEMS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERSITEMS.name);
		sbSQL.append(" WHERE idri= ? ");
		// Ascending itemorder; rows with equal itemorder come back in an order SQL does not
		// guarantee.
		sbSQL.append(" ORDER BY itemorder");

		// The statement is bound in one chained call because it is not needed again before
		// executeQuerySQL runs it.
		setPrepareQuery(sbSQL.toString()).setInt(1,idri);
		return executeQuerySQL();

	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so their order does not matter here; the arguments follow the
		// AnswerItem constructor: descrizione, varreturn, idi, idri, itemorder.
		return new AnswerItem (
							rs.getString("descrizione"), 
							rs.getString("varreturn"), 
							rs.getInt("idi"), 
							rs.getInt("idri"), 
							rs.getInt("itemorder")
		);
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// With INSERT OR REPLACE, a row that conflicts on a UNIQUE or PRIMARY KEY constraint is
		// replaced rather than rejected.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ANSWERSITEMS.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_ANSWERSITEMS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,? ) ");
		return sbSQLMI;
	}

}
