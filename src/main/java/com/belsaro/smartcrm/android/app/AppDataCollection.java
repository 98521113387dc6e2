/*
 * Runs one questionnaire interview at a time through a single shared instance, from loading the
 * questions to saving the answers. startNewDataCollection loads the questionnaire's questions into
 * an ordered vector plus lookup tables. nextQuestion validates the displayed answer, runs the
 * branching conditions of functional (macro type 10) questions, and moves to the next displayed
 * question while recording each step in hsStepIdx. prevQuestion walks those steps back, and
 * storeDataCollection writes the answers of visited questions through the DAOs. The whole state
 * can be saved to a draft file with writeObject and restored with readObject, and an optional
 * timer from the "interviewtimeout" parameter notifies the listener.
 */
package com.belsaro.smartcrm.android.app;

import android.app.Activity;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.dao.DAOAnswers;
import com.belsaro.smartcrm.android.dao.DAOAnswersExt;
import com.belsaro.smartcrm.android.dao.DAOQuestionnairesDrafts;
import com.belsaro.smartcrm.android.model.Answer;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.AnswerGroup;
import com.belsaro.smartcrm.android.model.GpsData;
import com.belsaro.smartcrm.android.model.PhotoToSend;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.Questionnaire;
import com.belsaro.smartcrm.android.model.QuestionnaireDraft;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenExt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Its private writeObject/readObject are also called directly on plain object streams. Those
 * streams then hold only the listed field values in a fixed order, so both methods must always
 * change together.
 */
public class AppDataCollection implements Serializable
{
	private static final long serialVersionUID = 1715573310875973767L;
	
	/**
	 * Action keywords matched case-sensitively by doAction; any other action string, including an
	 * empty one, keeps doAction's default of advancing with NEXT_OK.
	 */
	private static final String AZIONE_GOTO = "GOTO";
	private static final String AZIONE_ENDQOK = "ENDQOK";
	private static final String AZIONE_ENDQNOOK = "ENDQNOOK";
	private static final String AZIONE_MSGBLOCK = "MSGBLOCK";
	private static final String AZIONE_MSGINFO = "MSGINFO";

	/**
	 * Condition keywords compared case-sensitively against getCondizione() in nextQuestion.
	 */
	private static final String CONDIZIONE_IFEQUAL = "IFEQUAL";
	private static final String CONDIZIONE_IFNOTEQUAL = "IFNOTEQUAL";
	private static final String CONDIZIONE_GREATER = "GREATER";
	private static final String CONDIZIONE_LESS = "LESS";
	private static final String CONDIZIONE_BETWEEN = "BETWEEN";
	private static final String CONDIZIONE_CONTAINS = "CONTAINS";
	private static final String CONDIZIONE_ANSWERED = "ANSWERED";
	private static final String CONDIZIONE_ALWAYS = "ALWAYS";
	private static final String CONDIZIONE_EXISTINTABLE = "EXISTINTABLE";

	/**
	 * When condizionep2 of a CONTAINS condition starts with this prefix (compared in lower case),
	 * the prefix is stripped and whole lookup tokens must match instead of their "|"-split pieces.
	 */
	private static final String PREFIX_LOOKUP_FIND_EQUAL_VALUE = "EQUALS_";

	private static final String EMPTY_ANSWERS_CODE = "";

	/**
	 * Stored as the answer value when the real values live in AnswerExt rows;
	 * getTabgenKeyInAnswerOfQuestion recognises answers by this exact value.
	 */
	private static final String ANSWER_VALUE_FOR_ANSWERS_EXT = "[[#ext#]]";
	
	private static final String LOOKUP_APP_SEPARATOR="<<>>";
	private static final String LOOKUP_KEY_FIELD_VALUE_SEPARATOR="||";
	/**
	 * Record format read and written by getLookupAcqAnswerAsHashTable and
	 * getLookupAcqAnswerAsString: value/TGK=keyTGK/, with records joined by /0/.
	 */
	private static final String LOOKUP_RECORD_KEY_START="/TGK=";
	private static final String LOOKUP_RECORD_KEY_END="TGK/";
	private static final String LOOKUP_RECORD_SEPARATOR="/0/";
	
	
	/**
	 * Result codes handed to the caller in NextReturnData. NEXT_GOTO is also read inside
	 * nextQuestion to trigger the jump to a target question.
	 */
	public static final int NEXT_OK=1;
	public static final int NEXT_REQUIRED=2;
	public static final int NEXT_MSGBLOCK=3;
	public static final int NEXT_MSGINFO=4;
	public static final int NEXT_ENDQOK=5;
	public static final int NEXT_ENDQNOOK=6;
	public static final int NEXT_INVALIDVALUE=7;
	public static final int NEXT_ANSWERALREADYEXIST=8;
	public static final int NEXT_GOTO=50;

	/**
	 * Result of doAction: whether nextQuestion should move on, which NEXT_ code to report, and the
	 * action parameter p1, which is a GOTO target idd or a message text.
	 */
	private class DoActionData
	{
		private boolean next;
		private int code;
		private String p1;

		public DoActionData(boolean next_, int code_,String p1Action_)
		{
			next = next_;
			code = code_;
			p1 = p1Action_;
		}
		public void setNext(boolean b)
		{
			next = b;
		}
		public void setCode(int i)
		{
			code = i;
		}
		public boolean getNext()
		{
			return next;
		}
		public int getCode()
		{
			return code;
		}
		public String getP1()
		{
			return p1;
		}

		@Override
		public String toString() {
			return "DoActionData [next=" + next + ", code=" + code + ", p1=" + p1 + "]";
		}
		
	}
	
	/**
	 * Value returned by nextQuestion; nextQuestion always passes null for returnParam2.
	 */
	public class NextReturnData {
		private int returnCode;
		private int returnParam1; // attualmente il parametro 1 non viene mai utilizzato, va sempre a -1.
		private String returnParam2;

		public NextReturnData(int returnCode, int returnParam1, String returnParam2) {
			super();
			this.returnCode = returnCode;
			this.returnParam1 = returnParam1;
			this.returnParam2 = returnParam2;
		}

		public int getReturnCode() {
			return returnCode;
		}

		public int getReturnParam1() {
			return returnParam1;
		}

		public String getReturnParam2() {
			return returnParam2;
		}
		
	}
	
	/**
	 * dataCollectionStatus becomes IN_PROGRESS only in the two start methods; store, abort and
	 * draft saving set it back to CLOSED.
	 */
	public static final int STATUS_DATACOLLECTION_IN_PROGRESS=1;
	public static final int STATUS_DATACOLLECTION_CLOSED=2;

	/**
	 * Singleton slot: filled lazily by getInstance and overwritten by readObject with the instance
	 * that was restored.
	 */
	private static AppDataCollection me=null;
	private Questionnaire currentQuestionnaire=null;
	private QuestionnaireExt currentQuestionnaireExt=null;

	private Question currentQuestion=null; // looked condition and question
	private Question currentQuestionView=null; // visualized question
	private AnswerGroup currentAnswerGroup=null;
	
	private Vector<Question> vectorOfOrderedQuestions=null; // vector of questions. Contains all questions for the questionnaire. Questions with macroType=10 are considered. 
	private Hashtable<Integer, Question> hsIddQuestions=null; // hastable to access question with idd
	private Hashtable<Integer,Integer> hsQuestionsIDs=null; // questions index ques_idx, question idd
	/**
	 * Step 0 always maps to question index 0; later steps are added only for displayed questions,
	 * so the keys stay contiguous from 0.
	 */
	private Hashtable<Integer,Integer> hsStepIdx=null; // step index collection, question index
	private int idxCurrentStep=0; // item of the hsStepIdx
	private int idxCurrentQuestion=0; // index of the checked question inside vectorOfOrderedQuestions
	private int idxCurrentQuestionView=0; // index of the visualized question inside vectorOfOrderedQuestions
	/**
	 * Equals size-1, so it is -1 when the questionnaire has no questions; getNumOfQuestions adds 1
	 * back.
	 */
	private int idxLastQuestion=0; // last element of the question vector

	/**
	 * Taken from the "answersgroup" id sequence on each start, including a start from a draft.
	 */
	private int currentIterviewID=0; // current answergroup IDG
	private int dataCollectionStatus=STATUS_DATACOLLECTION_CLOSED;
	private String messageBoxText=""; // text for MSGBOX and MSGINFO condition
	/**
	 * Lowest step prevQuestion may return to; above 0 only when leading functional questions were
	 * evaluated at start.
	 */
	private int idxFirstStep=0;
	
