/*
 * Drives AppDataCollection directly, with no screens. Each test builds its questionnaires with
 * Collections.questionnaire, answers the current question and calls nextQuestion, then checks the
 * return code and the idd it lands on. Type 50 rows are functional questions: their condition
 * fields choose between the action and the else action, with the targets in the last two fields.
 * The collection comes from getInstance, so every start begins a new collection on the same
 * object. The rows the store writes are read back with SQL.
 */
package com.belsaro.smartcrm.android.app;

import static com.belsaro.smartcrm.android.Collections.q;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.model.Answer;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.TabGen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules nextQuestion applies: conditions and actions of functional questions, validation of answers. */
@RunWith(RobolectricTestRunner.class)
public class AppDataCollectionTest {

	/**
	 * JUnit makes a new instance per test, so every test starts from 500; route raises it before
	 * use, so its first questionnaire is 501.
	 */
	private int idq = 500;

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	private static AppDataCollection start(int idq) throws Exception {
		AppDataCollection dc = AppDataCollection.getInstance();
		// Starting a new collection replaces the current question and all state of the previous
		// collection.
		dc.startNewDataCollection(idq, 0);
		return dc;
	}

	/** Answers the question on screen and moves on; returns the next return code. */
	private static int answer(AppDataCollection dc, String val) {
		Question cur = dc.getCurrentQuestion();
		// The answer takes the idq and idd of the question on screen, so it always belongs to the
		// current question.
		cur.setAnswer(new Answer(cur.getIdq(), 0, cur.getIdd(), val, "0"));
		// Only the return code is kept; callers read the new position through getCurrentQuestion.
		return dc.nextQuestion().getReturnCode();
	}

	/**
	 * A collection: 1 answered, 2 functional (condition, azione GOTO 4, azioneelse GOTO 5), then 3, 4, 5.
	 * Returns the idd shown after answering 1 with answer: 4 for the action, 5 for the else action.
	 */
	private int route(String answer, String condizioneval, String condizione, String p1, String p2) throws Exception {
		// A new idq for each call, so every route in one test builds and starts its own
		// questionnaire.
		idq++;
		Collections.questionnaire(idq, "Regole", "",
				q(idq, 1, "Valore?", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 2, "", 50, 0, 0, condizioneval, condizione, p1, p2, "GOTO", "GOTO", "4", "5"),
				q(idq, 3, "Dopo", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 4, "Azione", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 5, "Altrimenti", 3, 0, 0, "", "", "", "", "", "", "", ""));
		AppDataCollection dc = start(idq);
		// Both branches are GOTOs, so nextQuestion must report NEXT_GOTO whichever one the
		// condition picks; only the idd tells them apart.
		assertEquals(AppDataCollection.NEXT_GOTO, answer(dc, answer));
		return dc.getCurrentQuestion().getIdd();
	}

	@Test
	public void conditionsChooseActionOrElse() throws Exception {
		// "Sì" against "sì" takes the action, so IFEQUAL ignores case.
		assertEquals(4, route("Sì", "Q_1", "IFEQUAL", "sì", ""));
		assertEquals(5, route("No", "Q_1", "IFEQUAL", "sì", ""));
		assertEquals(4, route("No", "Q_1", "IFNOTEQUAL", "sì", ""));
		// IFNOTEQUAL ignores case too: "sì" and "Sì" count as equal, so the else action runs.
		assertEquals(5, route("sì", "Q_1", "IFNOTEQUAL", "Sì", ""));
		assertEquals(4, route("10", "Q_1", "GREATER", "5", ""));
		// GREATER is strict: 5 is not greater than 5.
		assertEquals(5, route("5", "Q_1", "GREATER", "5", ""));
		// "3,5" is read with a comma decimal as 3.5, which is less than 5.
		assertEquals(4, route("3,5", "Q_1", "LESS", "5", ""));
		assertEquals(5, route("7", "Q_1", "LESS", "5", ""));
		// BETWEEN includes both ends: 10 and 20 take the action, and 21 does not.
		assertEquals(4, route("10", "Q_1", "BETWEEN", "10", "20"));
		assertEquals(4, route("20", "Q_1", "BETWEEN", "10", "20"));
		assertEquals(5, route("21", "Q_1", "BETWEEN", "10", "20"));
		// CONTAINS matches the answer against the |-separated list in p2, ignoring case: "b"
		// matches "B". "ab" is not an item of "a|b", so the else action runs.
		assertEquals(4, route("b", "Q_1", "CONTAINS", "", "a|B"));
		assertEquals(5, route("ab", "Q_1", "CONTAINS", "", "a|b"));
		assertEquals(4, route("qualsiasi", "Q_1", "ALWAYS", "", ""));
		// V_ compares a fixed text, Q_ in p1 takes another answer
		assertEquals(4, route("1", "V_9", "GREATER", "5", ""));
		// The fixed text "rossi" is compared with the answer to question 1, "Rossi", and matches
		// ignoring case.
		assertEquals(4, route("Rossi", "V_rossi", "IFEQUAL", "Q_1", ""));
		// a functional question without condizioneval always takes its action
		assertEquals(4, route("No", "", "IFEQUAL", "sì", ""));
		// ANSWERED takes the action only for an empty answer of a calendar question
		assertEquals(5, route("", "Q_1", "ANSWERED", "", ""));
	}

