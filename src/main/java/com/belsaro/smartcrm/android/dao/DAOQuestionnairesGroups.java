/*
 * Data access for the questionnaire groups table, keyed by idqg, mapping each row to and from a
 * QuestionnairesGroups object. A row holds a description, an idqlist string, an image and several
 * flag fields. Queries and writes clear the inherited sbSQL buffer, build their SQL, prepare it
 * with setPrepareQuery and run it through the base class's execute methods. Bulk loads bind onto
 * the statement from getSqlStatementForMassiveInsertOrReplace, and getRecordKeyFromModelInterface
 * gives idqg as a string key.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.QuestionnairesGroups;

import java.util.Vector;

public class DAOQuestionnairesGroups extends DAO {

	DAOQuestionnairesGroups(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_QUESTIONNAIRESGROUPS);
	}

	/**
	 * Looks up one group through a single placeholder bound to idqg; the result is cast to
	 * QuestionnairesGroups.
	 */
	public QuestionnairesGroups getRecord(int idqg) throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		sbSQL.append(" WHERE idqg= ? ");

		setPrepareQuery(sbSQL.toString()).setInt(1, idqg);

		return (QuestionnairesGroups) executeOneQuerySQL();

	}

	public Vector getRecord() throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		// Groups come back ascending by descrizione under SQLite's default collation, so the
		// Vector is in description order rather than key order.
		sbSQL.append(" ORDER BY descrizione ");

		setPrepareQuery(sbSQL.toString());

		return executeQuerySQL();

	}

	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {

		QuestionnairesGroups rec = (QuestionnairesGroups) record;
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.columns).append(" ) ");
		// The ten placeholders bind to the column list by position: five strings, then three
		// flags, then idqg ninth and the modified flag tenth.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getDescrizione());
		pstmt.setString(2, rec.getFlag4());
		pstmt.setString(3, rec.getFlag5());
		pstmt.setString(4, rec.getIdqlist());
		pstmt.setString(5, rec.getImg());
		pstmt.setInt(6, rec.getFlag1());
		pstmt.setInt(7, rec.getFlag2());
		pstmt.setInt(8, rec.getFlag3());
		pstmt.setInt(9, rec.getIdqg());
		// markAsModified becomes 1 for true and 0 for false.
		pstmt.setInt(10, markAsModified == true ? 1 : 0);

		return executeUpdateSQL();
	}

	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {

		QuestionnairesGroups rec = (QuestionnairesGroups) record;
		// Binds the same ten values, in the same order as insertRecord, onto the reused
		// insert-or-replace statement.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		pstmt.setString(1, rec.getDescrizione());
		pstmt.setString(2, rec.getFlag4());
		pstmt.setString(3, rec.getFlag5());
		pstmt.setString(4, rec.getIdqlist());
		pstmt.setString(5, rec.getImg());
		pstmt.setInt(6, rec.getFlag1());
		pstmt.setInt(7, rec.getFlag2());
		pstmt.setInt(8, rec.getFlag3());
		pstmt.setInt(9, rec.getIdqg());
		pstmt.setInt(10, markAsModified == true ? 1 : 0);

		return executeMassiveInsertOrReplaceSQL();
	}

	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {

		QuestionnairesGroups rec = (QuestionnairesGroups) record;
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		sbSQL.append(" SET ");
		sbSQL.append(" descrizione = ? ");
		sbSQL.append(",flag4 = ? ");
		sbSQL.append(",flag5 = ? ");
		sbSQL.append(",idqlist = ? ");
		sbSQL.append(",img = ? ");
		sbSQL.append(",flag1 = ? ");
		sbSQL.append(",flag2 = ? ");
		sbSQL.append(",flag3 = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		// idqg stays out of SET, so an update never changes the key; unlike insert, modified is
		// bound ninth and idqg tenth.
		sbSQL.append(" idqg = ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getDescrizione());
		pstmt.setString(2, rec.getFlag4());
		pstmt.setString(3, rec.getFlag5());
		pstmt.setString(4, rec.getIdqlist());
		pstmt.setString(5, rec.getImg());
		pstmt.setInt(6, rec.getFlag1());
		pstmt.setInt(7, rec.getFlag2());
		pstmt.setInt(8, rec.getFlag3());
		pstmt.setInt(9, markAsModified == true ? 1 : 0);
		pstmt.setInt(10, rec.getIdqg());

		return executeUpdateSQL();
	}

	public int deleteRecord(ModelInterface record) throws Exception {

		QuestionnairesGroups rec = (QuestionnairesGroups) record;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		sbSQL.append(" WHERE idqg= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Only idqg identifies the row to remove; the record's other fields are ignored.
		pstmt.setInt(1, rec.getIdqg());

		return executeUpdateSQL();

	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// INSERT OR REPLACE lets SQLite replace a row that clashes on a unique or primary key, so
		// bulk reloads overwrite instead of failing; its own buffer keeps sbSQL intact.
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.name);
		sbSQLMI.append(" (  ").append(AppDb.TABLE_QUESTIONNAIRESGROUPS.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");

		return sbSQLMI;
	}

	/**
	 * Returns idqg converted to text, so a group with idqg 12 yields the String "12" rather than
	 * an Integer.
	 */
	protected Object getRecordKeyFromModelInterface(ModelInterface model) throws Exception {
		QuestionnairesGroups record = (QuestionnairesGroups) model;
		return String.valueOf(record.getIdqg());
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The constructor reads the strings first and idqg last, which matches the binding order
		// of the write methods.
		return new QuestionnairesGroups(rs.getString("descrizione"), rs.getString("flag4"), rs.getString("flag5"), rs.getString("idqlist"), rs.getString("img"), rs.getInt("flag1"), rs.getInt("flag2"), rs.getInt("flag3"), rs.getInt("idqg"));
	}

}