	/**
	 * Listener that receives onDataCollectionTimeout from the timer task.
	 */
	private AppDataCollectionListener cil=null;
	private Timer tmrTimeOut=null;
	

	/**
	 * Only read and written through its getter and setter; writeObject does not persist it, so a
	 * restore keeps the value this instance already had.
	 */
	private int lastDataCollectionIdq=-1;
	
	/**
	 * Reached only through getInstance, so the containers exist before any start method clears
	 * them.
	 */
	private AppDataCollection()
	{
		_init(true);
	}

	/**
	 * With create false (called from readObject) the containers are not allocated, because
	 * readObject assigns all of them from the stream right after.
	 */
	private void _init(boolean create)
	{
		if(create)
		{
			vectorOfOrderedQuestions=new Vector();
			hsIddQuestions=new Hashtable();
			hsQuestionsIDs=new Hashtable();
			hsStepIdx=new Hashtable();
		}
			
		Log.println("AppDataCollection - "+(create ? "Created" : "Initialized")+" succesfuly.");
	}
	
	/**
	 * Creates the instance on the first call; later calls return the same object until readObject
	 * replaces it.
	 */
	public static AppDataCollection getInstance()
	{
		if(me==null)
		{
			me=new AppDataCollection();
		}

		return me;
	}
	
	/**
	 * Writes only the state fields, in writeObject's order, into a byte buffer; _testDeserialize
	 * is its matching reader.
	 */
	public ByteArrayOutputStream _testSerialize() throws Exception
	{
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(out);
	    writeObject(oos);
	    oos.close();
	    return(out);
	}
	
	/**
	 * Reads the buffer into this instance; through readObject this also restarts the timeout and
	 * makes this object the singleton.
	 */
	public void _testDeserialize(ByteArrayOutputStream out) throws Exception
	{
	    byte[] pickled = out.toByteArray();
	    InputStream in = new ByteArrayInputStream(pickled);
	    ObjectInputStream ois = new ObjectInputStream(in);
	    readObject(ois);
	}

	/**
	 * Must read in exactly the order writeObject writes. The int fields arrive as boxed Integer
	 * objects because writeObject autoboxes them, hence the casts.
	 */
	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException
	{
		_init(false);
		
		currentQuestionnaire=(Questionnaire) aInputStream.readObject();
		currentQuestionnaireExt=(QuestionnaireExt) aInputStream.readObject();
		currentQuestion=(Question) aInputStream.readObject();
		currentQuestionView=(Question) aInputStream.readObject();
		currentAnswerGroup=(AnswerGroup) aInputStream.readObject();
		
		vectorOfOrderedQuestions=(Vector) aInputStream.readObject();
		hsIddQuestions=(Hashtable) aInputStream.readObject();
		hsQuestionsIDs=(Hashtable) aInputStream.readObject();
		hsStepIdx=(Hashtable) aInputStream.readObject();
		idxCurrentStep=(Integer) aInputStream.readObject();
		idxCurrentQuestion=(Integer) aInputStream.readObject();
		idxCurrentQuestionView=(Integer) aInputStream.readObject();
		idxLastQuestion=(Integer) aInputStream.readObject();
		currentIterviewID=(Integer) aInputStream.readObject();
		dataCollectionStatus=(Integer) aInputStream.readObject();
		messageBoxText=(String) aInputStream.readObject();
		idxFirstStep=(Integer) aInputStream.readObject();

		// start timout if set
		int datacollectionTimeoutMs=AppParams.getInstance().getIntValue("interviewtimeout")*1000;
		// The parameter is in seconds, e.g. 300 becomes 300000 ms; 0 or less starts no timer, and
		// a restore starts a full new interval.
		if(datacollectionTimeoutMs>0)
		{
			startTimeoutTimer(datacollectionTimeoutMs);
		}
		
		// set singleton variable -> me!
		me=this;
	}

	/**
	 * Writes the questionnaire, the questions with their answers, the step maps and the indexes.
	 * The listener, the timer and lastDataCollectionIdq are not written.
	 */
	private void writeObject(ObjectOutputStream aOutputStream) throws IOException
	{
		Log.println("Serializing data collection... start");

		aOutputStream.writeObject(currentQuestionnaire);
		aOutputStream.writeObject(currentQuestionnaireExt);
		aOutputStream.writeObject(currentQuestion);
		aOutputStream.writeObject(currentQuestionView);
		aOutputStream.writeObject(currentAnswerGroup);

		aOutputStream.writeObject(vectorOfOrderedQuestions);
		aOutputStream.writeObject(hsIddQuestions);
		aOutputStream.writeObject(hsQuestionsIDs);
		aOutputStream.writeObject(hsStepIdx);
		aOutputStream.writeObject(idxCurrentStep);
		aOutputStream.writeObject(idxCurrentQuestion);
		aOutputStream.writeObject(idxCurrentQuestionView);
		aOutputStream.writeObject(idxLastQuestion);
		aOutputStream.writeObject(currentIterviewID);
		aOutputStream.writeObject(dataCollectionStatus);
		aOutputStream.writeObject(messageBoxText);
		aOutputStream.writeObject(idxFirstStep);

		Log.println("Serializing data collection... done");
	}
	
	/**
	 * Takes the else action pair when doElse is true, otherwise the main pair. GOTO keeps next
	 * true so nextQuestion jumps to the question whose idd is p1. ENDQOK and ENDQNOOK stop.
	 * MSGBLOCK stops and MSGINFO continues, both storing p1 as message text.
	 */
	private DoActionData doAction(boolean doElse)
	{
		String azione=(doElse ? currentQuestion.getAzioneelse() : currentQuestion.getAzione());
		String p1=(doElse ? currentQuestion.getAzioneelsep1() : currentQuestion.getAzionep1());
		DoActionData Ret=new DoActionData(true,NEXT_OK,p1); // default is do next

		if(azione.equals(AZIONE_GOTO))
		{
			Ret.setNext(true);
			Ret.setCode(NEXT_GOTO);
		}
		else if(azione.equals(AZIONE_ENDQOK))
		{
			Ret.setNext(false);
			Ret.setCode(NEXT_ENDQOK);
		}
		else if(azione.equals(AZIONE_ENDQNOOK))
		{
			Ret.setNext(false);
			Ret.setCode(NEXT_ENDQNOOK);
		}
		else if(azione.equals(AZIONE_MSGBLOCK))
		{
			messageBoxText=p1; // get the message from the condition
			Ret.setNext(false);
			Ret.setCode(NEXT_MSGBLOCK);
		}
		else if(azione.equals(AZIONE_MSGINFO))
		{
			messageBoxText=p1; // get the message from the condition
			Ret.setNext(true);
			Ret.setCode(NEXT_MSGINFO);
		}
		return Ret;
	}
	
	/**
	 * Can be called repeatedly; the field is nulled so a later start creates a fresh Timer.
	 */
	private void cancelTimeoutTimer()
	{
		if(tmrTimeOut!=null)
		{
			tmrTimeOut.cancel();
			tmrTimeOut=null;
		}
	}
	
	/**
	 * One-shot schedule on a new Timer; the previous one is cancelled first so only one timeout is
	 * pending.
	 */
	private void startTimeoutTimer(int intervalMs)
	{
		cancelTimeoutTimer(); // if old running -> cancel
		
		tmrTimeOut=new Timer();
		tmrTimeOut.schedule(new TmrTimeOutTask(), intervalMs);
	}
	
	/**
	 * Runs on the Timer's own thread, not the UI thread. If no listener is set when it fires,
	 * nothing happens and the field keeps the spent timer until the next cancel.
	 */
	private class TmrTimeOutTask extends TimerTask 
	{

		@Override
		public void run() 
		{
			if(cil!=null) // check if listener exist
			{
				cancelTimeoutTimer();
				cil.onDataCollectionTimeout();
			}
		}
	}
	
	// data collection listener
	public void setDataCollectionListener(AppDataCollectionListener cil)
	{
		this.cil=cil;
	}
	
