package com.belsaro.smartcrm.android.app;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.support.RequestNtpDateTimeThread;

import java.util.Calendar;
import java.util.Date;

/**
 * Singleton that supplies the current date/time, corrected by the server time when the
 * "usentpdatetime" interval is positive. It also offers static parse/format helpers keyed by the
 * DATETYPE_* and TIMETYPE_* codes.
 */
public class AppDateTime {

	/**
	 * Tipo data GIORNO / MESE / ANNO
	 */
	public static final int DATETYPE_DD_BARRA_MM_BARRA_YYYY = 2;
	
	/**
	 * Tipo data GIORNO / MESE / ANNO senza caratteri di separazione
	 */
	public static final int DATETYPE_DDMMYYYY = 4;

	/**
	 * Tipo data ANNO - MESE - GIORNO
	 */
	public static final int DATETYPE_YYYY_MM_DD = 1;
	
	/**
	 * Tipo data GIORNO / MESE / ANNO mostrando solo le ultime due cifre
	 */
	public static final int DATETYPE_DD_BARRA_MM_BARRA_YY = 6;
	
	/**
	 * Tipo data GIORNO / MESE / ANNO senza separatori e con anno a 2 cifre
	 */
	public static final int DATETYPE_DDMMYY = 5;
	
	/**
	 * Tipo data ANNO MESE GIORNO non separati
	 */
	public static final int DATETYPE_YYYYMMDD = 7;
	
	/**
	 * Costante da utilizzare per leggere il giorno da un oggetto di tipo Date
	 */
	public static final int GIORNO = 0;

	/**
	 * Costante da utilizzare per leggere il mese da un oggetto di tipo Date
	 */	
	public static final int MESE = 1;

	/**
	 * Costante da utilizzare per leggere l'anno da un oggetto di tipo Date
	 */	
	public static final int ANNO = 2;
	
	/**
	 * Tipo orario ORE:MINUTI:SECONDI
	 */
	public static final int TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS = 20;
	
	/**
	 * Tipo orario ORE:MINUTI
	 */
	public static final int TIMETYPE_HH_DUEPUNTI_MM = 21;
	
	/**
	 * Tipo orario HHMMSS
	 */
	public static final int TIMETYPE_HHMMSS = 22;
	
	/**
	 * Istanza singleton
	 */
	private static AppDateTime me = null;

	private static final Object _lock = new Object();
	/**
	 * Buffer shared by convertDateToString and createDateFromStrings. Each call resets its length
	 * first and returns a String built from it.
	 */
	private static final StringBuffer sb = new StringBuffer("");
	
	private NtpDateTimeAdjustProcess adtap = null;

	public class DateTimeData{
		
		private boolean ntp = false;
		private Date date = null;
		
		public DateTimeData(Date date, boolean ntp){
			this.ntp  = ntp;
			this.date = date;
		}
		
		/**
		 * true se arriva dal ntp, false se è di sistema
		 * @return
		 */
		public boolean isNtp() {
			return ntp;
		}
		
		public Date getDate() {
			return date;
		}
		
	}
	
	/**
	 * Istanzia un oggetto Singleton di AppDateTime.
	 * Nel costruttore avvia il processo che allinea il
	 * date/time dell'applicazione con data e ora scaricate dal server
	 */
	private AppDateTime() {
		_init(true);
	}

	/**
	 * Metodo con il quale ottenere l'istanza singleton di questa classe
	 * @return
	 */
	public static AppDateTime getInstance(){
		// The first call builds the instance, which reads AppParams and may start the NTP thread.
		if(me==null){
			me = new AppDateTime();
		}
		return me;
	}
	
	

