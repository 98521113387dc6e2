/*
 * Opens and owns the app's single SQLite database file, defines its schema, and migrates older
 * schema versions. getInstance lazily builds the one AppDb, whose constructor opens the database
 * through the inner SQLiteOpenHelper subclass. Opening creates all tables on a fresh install, or
 * runs the cumulative upgrade steps when the stored version is below DATABASE_VERSION. The public
 * DAOTableDesc constants describe each table for DAO code, and getDAOFactory hands out a lazily
 * created factory bound to this instance. close tears down the factory's DAOs, the connection and
 * the singleton in that order, and backup copies the raw database file to app-specific external
 * storage.
 */
package com.belsaro.smartcrm.android.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.belsaro.android.lib.db.DAOTableDesc;
import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.dao.ADAOFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds one open writable connection at a time; after close, the next getInstance call builds a
 * fresh instance and reopens the file.
 */
public class AppDb {
	
	/**
	 * Schema version handed to SQLiteOpenHelper; when a device's stored version is lower,
	 * onUpgrade runs with the old number, so raising this value needs a matching if (oldVersion <
	 * N) block in onUpgrade, while onCreate must build the same final schema directly.
	 */
	private static final int DATABASE_VERSION = 7;
	/**
	 * File name under the app's databases directory; backup builds the same path with the literal
	 * name, so the two must change together.
	 */
	private static final String DATABASE_NAME = "mdcdb.db";	
	