	// start new data collection
	public void startNewDataCollection(int idq,long startTimeStamp) throws Exception
	{
		// Stops any pending timeout of the previous interview before the containers are reused.
		abortDataCollection(); // abort the curren data collection
		vectorOfOrderedQuestions.removeAllElements();
		hsIddQuestions.clear();
		hsQuestionsIDs.clear();
		hsStepIdx.clear();
		
		idxCurrentQuestion=0;
		idxCurrentQuestionView=0;
		idxLastQuestion=0;
		idxCurrentStep=0;
		idxFirstStep=0;
		dataCollectionStatus=STATUS_DATACOLLECTION_IN_PROGRESS;
		messageBoxText="";
		currentIterviewID=AppDb.getInstance().getDAOFactory().getDaoUuid().getNext("answersgroup");

		currentQuestionnaire=AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecord(idq);
		currentQuestionnaireExt=AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt().getRecord(idq);

		// The end time starts as "0"; storeDataCollection replaces it with the real end timestamp.
		currentAnswerGroup=new AnswerGroup(idq,currentIterviewID,String.valueOf(startTimeStamp),"0");

		boolean firstIsMacroTipoFunzionale=false;
		// The DAO's order becomes the navigation order: the next index always follows this vector.
		Vector vq=AppDb.getInstance().getDAOFactory().getDAOQuestions().getQuestionsOfQuestionnaire(idq);
		int numOfQuestions=vq.size();
		// Pre-sizing lets each element be placed by index without growing the vector one element
		// at a time.
		vectorOfOrderedQuestions.setSize(numOfQuestions); // set numOfQuestions to the question vector - faster!
		for(int i=0;i<numOfQuestions;i++)
		{
			Question q=(Question)vq.elementAt(i);
			vectorOfOrderedQuestions.setElementAt(q, i);
			hsIddQuestions.put(q.getIdd(), q);
			if(i==0) // the first question becomes the current one
			{
				if(q.getMacroTipo()==10) // functional macro type
				{
					firstIsMacroTipoFunzionale=true;
				}
				else
				{
					firstIsMacroTipoFunzionale=false;
				}
				currentQuestion=q;
				currentQuestionView=currentQuestion;
				hsStepIdx.put(idxCurrentStep, i);
			}
			// Maps every index, functional questions included, to its idd.
			hsQuestionsIDs.put(i, q.getIdd()); // put the idd of the question
		}
		idxLastQuestion=vectorOfOrderedQuestions.size()-1;
		
		// run future macroType functional steps
		if(firstIsMacroTipoFunzionale)
		{
			nextQuestion(); // evaluate the conditions of the leading functional questions
			idxFirstStep=idxCurrentStep;
		}

		// start timout if set
		int datacollectionTimeoutMs=AppParams.getInstance().getIntValue("interviewtimeout")*1000;
		if(datacollectionTimeoutMs>0)
		{
			startTimeoutTimer(datacollectionTimeoutMs);
		}
	}
	
	// create/restore data collection from draft
	public void startDraftDataCollection(QuestionnaireDraft draft,long startTimeStamp) throws Exception
	{
		abortDataCollection(); // abort the curren data collection
		DAOQuestionnairesDrafts daoDraft=AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();
		daoDraft.deleteRecord(draft); // delete draft from db
		
		FileInputStream fis=App.getInstance().openFileInput(draft.getDraftFileName());
		try
		{
		    ObjectInputStream ois = new ObjectInputStream(fis);
		    readObject(ois);
		}
		finally
		{
			fis.close();
		}
	    // Set after the restore so that the restored id is replaced by a new one from the
	    // sequence.
	    currentIterviewID=AppDb.getInstance().getDAOFactory().getDaoUuid().getNext("answersgroup");
	    dataCollectionStatus=STATUS_DATACOLLECTION_IN_PROGRESS;
	}
	
	public int getCurrentId()
	{
		return(currentIterviewID);
	}
	
	public Questionnaire getCurrentQuestionnaire()
	{
		return(currentQuestionnaire);
	}
	
	public QuestionnaireExt getCurrentQuestionnaireExt()
	{
		return(currentQuestionnaireExt);
	}

	/**
	 * Returns the displayed question, not the one whose conditions were last checked. It first
	 * caches answer items (when idri is not 0) and, for macro types 8 and 9, the tabgen
	 * acquisition rows on the Question, so later calls skip the database. Database errors are
	 * logged and the question is still returned.
	 */
	public Question getCurrentQuestion()
	{
		try
		{
			if(currentQuestionView.getIdri()!=0)
			{
				if(currentQuestionView.getAvailableAnswerItems()==null)
				{
					Vector availableAnswerItems=AppDb.getInstance().getDAOFactory().getDAOAnswersItems().getAvailableAnswerItems(currentQuestionView.getIdri());
					currentQuestionView.setAvailaAnswerItems(availableAnswerItems);
				}
			}
			
			if(currentQuestionView.getMacroTipo()==8 || currentQuestionView.getMacroTipo()==9)
			{
				int idgracq=0;
				try
				{
					// azionep1 holds the acquisition group id; text that does not parse leaves 0.
					idgracq=Integer.parseInt(currentQuestionView.getAzionep1());
				}
				catch(NumberFormatException NFE)
				{
					
				}
				if(currentQuestionView.getAvailableTabGenAcq()==null)
				{
					Vector avaiableTabGenAcq=AppDb.getInstance().getDAOFactory().getDAOTabGenAcq().getAvailableTabGenAcq(idgracq);
					currentQuestionView.setAvailableTabGenAcq(avaiableTabGenAcq);
				}
			}
		}
		catch(Exception E)
		{
			Log.printException(this, E);
		}

		if(currentQuestionView!=null)
		{
			// Starts from the original description each time, so placeholders reflect the current
			// answers. Example: if question 12 is answered "5", "$VALOF_<12>" becomes "5"; an
			// unanswered question gives "".
			String qDescr=currentQuestionView.getOriginalDesc();
			if(qDescr.indexOf("$VALOF_")>=0)
			{
				StringTokenizer stk=new StringTokenizer(qDescr,"$VALOF_");
				while(stk.hasMoreElements())
				{
					String s=stk.nextString();
					if(s.startsWith("<"))
					{
						int idd=NumberUtil.convertStringToInteger(s.substring(1, s.indexOf(">")));
						if(idd>0)
						{
							String aVal=getAnswerValueOfQuestion(idd);
							qDescr=qDescr.replace("$VALOF_<"+idd+">", aVal);
						}
					}
				}
				currentQuestionView.setDesc(qDescr);
			}
		}

		return(currentQuestionView);
	}
	
	/**
	 * Text set by the last MSGBLOCK or MSGINFO action; only a new start clears it.
	 */
	public String getMessageBoxText()
	{
		return(messageBoxText);
	}
	
