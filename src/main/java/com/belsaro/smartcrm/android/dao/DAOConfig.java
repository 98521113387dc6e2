/*
 * Stores configuration entries as paramname/paramvalue rows and reads and writes Config models.
 * SQL is built in the inherited sbSQL buffer, prepared, bound by position and executed. paramname
 * is the key used by lookup, update and delete. Writes also set the modified column from
 * markAsModified. The massive path uses INSERT OR REPLACE, so a row with an existing key is
 * overwritten instead of rejected.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.Config;

import java.util.Vector;

public class DAOConfig extends DAO {
	
	
    DAOConfig(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_CONFIGTABLE);
	}	
	
	
	/**
	 *   ### RECORD ### 
	 */
	
	// SingleRecord
	public Config getRecord (String paramname) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CONFIGTABLE.columns );
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CONFIGTABLE.name );
		sbSQL.append(" WHERE paramname= ? ");
		// Returns the entry for the given name; the cast relies on getRecordFromResultSet
		// producing Config objects.
		setPrepareQuery(sbSQL.toString()).setString(1, paramname);
		return  (Config) executeOneQuerySQL();
	}
	
	
	// RecordList
	public Vector getRecord (  ) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_CONFIGTABLE.columns );
		sbSQL.append(" FROM  ").append( AppDb.TABLE_CONFIGTABLE.name );
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}
	
	
	// InsertRecord
	public int insertRecord (ModelInterface record, boolean markAsModified) throws Exception {
	
		Config rec = (Config) record;
		
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append( AppDb.TABLE_CONFIGTABLE.name );
		sbSQL.append(" ( ").append(AppDb.TABLE_CONFIGTABLE.columns).append(" ) ");
		// The three slots follow the column list order: name, then value, then the modified flag.
		sbSQL.append(" VALUES ( ?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		pstmt.setString(1, rec.getKey());
		pstmt.setString(2, rec.getValue());
		// Stores 1 when markAsModified is true and 0 otherwise.
		pstmt.setInt(3, markAsModified?1:0 );
		
		return executeUpdateSQL();
	}
	
	
	// UpdateRecord
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		
		Config rec = (Config) record;
		
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append( AppDb.TABLE_CONFIGTABLE.name );
		sbSQL.append(" SET ");
		// Only the value and the modified flag change; the name stays the row key and is bound
		// last, in slot 3.
		sbSQL.append(" paramvalue = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" paramname = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		pstmt.setString(1, rec.getValue());
		pstmt.setInt(2, markAsModified?1:0 );
		pstmt.setString(3, rec.getKey());
		
		return executeUpdateSQL();
	}
	
	
	// DeleteRecord
	public int deleteRecord(ModelInterface record) throws Exception {
		
		Config rec = (Config) record;
		
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append( AppDb.TABLE_CONFIGTABLE.name );
		// Only the key of the passed record is used to find the row.
		sbSQL.append(" WHERE paramname= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		pstmt.setString(1, rec.getKey());
		
		return executeUpdateSQL();
	}
	
	
	// MassiveInsertOrReplaceRecord
	public int massiveInsertOrReplaceRecord (ModelInterface record, boolean markAsModified) throws Exception {
		
		Config rec = (Config) record;
		// The bindings must keep insertRecord's slot order, because both target the same column
		// list.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		
		pstmt.setString(1, rec.getKey());
		pstmt.setString(2, rec.getValue());
		pstmt.setInt(3, markAsModified?1:0 );
		
		return executeMassiveInsertOrReplaceSQL();
	}
	

	
	
	/**
	 *   ### SHARED METHODS ### 
	 */
	
	
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The model is built from name and value only; the modified column is not read back.
		return new Config(rs.getString("paramname"), rs.getString("paramvalue"));
	}
	
	
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace(){
		// Built in its own buffer, so composing this statement does not clear sbSQL.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append( AppDb.TABLE_CONFIGTABLE.name );
		sbSQLMI.append(" ( ").append(AppDb.TABLE_CONFIGTABLE.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,? ) ");
		return sbSQLMI;
	}
}
