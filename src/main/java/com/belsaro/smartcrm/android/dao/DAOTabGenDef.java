/*
 * Reads and writes rows of the AppDb.TABLE_TABGENDEF table, converting them to and from TabGenDef
 * models, with each row identified by the string column tabname. Each query or write method resets
 * the inherited sbSQL buffer, builds its SQL, prepares it with setPrepareQuery, binds positional
 * values and calls an inherited execute method. The bulk path instead binds onto the statement
 * from getMassiveInsertOrReplaceStatement. On writes, the model's getCustom1 to getCustom5 fill
 * the columns flag1 to flag5, and getIdxVal fills idxvalkey; flag1 to flag3 are integers, while
 * flag4 and flag5 are strings.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.TabGenDef;

import java.util.Vector;

public class DAOTabGenDef extends DAO {

	/**
	 * Package-private, so only code in this package can create it; it passes the SQLite database
	 * and the TABLE_TABGENDEF descriptor to the DAO base class.
	 */
	DAOTabGenDef(AppDb appDb){
		super(appDb.getSqliteDb(), AppDb.TABLE_TABGENDEF);
	}


	/** No Validation on input data **/	
	public TabGenDef getRecord (String tabname) throws Exception {
		// Emptying the shared buffer keeps text from the previous statement out of this one. The
		// name is bound as a parameter rather than appended, so its content never becomes part of
		// the SQL text, and the single model from executeOneQuerySQL is cast to TabGenDef.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ");
		sbSQL.append(AppDb.TABLE_TABGENDEF.columns);
		sbSQL.append(" FROM  ");
		sbSQL.append(AppDb.TABLE_TABGENDEF.name);
		sbSQL.append(" WHERE tabname= ? ");
		setPrepareQuery(sbSQL.toString()).setString(1, tabname);
		return (TabGenDef) executeOneQuerySQL();
	}

	
	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ");
		sbSQL.append(AppDb.TABLE_TABGENDEF.columns);
		sbSQL.append(" FROM  ");
		sbSQL.append(AppDb.TABLE_TABGENDEF.name);
		// Without WHERE or ORDER BY, all rows come back in whatever order SQLite yields.
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}
	
	

	// TODO tab in uso: bisogna estrarre tutti indistintamente oppure solo quelli che possono essere valorizzati (flag3 > 0)
	public Vector<TabGenDef> getRecordUsedAsCounter() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ");
		sbSQL.append(AppDb.TABLE_TABGENDEF.columns);
		sbSQL.append(" FROM  ");
		sbSQL.append(AppDb.TABLE_TABGENDEF.name);
		// flag3 is written from the model's getCustom3, so a row stored with custom3 of 1 is
		// returned, while one stored with 0 or -1 is left out.
		sbSQL.append(" WHERE flag3 > 0");
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}


	@Override
	public int insertRecord(ModelInterface model, boolean synchFlag) throws Exception {
		TabGenDef rec = (TabGenDef) model;
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ");
		sbSQL.append(AppDb.TABLE_TABGENDEF.name);
		sbSQL.append(" ( ");
		sbSQL.append(AppDb.TABLE_TABGENDEF.columns);
		sbSQL.append(" ) ");
		// Twenty-nine placeholders: twenty descval strings, flag4, flag5, tabdesc, tabname, flag1
		// to flag3, idxvalkey and the sync flag. They bind by position into the columns of
		// AppDb.TABLE_TABGENDEF.columns, so the setter order below must follow that list.
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		int i=1;
		pstmt.setString(i++, rec.getDescVal01());
		pstmt.setString(i++, rec.getDescVal02());
		pstmt.setString(i++, rec.getDescVal03());
		pstmt.setString(i++, rec.getDescVal04());
		pstmt.setString(i++, rec.getDescVal05());
		pstmt.setString(i++, rec.getDescVal06());
		pstmt.setString(i++, rec.getDescVal07());
		pstmt.setString(i++, rec.getDescVal08());
		pstmt.setString(i++, rec.getDescVal09());
		pstmt.setString(i++, rec.getDescVal10());
		pstmt.setString(i++, rec.getDescVal11());
		pstmt.setString(i++, rec.getDescVal12());
		pstmt.setString(i++, rec.getDescVal13());
		pstmt.setString(i++, rec.getDescVal14());
		pstmt.setString(i++, rec.getDescVal15());
		pstmt.setString(i++, rec.getDescVal16());
		pstmt.setString(i++, rec.getDescVal17());
		pstmt.setString(i++, rec.getDescVal18());
		pstmt.setString(i++, rec.getDescVal19());
		pstmt.setString(i++, rec.getDescVal20());
		// getCustom4 and getCustom5 fill the string columns flag4 and flag5, as the SET clause in
		// updateRecord names them.
		pstmt.setString(i++, rec.getCustom4());
		pstmt.setString(i++, rec.getCustom5());
		pstmt.setString(i++, rec.getTabDesc());
		pstmt.setString(i++, rec.getTabName());
		// getCustom1 to getCustom3 fill the integer columns flag1 to flag3, so they decide which
		// rows getRecordUsedAsCounter returns.
		pstmt.setInt(i++, rec.getCustom1());
		pstmt.setInt(i++, rec.getCustom2());
		pstmt.setInt(i++, rec.getCustom3());
		pstmt.setInt(i++, rec.getIdxVal());
		// Stored as 1 when synchFlag is true and 0 when false; updateRecord writes the same value
		// into the modified column.
		pstmt.setInt(i++, (synchFlag?1:0));
		return executeUpdateSQL();
	}


	
	@Override
	public int updateRecord(ModelInterface model, boolean synchFlag) throws Exception {
		TabGenDef rec = (TabGenDef) model;
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ");
		sbSQL.append(AppDb.TABLE_TABGENDEF.name);
		sbSQL.append(" SET ");
		sbSQL.append(" descval01 = ? ");
		sbSQL.append(",descval02 = ? ");
		sbSQL.append(",descval03 = ? ");
		sbSQL.append(",descval04 = ? ");
		sbSQL.append(",descval05 = ? ");
		sbSQL.append(",descval06 = ? ");
		sbSQL.append(",descval07 = ? ");
		sbSQL.append(",descval08 = ? ");
		sbSQL.append(",descval09 = ? ");
		sbSQL.append(",descval10 = ? ");
		sbSQL.append(",descval11 = ? ");
		sbSQL.append(",descval12 = ? ");
		sbSQL.append(",descval13 = ? ");
		sbSQL.append(",descval14 = ? ");
		sbSQL.append(",descval15 = ? ");
		sbSQL.append(",descval16 = ? ");
		sbSQL.append(",descval17 = ? ");
		sbSQL.append(",descval18 = ? ");
		sbSQL.append(",descval19 = ? ");
		sbSQL.append(",descval20 = ? ");
		sbSQL.append(",flag4 = ? ");
		sbSQL.append(",flag5 = ? ");
		sbSQL.append(",tabdesc = ? ");
		sbSQL.append(",flag1 = ? ");
		sbSQL.append(",flag2 = ? ");
		sbSQL.append(",flag3 = ? ");
		sbSQL.append(",idxvalkey = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		// tabname is the only key and appears only in WHERE, so this method cannot rename a
		// definition, and a model whose tabname matches no row changes nothing.
		sbSQL.append(" tabname = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Twenty-eight SET values take slots 1 to 28, and tabname follows as slot 29.
		int i=1;
		pstmt.setString(i++, rec.getDescVal01());
		pstmt.setString(i++, rec.getDescVal02());
		pstmt.setString(i++, rec.getDescVal03());
		pstmt.setString(i++, rec.getDescVal04());
		pstmt.setString(i++, rec.getDescVal05());
		pstmt.setString(i++, rec.getDescVal06());
		pstmt.setString(i++, rec.getDescVal07());
		pstmt.setString(i++, rec.getDescVal08());
		pstmt.setString(i++, rec.getDescVal09());
		pstmt.setString(i++, rec.getDescVal10());
		pstmt.setString(i++, rec.getDescVal11());
		pstmt.setString(i++, rec.getDescVal12());
		pstmt.setString(i++, rec.getDescVal13());
		pstmt.setString(i++, rec.getDescVal14());
		pstmt.setString(i++, rec.getDescVal15());
		pstmt.setString(i++, rec.getDescVal16());
		pstmt.setString(i++, rec.getDescVal17());
		pstmt.setString(i++, rec.getDescVal18());
		pstmt.setString(i++, rec.getDescVal19());
		pstmt.setString(i++, rec.getDescVal20());
		pstmt.setString(i++, rec.getCustom4());
		pstmt.setString(i++, rec.getCustom5());
		pstmt.setString(i++, rec.getTabDesc());
		pstmt.setInt(i++, rec.getCustom1());
		pstmt.setInt(i++, rec.getCustom2());
		pstmt.setInt(i++, rec.getCustom3());
		pstmt.setInt(i++, rec.getIdxVal());
		pstmt.setInt(i++, (synchFlag?1:0));
		// Where 
		pstmt.setString(i++, rec.getTabName());
		return executeUpdateSQL();
	}
	
	
	

	@Override
	public int deleteRecord(ModelInterface model) throws Exception {
		TabGenDef rec = (TabGenDef) model;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ");
		sbSQL.append(AppDb.TABLE_TABGENDEF.name);
		sbSQL.append(" WHERE tabname= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Only the model's tabname is used; its other fields have no effect on which row is
		// deleted.
		pstmt.setString(1, rec.getTabName());
		return executeUpdateSQL();
	}


	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface modelReference,	boolean synchFlag) throws Exception {
		TabGenDef rec = (TabGenDef) modelReference;
		// Binds the same twenty-nine values in the same order as insertRecord, onto the prepared
		// statement from getMassiveInsertOrReplaceStatement, so sbSQL is left untouched.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		int i=1;
		pstmt.setString(i++, rec.getDescVal01());
		pstmt.setString(i++, rec.getDescVal02());
		pstmt.setString(i++, rec.getDescVal03());
		pstmt.setString(i++, rec.getDescVal04());
		pstmt.setString(i++, rec.getDescVal05());
		pstmt.setString(i++, rec.getDescVal06());
		pstmt.setString(i++, rec.getDescVal07());
		pstmt.setString(i++, rec.getDescVal08());
		pstmt.setString(i++, rec.getDescVal09());
		pstmt.setString(i++, rec.getDescVal10());
		pstmt.setString(i++, rec.getDescVal11());
		pstmt.setString(i++, rec.getDescVal12());
		pstmt.setString(i++, rec.getDescVal13());
		pstmt.setString(i++, rec.getDescVal14());
		pstmt.setString(i++, rec.getDescVal15());
		pstmt.setString(i++, rec.getDescVal16());
		pstmt.setString(i++, rec.getDescVal17());
		pstmt.setString(i++, rec.getDescVal18());
		pstmt.setString(i++, rec.getDescVal19());
		pstmt.setString(i++, rec.getDescVal20());
		pstmt.setString(i++, rec.getCustom4());
		pstmt.setString(i++, rec.getCustom5());
		pstmt.setString(i++, rec.getTabDesc());
		pstmt.setString(i++, rec.getTabName());
		pstmt.setInt(i++, rec.getCustom1());
		pstmt.setInt(i++, rec.getCustom2());
		pstmt.setInt(i++, rec.getCustom3());
		pstmt.setInt(i++, rec.getIdxVal());
		pstmt.setInt(i++, (synchFlag?1:0));
		return executeMassiveInsertOrReplaceSQL();
	}
	
	
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset resultset) throws Exception {
		// Columns are read by name, so the order of the column list does not matter here, but the
		// argument order must match the TabGenDef constructor: tabname and tabdesc, the five
		// flags, idxvalkey, then the twenty descval strings. flag4 and flag5 are read as strings,
		// and flag1 to flag3 and idxvalkey as integers, the same types the write methods bind.
		return new TabGenDef(
				resultset.getString("tabname"),
				resultset.getString("tabdesc"),
				resultset.getInt("flag1"),
				resultset.getInt("flag2"),
				resultset.getInt("flag3"),
				resultset.getString("flag4"),
				resultset.getString("flag5"),
				resultset.getInt("idxvalkey"),
				resultset.getString("descval01"),
				resultset.getString("descval02"),
				resultset.getString("descval03"),
				resultset.getString("descval04"),
				resultset.getString("descval05"),
				resultset.getString("descval06"),
				resultset.getString("descval07"),
				resultset.getString("descval08"),
				resultset.getString("descval09"),
				resultset.getString("descval10"),
				resultset.getString("descval11"),
				resultset.getString("descval12"),
				resultset.getString("descval13"),
				resultset.getString("descval14"),
				resultset.getString("descval15"),
				resultset.getString("descval16"),
				resultset.getString("descval17"),
				resultset.getString("descval18"),
				resultset.getString("descval19"),
				resultset.getString("descval20")
				);
	}


	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// A new buffer is used instead of sbSQL, so the returned text is not affected when the
		// shared buffer is reset. If a row breaks a uniqueness constraint, SQLite's INSERT OR
		// REPLACE deletes the old row and inserts the new one. The statement has the same
		// twenty-nine slots that massiveInsertOrReplaceRecord fills.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ");
		sbSQLMI.append(AppDb.TABLE_TABGENDEF.name);
		sbSQLMI.append(" ( ");
		sbSQLMI.append(AppDb.TABLE_TABGENDEF.columns);
		sbSQLMI.append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}


}