	// attenzione le macro di tipo funzionsale sono saltate da qui in poi
	public AppDataCollection.NextReturnData nextQuestion()
	{
		int iReturnCode=NEXT_OK;
		int iReturnParam1=-1;
		String sReturnParam2=null;
		
		boolean nextIsMacroTipoFunzionale=true;
		
		boolean doNext=true;
		DoActionData doActionData=null;
		
		// Evaluation always restarts from the displayed question, because currentQuestion may have
		// been left on a functional question by an earlier call or moved by prevQuestion.
		currentQuestion=currentQuestionView;
		idxCurrentQuestion=idxCurrentQuestionView;
		// steps after the current one are rebuilt while moving forward
		for(int k=idxCurrentStep+1;hsStepIdx.containsKey(k);k++) hsStepIdx.remove(k);

		// Read once from the displayed question; functional questions later in the loop compare
		// against this same value unless their condizioneval points elsewhere.
		String currentAnswerVal="";
		Vector currentAnswerValExt=new Vector();
		
		try
		{
			currentAnswerVal=StringUtil.trim(currentQuestion.getAnswer().getVal());
			currentAnswerValExt=currentQuestion.getVAnswersExt();
		}
		catch(Exception e)
		{
			// With no answer the value stays "", so a required question then fails with
			// NEXT_REQUIRED.
			Log.println("AppDataCollection.nextQuestion(): Question "+currentQuestion.getIdd()+" answer is null."); // TODO gestire i casi di domande non obbligatorie lasciate a vuoto!
		}
		
		// Runs once for a displayed question; it repeats only when the advance lands on another
		// functional question.
		while(nextIsMacroTipoFunzionale)
		{
			nextIsMacroTipoFunzionale=false;
			doActionData=null; // each step uses only its own action result
			
			// questi controlli vanno effettuati solo per le macro non di tipo funzionale
			boolean doCondizione=true;
			// Displayed questions get only validation here, never condition evaluation; functional
			// questions skip validation and go straight to their conditions.
			if(currentQuestion.getMacroTipo()!=10)
			{
				doCondizione=false;
				if(currentQuestion.getRequired()==1)
				{
					// remove the separator and find if there are not empty values in the answer			
					String sChkVal="";
					StringTokenizer stk=new StringTokenizer(currentAnswerVal,"|");
					while(stk.hasMoreElements())
					{
						sChkVal+=stk.nextString().trim();
					}
					// Types 6 and 8 count as unanswered when the value contains "00:00", even if
					// other text is present.
					if(currentQuestion.getTipo()==6 || currentQuestion.getTipo()==8)
					{
						if(sChkVal.indexOf("00:00")>=0)
						{
							doNext=false;
							iReturnCode=NEXT_REQUIRED;
						}
					}
					else if(sChkVal.length()<=0)
					{
						doNext=false;
						iReturnCode=NEXT_REQUIRED;
					}
				}
				
				// A limit of 0 or less is ignored, and an unparsable value counts as 0.0. Example:
				// rangeMin 1 and answer "0.5" give NEXT_INVALIDVALUE. This code overwrites
				// NEXT_REQUIRED when both checks fail.
				if(currentQuestion.getTipo()==4 || currentQuestion.getTipo()==5)
				{
					String sVal=currentAnswerVal;
					if(!sVal.equals(""))
					{
						double val=NumberUtil.convertStringToDouble(currentAnswerVal, 0.0);
						if(currentQuestion.getRangeMin()>0.0)
						{
							if(val<currentQuestion.getRangeMin())
							{
								doNext=false;
								iReturnCode=NEXT_INVALIDVALUE;
							}
						}
						if(currentQuestion.getRangeMax()>0.0)
						{
							if(val>currentQuestion.getRangeMax())
							{
								doNext=false;
								iReturnCode=NEXT_INVALIDVALUE;
							}
						}
					}
				}
				
				// multi-value answers: every value has to be inside the range
				if(currentQuestion.getTipo()==128 || currentQuestion.getTipo()==129 || currentQuestion.getTipo()==10 || currentQuestion.getTipo()==11)
				{
					String sVal=currentAnswerVal;
					if(!sVal.equals(""))
					{
						StringTokenizer stkVals=new StringTokenizer(sVal,"|");
						while(stkVals.hasMoreElements())
						{
							// Grid tokens are "idri-idi{v}" or "idi{v}": the value is inside the braces.
							String sItemVal=stkVals.nextString();
							// Example: token "3-7{12}" yields 12; with rangeMax 10 the value is
							// invalid and scanning stops at that token.
							if(sItemVal.indexOf("{")>=0) sItemVal=sItemVal.substring(sItemVal.indexOf("{")+1,sItemVal.indexOf("}"));
							double val=NumberUtil.convertStringToDouble(sItemVal, 0.0);
							if(currentQuestion.getRangeMin()>0.0)
							{
								if(val<currentQuestion.getRangeMin())
								{
									doNext=false;
									iReturnCode=NEXT_INVALIDVALUE;
									break;
								}
							}
							if(currentQuestion.getRangeMax()>0.0)
							{
								if(val>currentQuestion.getRangeMax())
								{
									doNext=false;
									iReturnCode=NEXT_INVALIDVALUE;
									break;
								}
							}
						}
					}
				}

			}

			if(doCondizione)
			{
				// check if the validity has to be done otherwise by this answer but by another or by a static value
				Question questionToCheck=null;
				// "Q_<idd>" compares against that question's answer, and a missing question or
				// answer gives "". "V_<text>" compares against the literal text. questionToCheck
				// stays null unless a Q_ reference with idd above 0 is given.
				String answerValToCheck=currentAnswerVal;
				Vector answerValExtToCheck=currentAnswerValExt;
				if(currentQuestion.getCondizioneval().startsWith("Q_"))
				{
					int idd=NumberUtil.convertStringToInteger(currentQuestion.getCondizioneval().substring(2),0);
					if(idd>0)
					{
						questionToCheck=(Question)hsIddQuestions.get(idd);
						try
						{
							answerValToCheck=StringUtil.trim(questionToCheck.getAnswer().getVal()); // Condizioneval is a question idd
							answerValExtToCheck=questionToCheck.getVAnswersExt();
						}
						catch(Exception e)
						{
							answerValToCheck="";
							answerValExtToCheck=new Vector();
						}
					}
				}
				else if(currentQuestion.getCondizioneval().startsWith("V_"))
				{
					answerValToCheck=currentQuestion.getCondizioneval().substring(2); // Condizioneval is a static value
					answerValExtToCheck=new Vector();
				}

				String condizione=currentQuestion.getCondizione();
				if(!condizione.equals("")) // mandatory! If condizione is not set, do not considerate any conditions
				{
					if(condizione.equals(CONDIZIONE_IFEQUAL))
					{
						// condizionep1 may also be "Q_<idd>"; if that question or its answer is
						// missing, the literal "Q_..." text stays as the operand.
						String sParam1=currentQuestion.getCondizionep1();
						if(sParam1.startsWith("Q_"))
						{
							int idd=NumberUtil.convertStringToInteger(sParam1.substring(2),0);
							if(idd>0)
							{
								Question question=(Question)hsIddQuestions.get(idd);
								try
								{
									sParam1=StringUtil.trim(question.getAnswer().getVal());
								}
								catch(Exception e)
								{
								}
							}
						}
						// Case-insensitive text match: a match runs the main action, otherwise the
						// else action runs.
						if(sParam1.equalsIgnoreCase(answerValToCheck))
						{
							doActionData=doAction(false);
						}
						else
						{
							doActionData=doAction(true);
						}
					}
					else if(condizione.equals(CONDIZIONE_IFNOTEQUAL))
					{
						String sParam1=currentQuestion.getCondizionep1();
						if(sParam1.startsWith("Q_"))
						{
							int idd=NumberUtil.convertStringToInteger(sParam1.substring(2),0);
							if(idd>0)
							{
								Question question=(Question)hsIddQuestions.get(idd);
								try
								{
									sParam1=StringUtil.trim(question.getAnswer().getVal());
								}
								catch(Exception e)
								{
								}
							}
						}
						if(!sParam1.equalsIgnoreCase(answerValToCheck))
						{
							doActionData=doAction(false);
						}
						else
						{
							doActionData=doAction(true);
						}
					}
					else if(condizione.equals(CONDIZIONE_GREATER))
					{
						// Operands that do not parse count as 0. Example: answer "7" and p1 "5"
						// give true, so the main action runs.
						double dAnswer=NumberUtil.convertStringToDouble(answerValToCheck,0);
						String sParam1=currentQuestion.getCondizionep1();
						if(sParam1.startsWith("Q_"))
						{
							int idd=NumberUtil.convertStringToInteger(sParam1.substring(2),0);
							if(idd>0)
							{
								Question question=(Question)hsIddQuestions.get(idd);
								try
								{
									sParam1=StringUtil.trim(question.getAnswer().getVal());
								}
								catch(Exception e)
								{
								}
							}
						}
						double dParam1=NumberUtil.convertStringToDouble(sParam1,0);
						if(dAnswer>dParam1)
						{
							doActionData=doAction(false);
						}
						else
						{
							doActionData=doAction(true);
						}
					}
					else if(condizione.equals(CONDIZIONE_LESS))
					{
						double dAnswer=NumberUtil.convertStringToDouble(answerValToCheck,0);
						String sParam1=currentQuestion.getCondizionep1();
						if(sParam1.startsWith("Q_"))
						{
							int idd=NumberUtil.convertStringToInteger(sParam1.substring(2),0);
							if(idd>0)
							{
								Question question=(Question)hsIddQuestions.get(idd);
								try
								{
									sParam1=StringUtil.trim(question.getAnswer().getVal());
								}
								catch(Exception e)
								{
								}
							}
						}
						double dParam1=NumberUtil.convertStringToDouble(sParam1,0);
						if(dAnswer<dParam1)
						{
							doActionData=doAction(false);
						}
						else
						{
							doActionData=doAction(true);
						}
					}
					else if(condizione.equals(CONDIZIONE_BETWEEN))
					{
						double dAnswer=NumberUtil.convertStringToDouble(answerValToCheck,0);
						String sParam1=currentQuestion.getCondizionep1();
						if(sParam1.startsWith("Q_"))
						{
							int idd=NumberUtil.convertStringToInteger(sParam1.substring(2),0);
							if(idd>0)
							{
								Question question=(Question)hsIddQuestions.get(idd);
								try
								{
									sParam1=StringUtil.trim(question.getAnswer().getVal());
								}
								catch(Exception e)
								{
								}
							}
						}
						String sParam2=currentQuestion.getCondizionep2();
						if(sParam2.startsWith("Q_"))
						{
							int idd=NumberUtil.convertStringToInteger(sParam2.substring(2),0);
							if(idd>0)
							{
								Question question=(Question)hsIddQuestions.get(idd);
								try
								{
									sParam2=StringUtil.trim(question.getAnswer().getVal());
								}
								catch(Exception e)
								{
								}
							}
						}
						double dParam1=NumberUtil.convertStringToDouble(sParam1,0);
						double dParam2=NumberUtil.convertStringToDouble(sParam2,0);
						// Both bounds are inclusive. Example: p1 "1", p2 "10" and answer "10" run
						// the main action.
						if(dAnswer>=dParam1 && dAnswer<=dParam2)
						{
							doActionData=doAction(false);
						}
						else
						{
							doActionData=doAction(true);
						}
					}
					else if(condizione.equals(CONDIZIONE_CONTAINS))
					{
						String sParam1=currentQuestion.getCondizionep1().toLowerCase();
						String sParam2=currentQuestion.getCondizionep2().toLowerCase();
						
						// find with lookup
						if(questionToCheck!=null)
						{
							if(questionToCheck.getMacroTipo()==6 || questionToCheck.getMacroTipo()==7)
							{
								if(sParam1.startsWith("val")) // valX -> X is an column index of the lkp table
								{
									int idxVal=NumberUtil.convertStringToInteger(sParam1.substring(3),0); // column number
									String lookupTableName=questionToCheck.getLookupTableName();
									TabGen tg=null;
									int stkIdx=0;
									String answerValUtil=replaceLookupSeparatorWithUtilSeparator(answerValToCheck);
									StringTokenizer stk=new StringTokenizer(answerValUtil,"|");
									while(stk.hasMoreElements())
									{
										String key=replaceUtilSeparatorWithLookupSeparator(stk.nextString());
										try
										{
											tg=AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(lookupTableName, key);
										}
										catch(Exception Etg)
										{
											Log.printException(this, Etg);
										}
										if(tg!=null)
										{
											stkIdx++;
											if(stkIdx==1) answerValToCheck=tg.getVal(idxVal).toLowerCase();
											else answerValToCheck+=(("|"+tg.getVal(idxVal)).toLowerCase());
										}
									}
								}
							}
						}
						
						// Membership test: every non-empty answer token t is searched as "|t|" in
						// "p1|p2|". Example: p2 "red|blue" and answer "Blue" find "|blue|", so the
						// main action runs.
						boolean found=false;
						boolean searchPartialValue=true;
						if(sParam2.startsWith(PREFIX_LOOKUP_FIND_EQUAL_VALUE.toLowerCase())) // the value to check is not a substring but an exact value match.
						{
							sParam2=sParam2.substring(PREFIX_LOOKUP_FIND_EQUAL_VALUE.length());
							searchPartialValue=false;
						}
						String valueSet=sParam1+"|"+sParam2+"|";
						
						String answerValUtil=answerValToCheck; // default is the real completed value with || separator
						// In exact mode the "||" pairs are protected before splitting, so a whole
						// "key||value" token must match; otherwise its pieces match one by one.
						if(!searchPartialValue) // use the util separator<<>>
						{
							answerValUtil=replaceLookupSeparatorWithUtilSeparator(answerValToCheck);
						}
						StringTokenizer stk=new StringTokenizer(answerValUtil,"|");
						while(stk.hasMoreElements())
						{
							String sValue=stk.nextString().toLowerCase();
							if(!searchPartialValue) // return to the original separator!
							{
								sValue=replaceUtilSeparatorWithLookupSeparator(sValue);
							}
							if(sValue.length()<=0) continue;
							sValue="|"+sValue+"|";
							if(valueSet.indexOf(sValue)>=0)
							{
								found=true;
								doActionData=doAction(false);
								break;
							}
						}
						if(!found)
						{
							doActionData=doAction(true);
						}
					}
					else if(condizione.equals(CONDIZIONE_ANSWERED))
					{
						// Tests the starting answer, not answerValToCheck. The main action runs
						// only when the Q_-referenced question has tipo 18 and that answer, with
						// separators and blanks removed, is empty.
						boolean found=false;

						String sChkVal="";
						StringTokenizer stk=new StringTokenizer(currentAnswerVal,"|");
						while(stk.hasMoreElements())
						{
							sChkVal+=stk.nextString().trim();
						}
						
						if(questionToCheck.getTipo()==18)
						{
							if(sChkVal.length()<=0)
							{
								found=true;
								doActionData=doAction(false);
							}
						}
						
						if(!found)
						{
							doActionData=doAction(true);
						}
					}
					else if(condizione.equals(CONDIZIONE_EXISTINTABLE))
					{
						// p1 is split on "|" into the field to check and an optional source field,
						// and p2 names the table to search. A value is first derived from the
						// referenced question by its type, then looked up.
						String sParam1=currentQuestion.getCondizionep1().toLowerCase();
						String sParam2=currentQuestion.getCondizionep2();
						
						Log.println("ExistInTable: param1 "+sParam1+" - param2 "+sParam2);
						
						boolean foundValue=false;
						
						StringTokenizer stkFields=new StringTokenizer(sParam1,"|");
						String checkFieldName=stkFields.getString(1);
						String sourceFieldName="";
						if(stkFields.size()>1)
						{
							sourceFieldName=stkFields.getString(2); // vX -> X column index of the lkp table
						}
						String findValue=null;
						
						if(questionToCheck!=null)
						{
							if(questionToCheck.getMacroTipo()==2 || questionToCheck.getTipo()==2 || questionToCheck.getTipo()==12 || questionToCheck.getTipo()==126) // can be a question multi choice or a lookup acquisition
							{
								// find the recod in the tabgen table!
								if(questionToCheck.getTipo()==2)
								{
									int idri=questionToCheck.getIdri();
									// For tipo 2 the answer is an item id once the "|" separators
									// are removed, and the value used is that item's varreturn.
									int idi=NumberUtil.convertStringToInteger(StringUtil.replace(answerValToCheck, "|", ""));
									try
									{
										findValue=AppDb.getInstance().getDAOFactory().getDAOAnswersItems().getRecord(idi, idri).getVarreturn();
									}
									catch(Exception E)
									{
										Log.printException(this, E);
									}
								}
								else if(questionToCheck.getTipo()==12)
								{
									String lookupTableName=questionToCheck.getLookupTableName();
									if(sourceFieldName.startsWith("val")) // valX -> X is a column index of the lkp table
									{
										int idxVal=NumberUtil.convertStringToInteger(sourceFieldName.substring(3),0); // column number
										TabGen tg=null;
										try
										{
											tg=AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(lookupTableName, answerValToCheck);
											if(tg!=null)
											{
												findValue=tg.getVal(idxVal);
											}
										}
										catch(Exception Etg)
										{
											Log.printException(this, Etg);
										}
									}
									else // this is a one to one compare to another tabgen table
									{
										findValue=answerValToCheck;
									}
								}
								else if(questionToCheck.getTipo()==126)
								{
									if(answerValExtToCheck!=null && answerValExtToCheck.size()>0)
									{
										AnswerExt answerExt=(AnswerExt)answerValExtToCheck.get(0); // only 1!
										String awExtKeyVal=answerExt.getKeyval();
										// keyval has the form "[table|-|key]"; the two replies
										// below strip the brackets off the table name and the key.
										StringTokenizer stkAwExtKeyVal=new StringTokenizer(awExtKeyVal,"|-|");
										if(stkAwExtKeyVal.size()>=2)
										{
											String lookupTableName=stkAwExtKeyVal.getString(1);
											lookupTableName=lookupTableName.substring(1); // remove [ char
											
											String lookupTableKey=stkAwExtKeyVal.getString(2);
											lookupTableKey=lookupTableKey.substring(0,lookupTableKey.length()-1); // remove ] char
											
											if(sourceFieldName.startsWith("val")) // valX -> X is a column index of the lkp table
											{
												int idxVal=NumberUtil.convertStringToInteger(sourceFieldName.substring(3),0); // column number
												TabGen tg=null;
												try
												{
													tg=AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(lookupTableName, lookupTableKey);
													if(tg!=null)
													{
														findValue=tg.getVal(idxVal);
													}
												}
												catch(Exception Etg)
												{
													Log.printException(this, Etg);
												}

											}
											else // this is a one to one compare to another tabgen table
											{
												findValue=lookupTableKey;
											}
										}
									}
								}
								else
								{
									findValue=answerValToCheck;
								}
							}
							else
							{
								findValue=answerValToCheck;
							}
						}
						else
						{
							findValue=answerValToCheck;
						}
						
						// If no value could be derived, foundValue stays false and the else action
						// runs.
						if(findValue!=null) // go on to compare the value
						{
							if(sParam1.startsWith("val")) // valX -> X is a column index of the lkp table
							{
								int idxVal=NumberUtil.convertStringToInteger(checkFieldName.substring(3),0); // column number
								if(idxVal>0)
								{
									try
									{
										// "valX" searches column X of table p2 for the value, and
										// any returned row counts as found; X of 0 or less skips
										// the search.
										Vector vData=AppDb.getInstance().getDAOFactory().getDAOTabGen().search(sParam2,idxVal,findValue);
										if(vData!=null)
										{
											if(vData.size()>0)
											{
												foundValue=true;
											}
											else
											{
												foundValue=false;
											}
										}
									}
									catch(Exception E)
									{
										Log.printException(this, E);
									}
								}
							}
							else // this is a database key compare
							{
								try
								{
									// Otherwise the value is used directly as a record key of
									// table p2.
									TabGen tg=AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(sParam2, findValue);
									if(tg!=null)
									{
										foundValue=true;
									}
									else
									{
										foundValue=false;
									}
								}
								catch(Exception E)
								{
									Log.printException(this, E);
								}
							}
						}
						
						Log.println("Exist in table foundValue: "+foundValue);
						
						doActionData=doAction(!foundValue); // found -> action, not found -> else action
							
					}
					else if(condizione.equals(CONDIZIONE_ALWAYS))
					{
						doActionData=doAction(false);
					}
					
					// The outcome of the condition decides whether the loop advances and which
					// code is reported.
					doNext=doActionData.getNext();
					iReturnCode=doActionData.getCode();
				}
			}

			if(doNext)
			{
				// Default advance is the next index. GOTO scans for the idd in p1 and may jump
				// backwards; an idd that is not found keeps the default. Example: p1 "42" matching
				// index 7 gives newIdx 7.
				int newIdx=idxCurrentQuestion+1;
				if(doActionData!=null)
				{
					if(doActionData.getCode()==NEXT_GOTO) // GOTO -> search the question idd
					{
						int qidGoto=NumberUtil.convertStringToInteger(doActionData.getP1(),0);
						int s=vectorOfOrderedQuestions.size();
						for(int i=0;i<s;i++)
						{
							if(vectorOfOrderedQuestions.elementAt(i).getIdd()==qidGoto)
							{
								newIdx=i;
								break;
							}
						}
					}
				}

				// Past the last index nothing moves and the loop ends, so the view stays put while
				// NEXT_OK is returned; callers check isLastQuestion.
				if(newIdx<=idxLastQuestion) // if exist!
				{
					idxCurrentQuestion=newIdx;
					currentQuestion=(Question)vectorOfOrderedQuestions.elementAt(idxCurrentQuestion);
					if(currentQuestion.getMacroTipo()!=10) // not a functional macro type -> new visualized step
					{
						// hsStepIdx records step number to question index for displayed questions
						// only. Steps after the current one are dropped at the start of nextQuestion.
						idxCurrentStep++;
						hsStepIdx.put(idxCurrentStep, idxCurrentQuestion);
						currentQuestionView=currentQuestion; // copy to the view -> this is a new questions like
						idxCurrentQuestionView=idxCurrentQuestion;
					}
					else // macrotype functional!
					{
						// The ALWAYS condition is written onto the Question object itself, so it
						// remains for later passes in this interview.
						if(currentQuestion.getCondizioneval().equalsIgnoreCase("")) // the current question is a macrotype functional and no any valization are fixed!
						{
							currentQuestion.setCondizione(CONDIZIONE_ALWAYS);
						}
						nextIsMacroTipoFunzionale=true;
					}
				}
			}
		}

		return(new NextReturnData(iReturnCode,iReturnParam1,sReturnParam2));
	}

