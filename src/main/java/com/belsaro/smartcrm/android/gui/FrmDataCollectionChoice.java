/*
 * Shows a dashboard of enabled questionnaires and questionnaire groups, and starts a data
 * collection when one is picked. A ViewFlipper holds two GridViews. The main page lists groups
 * followed by ungrouped questionnaires, and tapping a group fills the second page with that
 * group's questionnaires and flips to it. onResume rebuilds the main list from the database each
 * time. It then auto-selects the last collected questionnaire and either opens a pending app
 * update or reopens an auto-reopen questionnaire. Every start path in this class goes through
 * startDataCollection, which checks NTP time and GPS readiness before opening the question form; a
 * long press instead offers saved drafts to resume.
 */
package com.belsaro.smartcrm.android.gui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.gui.animation.FlipAnimationListener;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppGpsProcess;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppSyncProcess;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.dao.DAOQuestionnaires;
import com.belsaro.smartcrm.android.dao.DAOQuestionnairesDrafts;
import com.belsaro.smartcrm.android.dao.DAOQuestionnairesExt;
import com.belsaro.smartcrm.android.dao.DAOQuestionnairesGroups;
import com.belsaro.smartcrm.android.dao.DAOTabGenDef;
import com.belsaro.smartcrm.android.gui.dialog.AboutDialog;
import com.belsaro.smartcrm.android.gui.dialog.QuestionnaireDraftsPickerDialog;
import com.belsaro.smartcrm.android.gui.dialog.QuestionnaireDraftsPickerDialogListener;
import com.belsaro.smartcrm.android.gui.model.FrmModel;
import com.belsaro.smartcrm.android.gui.model.QuestionnaireAndGroupIconArrayAdapter;
import com.belsaro.smartcrm.android.gui.model.QuestionnaireOrGroupArrayItem;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.Questionnaire;
import com.belsaro.smartcrm.android.model.QuestionnaireDraft;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;
import com.belsaro.smartcrm.android.model.QuestionnairesGroups;
import com.belsaro.smartcrm.android.model.TabGenDef;

import java.util.Iterator;
import java.util.Vector;

/**
 * Both grids send their taps and long presses to this activity, which tells questionnaires and
 * groups apart by item type rather than by which grid was touched.
 */