	/**
	 * Each descriptor pairs a numeric id, the table name, the comma-separated columns and the
	 * column holding the modification marker; the names must match the CREATE statements in
	 * DbOpenHelper, e.g. answers lists dttime, val, idd, idgr, idq and modified, the same six
	 * columns as ANSWERS_CREATE.
	 */
	public static final DAOTableDesc TABLE_ANSWERS 					= new DAOTableDesc( 1, "answers", 				" dttime,val,idd,idgr,idq,modified","modified");
	public static final DAOTableDesc TABLE_ANSWERSEXT 				= new DAOTableDesc( 2, "answersext", 			" keyval,val01,val02,val03,val04,val05,val06,val07,val08,val09,val10,idd,idgr,idq,progressivo,modified","modified");
	public static final DAOTableDesc TABLE_ANSWERSGROUPS 			= new DAOTableDesc( 3, "answersgroups", 		" dttimeend,dttimestart,idgr,idq,modified","modified");
	public static final DAOTableDesc TABLE_ANSWERSITEMS 			= new DAOTableDesc( 4, "answersitems", 			" descrizione,varreturn,idi,idri,itemorder,modified","modified");
	public static final DAOTableDesc TABLE_CONFIGTABLE 				= new DAOTableDesc( 5, "configtable", 			" paramname,paramvalue,modified","modified");
	public static final DAOTableDesc TABLE_GPSTRACKER 				= new DAOTableDesc( 6, "gpstracker", 			" millis,altitude,direction,distance,latitude,longitude,speed,modified","modified");
	public static final DAOTableDesc TABLE_QUESTIONNAIRES 			= new DAOTableDesc( 7, "questionnaires", 		" descrizione,lang,enable,idq,modified","modified");
	public static final DAOTableDesc TABLE_QUESTIONNAIRESEXT 		= new DAOTableDesc( 8, "questionnairesext", 	" flag4,flag5,img,flag1,flag2,flag3,idq,modified","modified");	
	public static final DAOTableDesc TABLE_QUESTIONNAIRESGROUPS		= new DAOTableDesc( 9, "questionnairesgroups", 	"descrizione,flag4,flag5,idqlist,img,flag1,flag2,flag3,idqg,modified", "modified");		
	public static final DAOTableDesc TABLE_QUESTIONNAIRESDRAFTS		= new DAOTableDesc(10, "questionnairesdrafts", 	"custom1,custom10,custom2,custom3,custom4,custom5,custom6,custom7,custom8,custom9,datetime,descrizione,iddr,idq,modified", "modified");			
	public static final DAOTableDesc TABLE_QUESTIONS 				= new DAOTableDesc(11, "questions", 			" azione,azioneelse,azioneelsep1,azioneelsep2,azionep1,azionep2,condizione,condizionep1,condizionep2,condizioneval,descrizione,valdef,idd,idq,idri,qorder,required,tipo,modified","modified");
	public static final DAOTableDesc TABLE_QUESTIONSACTIONS 		= new DAOTableDesc(12, "questionsactions", 		"action,actionp1,actionp2,custom1,custom10,custom2,custom3,custom4,custom5,custom6,custom7,custom8,custom9,descrizione,img,ida,idd,idq,modified","modified");	
	public static final DAOTableDesc TABLE_TABGEN 					= new DAOTableDesc(13, "tabgen", 				" reckey,tabname,val01,val02,val03,val04,val05,val06,val07,val08,val09,val10,val11,val12,val13,val14,val15,val16,val17,val18,val19,val20,modified", "modified");
	/**
	 * This table prefixes every column with s1_, so its modification column is s1_modified rather
	 * than modified.
	 */
	public static final DAOTableDesc TABLE_TABGEN_FIRST_SEGMENT 	= new DAOTableDesc(14, "tabgens1", 				" s1_reckey,s1_rectype,s1_tabname,s1_isupdated,s1_val01,s1_val02,s1_val03,s1_val04,s1_val05,s1_val06,s1_val07,s1_val08,s1_val09,s1_val10,s1_modified", "s1_modified");	
	public static final DAOTableDesc TABLE_TABGENACQ 				= new DAOTableDesc(15, "tabgenacq", 			"custom1,custom10,custom2,custom3,custom4,custom5,custom6,custom7,custom8,custom9,descrizione,acqorder,idacq,idgracq,readonly,tipo,modified", "modified");
	public static final DAOTableDesc TABLE_TABGENDEF 				= new DAOTableDesc(16, "tabgendef", 			" descval01,descval02,descval03,descval04,descval05,descval06,descval07,descval08,descval09,descval10,descval11,descval12,descval13,descval14,descval15,descval16,descval17,descval18,descval19,descval20,flag4,flag5,tabdesc,tabname,flag1,flag2,flag3,idxvalkey,modified", "modified");
	public static final DAOTableDesc TABLE_TABGENEXT 				= new DAOTableDesc(17, "tabgenext", 			" defvalue,flag4,flag5,reckey,tabname,flag1,flag2,flag3,idd,modified", 	"modified");
	public static final DAOTableDesc TABLE_PHOTOTOSEND 				= new DAOTableDesc(18, "phototosend", 			" filepath,idd,idgr,idq,modified", "modified");
	public static final DAOTableDesc TABLE_UID						= new DAOTableDesc(19, "uid",					" uidname,uid,modified","modified");		
	/**
	 * Ids run from 1 to 20 without gaps, one per table that onCreate creates.
	 */
	public static final DAOTableDesc TABLE_CALENDARDATA				= new DAOTableDesc(20, "calendardata",			"color,custom1,custom2,custom3,custom4,custom5,enddate,endtime,eventkey,reckey,startdate,starttime,tabname,tgval,flag1,flag2,flag3,op,modified", "modified");		
	
	//Singleton instance
	private static AppDb me = null;
	
	//Database references
	private SQLiteDatabase	sqLiteDb = null;
	private DbOpenHelper 	dbHelper = null;
	
	//Factory references
	private DAOFactory daoFactory = null;
	


	private AppDb() throws Exception
	{
		_init(true);
	}

	
	/**
	 * The flag only switches the log wording between Created and Initialized; the shown
	 * constructor passes true.
	 */
	private void _init(boolean create) throws Exception
	{
		open();
		Log.println("AppDb - "+ (create ? "Created" : "Initialized") +" succesfuly.");
	}