	// se ritorna true l'operazione è andata a buon fine, false l'operazione non è stata possibile
	public boolean prevQuestion()
	{
		boolean bRet=false;
		
		if(idxCurrentStep>idxFirstStep)
		{
			idxCurrentStep--;
			int newIdx=((Integer)hsStepIdx.get(idxCurrentStep)).intValue();
			idxCurrentQuestion=newIdx;
			idxCurrentQuestionView=idxCurrentQuestion;
			currentQuestionView=(Question)vectorOfOrderedQuestions.elementAt(idxCurrentQuestion);
			bRet=true;
		}
		
		return(bRet);
	}

	/**
	 * Linear search by idd; returns "" when the question is absent or has no answer.
	 */
	public String getAnswerValueOfQuestion(int idd)
	{
		String sRet="";
		int s=vectorOfOrderedQuestions.size();
		for(int i=0;i<s;i++)
		{
			Question q=(Question)vectorOfOrderedQuestions.elementAt(i);
			if(q.getIdd()==idd && q.getAnswer()!=null)
			{
				sRet=q.getAnswer().getVal();
				break;
			}
		}
		return(sRet);
	}
	
	/**
	 * Linear search by idd; returns null when no question has that idd.
	 */
	public Question getQuestion(int idd)
	{
		Question question=null;
		int s=vectorOfOrderedQuestions.size();
		for(int i=0;i<s;i++)
		{
			Question q=(Question)vectorOfOrderedQuestions.elementAt(i);
			if(q.getIdd()==idd)
			{
				question=q;
				break;
			}
		}
		return(question);
	}