public class FrmDataCollectionChoice extends FrmModel implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	// Fields
	public static final String FIELD_VALUES_SEPARATOR = "|";
	/**
	 * Dialog id matched in onPositiveDialogButtonClick to recognise the exit confirmation.
	 */
	private static final int DIALOG_EXIT_ID = 1;
	/**
	 * Child indexes of the ViewFlipper: the main page and the page showing one group's
	 * questionnaires.
	 */
	private static final int GROUPS_PAGE_INDEX = 0;
	private static final int APPS_PAGE_INDEX = 1;
	private static final int MIN_APP_ICONS_WIDTH = 64;
	
	// Login type
	private int loginType;

	// Adapter
	private QuestionnaireAndGroupIconArrayAdapter mAdapter = null;
	/**
	 * Guards the external-questionnaire launch so it happens only on the first load after
	 * onCreate; later loads that find the external idq finish the screen instead.
	 */
	private boolean firstTimeShow = true;

	// Objects
	private ViewFlipper flip = null;
	private GridView questionnairesAndGroupsMainList = null;
	private GridView questionnairesSubList = null;
	private MenuItem mnuSync = null;
	private MenuItem mnuConfig = null;
	private MenuItem mnuSyncHistory = null;
	private MenuItem mnuAbout = null;
	/**
	 * Idqs of the group last tapped, filled by onItemClick and read by loadQuestionnaireOfGroup
	 * and by the back handling to decide whether to flip back.
	 */
	private Vector<Integer> vOfIdqOfSelectedGroup = null; 
	/**
	 * Idqs listed in any group, rebuilt on every main load; questionnaires in it are kept off the
	 * main page.
	 */
	private Vector<Integer> vOfIdqInGroups = null; 
	/**
	 * Column counts are read from params in onResume and kept here so onConfigurationChanged can
	 * reapply them without reading params again.
	 */
	private int portraitColumnCount = 1;
	private int landscapeColumnCount = 1;
	/**
	 * Count of all enabled questionnaires from the last main load, grouped or not; onResume
	 * auto-selects an item only when it is above zero.
	 */
	private int nQuestionnaires = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.frm_collection_choice);
		// Reset per activity instance because onResume, which triggers the external launch, may
		// run many times.
		firstTimeShow = true;		

		// Get parameters
		loginType = AppParams.getInstance().getIntValue("logintype");
		
		// Set vector
		vOfIdqOfSelectedGroup = new Vector<Integer>();
		vOfIdqInGroups = new Vector<Integer>();

		// Set action bar
		getActionBar().setSubtitle(Html.fromHtml("<font color='#000000'>" + getString(R.string.barChoiceCollectionMenuLabel) + "</font>"));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Objects
		flip = (ViewFlipper) findViewById(R.id.viewFlipper);
		questionnairesAndGroupsMainList = (GridView) findViewById(R.id.questionnairesAndGroupsMainList);
		questionnairesSubList = (GridView) findViewById(R.id.questionnairesSubList);

		// Hide flipping
		flip.setInAnimation(null);
		flip.setOutAnimation(null);
		// With both animations cleared, the main page appears without a flip transition.
		flip.setDisplayedChild(GROUPS_PAGE_INDEX);
	}
	
	
	/**
	 * Reapplies the stored column counts when the orientation changes; any other orientation value
	 * leaves the grids as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Checks the orientation of the screen
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	questionnairesAndGroupsMainList.setNumColumns(portraitColumnCount);
		   	questionnairesSubList.setNumColumns(portraitColumnCount);
	    }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	questionnairesAndGroupsMainList.setNumColumns(landscapeColumnCount);
		   	questionnairesSubList.setNumColumns(landscapeColumnCount);
	    }
	}	

	@Override
	public void onResume() {
		super.onResume();
		
		// Hide flipping
		flip.setInAnimation(null);
		flip.setOutAnimation(null);
		// Every resume starts on the main page, even if a group page was open before the screen
		// was left.
		flip.setDisplayedChild(GROUPS_PAGE_INDEX);
		
		// Get parameters
		AppParams params = AppParams.getInstance();
		// Both counts default to one column when the parameter is absent.
		portraitColumnCount = params.getIntValue("guicustomdashboardcolumncountportrait", 1);
		landscapeColumnCount = params.getIntValue("guicustomdashboardcolumncountlandscape", 1);
		
	   	Configuration config = getResources().getConfiguration();
		// Applied here as well because the column parameters may have changed since the last
		// resume.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	questionnairesAndGroupsMainList.setNumColumns(portraitColumnCount);
		   	questionnairesSubList.setNumColumns(portraitColumnCount);
	    }else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	questionnairesAndGroupsMainList.setNumColumns(landscapeColumnCount);
		   	questionnairesSubList.setNumColumns(landscapeColumnCount);
	    }
		
		// Load main questionnaires and questionnaires groups
		loadMainQuestionnairesAndQuestionnairesGroups();

		// Select the item of the last data collection
		final int index;
		// A stored value of zero or less means no last collection, and a fixed fallback idq is
		// searched for instead.
		int lastDataCollectionIdq = AppDataCollection.getInstance().getLastDataCollectionIdq();
		if (lastDataCollectionIdq <= 0)
			lastDataCollectionIdq = 10027;
		int lastDataCollectionIndex = 0;
		// After the loop the index is the first questionnaire item with that idq, or -1 when the
		// last item checked did not match; e.g. items [group, Q5, Q7] with idq 7 end at 2, and
		// with idq 9 end at -1.
		for (int i = 0; i < mAdapter.getCount(); i++){
			QuestionnaireOrGroupArrayItem item = (QuestionnaireOrGroupArrayItem) mAdapter.getItem(i);
			if (item.getType() == QuestionnaireOrGroupArrayItem.TYPE_QUESTIONNAIRE && item.getQ().getIdq() == lastDataCollectionIdq){
				lastDataCollectionIndex = i;
				break;
			}else{
				lastDataCollectionIndex = -1;
			}
		}
		index = lastDataCollectionIndex;
		if (index >= 0 && nQuestionnaires > 0){
			// Posting with no delay runs the click after onResume returns, on the main thread;
			// onItemClick then starts that questionnaire's collection unless a sync is running.
			// The update check and the reopen step that follow run before this posted click.
			Handler handler = new Handler(); 
		    handler.postDelayed(new Runnable() { 
		         @Override 
		         public void run() { 
		     		onItemClick(questionnairesAndGroupsMainList, mAdapter.getFirstView(), index, 0);
		         } 
		    }, 0);
		}
		
		// Check if exist an app update to install
		if(!checkAndInstallUpdateApp()){
			// If no update required check if exist an input data collection to reopen
			reopenLastQuestionnaireIfNecessary();
		}
		
		// When the app is flagged as closing, the activity finishes and the process is ended with
		// System.exit.
		Log.println("close");
		if (App.getInstance().isClosing()){
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}	

	@Override
	protected boolean isAutoSyncForm() {
		return true;
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// The created items are kept in fields because onOptionsItemSelected matches the selected
		// item by reference; only sync is always shown in the action bar.
		AppVendorCustomization vc = AppVendorCustomization.getInstance();
		mnuSync = menu.add(R.string.syncMenu);
		mnuSync.setIcon( vc.getMenuIconSync(this) );
		mnuSync.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
		mnuSyncHistory = menu.add(R.string.labelSyncHistory);
		mnuSyncHistory.setIcon( vc.getMenuIconImportExport(this) );
		mnuSyncHistory.setShowAsAction( MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
		mnuConfig = menu.add(R.string.configMenu);
		mnuConfig.setIcon( vc.getMenuIconSettings(this) );
		mnuConfig.setShowAsAction( MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
		mnuAbout = menu.add(R.string.aboutMenu);
		mnuAbout.setIcon( vc.getMenuIconAbout(this) );
		mnuAbout.setShowAsAction( MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The sync form opens only when startSync accepts the request; every branch, including
		// unmatched items, returns true, and the home button behaves like the back key.
		if (item == mnuSync){
			// Start sync process
			AppSyncProcess aSP = AppSyncProcess.getInstance();
			// Test if launch sync form
			if (aSP.startSync(this))
				showSyncForm();
		}else if(item == mnuConfig){
			// Show config form
			showForm(FrmConfig.class, true, false);
		}else if(item == mnuSyncHistory){
			// Show sync history log form
			showForm(FrmLogSync.class, true, false);
		}else if(item == mnuAbout){
			// Show about dialog form
			AboutDialog aDlg = new AboutDialog(this);
			aDlg.show();
		}else if(item.getItemId() == android.R.id.home){
			backOrExitActionPerformed();
		}

		return true;
	}

	// Check and install and eventually update app 
	private boolean checkAndInstallUpdateApp(){
		// Returns true when the update form was opened, so onResume skips reopening a
		// questionnaire on that pass.
		boolean bRet = false;
		
		if (App.getInstance().getUpdateAppInfo().isUpdateRequired()){
			bRet = true;			
			// Set update app required
			String appDownloadUrl = App.getInstance().getUpdateAppInfo().getDownloadUrl();
			// The URL is read before this reset, which passes an empty string, and clearing the
			// flag keeps the next resume from opening the update form again.
			App.getInstance().setUpdateAppRequired(false, "");
			// Show form to update app
			Bundle paramValue = new Bundle();
			paramValue.putSerializable("appdownloadurl", appDownloadUrl);
			showForm(FrmAppUpdate.class, 0, paramValue, true, false);
		}
		return bRet;
	}

	// Load main questionnaires and questionnaires groups
	private void loadMainQuestionnairesAndQuestionnairesGroups() {

		// Reset number of questionnaire counter
		nQuestionnaires = 0;
		
		// Remove all element in main grid view
		questionnairesAndGroupsMainList.removeAllViewsInLayout();

		// Set adapter
		mAdapter = new QuestionnaireAndGroupIconArrayAdapter(this, R.layout.row_data_collection_choice);

		// Groups are added first and ungrouped questionnaires after them, so groups lead the main
		// grid; any exception escaping the inner handlers is logged and ends the load.
		try{			
			// Get db objects
			DAOQuestionnairesGroups daoGroups = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesGroups();
			DAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();

			// Retrive groups
			Vector<QuestionnairesGroups> vOfGroups = daoGroups.getRecord();
			Vector<Questionnaire> vOfEnabledQuestionnaire = daoQ.getEnabledQuestionnaire();
			QuestionnairesGroups qg = null;
			QuestionnaireOrGroupArrayItem qgai = null;
			String sIdqListInAllGroups = "";
			for(Iterator<QuestionnairesGroups>iter = vOfGroups.iterator(); iter.hasNext();) {
				qg = iter.next();
				// Each group's list is appended after a separator, e.g. '3|5' then '8' gives
				// '|3|5|8', which is later split into one vector of grouped idqs.
				sIdqListInAllGroups += FIELD_VALUES_SEPARATOR + qg.getIdqlist();
				qgai = new QuestionnaireOrGroupArrayItem(qg);
				Vector<Integer> vOfIdqInGroup = getIdqListFromString(qg.getIdqlist());
				boolean questionnaireExist = false;
				// A group counts as shown when at least one of its idqs matches an enabled
				// questionnaire; the break leaves only the inner loop, which does not change that
				// outcome.
				for(Iterator<Integer>iterIdq = vOfIdqInGroup.iterator(); iterIdq.hasNext();) {
					int idqInGroup = iterIdq.next();
					for(Iterator<Questionnaire>iterIdqEnable = vOfEnabledQuestionnaire.iterator(); iterIdqEnable.hasNext();) {
						Questionnaire qe = iterIdqEnable.next();
						if (qe.getIdq() == idqInGroup){
							questionnaireExist = true;
							break;
						}
					}
				}
				// Add only group that are referred to one questionnaire enabled (if no questionnaire exists in one groups not add groups)  
				if (questionnaireExist)
					mAdapter.add(qgai);
			}
			
			// Retrive string list of questionnaires assigned to some group
			vOfIdqInGroups = getIdqListFromString(sIdqListInAllGroups);

			// Retrive main questionnaires
			// Enabled questionnaire
			Questionnaire externalSelectedQ = null;
			QuestionnaireExt externalSelectedQExt = null;

			DAOTabGenDef daoTgd = AppDb.getInstance().getDAOFactory().getDAOTabGenDef();
			DAOQuestionnairesExt daoQExt = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
			// Drafts of questionnaire count
			DAOQuestionnairesDrafts daoDrafts = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();

			// Get all tgd table set to use as counter
			Vector<String> vTgdNamesCounter = new Vector<String>();
			// Counter table names are lowercased so the lookup in getCounterFromTabGen ignores
			// case; a failure here is logged and the load goes on with whatever names were
			// collected.
			try {
				Vector<TabGenDef> vTgdCounter = daoTgd.getRecordUsedAsCounter();
				if (vTgdCounter != null){
					for (int i = 0; i < vTgdCounter.size(); i++) {
						TabGenDef tgDef = vTgdCounter.elementAt(i);
						vTgdNamesCounter.add(tgDef.getTabName().toLowerCase());
					}
				}
			}catch (Exception ETgCount) {
				Log.printException(this, ETgCount);
			}

			QuestionnaireExt qExt = null;
			// nQuestionnaires counts every enabled questionnaire, including those shown only
			// inside a group page.
			for (Iterator<Questionnaire>iter = vOfEnabledQuestionnaire.iterator(); iter.hasNext(); ) {
				Questionnaire questionnaire = iter.next();

				// Increment number of questionnaire counter
				nQuestionnaires++;
				
				// Add only questionnaires that are not referred to some group
				if (!vOfIdqInGroups.contains(questionnaire.getIdq())){
					// Get Ext
					try{
						// A missing or failing ext record gives a null ext, and the item is still
						// added.
						qExt = daoQExt.getRecord(questionnaire.getIdq());
					}catch(Exception EQExt){
						qExt = null;
						Log.printException(this, EQExt);
					}
					// Advanced parameters
					int recCount = getCounterFromTabGen(questionnaire.getIdq(), vTgdNamesCounter);
					// recCount is -1 when no counter table applies to this questionnaire.
					int recCountDraft = daoDrafts.getCountDraftsOfQuestionnaire(questionnaire.getIdq());
					
					// Add to grid view 
					QuestionnaireOrGroupArrayItem iai = new QuestionnaireOrGroupArrayItem(questionnaire, qExt, recCount, recCountDraft);
					mAdapter.add(iai);

					// Search external questionnaire
					if (App.getInstance().getExternalIdq() > 0 && App.getInstance().getExternalIdq() == questionnaire.getIdq()){
						// The external idq is matched only among ungrouped questionnaires, since
						// this check sits inside the not-in-group branch.
						externalSelectedQ = questionnaire;
						externalSelectedQExt =  qExt;
					}
				}
			}

			// Fill list view
			questionnairesAndGroupsMainList.setAdapter(mAdapter);
			questionnairesAndGroupsMainList.setOnItemClickListener(this);
			questionnairesAndGroupsMainList.setOnItemLongClickListener(this);

			// Open questionnaire if external is required
			if (externalSelectedQ != null){
				// On later resumes the external questionnaire is not started again; the screen
				// finishes instead.
				if (firstTimeShow){
					firstTimeShow = false;
					startDataCollection(null, externalSelectedQ, externalSelectedQExt);
				}else{
					finish();
				}
			}
		}catch (Exception E){
			Log.printException(this, E);
		}
	}
	

	// Load questionnaire of group 
	private void loadQuestionnaireOfGroup() {
		// Remove all element in sub grid view
		questionnairesSubList.removeAllViewsInLayout();

		// Set adapter
		QuestionnaireAndGroupIconArrayAdapter adapter = new QuestionnaireAndGroupIconArrayAdapter(this, R.layout.row_data_collection_choice);
		
		// Get db objects

		DAOTabGenDef daoTgd = AppDb.getInstance().getDAOFactory().getDAOTabGenDef();
		DAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
		DAOQuestionnairesExt daoQExt = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
		// Drafts of questionnaire count
		DAOQuestionnairesDrafts daoDrafts = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();

		// Get all tgd table set to use as counter
		Vector<String> vTgdNamesCounter = new Vector<String>();
		// Same counter-table lookup as the main load, so counts on both pages use the same rule.
		try {
			Vector<TabGenDef> vTgdCounter = daoTgd.getRecordUsedAsCounter();
			if (vTgdCounter != null){
				for (int i = 0; i < vTgdCounter.size(); i++) {
					TabGenDef tgDef = vTgdCounter.elementAt(i);
					vTgdNamesCounter.add(tgDef.getTabName().toLowerCase());
				}
			}
		}catch (Exception E){
			Log.printException(this, E);
		}

		// Retrive questionnaires of the selected group
		try {
			// Enabled questionnaire
			QuestionnaireExt qExt = null;
			// Items follow the DAO's order of enabled questionnaires, not the order of the group's
			// idq list, and group idqs that are not enabled are left out.
			Vector<Questionnaire> vOfEnableQuestionnaires = daoQ.getEnabledQuestionnaire();
			for(Iterator<Questionnaire>iter = vOfEnableQuestionnaires.iterator(); iter.hasNext();) {
				Questionnaire enableQuestionnaire = iter.next();

				if (vOfIdqOfSelectedGroup.contains(enableQuestionnaire.getIdq())){
					// Get Ext
					try{
						qExt = daoQExt.getRecord(enableQuestionnaire.getIdq());
					}catch (Exception EQExt){
						qExt = null;
						Log.printException(this, EQExt);
					}
					// Advanced parameters
					int recCount = getCounterFromTabGen(enableQuestionnaire.getIdq(), vTgdNamesCounter);
					int recCountDraft = daoDrafts.getCountDraftsOfQuestionnaire(enableQuestionnaire.getIdq());
					
					QuestionnaireOrGroupArrayItem iai = new QuestionnaireOrGroupArrayItem(enableQuestionnaire, qExt, recCount, recCountDraft);
					adapter.add(iai);
				}
			}

			// Fill list view
			questionnairesSubList.setAdapter(adapter);
			questionnairesSubList.setOnItemClickListener(this);
			questionnairesSubList.setOnItemLongClickListener(this);
		
		}catch(Exception E){
			Log.printException(this, E);
		}
	}		
	
	// Reopen last questionnaire if it is set to auto reopen
	private void reopenLastQuestionnaireIfNecessary(){
		// Get last viewed questionnaire
		int lastViewdQuestionnaire = AppParams.getInstance().getIntValue("lastquestionnaire");
		
		// Retrive main questionnaires
		try{
			// The first enabled questionnaire that matches the stored idq and whose ext allows
			// auto reopen is started; once its checks pass, startDataCollection resets the stored
			// idq to 0, so the reopen does not repeat on the next resume.
			DAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
			DAOQuestionnairesExt daoQExt = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
			// Enabled questionnaire
			Vector<Questionnaire> vOfEnableQuestionnaires = daoQ.getEnabledQuestionnaire();
			for(Iterator<Questionnaire>iter = vOfEnableQuestionnaires.iterator(); iter.hasNext();) {
				Questionnaire enableQuestionnaire = iter.next();
				try{
					// A failing ext lookup is logged and only skips that questionnaire, so the
					// scan goes on.
					QuestionnaireExt qExt = daoQExt.getRecord(enableQuestionnaire.getIdq());
					if (qExt != null && qExt.isAutoReopen() && enableQuestionnaire.getIdq() == lastViewdQuestionnaire){
						startDataCollection(null, enableQuestionnaire, qExt);
						break;
					}
				}catch (Exception EqExt){
					Log.printException(this, EqExt);
				}
			}
		}catch (Exception E){
			Log.printException(this, E);
		}		
	}

	
	// Get record count of the first counter table used as lookup table by a question of the questionnaire
	private int getCounterFromTabGen(int idq, Vector vTgdCounter){
		// Stays -1 when the counter list is empty, no question qualifies, or an exception is
		// logged.
		int iRet = -1;
		
		try{
			if (vTgdCounter.size() > 0){
				Vector vQuestions = AppDb.getInstance().getDAOFactory().getDAOQuestions().getQuestionsOfQuestionnaire(idq);
				int s = vQuestions.size();
				for (int i = 0; i < s; i++) {
					Question q = (Question) vQuestions.elementAt(i);
					// Only questions with one of these macro types are checked, in question order;
					// the first whose lookup table is a counter table decides the result, e.g.
					// counter list ['customers'] and lookup 'Customers' returns that table's
					// record count.
					if (q.getMacroTipo() == 6 || q.getMacroTipo() == 9
							|| q.getMacroTipo() == 8 || q.getMacroTipo() == 7){
						String tabGenName = q.getLookupTableName();
						if (vTgdCounter.contains(tabGenName.toLowerCase())){
							iRet =  AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecordCount(tabGenName);
							break;
						}
					}
				}
			}
		}catch (Exception E){
			Log.printException(this, E);
		}

		return iRet;		
	}
	
	private void backOrExitActionPerformed() {
		// Back flips to the main page only from a group page with a selected group; anywhere else
		// it asks to exit.
		if (flip.getDisplayedChild() == APPS_PAGE_INDEX && vOfIdqOfSelectedGroup.size() > 0){
			flipToPage(GROUPS_PAGE_INDEX);
		}else{
			String exitMsg = getString(R.string.exitDialog);
			String pExitMessage = AppParams.getInstance().getStringValue("guicustomexitmessage");
			// An empty custom message keeps the default exit text.
			if (pExitMessage.length() > 0)
				exitMsg = pExitMessage;
			// The positive button of this dialog is handled in onPositiveDialogButtonClick by its
			// id.
			showDialog(DIALOG_EXIT_ID, "Smart CRM", exitMsg, getString(R.string.yes), getString(R.string.no));
		}
	}
	
	private void flipToPage(int index){
		// The flip animation is started before the displayed child is switched, and its listener
		// callbacks do nothing.
		AnimationFactory.flipTransition(flip, AnimationFactory.FlipDirection.RIGHT_LEFT, new FlipAnimationListener() {
			@Override
			public void onAnimationStart() {
			}
			@Override
			public void onAnimationEnd() {
			}
		});
		flip.setDisplayedChild(index);
	}
	
	 public void onTitleBarRightClick(View v){
		// Closes this screen only when loginType is not 3 and an admin is logged in; any other
		// case shows the About dialog.
		if (loginType != 3 && App.getInstance().isAdminUserLogged()){
			// Close current form
			Log.println("Call super finish");
			finish();
		}else{
			// Show about dialog form
			AboutDialog aDlg = new AboutDialog(this);
			aDlg.show();
		}
	 }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QuestionnaireOrGroupArrayItem iai = (QuestionnaireOrGroupArrayItem) parent.getItemAtPosition(position);
		// Items of type 2 are handled as questionnaires and type 1 as groups; other types do
		// nothing.
		if (iai.getType() == 2){
			// Questionnaire
			// Sync process in progress test
			AppSyncProcess asp = AppSyncProcess.getInstance();
			// No collection starts while a sync is running; the user gets a wait message instead.
			if (!asp.isSyncNow()){
				// Get Idq/idqExt
				Questionnaire selectedQ = iai.getQ();
				QuestionnaireExt selectedQExt = iai.getQExt();
				// Start data collection
				startDataCollection(null, selectedQ, selectedQExt);
			}else{
				showMessage(getString(R.string.msgSyncWait));
			}
		}else if (iai.getType() == 1){
			// Group: fill new gridview
			QuestionnaireOrGroupArrayItem qgai = (QuestionnaireOrGroupArrayItem) parent.getItemAtPosition(position);
			vOfIdqOfSelectedGroup.clear();
			// The group's idq list must be set before loadQuestionnaireOfGroup reads it, and the
			// flip comes only after the group grid is filled.
			vOfIdqOfSelectedGroup = getIdqListFromString(qgai.getQuestionnaireGroup().getIdqlist());
			// Reload questionnaire of group 
			loadQuestionnaireOfGroup();
			flipToPage(APPS_PAGE_INDEX);
		}
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		QuestionnaireOrGroupArrayItem iai = (QuestionnaireOrGroupArrayItem) parent.getItemAtPosition(position);
		final Questionnaire selectedQ = iai.getQ();
		// Only questionnaire items open the drafts picker; for them the long press is consumed, so
		// no normal click follows.
		if (iai.getType() == 2){
			QuestionnaireDraftsPickerDialog draftDlg = new QuestionnaireDraftsPickerDialog(this, selectedQ.getIdq(), new QuestionnaireDraftsPickerDialogListener() {
				@Override
				public void onDraftSelected(QuestionnaireDraft draft) {
					try{
						DAOQuestionnairesExt daoQExt = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
						// The ext is looked up by the draft's own idq, and no Questionnaire object
						// is passed because the draft path does not use it.
						QuestionnaireExt qExt = daoQExt.getRecord(draft.getIdq());
						startDataCollection(draft, null, qExt);
					}catch(Exception E){
						Log.printException(this, E);
					}
				}
			});
			draftDlg.show();
		}
		// The long press is reported as consumed only for questionnaire items.
		return iai.getType() == 2;
	}

	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is always consumed here, so the default finish never runs; leaving goes through the
        // exit dialog or a group flip.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	backOrExitActionPerformed();
        	handled = true;
        }
        if (!handled) {
        	handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
		switch (id) {
		// Confirming the exit dialog finishes the activity; the negative button does nothing.
		case DIALOG_EXIT_ID:
			finish();
			break;
		}
	}
	
	@Override
	public void onNegativeDialogButtonClick(int id) {
	}
	
	
	private Vector<Integer> getIdqListFromString(String sIdqList) {
		Vector<Integer> vOfIdq = new Vector<Integer>();
		// Each token between separators is converted with NumberUtil into one idq, e.g. '3|5|8'
		// gives [3, 5, 8].
		StringTokenizer stk = new StringTokenizer(sIdqList, FIELD_VALUES_SEPARATOR);
		while (stk.hasMoreElements()) {
			int idq = NumberUtil.convertStringToInteger(stk.nextString());
			vOfIdq.add(idq);
		}
		return vOfIdq;
	}	
	

    @Override
    protected void startDataCollection(QuestionnaireDraft draft, Questionnaire selectedQ, QuestionnaireExt selectedQExt){
    	// Check if all readiness condition are satisfied

    	Log.println(this.getClass().getName() + " classname: " + FrmQuestion.class.getName());
    	
    	try{
    		// Both checks start as passed and are cleared only when a required condition fails.
    		boolean doneNTP = true;
    		boolean doneAntennaGPSRequired = true;

    		AppDateTime.DateTimeData dttm = AppDateTime.getInstance().getCurrentDateTime();
    		// The start time stamp is taken before the checks and passed to the data collection it
    		// starts.
    		long startDataCollectionTs = AppDateTime.getTimeStampFromDate(dttm.getDate());
    		
    		// NTP check
    		boolean ntpRequired = true;
    		// NTP is required only when the parameter is positive; e.g. with it at 1 and a clock
    		// not from NTP, doneNTP stays false and the NTP error is shown.
    		if (AppParams.getInstance().getIntValue("ntpdatetimerequired") <= 0)
    			ntpRequired = false;
    		if (!dttm.isNtp()){
    			doneNTP = false;
    			if (!ntpRequired)
    				doneNTP = true;
    		}else{
    			Log.println("Using datetime from ntp : " + dttm);
    		}

        	// GPS check
        	if (selectedQExt != null && selectedQExt.isGPSAntennaOnRequiredToOpen()){
        		// GPS is checked only when an ext exists and requires the antenna to be on before
        		// opening.
        		AppGpsProcess gpsP = AppGpsProcess.getInstance();
        		if (!gpsP.isGpsProviderEnabled()){
        			doneAntennaGPSRequired = false;
        		}
        	}
    		if(doneNTP && doneAntennaGPSRequired){
        		// A draft takes priority over selectedQ; after starting, lastquestionnaire is set
        		// to 0 so reopenLastQuestionnaireIfNecessary does not start the same questionnaire
        		// again.
        		AppDataCollection currentDataCollection = AppDataCollection.getInstance();
        		// Start data collection
        		if (draft != null)
        			currentDataCollection.startDraftDataCollection(draft, startDataCollectionTs);
        		else
        			currentDataCollection.startNewDataCollection(selectedQ.getIdq(), startDataCollectionTs);

        		// Reset last questionnaire
            	AppParams.getInstance().setValue("lastquestionnaire", 0);
        		// Start question form
        		showForm(FrmQuestion.class, true, false);
    		}else{
    			// When both checks fail, only the NTP message is shown.
    			if (!doneNTP)
    				showMessage(getString(R.string.msgNtpErrror));
    			else if (!doneAntennaGPSRequired)
    				showMessage(getString(R.string.msgGpsAntennaRequiredErrror));
    		}
    	}catch (Exception e) {
    		// Errors are only logged; the user sees no message and no form opens.
    		Log.printException("FrmSelectQuestionnaire.onTimer", e);
    	}
    }	

    
}