	/**
	 * Lazily creates the instance on first call; if opening throws, the error is logged and null
	 * is returned, and because me stays null the next call tries to open again.
	 */
	public static AppDb getInstance()
	{
		if (me == null) 
			try { me = new AppDb(); } catch(Exception E) { Log.println("AppDb - getInstance() failed.");Log.printException(me, E);} 
		return me;
	}
	
	
	private void open() throws Exception
	{
		// App.getInstance() supplies the Context, and SQLiteOpenHelper places DATABASE_NAME in
		// that context's databases directory.
		DbOpenHelper dbHelper = new DbOpenHelper(App.getInstance());
		// getWritableDatabase creates or upgrades the file on first open, so onCreate or onUpgrade
		// runs inside this call, before the constructor returns.
		sqLiteDb = dbHelper.openDataBase();
		Log.println("DB OPENED");
	}

	public void close() throws Exception
	{
		// DAOs are closed before the connection they read from, so none of them is left using a
		// closed database.
		if (daoFactory != null) daoFactory.closeAll();
		sqLiteDb.close();
		Log.println("DB CLOSED");
		// Clearing the singleton makes the next getInstance reopen the database instead of
		// returning this closed instance.
		me = null;
	}

	
	public SQLiteDatabase getSqliteDb()
	{
		// The same connection object is shared by every caller of this instance.
		return sqLiteDb;
	}

	public DAOFactory getDAOFactory()
	{
		// Created on first request; as a non-static inner class it is tied to this AppDb instance.
		if (daoFactory == null) daoFactory = new DAOFactory();
		return daoFactory;
	}

	
	
