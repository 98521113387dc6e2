/*
 * Runs one questionnaire data collection, one question at a time, inside a drawer-equipped
 * activity. refreshData builds a PanelQuestion for the current question into one of two content
 * layouts held by a ViewFlipper, and alternates between them so each move slides the new question
 * in. Next, back, go-to and store requests go through small task classes that wait briefly behind
 * a progress dialog and then run the real step on the UI thread. Each step copies the panel's
 * answer into the Question before AppDataCollection moves, stores or saves a draft. Dialog ids
 * route the user's confirmations back through onPositiveDialogButtonClick, and the drawer lists
 * enabled questionnaires with record and draft counts.
 */
package com.belsaro.smartcrm.android.gui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.MapView;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.CapturePreferences;
import com.belsaro.android.lib.gui.helper.OneAsyncTask;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDataCollectionListener;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppGlobalConstant;
import com.belsaro.smartcrm.android.app.AppGpsProcess;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppSyncProcess;
import com.belsaro.smartcrm.android.app.AppTtsProcess;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.dao.DAOQuestionnaires;
import com.belsaro.smartcrm.android.dao.DAOQuestionnairesDrafts;
import com.belsaro.smartcrm.android.dao.DAOQuestionnairesExt;
import com.belsaro.smartcrm.android.dao.DAOQuestionsActions;
import com.belsaro.smartcrm.android.dao.DAOTabGenDef;
import com.belsaro.smartcrm.android.gui.dialog.AboutDialog;
import com.belsaro.smartcrm.android.gui.dialog.ActivationDialog;
import com.belsaro.smartcrm.android.gui.dialog.PrintDataCollectionSummaryDialog;
import com.belsaro.smartcrm.android.gui.dialog.PrintDataCollectionSummaryDialogListener;
import com.belsaro.smartcrm.android.gui.helper.GuiGpsWatcher;
import com.belsaro.smartcrm.android.gui.helper.GuiGpsWatcherListener;
import com.belsaro.smartcrm.android.gui.model.FrmModel;
import com.belsaro.smartcrm.android.gui.model.QuestionnaireAndGroupIconArrayAdapter;
import com.belsaro.smartcrm.android.gui.model.QuestionnaireOrGroupArrayItem;
import com.belsaro.smartcrm.android.gui.model.WebviewJsInterface;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestion;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerCalendar;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerClosed;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerDraw;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerGrid;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerLookup;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerLookupAcq;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerLookupClosed;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerLookupGrid;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerPhoto;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerSignature;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerSummary;
import com.belsaro.smartcrm.android.gui.panel.PanelQuestionAnswerText;
import com.belsaro.smartcrm.android.model.Answer;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.GpsData;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.QuestionAction;
import com.belsaro.smartcrm.android.model.Questionnaire;
import com.belsaro.smartcrm.android.model.QuestionnaireDraft;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenDef;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Listens for data collection timeouts, GPS status changes, long clicks on the question text
 * (spoken aloud), item clicks in the drawer's questionnaire grid, and clicks on the drawer's
 * buttons.
 */
