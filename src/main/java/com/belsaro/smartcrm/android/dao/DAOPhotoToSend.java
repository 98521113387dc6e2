/*
 * Maps PhotoToSend records to and from one SQLite table whose rows are keyed by the triple idd,
 * idgr, idq and also hold a file path and a modified flag. Each method clears the inherited sbSQL
 * buffer, builds its SQL, prepares it with setPrepareQuery, binds the ? parameters on the returned
 * statement, and then calls an execute method that takes no statement argument. Preparing must
 * therefore come before binding and executing. Reads turn each row into a model through
 * getRecordFromResultSet, and bulk loads bind into the separately built INSERT OR REPLACE text.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.PhotoToSend;

import java.util.Vector;

public class DAOPhotoToSend extends DAO  {
	
	DAOPhotoToSend( AppDb dbApp ){
		super( dbApp.getSqliteDb() , AppDb.TABLE_PHOTOTOSEND );
	}


    /************************************************************************************************************************************
	 *                 PhotoToSend TABLE
	 ***********************************************************************************************************************************/
	public PhotoToSend getRecord(int idd, int idgr, int idq) throws Exception {
		// The buffer is shared by every method of this DAO, so it is emptied first; otherwise the
		// new SQL would be appended to the previous query's text.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_PHOTOTOSEND.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_PHOTOTOSEND.name);
		sbSQL.append(" WHERE idd= ? AND idgr= ? AND idq= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt(1, idd);
		pstmt.setInt(2, idgr);
		pstmt.setInt(3, idq);

		// Runs the prepared lookup and casts its single result to PhotoToSend; the three ints are
		// bound in placeholder order idd, idgr, idq.
		return (PhotoToSend)executeOneQuerySQL();
	}

	@Override
	public Vector getRecord() throws Exception {
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_PHOTOTOSEND.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_PHOTOTOSEND.name);

		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		PhotoToSend rec = (PhotoToSend)record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_PHOTOTOSEND.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_PHOTOTOSEND.columns).append(" ) ");
		// The five placeholders are bound by position as filepath, idd, idgr, idq, modified, so
		// the table's columns string must list its columns in that same order.
		sbSQL.append(" VALUES ( ?,?,?,?,? ) ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString	( 1 , rec.getFilePath());
		pstmt.setInt	( 2 , rec.getIdd());
		pstmt.setInt	( 3 , rec.getIdgr());
		pstmt.setInt	( 4 , rec.getIdq());
		// The boolean is stored as an int, e.g. markAsModified true gives modified = 1 and false
		// gives 0.
		pstmt.setInt	( 5 , (markAsModified ? 1 : 0) );

		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		PhotoToSend rec = (PhotoToSend)record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_PHOTOTOSEND.name);
		sbSQL.append(" SET ");
		sbSQL.append(" filepath = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" idd = ? ");
		sbSQL.append(" AND idgr = ? ");
		sbSQL.append(" AND idq = ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString	( 1 , rec.getFilePath());
		// Only filepath and the flag change; the key columns stay in the WHERE clause so the row
		// is matched on its full triple.
		pstmt.setInt	( 2 , (markAsModified ? 1 : 0) );
		pstmt.setInt	( 3 , rec.getIdd());
		pstmt.setInt	( 4 , rec.getIdgr());
		pstmt.setInt	( 5 , rec.getIdq());

		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		PhotoToSend rec = (PhotoToSend)record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_PHOTOTOSEND.name);
		sbSQL.append(" WHERE idd= ? AND idgr= ? AND idq= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setInt	( 1 , rec.getIdd());
		pstmt.setInt	( 2 , rec.getIdgr());
		pstmt.setInt	( 3 , rec.getIdq());

		return executeUpdateSQL();
	}

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {
		PhotoToSend rec = (PhotoToSend)record;

		// Takes the statement for the massive insert-or-replace instead of preparing one, and
		// binds it in the same slot order as insertRecord.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();
		pstmt.setString	( 1 , rec.getFilePath());
		pstmt.setInt	( 2 , rec.getIdd());
		pstmt.setInt	( 3 , rec.getIdgr());
		pstmt.setInt	( 4 , rec.getIdq());
		pstmt.setInt	( 5 , (markAsModified ? 1 : 0) );

		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The modified column is not read, so a record built here carries no flag.
		PhotoToSend rec = new PhotoToSend(	rs.getInt("idq"), 
											rs.getInt("idgr"),
											rs.getInt("idd"), 
											rs.getString("filepath"));	

		return rec;
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {
		// Built in its own buffer rather than in sbSQL, so producing it leaves the shared query
		// buffer untouched. In SQLite, INSERT OR REPLACE removes a row that conflicts on a unique
		// key before inserting, so loading an existing key overwrites that row.
		StringBuffer sbSQLMI = new StringBuffer();

		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_PHOTOTOSEND.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_PHOTOTOSEND.columns).append(" ) ");
		sbSQLMI.append(" VALUES ( ?,?,?,?,? ) ");

		return sbSQLMI;
	}
}