	/**
	 * SQLiteOpenHelper invokes these callbacks during getWritableDatabase: onCreate when the file
	 * has no schema yet, onUpgrade when its stored version is below DATABASE_VERSION, and onOpen
	 * on every open.
	 */
	private class DbOpenHelper extends SQLiteOpenHelper 
	{
		/**
		 * SQLite accepts the INT(11) and VARCHAR(n) declarations but, through type affinity, does
		 * not cap stored values to those lengths.
		 */
		private static final String ANSWERSEXT_CREATE = 				"CREATE TABLE answersext(idq INT(11),idd INT(11),idgr INT(11),progressivo INT(11),keyval VARCHAR(255),val01 VARCHAR(255),val02 VARCHAR(255),val03 VARCHAR(255),val04 VARCHAR(255),val05 VARCHAR(255),val06 VARCHAR(255),val07 VARCHAR(255),val08 VARCHAR(255),val09 VARCHAR(255),val10 VARCHAR(255),modified INT(11),PRIMARY KEY (idq,idd,idgr,progressivo))";		
		private static final String ANSWERSEXT_TABLENAME	 = 			"answersext";
		private static final String ANSWERSGROUPS_CREATE =				"CREATE TABLE answersgroups(idq INT(11),idgr INT(11),dttimestart VARCHAR(14),dttimeend VARCHAR(14),modified INT(11),PRIMARY KEY (idq,idgr))";		
		private static final String ANSWERSGROUPS_TABLENAME = 			"answersgroups";
		private static final String ANSWERSITEMS_CREATE = 				"CREATE TABLE answersitems(idri INT(11),idi INT(11),itemorder INT(11),varreturn VARCHAR(10),descrizione VARCHAR(255),modified INT(11),PRIMARY KEY (idri,idi))";		
		private static final String ANSWERSITEMS_TABLENAME = 			"answersitems";
		private static final String ANSWERS_CREATE = 					"CREATE TABLE answers(idq INT(11),idgr INT(11),idd INT(11),val VARCHAR(450),dttime VARCHAR(14),modified INT(11),PRIMARY KEY	(idq,idgr,idd))";		
		private static final String ANSWERS_TABLENAME = 				"answers";
		private static final String CONFIG_CREATE = 					"CREATE TABLE configtable(paramname VARCHAR(50),paramvalue VARCHAR(255),modified INT(11),PRIMARY KEY	(paramname))";		
		private static final String CONFIG_TABLENAME = 					"configtable";
		private static final String GPSTRACKER_CREATE = 				"CREATE TABLE gpstracker(millis VARCHAR(20),latitude DOUBLE,longitude DOUBLE,distance DOUBLE,altitude DOUBLE,speed DOUBLE,direction DOUBLE,modified INT(11),PRIMARY KEY	(millis))";		
		private static final String GPSTRACKER_TABLENAME = 				"gpstracker";
		private static final String PHOTOTOSEND_CREATE = 				"CREATE TABLE phototosend(idgr INT(11),idq INT(11),idd INT(11),filepath VARCHAR(250),modified INT(11),PRIMARY KEY	(idgr,idq,idd))";		
		private static final String PHOTOTOSEND_TABLENAME = 			"phototosend";
		private static final String QUESTIONNAIRESDRAFTS_CREATE =		"CREATE TABLE questionnairesdrafts(idq INT NOT NULL,iddr INT NOT NULL,datetime VARCHAR(14),descrizione VARCHAR(250),custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),custom6 VARCHAR(50),custom7 VARCHAR(50),custom8 VARCHAR(50),custom9 VARCHAR(50),custom10 VARCHAR(50),modified INT DEFAULT 0,PRIMARY KEY(iddr,idq))";		
		private static final String QUESTIONNAIRESDRAFTS_TABLENAME = 	"questionnairesdrafts";
		private static final String QUESTIONNAIRESEXT_CREATE = 			"CREATE TABLE questionnairesext(idq INT(11),img TEXT,flag1 INT(11),flag2 INT(11),flag3 INT(11),flag4 VARCHAR(250),flag5 VARCHAR(250),modified INT(11),PRIMARY KEY	(idq))";		
		private static final String QUESTIONNAIRESEXT_TABLENAME = 		"questionnairesext";
		private static final String QUESTIONNAIRESGROUPS_DROP = 		"DROP TABLE questionnairesgroups";
		private static final String QUESTIONNAIRESGROUPS_CREATE = 		"CREATE TABLE questionnairesgroups(idqg INT NOT NULL,descrizione VARCHAR(250),img TEXT,idqlist VARCHAR(400),flag1 INT,flag2 INT,flag3 INT,flag4 VARCHAR(250),flag5 VARCHAR(250),modified INT DEFAULT 0,PRIMARY KEY(idqg))";				
		private static final String QUESTIONNAIRESGROUPS_TABLENAME = 	"questionnairesgroups";									
		private static final String QUESTIONNAIRES_CREATE = 			"CREATE TABLE questionnaires(idq INT(11),descrizione VARCHAR(250),lang VARCHAR(10),enable INT(11),modified INT(11),PRIMARY KEY	(idq))";		
		private static final String QUESTIONNAIRES_TABLENAME = 			"questionnaires";
		private static final String QUESTIONSACTIONS_CREATE =			"CREATE TABLE questionsactions(idq INT NOT NULL,idd INT NOT NULL,ida INT NOT NULL,action VARCHAR(50) NOT NULL,actionp1 VARCHAR(50),actionp2 VARCHAR(50),descrizione VARCHAR(50) NOT NULL,img TEXT,custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),custom6 VARCHAR(50),custom7 VARCHAR(50),custom8 VARCHAR(50),custom9 VARCHAR(50),custom10 VARCHAR(50),modified INT DEFAULT 0,PRIMARY KEY(ida,idd,idq))";		
		private static final String QUESTIONSACTIONS_TABLENAME = 		"questionsactions";
		private static final String QUESTIONS_CREATE = 					"CREATE TABLE questions(idq INT(11),idd INT(11),descrizione VARCHAR(250),tipo INT(11),idri INT(11),qorder INT(11),valdef VARCHAR(250),required INT(11),condizioneval VARCHAR(15),condizione VARCHAR(100),condizioneP1 VARCHAR(50),condizioneP2 VARCHAR(50),azione VARCHAR(10),azioneelse VARCHAR(10),azioneP1 VARCHAR(50),azioneP2 VARCHAR(50),azioneelseP1 VARCHAR(50),azioneelseP2 VARCHAR(50),modified INT(11),PRIMARY KEY	(idq,idd))";		
		private static final String QUESTIONS_TABLENAME = 				"questions";
		/**
		 * Running a DROP TABLE deletes the table together with all its rows, so a drop followed by
		 * a create starts that table empty.
		 */
		private static final String TABGENACQ_DROP = 					"DROP TABLE tabgenacq";
		private static final String TABGENACQ_CREATE = 					"CREATE TABLE tabgenacq(idgracq INT NOT NULL,idacq INT NOT NULL,acqorder INT,descrizione VARCHAR(255),tipo INT,custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),custom6 VARCHAR(50),custom7 VARCHAR(50),custom8 VARCHAR(50),custom9 VARCHAR(50),custom10 VARCHAR(50),readonly INT,modified INT DEFAULT 0,PRIMARY KEY(idacq,idgracq))";				
		private static final String TABGENACQ_TABLENAME = 				"tabgenacq";
		private static final String TABGENDEF_CREATE = 					"CREATE TABLE tabgendef(tabname VARCHAR(20),tabdesc VARCHAR(30),idxvalkey INT(11),descval01 VARCHAR(30),descval02 VARCHAR(30),descval03 VARCHAR(30),descval04 VARCHAR(30),descval05 VARCHAR(30),descval06 VARCHAR(30),descval07 VARCHAR(30),descval08 VARCHAR(30),descval09 VARCHAR(30),descval10 VARCHAR(30),descval11 VARCHAR(30),descval12 VARCHAR(30),descval13 VARCHAR(30),descval14 VARCHAR(30),descval15 VARCHAR(30),descval16 VARCHAR(30),descval17 VARCHAR(30),descval18 VARCHAR(30),descval19 VARCHAR(30),descval20 VARCHAR(30),flag1 INT(11),flag2 INT(11),flag3 INT(11),flag4 VARCHAR(255),flag5 VARCHAR(255),modified INT(11),PRIMARY KEY	(tabname))";		
		private static final String TABGENDEF_TABLENAME = 				"tabgendef";
		private static final String TABGENEXT_DROP = 					"DROP TABLE tabgenext";
		private static final String TABGENEXT_CREATE = 					"CREATE TABLE tabgenext(tabname VARCHAR(20),reckey VARCHAR(100),defvalue VARCHAR(250),idd INT(11),flag1 INT(11),flag2 INT(11),flag3 INT(11),flag4 VARCHAR(250),flag5 VARCHAR(250),modified INT(11),PRIMARY KEY	(tabname,reckey,idd))";		
		/**
		 * Created on tabgenext despite the tabgendef_ prefix, and only after TABGENEXT_CREATE,
		 * since CREATE INDEX needs the table to exist.
		 */
		private static final String TABGENEXT_INDEX_1 =					"CREATE INDEX tabgendef_1 ON tabgenext(tabname,idd)";
		private static final String TABGENEXT_INDEX_2 =					"CREATE INDEX tabgendef_2 ON tabgenext(tabname,reckey)";
		private static final String TABGENEXT_TABLENAME = 				"tabgenext";
		private static final String TABGENS1_CREATE = 					"CREATE TABLE tabgens1(s1_tabname VARCHAR(20),s1_reckey VARCHAR(100),s1_rectype VARCHAR(20),s1_isupdated INT(11),s1_val01 VARCHAR(255),s1_val02 VARCHAR(255),s1_val03 VARCHAR(255),s1_val04 VARCHAR(255),s1_val05 VARCHAR(155),s1_val06 VARCHAR(100),s1_val07 VARCHAR(100),s1_val08 VARCHAR(100),s1_val09 VARCHAR(100),s1_val10 VARCHAR(100),s1_modified INT(11),PRIMARY KEY	(s1_tabname,s1_reckey,s1_rectype))";
		private static final String TABGENS1_TABLENAME = 				"tabgens1";
		private static final String TABGEN_CREATE = 					"CREATE TABLE tabgen(tabname VARCHAR(20),reckey VARCHAR(100),val01 VARCHAR(100),val02 VARCHAR(100),val03 VARCHAR(100),val04 VARCHAR(100),val05 VARCHAR(100),val06 VARCHAR(100),val07 VARCHAR(100),val08 VARCHAR(100),val09 VARCHAR(100),val10 VARCHAR(100),val11 VARCHAR(100),val12 VARCHAR(100),val13 VARCHAR(100),val14 VARCHAR(100),val15 VARCHAR(100),val16 VARCHAR(100),val17 VARCHAR(100),val18 VARCHAR(100),val19 VARCHAR(100),val20 VARCHAR(100),modified INT(11),PRIMARY KEY	(tabname,reckey))";		
		private static final String TABGEN_INDEX_01 =					"CREATE INDEX tabgen_01 ON tabgen(tabname,val01)";
		private static final String TABGEN_TABLENAME = 					"tabgen";
		private static final String UUID_CREATE = 						"CREATE TABLE uid(uidname VARCHAR(30),uid INT(11),modified INT(11),PRIMARY KEY	(uidname))";	 
		private static final String UUID_TABLENAME = 					"uid";
		/**
		 * Part of the version 7 schema; new installs get it from onCreate and older databases from
		 * the oldVersion < 7 block.
		 */
		private static final String CALENDARDATA_CREATE   = 			"CREATE TABLE calendardata(eventkey VARCHAR(100) NOT NULL,tabname VARCHAR(20),reckey VARCHAR(100),tgval VARCHAR(1000),startdate VARCHAR(8),starttime VARCHAR(4),enddate VARCHAR(8),endtime VARCHAR(4),color VARCHAR(10),custom1 VARCHAR(100),custom2 VARCHAR(100),custom3 VARCHAR(100),custom4 VARCHAR(100),custom5 VARCHAR(100),flag1 INT,flag2 INT,flag3 INT,op INT,modified INT DEFAULT 0,PRIMARY KEY(eventkey))";
		private static final String CALENDARDATA_TABLENAME = 			"calendardata";	
		
		
		
