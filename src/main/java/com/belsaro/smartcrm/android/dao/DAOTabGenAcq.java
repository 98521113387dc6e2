/*
 * Reads and writes rows of the AppDb.TABLE_TABGENACQ table, converting them to and from TabGenAcq
 * models, with each row identified by the pair idacq and idgracq. Each statement method clears the
 * inherited sbSQL buffer, appends its SQL, prepares it with setPrepareQuery, binds positional
 * values on the returned DAOStatement and calls an inherited execute method. Insert, bulk
 * insert-or-replace and update all store synchFlag as 1 or 0 in the last slot, which updateRecord
 * names as the modified column.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.TabGenAcq;

import java.util.Vector;

public class DAOTabGenAcq extends DAO {

	/**
	 * Package-private, so only code in this package can create it; it hands the SQLite database
	 * and the table descriptor to the DAO base class.
	 */
	DAOTabGenAcq(AppDb appDb){
		super(appDb.getSqliteDb(), AppDb.TABLE_TABGENACQ);
	}


	/** No Validation on input data **/	
	public TabGenAcq getRecord (int idacq, int idgracq) throws Exception {
		// The buffer is shared by every method, so it is emptied first; otherwise the previous
		// statement's text would stay in front of this one.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ");
		sbSQL.append(AppDb.TABLE_TABGENACQ.columns);
		sbSQL.append(" FROM  ");
		sbSQL.append(AppDb.TABLE_TABGENACQ.name);
		sbSQL.append(" WHERE idacq= ? AND idgracq= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, idacq);
		pstmt.setInt(2, idgracq);
		return (TabGenAcq) executeOneQuerySQL();
	}

	
	@Override
	public Vector getRecord() throws Exception {
		// There is no WHERE or ORDER BY, so every row comes back in whatever order SQLite yields.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ");
		sbSQL.append(AppDb.TABLE_TABGENACQ.columns);
		sbSQL.append(" FROM  ");
		sbSQL.append(AppDb.TABLE_TABGENACQ.name);
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}

	
	@Override
	public int insertRecord(ModelInterface model, boolean synchFlag) throws Exception {
		TabGenAcq rec = (TabGenAcq) model;
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ");
		sbSQL.append(AppDb.TABLE_TABGENACQ.name);
		sbSQL.append(" ( ");
		sbSQL.append(AppDb.TABLE_TABGENACQ.columns);
		sbSQL.append(" ) ");
		// Seventeen placeholders: ten custom strings, descrizione, five integers and the sync
		// flag. They bind by position into the columns listed in AppDb.TABLE_TABGENACQ.columns, so
		// the setter order below must follow that list or values land in the wrong columns.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		int i=1;
		pstmt.setString(i++, rec.getCustom1());
		pstmt.setString(i++, rec.getCustom10());
		pstmt.setString(i++, rec.getCustom2());
		pstmt.setString(i++, rec.getCustom3());
		pstmt.setString(i++, rec.getCustom4());
		pstmt.setString(i++, rec.getCustom5());
		pstmt.setString(i++, rec.getCustom6());
		pstmt.setString(i++, rec.getCustom7());
		pstmt.setString(i++, rec.getCustom8());
		pstmt.setString(i++, rec.getCustom9());
		pstmt.setString(i++, rec.getDescrizione());
		pstmt.setInt(i++, rec.getAcqorder());
		pstmt.setInt(i++, rec.getIdacq());
		pstmt.setInt(i++, rec.getIdgracq());
		pstmt.setInt(i++, rec.getReadonly());
		pstmt.setInt(i++, rec.getTipo());
		// For example, true stores 1 and false stores 0.
		pstmt.setInt(i++, (synchFlag?1:0));
		return executeUpdateSQL();
	}

	
	
	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface modelReference,	boolean synchFlag) throws Exception {
		TabGenAcq rec = (TabGenAcq) modelReference;
		// Binds the same seventeen values in the same order as insertRecord, but onto the
		// statement from getMassiveInsertOrReplaceStatement, so sbSQL is not touched.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		int i=1;
		pstmt.setString(i++, rec.getCustom1());
		pstmt.setString(i++, rec.getCustom10());
		pstmt.setString(i++, rec.getCustom2());
		pstmt.setString(i++, rec.getCustom3());
		pstmt.setString(i++, rec.getCustom4());
		pstmt.setString(i++, rec.getCustom5());
		pstmt.setString(i++, rec.getCustom6());
		pstmt.setString(i++, rec.getCustom7());
		pstmt.setString(i++, rec.getCustom8());
		pstmt.setString(i++, rec.getCustom9());
		pstmt.setString(i++, rec.getDescrizione());
		pstmt.setInt(i++, rec.getAcqorder());
		pstmt.setInt(i++, rec.getIdacq());
		pstmt.setInt(i++, rec.getIdgracq());
		pstmt.setInt(i++, rec.getReadonly());
		pstmt.setInt(i++, rec.getTipo());
		pstmt.setInt(i++, (synchFlag?1:0));
		return executeMassiveInsertOrReplaceSQL();
	} 

	

	@Override
	public int updateRecord(ModelInterface model, boolean synchFlag) throws Exception {
		TabGenAcq rec = (TabGenAcq) model;
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ");
		sbSQL.append(AppDb.TABLE_TABGENACQ.name);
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
		sbSQL.append(",descrizione = ? ");
		sbSQL.append(",acqorder = ? ");
		sbSQL.append(",readonly = ? ");
		sbSQL.append(",tipo = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		// The key columns appear only in the WHERE clause, so an update never changes idacq or
		// idgracq, and if no row has that pair nothing is changed.
		sbSQL.append(" idacq = ? ");
		sbSQL.append(" AND idgracq = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		int i=1;
		pstmt.setString(i++, rec.getCustom1());
		pstmt.setString(i++, rec.getCustom10());
		pstmt.setString(i++, rec.getCustom2());
		pstmt.setString(i++, rec.getCustom3());
		pstmt.setString(i++, rec.getCustom4());
		pstmt.setString(i++, rec.getCustom5());
		pstmt.setString(i++, rec.getCustom6());
		pstmt.setString(i++, rec.getCustom7());
		pstmt.setString(i++, rec.getCustom8());
		pstmt.setString(i++, rec.getCustom9());
		pstmt.setString(i++, rec.getDescrizione());
		pstmt.setInt(i++, rec.getAcqorder());
		pstmt.setInt(i++, rec.getReadonly());
		pstmt.setInt(i++, rec.getTipo());
		// Fifteen SET values take slots 1 to 15, and the two keys follow as 16 and 17, in the
		// order they appear in the statement.
		pstmt.setInt(i++, (synchFlag?1:0));
		// Where
		pstmt.setInt(i++, rec.getIdacq());
		pstmt.setInt(i++, rec.getIdgracq());
		return executeUpdateSQL();
	}

	
	@Override
	public int deleteRecord(ModelInterface model) throws Exception {
		TabGenAcq rec = (TabGenAcq) model;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ");
		sbSQL.append(AppDb.TABLE_TABGENACQ.name);
		sbSQL.append(" WHERE idacq= ? AND idgracq= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, rec.getIdacq());
		pstmt.setInt(2, rec.getIdgracq());
		return executeUpdateSQL();
	}
	
	
	
	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		// If a row breaks a uniqueness constraint, SQLite's INSERT OR REPLACE deletes the old row
		// and inserts the new one, so repeated bulk loads overwrite rather than fail.
		sbSQLMI.append("INSERT OR REPLACE INTO ");
		sbSQLMI.append(AppDb.TABLE_TABGENACQ.name);
		sbSQLMI.append(" (  ");
		sbSQLMI.append(AppDb.TABLE_TABGENACQ.columns);
		sbSQLMI.append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}
	
	
	
	protected Object getRecordKeyFromModelInterface(ModelInterface modelReference) throws Exception {
		TabGenAcq record = (TabGenAcq) modelReference;
		// The two numbers are joined with no separator: idacq 5 and idgracq 2 give the key "52".
		return (String.valueOf(record.getIdacq()) + String.valueOf(record.getIdgracq()));
	}
	
	
	
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset resultset) throws Exception {
		// Columns are read by name, so the order of the column list does not matter here, but the
		// argument order must match the TabGenAcq constructor.
		return new TabGenAcq(
				resultset.getString("custom1"),
				resultset.getString("custom10"),
				resultset.getString("custom2"),
				resultset.getString("custom3"),
				resultset.getString("custom4"),
				resultset.getString("custom5"),
				resultset.getString("custom6"),
				resultset.getString("custom7"),
				resultset.getString("custom8"),
				resultset.getString("custom9"),
				resultset.getString("descrizione"),
				resultset.getInt("acqorder"),
				resultset.getInt("idacq"),
				resultset.getInt("idgracq"),
				resultset.getInt("readonly"),
				resultset.getInt("tipo"));
	}
	

	
	public Vector getAvailableTabGenAcq(int idgracq) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ");
		sbSQL.append(AppDb.TABLE_TABGENACQ.columns);
		sbSQL.append(" FROM  ");
		sbSQL.append(AppDb.TABLE_TABGENACQ.name);
		// Only rows of one idgracq group are returned, sorted ascending by acqorder; rows that
		// share an acqorder have no defined order between them.
		sbSQL.append(" WHERE idgracq= ? ORDER BY acqorder");
		setPrepareQuery(sbSQL.toString()).setInt(1, idgracq);
		return executeQuerySQL();
	}

}
