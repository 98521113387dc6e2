/*
 * Reads and writes rows of the TABLE_TABGEN table. Each row is keyed by tabname plus reckey and
 * carries twenty string columns val01 to val20 and a modified flag. Every method clears the
 * inherited sbSQL buffer, builds its SQL, prepares it with setPrepareQuery, binds values on the
 * returned statement and then calls an inherited execute method that takes no arguments, so it
 * runs the statement just prepared. Because the buffer and the prepared statement are shared, two
 * calls on one instance must not interleave. getRecordFromResultSet turns each row into a TabGen
 * and attaches a TabGenFirstSegment when the row also holds the joined tabgens1 columns. Bulk
 * loads use a separate INSERT OR REPLACE statement.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;

import java.util.Vector;

public class DAOTabGen extends DAO {

	/**
	 * Package-private, so only code in the dao package can create it; it ties the base DAO to the
	 * app's SQLite database and to the tabgen table descriptor.
	 */
	DAOTabGen(AppDb appDb) {
		super(appDb.getSqliteDb(),AppDb.TABLE_TABGEN);
	}

	/**
	 * Fetches the single row for the composite key of tabname and reckey; the row the base class
	 * returns is cast to TabGen.
	 */
	public TabGen getRecord(String tabname, String reckey) throws Exception {

		// Clearing the shared buffer is required, because text from the previous query would
		// otherwise stay in front of this one.
		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" WHERE tabname = ? AND reckey = ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, tabname);
		pstmt.setString(2, reckey);
		return (TabGen) executeOneQuerySQL();
	}

	/**
	 * Returns rows of every tabname with no ordering; the query has no join, so no record gets a
	 * first segment.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Vector getRecord() throws Exception {

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
		setPrepareQuery(sbSQL.toString());
		return executeQuerySQL();
	}

	//Ritorna il nome del campo di default per la ricerca
	private String getFieldName(int fieldIndex)
	{
		String searchFieldName;
		// Indexes 1 to 9 are padded to two digits, so 3 gives "val03" and 12 gives "val12"; zero
		// or a negative index falls back to "reckey". There is no upper bound, so 25 yields
		// "val25".
		if (fieldIndex>0)
		{
			searchFieldName = "val" + (fieldIndex<10?"0"+fieldIndex:String.valueOf(fieldIndex));
		}else
		{
			searchFieldName = "reckey";
		}
		return searchFieldName;
	}

	public Vector search(String tabname, int fieldIdx, String partialVal) throws Exception {

		// Like the other overloads, 5 gives "val05" and 0 gives "reckey". partialVal
		// is bound unchanged, so the caller supplies any LIKE wildcards.
		String fieldName = this.getFieldName(fieldIdx);

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append(AppDb.TABLE_TABGEN.columns);
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
		// The column name is concatenated rather than bound, because a placeholder can stand only
		// for a value; getFieldName limits it to reckey or a valNN name.
		sbSQL.append(" WHERE tabname = ? AND " + fieldName + " LIKE ?");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, tabname);
		pstmt.setString(2, partialVal);
		return executeQuerySQL();
	}

	//Esegue la ricerca con in AND il campo chiave
	//In pi' permette di scegliere un campo personalizzato per l'ordinamento
	public Vector search(String tabname, String partialReckey,int searchFieldIndex,String partialVal,int orderFieldIndex,int limit,String firstSegmentRecType) throws Exception {
		// Same search, sorted in ascending order.
		return search(tabname, partialReckey, searchFieldIndex, partialVal, orderFieldIndex, limit, firstSegmentRecType, false);
	}

	//Esegue la ricerca con in AND il campo chiave
	//In pi' permette di scegliere un campo personalizzato per l'ordinamento
	public Vector search(String tabname, String partialReckey,int searchFieldIndex,String partialVal,int orderFieldIndex,int limit,String firstSegmentRecType,boolean orderDesc) throws Exception {

		//Sostituisce l'indice dei campi da usare per la ricerca con l'equivalente nel database (val01,val02,...)
		String searchFieldName = this.getFieldName(searchFieldIndex);
		// An order index of 0 or less sorts by reckey.
		String orderFieldName  = this.getFieldName(orderFieldIndex);
		String searchFieldName2;
		// The column filtered by LIKE is named by this inline mapping, which gives the same result
		// as getFieldName for any index.
		if (searchFieldIndex>0)
		{
			searchFieldName2 = "val" + (searchFieldIndex<10?"0"+searchFieldIndex:String.valueOf(searchFieldIndex));
		}else
		{
			searchFieldName2 = "reckey";
		}
		String orderType = " ASC ";
		if (orderDesc) orderType = " DESC ";

		sbSQL.setLength(0);
		// SELECT * is needed so that the joined s1_ columns come back; getRecordFromResultSet
		// detects them only because the result has more columns than the plain table.
		sbSQL.append("SELECT ").append("*"); 
		//Aggiunge il left outer join con la query 
		//tabgens1 serve per caricare il segmento 1
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);

		sbSQL.append(" LEFT OUTER JOIN ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		// The rectype condition sits in the ON clause, so only a segment of the requested type is
		// joined, while a tabgen row with no such segment is still returned with null s1_ columns.
		// This placeholder appears first in the text, so it is bound as parameter 1.
		sbSQL.append(" ON (tabgen.tabname=tabgens1.s1_tabname AND tabgen.reckey=tabgens1.s1_reckey AND tabgens1.s1_rectype=?)");
		sbSQL.append(" WHERE tabname = ? AND reckey LIKE ? AND " + searchFieldName2 + " LIKE ? ");
		sbSQL.append(" ORDER BY "+orderFieldName + orderType);

		// A limit of 0 or less means no LIMIT clause; the number is appended as text.
		if (limit>0) sbSQL.append(" LIMIT " + limit);

		//Se specificato, cerca solo all'interno del campo cercato
		partialVal = StringUtil.trim(partialVal)+"%";

		//Se la ricerca avviene su pi' di un carattere, non vincola sull'inizio della parola
		if (partialVal.length()>1)
		{
			// Once the trailing % is added, only empty input leaves length 1. So "" stays "%" and
			// matches everything, while "a" becomes "a%" and then "%a%", and "ab" becomes "%ab%";
			// each of these matches anywhere in the column.
			partialVal = "%" + partialVal;
		}


		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Bind indexes follow the placeholder order in the SQL text: join rectype, tabname, reckey
		// pattern, then the search pattern.
		pstmt.setString(1, firstSegmentRecType);
		pstmt.setString(2, tabname);
		// The key filter matches a prefix only, so "C1" becomes "C1%" and an empty string becomes
		// "%", which matches every key. A null key becomes the literal "null%" through Java string
		// concatenation.
		pstmt.setString(3, partialReckey+"%");
		pstmt.setString(4, partialVal);
		Log.println("Statement: " + pstmt);

		return executeQuerySQL();
	}

	
	//Esegue la ricerca sull'intero contenuto del file
	//In pi' permette di scegliere un campo personalizzato per l'ordinamento
	public Vector search(String tabname,int searchFieldIndex,String partialVal,int orderFieldIndex,int limit,String firstSegmentRecType) throws Exception {
		// Same search, sorted in ascending order.
		return search(tabname, searchFieldIndex, partialVal, orderFieldIndex, limit, firstSegmentRecType, false);
	}

	//Esegue la ricerca sull'intero contenuto del file
	//In pi' permette di scegliere un campo personalizzato per l'ordinamento
	public Vector search(String tabname,int searchFieldIndex,String partialVal,int orderFieldIndex,int limit,String firstSegmentRecType,boolean orderDesc) throws Exception {

		//Sostituisce l'indice dei campi da usare per la ricerca con l'equivalente nel database (val01,val02,...)
		String searchFieldName = this.getFieldName(searchFieldIndex);
		String orderFieldName  = this.getFieldName(orderFieldIndex);
		String orderType = " ASC ";
		if (orderDesc) orderType = " DESC ";

		sbSQL.setLength(0);
		sbSQL.append("SELECT ").append("*"); 
		sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);

		sbSQL.append(" LEFT OUTER JOIN ").append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name);
		sbSQL.append(" ON (tabgen.tabname=tabgens1.s1_tabname AND tabgen.reckey=tabgens1.s1_reckey AND tabgens1.s1_rectype=?)");
		// Unlike the overload that takes partialReckey, this query has no reckey condition, so it
		// has one placeholder fewer.
		sbSQL.append(" WHERE tabname = ? AND " + searchFieldName + " LIKE ? ");
		sbSQL.append(" ORDER BY "+orderFieldName + orderType);

		// As in the other overload, a limit of 0 or less means no limit.
		if (limit>0) sbSQL.append(" LIMIT " + limit);

		//Se specificato, cerca solo all'interno del campo cercato
		partialVal = StringUtil.trim(partialVal)+"%";

		//Se la ricerca avviene su pi' di un carattere, non vincola sull'inizio della parola
		if (partialVal.length()>1)
		{
			// Same widening as the other overload: "ab" becomes "%ab%", and empty input becomes
			// "%", which matches every row.
			partialVal = "%" + partialVal;
		}


		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		// Three bindings in text order: join rectype, tabname, pattern.
		pstmt.setString(1, firstSegmentRecType);
		pstmt.setString(2, tabname);
		pstmt.setString(3, partialVal);
		Log.println("Statement: " + pstmt);

		return executeQuerySQL();
	}


	
	/**
	 * Returns how many rows belong to one tabname. Any exception is logged and swallowed, so a
	 * failure returns 0, just like an empty tabname.
	 */
	public int getRecordCount(String tabName)
	{
		int iRet = 0;
		try
		{
			sbSQL.setLength(0);
			sbSQL.append("SELECT COUNT(*) AS nreccount");
			sbSQL.append(" FROM  ").append(AppDb.TABLE_TABGEN.name);
			sbSQL.append(" WHERE ").append("tabname = ?");

			setPrepareQuery(sbSQL.toString()).setString(1, tabName);

			DAOResultset rs = executeRawQuery(); 
			// COUNT(*) yields exactly one row, so the loop assigns once.
			while (rs.next()) {
				iRet = rs.getInt("nreccount");
			}
			rs.close();
		}catch (Exception e) {Log.printException(this, e);}
		return iRet;
	}

	@Override
	public int insertRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// The modified column receives 1 when markAsModified is true and 0 otherwise.
		int modifiedFlag = 1;

		TabGen rec = (TabGen) record;

		sbSQL.setLength(0);
		sbSQL.append("INSERT INTO ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" ( ").append(AppDb.TABLE_TABGEN.columns).append(" ) ");
		sbSQL.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");

		// The 23 placeholders are reckey, tabname, val01 to val20 and modified, bound in that
		// order. TABLE_TABGEN.columns must list the columns in the same order, or values land in
		// the wrong columns.
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		pstmt.setString(1, rec.getKey());
		pstmt.setString(2, rec.getTabName());
		pstmt.setString(3, rec.getCompleteVal01());
		pstmt.setString(4, rec.getCompleteVal02());
		pstmt.setString(5, rec.getCompleteVal03());
		pstmt.setString(6, rec.getCompleteVal04());
		pstmt.setString(7, rec.getCompleteVal05());
		pstmt.setString(8, rec.getCompleteVal06());
		pstmt.setString(9, rec.getCompleteVal07());
		pstmt.setString(10, rec.getCompleteVal08());
		pstmt.setString(11, rec.getCompleteVal09());
		pstmt.setString(12, rec.getCompleteVal10());
		pstmt.setString(13, rec.getCompleteVal11());
		pstmt.setString(14, rec.getCompleteVal12());
		pstmt.setString(15, rec.getCompleteVal13());
		pstmt.setString(16, rec.getCompleteVal14());
		pstmt.setString(17, rec.getCompleteVal15());
		pstmt.setString(18, rec.getCompleteVal16());
		pstmt.setString(19, rec.getCompleteVal17());
		pstmt.setString(20, rec.getCompleteVal18());
		pstmt.setString(21, rec.getCompleteVal19());
		pstmt.setString(22, rec.getCompleteVal20());
		pstmt.setInt(23, markAsModified ? modifiedFlag : 0);


		return executeUpdateSQL();
	}

	@Override
	public int updateRecord(ModelInterface record, boolean markAsModified) throws Exception {
		// Only the value columns and the modified flag change; reckey and tabname serve only to
		// find the row.
		int modifiedFlag = 1;

		TabGen rec = (TabGen) record;

		sbSQL.setLength(0);
		sbSQL.append("UPDATE ").append(AppDb.TABLE_TABGEN.name); 
		sbSQL.append(" SET ");
		sbSQL.append(" val01 = ? ");
		sbSQL.append(",val02 = ? ");
		sbSQL.append(",val03 = ? ");
		sbSQL.append(",val04 = ? ");
		sbSQL.append(",val05 = ? ");
		sbSQL.append(",val06 = ? ");
		sbSQL.append(",val07 = ? ");
		sbSQL.append(",val08 = ? ");
		sbSQL.append(",val09 = ? ");
		sbSQL.append(",val10 = ? ");
		sbSQL.append(",val11 = ? ");
		sbSQL.append(",val12 = ? ");
		sbSQL.append(",val13 = ? ");
		sbSQL.append(",val14 = ? ");
		sbSQL.append(",val15 = ? ");
		sbSQL.append(",val16 = ? ");
		sbSQL.append(",val17 = ? ");
		sbSQL.append(",val18 = ? ");
		sbSQL.append(",val19 = ? ");
		sbSQL.append(",val20 = ? ");
		sbSQL.append(",modified = ? ");
		sbSQL.append(" WHERE ");
		sbSQL.append(" reckey = ? ");
		sbSQL.append(" AND tabname = ? ");


		// Bind order: the twenty values are 1 to 20, the flag is 21, and the WHERE key is 22
		// (reckey) and 23 (tabname).
		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());

		pstmt.setString(1, rec.getCompleteVal01());
		pstmt.setString(2, rec.getCompleteVal02());
		pstmt.setString(3, rec.getCompleteVal03());
		pstmt.setString(4, rec.getCompleteVal04());
		pstmt.setString(5, rec.getCompleteVal05());
		pstmt.setString(6, rec.getCompleteVal06());
		pstmt.setString(7, rec.getCompleteVal07());
		pstmt.setString(8, rec.getCompleteVal08());
		pstmt.setString(9, rec.getCompleteVal09());
		pstmt.setString(10, rec.getCompleteVal10());
		pstmt.setString(11, rec.getCompleteVal11());
		pstmt.setString(12, rec.getCompleteVal12());
		pstmt.setString(13, rec.getCompleteVal13());
		pstmt.setString(14, rec.getCompleteVal14());
		pstmt.setString(15, rec.getCompleteVal15());
		pstmt.setString(16, rec.getCompleteVal16());
		pstmt.setString(17, rec.getCompleteVal17());
		pstmt.setString(18, rec.getCompleteVal18());
		pstmt.setString(19, rec.getCompleteVal19());
		pstmt.setString(20, rec.getCompleteVal20());
		pstmt.setInt(21, markAsModified ? modifiedFlag : 0);
		pstmt.setString(22, rec.getKey());
		pstmt.setString(23, rec.getTabName());

		return executeUpdateSQL();
	}

	@Override
	public int deleteRecord(ModelInterface record) throws Exception {
		// Only the key of the passed record is used; its value fields are ignored.
		TabGen rec = (TabGen) record;

		sbSQL.setLength(0);
		sbSQL.append("DELETE FROM ").append(AppDb.TABLE_TABGEN.name);
		sbSQL.append(" WHERE reckey= ? AND tabname= ? ");

		DAOStatement pstmt = setPrepareQuery(sbSQL.toString());
		pstmt.setString(1, rec.getKey());
		pstmt.setString(2, rec.getTabName());

		return executeUpdateSQL();
	}

	@Override
	public int massiveInsertOrReplaceRecord(ModelInterface record, boolean markAsModified) throws Exception
	{
		int modifiedFlag = 1;

		TabGen rec = (TabGen) record;

		// The statement comes from the base class and is built from
		// getSqlStatementForMassiveInsertOrReplace, so the bind order below must match that column
		// list, just as in insertRecord.
		DAOStatement pstmt = getMassiveInsertOrReplaceStatement();		
		
		pstmt.setString(1, rec.getKey());
		pstmt.setString(2, rec.getTabName());
		pstmt.setString(3, rec.getCompleteVal01());
		pstmt.setString(4, rec.getCompleteVal02());
		pstmt.setString(5, rec.getCompleteVal03());
		pstmt.setString(6, rec.getCompleteVal04());
		pstmt.setString(7, rec.getCompleteVal05());
		pstmt.setString(8, rec.getCompleteVal06());
		pstmt.setString(9, rec.getCompleteVal07());
		pstmt.setString(10, rec.getCompleteVal08());
		pstmt.setString(11, rec.getCompleteVal09());
		pstmt.setString(12, rec.getCompleteVal10());
		pstmt.setString(13, rec.getCompleteVal11());
		pstmt.setString(14, rec.getCompleteVal12());
		pstmt.setString(15, rec.getCompleteVal13());
		pstmt.setString(16, rec.getCompleteVal14());
		pstmt.setString(17, rec.getCompleteVal15());
		pstmt.setString(18, rec.getCompleteVal16());
		pstmt.setString(19, rec.getCompleteVal17());
		pstmt.setString(20, rec.getCompleteVal18());
		pstmt.setString(21, rec.getCompleteVal19());
		pstmt.setString(22, rec.getCompleteVal20());
		pstmt.setInt(23, markAsModified ? modifiedFlag : 0);

		return executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Maps a 1-based index to the matching value getter, so 7 returns getVal07(). Any index
	 * outside 1 to 20 returns the empty string.
	 */
	public String getReferenceValue(int idxVal, TabGen tg)
	{
		String findRef="";
		switch (idxVal) {
		case 1:
			findRef= tg.getVal01();
			break;
		case 2:
			findRef= tg.getVal02();
			break;
		case 3:
			findRef= tg.getVal03();
			break;
		case 4:
			findRef= tg.getVal04();
			break;
		case 5:
			findRef= tg.getVal05();
			break;
		case 6:
			findRef= tg.getVal06();
			break;
		case 7:
			findRef= tg.getVal07();
			break;
		case 8:
			findRef= tg.getVal08();
			break;
		case 9:
			findRef= tg.getVal09();
			break;
		case 10:
			findRef= tg.getVal10();
			break;
		case 11:
			findRef= tg.getVal11();
			break;
		case 12:
			findRef= tg.getVal12();
			break;
		case 13:
			findRef= tg.getVal13();
			break;
		case 14:
			findRef= tg.getVal14();
			break;
		case 15:
			findRef= tg.getVal15();
			break;
		case 16:
			findRef= tg.getVal16();
			break;
		case 17:
			findRef= tg.getVal17();
			break;
		case 18:
			findRef= tg.getVal18();
			break;
		case 19:
			findRef= tg.getVal19();
			break;
		case 20:
			findRef= tg.getVal20();
			break;
		default:
			break;
		}
		return findRef;
	}

	@Override
	protected ModelInterface getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Reads the twenty value columns by name, so column order in the query does not matter
		// here.
		TabGen tg = new TabGen(
				rs.getString("tabname"),
				rs.getString("reckey"),
				rs.getString("val01"),
				rs.getString("val02"),
				rs.getString("val03"),
				rs.getString("val04"),
				rs.getString("val05"),
				rs.getString("val06"),
				rs.getString("val07"),
				rs.getString("val08"),
				rs.getString("val09"),
				rs.getString("val10"),
				rs.getString("val11"),
				rs.getString("val12"),
				rs.getString("val13"),
				rs.getString("val14"),
				rs.getString("val15"),
				rs.getString("val16"),
				rs.getString("val17"),
				rs.getString("val18"),
				rs.getString("val19"),
				rs.getString("val20"));

		//Se la query contiene anche le colonne del segmento 1
		if (rs.getColumnsCount()>AppDb.TABLE_TABGEN.getColumnsCount())
		{
			//Popola il segmento 1 (collegato con la query LEFT OUTER JOIN)
			TabGenFirstSegment tgS1 = new TabGenFirstSegment(
					rs.getString("s1_reckey"),	
					rs.getString("s1_rectype"),	
					rs.getString("s1_tabname"),	
					rs.getInt(  "s1_isupdated"),	
					rs.getString("s1_val01"),	
					rs.getString("s1_val02"),	
					rs.getString("s1_val03"),	
					rs.getString("s1_val04"),	
					rs.getString("s1_val05"),	
					rs.getString("s1_val06"),	
					rs.getString("s1_val07"),	
					rs.getString("s1_val08"),	
					rs.getString("s1_val09"),	
					rs.getString("s1_val10")
					);

			// When the join found no segment of the requested type, a segment object is still
			// attached, with its fields read from null columns.
			tg.setTabGenFirstSegment(tgS1);
		}

		// Rows from getRecord and from the first search overload have exactly the table's columns,
		// so their records carry no first segment.
		return tg;
	}

	@Override
	protected StringBuffer getSqlStatementForMassiveInsertOrReplace()
	{
		//Prepara lo statement da eseguire
		StringBuffer sbSQLMI = new StringBuffer();
		// A fresh buffer is used instead of sbSQL, so this statement text stays independent of the
		// queries built in the shared buffer.
		sbSQLMI.setLength(0);
		sbSQLMI.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABGEN.name);
		sbSQLMI.append(" ( ").append(AppDb.TABLE_TABGEN.columns).append(" ) ");
		// INSERT OR REPLACE makes SQLite delete any row that conflicts on a unique or primary key
		// before inserting, so a repeated bulk load overwrites rows instead of failing.
		sbSQLMI.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return  sbSQLMI;
		
	}
	
}