		DbOpenHelper(Context context)
		{
			// A null cursor factory selects the default cursors; the version argument decides
			// between onCreate and onUpgrade.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		
		public SQLiteDatabase openDataBase() throws SQLException
		{
			// May run onCreate or onUpgrade before returning; an open failure propagates through
			// open() to getInstance, which logs it.
			SQLiteDatabase dataBase =  this.getWritableDatabase();		
			return dataBase;
		}

		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Every statement is logged before any is run, so the log shows the full intended
			// schema even if a later execSQL throws.
			Log.println("creating db...");
			Log.println(ANSWERS_CREATE);
			Log.println(ANSWERSEXT_CREATE);
			Log.println(ANSWERSGROUPS_CREATE);
			Log.println(ANSWERSITEMS_CREATE);
			Log.println(CONFIG_CREATE);
			Log.println(GPSTRACKER_CREATE);
			Log.println(QUESTIONNAIRES_CREATE);
			Log.println(QUESTIONNAIRESEXT_CREATE);
			Log.println(QUESTIONNAIRESGROUPS_CREATE);
			Log.println(QUESTIONNAIRESDRAFTS_CREATE);
			Log.println(QUESTIONS_CREATE);
			Log.println(QUESTIONSACTIONS_CREATE);
			Log.println(TABGEN_CREATE);
			Log.println(TABGENS1_CREATE);
			Log.println(TABGENDEF_CREATE);
			Log.println(TABGENEXT_CREATE);
			Log.println(TABGENACQ_CREATE);
			Log.println(PHOTOTOSEND_CREATE);
			Log.println(UUID_CREATE);
			Log.println(CALENDARDATA_CREATE);
			
			// Unlike onUpgrade, no statement here is wrapped, so a failing CREATE aborts onCreate;
			// SQLiteOpenHelper runs this callback in a transaction and then does not record the
			// version.
			db.execSQL(ANSWERS_CREATE);
			db.execSQL(ANSWERSEXT_CREATE);
			db.execSQL(ANSWERSGROUPS_CREATE);
			db.execSQL(ANSWERSITEMS_CREATE);
			db.execSQL(CONFIG_CREATE);
			db.execSQL(GPSTRACKER_CREATE);
			db.execSQL(QUESTIONNAIRES_CREATE);
			db.execSQL(QUESTIONNAIRESEXT_CREATE);
			db.execSQL(QUESTIONNAIRESGROUPS_CREATE);
			db.execSQL(QUESTIONNAIRESDRAFTS_CREATE);
			db.execSQL(QUESTIONS_CREATE);
			db.execSQL(QUESTIONSACTIONS_CREATE);
			db.execSQL(TABGEN_CREATE);		
			// The index follows its table because CREATE INDEX fails on a table that does not
			// exist yet; the same order holds for the two tabgenext indexes below.
			db.execSQL(TABGEN_INDEX_01);
			db.execSQL(TABGENS1_CREATE);	
			db.execSQL(TABGENDEF_CREATE);
			db.execSQL(TABGENEXT_CREATE);
			db.execSQL(TABGENEXT_INDEX_1);
			db.execSQL(TABGENEXT_INDEX_2);
			db.execSQL(TABGENACQ_CREATE);
			db.execSQL(PHOTOTOSEND_CREATE);
			db.execSQL(UUID_CREATE);
			db.execSQL(CALENDARDATA_CREATE);
			
			Log.println("Db created");
		}
				