	@Test
	public void existInTableLooksUpTheAnswer() throws Exception {
		TabGen tg = new TabGen();
		tg.setTabName("CLIENTI");
		tg.setKey("C01");
		tg.setVal02("Milano");
		AppDb.getInstance().getDAOFactory().getDAOTabGen().insertRecord(tg, false);
		// With p1 empty, the answer is looked up among the keys of the CLIENTI rows in tabgen: C01
		// exists and C99 does not.
		assertEquals(4, route("C01", "Q_1", "EXISTINTABLE", "", "CLIENTI"));
		assertEquals(5, route("C99", "Q_1", "EXISTINTABLE", "", "CLIENTI"));
		// With p1 "val2", the lookup uses the row's val02 column, here Milano.
		assertEquals(4, route("Milano", "Q_1", "EXISTINTABLE", "val2", "CLIENTI"));
		assertEquals(5, route("Roma", "Q_1", "EXISTINTABLE", "val2", "CLIENTI"));
	}

	@Test
	public void actionsGiveTheirReturnCodes() throws Exception {
		// Questions 2 to 6 each test question 1's answer against one word, so a single
		// questionnaire reaches every action by changing the answer.
		Collections.questionnaire(idq, "Azioni", "",
				q(idq, 1, "Valore?", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 2, "", 50, 0, 0, "Q_1", "IFEQUAL", "blocca", "", "MSGBLOCK", "", "Fermo", ""),
				q(idq, 3, "", 50, 0, 0, "Q_1", "IFEQUAL", "ok", "", "ENDQOK", "", "", ""),
				q(idq, 4, "", 50, 0, 0, "Q_1", "IFEQUAL", "ko", "", "ENDQNOOK", "", "", ""),
				q(idq, 5, "", 50, 0, 0, "Q_1", "IFEQUAL", "salta", "", "GOTO", "", "99", ""),
				q(idq, 6, "", 50, 0, 0, "Q_1", "IFEQUAL", "info", "", "MSGINFO", "", "Nota", ""),
				q(idq, 7, "Fine", 3, 0, 0, "", "", "", "", "", "", "", ""));
		AppDataCollection dc = start(idq);
		// MSGBLOCK shows its p1 text "Fermo" and leaves question 1 current, so the next answer
		// goes to question 1 again.
		assertEquals(AppDataCollection.NEXT_MSGBLOCK, answer(dc, "blocca"));
		assertEquals("Fermo", dc.getMessageBoxText());
		assertEquals(1, dc.getCurrentQuestion().getIdd());
		// ENDQOK also stays on question 1.
		assertEquals(AppDataCollection.NEXT_ENDQOK, answer(dc, "ok"));
		assertEquals(1, dc.getCurrentQuestion().getIdd());
		assertEquals(AppDataCollection.NEXT_ENDQNOOK, answer(dc, "ko"));
		// "info" getting NEXT_MSGINFO shows that question 1 was still current after ENDQNOOK.
		// MSGINFO then moves on, past the false conditions of 3 to 6, to question 7.
		assertEquals(AppDataCollection.NEXT_MSGINFO, answer(dc, "info"));
		assertEquals("Nota", dc.getMessageBoxText());
		assertEquals(7, dc.getCurrentQuestion().getIdd());

		// A new start is needed because the first run has moved on to question 7.
		dc = start(idq);
		// a GOTO to a missing idd goes on in order
		assertEquals(AppDataCollection.NEXT_OK, answer(dc, "salta"));
		assertEquals(7, dc.getCurrentQuestion().getIdd());
		assertTrue(dc.isLastQuestion());
	}

