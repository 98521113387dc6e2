package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.gui.widget.calendar.CalendarEvent;
import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class CalendarData implements ModelInterface, Serializable {

	/**
	 * Placeholder written into every position whose detail type or detail is empty, so tabname,
	 * reckey and tgval keep the same number of segments.
	 */
	public final static String EMPTY_DETAIL = "-";
	/**
	 * The constructor from a CalendarEvent joins with a literal "|", which matches this value.
	 */
	public final static String MULTI_DETAIL_SEPARATOR = "|";
	
	private String color;
	private String custom1;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String enddate;
	private String endtime;
	private String eventkey;
	private String reckey;
	private String startdate;
	private String starttime;
	private String tabname;
	private String tgval;
	private int flag1;
	private int flag2;
	private int flag3;
	private int op;

	/**
	 * Field-by-field constructor; values are stored as given, with no format checks on dates,
	 * times or color.
	 */
	public CalendarData(String color, String custom1, String custom2,
			String custom3, String custom4, String custom5, String enddate,
			String endtime, String eventkey, String reckey, String startdate,
			String starttime, String tabname, String tgval, int flag1,
			int flag2, int flag3, int op) {
		super();
		this.color = color;
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.enddate = enddate;
		this.endtime = endtime;
		this.eventkey = eventkey;
		this.reckey = reckey;
		this.startdate = startdate;
		this.starttime = starttime;
		this.tabname = tabname;
		this.tgval = tgval;
		this.flag1 = flag1;
		this.flag2 = flag2;
		this.flag3 = flag3;
		this.op = op;
	}

/**
 * Builds a row from a calendar event. The event must have at least one detail: with none, the
 * three joined strings stay empty and substring(1) throws StringIndexOutOfBoundsException.
 */
public CalendarData(CalendarEvent event) {
	
	// Lower-case hex with no zero padding; a color with alpha set keeps all eight digits, e.g.
	// 0xFFFF0000 gives "#ffff0000".
	String colorTemp = "#" + Integer.toHexString(event.color);						// COLOR
	// Both formats use the default time zone and locale; HHmm is 24-hour, so 14:05 becomes "1405".
	SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat sdfTime = new SimpleDateFormat("HHmm");
	
	// *** PREPARING CALENDAR ACTIVITY ***
	this.color=colorTemp;														// COLOR
	this.custom1=event.note;													// CUSTOM 1
	this.custom2="";															// CUSTOM 2
	this.custom3="";															// CUSTOM 3
	this.custom4="";															// CUSTOM 4
	this.custom5="";															// CUSTOM 5
	this.startdate=sdfDate.format(event.startTime);								// dal
	this.starttime=sdfTime.format(event.startTime);							    // dal
	this.enddate=sdfDate.format(event.endTime);									// al
	this.endtime=sdfTime.format(event.endTime);									// al
	this.eventkey=event.key;													// EVENTKEY
	// Start empty so the loop can append; each pass adds "|" plus a value.
	this.tabname="";															// TABNAME
	this.reckey="";	 															// RECKEY
	this.tgval="";																// TGVAL
	this.flag1 = ((event.reported) ? 1 : 0);									// FLAG1
	
    // Per Tutti i details
	for (int i=0; i<event.getNDetails(); i++) {
		// An empty type or empty detail yields "-" in all three strings at once, keeping their
		// positions aligned.
		if (event.getType(i).isEmpty() || event.getDetail(event.getType(i)).isEmpty()) {
			this.tabname += "|"+EMPTY_DETAIL;
			this.reckey += "|"+EMPTY_DETAIL;
			this.tgval += "|"+EMPTY_DETAIL;
		} else {
			this.tabname += "|"+event.getType(i).getKey();
			this.reckey += "|"+event.getDetail(event.getType(i)).getKey();
			this.tgval += "|"+event.getDetail(event.getType(i)).getDescription();
		}
	}
	// Drops the leading separator from the first pass. Example: details T1/R1/D1 and one empty
	// detail give tabname "T1|-", reckey "R1|-", tgval "D1|-".
	this.tabname = this.tabname.substring(1);
	this.reckey = this.reckey.substring(1);
	this.tgval = this.tgval.substring(1);
	
	this.flag2 = -1;
	this.flag3 = -1;
	this.op = 1;
	
}
	
			




	/**
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * @return the custom1
	 */
	public String getCustom1() {
		return custom1;
	}

	/**
	 * @return the custom2
	 */
	public String getCustom2() {
		return custom2;
	}

	/**
	 * @return the custom3
	 */
	public String getCustom3() {
		return custom3;
	}

	/**
	 * @return the custom4
	 */
	public String getCustom4() {
		return custom4;
	}

	/**
	 * @return the custom5
	 */
	public String getCustom5() {
		return custom5;
	}

	/**
	 * @return the enddate
	 */
	public String getEnddate() {
		return enddate;
	}

	/**
	 * @return the endtime
	 */
	public String getEndtime() {
		return endtime;
	}

	/**
	 * @return the eventkey
	 */
	public String getEventkey() {
		return eventkey;
	}

	/**
	 * @return the reckey
	 */
	public String getReckey() {
		return reckey;
	}

	/**
	 * @return the startdate
	 */
	public String getStartdate() {
		return startdate;
	}

	/**
	 * @return the starttime
	 */
	public String getStarttime() {
		return starttime;
	}

	/**
	 * @return the tabname
	 */
	public String getTabname() {
		return tabname;
	}

	/**
	 * @return the tgval
	 */
	public String getTgval() {
		return tgval;
	}

	/**
	 * @return the flag1
	 */
	public int getFlag1() {
		return flag1;
	}

	/**
	 * @return the flag2
	 */
	public int getFlag2() {
		return flag2;
	}

	/**
	 * @return the flag3
	 */
	public int getFlag3() {
		return flag3;
	}

	/**
	 * @return the op
	 */
	public int getOp() {
		return op;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}
	
	/**
	 * @param custom1 the custom1 to set
	 */
	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}
	
	/**
	 * @param custom2 the custom2 to set
	 */
	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}
	
	/**
	 * @param custom3 the custom3 to set
	 */
	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}
	
	/**
	 * @param custom4 the custom4 to set
	 */
	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}
	
	/**
	 * @param custom5 the custom5 to set
	 */
	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}
	
	/**
	 * @param enddate the enddate to set
	 */
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	
	/**
	 * @param endtime the endtime to set
	 */
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	
	/**
	 * @param eventkey the eventkey to set
	 */
	public void setEventkey(String eventkey) {
		this.eventkey = eventkey;
	}
	
	/**
	 * @param reckey the reckey to set
	 */
	public void setReckey(String reckey) {
		this.reckey = reckey;
	}
	
	/**
	 * @param startdate the startdate to set
	 */
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	
	/**
	 * @param starttime the starttime to set
	 */
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	
	/**
	 * @param tabname the tabname to set
	 */
	public void setTabname(String tabname) {
		this.tabname = tabname;
	}
	
	/**
	 * @param tgval the tgval to set
	 */
	public void setTgval(String tgval) {
		this.tgval = tgval;
	}
	
	/**
	 * @param flag1 the flag1 to set
	 */
	public void setFlag1(int flag1) {
		this.flag1 = flag1;
	}
	
	/**
	 * @param flag2 the flag2 to set
	 */
	public void setFlag2(int flag2) {
		this.flag2 = flag2;
	}
	
	/**
	 * @param flag3 the flag3 to set
	 */
	public void setFlag3(int flag3) {
		this.flag3 = flag3;
	}
	
	/**
	 * @param op the op to set
	 */
	public void setOp(int op) {
		this.op = op;
	}
	
	


	/**
	 * Restituisce una stringa vuota.
	 */
	public String toXML() {
		String str = "";
		return str;
	}

	/**
	 * To String. Restituisce una stringa vuota.
	 */
	public String toString() {
		String str = "";
		return str;
	}
	
	
}