	/**
	 * Collects, in vector order, every question up to currentQuestion's index whose index appears
	 * as a step value, i.e. the displayed path. If currentQuestion is not found only index 0 is
	 * considered, and errors are logged and return what was gathered.
	 */
	public Vector<Question> getVisualizedQuestion()
	{
		Vector<Question> vQuestion=new Vector<Question>();
		
		try
		{
			int currentIdd=currentQuestion.getIdd();
			int lastIdxQ=0;
			int s=vectorOfOrderedQuestions.size();
			for(int i=0;i<s;i++)
			{
				final Question q=(Question)vectorOfOrderedQuestions.get(i);
				if(q.getIdd()==currentIdd)
				{
					lastIdxQ=i;
					break;
				}
			}
			
			for(int i=0;i<=lastIdxQ;i++)
			{
				if(hsStepIdx.containsValue(i))
				{
					final Question q=vectorOfOrderedQuestions.get(i);
					vQuestion.add(q);
				}
			}
		}
		catch(Exception E)
		{
			Log.printException(this, E);
		}
		
		return(vQuestion);
	}
	
	/**
	 * Cancels the timeout, saves the answer group with its end time, then saves the answers of
	 * visited questions. Functional questions, tipo 49 and 130, and macro type 12 are skipped. Any
	 * exception stops the work, is logged and gives false. The status becomes CLOSED in every
	 * case.
	 */
	public boolean storeDataCollection(long endTimeStamp,GpsData lastGpsData)
	{
		boolean bRet=false;
		
		cancelTimeoutTimer(); // disable the timeout listener!

		try
		{
			// Update answergroup (timeend)
			currentAnswerGroup.setDtttimeend(String.valueOf(endTimeStamp));
			AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().insertRecord(currentAnswerGroup,true);

			int s=vectorOfOrderedQuestions.size();
			for(int i=0;i<s;i++)
			{
				Question q=(Question)vectorOfOrderedQuestions.elementAt(i);
				if(q.getMacroTipo()!=10 && q.getTipo()!=49 && q.getTipo()!=130 && q.getMacroTipo()!=12)
				{
					// Hashtable.contains tests values, so this asks whether the index was recorded
					// as a displayed step.
					if(hsStepIdx.contains(i)) // just visited questions
					{
						Answer answer=q.getAnswer();
						if(answer!=null)
						{
							answer.setIdq(currentQuestionnaire.getIdq());
							answer.setIdgr(currentAnswerGroup.getIdgr());
							
							// For these macro types the answer value becomes the placeholder and
							// each AnswerExt row is saved. For tipo 13, 14 and 15 a PhotoToSend
							// row with val01 is also queued; a failure there is logged without
							// stopping the save.
							if(q.getMacroTipo()==8 || q.getMacroTipo()==9 || q.getMacroTipo()==7 || q.getMacroTipo()==5 || q.getMacroTipo()==5 || q.getMacroTipo()==4 || q.getMacroTipo()==15)
							{
								answer.setVal(ANSWER_VALUE_FOR_ANSWERS_EXT);
								Vector vAnswersExt=q.getVAnswersExt();
								if(vAnswersExt!=null && vAnswersExt.size()>0)
								{
									int l=vAnswersExt.size();
									for(int index=0;index<l;index++)
									{
										AnswerExt answerExt=(AnswerExt)vAnswersExt.elementAt(index);
										Log.println(answerExt.toString()); // DEBUG
										answerExt.setIdq(currentQuestionnaire.getIdq());
										answerExt.setIdgr(currentAnswerGroup.getIdgr());
										
										AppDb.getInstance().getDAOFactory().getDAOAnswersExt().insertRecord(answerExt, true);
										
										// inserisco anche il solo nome del file(Val01) nella tabella di appoggio PHTS
										if(q.getTipo()==15 || q.getTipo()==13 || q.getTipo()==14)
										{
											try
											{
												PhotoToSend phts=new PhotoToSend(currentQuestionnaire.getIdq(), currentAnswerGroup.getIdgr(), q.getIdd(), answerExt.getVal01());
												AppDb.getInstance().getDAOFactory().getDAOPhotoToSend().insertRecord(phts, true);
											}
											catch(Exception EInsertPhts)
											{
												Log.printException(this, EInsertPhts);
											}
										}
									}
								}
							}
							
							AppDb.getInstance().getDAOFactory().getDAOAnswers().insertRecord(answer, true);
							Log.println("Saved "+q+" "+answer); // DEBUG
						}
					}
					// Clears the answer of every question that passed the type filter, visited or
					// not.
					q.setAnswer(null); // clear answer
				}
			}
			
			// add location with specific idd
			if(AppParams.getInstance().getIntValue("loctype")!=0)
			{
				// The location is saved as an extra answer with the fixed idd 999999999, only when
				// "loctype" is not 0 and a GPS fix was passed.
				if(lastGpsData!=null)
				{
					final Answer locationAnswer=new Answer(currentAnswerGroup.getIdq(), currentAnswerGroup.getIdgr(), 999999999, lastGpsData.getLocationString(), String.valueOf(endTimeStamp));
					AppDb.getInstance().getDAOFactory().getDAOAnswers().insertRecord(locationAnswer, true);
				}
			}

			bRet=true;
		}
		catch(Exception E)
		{
			Log.printException(this, E);
		}
		
		dataCollectionStatus=STATUS_DATACOLLECTION_CLOSED;
		return(bRet);
	}
	