	private void _test(){

		Thread t = new Thread(){

			public void run(){

				while(true){
					try{Thread.sleep(5000);}catch(Exception e){}
					DateTimeData dttm = AppDateTime.this.getCurrentDateTime();
					Log.println("DTTM : " + dttm.getDate() + " ISNTP: " +dttm.isNtp());
				}

			}

		};
		t.start();

	}

	
	/**
	 * Esegue l'inizializzazione della classe
	 * @param create
	 */
	private void _init(boolean create){
		adtap = new NtpDateTimeAdjustProcess();
		adtap.startAutoDateTimeAdjustProcess();
		
		Log.println("AppDateTime - "+(create?"Created":"Initialized")+" succesfuly.");

	}
	
	
	

	/**
	 * Restarts the NTP thread with the current "serverurl" and "usentpdatetime" values.
	 */
	public void refresh() {
		if(adtap!=null){
			adtap.refresh();
		}else{
			adtap = new NtpDateTimeAdjustProcess();
			adtap.startAutoDateTimeAdjustProcess();

		}
	}	


	/**
	 * Ritorna la data corrente, in data 2° parametro true se arriva da data/ora di rete
	 * @return
	 */
	public DateTimeData getCurrentDateTime(){
		// The system clock is the default. ntp becomes true only when a server time has been
		// received and adjusted.
		Date dttm = new Date();
		boolean ntp = false;
		if(adtap!=null && adtap.isNtpDateTimeActive()){
			Date d = adtap.getDateTime();
			if(d!=null){
				ntp = true;
				dttm = d;
			}
		}
		return new DateTimeData(dttm, ntp);
	}


	
	/**
	 * Converte la stringa in input in tipo java.util.Date
	 * @param data
	 * @param type
	 * @return
	 */
	public static Date convertStringToDate(String data, int type){
		// On a parse failure this overload returns the current date.
		return convertStringToDate(data, type, new Date());
	}
	
	/**
	 * Converte la stringa in input in tipo java.util.Date
	 * @param data
	 * @param type
	 * @param def
	 * @return
	 */
	public static Date convertStringToDate(String data, int type, Date def){
		int g=0;int m=0;int a=0;
		// Fields are read at fixed positions and separators are never checked, so "15-04-2008"
		// parses like "15/04/2008". A null, short or non-numeric string makes the method return
		// def.
		try{
			switch (type) {
			case DATETYPE_DD_BARRA_MM_BARRA_YYYY:
				
				g=Integer.parseInt(data.substring(0,2));
				// Calendar.MONTH is zero-based: "04" becomes 3 (April).
				m=Integer.parseInt(data.substring(3,5)) -1;
				a=Integer.parseInt(data.substring(6,10));
				
				break;
			case DATETYPE_DD_BARRA_MM_BARRA_YY:

				g=Integer.parseInt(data.substring(0,2));
				m=Integer.parseInt(data.substring(3,5)) -1;
				// Two-digit years always map to 2000-2099: "15/04/08" gives 2008.
				a=Integer.parseInt(data.substring(6,8)) + 2000;		
				
				break;
			case DATETYPE_DDMMYYYY:

				g=Integer.parseInt(data.substring(0,2));
				m=Integer.parseInt(data.substring(2,4)) -1;
				a=Integer.parseInt(data.substring(4,8));

				break;
			case DATETYPE_DDMMYY:

				g=Integer.parseInt(data.substring(0,2));
				m=Integer.parseInt(data.substring(2,4)) -1;
				a=Integer.parseInt(data.substring(4,6))+ 2000;

				break;		
			case DATETYPE_YYYY_MM_DD:
				
				a=Integer.parseInt(data.substring(0,4));
				m=Integer.parseInt(data.substring(5,7)) - 1;
				g=Integer.parseInt(data.substring(8,10));

				break;
			case DATETYPE_YYYYMMDD:

				a=Integer.parseInt(data.substring(0,4));
				m=Integer.parseInt(data.substring(4,6)) - 1;
				g=Integer.parseInt(data.substring(6,8));

				break;			

			}
			// The Calendar starts at "now" and only day, month and year are set, so the result
			// keeps the current time of day. Calendar is lenient by default, so "31/02/2008"
			// becomes 2 March 2008.
			Calendar cl = Calendar.getInstance();
			cl.set(Calendar.DAY_OF_MONTH,g);
			cl.set(Calendar.MONTH,m);
			cl.set(Calendar.YEAR, a);
			
			def = new Date(cl.getTime().getTime());
		}catch(Exception e){}
		return def;
	}

	
	public static Date convertStringToTime(String time, int type){
		return convertStringToTime(time, type, null, new Date());
	}
	
