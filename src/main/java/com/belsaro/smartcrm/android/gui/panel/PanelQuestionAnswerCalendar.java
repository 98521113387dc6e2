/*
 * Shows a calendar question: onAddComponents loads the active calendar rows into CalendarEvent
 * objects, reads each lookup block's table definitions and rows into tableNamesBlocks and
 * tableData, inflates the calendar view and registers this panel as the controller's listener. The
 * controller then calls back into the panel. It asks for event types, details and colours, and
 * reports created, removed and selected events. Created and removed events are written as
 * CalendarData rows tagged with a sync op code. The selected event is kept in selectedEvent and
 * encoded by getCurrentAnswerValue and getCurrentAnswerExtValue. onRemoveComponents uses
 * mCalendarView and mController, so it needs an earlier onAddComponents; screenRotate relies on
 * that order.
 */
package com.belsaro.smartcrm.android.gui.panel;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.gui.widget.calendar.CalendarController;
import com.belsaro.android.lib.gui.widget.calendar.CalendarEvent;
import com.belsaro.android.lib.gui.widget.calendar.CalendarView;
import com.belsaro.android.lib.gui.widget.calendar.ColorListItem;
import com.belsaro.android.lib.gui.widget.calendar.ListDetail;
import com.belsaro.android.lib.gui.widget.calendar.ListType;
import com.belsaro.android.lib.gui.widget.calendar.OnCalendarEventCreate;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.CalendarData;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenDef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class PanelQuestionAnswerCalendar extends PanelQuestion implements OnCalendarEventCreate, ActionBar.OnNavigationListener {

    /**
     * Op codes stored on CalendarData with setOp: eventCreated uses insert for a new event and
     * update for a modified one, and eventRemoved uses delete.
     */
    static final int SYNC_OPCODE_INSERT = 1;
    static final int SYNC_OPCODE_UPDATE = 2;
    static final int SYNC_OPCODE_DELETE = 3;
    /**
     * Number of detail slots passed to CalendarEvent.newInstance for every event read back from
     * the calendar table.
     */
    private static final int N_DETAILS_OF_EVENT = 2;

    /**
     * One ListType list per lookup block, where position i holds block i; getCalendarEventTypes
     * pairs entries of neighbouring blocks by their position in the list.
     */
    Vector<ArrayList<ListType>> tableNamesBlocks = new Vector<ArrayList<ListType>>();
    /**
     * Detail rows keyed by table name, filled by onAddComponents and returned by
     * getCalendarEventDetails; it is not cleared on re-add, but put replaces the rows of a table
     * that is loaded again.
     */
    Hashtable<String, ArrayList<ListDetail>> tableData = new Hashtable<String, ArrayList<ListDetail>>();
    ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
    /**
     * Set by eventSelected; null means no event is chosen, and the answer methods then write an
     * empty answer.
     */
    CalendarEvent selectedEvent = null;
    CalendarController mController = null;
    CalendarView mCalendarView = null;


    public PanelQuestionAnswerCalendar(FrmQuestion frmQuestion, LayoutInflater inflater, View componentContainer, Question q) {
        super(frmQuestion, inflater, componentContainer, q);
    }

    /**
     * Identify if is a large or xlarge tablet
     **/
    public boolean isTablet() {

        // The screen-size bits of screenLayout are masked out and compared with XLARGE; the LARGE
        // test runs only when that fails, so either size counts as a tablet.
        boolean xlarge = ((frmQuestion.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = false;
        if (!xlarge)
            large = ((frmQuestion.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);

    }

    /**
     * Rebuilds the whole panel; remove comes first so that the view and controller state from the
     * previous layout are released before new ones are created.
     */
    public void screenRotate() {
        onRemoveComponents();
        onAddComponents();
    }


    @Override
    protected void onAddComponents() {
        Log.println("CalView onAddComponent");
        // The list navigation mode set here is what shows the view-type drop-down attached at the
        // end of this method.
        mController = CalendarController.getInstance(frmQuestion);
        frmQuestion.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        AppVendorCustomization vc = AppVendorCustomization.getInstance();

        // Phones are locked to portrait; onRemoveComponents puts orientation back to sensor.
        if (!isTablet())
            frmQuestion.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        int nBlock = q.getLookupTableNamesBlockNumber();
        // Cleared so that a second onAddComponents, as in screenRotate, does not append the blocks
        // twice.
        tableNamesBlocks.clear();
        try {
            // Events are loaded first; an exception while reading blocks stops the remaining
            // blocks, and the block being built is not added.
            events = getEventsFromTable();
            for (int i = 0; i < nBlock; i++) {
                Vector<String> tNames = q.getLookupTableNames(i);
                ArrayList<ListType> tableNames = new ArrayList<ListType>();
                for (int j = 0; j < tNames.size(); j++) {
                    String tableName = tNames.get(j);
                    TabGenDef tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tableName);
                    // A table with no definition is left out of its block, which shifts the
                    // positions that getCalendarEventTypes pairs across blocks.
                    if (tgDef == null)
                        continue;
                    // getCondizionep2 is read as a pipe-separated list of table names; a match
                    // sets canReport false, so with "A|B" table B gets false and table C keeps
                    // true.
                    StringTokenizer stkNoReportTables = new StringTokenizer(q.getCondizionep2(),"|");
                    boolean canReport = true;
                    while (stkNoReportTables.hasMoreElements()) {
                        String nextString = stkNoReportTables.nextString();
                        if (nextString.equals(tgDef.getTabName())) {
                            canReport = false;
                            break;
                        }
                    }
                    tableNames.add(new ListType(tgDef.getTabName(), tgDef.getTabDesc(), canReport));

                    Vector<TabGen> vData;

                    String findRef = "";
                    int orderFieldIndex = 1;
                    if (findRef.length() > 0)
                        vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tableName, findRef, 0, "", orderFieldIndex, 300, "LIST");
                    else
                        vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tableName, 0, "", orderFieldIndex, 300, "LIST");

                    // Each row becomes a ListDetail with the row key and its first value as text.
                    ArrayList<ListDetail> details = new ArrayList<ListDetail>();
                    for (TabGen tg : vData) {
                        ListDetail det = new ListDetail(tg.getKey(), tg.getVal01(),tgDef.hasMoreOneFields());
                        details.add(det);
                    }
                    tableData.put(tableName, details);
                }
                tableNamesBlocks.add(tableNames);
            }

        } catch (Exception E) {
            Log.printException(this, E);
        }
        Log.println(tableData.toString());
        View rowView = inflater.inflate(R.layout.panel_question_calendar, null);
        mCalendarView = (CalendarView)rowView.findViewById(R.id.calendarView);

        // The view is told the question's read-only state before it is added to the container.
        mCalendarView.setReadOnly(q.isReadOnly());

        ((LinearLayout) componentContainer).addView(rowView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Registering this panel routes the controller's type, detail, colour and event callbacks
        // here; the events loaded above become the controller's data.
        mController.setOnCalendarEventCreateListener(this);
        mController.setEvents(events);

        // mask menu item next and save
        frmQuestion.mnuNext.setVisible(false);
        // Next and Save stay hidden until eventSelected reports a chosen event.
        frmQuestion.mnuSave.setVisible(false);

        //controllo se ho già un evento dato in risposta
        if (q.getAnswer() != null && q.getVAnswersExt() != null && q.getVAnswersExt().get(0) != null) {
            String eventKey = q.getVAnswersExt().get(0).getVal04();
            if (eventKey.trim().length() != 0) {
        		mController.setSelectedEventAnswer(eventKey);
        	}
        }

        // Only an editable question gets the new-event action, which asks the calendar view to
        // start a new event.
        if (!q.isReadOnly()) {
            // NUOVO MENU EVENTO
            frmQuestion.mnuQuestionAction1.setTitle("Nuovo Evento");
            frmQuestion.mnuQuestionAction1.setIcon(vc.getMenuIconNewEvent(frmQuestion));
            frmQuestion.mnuQuestionAction1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            frmQuestion.mnuQuestionAction1.setVisible(true);
            frmQuestion.mnuQuestionAction1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    mCalendarView.createNewEvent();
                    return true;
                }
            });
        }

        ArrayAdapterActionBarItem calendar = new ArrayAdapterActionBarItem();
        calendar.resourceID = R.drawable.ab_calendar;
        calendar.label = "Visualizza Calendario";

        ArrayAdapterActionBarItem list = new ArrayAdapterActionBarItem();
        list.resourceID = R.drawable.ab_list;
        list.label = "Visualizza lista";

        ArrayAdapterActionBarItem both = new ArrayAdapterActionBarItem();
        both.resourceID = R.drawable.ab_both;
        both.label = "Visualizza entrambe";

        // The array order fixes the navigation positions: 0 shows both, 1 the calendar, 2 the
        // list, and onNavigationItemSelected passes that position to the view.
        ArrayAdapterActionBarItem[] myIntArray = new ArrayAdapterActionBarItem[3];
        myIntArray[0] = both;
        myIntArray[1] = calendar;
        myIntArray[2] = list;
        ArrayAdapterActionBar dataAdapter = new ArrayAdapterActionBar(frmQuestion, myIntArray);
        dataAdapter.setDropDownViewResource(R.layout.row_action_bar);
        frmQuestion.getActionBar().setListNavigationCallbacks(dataAdapter, this);
    }

    
    /**
     * Each active CalendarData row holds three pipe-separated lists read in parallel: tabname,
     * reckey and tgval give table, record key and text for each detail. For example "T1|-", "K1|-"
     * and "D1|-" give detail 0 from table T1 with key K1 and text D1, while detail 1 stays empty.
     * getString is called with i+1, so positions are counted from 1.
     */
    private ArrayList<CalendarEvent> getEventsFromTable() {
		// avendo evento prendo il tabname, il tgkey (reckey) e lo visualizzo
        ArrayList<CalendarEvent> _events = new ArrayList<CalendarEvent>();
		// Each row has its own try. A parse error, a bad colour string or a failed lookup
		// skips that row, and reading goes on with the next one.
		try {
			StringTokenizer stkNoReportTables = new StringTokenizer(q.getCondizionep2(),"|");
			Vector<CalendarData> vData = AppDb.getInstance().getDAOFactory().getDAOCalendarData().getActiveRecord();
			for (CalendarData cData : vData) {
				try {
				CalendarEvent e = CalendarEvent.newInstance(N_DETAILS_OF_EVENT);
				StringTokenizer stkTypes = new StringTokenizer(cData.getTabname(), "|");
				StringTokenizer stkDetails = new StringTokenizer(cData.getReckey(), "|");
				StringTokenizer stkDetailDescription = new StringTokenizer(cData.getTgval(), "|");
				// Each row gets fresh tokenizers because nextString consumes them.
				stkNoReportTables = new StringTokenizer(q.getCondizionep2(),"|");
				int nDetails = stkTypes.size();

				for (int i = 0; i < nDetails; i++) {
					TabGenDef tgDef = null;
					// A table name of "-" or an empty name marks an empty slot, and no definition
					// is looked up for it.
					if (!stkTypes.getString(i+1).equals("-") && !stkTypes.getString(i+1).isEmpty()) {
						tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(stkTypes.getString(i+1));
					}
					if (tgDef != null) {
						ListType lT = new ListType(tgDef.getTabName(), tgDef.getTabDesc());
						// Recreated before each scan because the while loop consumes the
						// tokenizer.
						stkNoReportTables = new StringTokenizer(q.getCondizionep2(),"|");
						while (stkNoReportTables.hasMoreElements()) {
							String compare = stkNoReportTables.nextString();
							if (compare.equals(lT.getKey())) {
								Log.println("ListType canReport: " + compare + " key " + lT.getKey());
								lT.setCanReport(false);
								break;
							}
						}
						// Key and text come from the same position as the table name in the reckey
						// and tgval lists.
						ListDetail lD = new ListDetail(stkDetails.getString(i+1), stkDetailDescription.getString(i+1), tgDef.hasMoreOneFields());
						e.setDetail(i,lT,lD);
					} else 
						e.setDetail(i,new ListType(), new ListDetail());
				}
				// Date and time strings are joined and parsed as 12 digits, year-month-day then
				// hours-minutes; a ParseException skips the row through the inner catch.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
				e.startTime = sdf.parse(cData.getStartdate() + cData.getStarttime());
				e.endTime = sdf.parse(cData.getEnddate() + cData.getEndtime());
				e.note = cData.getCustom1();
				e.key = cData.getEventkey();
				// Color.parseColor throws on a string it cannot read, which skips the row through
				// the catch below.
				e.color = Color.parseColor(cData.getColor());
				// Only flag1 equal to 1 marks the event as reported; every other value gives
				// false.
				e.reported = (cData.getFlag1()==1) ? true : false;
                Log.println("evento " + e.toString());
				_events.add(e);
				} catch (Exception E) {
					Log.printException(this, E);
				}
			}
		} catch (Exception E) {
			Log.printException(this, E);
		}
		// Holds every row that parsed; it is empty when the DAO call itself fails.
		return _events;
	}
    
    @Override
    protected void onRemoveComponents() {
        // Releases the view and controller, restores standard navigation, empties the container
        // and returns orientation to sensor, undoing onAddComponents.
        mCalendarView.close();
        mController.clear();

        frmQuestion.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        ((LinearLayout) componentContainer).removeAllViews();
        frmQuestion.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }


    @Override
    public String getCurrentAnswerValue() {
        // Each detail adds "&|type|-|key|", or "&|-|-|-|" for an empty type. The first character
        // is then dropped: T1/K1 plus an empty slot gives "|T1|-|K1|&|-|-|-|". With no event the
        // buffer holds only "&", which becomes "".
        StringBuffer sVal = new StringBuffer();

        if (selectedEvent != null) {
            for (int i = 0 ; i < selectedEvent.getNDetails(); i++) {
                if (!selectedEvent.getType(i).isEmpty())
                    sVal.append("&|" + selectedEvent.getType(i).getKey() + "|-|" + selectedEvent.getDetail(selectedEvent.getType(i)).getKey() + "|");
                else
                    sVal.append("&|-|-|-|" );
            }
        } else //Non è stato scelto evento.
            sVal.append("&");
        Log.println("Lookup value : " + sVal.toString());
        return sVal.toString().substring(1);
    }

    @Override
    public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {

        Vector<AnswerExt> vRet = new Vector<AnswerExt>();
        int progressivo = 1;
        // Extended rows are built only for question type 18 with a chosen event; otherwise the
        // vector is empty.
        if (q.getTipo() == 18 && selectedEvent != null) {
            // Start and end are written with seconds, 14 digits, unlike the 12-digit form parsed
            // in getEventsFromTable.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

            for (int i = 0 ; i < selectedEvent.getNDetails(); i++) {
                String key;
                // Same segment shape as getCurrentAnswerValue without the leading "&".
                if (!selectedEvent.getType(i).isEmpty())
                    key = ("|" + selectedEvent.getType(i).getKey() + "|-|" + selectedEvent.getDetail(selectedEvent.getType(i)).getKey() + "|");
                else
                    key = "|-|-|-|" ;


                AnswerExt awExt = new AnswerExt(
                        q.getIdq(),
                        q.getIdd(),
                        0,
                        progressivo,
                        key,
                        selectedEvent.getDetail(selectedEvent.getType(i)).getDescription(),
                        sdf.format(selectedEvent.startTime),
                        sdf.format(selectedEvent.endTime),
                        selectedEvent.key,
                        selectedEvent.note,
                        "", "", "", "", "");
                vRet.add(awExt);
                // Each detail gets its own row, numbered from 1 in detail order.
                progressivo++;
            }

        }

        return vRet;

    }

    @Override
    public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
        // This question adds nothing to the summary.
        Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
        return vRet;
    }

    @Override
    public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public ArrayList<ListType> getCalendarEventTypes(int index, ListType previousLevelSelectedType) {
        Log.println("CalView tableNamesBlocks " + tableNamesBlocks);
        if (index == 0) {
            ArrayList<ListType> vRet = new ArrayList<ListType>();
            for (int i = 0; i < tableNamesBlocks.get(index).size(); i++)
                vRet.add(tableNamesBlocks.get(index).get(i));
            Log.println("CalView index 0");
            return vRet;
        } else if (index > 0 && index < tableNamesBlocks.size()) {
            if (previousLevelSelectedType == null)
                return null;
            Log.println("CalView index " + index + " prev "  + previousLevelSelectedType.getKey());
            ArrayList<ListType> searchArray = tableNamesBlocks.get(index -1);
            int foundIndex = -1 ;
            for (int i = 0 ; i < searchArray.size() ; i++) {
                if (searchArray.get(i).getKey().equals(previousLevelSelectedType.getKey())) {
                    foundIndex = i;
                    break;
                }
            }
            if (foundIndex >= 0
                    && foundIndex < tableNamesBlocks.get(index).size()) {
                ArrayList<ListType> vRet = new ArrayList<ListType>();
                vRet.add(tableNamesBlocks.get(index).get(foundIndex));
                return vRet;
            } else
                return null;
        }
        return null;
    }

    @Override
    public ArrayList<ListDetail> getCalendarEventDetails(String typesKey) {
        // Null for a table key that onAddComponents did not load.
        return tableData.get(typesKey);
    }

    @Override
    public ArrayList<ColorListItem> getCalendarEventColors() {
        // Five fixed colours, offered in the order they are added.
        ArrayList<ColorListItem> colors = new ArrayList<ColorListItem>();
        ColorListItem red = new ColorListItem();
        red.name = "Rosso";
        red.color = Color.parseColor("#CC0000");

        ColorListItem green = new ColorListItem();
        green.name = "Verde";
        green.color = Color.parseColor("#669900");

        ColorListItem azure = new ColorListItem();
        azure.name = "Azzurro";
        azure.color = Color.parseColor("#0099CC");

        ColorListItem orange = new ColorListItem();
        orange.name = "Arancio";
        orange.color = Color.parseColor("#FF8800");

        ColorListItem violet = new ColorListItem();
        violet.name = "Viola";
        violet.color = Color.parseColor("#9933CC");
        
        colors.add(red);
        colors.add(green);
        colors.add(azure);
        colors.add(orange);
        colors.add(violet);
        return colors;
    }

    @Override
    public String getTypeDialogTitle() {
        return "Seleziona...";
    }

    @Override
    public void eventCreated(CalendarEvent calendarEvent, boolean modify) {
        Log.println("SYNCrm Created: " + calendarEvent.toString());
        Log.println("SYNCrm Modified: " + modify);
        CalendarData cData = new CalendarData(calendarEvent);
        if (modify)
            cData.setOp(SYNC_OPCODE_UPDATE);
        else
            cData.setOp(SYNC_OPCODE_INSERT);
        try {
            if (modify)
            AppDb.getInstance().getDAOFactory().getDAOCalendarData().updateRecord(cData, true);
            else 
                AppDb.getInstance().getDAOFactory().getDAOCalendarData().insertRecord(cData,true);
        } catch (Exception e) {
            Log.printException(this, e);
        }
    }

    @Override
    public void eventRemoved(CalendarEvent removed) {
        Log.println("SYNCrm Removed: " + removed.toString());
        // A removal is stored through updateRecord with the delete op code rather than by deleting
        // the row.
        CalendarData cData = new CalendarData(removed);
        cData.setOp(SYNC_OPCODE_DELETE);
        try {
            AppDb.getInstance().getDAOFactory().getDAOCalendarData().updateRecord(cData, true);
        } catch (Exception e) {
            Log.printException(this, e);
        }
    }

    @Override
    public void eventSelected(CalendarEvent event, boolean modify) {
        selectedEvent = event;

        if (selectedEvent == null) {
            frmQuestion.mnuNext.setVisible(false);
            frmQuestion.mnuSave.setVisible(false);
        } else
            if (!q.isHideNextMenu()) {
                if (AppDataCollection.getInstance().isLastQuestion())
                    frmQuestion.mnuSave.setVisible(true);
                else
                    frmQuestion.mnuNext.setVisible(true);
        }

        if (!modify && q.isAutoNext()) {
            if (selectedEvent != null) {
                frmQuestion.asyncNext();
            }
        }
    }

    @Override
    public void requestTabGenDetail(String tabName, String reckey) {
        try {
            // carico il record per determinare se ancora esiste o meno
            TabGenDef tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tabName);
            TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabName, reckey);
            if (tgDef != null && tg != null)
                frmQuestion.showDetail(tgDef, tg);
            else
                frmQuestion.showDialog(100, "Smart CRM", "Il record selezionato non esiste più", "OK");
        } catch (Exception E) {
            Log.printException(this, E);
        }

    }

    @Override
    public boolean isReadOnly() {
        Log.println("readonly " + q.isReadOnly() );

        return q.isReadOnly();
    }

    //ACTION BAR Methods
    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // The position follows the order of the array built in onAddComponents; returning false
        // reports the selection as not handled.
        mCalendarView.setCalendarViewType(position);
        return false;
    }

    /**
     * The closed bar shows only the icon with its text cleared, while the drop-down rows show icon
     * and label; a ViewHolder kept in the view's tag avoids repeated findViewById on reused rows.
     */
    private class ArrayAdapterActionBar extends ArrayAdapter<ArrayAdapterActionBarItem> {
        ArrayAdapterActionBarItem[] objects = null;

        public ArrayAdapterActionBar(Context context, ArrayAdapterActionBarItem[] _objects) {
            super(context, R.layout.row_action_bar, _objects);
            objects = _objects;
        }

        private class ViewHolder {
            public ImageView imageView;
            public TextView textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_action_bar, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView)convertView.findViewById(com.belsaro.android.lib.R.id.icon);
                viewHolder.textView = (TextView)convertView.findViewById(com.belsaro.android.lib.R.id.text);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.imageView.setImageResource(objects[position].resourceID);
            viewHolder.textView.setText("");
            return convertView;
        }

        @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_action_bar, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView)convertView.findViewById(com.belsaro.android.lib.R.id.icon);
                viewHolder.textView = (TextView)convertView.findViewById(com.belsaro.android.lib.R.id.text);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.imageView.setImageResource(objects[position].resourceID);
            viewHolder.textView.setText(objects[position].label);
            return convertView;
        }

    }

    /**
     * Drawable resource and label for one navigation entry.
     */
    private class ArrayAdapterActionBarItem {
        public int resourceID;
        public String label;
    }


}