public class FrmQuestion extends FrmModel implements AppDataCollectionListener, GuiGpsWatcherListener, View.OnLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Bundle key under which onSaveInstanceState serializes the whole collection and onCreate
	 * reads it back.
	 */
	private static final String KEY_SAVE_CURRENT_DATA_COLLECTION = "currentDataCollection";
	/**
	 * Pause that every task class takes in doInBackground before posting its work to the UI
	 * thread; the progress dialog from onPreExecute stays on screen meanwhile.
	 */
	private static final int DOINBACKGROUD_SLEEP_MS = 200;

	/**
	 * Selectors for the two sets of question views; every getter below returns the _01 view for 1
	 * and the _02 view for any other value, including the initial 0.
	 */
	private static final int MAIN_CONTENT_LAYOUT_FIRST = 1;
	private static final int MAIN_CONTENT_LAYOUT_SECOND = 2;

	/**
	 * Dialog ids passed to showDialog or showInputDialog and handed back to the button callbacks,
	 * which use them to choose the follow-up action.
	 */
	private static final int DIALOG_CLOSE_COLLECTION_ID = 1;
	private static final int DIALOG_MSG_QUESTION_NO_BLOCK = 2;
	private static final int DIALOG_MSG_QUESTION_END_NO_OK = 3;
	private static final int DIALOG_MSG_QUESTION_END_OK = 4;
	private static final int DIALOG_MSG_QUESTION_END_NO_OK_GPS = 5;
	private static final int DIALOG_COLLECTION_REQUEST_CONFIRM = 6;
	private static final int DIALOG_GOTO_QUESTION_CONFIRM = 7;
	private static final int DIALOG_REQUEST_DRAFT_DESCRIPTION = 8;
	private static final int DIALOG_CLOSE_COLLECTION_ABORT_OR_DRAFT_ID = 9;
	private static final int DIALOG_EXIT_ID = 10;
    
    
	/**
	 * Returns the display size in pixels, falling back to the deprecated getWidth and getHeight
	 * when Display.getSize throws NoSuchMethodError on older platforms.
	 */
	@SuppressWarnings("deprecation")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
		    display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
		    point.x = display.getWidth();
		    point.y = display.getHeight();
		}
		return point;
	}
	
	
	/**
	 * System layout inflater obtained in onCreate and passed to every question panel it builds.
	 */
	private LayoutInflater inflater 						= null;

	private ViewFlipper mainViewFlipper         			= null;
	
	/**
	 * First set of question views: the question text, a ScrollView with its inner layout for
	 * panels that scroll, and a plain layout for panels that lay themselves out.
	 */
	private LinearLayout mainContentLayout_01   			= null;
	private TextView txtQuestion_01             			= null;	
	private ScrollView scrollViewQuestionContainer_01      	= null;
	private LinearLayout scrollLinearQuestionContainer_01  	= null;
	private LinearLayout linearQuestionContainer_01        	= null;
	
	/**
	 * Second set, with the same roles as the first; refreshData fills whichever set
	 * contentLayoutIndex selects.
	 */
	private LinearLayout mainContentLayout_02   			= null;
	private TextView txtQuestion_02             			= null;	
	private ScrollView scrollViewQuestionContainer_02      	= null;
	private LinearLayout scrollLinearQuestionContainer_02  	= null;
	private LinearLayout linearQuestionContainer_02        	= null;
	
	/**
	 * Message line cleared by every task's onPreExecute and set through showInfoMessage.
	 */
	private TextView txtInfoMessage 						= null;

	/**
	 * GPS status label, rewritten on every onGpsWatcherNotification.
	 */
	private TextView txtInfoGps 							= null;

    private ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout mDrawerLayout 								= null;
    public FrameLayout mDrawerConteiner						= null;
    /**
     * Drawer content inflated in onCreate with no parent and then added to mDrawerConteiner; it
     * holds the username, the questionnaire grid and the exit, sync, settings and about buttons.
     */
    public LinearLayout panelSmartCRMSlidingMenu 			= null;
	private Button menuCloseButton 							= null;	
	private Button menuSynchronizeButton 					= null;	
	private Button menuAboutButton 							= null;		
    private Button menuConfigButton							= null;
    private TextView txtUsername							= null;
    
	/**
	 * Created on the first getMapView call and reused after that.
	 */
	private MapView mapView = null;
	
	/**
	 * Which view set is active. It starts at 0, so the first refresh fills the _02 views, and the
	 * first move switches it to MAIN_CONTENT_LAYOUT_FIRST.
	 */
	private int contentLayoutIndex = 0;
	
	/**
	 * The collection in progress: it is restored from the saved state or taken from
	 * AppDataCollection.getInstance in onCreate, and replaced by startDataCollection.
	 */
	private AppDataCollection currentDataCollection = null;

	/**
	 * Panel for the question on screen. refreshData replaces it, and next, back,
	 * saveCollectionAsDraft, onConfigurationChanged and onActivityResult read answers from it or
	 * pass results to it.
	 */
	private PanelQuestion panelQuestion              		= null;

	/**
	 * A new watcher is created and started in every onResume and stopped in onPause.
	 */
	private GuiGpsWatcher ggw 								= null; 
	
	/**
	 * Null until onCreateOptionsMenu runs, which is why refreshData checks them before changing
	 * their visibility.
	 */
	private MenuItem mnuPrev 								= null;
	public MenuItem mnuNext 								= null;
	public MenuItem mnuSave 								= null;
	private MenuItem mnuSaveDraft 							= null;
	
	/**
	 * Five slots for per-question actions; setQuestionsActions gives them titles from the
	 * database, and a slot's position is the index of its action in that list.
	 */
	public PopupMenu mnuQuestionConteiner					= null;
	public MenuItem mnuQuestionAction1						= null;
	public MenuItem mnuQuestionAction2						= null;
	public MenuItem mnuQuestionAction3						= null;
	public MenuItem mnuQuestionAction4						= null;
	public MenuItem mnuQuestionAction5						= null;
	
	/**
	 * Target question id kept between confirmGotoQuestion and the yes button of its dialog.
	 */
	private int requestedGotoQuestionIdd 					= 0;
	
	/**
	 * Bridge handed to the summary panel so its HTML can open record details or ask to jump to a
	 * question.
	 */
	private HtmlSummaryJsInterface htmlSummaryJsInterface 	= null;
	
	/**
	 * Set once the options menu exists; refreshData only calls setSaveAsDraftMenu and
	 * setQuestionsActions after that, because both use the menu items without null checks.
	 */
	private boolean menuCreated 							= false;
	
	/**
	 * Set when a sync form is launched from here, so onResume restarts the question form on
	 * return; onCreate and refreshData clear it.
	 */
	private boolean returnFromSync 							= false;

	QuestionnaireAndGroupIconArrayAdapter mMenuAdapter 		= null;

	public FrmQuestion() {
		
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the display size before super.onCreate; getDisplaySize chooses the API call the
		// platform supports.
		final Display display = getWindowManager().getDefaultDisplay();
		final Point size = getDisplaySize(display);
		final double dOrientationX = size.x < size.y ? size.x : size.y;

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.frm_question);			
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The drawer panel is inflated with a null parent and attached to the drawer container
        // further down, after its buttons are wired.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        panelSmartCRMSlidingMenu = (LinearLayout)this.inflater.inflate(R.layout.panel_slidingmenu_smartcrm,null);
        mDrawerConteiner 			= (FrameLayout) findViewById(R.id.left_drawer);

        txtUsername					= (TextView)panelSmartCRMSlidingMenu.findViewById(R.id.txtUsername);
        txtUsername.setText("");
        
        menuCloseButton 			= (Button)panelSmartCRMSlidingMenu.findViewById(R.id.close); 
        menuCloseButton.setOnClickListener(this);

        menuSynchronizeButton 		= (Button)panelSmartCRMSlidingMenu.findViewById(R.id.synchronize); 
        menuSynchronizeButton.setOnClickListener(this);

        menuConfigButton 			= (Button)panelSmartCRMSlidingMenu.findViewById(R.id.config); 
        menuConfigButton.setOnClickListener(this);

        menuAboutButton 			= (Button)panelSmartCRMSlidingMenu.findViewById(R.id.about); 
        menuAboutButton.setOnClickListener(this);
        
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
        		this,           /* host Activity */
        		mDrawerLayout,  /* DrawerLayout object */
        		R.drawable.ic_drawer,  /* nav drawer icon to replace 'Up' caret */
        		R.string.drawer_open,  /* "open drawer" description for accessibility */
        		R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
        	public void onDrawerClosed(View view) {
        	}

        	public void onDrawerOpened(View drawerView) {
        	}
        };
        // Registering the toggle as drawer listener keeps the action bar drawer icon in step with
        // the drawer as it slides.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        mDrawerConteiner.addView(panelSmartCRMSlidingMenu);
        
        mainViewFlipper = (ViewFlipper) findViewById(R.id.mainViewFlipper);

		// Created before any panel exists, so the summary panel can receive it in refreshData.
		this.htmlSummaryJsInterface = new HtmlSummaryJsInterface();
		
		mainContentLayout_01 = (LinearLayout)findViewById(R.id.mainContentLayout_01);
		txtQuestion_01 = (TextView)this.findViewById(R.id.txtQuestion_01);
		this.scrollViewQuestionContainer_01 = (ScrollView)findViewById(R.id.scrollViewQuestionConteiner_01);
		this.scrollLinearQuestionContainer_01 = (LinearLayout)findViewById(R.id.scrollLinearQuestionConteiner_01);
		this.linearQuestionContainer_01 	 = (LinearLayout)findViewById(R.id.linearQuestionConteiner_01);
		
		mainContentLayout_02 = (LinearLayout)findViewById(R.id.mainContentLayout_02);
		txtQuestion_02 = (TextView)this.findViewById(R.id.txtQuestion_02);
		this.scrollViewQuestionContainer_02 = (ScrollView)findViewById(R.id.scrollViewQuestionConteiner_02);
		this.scrollLinearQuestionContainer_02 = (LinearLayout)findViewById(R.id.scrollLinearQuestionConteiner_02);
		this.linearQuestionContainer_02 	 = (LinearLayout)findViewById(R.id.linearQuestionConteiner_02);
		 
		txtInfoMessage = (TextView)this.findViewById(R.id.textInfoMessage);			
		this.txtInfoGps = (TextView)this.findViewById(R.id.textInfoGps);
		this.txtInfoGps.setText("");
		
		// Long-pressing either question text speaks it through onLongClick.
		this.txtQuestion_01.setLongClickable(true);
		this.txtQuestion_01.setOnLongClickListener(this);
		
		this.txtQuestion_02.setLongClickable(true);
		this.txtQuestion_02.setOnLongClickListener(this);
			
		// After a restart the collection comes back from the Bundle; otherwise the shared
		// singleton is used. Either way the listener is registered again below, so timeouts reach
		// this instance.
		if (savedInstanceState != null) {
			this.currentDataCollection = (AppDataCollection)savedInstanceState.getSerializable(KEY_SAVE_CURRENT_DATA_COLLECTION);
			
		}
		else {
			this.currentDataCollection = AppDataCollection.getInstance();	
		}
		
		this.currentDataCollection.setDataCollectionListener(this);
		
		Log.println("currentDataCollection : " + this.currentDataCollection);
		Log.println("currentDataCollection.getCurrentQuestionnaire() : " + this.currentDataCollection.getCurrentQuestionnaire());
		// The subtitle shows the questionnaire description inside a black font tag rendered by
		// Html.fromHtml; this needs a current questionnaire to be set.
		getActionBar().setSubtitle(Html.fromHtml("<font color='#000000'>" + this.currentDataCollection.getCurrentQuestionnaire().getNormalizedDesc() + "</font>"));
		getActionBar().setHomeButtonEnabled(true);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// A background image is loaded only when an extension record exists, names a non-empty
		// image and that file exists in the public download folder.
		if(this.currentDataCollection.getCurrentQuestionnaireExt()!=null && this.currentDataCollection.getCurrentQuestionnaireExt().getBackgroudImage().length() > 0) {
			File f = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/" + this.currentDataCollection.getCurrentQuestionnaireExt().getBackgroudImage());
			if(f.exists()) {
				Drawable bckgDrawable = (Drawable)Drawable.createFromPath(f.getAbsolutePath());
				ImageView backgroundImg = (ImageView)this.findViewById(R.id.backgroundImg);
				backgroundImg.setImageDrawable(bckgDrawable);
			}
		}
		
		getTxtQuestion(MAIN_CONTENT_LAYOUT_FIRST).setText("");
		
		// Both content layouts start hidden; refreshData makes the one it fills visible.
		mainContentLayout_01.setVisibility(View.GONE);
		mainContentLayout_02.setVisibility(View.GONE);
		
		// The first refresh passes isFirst true, so no flip animation plays and contentLayoutIndex
		// keeps its value.
		this.asyncRefreshData(false, true);
		
		this.returnFromSync = false;
	}

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    
	/**
	 * Builds the drawer grid with one item per enabled questionnaire, holding its extension record
	 * (null when that lookup fails), its counter from getCounterFromTabGen and its draft count.
	 * refreshData calls it after every question change, so the counts are reread each time.
	 */
	private void loadQuestionnaires() {
		GridView questionnairesMainList = (GridView) this.panelSmartCRMSlidingMenu.findViewById(R.id.questionnairesMainList);
		mMenuAdapter = new QuestionnaireAndGroupIconArrayAdapter(this, R.layout.row_slidingmenu);
		
		try {
			Vector<Questionnaire> vOfEnabledQuestionnaire = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getEnabledQuestionnaire();
			DAOTabGenDef daoTgd = AppDb.getInstance().getDAOFactory().getDAOTabGenDef();
			DAOQuestionnairesExt daoQExt = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
			DAOQuestionnairesDrafts daoDrafts = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();
						
			//RECUPERA LISTA COUNTER
			Vector<String> vTgdNamesCounter = new Vector<String>();
			try {
				Vector<TabGenDef> vTgdCounter = daoTgd.getRecordUsedAsCounter();
				if (vTgdCounter != null) {
					for (TabGenDef def : vTgdCounter) {
						vTgdNamesCounter.add(def.getTabName().toLowerCase());
					}
				}
			}
			catch(Exception ETgCount) {
				 Log.printException(this, ETgCount);
			}
			
			QuestionnaireExt qExt = null;
			for (Questionnaire enableQuestionnaire : vOfEnabledQuestionnaire) {
				qExt = null;
				// A failed extension lookup is only logged; the questionnaire is still listed with
				// a null extension.
				try {
					qExt = daoQExt.getRecord(enableQuestionnaire.getIdq());
				}
				catch(Exception EQExt) {
					Log.printException(this, EQExt);
				}
				
				int recCount = getCounterFromTabGen(enableQuestionnaire.getIdq(), vTgdNamesCounter); 
				// This call has no inner try, so an exception here leaves the outer catch to log
				// it, and setAdapter below is then skipped.
				int recCountDraft = daoDrafts.getCountDraftsOfQuestionnaire(enableQuestionnaire.getIdq());
				QuestionnaireOrGroupArrayItem iai = new QuestionnaireOrGroupArrayItem(enableQuestionnaire, qExt, recCount, recCountDraft);
				mMenuAdapter.add(iai);
				if (App.getInstance().getExternalIdq() > 0 && App.getInstance().getExternalIdq() == enableQuestionnaire.getIdq()) {
					
				}
			}
			questionnairesMainList.setAdapter( mMenuAdapter );
			questionnairesMainList.setOnItemClickListener(this);
		}
		catch(Exception E) {
			Log.printException(this, E);
		}
	}
	
	
	
	/**
	 * Rotation is handled in place: the panel's extended answers and the lookup reference value
	 * are copied into the current question so they survive, and a tipo 18 question's calendar
	 * panel is told to redraw. Any exception, for example when no panel exists yet, is logged with
	 * a fixed message only.
	 */
	@Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
        
		final Question curQst = this.currentDataCollection.getCurrentQuestion();
		
		final Display display = getWindowManager().getDefaultDisplay();
		final Point size = getDisplaySize(display);
		final double dOrientationX = size.x < size.y ? size.x : size.y;
		
		try {
			final Question q = this.currentDataCollection.getCurrentQuestion();
	    	final String currentAnswerValue = this.panelQuestion.getCurrentAnswerValue();
	    	final Vector<AnswerExt> currentAnswerExtValue = this.panelQuestion.getCurrentAnswerExtValue(currentAnswerValue);
	    	// Only the extended values are copied here; the main answer is not written into the
	    	// question.
	    	q.setVAnswersExt(currentAnswerExtValue);
	    	q.setLastRefereceValueUsed(this.currentDataCollection.getReferenceValueOfLookup(q));
	
	    	q.setSummaryRow(null);			

	    	if(curQst.getTipo() == 18) {
	    		final PanelQuestionAnswerCalendar calendarPanel = (PanelQuestionAnswerCalendar)this.panelQuestion;
	    		calendarPanel.screenRotate();
	    	}
			
		} catch (final Exception e) {
			Log.println("FrmQuestion.onConfigurationChanged - Error");
		}
		
		final double mingui = AppParams.getInstance().getDoubleValue("guiminincheslandsummary");
		final double dInches = App.getInstance().getScreenInches();
	}
	

	/**
	 * The whole collection is serialized, which onCreate later casts back to AppDataCollection.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.println("Saving Instance");
		savedInstanceState.putSerializable(KEY_SAVE_CURRENT_DATA_COLLECTION, this.currentDataCollection);
	}
	
	@Override
	public void onNewIntent(Intent intent){
		resolveIntent(intent);
	}
	
	/**
	 * Reads the action from getIntent(), the intent the activity holds, while the NDEF messages
	 * come from the intent passed in; when the extra is present each parcelable is cast to an
	 * NdefMessage.
	 */
	private void resolveIntent(Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String action = getIntent().getAction();
        if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)){
            // Get valid messages
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs;
            if (rawMsgs != null){
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }	
            }
		}
	}
	
	/**
	 * Shows the activation dialog when the newactivation preference exists and is true, starts a
	 * fresh GPS watcher (paired with stopGpsWatcher in onPause), and restarts the question form
	 * when coming back from a sync started here.
	 */
	@Override
	public void onResume() {
	  super.onResume();
	  
	  SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	  if (sharedPrefs.contains("newactivation") && sharedPrefs.getBoolean("newactivation", false)){
		  ActivationDialog ad = new ActivationDialog(this);
		  ad.show();
	  }
	  this.ggw = new GuiGpsWatcher(this);
	  this.ggw.setGuiGpsWatcherListener(this);
	  this.ggw.startGpsWatcher();
	  
	  if (returnFromSync) {
		  this.restartQuestionForm();
	  }
	}
	

	@Override
	public void onPause() {
	  super.onPause();
	  this.ggw.stopGpsWatcher();
	}


    /**
     * Tells the FrmModel base that this form is not an auto-sync form.
     */
    @Override
    protected boolean isAutoSyncForm() {
    	return (false);
    }

    /**
     * Adds the five action slots first, then save draft, previous, next and save. On the first
     * question previous is hidden, and on the last question save replaces next. menuCreated is
     * then set, so later refreshes keep these items in step with the question.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	AppVendorCustomization vc = AppVendorCustomization.getInstance();

    	// Slots start with empty titles; setQuestionsActions fills them in and shows the ones it
    	// needs.
    	this.mnuQuestionAction1 = menu.add("");
    	this.mnuQuestionAction1.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	this.mnuQuestionAction2 = menu.add("");
    	this.mnuQuestionAction2.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	this.mnuQuestionAction3 = menu.add("");
    	this.mnuQuestionAction3.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	this.mnuQuestionAction4 = menu.add("");
    	this.mnuQuestionAction4.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	this.mnuQuestionAction5 = menu.add("");
    	this.mnuQuestionAction5.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
    	this.mnuSaveDraft = menu.add(R.string.saveDraftMenu);
        this.mnuSaveDraft.setIcon(vc.getMenuIconSaveAsDraft(this));
    	this.mnuSaveDraft.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	// Hidden at first; setSaveAsDraftMenu shows it when drafts are allowed.
    	this.mnuSaveDraft.setVisible(false);

        this.mnuPrev = menu.add(R.string.previousMenu);
        this.mnuPrev.setIcon(vc.getMenuIconBack(this));
    	this.mnuPrev.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
    	this.mnuNext = menu.add(R.string.nextMenu);
    	this.mnuNext.setIcon(vc.getMenuIconForward(this));
    	this.mnuNext.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
    	this.mnuSave = menu.add(R.string.save);
    	this.mnuSave.setIcon(vc.getMenuIconSave(this));
    	this.mnuSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
    	if (this.currentDataCollection != null && this.currentDataCollection.isFirstQuestion()) {
    		this.mnuPrev.setVisible(false);
    	}
    	else this.mnuPrev.setVisible(true);
    	
    	if (this.currentDataCollection != null && this.currentDataCollection.isLastQuestion()) {
    		this.mnuSave.setVisible(true);
    		this.mnuNext.setVisible(false);
    	}
    	else {
    		this.mnuNext.setVisible(true);
    		this.mnuSave.setVisible(false);
    	}
    	
    	this.menuCreated = true;
        this.setSaveAsDraftMenu();
        this.setQuestionsActions();
    	
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	    
        // Home is handled below: past the first question of a questionnaire with drafts it asks to
        // abort or save a draft, otherwise it toggles the drawer.
        default:
        	
    		// Action slots 1 to 5 map to indexes 0 to 4 of the current question's action list.
    		if (item == this.mnuQuestionAction1) {
    			this.onQuestionActionMenuItemSelected(0);
    		}
        	
    		if (item == this.mnuQuestionAction2) {
    			this.onQuestionActionMenuItemSelected(1);
    		}

    		if (item == this.mnuQuestionAction3) {
    			this.onQuestionActionMenuItemSelected(2);
    		}

    		if (item == this.mnuQuestionAction4) {
    			this.onQuestionActionMenuItemSelected(3);
    		}

    		// The else chain below hangs off the slot 5 test, so the prev, next, save, draft and
    		// home tests run for every item except slot 5; a slot 1 to 4 item matches none of
    		// them.
    		if (item == this.mnuQuestionAction5) {
    			this.onQuestionActionMenuItemSelected(4);
    		}
    		else
            if (item == this.mnuPrev) {
            	this.asyncBack();
            } else 
            if (item == this.mnuNext) {
            	this.asyncNext();
            } else 
            if (item == this.mnuSave) {
            	this.asyncNext();
            } else 
            if (item == this.mnuSaveDraft) {
                // The draft note dialog's OK button reaches onPositiveDialogButtonClick with the
                // text typed.
                this.showInputDialog(DIALOG_REQUEST_DRAFT_DESCRIPTION, "Smart CRM", this.getString(R.string.addDraftNote), false, this.getString(R.string.ok), this.getString(R.string.cancel));
            } else 
            if (item.getItemId() == android.R.id.home) {
            	if (!this.currentDataCollection.isFirstQuestion()) {
            		if (this.currentDataCollection.getCurrentQuestionnaireExt() != null && this.currentDataCollection.getCurrentQuestionnaireExt().isSaveAsDraftEnabled()) {
            			this.askToCloseCollectionAbortOrDraft();
            		}
            		else this.askToCloseCollection();
            	}
            	else this.askToCloseCollection();
            }
            break;
        }
        
        // Every selection is reported as handled, so nothing is passed on to the superclass.
        return (true);
    }
	
	@Override
	protected void onSwipeRightToLeft() {
		
	}



	@Override
	protected void onSwipeLeftToRight() {
		
	}

	/**
	 * The scanner options come from the current question. The result comes back in
	 * onActivityResult under request code 9320 (FragmentActivity takes only the lower 16 bits).
	 */
	public void showBarcodeCapture() {
		final CapturePreferences cptPrefs = new CapturePreferences();
		final Question q = this.currentDataCollection.getCurrentQuestion();

		// Only the enabled options are written into CapturePreferences; the rest keep the
		// scanner's defaults.
		if (q.isBarcodeFrontCamera()) {
			cptPrefs.setBoolean("preferences_front_camera_mode", true);
		}
		if (q.isBarcodeBulkMode()) {
			cptPrefs.setBoolean("preferences_bulk_mode", true);
		}
		
		final Intent intent = new Intent(this, CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		// The scanner is asked to show its result for 10 ms before returning.
		intent.putExtra("RESULT_DISPLAY_DURATION_MS", 10L);
		
		// A forced landscape setting wins when both forced orientations are set; with neither,
		// automatic orientation is requested.
		if (q.isBarcodeCameraForceLandscape()) {
			intent.putExtra("ORIENTATION", "LANDASCAPE_ORIENTATION");			
		}
		else if (q.isBarcodeCameraForcePortrait()) {
			intent.putExtra("ORIENTATION", "PORTRAIT_ORIENTATION");
		}
		else {
			intent.putExtra("ORIENTATION", "AUTO_ORIENTATION");
		}
		
		intent.putExtra("PREFERENCES", cptPrefs);
		startActivityForResult(intent, 9320);
		
	}

	public void showNfcCapture() {		
		// Opens the NFC reader under request code 39389; onActivityResult reads its nfcvalue
		// extra.
		showForm (FrmNfcReader.class, 39389, null, true, false);
	}
	
	/**
	 * Opens the map picker under request code 64362 and passes the question's force-GPS-provider
	 * flag; onActivityResult reads its mapsaddress extra.
	 */
	public void showMapsAddressChoice() {		
		final Question q = this.currentDataCollection.getCurrentQuestion();
		
		Bundle paramValue = new Bundle();
		paramValue.putSerializable("forcegpsprovider", q.isMapsAddressAcquireForceGPSProvider());
		
		showForm (FrmMaps.class, 64362, paramValue, true, false);
	}
	
	
	/**
	 * Looks up the table definition and the record by key, and opens the detail form only when
	 * both are found; lookup errors are only logged.
	 */
	public void showDetail(String tabName, String recKey) {
		try {
			TabGenDef tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tabName);
			TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabName, recKey);
			
			if (tgDef != null && tg != null) {				
				this.showDetail(tgDef, tg);
			}
		}
		catch(Exception E) {
			Log.printException(this, E);
		}		
	}
	
	/**
	 * Opens the record detail form under request code 657; onActivityResult passes that result
	 * only to the panel.
	 */
	public void showDetail(TabGenDef tgDef, TabGen tg) {
		try {
			Bundle paramValue = new Bundle();
			paramValue.putSerializable("tabgendef", tgDef);		
			paramValue.putSerializable("tabgen", tg);
			
			showForm (FrmRecordDetail.class, 657, paramValue, true, false);
		}
		catch(Exception E) {
			Log.printException(this, E);
		}
	}


	/**
	 * Reuses a single MapView built with the API key from resources, clearing its overlays on
	 * every call so each caller starts with an empty map.
	 */
	public MapView getMapView() {
		if (mapView == null) {
			mapView = new MapView(this, this.getString(R.string.mapsApiKey));
			mapView.setClickable(true);
			mapView.setBuiltInZoomControls(true);
			mapView.setSatellite(false);
		}
		mapView.getOverlays().clear();
		
		return mapView;
	}
	
	
	private LinearLayout getMainContentContainer(int idx) {
		return idx == MAIN_CONTENT_LAYOUT_FIRST ? mainContentLayout_01 : mainContentLayout_02;
	}
	
	private TextView getTxtQuestion(int idx) {
		return idx == MAIN_CONTENT_LAYOUT_FIRST ? txtQuestion_01 : txtQuestion_02;
				
	}

	private LinearLayout getScrollLinearQuestionContainer(int idx) {
		return idx == MAIN_CONTENT_LAYOUT_FIRST ? scrollLinearQuestionContainer_01 : scrollLinearQuestionContainer_02;
	}

	private LinearLayout getLinearQuestionContainer(int idx) {
		return idx == MAIN_CONTENT_LAYOUT_FIRST ? linearQuestionContainer_01 : linearQuestionContainer_02;
	}

	private ScrollView getScrollViewQuestionContainer(int idx) {
		return idx == MAIN_CONTENT_LAYOUT_FIRST ? scrollViewQuestionContainer_01 : scrollViewQuestionContainer_02;
	}
	
	/**
	 * Runs refreshData through AsyncRefresh so the waiting dialog is shown while the panel is
	 * rebuilt.
	 */
	private void asyncRefreshData(boolean moveNext, boolean isFirst)  {
		AsyncRefresh mAr = new AsyncRefresh(this, moveNext, isFirst);
		mAr.execute();
	}
	
	/**
	 * Rebuilds the screen for the current question: it hides the keyboard, removes the old panel,
	 * picks the other view set on a move, updates menu visibility, creates the panel for the
	 * question's macroTipo, flips the ViewFlipper, then reloads the drawer list.
	 */
	private void refreshData(boolean moveNext, boolean isFirst) {
		getActionBar().setSubtitle(Html.fromHtml("<font color='#000000'>" + this.currentDataCollection.getCurrentQuestionnaire().getNormalizedDesc() + "</font>"));
		int idxMainContentOld = 0;
		TextView txtQuestion = null;
		
    	try {
    		// A failure to hide the keyboard is ignored so the refresh goes on.
    		InputMethodManager imm = (InputMethodManager)this.getSystemService( Context.INPUT_METHOD_SERVICE );
    		imm.hideSoftInputFromWindow(this.getTxtQuestion(this.contentLayoutIndex).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch(Exception E) {
		}    	
		
    	try {
			Question q = this.currentDataCollection.getCurrentQuestion();

			// The previous panel removes its components before the new one is built; on the first
			// refresh there is none.
			if (this.panelQuestion != null) {
		        this.panelQuestion.removeComponents();
			}
			// A move fills the flipper's other child, the one that showNext brings in below.
			if (!isFirst) {
				// Alternates between the sets: 0 goes to 1, 1 goes to 2 and 2 goes to 1, so the
				// flipper's hidden child always receives the new question.
				this.contentLayoutIndex = (this.contentLayoutIndex == MAIN_CONTENT_LAYOUT_FIRST) ? MAIN_CONTENT_LAYOUT_SECOND : MAIN_CONTENT_LAYOUT_FIRST;
			}
			
			if (this.mnuSave != null && this.mnuNext != null) {
				// With hideNextMenu neither next nor save is offered, whatever the position of the
				// question.
				if (q.isHideNextMenu()) {
					this.mnuSave.setVisible(false);
					this.mnuNext.setVisible(false);
				}
				else if (this.currentDataCollection.isLastQuestion()) {
					this.mnuSave.setVisible(true);
					this.mnuNext.setVisible(false);
				}
				else {
					this.mnuNext.setVisible(true);
					this.mnuSave.setVisible(false);
				}
			}

			
			if (this.mnuPrev != null) {
				if (this.currentDataCollection.isFirstQuestion()) {
		    		this.mnuPrev.setVisible(false);
		    	}
		    	else this.mnuPrev.setVisible(true);				
			}

			
			// The drawer username is refreshed from the serveruser parameter on every refresh.
			txtUsername.setText(AppParams.getInstance().getStringValue("serveruser"));
		
	        ScrollView scrollViewQuestionContainer = this.getScrollViewQuestionContainer(this.contentLayoutIndex);
			scrollViewQuestionContainer.scrollTo(0, 0); // Riporta a top
	        // The scroll view is visible by default; the calendar branch below hides it again.
	        scrollViewQuestionContainer.setVisibility(View.VISIBLE);
	        
	        if (idxMainContentOld != 0) {
	        	txtQuestion.setVisibility(View.GONE);
	        }
	        
	        txtQuestion = this.getTxtQuestion(this.contentLayoutIndex);
	        
	        txtQuestion.setText(q.getDesc());			
	        txtQuestion.setVisibility(View.VISIBLE);
			
			Log.println("QUESTION:" + q.getDesc());
			Log.println("\t\t\tq.getLookupTableName(): " + q.getLookupTableName());
			Log.println("\t\t\tq.getLookupAlternativeTableName():" + q.getLookupAlternativeTableName());
	        
			String sffr = StringUtil.trim("");
			q.setForcedReferenceValue(sffr);

			Log.println("MACROTIPORISPOSTA " + q.getMacroTipo());
			
			// Each macroTipo selects a panel class and a container: closed, text, signature, draw,
			// acquisition lookups and most closed lookups use the scrolling layout; grids,
			// lookups, lookup grids, photos, summaries and the calendar use the fixed layout. A
			// macroTipo or tipo with no branch creates no new panel, so panelQuestion keeps the
			// previous one.
			if (q.getMacroTipo() == 15) {
				// The calendar takes the fixed container alone: the scroll view and the question
				// text are hidden.
				if (q.getTipo() == 18) {
					ScrollView scrollViewQuestionContainer2 = this.getScrollViewQuestionContainer(this.contentLayoutIndex);
					scrollViewQuestionContainer2.setVisibility(View.GONE);
					txtQuestion.setVisibility(View.GONE);
					
					LinearLayout linearQuestionContainer = this.getLinearQuestionContainer(this.contentLayoutIndex);				
					this.panelQuestion = new PanelQuestionAnswerCalendar (this, this.inflater, linearQuestionContainer, q);
					this.panelQuestion.addComponents();
				}
			}
			else if (q.getMacroTipo() == 1) {
				LinearLayout scrollLinearQuestionContainer = this.getScrollLinearQuestionContainer(this.contentLayoutIndex);
				this.panelQuestion = new PanelQuestionAnswerClosed(this, this.inflater, scrollLinearQuestionContainer, q);
				this.panelQuestion.addComponents();				
			}
			else if (q.getMacroTipo() == 3) {
				LinearLayout linearQuestionContainer = this.getLinearQuestionContainer(this.contentLayoutIndex);
				this.panelQuestion = new PanelQuestionAnswerGrid (this, this.inflater, linearQuestionContainer, q);
				this.panelQuestion.addComponents();
			}
			else if (q.getMacroTipo() == 2) {
				LinearLayout linearQuestionContainer = this.getScrollLinearQuestionContainer(this.contentLayoutIndex);
				this.panelQuestion = new PanelQuestionAnswerText (this, this.inflater, linearQuestionContainer, q);
				this.panelQuestion.addComponents();
			}
			else if (q.getMacroTipo() == 4) {
				if (q.getTipo() == 13) {
					LinearLayout linearQuestionContainer = this.getScrollLinearQuestionContainer(this.contentLayoutIndex);
					this.panelQuestion = new PanelQuestionAnswerSignature (this, this.inflater, linearQuestionContainer, q);
					this.panelQuestion.addComponents();
				}
				else if (q.getTipo() == 14) {
					LinearLayout linearQuestionContainer = this.getScrollLinearQuestionContainer(this.contentLayoutIndex);
					this.panelQuestion = new PanelQuestionAnswerDraw (this, this.inflater, linearQuestionContainer, q);
					this.panelQuestion.addComponents();					
				}
			}
			else if (q.getMacroTipo() == 6) {
				LinearLayout linearQuestionContainer = this.getLinearQuestionContainer(this.contentLayoutIndex);
				this.panelQuestion = new PanelQuestionAnswerLookup (this, this.inflater, linearQuestionContainer, q);
				this.panelQuestion.addComponents();
			}
			else if (q.getMacroTipo() == 7) {
				LinearLayout linearQuestionContainer;
				// Closed lookups shown on a map (tipo 126 with maps presentation) and tipo 130 use
				// the non-scrolling container; other closed lookups scroll.
				if((q.getTipo() == 126 && q.isMapsPresentation()) ||
						(q.getTipo() == 130)) {
					linearQuestionContainer = this.getLinearQuestionContainer(this.contentLayoutIndex);
				}
				else {
					linearQuestionContainer = this.getScrollLinearQuestionContainer(this.contentLayoutIndex);
				}
				this.panelQuestion = new PanelQuestionAnswerLookupClosed(this, this.inflater, linearQuestionContainer, q);
				this.panelQuestion.addComponents();		
			}
			else if (q.getMacroTipo() == 8) {
				LinearLayout linearQuestionContainer = this.getLinearQuestionContainer(this.contentLayoutIndex);
				this.panelQuestion = new PanelQuestionAnswerLookupGrid (this, this.inflater, linearQuestionContainer, q);
				this.panelQuestion.addComponents();		
			}
			else if (q.getMacroTipo() == 9) {
				LinearLayout linearQuestionContainer = this.getScrollLinearQuestionContainer(this.contentLayoutIndex);
				this.panelQuestion = new PanelQuestionAnswerLookupAcq (this, this.inflater, linearQuestionContainer, q);
				this.panelQuestion.addComponents();
			}
			else if (q.getMacroTipo() == 5) {				
				LinearLayout linearQuestionContainer = this.getLinearQuestionContainer(this.contentLayoutIndex);
				this.panelQuestion = new PanelQuestionAnswerPhoto (this, this.inflater, linearQuestionContainer, q);
				this.panelQuestion.addComponents();
			}
			else if (q.getMacroTipo() == 12) {				
				LinearLayout linearQuestionContainer = this.getLinearQuestionContainer(this.contentLayoutIndex);
				// The summary panel gets the JavaScript bridge so its page can open record details
				// or ask to jump back to a question.
				this.panelQuestion = new PanelQuestionAnswerSummary (this, this.inflater, linearQuestionContainer, q, this.htmlSummaryJsInterface);
				this.panelQuestion.addComponents();
			}
		}
		catch(Exception ex) {
			// An error while building is logged, and the flip and visibility steps below still
			// run.
			Log.printException(this, ex);
		}
		
		// Forward moves slide left and backward moves slide right, yet both call showNext: with
		// only two children, showNext from either child brings in the other one, which is the set
		// just filled.
		if (!isFirst) {
			if (moveNext) {
				this.mainViewFlipper.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));				
			}
			else {
				this.mainViewFlipper.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
			}
			this.mainViewFlipper.showNext();
		}
        // Makes the filled container visible, since onCreate left both set to GONE.
        this.getMainContentContainer(this.contentLayoutIndex).setVisibility(View.VISIBLE);
        
		// The menu may not exist yet on the first refresh; onCreateOptionsMenu applies the same
		// settings when it runs.
		if (menuCreated) {
			this.setSaveAsDraftMenu();
	        this.setQuestionsActions();
		}

		
		// Rebuilds the drawer grid so counters and draft counts follow each question change.
		this.loadQuestionnaires();
		
		this.returnFromSync = false;
	}
    
    /**
     * The back key and the previous menu item take this path, which keeps the answer on screen.
     */
    public void asyncBack() {
    	this.asyncBack(true);
    }
    
    public void asyncBack(boolean storeValue) {
		AsyncBack ab = new AsyncBack(this, storeValue);
		ab.execute();	  
    }

	/**
	 * On the first question it calls askToCloseCollection, which toggles the drawer. Otherwise,
	 * unless the question sets stopBack, it can copy the panel's answer into the question, steps
	 * back in the collection and refreshes with a right slide.
	 */
	private void back(boolean storeValue) {
		
		this.hideKeyboard();
		if (this.currentDataCollection.isFirstQuestion()) {
			this.askToCloseCollection();
		}
		else {
			final Question q = this.currentDataCollection.getCurrentQuestion();
			if (!q.isStopBack()) {
				
				if (storeValue) {
			    	final String currentAnswerValue = this.panelQuestion.getCurrentAnswerValue();	    	
			    	final Vector<AnswerExt> currentAnswerExtValue = this.panelQuestion.getCurrentAnswerExtValue(currentAnswerValue);	    	

			    	// The answer is built from the questionnaire id, 0, the question id, the panel
			    	// value and the current timestamp as a string, as in next and
			    	// saveCollectionAsDraft.
			    	final Answer aw = new Answer(q.getIdq(), 0, q.getIdd(), currentAnswerValue, String.valueOf(AppDateTime.getInstance().getCurrentTimeStamp()));
			    	q.setAnswer(aw);    	
			    	q.setVAnswersExt(currentAnswerExtValue);    	
			    	q.setLastRefereceValueUsed(this.currentDataCollection.getReferenceValueOfLookup(q));
			    	
			    	// Summary rows are cleared here; only next stores them.
			    	q.setSummaryRow(null);			    	
				}
				
		    	this.currentDataCollection.prevQuestion();
		    	this.refreshData (false, false);
	    	}
	    	else {
	    		this.showMessage("Impossibile retrocedere oltre");
	    	}
		}
	}	

	/**
	 * Does nothing when the target is the current question. Otherwise it remembers the id and asks
	 * for confirmation, quoting the target's description with its dots removed; when the id
	 * matches no question no dialog appears, though the id has already been stored.
	 */
	private void confirmGotoQuestion(int idd) {
		if (idd != this.currentDataCollection.getCurrentQuestion().getIdd()) {
			this.requestedGotoQuestionIdd = idd;
			
			final Question q = this.currentDataCollection.getQuestion(idd);
			if (q != null) {
				final String msg = this.getString(R.string.msgGotoQuestion) + " \"" + StringUtil.replace(q.getDesc(), ".", "") + "\"?";
				showDialog(DIALOG_GOTO_QUESTION_CONFIRM, "Smart CRM", msg, this.getString(R.string.yes), this.getString(R.string.no));
			}
		}
	}

	private void asyncGoToQuestion(int idd) {
		AsyncGoto agt = new AsyncGoto(this,  idd);
		agt.execute();
	}
	
	/**
	 * Goes back one question per pass until the current idd equals the target, or until back()
	 * cannot move. Only the first step saves the answer on screen; later steps pass false, so
	 * answers stored on the questions in between are not overwritten with panel values.
	 */
	private void goToQuestion(int idd) {
		int step = 0;
		Question before;
		do {
			before = this.currentDataCollection.getCurrentQuestion();
			if (++step == 1) {
				this.back(true);
			}
			else {
				this.back(false);
			}
		}
		while (this.currentDataCollection.getCurrentQuestion() != before && this.currentDataCollection.getCurrentQuestion().getIdd() != idd);
		
	}
	
	private void setSummary() {
		
	}
		
	/**
	 * Shows save-draft only past the first question and only when the questionnaire extension
	 * allows drafts, the same rule the home button follows.
	 */
	private void setSaveAsDraftMenu() {
		this.mnuSaveDraft.setVisible(false);
		if (!this.currentDataCollection.isFirstQuestion()) {
			if (this.currentDataCollection.getCurrentQuestionnaireExt() != null && this.currentDataCollection.getCurrentQuestionnaireExt().isSaveAsDraftEnabled()) {
				this.mnuSaveDraft.setVisible(true);
			}
		}
	}

	/**
	 * Hides all five slots, then shows slot 1 alone for a tipo 18 question with whatever title it
	 * has. Otherwise the first five actions from the database fill the slots in order: any further
	 * ones fall outside the switch, and unused slots stay hidden.
	 */
	private void setQuestionsActions() {
		this.mnuQuestionAction1.setVisible(false);
		this.mnuQuestionAction2.setVisible(false);
		this.mnuQuestionAction3.setVisible(false);
		this.mnuQuestionAction4.setVisible(false);
		this.mnuQuestionAction5.setVisible(false);

		Question q = this.currentDataCollection.getCurrentQuestion();
		if (q.getTipo() == 18) {
			this.mnuQuestionAction1.setVisible(true);
			this.mnuQuestionAction2.setVisible(false);
			this.mnuQuestionAction3.setVisible(false);
			this.mnuQuestionAction4.setVisible(false);
			this.mnuQuestionAction5.setVisible(false);
		}
		else {
			try {
				DAOQuestionsActions daoQActions= AppDb.getInstance().getDAOFactory().getDAOQuestionsActions();
				Vector<QuestionAction> vOfQActions = daoQActions.getQuestionsActionsOfQuestion(q.getIdq(), q.getIdd());
				int mnuIdx = 0;
				for (QuestionAction qAction : vOfQActions) {
					switch(++mnuIdx) {
						case 1:
							this.mnuQuestionAction1.setTitle(qAction.getDescrizione());
							this.mnuQuestionAction1.setVisible(true);
							break;
	
						case 2:
							this.mnuQuestionAction2.setTitle(qAction.getDescrizione());
							this.mnuQuestionAction2.setVisible(true);
							break;
	
						case 3:
							this.mnuQuestionAction3.setTitle(qAction.getDescrizione());
							this.mnuQuestionAction3.setVisible(true);
							break;
	
						case 4:
							this.mnuQuestionAction4.setTitle(qAction.getDescrizione());
							this.mnuQuestionAction4.setVisible(true);
							break;
	
						case 5:
							this.mnuQuestionAction5.setTitle(qAction.getDescrizione());
							this.mnuQuestionAction5.setVisible(true);
							break;
	
					}
				}
				
			}
			catch (Exception E) {
				Log.printException(this, E);
			}
		}
	}

	/**
	 * Reads the action list again and picks the entry at the slot's index, so the order must match
	 * setQuestionsActions. Only SAVE_AND_CLOSE, compared without case, has an effect: it calls
	 * next with the question treated as the last one.
	 */
	private void onQuestionActionMenuItemSelected(int idx) {
		Question q = this.currentDataCollection.getCurrentQuestion();
		try {
			DAOQuestionsActions daoQActions= AppDb.getInstance().getDAOFactory().getDAOQuestionsActions();
			Vector<QuestionAction> vOfQActions = daoQActions.getQuestionsActionsOfQuestion(q.getIdq(), q.getIdd());
			if (vOfQActions.size() > idx) {
				QuestionAction qAction = vOfQActions.get(idx);
				if (qAction.getAction().equalsIgnoreCase("SAVE_AND_CLOSE")) {
					this.asyncNext(true);
				}
			}
		}
		catch(Exception E) {
			Log.printException(this, E);
		}
	}

	  private static final int SETTINGS_ACTIVITY = 1;
	    
	public void asyncNext() {
		asyncNext(false);
	}
	
	public void asyncNext(boolean forceIsLast) {
		AsyncNext ar = new AsyncNext(this, forceIsLast);
		ar.execute();
	}
	
	/**
	 * Stores nothing when the panel fails validation. Otherwise it writes the answer, extended
	 * values, lookup reference and summary rows into the question, then lets the collection judge
	 * the move by its return code. Codes 5 and 6 end the collection themselves and leave canNext
	 * false, so the last-question block below does not store twice.
	 */
	private boolean next(boolean forceIsLast) {
		this.hideKeyboard();
		
		boolean canNext;

		if (!this.panelQuestion.onValidate()) {
			canNext = false;
		}
		else {
			final Question q = this.currentDataCollection.getCurrentQuestion();
			boolean isLast = this.currentDataCollection.isLastQuestion();
			// forceIsLast comes from the SAVE_AND_CLOSE action and makes an accepted answer finish
			// the collection even before the last question.
			if (forceIsLast) {
				isLast = true;
			}
			
	    	final String currentAnswerValue = this.panelQuestion.getCurrentAnswerValue();
	    	
	    	final Vector<AnswerExt> currentAnswerExtValue = this.panelQuestion.getCurrentAnswerExtValue(currentAnswerValue);	    	
	    	final Vector<AppDataCollectionSummary.SummaryRow> currentAnswerSummaryValue = this.panelQuestion.getCurrentAnswerSummaryValue();
	    	    	
	    	final Answer aw = new Answer(q.getIdq(), 0, q.getIdd(), currentAnswerValue, String.valueOf(AppDateTime.getInstance().getCurrentTimeStamp()));
	    	
	    	q.setAnswer(aw);
	    	q.setVAnswersExt(currentAnswerExtValue);
	    	q.setLastRefereceValueUsed(this.currentDataCollection.getReferenceValueOfLookup(q));

	    	q.setSummaryRow(currentAnswerSummaryValue);
			
			String msg = "";
			canNext = false;
			// Return codes 2, 3, 7 and 8 show a message and keep the question; code 4 shows a
			// message whose OK button refreshes forward; any code not listed allows the move.
			AppDataCollection.NextReturnData nrd = this.currentDataCollection.nextQuestion();
	    	switch (nrd.getReturnCode()) {
	    		case 2:
	    			this.showDialog(this.getString(R.string.msgFrmQuestionAnswerRequired), this.getString(R.string.ok));
	    			break;
	    			
	    		case 3:
	    			this.showDialog(this.currentDataCollection.getMessageBoxText(), this.getString(R.string.ok));
	    			break;

    			case 4:
    				this.showDialog(DIALOG_MSG_QUESTION_NO_BLOCK, this.currentDataCollection.getMessageBoxText(), this.getString(R.string.ok));
    				break;

	    		case 5:
	    			// When requestsaveinterviewconfirm is above zero the user confirms first, and
	    			// the yes button runs asyncStoreCollection; otherwise the collection is stored
	    			// at once.
	    			if (AppParams.getInstance().getIntValue("requestsaveinterviewconfirm") > 0) {
		    			final String msgConfirmDataCollection = this.getString(R.string.msqFrmQuestionConfirmDataCollection); 
		    			this.showDialog(DIALOG_COLLECTION_REQUEST_CONFIRM, "Smart CRM", msgConfirmDataCollection, this.getString(R.string.yes), this.getString(R.string.no));	    				
	    			}
	    			else {
	    				this.storeCollection();
	    			}
	    			break;
	    			
	    		case 6:
	    			// Aborts the collection and starts the questionnaire with idq 10027.
	    			this.closeCollection(false);
	    			this.startAgendaDataCollection();
	    			break;    				    			
	    			
	    		case 7:
	    			// For tipo 4 or 5 the allowed range is added, for example rangeMin 1 and
	    			// rangeMax 10 give "min : 1\nmax : 10"; a photo question (macroTipo 5)
	    			// replaces it with the path message.
	    			if (q.getTipo() == 4 || q.getTipo() == 5) {
	    				msg = "min : " + q.getRangeMin() + "\nmax : " + q.getRangeMax(); 
	    			}
	    			if (q.getMacroTipo() == 5) {
	    				msg = "Percorso immagine non valido.";
	    			}

	    			// The detail is added after a newline only when it is not empty.
	    			this.showDialog(this.getString(R.string.msgFrmQuestionAnswerInvalidValue) + (msg.equals("") ? "" : "\n" + msg), this.getString(R.string.ok));
	    			break;

	    		case 8:
    				this.showDialog(this.getString(R.string.msqFrmQuestionAnswerAlreadyExist), this.getString(R.string.ok));
	    			break;

	    		default:
	    			canNext = true;
	    			break;
	    	}
	    	
	    	if (isLast) {
	    		if (canNext) {
	    			if (AppParams.getInstance().getIntValue("requestsaveinterviewconfirm") > 0) {
		    			final String msgConfirmDataCollection = this.getString(R.string.msqFrmQuestionConfirmDataCollection); 
		    			this.showDialog(DIALOG_COLLECTION_REQUEST_CONFIRM, "Smart CRM", msgConfirmDataCollection, this.getString(R.string.yes), this.getString(R.string.no));	    				
	    			}
	    			else {
	    				this.storeCollection();
	    			}
	    		}
	    	}	    	
	    	else {
	    		if (canNext) {
	    			// A forward move fills the other view set and slides it in from the right.
	    			this.refreshData(true, false);
	    		}
	    	}
		}
		return (canNext);
	}
	
	private void asyncStoreCollection() {
		AsyncStoreCollection asc = new AsyncStoreCollection(this);
		asc.execute();
	}
	
	
	
	/**
	 * When loctype is not 0, the last GPS fix is read, and if the questionnaire needs a coordinate
	 * to save and there is none, nothing is stored. With loctype 0 no fix is read and null is
	 * passed to the store. After storing, either the summary print dialog or the END_OK dialog
	 * leads on.
	 */
	private void storeCollection() {
		
	  	GpsData lastGpsData = null;
		boolean gpsDataDone = true;
	  	if (AppParams.getInstance().getIntValue("loctype") != 0) {
	  		// recupera l'ultima coordinata valida
			AppGpsProcess gpsP = AppGpsProcess.getInstance();
	  		lastGpsData = gpsP.getLastGpsData();
			QuestionnaireExt curentQuestionnaireExt = this.currentDataCollection.getCurrentQuestionnaireExt();
			if (curentQuestionnaireExt != null && curentQuestionnaireExt.isGPSCoordinateRequiredToSave()) {
				if (lastGpsData == null) {	
					gpsDataDone = false;
				}
			}
		}
	    if (gpsDataDone) {
	    	// The questionnaire id is saved as lastquestionnaire before storing;
	    	// startDataCollection sets it back to 0.
	    	AppParams.getInstance().setValue("lastquestionnaire", this.currentDataCollection.getCurrentQuestionnaire().getIdq());
    		// APPLICA I DATI E RIEPILOGHI
      		this.currentDataCollection.storeDataCollection(AppDateTime.getInstance().getCurrentTimeStamp(), lastGpsData);

      		// With summary printing on, the print dialog's OK button closes the collection and starts
      		// the agenda questionnaire; otherwise the END_OK dialog does.
      		if (this.currentDataCollection.getCurrentQuestionnaireExt() !=  null && this.currentDataCollection.getCurrentQuestionnaireExt().isPrintSummaryAfterSaveDataColection()) {  		    
      		    //Stampa riepilogo
				PrintDataCollectionSummaryDialog dlgPrintSummary = new PrintDataCollectionSummaryDialog(this);
				dlgPrintSummary.setPrintDataCollectionSummaryDialogListener(new PrintDataCollectionSummaryDialogListener() {
					
					@Override
					public void onBtnOkClick() {
						FrmQuestion.this.closeCollection(true);
						FrmQuestion.this.startAgendaDataCollection();
					}
				});
				dlgPrintSummary.show();
      		}
      		else {
      			showDialog(DIALOG_MSG_QUESTION_END_OK, getString(R.string.msgFrmQuestionEndOk), getString(R.string.ok));
      		}
	    }
	    else {
	    	// This dialog's id has no branch in onPositiveDialogButtonClick, so after OK the
	    	// collection stays open on the same question.
	    	showDialog(DIALOG_MSG_QUESTION_END_NO_OK_GPS, getString(R.string.msgFrmQuestionEndQNoOkGps), getString(R.string.ok));
	    }
	}
	
  /**
   * Yes aborts the collection; the second button, the draft one, arrives in
   * onNegativeDialogButtonClick and asks for a draft note.
   */
  private void askToCloseCollectionAbortOrDraft() {
    showDialog(DIALOG_CLOSE_COLLECTION_ABORT_OR_DRAFT_ID, "Smart CRM", getString(R.string.msgAbortOrDraftDataCollection), getString(R.string.abort), getString(R.string.draft));
  }

  /**
   * Toggles the drawer, closing it when open and opening it otherwise; nothing is aborted here.
   */
  private void askToCloseCollection() {
      if (this.mDrawerLayout.isDrawerOpen(this.mDrawerConteiner)) {
    	  this.mDrawerLayout.closeDrawer(this.mDrawerConteiner);
      } else {
    	  this.mDrawerLayout.openDrawer(this.mDrawerConteiner);
      }  
  }
	
	/**
	 * With done false the collection is aborted. With done true and synctype 1 a sync is started
	 * and, when it starts, the sync form is shown and returnFromSync makes onResume restart the
	 * form; with other sync types nothing happens.
	 */
	private void closeCollection(boolean done) {
		if (!done) {
			this.currentDataCollection.abortDataCollection();
		}
		else {
			if (AppParams.getInstance().getIntValue("synctype") == 1) {
				AppSyncProcess aSP = AppSyncProcess.getInstance();
				if (aSP.startSync(this)) {
					showSyncForm();
					this.returnFromSync = true;
				}
			}
		}
	}
	
	/**
	 * Captures the panel's answer the same way back(true) does, clears the summary rows, then
	 * saves the whole collection as a draft under the note.
	 */
	private void saveCollectionAsDraft(String comment) {
    	
    	final Question q = this.currentDataCollection.getCurrentQuestion();
    	final String currentAnswerValue = this.panelQuestion.getCurrentAnswerValue();	    	
    	final Vector<AnswerExt> currentAnswerExtValue = this.panelQuestion.getCurrentAnswerExtValue(currentAnswerValue);	    	
    	final Answer aw = new Answer(q.getIdq(), 0, q.getIdd(), currentAnswerValue, String.valueOf(AppDateTime.getInstance().getCurrentTimeStamp()));    	
    	q.setAnswer(aw);    	
    	q.setVAnswersExt(currentAnswerExtValue);    	
    	q.setLastRefereceValueUsed(this.currentDataCollection.getReferenceValueOfLookup(q));
    	q.setSummaryRow(null);
    	
    	this.currentDataCollection.storeDraftDataCollection(comment);
	}
	
	
	
	/**
	 * Puts a scanned code into the focused EditText. A "[NEXT]" marker after at least one
	 * character is cut off together with everything after it and asks for an automatic next:
	 * "12345[NEXT]" gives index 5, text "12345" and auto-next. A marker at index 0 stays in the
	 * text and does nothing.
	 */
	private boolean setBarcodeValue(String barCode) {
		boolean autoNextRequired = false;
		int idxNextCmd = barCode.indexOf("[NEXT]");
		
		if (idxNextCmd > 0) {
			barCode = barCode.substring(0, idxNextCmd);
		}
		
		View currentView = this.getCurrentFocus();
		if (currentView != null && currentView instanceof EditText) {
			EditText txt = (EditText)currentView;
			txt.setText(barCode);
			String currentText = StringUtil.trim(txt.getText().toString());
			// If the field altered the text (for example through an input filter), the trimmed
			// content differs from the code and a warning replaces the auto-next.
			if (barCode.length() > 0 && !currentText.equals(barCode)) {
				this.showMessage(this.getString(R.string.msgBarcodeIncompatibleWithField));
			}
			else {
				if (idxNextCmd > 0) {
					autoNextRequired = true;
				}
			}
		}
		
		return (autoNextRequired);
	}
	
	/**
	 * Same field check as setBarcodeValue, without the [NEXT] handling.
	 */
	private void setNfcValue(String nfcValue) {
		
		View currentView = this.getCurrentFocus();
		if (currentView != null && currentView instanceof EditText) {
			EditText txt = (EditText)currentView;
			txt.setText(nfcValue);
			String currentText = StringUtil.trim(txt.getText().toString());
			if (nfcValue.length() > 0 && !currentText.equals(nfcValue)) {
				this.showMessage(this.getString(R.string.msgBarcodeIncompatibleWithField));
			}
		}
	}
	
	/**
	 * Same field check as setNfcValue, with the address warning.
	 */
	private void setMapsAddressValue(String address) {
		
		View currentView = this.getCurrentFocus();
		Log.println("currentView : " + currentView);
		if (currentView != null && currentView instanceof EditText) {
			EditText txt = (EditText)currentView;
			txt.setText(address);
			String currentText = StringUtil.trim(txt.getText().toString());
			if (address.length() > 0 && !currentText.equals(address)) {
				this.showMessage(this.getString(R.string.msgAddressIncompatibleWithField));
			}
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK runs the handling for scanner, NFC and map results, but the panel
		// receives every result at the end, whatever its code.
		if (resultCode == RESULT_OK) {
			boolean barCodeAutoNextRequired = false;
			
			if (requestCode == 9320) {
				if (data != null) {
					// Several codes are joined as "(A) (B)" and a single code is used as it is; an
					// empty or missing list throws, the exception is caught and the code stays
					// empty.
					ArrayList<String> vCodes = (ArrayList<String>)data.getExtras().getStringArrayList("SCAN_RESULT");
					ArrayList<String> vFormats = (ArrayList<String>)data.getExtras().getStringArrayList("SCAN_RESULT_FORMAT");
					
					String barCode = "";
					try {
						if (vCodes.size() > 1) {
							for (String sCode : vCodes) {
								barCode += barCode.length() == 0 ? "(" + sCode + ")" : " (" + sCode + ")";
							}
						}
						else {
							barCode = vCodes.get(0);
						}
					}
					catch(Exception E) {
						
					}
					
					String barCodeFormat = "";
					try {
						if (vFormats.size() > 1) {
							for (String sFormat : vFormats) {
								barCodeFormat += barCodeFormat.length() == 0 ? sFormat : "\n" + sFormat;
							}
						}
						else {
							barCodeFormat = vFormats.get(0);
						}
					}
					catch(Exception E) {
						
					}					

					barCodeAutoNextRequired = this.setBarcodeValue(barCode);			
				}
			}
			
			if (requestCode == 39389) {				
				if (data != null) {
					String nfcValue = StringUtil.trim(data.getExtras().getString("nfcvalue"));	
					this.setNfcValue(nfcValue);			
				}
			}
			
			if (requestCode == 64362) {				
				if (data != null) {
					String address = StringUtil.trim(data.getExtras().getString("mapsaddress"));	
					this.setMapsAddressValue(address);			
				}
			}
			
			final Question q = this.currentDataCollection.getCurrentQuestion();
			// Auto-next also follows RESULT_OK from forms other than the three above. asyncNext
			// first pauses in its task, so the panel below receives the result before next() reads
			// it.
			if (q.isAutoNext() || barCodeAutoNextRequired) {
				this.asyncNext();
			}
		}
		if (this.panelQuestion != null) {
			this.panelQuestion.setDataFromActivityResult(requestCode, resultCode, data);
		}
	}

	
	
	  /**
	   * The back key always goes to asyncBack and is reported as handled; other keys go to the
	   * superclass.
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {

	    boolean eventHandled = false;
	    switch (keyCode) {
	      default:

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					this.asyncBack();
		    	    eventHandled = true;
				}
				else {
					eventHandled = super.onKeyDown(keyCode, event);	
				}
		    	
	        break;
	    }
	    return (eventHandled);
	  }	  
	  
	@Override
	public void onPositiveDialogButtonClick(int id, final String inputValue) {
	
		// Both close dialogs abort the collection and start the questionnaire with idq 10027.
		if (id == DIALOG_CLOSE_COLLECTION_ID) {
			this.closeCollection(false);
			this.startAgendaDataCollection();
		}
		else if (id == DIALOG_CLOSE_COLLECTION_ABORT_OR_DRAFT_ID) {
			this.closeCollection(false);
			this.startAgendaDataCollection();
		}
		else if (id == DIALOG_MSG_QUESTION_NO_BLOCK) {
			// After a non-blocking message, OK shows the current question with a forward slide.
			this.asyncRefreshData(true, false);
		}
		else if (id == DIALOG_MSG_QUESTION_END_NO_OK) {
			this.closeCollection(false);
			this.startAgendaDataCollection();
		}
		else if (id == DIALOG_MSG_QUESTION_END_OK) {
			this.closeCollection(true);
			this.startAgendaDataCollection();
		}
		else if (id == DIALOG_COLLECTION_REQUEST_CONFIRM) {
			// The END_OK dialog of the store starts the agenda questionnaire.
			this.asyncStoreCollection();
		}
		else if (id == DIALOG_GOTO_QUESTION_CONFIRM) {
			this.asyncGoToQuestion(this.requestedGotoQuestionIdd);
		}
		else if (id == DIALOG_REQUEST_DRAFT_DESCRIPTION) {
			// A blank note is replaced by the msgNoDraftNote text before the draft is saved.
			String comment = inputValue;
			if (StringUtil.trim(comment).length() == 0) {
				comment = this.getString(R.string.msgNoDraftNote);
			}
			this.saveCollectionAsDraft(comment);
			this.startAgendaDataCollection();
		}
		else if (id == DIALOG_EXIT_ID) {
			// Exit only finishes the activity; the collection is not aborted first.
			this.finish();
		}
	}	

	/**
	 * Only the abort-or-draft dialog acts on its second button: it asks for the draft note.
	 */
	@Override
	public void onNegativeDialogButtonClick(int id) {
		if (id == DIALOG_CLOSE_COLLECTION_ABORT_OR_DRAFT_ID) {
            showInputDialog(DIALOG_REQUEST_DRAFT_DESCRIPTION, "Smart CRM", this.getString(R.string.addDraftNote), false, this.getString(R.string.ok), this.getString(R.string.cancel));			
		}
	}
	
	

	public void showInfoMessage(String msg) {
		this.txtInfoMessage.setText(msg);
	}
	
	/**
	 * The timeout work is posted with runOnUiThread, since it shows a message, aborts the
	 * collection and starts another one.
	 */
	@Override
	public void onDataCollectionTimeout() {
	    runOnUiThread(new Runnable() {
	        public void run() {
	        	FrmQuestion.this.showMessage(FrmQuestion.this.getString(R.string.msgDataCollectionTimeout));
	        	FrmQuestion.this.closeCollection(false);
	        	FrmQuestion.this.startAgendaDataCollection();
	        }
	    });		
	}


	/**
	 * GPS is preferred over network for the label. A valid fix shows it in green; no fix shows a
	 * red "Nessuna posizione". A valid fix with neither flag set shows a blank label.
	 */
	@Override
	public void onGpsWatcherNotification(final boolean isValidPosition, final String provider, final boolean isGpsPosition, final boolean isNetworkPosition) {
	    runOnUiThread(new Runnable() {
	        public void run() {
	        	String msg = "";
        		if (isGpsPosition) {
	        		msg = "GPS";
	        	}
	        	else
	    		if (isNetworkPosition) {
	        		msg = "GPS-N";
	        	}
      
        		if (isValidPosition) {
	    			FrmQuestion.this.txtInfoGps.setTextColor(Color.rgb(0x34, 0x7C, 0x17));
	    			FrmQuestion.this.txtInfoGps.setText(" " + msg + " ");
	        	}
	    		else {
	    			FrmQuestion.this.txtInfoGps.setTextColor(Color.rgb(0xC1, 0x1B, 0x17));
	    			FrmQuestion.this.txtInfoGps.setText(" Nessuna posizione ");
	    		}
	        }
	    });		
	}



	/**
	 * Speaks the question text when the TTS process exists, and returns false so the long click is
	 * not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v == txtQuestion_01 || v == txtQuestion_02) {
			String text = ((TextView)v).getText().toString();
			AppTtsProcess ttsP = AppTtsProcess.getInstance();
			if (ttsP != null) {
				ttsP.speak(text);
			}
		}
		
		return false;
	}


	/**
	 * Waits DOINBACKGROUD_SLEEP_MS off the UI thread and then posts refreshData. The runnable
	 * reaches the main queue before doInBackground returns, so it runs before onPostExecute
	 * dismisses the dialog.
	 */
	private class AsyncRefresh extends AsyncTask<Void, Void, Void> {
		
		private ProgressDialog waitingDialog  = null;
		private FrmQuestion frmQuestion = null;
		private boolean moveNext		= false;
		private boolean isFirst			= false;

		public AsyncRefresh(FrmQuestion frmQuestion, boolean moveNext, boolean isFirst) {
			this.frmQuestion = frmQuestion;
			this.moveNext 	 = moveNext;
			this.isFirst 	 = isFirst;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				Thread.sleep(DOINBACKGROUD_SLEEP_MS);
			}
			catch(Exception E){
			}
						
		    runOnUiThread(new Runnable() {
		        public void run() {
		      		FrmQuestion.this.refreshData(AsyncRefresh.this.moveNext, AsyncRefresh.this.isFirst);
		        }
		    });
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {

			FrmQuestion.this.showInfoMessage("");			
			// Indeterminate waiting dialog; it is dismissed in onPostExecute only while it is
			// still showing.
			waitingDialog = ProgressDialog.show(frmQuestion, "", FrmQuestion.this.getString(R.string.msgWaiting), true);							
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
		}
	}

	/**
	 * Same wait-then-post pattern on OneAsyncTask, running next with the forceIsLast flag.
	 */
	private class AsyncNext extends OneAsyncTask {
		
		private ProgressDialog waitingDialog  = null;
		private FrmQuestion frmQuestion = null;
		private boolean forceIsLast		= false;

		public AsyncNext(FrmQuestion frmQuestion, boolean forceIsLast) {
			this.frmQuestion = frmQuestion;
			this.forceIsLast = forceIsLast;
		}

		@Override
		protected void doInBackground() {
			try {
				Thread.sleep(DOINBACKGROUD_SLEEP_MS);
			}
			catch(Exception E){
			}
						
		    runOnUiThread(new Runnable() {
		        public void run() {
		      		FrmQuestion.this.next(AsyncNext.this.forceIsLast);
		        }
		    });			
		}
		
		@Override
		protected void onPreExecute() {

			FrmQuestion.this.showInfoMessage("");			
			waitingDialog = ProgressDialog.show(frmQuestion, "", FrmQuestion.this.getString(R.string.msgWaiting), true);							
		}
		
		@Override
		protected void onPostExecute() {
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Same pattern with the saving message, running storeCollection after the user confirmed.
	 */
	private class AsyncStoreCollection extends OneAsyncTask {
		
		private ProgressDialog waitingDialog  = null;
		private FrmQuestion frmQuestion = null;

		public AsyncStoreCollection(FrmQuestion frmQuestion) {
			this.frmQuestion = frmQuestion;
		}

		@Override
		protected void doInBackground() {
			try {
				Thread.sleep(DOINBACKGROUD_SLEEP_MS);
			}
			catch(Exception E){
			}
						
		    runOnUiThread(new Runnable() {
		        public void run() {
		      		FrmQuestion.this.storeCollection();
		        }
		    });			
		}
		
		@Override
		protected void onPreExecute() {

			FrmQuestion.this.showInfoMessage("");			
			waitingDialog = ProgressDialog.show(frmQuestion, "", frmQuestion.getString(R.string.msgSavingPlaeseWait), true);							
		}
		
		@Override
		protected void onPostExecute() {
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
		}
	}

	/**
	 * Same pattern, running goToQuestion for the confirmed target id.
	 */
	private class AsyncGoto extends OneAsyncTask {
		
		private ProgressDialog waitingDialog  = null;
		private FrmQuestion frmQuestion = null;
		private int idd	= 0;

		public AsyncGoto(FrmQuestion frmQuestion, int idd) {
			this.frmQuestion = frmQuestion;
			this.idd = idd;
		}

		@Override
		protected void doInBackground() {
			try {
				Thread.sleep(DOINBACKGROUD_SLEEP_MS);
			}
			catch(Exception E){
			}
						
		    runOnUiThread(new Runnable() {
		        public void run() {
		      		FrmQuestion.this.goToQuestion(AsyncGoto.this.idd);
		        }
		    });			
		}
		
		@Override
		protected void onPreExecute() {

			FrmQuestion.this.showInfoMessage("");			
			waitingDialog = ProgressDialog.show(frmQuestion, "", FrmQuestion.this.getString(R.string.msgWaiting), true);							
		}
		
		@Override
		protected void onPostExecute() {
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
		}
	}

	/**
	 * Same pattern, running back with or without saving the answer on screen.
	 */
	private class AsyncBack extends OneAsyncTask {
		
		private ProgressDialog waitingDialog  = null;
		private FrmQuestion frmQuestion = null;
		private boolean storeValue		= true;

		public AsyncBack(FrmQuestion frmQuestion, boolean storeValue) {
			this.frmQuestion = frmQuestion;
			this.storeValue  = storeValue;
		}

		@Override
		protected void doInBackground() {
			try {
				Thread.sleep(DOINBACKGROUD_SLEEP_MS);
			}
			catch(Exception E){
			}
			
			
		    runOnUiThread(new Runnable() {
		        public void run() {
		        	FrmQuestion.this.back(AsyncBack.this.storeValue);
		        }
		    });			
			
		}
		
		@Override
		protected void onPreExecute() {

			FrmQuestion.this.showInfoMessage("");			
			waitingDialog = ProgressDialog.show(frmQuestion, "", FrmQuestion.this.getString(R.string.msgWaiting), true);							
		}
		
		@Override
		protected void onPostExecute() {
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Methods for the summary page's JavaScript, exposed under the namespace "htmlsummary".
	 * showRecordDetail runs on the calling thread, while goToQuestion is posted to the UI thread
	 * before it asks for confirmation.
	 */
	private class HtmlSummaryJsInterface extends WebviewJsInterface {

		public void showRecordDetail(String tabName, String key) { 
			showDetail(tabName, key);
		}

		public void goToQuestion(final int idd) {
			FrmQuestion.this.runOnUiThread(new Runnable() {
		        public void run() {
		        	FrmQuestion.this.confirmGotoQuestion(idd);
		        }
		    });			
		}

		@Override
		public String getJsInterfaceNameSpace() {
			return "htmlsummary";		
		}
	}

	/**
	 * Returns -1 when the counter list is empty, no lookup question (macroTipo 6, 7, 8 or 9) uses
	 * a counter table, or an error occurs. Otherwise it returns the record count of the first
	 * matching lookup table, for example a question looking up "Orders" when the list holds
	 * "orders".
	 */
	private int getCounterFromTabGen(int idq, Vector vTgdCounter) {
		int iRet = -1;
		
		try {
			if (vTgdCounter.size() > 0) {
				Vector vQuestions = AppDb.getInstance().getDAOFactory().getDAOQuestions().getQuestionsOfQuestionnaire(idq);
				
				int s = vQuestions.size();
				for (int i=0; i < s; i++) {
					Question q = (Question)vQuestions.elementAt(i);
					
					if (q.getMacroTipo() == 6
							|| q.getMacroTipo() == 9
							|| q.getMacroTipo() == 8
							|| q.getMacroTipo() == 7){
						String tabGenName = q.getLookupTableName();
						if (vTgdCounter.contains(tabGenName.toLowerCase())) {
							iRet = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecordCount(tabGenName);
							break;
						}
					}
				}
			}
		}
		catch(Exception E) {
			Log.printException(this, E);
		}
		
		return (iRet);
	}

	
	/**
	 * Closes the drawer and aborts the current collection before anything else, even when a
	 * running sync then stops the new start. Only items of type 2 start a collection, and
	 * extension custom1, when positive, is recorded as the last questionnaire id instead of the
	 * item's own idq.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (mDrawerLayout.isDrawerOpen(mDrawerConteiner)) {      	
			mDrawerLayout.closeDrawer(mDrawerConteiner);      	
		}
		
		this.closeCollection(false);
		
		QuestionnaireOrGroupArrayItem iai = (QuestionnaireOrGroupArrayItem)parent.getItemAtPosition(position);
		if (iai.getType() == 2){
			AppSyncProcess asp = AppSyncProcess.getInstance();
			if (!asp.isSyncNow()) {				
					Questionnaire selectedQ = iai.getQ();
					QuestionnaireExt selectedQExt = iai.getQExt();
					
					if (selectedQExt != null && selectedQExt.getCustom1() > 0) {
						AppDataCollection.getInstance().setLastDataCollectionIdq(selectedQExt.getCustom1());
					}
					else {
						AppDataCollection.getInstance().setLastDataCollectionIdq(selectedQ.getIdq());
					}
					this.startDataCollection(null, selectedQ, selectedQExt);
				
			} else {
				this.showMessage(this.getString(R.string.msgSyncWait));
			}
		}
	}

	
	/**
	 * Every button first closes the drawer. Exit asks for confirmation using guicustomexitmessage
	 * when it is set, sync starts the same way closeCollection(true) does, and settings opens
	 * SettingsActivity in a new task.
	 */
	@Override
	public void onClick(View view) {
		
		if (mDrawerLayout.isDrawerOpen(mDrawerConteiner)) {      	
			mDrawerLayout.closeDrawer(mDrawerConteiner);      	
		}
		Log.println("stop");
		if (view == menuCloseButton) {
			String exitMsg = this.getString(R.string.exitDialog);
			String pExitMessage = AppParams.getInstance().getStringValue("guicustomexitmessage");
			if (pExitMessage.length() > 0) {
				exitMsg = pExitMessage;
			}
			this.showDialog(DIALOG_EXIT_ID, "Smart CRM", exitMsg, this.getString(R.string.yes), this.getString(R.string.no));
		}
		else if (view == menuSynchronizeButton) {
			AppSyncProcess aSP = AppSyncProcess.getInstance();
			if (aSP.startSync(this)) {
				showSyncForm();
				this.returnFromSync = true;
			}
		}
		else if (view == menuAboutButton) {
			AboutDialog aDlg = new AboutDialog(this);
			aDlg.show();
		}
		else if (view == menuConfigButton) {
			Intent intent = new Intent(this, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
		}
	}

	/**
	 * Opens a new or draft collection only when the time check and the GPS antenna check pass,
	 * then clears lastquestionnaire and refreshes as the first question. The start timestamp is
	 * taken from the date of the current date and time.
	 */
	@Override
	protected void startDataCollection(QuestionnaireDraft draft, Questionnaire selectedQ, QuestionnaireExt selectedQExt) {
		
		long startDataCollectionTs;
		
  		try {
			boolean ntpP = true;
  			boolean ntpOn = true;
			
  			boolean antennaGPSOn = true;
  			
  			
  			final AppDateTime.DateTimeData dttm = AppDateTime.getInstance().getCurrentDateTime();
  			startDataCollectionTs = AppDateTime.getTimeStampFromDate(dttm.getDate());
			if (AppParams.getInstance().getIntValue("ntpdatetimerequired") <= 0) {
				ntpP = false;
			}
			
			// The time check fails only when ntpdatetimerequired is above zero and the current
			// time did not come from NTP.
			if (!dttm.isNtp()) {
				ntpOn = false;
				if (!ntpP) {
					ntpOn = true;
				}
			}
			else 
				Log.println("Using datetime from ntp : " + dttm);
			
			// The antenna check applies only when the extension asks for it, and fails when the
			// GPS provider is disabled.
			if (selectedQExt != null && selectedQExt.isGPSAntennaOnRequiredToOpen()) {
				AppGpsProcess gpsP = AppGpsProcess.getInstance();
				if (!gpsP.isGpsProviderEnabled()) {
					antennaGPSOn = false;
				}
			}
			
			if (ntpOn && antennaGPSOn) {
				// Switches to the shared singleton and registers this activity as its listener
				// before starting it.
				AppDataCollection currentDataCollection = AppDataCollection.getInstance();
				this.currentDataCollection = currentDataCollection;
				currentDataCollection.setDataCollectionListener(this);
				if (draft != null) {
					currentDataCollection.startDraftDataCollection(draft, startDataCollectionTs);
				}
				else {
					currentDataCollection.startNewDataCollection(selectedQ.getIdq(), startDataCollectionTs);
				}
				
				AppParams.getInstance().setValue("lastquestionnaire", 0);
				this.asyncRefreshData(false, true);
			}
			else if (!ntpOn) {
				this.showMessage(this.getString(R.string.msgNtpErrror));
			}
			else if (!antennaGPSOn) {
				this.showMessage(this.getString(R.string.msgGpsAntennaRequiredErrror));
			}
			
  		}
  		catch(Exception e) {
          Log.printException("FrmSelectQuestionnaire.onTimer", e);
  		}		
	}

	/**
	 * Starts the questionnaire with idq 10027 unless a sync is running, in which case it asks the
	 * user to wait.
	 */
	protected void startAgendaDataCollection() {
		
		try {			
		    DAOQuestionnaires daoQuestionnaires	          	    		= AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
		    DAOQuestionnairesExt daoQuestionnairesExt	          	    		= AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();

			AppSyncProcess asp = AppSyncProcess.getInstance();
			if (!asp.isSyncNow()) {
					Questionnaire selectedQ = daoQuestionnaires.getRecord(10027);
					QuestionnaireExt selectedQExt = daoQuestionnairesExt.getRecord(10027);
					this.startDataCollection(null, selectedQ, selectedQExt);
			}
			else {
				this.showMessage(this.getString(R.string.msgSyncWait));
			}
		}
		catch (Exception e) {
  		Log.printException(this, e);
		}		
	}

	/**
	 * Restarts the last questionnaire, or idq 10027 when none is recorded, provided it is still
	 * enabled; otherwise the activity finishes.
	 */
	public void restartQuestionForm(){
		
		try {
			DAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
			DAOQuestionnairesExt daoQExt = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
			
			Vector<Questionnaire> vOfEnabledQuestionnaire = daoQ.getEnabledQuestionnaire();
			int lastDataCollectionIdq = AppDataCollection.getInstance().getLastDataCollectionIdq();
			if (lastDataCollectionIdq <= 0) lastDataCollectionIdq = 10027;
			int lastDataCollectionIndex = 0;
			// Each non-matching pass sets the index to -1 and a match breaks with its position.
			// With enabled ids 10, 10027 and 30 and a target of 10027, pass one gives -1 and pass
			// two gives 1.
			for(int i = 0; i < vOfEnabledQuestionnaire.size(); i++) {
				if(vOfEnabledQuestionnaire.get(i).getIdq()==lastDataCollectionIdq) {
					lastDataCollectionIndex = i;
					break;
				}
				lastDataCollectionIndex = -1;
			}
	
			// With no enabled questionnaires the loop never runs, the index stays 0 and get(0)
			// throws, so the catch below finishes the activity.
			if (lastDataCollectionIndex >= 0) {
				AppSyncProcess asp = AppSyncProcess.getInstance();
				if (!asp.isSyncNow()) {
					Questionnaire selectedQ = vOfEnabledQuestionnaire.get(lastDataCollectionIndex);
					QuestionnaireExt selectedQExt = daoQExt.getRecord(selectedQ.getIdq());
					
    	    		// Avvia il questionario
					this.startDataCollection(null, selectedQ, selectedQExt);				
				}
				else {
					this.showMessage(this.getString(R.string.msgSyncWait));
				}
			}
			else finish();
		}
		catch (Exception e) {
			// Any failure prints the stack trace and closes the form.
			e.printStackTrace();
			this.finish();
		}
	}
    

}