	/**
	 * Only closes the interview and stops the timer; nothing is saved or cleared.
	 */
	public void abortDataCollection()
	{
		dataCollectionStatus=STATUS_DATACOLLECTION_CLOSED;
		cancelTimeoutTimer(); // disable the timeout listener!
	}

	/**
	 * Closes the interview, writes the state to a private file named "<current timestamp>.draft",
	 * then records a draft row with a new id, the comment and that file name. Errors are logged,
	 * and the close in finally ignores its own failure.
	 */
	public void storeDraftDataCollection(String commnet)
	{
		dataCollectionStatus=STATUS_DATACOLLECTION_CLOSED;
		cancelTimeoutTimer(); // disable the timeout listener!

		FileOutputStream fos=null; 
		try
		{
			String datetime=String.valueOf(AppDateTime.getInstance().getCurrentTimeStamp());
			String draftFileName=datetime+".draft";
			fos = App.getInstance().openFileOutput(draftFileName, Activity.MODE_PRIVATE);
		    ObjectOutputStream oos = new ObjectOutputStream(fos);
		    writeObject(oos);
		    fos.flush();
		    fos.close();
	
		    //if the serialization of the object is done then set the extra information in the newly created serialized object
			int idq=currentQuestionnaire.getIdq();
			int iddr=AppDb.getInstance().getDAOFactory().getDaoUuid().getNext("questionnairesdrafts");
			DAOQuestionnairesDrafts daoDraft=AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();
			QuestionnaireDraft draft=new QuestionnaireDraft(idq, iddr, datetime, commnet, draftFileName);
			daoDraft.insertRecord(draft, true);

		}
		catch(Exception E)
		{
			Log.printException(this, E);
		}
		finally
		{
			try
			{
				fos.close();
			}
			catch(Exception E)
			{
				
			}
		}
		
	}
	
	/**
	 * Compares with idxFirstStep rather than 0, so after leading functional questions the first
	 * displayed step counts as first.
	 */
	public boolean isFirstQuestion()
	{
		boolean bRet=false;
		Log.println("isFirstQuestion idxCurrentStep: "+idxCurrentStep);
		Log.println("isFirstQuestion firstStepIdx: "+idxFirstStep);
		
		if(idxCurrentStep==idxFirstStep) // permette di impostare da altri giri macrotype alla prima domanda aftermacro typo!
		{
			bRet=true;
		}
		return(bRet);
	}

	/**
	 * Uses the index of the last checked question, not the displayed one; they differ after
	 * prevQuestion until nextQuestion resyncs.
	 */
	public boolean isLastQuestion()
	{
		boolean bRet=false;
		if(idxCurrentQuestion==idxLastQuestion)
		{
			bRet=true;
		}
		return(bRet);
	}
	
	public int getDataCollectionStatus()
	{
		return(dataCollectionStatus);
	}
	
	/**
	 * Counts all loaded questions, functional ones included; an empty questionnaire gives 0.
	 */
	public int getNumOfQuestions()
	{
		return(idxLastQuestion+1);
	}
	
