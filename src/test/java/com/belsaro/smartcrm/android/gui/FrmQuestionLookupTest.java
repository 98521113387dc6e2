/*
 * Robolectric tests for the lookup question types on the generic tables. Each test follows the
 * same order: it seeds table definitions (TabGenDef) and records (TabGen, and TabGenAcq for
 * acquisitions) through the app's DAO factory, builds an agenda questionnaire with
 * Collections.questionnaire, and opens FrmQuestion. It then drives the question on screen by
 * searching, tapping result rows and moving with the menu. After saving, it reads answers and
 * answersext back as "col,col;" strings to check what each lookup type stored.
 */
package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.dao.ADAOFactory;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenAcq;
import com.belsaro.smartcrm.android.model.TabGenDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Lookup questions on the generic tables (tipo 12, 125/126/130, 127-133, 16/161), as FrmQuestion shows them. */
@RunWith(RobolectricTestRunner.class)
public class FrmQuestionLookupTest {

	/**
	 * Drives the app for this test; settle is called after each click or menu action so the screen
	 * has reacted before the next assertion.
	 */
	private final AppRunner runner = new AppRunner();

	/**
	 * AppRunner keeps static state (dialog(), shutDown()), so it is shut down after every test.
	 */
	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	/**
	 * Pads the given values to the 20 value columns the TabGen constructor takes: missing ones
	 * become "" and any beyond 20 are ignored. For example, tg("PROD", "P1", "Pasta", "1.20")
	 * fills a[0] = "Pasta", a[1] = "1.20" and a[2..19] = "".
	 */
	static TabGen tg(String tab, String key, String... v) {
		String[] a = new String[20];
		for (int i = 0; i < 20; i++) a[i] = i < v.length ? v[i] : "";
		return new TabGen(tab, key, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11], a[12], a[13], a[14], a[15], a[16], a[17], a[18], a[19]);
	}

	/**
	 * Uses the table code for both leading arguments, keeps the fixed 0,0,0,"","",1 and pads up to
	 * 20 field captions with "" the same way tg does.
	 */
	static TabGenDef def(String tab, String... d) {
		String[] a = new String[20];
		for (int i = 0; i < 20; i++) a[i] = i < d.length ? d[i] : "";
		return new TabGenDef(tab, tab, 0, 0, 0, "", "", 1, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11], a[12], a[13], a[14], a[15], a[16], a[17], a[18], a[19]);
	}

	/** Table CLIENTI (name, city): three customers keyed zone||number, as records referenced by a zone are. */
	static void clienti() throws Exception {
		ADAOFactory f = AppDb.getInstance().getDAOFactory();
		// Field 1 is the name and field 2 the city; lookupFlagsAndReference searches and orders on
		// field 2.
		f.getDAOTabGenDef().insertRecord(def("CLIENTI", "Ragione sociale", "Città"), false);
		// The part before "||" is a zone key (N or S) from the ZONE table; a reference lookup
		// filters on this prefix.
		f.getDAOTabGen().insertRecord(tg("CLIENTI", "N||001", "Rossi Srl", "Milano"), false);
		f.getDAOTabGen().insertRecord(tg("CLIENTI", "S||001", "Bianchi Spa", "Roma"), false);
		f.getDAOTabGen().insertRecord(tg("CLIENTI", "N||002", "Verdi Snc", "Torino"), false);
	}

	/** Table PROD (name, price) with three products. */
	static void prodotti() throws Exception {
		ADAOFactory f = AppDb.getInstance().getDAOFactory();
		f.getDAOTabGenDef().insertRecord(def("PROD", "Prodotto", "Prezzo"), false);
		f.getDAOTabGen().insertRecord(tg("PROD", "P1", "Pasta", "1.20"), false);
		f.getDAOTabGen().insertRecord(tg("PROD", "P2", "Riso", "2.10"), false);
		f.getDAOTabGen().insertRecord(tg("PROD", "P3", "Olio", "5.00"), false);
	}

	/**
	 * Scopes the id search to the page the ViewFlipper shows, so the view found belongs to the
	 * question on screen.
	 */
	static View shown(FrmQuestion f, int id) {
		return ((ViewFlipper) f.findViewById(R.id.mainViewFlipper)).getCurrentView().findViewById(id);
	}

	/**
	 * Joins each row's itemValue text with a trailing ';', e.g. "Rossi Srl;". An empty result
	 * layout gives "".
	 */
	static String rowTexts(LinearLayout rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.itemValue)).getText()).append(';');
		}
		return sb.toString();
	}

	/**
	 * The text is set before the click; an empty string is also sent, and with the |LFI|/|LFO|
	 * flags it lists every record.
	 */
	private void search(FrmQuestion f, String text) {
		((EditText) shown(f, R.id.txtSearch)).setText(text);
		shown(f, R.id.btnSearch).performClick();
		runner.settle();
	}

	/** Saves the collection from the last question and closes the confirmation. */
	private void save(FrmQuestion f) {
		Collections.menu(runner, f, R.string.save);
		// The confirmation is only clicked when a dialog is actually up, so this helper works
		// whether or not saving asks for one.
		if (AppRunner.dialog() != null) {
			((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			runner.settle();
		}
	}

	/**
	 * A tipo 12 |LX| lookup lists the whole table as soon as it opens, and the picked record's
	 * key, not its shown name, becomes the answer.
	 */
	@Test
	public void lookupSearchesPicksAndStoresTheKey() throws Exception {
		clienti();
		Collections.questionnaire(Collections.AGENDA, "Visita", "",
				Collections.q(Collections.AGENDA, 1, "Cliente?", 12, 0, 0, "", "|LX|", "CLIENTI", "", "", "", "", ""),
				Collections.q(2, "Note?", 3));
		FrmQuestion f = Collections.open(runner);
		LinearLayout rows = (LinearLayout) shown(f, R.id.linearLayoutResult);
		// The rows are ordered by name, not by key: N||001, S||001 and N||002 come out as Bianchi,
		// Rossi, Verdi.
		assertEquals("Bianchi Spa;Rossi Srl;Verdi Snc;", rowTexts(rows));
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.itemButton).getVisibility());

		// A search with no match clears the list and reports it with a toast.
		search(f, "zzz");
		assertEquals("Nessun risultato.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows.getChildCount());

		// "ross" finds "Rossi Srl", so the match ignores case and matches part of the name.
		search(f, "ross");
		assertEquals("Rossi Srl;", rowTexts(rows));
		rows.getChildAt(0).findViewById(R.id.itemValue).performClick();
		Collections.menu(runner, f, R.string.nextMenu);
		assertEquals("Note?", Collections.question(f));
		save(f);
		// Only question 1's answer is read; val holds the key N||001.
		assertEquals("1,N||001;", Collections.rows("SELECT idd, val FROM answers WHERE idd = 1"));
	}

	/** |LFI:n| searches field n, |LFO:n| with |DESC| orders by it, |LN| asks for digits, a reference filters by key prefix. */
	@Test
	public void lookupFlagsAndReference() throws Exception {
		clienti();
		ADAOFactory f0 = AppDb.getInstance().getDAOFactory();
		// ZONE keys N and S match the prefixes of the CLIENTI keys, so picking a zone narrows
		// question 3.
		f0.getDAOTabGenDef().insertRecord(def("ZONE", "Zona"), false);
		f0.getDAOTabGen().insertRecord(tg("ZONE", "N", "Nord"), false);
		f0.getDAOTabGen().insertRecord(tg("ZONE", "S", "Sud"), false);
		// "CLIENTI|2" refers to question 2: question 3 keeps only CLIENTI keys that start with
		// question 2's answer.
		Collections.questionnaire(Collections.AGENDA, "Visita", "",
				Collections.q(Collections.AGENDA, 1, "Cliente per città?", 12, 0, 0, "", "|LFI:2|LFO:2|DESC|LN|", "CLIENTI", "", "", "", "", ""),
				Collections.q(Collections.AGENDA, 2, "Zona?", 12, 0, 0, "", "|LX|", "ZONE", "", "", "", "", ""),
				Collections.q(Collections.AGENDA, 3, "Cliente della zona?", 12, 0, 0, "", "|LX|", "CLIENTI|2", "", "", "", "", ""));
		FrmQuestion f = Collections.open(runner);
		EditText txt = (EditText) shown(f, R.id.txtSearch);
		// |LN| turns the search field into signed numeric input.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, txt.getInputType());
		LinearLayout rows = (LinearLayout) shown(f, R.id.linearLayoutResult);
		// Unlike the plain |LX| lookup, nothing is listed with these flags until a search runs.
		assertEquals(0, rows.getChildCount());
		search(f, "");
		// Ordered by field 2 (city) descending: Torino, Roma, Milano gives Verdi, Bianchi, Rossi.
		assertEquals("Verdi Snc;Bianchi Spa;Rossi Srl;", rowTexts(rows));
		// "mil" only occurs in Rossi's city, so |LFI:2| searches field 2 rather than the name.
		search(f, "mil");
		assertEquals("Rossi Srl;", rowTexts(rows));
		rows.getChildAt(0).findViewById(R.id.itemValue).performClick();

		Collections.menu(runner, f, R.string.nextMenu);
		// Fetched again because the flipper now shows question 2's page.
		rows = (LinearLayout) shown(f, R.id.linearLayoutResult);
		// Row 1 of ZONE is Sud (key S), as the single S||001 result below confirms.
		rows.getChildAt(1).findViewById(R.id.itemValue).performClick();
		Collections.menu(runner, f, R.string.nextMenu);
		assertEquals("Cliente della zona?", Collections.question(f));
		assertEquals("Bianchi Spa;", rowTexts((LinearLayout) shown(f, R.id.linearLayoutResult)));
	}

	/**
	 * Tipo 125 keeps several picks, 126 keeps one, and 130 with |SRC| adds a search. Each pick is
	 * stored as an answersext row under a [[#ext#]] answer.
	 */
	@Test
	public void closedLookupStoresExtRowsPerChosenRecord() throws Exception {
		prodotti();
		Collections.questionnaire(Collections.AGENDA, "Visita", "",
				Collections.q(Collections.AGENDA, 1, "Prodotti presenti?", 125, 0, 0, "", "", "PROD", "", "", "", "", ""),
				Collections.q(Collections.AGENDA, 2, "Prodotto principale?", 126, 0, 0, "", "", "PROD", "", "", "", "", ""),
				Collections.q(Collections.AGENDA, 3, "Listino", 130, 0, 0, "", "|SRC|", "PROD", "", "", "", "", ""));
		FrmQuestion f = Collections.open(runner);
		LinearLayout rows = (LinearLayout) shown(f, R.id.listLayoutResult);
		// The list is ordered by name: Olio (P3), Pasta (P1), Riso (P2).
		assertEquals("Olio;Pasta;Riso;", rowTexts(rows));
		// Closed lists hide the search container unless |SRC| is set.
		assertEquals(View.GONE, shown(f, R.id.searchConteiner).getVisibility());
		rows.getChildAt(0).findViewById(R.id.itemValue).performClick();
		// Olio and Riso are both kept on the multi-pick question.
		rows.getChildAt(2).findViewById(R.id.itemValue).performClick();

		Collections.menu(runner, f, R.string.nextMenu);
		rows = (LinearLayout) shown(f, R.id.listLayoutResult);
		rows.getChildAt(0).findViewById(R.id.itemValue).performClick();
		rows.getChildAt(1).findViewById(R.id.itemValue).performClick();
		// On tipo 126 the second tap unchecks the first, leaving only Pasta (P1).
		assertFalse(((android.widget.RadioButton) rows.getChildAt(0).findViewById(R.id.itemValue)).isChecked());

		Collections.menu(runner, f, R.string.nextMenu);
		assertEquals(View.VISIBLE, shown(f, R.id.searchConteiner).getVisibility());
		// Question 3 only filters and nothing is picked, so it stores no answer.
		search(f, "ri");
		assertEquals("Riso;", rowTexts((LinearLayout) shown(f, R.id.listLayoutResult)));
		save(f);
		// Only questions 1 and 2 have an answers row, each pointing to its ext rows.
		assertEquals("1,[[#ext#]];2,[[#ext#]];", Collections.rows("SELECT idd, val FROM answers ORDER BY idd"));
		// progressivo counts from 1 per question in list order, and keyval has the form
		// |table|-|key|: Olio then Riso for question 1.
		assertEquals("1,1,|PROD|-|P3|;1,2,|PROD|-|P2|;2,1,|PROD|-|P1|;",
				Collections.rows("SELECT idd, progressivo, keyval FROM answersext ORDER BY idd, progressivo"));
	}

	/**
	 * Tipo 128 with |TO| is a numeric grid with increment buttons and a total; tipo 127 takes text
	 * per row.
	 */
	@Test
	public void lookupGridStoresEachRowInVal01() throws Exception {
		prodotti();
		Collections.questionnaire(Collections.AGENDA, "Visita", "",
				Collections.q(Collections.AGENDA, 1, "Quantità ordinate?", 128, 0, 0, "", "|TO|", "PROD", "", "", "", "", ""),
				Collections.q(Collections.AGENDA, 2, "Note per prodotto?", 127, 0, 0, "", "", "PROD", "", "", "", "", ""));
		FrmQuestion f = Collections.open(runner);
		LinearLayout rows = (LinearLayout) shown(f, R.id.listLayoutResult);
		assertEquals(3, rows.getChildCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.itemValue)).setText("3");
		rows.getChildAt(2).findViewById(R.id.btnInc).performClick();
		rows.getChildAt(2).findViewById(R.id.btnInc).performClick();
		// Olio typed as 3 plus Riso incremented twice to 2 gives a total of 5.
		assertEquals("Totale: 5", ((TextView) shown(f, R.id.txtSum)).getText().toString());

		Collections.menu(runner, f, R.string.nextMenu);
		rows = (LinearLayout) shown(f, R.id.listLayoutResult);
		((EditText) rows.getChildAt(1).findViewById(R.id.itemValue)).setText("in promozione");
		save(f);
		// Rows left empty are not stored: Pasta has no quantity on question 1, so only two rows
		// are numbered 1 and 2 there, each with its value in val01.
		assertEquals("1,1,|PROD|-|P3|,3;1,2,|PROD|-|P2|,2;2,1,|PROD|-|P1|,in promozione;",
				Collections.rows("SELECT idd, progressivo, keyval, val01 FROM answersext ORDER BY idd, progressivo"));
	}

	/**
	 * Acquisition lookups show, under each record, the TabGenAcq fields whose group matches the
	 * "7" given to the question; the "Altro gruppo" row has 8 and is left out.
	 */
	@Test
	public void acquisitionLookupStoresTheFieldsOfEachRow() throws Exception {
		prodotti();
		ADAOFactory f0 = AppDb.getInstance().getDAOFactory();
		f0.getDAOTabGenAcq().insertRecord(new TabGenAcq("", "", "", "", "", "", "", "", "", "", "Quantità", 1, 1, 7, 0, 1), false);
		f0.getDAOTabGenAcq().insertRecord(new TabGenAcq("", "", "", "", "", "", "", "", "", "", "Nota", 2, 2, 7, 0, 3), false);
		f0.getDAOTabGenAcq().insertRecord(new TabGenAcq("", "", "", "", "", "", "", "", "", "", "Altro gruppo", 1, 1, 8, 0, 3), false);
		Collections.questionnaire(Collections.AGENDA, "Visita", "",
				Collections.q(Collections.AGENDA, 1, "Rilevazione scaffale", 16, 0, 0, "", "", "PROD", "", "", "", "7", ""),
				Collections.q(Collections.AGENDA, 2, "Rilevazione a scelta", 161, 0, 0, "", "", "PROD", "", "", "", "7", ""));
		FrmQuestion f = Collections.open(runner);
		String screen = runner.describe();
		assertTrue(screen, screen.contains("Quantità") && screen.contains("Nota") && !screen.contains("Altro gruppo"));
		// Walks from the panel to the list holding all rows and takes row 0 (Olio).
		ViewGroup row = (ViewGroup) ((LinearLayout) shown(f, R.id.layoutPanelAcq).getParent().getParent()).getChildAt(0);
		ViewGroup acq = (ViewGroup) row.findViewById(R.id.layoutPanelAcq);
		// On tipo 16 every row's panel is already open.
		assertEquals(View.VISIBLE, acq.getVisibility());
		fieldsOf(acq)[0].setText("12");
		fieldsOf(acq)[1].setText("esposto");

		Collections.menu(runner, f, R.string.nextMenu);
		ViewGroup list = (ViewGroup) shown(f, R.id.layoutPanelAcq).getParent().getParent();
		// Row 2 is Riso (P2) in the name order Olio, Pasta, Riso.
		View riso = list.getChildAt(2);
		acq = (ViewGroup) riso.findViewById(R.id.layoutPanelAcq);
		// On tipo 161 the panel stays closed until itemButtonDown opens it.
		assertEquals(View.GONE, acq.getVisibility());
		riso.findViewById(R.id.itemButtonDown).performClick();
		assertEquals(View.VISIBLE, acq.getVisibility());
		assertEquals(View.VISIBLE, riso.findViewById(R.id.itemButtonUp).getVisibility());
		fieldsOf(acq)[0].setText("4");
		riso.findViewById(R.id.itemButtonUp).performClick();
		assertEquals(View.GONE, acq.getVisibility());
		// A row whose fields were filled is starred once its panel is closed; untouched row 0 is
		// not.
		assertEquals(View.VISIBLE, riso.findViewById(R.id.imgMarkAsStarred).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgMarkAsStarred).getVisibility());
		save(f);
		// One row per filled field, keyed |table|-|key|-|a|-|group|-|field|; the trailing 1 and 2
		// match Quantità and Nota.
		assertEquals("1,|PROD|-|P3|-|a|-|7|-|1|,12;1,|PROD|-|P3|-|a|-|7|-|2|,esposto;2,|PROD|-|P2|-|a|-|7|-|1|,4;",
				Collections.rows("SELECT idd, keyval, val01 FROM answersext ORDER BY idd, progressivo"));
	}

	/** The acquisition EditTexts of a row's panel, in order. */
	private static EditText[] fieldsOf(ViewGroup acq) {
		// Gathers depth-first in child order, so index 0 and 1 follow the panel's layout order.
		java.util.List<EditText> out = new java.util.ArrayList<>();
		collect(acq, out);
		return out.toArray(new EditText[0]);
	}

	private static void collect(View v, java.util.List<EditText> out) {
		if (v instanceof EditText) out.add((EditText) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