	/** A GOTO onto a functional question without a condition goes on in order from there. */
	@Test
	public void aGotoOntoAFunctionalQuestionWithoutConditionGoesOn() throws Exception {
		// Question 4 is functional but has no condition, so the GOTO from 2 lands on a step that
		// has to be passed over in order.
		Collections.questionnaire(idq, "Salto", "",
				q(idq, 1, "Valore?", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 2, "", 50, 0, 0, "V_x", "ALWAYS", "", "", "GOTO", "", "4", ""),
				q(idq, 3, "Saltata", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 4, "", 50, 0, 0, "V_x", "", "", "", "", "", "", ""),
				q(idq, 5, "Fine", 3, 0, 0, "", "", "", "", "", "", "", ""));
		final AppDataCollection dc = start(idq);
		// The answer runs on a daemon thread with a 10 s join, so a nextQuestion that never
		// returns fails the test instead of hanging the run.
		Thread next = new Thread(() -> answer(dc, "a"));
		next.setDaemon(true);
		next.start();
		next.join(10000);
		assertFalse(next.isAlive());
		assertEquals(5, dc.getCurrentQuestion().getIdd());
	}

	/** Leading functional questions run at the start and are not gone back to; the next collection starts at its first step again. */
	@Test
	public void leadingFunctionalQuestionsRunAtStart() throws Exception {
		// Questionnaire 601 begins with a functional GOTO 3, so the collection opens on question 3
		// and question 2 is never shown.
		Collections.questionnaire(601, "Con funzione", "",
				q(601, 1, "", 50, 0, 0, "V_x", "ALWAYS", "", "", "GOTO", "", "3", ""),
				q(601, 2, "Saltata", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(601, 3, "Prima", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(601, 4, "Seconda", 3, 0, 0, "", "", "", "", "", "", "", ""));
		Collections.questionnaire(602, "Semplice", "",
				q(602, 1, "Uno", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(602, 2, "Due", 3, 0, 0, "", "", "", "", "", "", "", ""));
		AppDataCollection dc = start(601);
		// Question 3 counts as first, and prevQuestion returns false: there is nothing to go back
		// to.
		assertEquals(3, dc.getCurrentQuestion().getIdd());
		assertTrue(dc.isFirstQuestion());
		assertFalse(dc.prevQuestion());

		// Questionnaire 602 has no leading function, so it starts on idd 1 with no trace of 601's
		// starting jump.
		dc = start(602);
		assertTrue(dc.isFirstQuestion());
		answer(dc, "a");
		// After answering 1 and moving to 2, going back returns true and lands on 1, which is
		// first again.
		assertTrue(dc.prevQuestion());
		assertEquals(1, dc.getCurrentQuestion().getIdd());
		assertTrue(dc.isFirstQuestion());
	}

	/** The required time 00:00 and the grid's {v} range; the other required and range steps run through the form in FrmQuestionTest. */
	@Test
	public void requiredAndRangesStopNext() throws Exception {
		// The time question has its required flag set. Question 2 is built with its own
		// constructor so that it can carry the range "1|10".
		Collections.questionnaire(idq, "Valori", "",
				q(idq, 1, "Ora?", 6, 0, 1, "", "", "", "", "", "", "", ""),
				new Question(idq, 2, "Griglia?", 10, 102, 2, "", 0, "", "", "", "", "", "", "", "1|10", "", ""),
				q(idq, 3, "Fine", 3, 0, 0, "", "", "", "", "", "", "", ""));
		AppDataCollection dc = start(idq);
		assertEquals(AppDataCollection.NEXT_REQUIRED, answer(dc, "00:00"));
		assertEquals(AppDataCollection.NEXT_OK, answer(dc, "08:15"));
		// Item 2's value 12 is outside 1 to 10, so the answer is rejected; 7 is accepted.
		assertEquals(AppDataCollection.NEXT_INVALIDVALUE, answer(dc, "102-1{5}|2{12}"));
		assertEquals(AppDataCollection.NEXT_OK, answer(dc, "102-1{5}|2{7}"));
		assertEquals(3, dc.getCurrentQuestion().getIdd());
	}

	/** The store writes the visited answers, the group and, with a localization type, the GPS answer 999999999. */
	@Test
	public void storeWritesVisitedAnswersAndGpsAnswer() throws Exception {
		// With loctype set, the store adds the GPS answer with idd 999999999.
		AppParams.getInstance().setValue("loctype", 1);
		Collections.questionnaire(idq, "Visita", "",
				q(idq, 1, "Cliente?", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 2, "", 50, 0, 0, "V_x", "ALWAYS", "", "", "GOTO", "", "4", ""),
				q(idq, 3, "Saltata", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 4, "Grazie", 49, 0, 0, "", "", "", "", "", "", "", ""));
		AppDataCollection dc = start(idq);
		answer(dc, "Rossi");
		// Question 3 was skipped by the GOTO; its answer, set by hand, must not be stored because
		// it was never visited.
		dc.getQuestion(3).setAnswer(new Answer(idq, 0, 3, "vecchia", "0"));
		assertTrue(dc.storeDataCollection(1000, new com.belsaro.smartcrm.android.model.GpsData(1, 45.5, 9.2, 0, 0, false, 5, 0, "", "", "GPS")));
		android.database.Cursor c = AppDb.getInstance().getSqliteDb().rawQuery("SELECT idd, val, idgr, modified FROM answers ORDER BY idd", null);
		// Only two rows: question 1's answer and the GPS answer. Question 3 was not visited, and
		// question 4, the type 49 step where the collection stands, was never answered.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// idgr equals the collection's current id, and modified is 1.
		assertEquals("1 Rossi " + dc.getCurrentId() + " 1", c.getInt(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3));
		c.moveToNext();
		assertEquals(999999999, c.getInt(0));
		// The GPS answer is a query string starting with the latitude and longitude passed in.
		assertTrue(c.getString(1).startsWith("lat=45.5&lng=9.2&"));
		c.close();
		assertEquals(AppDataCollection.STATUS_DATACOLLECTION_CLOSED, dc.getDataCollectionStatus());
	}

	/** Going back and taking the other branch stores none of the answers of the branch left. */
	@Test
	public void anAbandonedBranchIsNotStored() throws Exception {
		Collections.questionnaire(idq, "Rami", "",
				q(idq, 1, "Ramo?", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 2, "", 50, 0, 0, "Q_1", "IFEQUAL", "a", "", "GOTO", "GOTO", "3", "5"),
				q(idq, 3, "A1", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 4, "A2", 3, 0, 0, "", "", "", "", "", "", "", ""),
				q(idq, 5, "Fine", 3, 0, 0, "", "", "", "", "", "", "", ""));
		AppDataCollection dc = start(idq);
		// "a" takes the GOTO to 3; the answers to 3 and 4 then lead to 5.
		answer(dc, "a");
		answer(dc, "x");
		answer(dc, "y");
		// Three steps back, from 5 to 4, then 3, then 1: going back leaves out the functional
		// question 2.
		assertTrue(dc.prevQuestion() && dc.prevQuestion() && dc.prevQuestion());
		// "b" takes the else GOTO 5, abandoning the branch that held 3 and 4.
		answer(dc, "b");
		assertEquals(5, dc.getCurrentQuestion().getIdd());
		assertTrue(dc.storeDataCollection(1000, null));
		// Only question 1's answer is stored; 3 and 4 were abandoned, and 5 is unanswered.
		assertEquals("1;", Collections.rows("SELECT idd FROM answers"));
	}
}
