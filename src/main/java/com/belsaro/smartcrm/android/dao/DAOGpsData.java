/*
 * Persists GpsData positions in the GPS tracker table, keyed by the millis timestamp stored as
 * text. Insert, update and massive insert-or-replace bind the record's fields in the table's
 * column order, write 0.0 for direction and distance, and end with the modified flag. Reading
 * converts millis back to a long and builds a GpsData from latitude, longitude, altitude and
 * speed, with fixed defaults for the remaining constructor arguments. A round trip therefore keeps
 * only the key and those four values.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.GpsData;

import java.util.Vector;

public class DAOGpsData extends DAO {
	
	
    DAOGpsData(AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_GPSTRACKER);
	}	
	
	
	/**
	 *   ### RECORD ### 
	 */
	
	// SingleRecord
	public GpsData getRecord (String millis) throws Exception {
		// millis is taken as a String because the key is stored as text; pass the same form
		// insertRecord writes, so 1500L is matched as "1500".
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_GPSTRACKER.columns );
		sbSQL.append(" FROM  ").append( AppDb.TABLE_GPSTRACKER.name );
		sbSQL.append(" WHERE millis= ? ");
		setPrepareQuery(sbSQL.toString()).setString(1, millis);
		return  (GpsData) executeOneQuerySQL();
	}
	
	
	// RecordList
	public Vector getRecord (  ) throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append( AppDb.TABLE_GPSTRACKER.columns );
		sbSQL.append(" FROM  ").append( AppDb.TABLE_GPSTRACKER.name );
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}
	
	
	// InsertRecord
	public int insertRecord (ModelInterface record, boolean markAsModified) throws Exception {
	
		GpsData rec = (GpsData) record;
		
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append( AppDb.TABLE_GPSTRACKER.name );
		sbSQL.append(" ( ").append(AppDb.TABLE_GPSTRACKER.columns).append(" ) ");
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,? ) ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		// String.valueOf turns the long key into decimal text; for example, 1500L becomes "1500",
		// the form that getRecord and deleteRecord compare against.
		pstmt.setString(1, String.valueOf(rec.getMillis()));
		pstmt.setDouble(2, rec.getAltitude());
		// Direction and distance always get the constant 0.0; nothing from the record is stored in
		// these two columns.
		pstmt.setDouble(3, 0.0);
		pstmt.setDouble(4, 0.0);
		pstmt.setDouble(5, rec.getLatitude());
		pstmt.setDouble(6, rec.getLongitude());
		pstmt.setDouble(7, rec.getSpeed());
		// Stores 1 when markAsModified is true and 0 otherwise.
		pstmt.setInt(8, markAsModified?1:0 );
		
		return executeUpdateSQL();
	}
	
	
	// UpdateRecord
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		
		GpsData rec = (GpsData) record;
		
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append( AppDb.TABLE_GPSTRACKER.name );
		sbSQL.append(" SET ");
		// Altitude through speed are overwritten, direction and distance are reset to 0.0, and
		// millis stays the key, bound in slot 8.
		sbSQL.append(" altitude = ? ");
		sbSQL.append(",direction = ? ");
		sbSQL.append(",distance = ? ");
		sbSQL.append(",latitude = ? ");
		sbSQL.append(",longitude = ? ");
		sbSQL.append(",speed = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" millis = ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		pstmt.setDouble(1, rec.getAltitude());
		pstmt.setDouble(2, 0.0);
		pstmt.setDouble(3, 0.0);
		pstmt.setDouble(4, rec.getLatitude());
		pstmt.setDouble(5, rec.getLongitude());
		pstmt.setDouble(6, rec.getSpeed());
		pstmt.setInt(7, markAsModified?1:0 );
		pstmt.setString(8, String.valueOf(rec.getMillis()));
		
		return executeUpdateSQL();
	}
	
	
	// DeleteRecord
	public int deleteRecord(ModelInterface record) throws Exception {
		
		GpsData rec = (GpsData) record;
		
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append( AppDb.TABLE_GPSTRACKER.name );
		sbSQL.append(" WHERE millis= ? ");
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		
		// The key is converted to text the same way as on insert, so the comparison finds the row.
		pstmt.setString(1, String.valueOf(rec.getMillis()));
		
		return executeUpdateSQL();
	}
	
	
	// MassiveInsertOrReplaceRecord
	public int massiveInsertOrReplaceRecord (ModelInterface record, boolean markAsModified) throws Exception {
		
		GpsData rec = (GpsData) record;
		// Uses insertRecord's slot order, because both statements follow the same column list.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		
		pstmt.setString(1, String.valueOf(rec.getMillis()));
		pstmt.setDouble(2, rec.getAltitude());
		pstmt.setDouble(3, 0.0);
		pstmt.setDouble(4, 0.0);
		pstmt.setDouble(5, rec.getLatitude());
		pstmt.setDouble(6, rec.getLongitude());
		pstmt.setDouble(7, rec.getSpeed());
		pstmt.setInt(8, markAsModified?1:0 );
		
		return executeMassiveInsertOrReplaceSQL();
	}
	

	
	
	/**
	 *   ### SHARED METHODS ### 
	 */
	
	
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// millis is parsed back from text. Latitude, longitude, altitude and speed come from the
		// row, while the other constructor arguments are fixed to false, 0.0 and empty strings, so
		// the stored direction and distance are not read.
		return new GpsData(NumberUtil.convertStringToLong(rs.getString("millis")), rs.getDouble("latitude"), rs.getDouble("longitude"), rs.getDouble("altitude"), rs.getDouble("speed"), false, 0.0, 0.0, "", "", "");
	}
	
	
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace(){
		// Its own buffer is used, so sbSQL is left untouched while this statement is built.
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append( AppDb.TABLE_GPSTRACKER.name );
		sbSQLMI.append(" ( ").append(AppDb.TABLE_GPSTRACKER.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,? ) ");
		return sbSQLMI;
	}
}