	public static Date convertStringToTime(String time, int type, Date def){
		return convertStringToTime(time, type, null, def);
	}

	/**
	 * Converte una stringa in oggetto time
	 * @param time
	 * @param type
	 * @param def
	 * @param base Data su cui cambiare il tempo. Se null utilizza la data corrente
	 * @return
	 */
	public static Date convertStringToTime(String time, int type, Date base, Date def){
		int h=0;int m=0;int s=0;
		try{
			switch (type) {
			case TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS:

				h=Integer.parseInt(time.substring(0,2));
				m=Integer.parseInt(time.substring(3,5));
				s=Integer.parseInt(time.substring(6,8));
				
				break;
				
			case TIMETYPE_HH_DUEPUNTI_MM:

				h=Integer.parseInt(time.substring(0,2));
				m=Integer.parseInt(time.substring(3,5));
				s=0;

				break;
			case TIMETYPE_HHMMSS:

				h=Integer.parseInt(time.substring(0,2));
				m=Integer.parseInt(time.substring(2,4));
				s=Integer.parseInt(time.substring(4,6));

				break;

			}
			// A null base means today. Only hour, minute and second are set, so the milliseconds
			// keep their current value.
			Calendar cl = Calendar.getInstance();
			if(base!=null){
				cl.setTime(base);
			}
			cl.set(Calendar.HOUR_OF_DAY,h);
			cl.set(Calendar.MINUTE,m);
			cl.set(Calendar.SECOND, s);
			
			def = new Date(cl.getTime().getTime());
		}catch(Exception e){}
		return def;
	}

	
	
	/**
	 * Ritorna un array contenente 3 stringhe con GG, MM, YYYY
	 * @param data
	 * @return String[]
	 */
	public static String[] splitDateToStrings(Date data){
		
		String datetext = convertDateToString(data, AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY);
		// Relies on the DD/MM/YYYY layout. substring(6) takes the whole year, whatever its length.
		String[] sDate = {datetext.substring(0,2),
						  datetext.substring(3,5),
						  datetext.substring(6)};
		return sDate;
	}
	

	public static Date createDateFromStrings(String data, Date def){
		
		// Expects the day at 0-1, the month at 3-4 and the year from 6 on, with any separator.
		// Text shorter than 6 characters throws here, outside the conversion's try.
		String[] sDate = {data.substring(0,2),
				  		  data.substring(3,5),
				  		  data.substring(6)};

		return createDateFromStrings(sDate[0],sDate[1],sDate[2], def);
	}
	
	public static synchronized Date createDateFromStrings(String gg, String mm, String yy, Date def){
		
		sb.setLength(0);
		sb.append(gg).append("/");
		sb.append(mm).append("/");
		sb.append(yy);

		return convertStringToDate(sb.toString(), AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY, def);
	}
	
	