	/**
	 * For a referenced, non-forced question, walks the two parallel reference vectors and takes
	 * the answer of the first visited reference that yields a value. When a tabgen column is
	 * given, that answer is mapped to the column's reference value. Otherwise the first TabGenExt
	 * key of a reference is used. "||" is always appended in this case, even to "", and a forced
	 * value is returned unchanged.
	 */
	public String getReferenceValueOfLookup(Question q)
	{
		String findRef="";
		try
		{
			if(q.isReferenced())
			{
				if(!q.isForcedReferenceValue()) // if the value is not forced!
				{
					Vector<Integer> vOfRefLookupQuestionId=q.getReferenceLookupQuestionId();
					Vector<String> vOfRefLookupTgValRef=q.getReferenceLookupTabgenValRef();
					Vector<Question> vOfVisualizedQ=getVisualizedQuestion();
					Vector<Integer> vOfIdVisualizedQ=new Vector<Integer>();
					for(Question qVisualized:vOfVisualizedQ)
					{
						vOfIdVisualizedQ.add(qVisualized.getIdd());
					}
					int i=0;
					int s=vOfRefLookupQuestionId.size();
					for(;i<s;i++)
					{
						int referenceQId=vOfRefLookupQuestionId.get(i);
						if(vOfIdVisualizedQ.contains(referenceQId)) // the question is visited
						{
							findRef=getAnswerValueOfQuestion(referenceQId); // table name, key
							String sValIdx=vOfRefLookupTgValRef.get(i);
							if(sValIdx.length()>0)
							{
								if(findRef.length()>0)
								{
									Question refD=getQuestion(referenceQId);
									String tabnameRef=refD.getLookupTableName();
									TabGen tg=AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabnameRef, findRef);
									findRef=AppDb.getInstance().getDAOFactory().getDAOTabGen().getReferenceValue(NumberUtil.convertStringToInteger(sValIdx), tg);
								}
							}
							if(findRef.length()>0) break;
						}
					}
					// not found in the answers: look for the key in the tabgen ext records
					if(findRef.length()==0)
					{
						i=0;
						s=vOfRefLookupQuestionId.size();
						for(;i<s;i++)
						{
							int referenceQId=vOfRefLookupQuestionId.get(i);
							Question refD=getQuestion(referenceQId);
							String tabnameRef=refD.getLookupTableName();
							Vector<TabGenExt> vTgExt=AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tabnameRef, referenceQId);
							if(vTgExt.size()>0)
							{
								findRef=vTgExt.get(0).getKey();
							}
							if(findRef.length()>0) break;
						}
					}
					findRef+=LOOKUP_KEY_FIELD_VALUE_SEPARATOR; // non sempre è usato ma il separare || è sempre considerato a fine ref value
				}
				else
				{
					findRef=q.getForcedReferenceValue();
				}
			}
		}
		catch(Exception E)
		{
			Log.printException(this, E);
		}
		
		return(findRef);
		
	}

	/**
	 * Same search as getReferenceValueOfLookup but limited to the references of tabName, and the
	 * TabGenExt fallback reads tabName itself. "||" is appended only when something was found.
	 */
	public String getReferenceValueOfMultiLookup(Question q,String tabName)
	{
		String findRef="";
		try
		{
			if(q.isReferenced())
			{
				if(!q.isForcedReferenceValue()) // if the value is not forced!
				{
					Vector<Integer> vOfRefLookupQuestionIdOfTable=q.getReferenceLookupQuestionIdOfTable(tabName);
					Vector<String> vOfRefLookupTgValRefOfTable=q.getReferenceLookupTabgenValRefOfTable(tabName);
					Vector<Question> vOfVisualizedQ=getVisualizedQuestion();
					Vector<Integer> vOfIdVisualizedQ=new Vector<Integer>();
					for(Question qVisualized:vOfVisualizedQ)
					{
						vOfIdVisualizedQ.add(qVisualized.getIdd());
					}
					int i=0;
					int s=vOfRefLookupQuestionIdOfTable.size();
					for(;i<s;i++)
					{
						int referenceQId=vOfRefLookupQuestionIdOfTable.get(i);
						if(vOfIdVisualizedQ.contains(referenceQId)) // the question is visited
						{
							findRef=getAnswerValueOfQuestion(referenceQId); // table name, key
							String sValIdx=vOfRefLookupTgValRefOfTable.get(i);
							if(sValIdx.length()>0)
							{
								if(findRef.length()>0)
								{
									Question refD=getQuestion(referenceQId);
									String tabnameRef=refD.getLookupTableName();
									TabGen tg=AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabnameRef, findRef);
									Log.println("getreferencevalue "+NumberUtil.convertStringToInteger(sValIdx)+" "+tabnameRef+" "+findRef);
									findRef=AppDb.getInstance().getDAOFactory().getDAOTabGen().getReferenceValue(NumberUtil.convertStringToInteger(sValIdx), tg);
									Log.println("getreferencevalue tg"+tg.toString());
								}
							}
							if(findRef.length()>0) break;
						}
					}
					// not found in the answers: look for the key in the tabgen ext records of the table
					if(findRef.length()==0)
					{
						i=0;
						s=vOfRefLookupQuestionIdOfTable.size();
						for(;i<s;i++)
						{
							int referenceQId=vOfRefLookupQuestionIdOfTable.get(i);
							String tabnameRef=tabName;
							Vector<TabGenExt> vTgExt=AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tabnameRef, referenceQId);
							if(vTgExt.size()>0)
							{
								findRef=vTgExt.get(0).getKey();
							}
							if(findRef.length()>0) break;
						}
					}
					if(findRef.length()>0) findRef+=LOOKUP_KEY_FIELD_VALUE_SEPARATOR; // solo se trovato aggiungiamo il separatore
				}
				else
				{
					findRef=q.getForcedReferenceValue();
				}
			}
		}
		catch(Exception E)
		{
			Log.printException(this, E);
		}
		
		return(findRef);
		
	}
	
	/**
	 * Reads the stored answers from the database, not the ones in memory, for lookup macro types 6
	 * to 9; other types give an empty vector. A placeholder answer adds the key of every AnswerExt
	 * row for the same idq and idd. Example: "[CITY|-|MI]" yields "MI"; plain answers are added as
	 * they are.
	 */
	public Vector<String> getTabgenKeyInAnswerOfQuestion(Question q)
	{
		Vector<String> vRet=new Vector<String>();
		if(q.getMacroTipo()==6 ||q.getMacroTipo()==7 || q.getMacroTipo()==8 || q.getMacroTipo()==9)
		{
			int idq=q.getIdq();
			int idd=q.getIdd();
			try
			{
				DAOAnswersExt daoAnswersExt=AppDb.getInstance().getDAOFactory().getDAOAnswersExt();
				DAOAnswers daoAnswer=AppDb.getInstance().getDAOFactory().getDAOAnswers();
				Vector<Answer> vAw=daoAnswer.getRecord(idq, idd);
				for(Answer aw:vAw)
				{
					String aVal=aw.getVal();
					if(aVal.equals(ANSWER_VALUE_FOR_ANSWERS_EXT))
					{
						Vector<AnswerExt> vAwExt=daoAnswersExt.getRecord(idq, idd);
						for(AnswerExt awExt:vAwExt)
						{
							String aValExt=awExt.getKeyval();
							int startKeyIdx=aValExt.indexOf("|-|")+3;
							int endKeyIdx=aValExt.length()-1;
							String key=aValExt.substring(startKeyIdx,endKeyIdx);
							vRet.add(key);
						}
					}
					else
					{
						vRet.add(aVal);
					}
				}
			}
			catch(Exception E)
			{
				Log.printException(this, E);
			}
		}
		
		return(vRet);
	}
	
	// used on lookup and lookup multi. This prevent brake the string correctly while tokenized if one of the lookup key/value contains also the separator char
	public static String replaceLookupSeparatorWithUtilSeparator(String value)
	{
		return(StringUtil.replace(value, LOOKUP_KEY_FIELD_VALUE_SEPARATOR, LOOKUP_APP_SEPARATOR));
	}
	
	// used on lookup and lookup multi. This restore the original key/value for lookup and lookup multi
	public static String replaceUtilSeparatorWithLookupSeparator(String value)
	{
		return(StringUtil.replace(value, LOOKUP_APP_SEPARATOR, LOOKUP_KEY_FIELD_VALUE_SEPARATOR));
	}
	
	/*
	 * each record is value/TGK=keyTGK/
	 * multiple record separator = /0/
	 */
	
	public static Hashtable<String,String> getLookupAcqAnswerAsHashTable(String value)
	{
		Hashtable<String,String> hsRet=new Hashtable<String, String>();
		if(value!=null && value.length()>0)
		{
			int idxLkpKeyTagStartLength=LOOKUP_RECORD_KEY_START.length();
			StringTokenizer stk=new StringTokenizer(value,LOOKUP_RECORD_SEPARATOR);
			while(stk.hasMoreElements())
			{
				final String sTmp=stk.nextString();
				int idxLkpKeyTagStart=sTmp.indexOf(LOOKUP_RECORD_KEY_START);
				int idxLkpKeyTagEnd=sTmp.indexOf(LOOKUP_RECORD_KEY_END);
				final String lkpKey=sTmp.substring(idxLkpKeyTagStart+idxLkpKeyTagStartLength, idxLkpKeyTagEnd);
				final String lkpVal=sTmp.substring(0,idxLkpKeyTagStart);
				hsRet.put(lkpKey, lkpVal);
			}
		}
		return(hsRet);
	}
	
	/**
	 * Inverse of getLookupAcqAnswerAsHashTable. Record order follows the Hashtable's key
	 * enumeration, so it may differ from the parsed input. The trailing "/0/" is cut, and null or
	 * empty input gives "".
	 */
	public static String getLookupAcqAnswerAsString(Hashtable<String,String> hsValue)
	{
		String sRet="";
		StringBuffer sbRet=new StringBuffer();
		sbRet.setLength(0);
		if(hsValue!=null)
		{
			final Enumeration<String> enK=hsValue.keys();
			while (enK.hasMoreElements())
			{
				final String lkpKey=enK.nextElement();
				final String lkpVal=hsValue.get(lkpKey);
				sbRet.append(lkpVal);
				sbRet.append(LOOKUP_RECORD_KEY_START+lkpKey+LOOKUP_RECORD_KEY_END);
				sbRet.append(LOOKUP_RECORD_SEPARATOR);
			}
			sRet=sbRet.toString();
			if(sRet.length()>0)
			{
				sRet=sRet.substring(0, sRet.length()-LOOKUP_RECORD_SEPARATOR.length());
				sbRet.setLength(0);
			}
		}
		
		return(sRet);
	}
	
	/**
	 * Splits on "||" and rejoins the tokens at indexes 1 to size-1 with "||"; one token or fewer
	 * gives "".
	 */
	public static String getReferenceKey(String key)
	{
		String sRet="";
		StringTokenizer stk=new StringTokenizer(key,LOOKUP_KEY_FIELD_VALUE_SEPARATOR);
		int s=stk.size();
		for(int i=1;i<s;i++) // the first element is always the key field
		{
			if(i>1) sRet+=LOOKUP_KEY_FIELD_VALUE_SEPARATOR;
			sRet+=stk.getString(i);
		}
		return(sRet);
	}
	
	public int getLastDataCollectionIdq()
	{
		return(lastDataCollectionIdq);
	}

	public void setLastDataCollectionIdq(int idq)
	{
		this.lastDataCollectionIdq=idq;
	}
	
}
