package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.Answer;

import java.util.Vector;

/**
 * Data access for the answers table. Update and delete identify a row by idd, idgr and idq
 * together.
 */
public class DAOAnswers extends DAO {

    /**
     * Package-private; instances come from ADAOFactory.
     */
    DAOAnswers(AppDb appDb) {
        super(appDb.getSqliteDb(), AppDb.TABLE_ANSWERS);
    }


    /**
     * Matches on all three key columns, so at most the single answer for that group and question
     * is expected.
     */
    public Answer getRecord(int idd, int idgr, int idq) throws Exception {

        // Prepare select statement
        sbSQL.setLength(0);
        // sbSQL is a member buffer reused by every method, so it is cleared first and rebuilt for
        // each statement.
        sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERS.columns);
        sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERS.name);
        sbSQL.append(" WHERE idd= ?").append(" AND idgr= ?").append(" AND idq= ? ");
        // Get prepare statement
        DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

        // Set where clause
        pstmt.setInt(1, idd);
        pstmt.setInt(2, idgr);
        pstmt.setInt(3, idq);

        // Execute query and get record
        return (Answer) executeOneQuerySQL();
    }

    /**
     * Argument order is (idq, idd), unlike the three-argument overload. There is no idgr filter,
     * so answers from every group are returned.
     */
    public Vector<Answer> getRecord(int idq, int idd) throws Exception {

        // Prepare select statement
        sbSQL.setLength(0);
        sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERS.columns);
        sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERS.name);
        sbSQL.append(" WHERE idq= ?").append(" AND idd= ? ");
        // Get prepare statement
        DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

        // Set where clause
        pstmt.setInt(1, idq);
        pstmt.setInt(2, idd);

        // Execute query and get record
        return executeQuerySQL();
    }


    /**
     * Returns all the records of the answers table.
     */
    @Override
    public Vector getRecord() throws Exception {

        // Prepare select statement
        sbSQL.setLength(0);
        sbSQL.append("SELECT ").append(AppDb.TABLE_ANSWERS.columns);
        sbSQL.append(" FROM  ").append(AppDb.TABLE_ANSWERS.name);

        // Get prepare statement
        setPrepareQuery(sbSQL.toString());
        // Execute query and get record
        return  executeQuerySQL();
    }



    @Override
    public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {

        // Cast the record
        Answer rec = (Answer) record;

        // Prepare insert statement
        sbSQL.setLength(0);
        sbSQL.append("INSERT INTO ").append(AppDb.TABLE_ANSWERS.name);
        sbSQL.append(" ( ").append(AppDb.TABLE_ANSWERS.columns).append(" ) ");
        // The six placeholders are bound below as dttime, val, idd, idgr, idq, modified. That
        // assumes TABLE_ANSWERS.columns lists its columns in that order, so changing the columns
        // means moving these indexes.
        sbSQL.append(" VALUES ( ?,?,?,?,?,? ) ");
        // Get prepare statement
        DAOStatement pstmt = setPrepareQuery(sbSQL.toString());


        // Set insert values
        pstmt.setString(1, rec.getDttime());
        pstmt.setString(2, rec.getVal());

        pstmt.setInt(3, rec.getIdd());
        pstmt.setInt(4, rec.getIdgr());
        pstmt.setInt(5, rec.getIdq());

        // The modified flag is stored as 1 or 0.
        pstmt.setInt(6, (markAsModified) ? 1 : 0);

        // Execute the insert
        return executeUpdateSQL();
    }


    /**
     * Update a record
     *
     * @param record ref to Answer (quello che non viene aggiornato sono i valori della primary key)
     */
    @Override
    public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {

        // Cast model
        Answer rec = (Answer) record;

        // Prepare insert statement, creo le stringbuffer per aggiornare

        sbSQL.setLength(0);
        // Key columns are never changed. Passing markAsModified false writes 0 and clears an
        // earlier flag.
        sbSQL.append("UPDATE ").append(AppDb.TABLE_ANSWERS.name);
        sbSQL.append(" SET ");
        sbSQL.append(" dttime = ? ");
        sbSQL.append(",val = ? ");
        sbSQL.append(",modified = ? ");
        sbSQL.append(" WHERE ");
        sbSQL.append(" idd = ? ");            // attenzione agli spazi
        sbSQL.append(" AND idgr = ? ");
        sbSQL.append(" AND idq = ? ");

        // Get prepare statement
        DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

        // Set update values
        pstmt.setString(1, rec.getDttime());
        pstmt.setString(2, rec.getVal());
        pstmt.setInt(3, (markAsModified) ? 1 : 0);

        // Set where clause
        pstmt.setInt(4, rec.getIdd());
        pstmt.setInt(5, rec.getIdgr());
        pstmt.setInt(6, rec.getIdq());

        // Execute the update and return the count
        return executeUpdateSQL();
    }


    /**
     * Delete record
     */
    @Override
    public int deleteRecord(ModelInterface record) throws Exception {

        // Cast model
        Answer rec = (Answer) record;

        // Prepare delete statement
        sbSQL.setLength(0);
        sbSQL.append("DELETE FROM ").append(AppDb.TABLE_ANSWERS.name);
        sbSQL.append(" WHERE idd= ?").append(" AND idgr= ?").append(" AND idq= ? ");
        // Get prepare statement
        DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

        // Set where clause
        pstmt.setInt(1, rec.getIdd());
        pstmt.setInt(2, rec.getIdgr());
        pstmt.setInt(3, rec.getIdq());

        // Execute the delete
        return executeUpdateSQL();
    }


    /**
     * Binds in the same order as insertRecord, onto the shared statement built from
     * getSqlStatementForMassiveInsertOrReplace.
     */
    @Override
    public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception {

        // Cast the record
        Answer rec = (Answer) record;

        // Get insert/update statement
        DAOStatement pstmt = getMassiveInsertOrReplaceStatement();

        // Set insert values
        pstmt.setString(1, rec.getDttime());
        pstmt.setString(2, rec.getVal());

        pstmt.setInt(3, rec.getIdd());
        pstmt.setInt(4, rec.getIdgr());
        pstmt.setInt(5, rec.getIdq());

        // Set modified flag
        pstmt.setInt(6, (markAsModified) ? 1 : 0);

        // Execute the insert or replace
        return executeMassiveInsertOrReplaceSQL();
    }


    /**
     * Answer takes its fields in the order idq, idgr, idd, val, dttime. The modified column is not
     * read back.
     */
    @Override
    protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
        // Read record fields from ResultSet by using the column name.
        Answer rec = new Answer(
                rs.getInt("idq"),
                rs.getInt("idgr"),
                rs.getInt("idd"),
                rs.getString("val"),
                rs.getString("dttime"));

        // Return the record
        return rec;
    }

    @Override
    protected StringBuffer getSqlStatementForMassiveInsertOrReplace() {

        // Prepare insert statement
        StringBuffer sbSQLMI = new StringBuffer();
        sbSQLMI.setLength(0);
        // In SQLite, INSERT OR REPLACE deletes a row that clashes on a unique constraint before
        // inserting.
        sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ANSWERS.name);
        sbSQLMI.append(" ( ").append(AppDb.TABLE_ANSWERS.columns).append(" ) ");
        sbSQLMI.append(" VALUES ( ?,?,?,?,?,? ) ");

        // Return the statement
        return sbSQLMI;
    }


}