	/**
	 * Converte un oggetto di tipo data in stringa
	 * @param data
	 * @param type
	 * @return
	 */
	public static synchronized String convertDateToString(Date data,int type){
		
		Calendar cl = Calendar.getInstance();
		// A null date formats the current date.
		if(data!=null){
			cl.setTime(data);
		}
		int g = cl.get(Calendar.DAY_OF_MONTH);
		int m = cl.get(Calendar.MONTH)+1;
		int a = cl.get(Calendar.YEAR);
		
		switch (type) {
		case DATETYPE_DD_BARRA_MM_BARRA_YYYY:
			sb.setLength(0);
			sb.append((g<10?"0"+g:""+g)).append("/").append((m<10?"0"+m:""+m)).append("/").append(a);
			break;
		case DATETYPE_DD_BARRA_MM_BARRA_YY:
			sb.setLength(0);
			// Two-digit year taken from the year's text: 2008 gives "08". A year with fewer than
			// four digits throws here.
			sb.append((g<10?"0"+g:""+g)).append("/").append((m<10?"0"+m:""+m)).append("/").append(String.valueOf(a).substring(2, 4));
			break;
		case DATETYPE_DDMMYYYY:
			sb.setLength(0);
			sb.append((g<10?"0"+g:""+g)).append((m<10?"0"+m:""+m)).append(a);

			break;
		case DATETYPE_DDMMYY:
			sb.setLength(0);
			sb.append((g<10?"0"+g:""+g)).append((m<10?"0"+m:""+m)).append(String.valueOf(a).substring(2, 4));

			break;
		case DATETYPE_YYYY_MM_DD:
			sb.setLength(0);
			sb.append(a).append("-").append((m<10?"0"+m:""+m)).append("-").append((g<10?"0"+g:""+g));
			
			break;
			
		case DATETYPE_YYYYMMDD:
			sb.setLength(0);
			sb.append(a).append(((m<10?"0"+m:""+m))).append((g<10?"0"+g:""+g));
			
			break;
		// Unknown type codes fall back to DD/MM/YYYY.
		default:
			sb.setLength(0);
			sb.append((g<10?"0"+g:""+g)).append("/").append((m<10?"0"+m:""+m)).append("/").append(a);
			
			break;
		}

		return sb.toString();
	}
	
	
	
	/**
	 * Converte un orario da data (Date) a stringa
	 * @param dt
	 * @param type
	 * @return
	 */
	public static String convetTimeToString(Date dt, int type){
		
		String t = "";
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		int s = c.get(Calendar.SECOND);

		switch (type) {
		case TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS:
			t = ((h<10?"0":"")+h)+":"+((m<10?"0":"")+m)+":"+((s<10?"0":"")+s);
			break;
		case TIMETYPE_HH_DUEPUNTI_MM:
			t = ((h<10?"0":"")+h)+":"+((m<10?"0":"")+m);
			break;
		case TIMETYPE_HHMMSS:
			t = ((h<10?"0":"")+h) + ((m<10?"0":"")+m)+ ((s<10?"0":"")+s);
			break;
		}
		
		return t;
	}

	/**
	 * Converte un orario da millisecondi a stringa
	 * @param hms
	 * @param type
	 * @return
	 */
	public static String convetTimeToString(long hms, int type){
		
		String t = "";
		
		// Milliseconds become seconds within one day. 3,723,000 ms gives 3723 s, which is
		// "01:02:03". 90,000,000 ms (25 h) wraps to "01:00:00". TIMETYPE_HHMMSS has no case here
		// and yields "".
		int temp = (int)((hms/1000)%86400);

	    int s = (temp%3600)%60;
	    temp = temp/60;

	    int m = temp%60;
	    temp = temp/60;

	    int h = temp;

		switch (type) {
		case TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS:
			t = ((h<10?"0":"")+h)+":"+((m<10?"0":"")+m)+":"+((s<10?"0":"")+s);
			break;
		case TIMETYPE_HH_DUEPUNTI_MM:
			t = ((h<10?"0":"")+h)+":"+((m<10?"0":"")+m);
			break;
		}
		
		return t;
	}
	

