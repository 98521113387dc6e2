/*
 * Keeps named integer counters in the UID table, one row per uidname holding the current value,
 * using the same build-prepare-bind-execute pattern as the other DAOs. getNext reads a counter,
 * advances it and saves it back (or creates it at 1), wrapping the stored value after 999. It then
 * combines the counter with the current date into an eight-digit integer id. The read and the
 * following update or insert are separate calls on the same DAO.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.Uuid;

import java.util.Calendar;
import java.util.Vector;

public class DAOUuid extends DAO { 

	// List record UID name
	public final static String UUID_NAME_QUESTIONNAIRESDRAFTS	= "questionnairesdrafts";
	/**
	 * Names passed as uidName to pick which counter row to use.
	 */
	public final static String UUID_NAME_ANSWERSGROUP			= "answersgroup";
	
	/**
	 * Package-private constructor that ties the DAO to the app's SQLite handle and the UID table
	 * descriptor.
	 */
	DAOUuid(AppDb appDb){	
		super(appDb.getSqliteDb(),AppDb.TABLE_UID);
	}
	
	// ---------------------------------------------------------- //
	// ----------------------  Query SQL  ----------------------  //
	// ---------------------------------------------------------- //
	public Uuid getRecord(final String uidname)throws Exception{
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_UID.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_UID.name);
		sbSQL.append(" WHERE uidname= ? ");
		
		// The parameter is bound directly on the statement returned by setPrepareQuery, before
		// executeOneQuerySQL runs it.
		setPrepareQuery(sbSQL.toString()).setString(1, uidname);
		return (Uuid) executeOneQuerySQL();
	}
	
	@Override
	public Vector getRecord()throws Exception{
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_UID.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_UID.name);
		
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}
	
	//Insert
	@Override
	public int insertRecord(final ModelInterface record, final boolean markAsModified) throws Exception{
		Uuid rec = (Uuid)record;
		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_UID.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_UID.columns).append(" ) ");
		// The three values are bound in the order uidname, uid, modified, which must match the
		// columns list of the table descriptor.
		sbSQL.append(" VALUES ( ?,?,? ) ");
		
		DAOStatement pstmt = this.setPrepareQuery(sbSQL.toString());
			pstmt.setString(1, rec.getUidName());
			pstmt.setInt(2, rec.getUid());
			pstmt.setInt(3, markAsModified?1:0);
		
		return executeUpdateSQL();
	}
	
	//UPDATE
	@Override
	public int updateRecord(final ModelInterface record, final boolean markAsModified) throws Exception{
		Uuid rec = (Uuid)record;
		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_UID.name);		
		sbSQL.append(" SET ");
		sbSQL.append(" uid = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		// uidname is the only key, so each counter name maps to a single row.
		sbSQL.append(" uidname = ? ");
		
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
			pstmt.setInt(1, rec.getUid());
			pstmt.setInt(2, markAsModified?1:0);
			pstmt.setString(3, rec.getUidName());
		return executeUpdateSQL();
	}
	
	//Delete
	@Override
	public int deleteRecord(final ModelInterface record)throws Exception {
		Uuid rec = (Uuid)record;
		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_UID.name);
		sbSQL.append(" WHERE uidname= ? ");
		
		DAOStatement pstmt = this.setPrepareQuery(sbSQL.toString());
			pstmt.setString(1, rec.getUidName());
		return executeUpdateSQL();
	}
	
	// ---------------------------------------------------------- //
	// ---------------------  Massive Insert  ------------------- //
	// ---------------------------------------------------------- //
	@Override
	public int massiveInsertOrReplaceRecord(final ModelInterface record, final boolean markAsModified) throws Exception{
		Uuid rec = (Uuid)record;
		// Bound in the same order as insertRecord because both statements use the same column
		// list.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
			pstmt.setString(1, rec.getUidName());
			pstmt.setInt(2, rec.getUid());
			pstmt.setInt(3, markAsModified?1:0);
		return executeMassiveInsertOrReplaceSQL();
	}
	
	// ---------------------------------------------------------- //
	// --------------------  Utility Method  -------------------- //
	// ---------------------------------------------------------- //
	public int getNext(final String uidName){
		Uuid uidTmp = null;
		int currentId = 0;
		try {
			uidTmp = getRecord(uidName);
			
			if(uidTmp!=null){
				// The new counter is the stored value plus one, and that value is written back for
				// the next call.
				currentId = uidTmp.getUid() + 1;
				uidTmp.setUid(currentId);
				// When the counter reaches 999, the id still uses 999 but 0 is saved. The next
				// call then computes 0 + 1 = 1 and starts the cycle again.
				if (currentId == 999) {
					uidTmp.setUid(0);
				}
				updateRecord(uidTmp, false);
			}
			
			// currentId is still 0 when no row exists, so a new counter is inserted with 1, and
			// this call's id uses 1.
			if(currentId==0){
				currentId = 1;
				uidTmp = new Uuid(uidName, currentId);
				insertRecord(uidTmp, false);
			}
		} catch (Exception e) {
			// Database errors are logged and passed to the caller, so no id is built from a
			// counter that was not read or saved.
			Log.printException("DAOUuid.getNext", e);
			throw new RuntimeException(e);
		}

		// Format YMMDDiii, where 
		//    Y = last digit of year
		//    M = month
		//    D = day
		//    i = progressive identifier for resource
		Calendar cal = Calendar.getInstance();
		int iY = cal.get(Calendar.YEAR);
		int iM = cal.get(Calendar.MONTH) + 1;
		int iD = cal.get(Calendar.DATE);
		// Calendar.MONTH counts from 0, hence the +1 above. substring(3) keeps the fourth
		// character of the year string, which is the last digit of a four-digit year.
		String sY = String.valueOf(iY).substring(3);
		
		String sM = String.valueOf(iM);
		// Month and day are padded to two digits, for example 3 becomes "03", so the date part
		// always has five characters.
		if (iM < 10) sM = "0" + iM;
		String sD = String.valueOf(iD);
		if (iD < 10) sD = "0" + iD;
		String sUidPrefx = sY + sM + sD;
		
		String sUidSuffx = String.valueOf(currentId);
		// Pads the counter to three digits: 5 becomes "005", 42 becomes "042", and 999 stays
		// "999".
		if (currentId < 10) {
			sUidSuffx = "00" + currentId;
		}
		else 
		if (currentId < 100) {
			sUidSuffx = "0" + currentId;
		}
		
		// The largest possible result, 91231999, fits in an int. If the year digit is 0, parseInt
		// drops it and the id has seven digits.
		return Integer.parseInt(sUidPrefx + sUidSuffx);
	}
	
	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new Uuid(rs.getString("uidname"), rs.getInt("uid"));
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		StringBuffer sbSQLMI = new StringBuffer();
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_UID.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_UID.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,? ) ");
		
		return sbSQLMI;
	}
}