		/**
		 * Steps are cumulative rather than chained by else: a database at version 4 skips the
		 * first two blocks and runs the <5, <6 and <7 blocks in order, ending at the version 7
		 * schema. There is no block of its own for version 4, so versions 3 and 4 take the same
		 * path.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			//V1 -> V2
			if (oldVersion < 2)
			{

				// Each statement has its own try/catch, so a failure such as creating a table that
				// already exists is logged, the remaining steps still run, and the upgrade is
				// still recorded as done.
				try{ final String SQL = TABGENS1_CREATE;		Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
			}
			
			//V2 -> V3
			if (oldVersion < 3)
			{
				
				// Dropping and recreating tabgenext discards all its rows, and the new table has
				// neither of its two indexes until the <5 block adds them.
				try{ final String SQL = TABGENEXT_DROP; 		Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
				try{ final String SQL = TABGENEXT_CREATE; 		Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
				
			}


			//V3 -> V5
			if (oldVersion < 5)
			{
				
				// No drop precedes this create, so on a database where questionnairesgroups
				// already exists the statement throws and is only logged.
				try{ final String SQL = QUESTIONNAIRESGROUPS_CREATE; 	Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
				// tabgenacq is rebuilt from scratch, losing any rows stored under the older
				// layout.
				try{ final String SQL = TABGENACQ_DROP; 	Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
				try{ final String SQL = TABGENACQ_CREATE; 	Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
				// These CREATE INDEX statements have no IF NOT EXISTS, so where an index already
				// exists execSQL throws and the catch only logs it; starting from version 1 or 2,
				// this point is reached after tabgenext was recreated without indexes.
				try{ final String SQL = TABGENEXT_INDEX_1; 	Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
				try{ final String SQL = TABGENEXT_INDEX_2; 	Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
				try{ final String SQL = TABGEN_INDEX_01; 		Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
			}


			//V5-> V6
			if (oldVersion < 6)
			{
				
				// Both tables belong to the version 6 schema and are created empty here.
				try{ final String SQL = QUESTIONNAIRESDRAFTS_CREATE; 	Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
				try{ final String SQL = QUESTIONSACTIONS_CREATE; 		Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
			}


			//V6-> V7
			if (oldVersion < 7)
			{
				
				// Final step; a database starting at version 1 reaches this after running every
				// earlier block.
				try{ final String SQL = CALENDARDATA_CREATE; 	Log.println(SQL); db.execSQL(SQL); }catch(Exception EUpdDb){ Log.printException(this, EUpdDb);} 
			}

			
			// Logged whether or not any step in the blocks above failed.
			Log.println("Db updated from : " + oldVersion + " to: " + newVersion);
		}


		/**
		 * Called on every open, after onCreate or onUpgrade when those run; no per-connection
		 * setup is done here.
		 */
		@Override
		public void onOpen(SQLiteDatabase db)
		{
			//Nothing to do
		}
		

		
		
	}