	/**
	 * Ritorna la data corrente sotto forma di intero
	 * es. 20080415104130
	 * @return
	 */
	public long getCurrentTimeStamp(){

		Calendar cl = Calendar.getInstance();
		cl.setTime(getCurrentDateTime().getDate());

		int a = cl.get(Calendar.YEAR);
		int m = cl.get(Calendar.MONTH)+1;
		int g = cl.get(Calendar.DAY_OF_MONTH);
		int h = cl.get(Calendar.HOUR_OF_DAY);
		int mm= cl.get(Calendar.MINUTE);
		int s = cl.get(Calendar.SECOND);

		// Local buffer, independent of the shared sb.
		StringBuffer sb = new StringBuffer("");
		sb.append(a).append((m<10?"0"+m:""+m)).append((g<10?"0"+g:""+g))
		.append((h<10?"0"+h:""+h)).append((mm<10?"0"+mm:""+mm)).append((s<10?"0"+s:""+s));


		return Long.parseLong(sb.toString());
	}
	
	
	/**
	 * Ritorna la data passata in input sotto forma di intero
	 * es. 20080415104130
	 * @return
	 */
	public static long getTimeStampFromDate(Date dt){

		Calendar cl = Calendar.getInstance();
		cl.setTime(dt);

		int a = cl.get(Calendar.YEAR);
		int m = cl.get(Calendar.MONTH)+1;
		int g = cl.get(Calendar.DAY_OF_MONTH);
		int h = cl.get(Calendar.HOUR_OF_DAY);
		int mm= cl.get(Calendar.MINUTE);
		int s = cl.get(Calendar.SECOND);

		StringBuffer sb = new StringBuffer("");
		sb.append(a).append((m<10?"0"+m:""+m)).append((g<10?"0"+g:""+g))
		.append((h<10?"0"+h:""+h)).append((mm<10?"0"+mm:""+mm)).append((s<10?"0"+s:""+s));


		return Long.parseLong(sb.toString());
	}



	
	
	/**
	 * Owns the NTP request thread. It exists only while the configured interval is positive.
	 */
	private class NtpDateTimeAdjustProcess{

		private Date lastDate = null;
		private RequestNtpDateTimeThread ntpThread = null;
		
		public NtpDateTimeAdjustProcess(){}
		
		public void stopAutoDateTimeAdjustProcess(){
			Log.println("AutoDateTimeAdjustProcess - Stopping.");
			if(ntpThread!=null){
				ntpThread.stopNtpRequestThread();
				ntpThread = null;
			}else{
				Log.println("AutoDateTimeAdjustProcess - SyncThread is null while stopping.");
			}
		}

		
		public void startAutoDateTimeAdjustProcess(){
			Log.println("AutoDateTimeAdjustProcess - Starting.");
			
			String mdcMainServerUrl = AppParams.getInstance().getStringValue("serverurl");
			int intervalSec = AppParams.getInstance().getIntValue("usentpdatetime");
			// Zero or a negative interval leaves ntpThread null, so only the system clock is used.
			if(intervalSec>0){
				ntpThread = new RequestNtpDateTimeThread(mdcMainServerUrl,intervalSec);
				ntpThread.start();
			}
			
		}

		public boolean isNtpDateTimeActive(){
			return (ntpThread!=null);
		}
		
		
		public void refresh(){
			// Stop comes before start so the old thread does not keep running beside the new one.
			stopAutoDateTimeAdjustProcess();
			startAutoDateTimeAdjustProcess();
		}
		
		public Date getDateTime(){
			Date dRet = null;
			if(ntpThread!=null){
				RequestNtpDateTimeThread.NtpDate ntpDate = ntpThread.getNtpDate();
				if(ntpDate!=null){

					Date dt = ntpDate.getNtpDate();
					long ntpMillis = ntpDate.getLocalMillis();
					long currentMillis = System.currentTimeMillis();

					// aggiunge alla data NTP il tempo trascorso localmente dalla sua ricezione
					if(currentMillis >= ntpMillis){
						long delayMs = currentMillis - ntpMillis;
						long l = dt.getTime() + delayMs;
						dRet = new Date(l);
					}
				}
			}
			return dRet;
		}
		
	}
	
	
	
}
