/*
 * Reads and writes rows of the questionnaire extension table, keyed by idq. Rows become
 * QuestionnaireExt objects through getRecordFromResultSet, and object fields go back out as
 * positional parameters. Every query and write clears the inherited sbSQL buffer, builds its SQL,
 * prepares it with setPrepareQuery and runs it, so all methods share that buffer. Bulk loading
 * goes through massiveInsertOrReplaceRecord, which binds onto the statement built from
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;

import java.util.Vector;

public class DAOQuestionnairesExt extends DAO {

	DAOQuestionnairesExt(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_QUESTIONNAIRESEXT);
	}

	public QuestionnaireExt getRecord(int idq) throws Exception {

		// sbSQL is inherited and reused by every method, so it is emptied first; otherwise the new
		// query would be appended to the previous one's text.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		sbSQL.append(" WHERE idq= ? ");

		// The single placeholder takes idq, so getRecord(7) selects the row whose idq is 7, and
		// the result is cast to QuestionnaireExt.
		setPrepareQuery(sbSQL.toString()).setInt(1, idq);

		return (QuestionnaireExt) executeOneQuerySQL();

	}

	/**
	 * Returns every row of the table; there is no WHERE or ORDER BY, so no particular row order is
	 * requested.
	 */
	public Vector getRecord() throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESEXT.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);

		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();

	}

	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {

		QuestionnaireExt rec = (QuestionnaireExt) record;
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRESEXT.columns).append(" ) ");
		// The eight placeholders match the column list by position, so the setters below must
		// follow that list's order; here idq goes seventh and the modified flag last.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,? ) ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getCustom4());
		pstmt.setString(2, rec.getCustom5());
		pstmt.setString(3, rec.getImg());
		pstmt.setInt(4, rec.getCustom1());
		pstmt.setInt(5, rec.getCustom2());
		pstmt.setInt(6, rec.getCustom3());
		pstmt.setInt(7, rec.getIdq());
		// markAsModified is stored as 1 for true and 0 for false.
		pstmt.setInt(8, markAsModified == true ? 1 : 0);

		return executeUpdateSQL();
	}

	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {

		QuestionnaireExt rec = (QuestionnaireExt) record;
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		sbSQL.append(" SET ");
		sbSQL.append(" Custom4 = ? ");
		sbSQL.append(",Custom5 = ? ");
		sbSQL.append(",img = ? ");
		sbSQL.append(",Custom1 = ? ");
		sbSQL.append(",Custom2 = ? ");
		sbSQL.append(",Custom3 = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		// idq appears only in the WHERE clause, so an update never changes the key; it is bound
		// last, after the modified flag at position 7.
		sbSQL.append(" idq = ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getCustom4());
		pstmt.setString(2, rec.getCustom5());
		pstmt.setString(3, rec.getImg());
		pstmt.setInt(4, rec.getCustom1());
		pstmt.setInt(5, rec.getCustom2());
		pstmt.setInt(6, rec.getCustom3());
		pstmt.setInt(7, markAsModified == true ? 1 : 0);
		pstmt.setInt(8, rec.getIdq());

		return executeUpdateSQL();
	}

	public int deleteRecord(ModelInterface record) throws Exception {

		QuestionnaireExt rec = (QuestionnaireExt) record;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		sbSQL.append(" WHERE idq= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Only the idq of the passed record is used; its other fields play no part in the delete.
		pstmt.setInt(1, rec.getIdq());

		return executeUpdateSQL();

	}

	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {

		QuestionnaireExt rec = (QuestionnaireExt) record;
		// Reuses the prepared INSERT OR REPLACE statement instead of building SQL, and binds the
		// same eight values in the same order as insertRecord.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		pstmt.setString(1, rec.getCustom4());
		pstmt.setString(2, rec.getCustom5());
		pstmt.setString(3, rec.getImg());
		pstmt.setInt(4, rec.getCustom1());
		pstmt.setInt(5, rec.getCustom2());
		pstmt.setInt(6, rec.getCustom3());
		pstmt.setInt(7, rec.getIdq());
		pstmt.setInt(8, markAsModified == true ? 1 : 0);

		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The constructor takes idq, img, three ints and two strings, an order that differs from
		// the binding order in the write methods.
		return new QuestionnaireExt(rs.getInt("idq"), rs.getString("img"), rs.getInt("flag1"), rs.getInt("flag2"), rs.getInt("flag3"), rs.getString("flag4"), rs.getString("flag5"));
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// INSERT OR REPLACE makes SQLite delete any existing row that clashes on a unique or
		// primary key before inserting, so reloading a row overwrites it rather than failing; a
		// fresh buffer leaves sbSQL untouched.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONNAIRESEXT.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRESEXT.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,? ) ");

		return sbSQLMI;
	}

}