	/* BACKUP */
	
	public boolean backup()
	{
		// Returns true only when the database file existed and the copy finished without an
		// exception; a missing source file or a failed copy gives false.
		boolean rc = false;	
		// The path is built by hand from the data directory and the package name, and must match
		// where SQLiteOpenHelper stores DATABASE_NAME.
		File file = new File(Environment.getDataDirectory() + "/data/" + App.getInstance().getPackageName() + "/databases/mdcdb.db");
		// Passing null to getExternalFilesDir gives the app's root external files directory; the
		// backup goes into mdc/backup under it.
		File fileBackupDir = new File(App.getInstance().getExternalFilesDir(null), "mdc/backup");
		// mkdirs also creates missing parents; its result is not checked, so a failure shows up
		// later as an exception from the copy, which is caught below.
		if( !fileBackupDir.exists()) fileBackupDir.mkdirs();
		if (file.exists())
		{
			// The name is the same on each call, so each backup overwrites the previous one:
			// createNewFile does nothing when the file exists, and FileOutputStream truncates it.
			File fileBackup = new File(fileBackupDir, "mdcdb.db");
			// copyfile reports failure by throwing a RuntimeException; this catch logs it and
			// leaves rc false.
			try {fileBackup.createNewFile(); copyfile(file, fileBackup);rc = true;}catch(Exception E){Log.printException(this, E);}
		}		
		return rc;
	}
	
	/**
	 * Copies the source into dest, which is overwritten; any I/O error is logged and rethrown as a
	 * RuntimeException so the caller can tell that the copy failed.
	 */
	private void copyfile(File source, File dest)
	{
		// Declared outside the try so finally can close whichever streams were opened, e.g. only
		// the input when opening dest throws.
		InputStream in = null;
		OutputStream out = null;
		try {
             in = new FileInputStream(source);
             out = new FileOutputStream(dest);
             // Each pass moves at most 1024 bytes, so a 5000-byte file takes four full chunks and
             // a final one of 904 bytes.
             byte[] buf = new byte[1024];
             // read returns -1 at end of stream, which ends the loop; the streams are closed here
             // on success and closed again in finally, where a repeated close or a close error is
             // ignored.
             int len;
             while ((len = in.read(buf)) > 0){out.write(buf, 0, len);} in.close(); out.close();
         } catch (Exception E) {Log.printException(this, E); throw new RuntimeException(E); }
         finally {
             try { if (in != null) in.close(); } catch (Exception E) {}
             try { if (out != null) out.close(); } catch (Exception E) {}
         }
	}

	
	
	/* INNER CLASS: DAOFactory */
	public class DAOFactory extends ADAOFactory
	{
		
	}

	
	
}
