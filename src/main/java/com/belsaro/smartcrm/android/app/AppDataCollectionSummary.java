/*
 * Builds an HTML summary page of collected answers for display in a WebView, together with the
 * plain-text values shown in it. A SummaryRowGenerator is created per question, fed one or more
 * answer sub-rows through its setters and addRow, and then turned into a SummaryRow whose HTML is
 * passed to addContent. The outer class keeps a page skeleton with a %CONTENT% placeholder and
 * appends the HTML of each non-empty row. getSummary merges the two into a Summary. Clicks in the
 * page call goToQuestion and showRecordDetail on a JavaScript object named htmlsummary.
 */
package com.belsaro.smartcrm.android.app;

import android.content.Context;
import android.text.TextUtils;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.TabGen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Vector;

/**
 * Build the html page summary of a data collection
 */
public class AppDataCollectionSummary {

	/**
	 * Placeholder in the page skeleton that getSummary replaces with the HTML of all rows added so
	 * far.
	 */
	private final static String MARK_CONTENT     = "%CONTENT%";

	/**
	 * Full page skeleton built once by the constructor; it holds MARK_CONTENT and is only read
	 * afterwards, never appended to again.
	 */
	private StringBuffer sbHtml = null;
	/**
	 * Concatenated HTML of every accepted row, in the order addContent was called.
	 */
	private StringBuffer sHtmlContent = null;
	/**
	 * Becomes true on the first row with non-empty HTML; getSummary uses it to decide whether to
	 * insert the "data not found" placeholder row.
	 */
	private boolean hasContent = false;
	private Context context = null;
	/**
	 * Rows accepted by addContent, kept in the same order as their HTML in sHtmlContent and handed
	 * by reference to the returned Summary.
	 */
	private Vector<SummaryRow> summaryRows = null;

	/**
	 * Constructor. Initialize the html page summary.
	 * @param showSeparatorBorder show a separator border
	 */
	public AppDataCollectionSummary(Context context, boolean showSeparatorBorder) {

		// The context is used only to read the localized "not found" message when getSummary finds
		// no rows.
		this.context = context;
		
		// Initialize some global variables
		sbHtml = new StringBuffer();
		sHtmlContent = new StringBuffer();
		summaryRows = new Vector<SummaryRow>();

		// Get Summary params
		AppParams params = AppParams.getInstance();
		// Both colors are inserted after a '#' in the CSS, so these parameters are expected as
		// bare hex digits such as "336699".
		String titleBackgroundColor = params.getStringValue("guicustomsummarytitlebackgroundcolor");
		String titleBorderColor = params.getStringValue("guicustomsummarytitlebordercolor");		
		
		// Build the html page
		sbHtml.append("<html>");
		sbHtml.append("<head>");
		sbHtml.append("<meta name=\"viewport\" content=\"width=100%; user-scalable=no\"/>");
		sbHtml.append("<style>");
		sbHtml.append("body {");
		sbHtml.append("margin-bottom: 0px;");
		sbHtml.append("margin-left: 0px;");
		sbHtml.append("margin-right: 0px;");
		sbHtml.append("margin-top: 0px;");
		sbHtml.append("padding-left:6px;");
		sbHtml.append("padding-right:6px;");
		// With the flag set, the body gets a 10px right border in #EEEEEE.
		if (showSeparatorBorder) {
			sbHtml.append("border-right:10px solid #EEEEEE;");
		}
		sbHtml.append("}");
		sbHtml.append(".mainTable {");
		sbHtml.append("width: 100%;");
		sbHtml.append("border-color:#cccccc;");
		sbHtml.append("border-width: 1px;");
		sbHtml.append("}");
		// Title box of each question; its background and border colors come from the app
		// parameters read above, and the rest is fixed.
		sbHtml.append(".questionTitleDiv {");
		sbHtml.append("padding:7px;");
		sbHtml.append("background-color:#" + titleBackgroundColor + ";");
		sbHtml.append("font-size:large;");
		sbHtml.append("font-weight:bold;");
		sbHtml.append("border-style:solid;");
		sbHtml.append("border-width:2px;");
		sbHtml.append("border-color:#" + titleBorderColor + ";");
		sbHtml.append("border-top-left-radius:7px;");
		sbHtml.append("border-top-right-radius:7px;");
		sbHtml.append("border-bottom-left-radius:2px;");
		sbHtml.append("border-bottom-right-radius:2px;");
		sbHtml.append("}");
		sbHtml.append(".item {");
		sbHtml.append("padding:1px;");
		sbHtml.append("border-style:solid;");
		sbHtml.append("border-width:2px;");
		sbHtml.append("border-color:#444444;");
		sbHtml.append("border-radius:7px;");
		sbHtml.append("}");
		// Paired even/odd classes give alternating white (#ffffff) and gray (#eeeeee) sub-rows;
		// addRow picks the pair from its row counter, and the left/right variants round only the
		// outer corners of the gray row.
		sbHtml.append(".evenItemContent {");
		sbHtml.append("background-color:#ffffff;");
		sbHtml.append("margin:3px;");
		sbHtml.append("padding:7px;");
		sbHtml.append("}");
		sbHtml.append(".oddItemContent {");
		sbHtml.append("background-color:#eeeeee;");
		sbHtml.append("margin:3px;");
		sbHtml.append("padding:7px;");
		sbHtml.append("border-radius:3px;");
		sbHtml.append("}");
		sbHtml.append(".evenMidItemContent {\t");
		sbHtml.append("background-color:#ffffff;");
		sbHtml.append("margin:3px;");
		sbHtml.append("padding:7px;");
		sbHtml.append("}");
		sbHtml.append(".oddMidItemContent {");
		sbHtml.append("background-color:#eeeeee;");
		sbHtml.append("margin:3px;");
		sbHtml.append("padding:7px;");
		sbHtml.append("}");
		sbHtml.append(".evenLeftItemContent {\t");
		sbHtml.append("background-color:#ffffff;");
		sbHtml.append("margin:3px;");
		sbHtml.append("padding:7px;");
		sbHtml.append("width:99%");
		sbHtml.append("}");
		sbHtml.append(".oddLeftItemContent {");
		sbHtml.append("background-color:#eeeeee;");
		sbHtml.append("margin:3px;");
		sbHtml.append("padding:7px;");
		sbHtml.append("width:99%;");
		sbHtml.append("border-top-left-radius:3px;");
		sbHtml.append("border-top-right-radius:0px;");
		sbHtml.append("border-bottom-left-radius:3px;");
		sbHtml.append("border-bottom-right-radius:0px;");
		sbHtml.append("}");
		sbHtml.append(".evenRightItemContent {\t");
		sbHtml.append("background-color:#ffffff;");
		sbHtml.append("margin:3px;");
		sbHtml.append("padding:7px;");
		sbHtml.append("}");
		sbHtml.append(".oddRightItemContent {");
		sbHtml.append("background-color:#eeeeee;");
		sbHtml.append("margin:3px;");
		sbHtml.append("padding:7px;");
		sbHtml.append("border-top-left-radius:0px;");
		sbHtml.append("border-top-right-radius:3px;");
		sbHtml.append("border-bottom-left-radius:0px;");
		sbHtml.append("border-bottom-right-radius:3px;");
		sbHtml.append("}");
		sbHtml.append(".questionTable{");
		sbHtml.append("width: 100%;");
		sbHtml.append("}");
		sbHtml.append(".contentTable {");
		sbHtml.append("background-color:#ffffff;");
		sbHtml.append("}");		
		sbHtml.append("</style>");
		sbHtml.append("</head>");
		sbHtml.append("<body>");
		sbHtml.append("<table class=\"mainTable\" border='0' cellpadding='3' cellspacing='0'>");
		// Row HTML is substituted here at getSummary time, so any number of rows can be added
		// after construction.
		sbHtml.append(MARK_CONTENT);
		sbHtml.append("</table>");
		sbHtml.append("</body>");
		sbHtml.append("</html>");
	}

	/**
	 * Add a content row to the page
	 * @param summaryRow the summary row 
	 */
	public void addContent(SummaryRow summaryRow) {
		// A row with empty HTML is ignored entirely, so it neither marks the summary as having
		// content nor appears in summaryRows.
		String htmlContent = summaryRow.getHtmlRow();
		if (htmlContent.length()>0) {
			hasContent = true;
			sHtmlContent.append(htmlContent);
			summaryRows.add(summaryRow);
		}
	}
	
	/**
	 * Return the html summary ready to be processed by the WebView
	 * @return The html summary
	 */
	public Summary getSummary() {
		
		// If empty return the dummy page 
		if (!hasContent) {
			// With no rows, a placeholder question carrying the localized not-found message is
			// built; adding it through addContent sets hasContent, so a second getSummary call
			// adds no further placeholder. Its row has an empty vData because addRow is never
			// called on it.
			Question qDummy = new Question(
					0,0,
					context.getString(R.string.msgSummaryDataNotFound), 
					0,0,0,"",
					0, "", "","","","","","","","","");
			addContent(new SummaryRowGenerator(qDummy).getSummaryRow());
		}

		// Place the content inside the html page
		String sHtml = StringUtil.replace(sbHtml.toString(), MARK_CONTENT, sHtmlContent.toString());

		// Replace accented characters with html entities
		sHtml = StringUtil.replace(sHtml, "à", "&agrave;");
		// The entity replacement runs over the whole merged page, row text included; only these
		// six lowercase accented letters are converted.
		sHtml = StringUtil.replace(sHtml, "è", "&egrave;");
		sHtml = StringUtil.replace(sHtml, "é", "&eacute;");
		sHtml = StringUtil.replace(sHtml, "ì", "&igrave;");
		sHtml = StringUtil.replace(sHtml, "ò", "&ograve;");
		sHtml = StringUtil.replace(sHtml, "ù", "&ugrave;");

		// The Summary shares the summaryRows vector with this object, so rows added later also
		// appear in the row list of a Summary already returned.
		return new Summary(sHtml, summaryRows);

	}

	/**
	 * Writes the given text to summary.html in the public download folder, deleting any existing
	 * file first; the writer uses the platform default charset, and an IOException is only logged.
	 */
	private void writeToFile(String data) {
	    try {

	        File f = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/summary.html");
	        if (f.exists()) {
	        	f.delete();
	        }
	        
		    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(f));
	        outputStreamWriter.write(data);
	        outputStreamWriter.close();

	    }
	    catch (IOException e) {
	        Log.printException(this, e);
	    }
	}
	
	/**
	 * Public factory for row generators, needed because the generator's constructor is private.
	 */
	public static SummaryRowGenerator getSummaryRowGenerator(Question q) {
		return new SummaryRowGenerator(q);
	}
	
	/*
	 * the summary is composed by the html text and the values displayed in the summary
	 */
	public static class Summary implements Serializable {
		private static final long serialVersionUID = 2348711687629668345L;
		private String htmlSummary;
		private Vector<SummaryRow> summaryRows;
		/**
		 * Private, so instances are created only by getSummary in the outer class.
		 */
		private Summary(String htmlSummary, Vector<SummaryRow> summaryRows) {
			this.htmlSummary = htmlSummary;
			this.summaryRows = summaryRows;
		}
		public String getHtmlSummary() {
			return htmlSummary;
		}
		public Vector<SummaryRow> getSummaryRows() {
			return summaryRows;
		}
	}

	/**
	 * Single summary row 
	 */
	public static class SummaryRow implements Serializable {
		private static final long serialVersionUID = -4325990170729554816L;
		private String htmlRow;
		private String title;
		/**
		 * Plain-text value of each sub-row, one string per addRow call on the generator, in the
		 * same order as the HTML sub-rows.
		 */
		private Vector vData;
		private String tag; // this is an extra field usable to identify the summary row data
		/**
		 * Rows are created by SummaryRowGenerator.getSummaryRow; the tag always starts empty and
		 * can be set afterwards through setTag.
		 */
		private SummaryRow(String htmlRow, String title, Vector vData) {
			this.htmlRow = htmlRow;
			this.title = title;
			this.vData = vData;
			this.tag = "";
		}
		public String getHtmlRow() {
			return htmlRow;
		}
		public String getTitle() {
			return title;
		}
		public Vector getvData() {
			return vData;
		}
		public void setTag(String tag) {
			this.tag = tag;
		}
		public String getTag() {
			return tag;
		}
	}

	/**
	 * Create a new row for the summary
	 * How to use it:
	 * - Generate a new question title (see constructor)
	 * - Set val1, val2, val3 and TabGenField
	 * - Add row
	 * - reset data  
	 */
	public static class SummaryRowGenerator {

		private final static String MARK_ROW_TITLE             = "%ROWTITLE%";
		private final static String MARK_ROW_MAINVALUE         = "%MAINVALUE%";
		/**
		 * Placeholder in the question wrapper, replaced by getSummaryRow with all sub-rows added
		 * so far.
		 */
		private final static String MARK_ROW_SUBVALUE          = "%SUBVALUE%";
		/**
		 * Display size in pixels of both clickable icons, the go-to-question icon and the
		 * record-detail icon.
		 */
		private final static int IMG_SIZE_W = 25;
		private final static int IMG_SIZE_H = 25;
		
		/**
		 * Question wrapper holding the header and MARK_ROW_SUBVALUE, built once in the
		 * constructor.
		 */
		private StringBuffer sbHtml = null;
		/**
		 * Accumulated HTML of the sub-rows created by addRow.
		 */
		private StringBuffer sbHtmlRow = null;
		/**
		 * Number of addRow calls so far; its parity picks the odd or even CSS classes.
		 */
		private int subValueCount = 0;
		private Question q = null;
		private String title = "";
		/**
		 * Plain-text counterpart of each sub-row; the same Vector is passed into every SummaryRow
		 * that getSummaryRow returns.
		 */
		private Vector<String> vData = null;

		// Vals
		private String val1 = "";
		private boolean val1Italic = false;
		private boolean val1Bold = false;
		private String val2 = "";
		private boolean val2Italic = false;
		private boolean val2Bold = false;
		private String val3 = "";
		private boolean val3Italic = false;
		private boolean val3Bold = false;
		private TabGen tabgen = null;

		/**
		 * Constructor
		 * @param q the question associated to this summary row
		 */
		private SummaryRowGenerator(Question q) {

			this.q = q;
			title = q.getDesc();
			vData = new Vector<String>();
			
			sbHtml = new StringBuffer();
			sbHtmlRow = new StringBuffer();

			// Get Summary params
			String titleTextColor = AppParams.getInstance().getStringValue("guicustomsummarytitletextcolor");

			sbHtml.append("<tr>");
			sbHtml.append("<td>");
			sbHtml.append("<table border='0' class='questionTable' cellpadding='0' cellspacing='0'>");
			// The header is skipped when the question asks for it to be omitted, which leaves only
			// the sub-rows inside the question table.
			if (!q.isHeaderOmittedInSummary()) {
				sbHtml.append("<tr>");
				sbHtml.append("<td align='center'>");
				sbHtml.append("<div class='questionTitleDiv'>");
				sbHtml.append("<table width='100%' border='0' cellpadding='0' cellspacing='0'>");
				sbHtml.append("<tr>");
				// A positive id makes both the title cell and the icon cell call
				// htmlsummary.goToQuestion with that id; an id of zero or below gives a plain
				// centered title with no icon.
				if (q.getIdd()<=0) {
					sbHtml.append("<td align='center'><span style='color:#"+titleTextColor+"'>" + title + "</span></td>");
				}
				else {
					sbHtml.append("<td onClick=\"htmlsummary.goToQuestion("+q.getIdd()+")\" align='center'><span style='color:#"+titleTextColor+"'>" + title + "</span></td>");
					sbHtml.append("<td onClick=\"htmlsummary.goToQuestion("+q.getIdd()+")\" align='right' width='1%'>");					
					sbHtml.append("<img src=\"/android_asset/webview/summary_goto_question.png\" alt=\"\" width=\""+IMG_SIZE_W+"\" height=\""+IMG_SIZE_H+"\" border=\"0\"/>");
					sbHtml.append("</td>");
				}
				sbHtml.append("</tr>");
				sbHtml.append("</table>");
				sbHtml.append("</div>");
				sbHtml.append("</td>");
				sbHtml.append("</tr>");
			}
			sbHtml.append(MARK_ROW_SUBVALUE);
			sbHtml.append("</table>");
			sbHtml.append("</td>");
			sbHtml.append("</tr>");
			// Starts with empty values and no table record, the same state that addRow leaves
			// behind.
			resetSubValuesFields();
		}

		/**
		 * Matches an extension anywhere after the first character, case-sensitively: "photo.png"
		 * and "a.gif.txt" match, while ".png" alone and "PHOTO.JPG" do not.
		 */
		private boolean containsImageFileName(String value) {
			return (
					value.indexOf(".jpg") > 0 ||
					value.indexOf(".png") > 0 || 
					value.indexOf(".bmp") > 0 ||
					value.indexOf(".gif") > 0);
		}
		
		/** 
		 * Reset all value fields
		 */
		private void resetSubValuesFields() {
			val1 = "";
			val1Italic = false;
			val1Bold = false;
			val2 = "";
			val2Italic = false;
			val2Bold = false;
			val3 = "";
			val3Italic = false;
			val3Bold = false;
			tabgen = null;
		}

		// Return the parameter value, if the param is an image filename return the html image code
		private String getValContent(String value, boolean isHtml) {
			String sRet = "";
			// In HTML an image name becomes a full-width image loaded from the local file path,
			// and in plain data it becomes the fixed text "Si"; other values are HTML-encoded only
			// for the page.
			if (containsImageFileName(value)) {
				if (isHtml) {
					sRet = "<img style='width:100%' src='file://" + TextUtils.htmlEncode(value) + "'/>";
				}
				else {
					sRet = "Si";
				}
			}
			else {
				sRet = isHtml ? TextUtils.htmlEncode(value) : value;
			}
			return sRet;
		}

		// Return the value as the content of a javascript string literal
		private static String toJsStringContent(String value) {
			String s = String.valueOf(value);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c < 128 && Character.isLetterOrDigit(c)) {
					sb.append(c);
				}
				else {
					sb.append(String.format("\\u%04x", (int) c));
				}
			}
			return sb.toString();
		}

		// Get Tabgen content 
		private String getValTabGen(boolean isHtml) {
			String sRet = "";
			// Table fields are added only when the question has a summary and a record was set.
			// Each configured field index is read from the record, and each non-empty value is
			// appended with a ", " prefix: fields [2, 5] with values "Rome" and "" give ", Rome".
			if (q.isSummaryPresent() && tabgen != null) {
				Vector<Integer> vFields = q.getSummaryTabGenFields();				
				int s = vFields.size();
				for (int i = 0; i < s ; i++) {
					int fieldIdx = (int) vFields.get(i);
					String fieldVal = tabgen.getVal(fieldIdx);
					if (fieldVal.length()>0) {
						sRet += isHtml ? (", " + TextUtils.htmlEncode(fieldVal)) : (", " + fieldVal);
					}
				}
			}
			return sRet;
		}
		
		/**
		 * Set the answer value
		 * @param val The answer value
		 */
		public void setVal1(String val) {
			this.val1 = val;
		}
		/**
		 * The style flags wrap the value in <i> and/or <b> when addRow renders it, and addRow
		 * clears them along with the value.
		 */
		public void setVal1Style(boolean isItalic, boolean isBold) {
			this.val1Italic = isItalic;
			this.val1Bold = isBold;
		}

		/**
		 * Set the answer value
		 * @param val The answer value
		 */
		public void setVal2(String val) {
			this.val2 = val;
		}
		public void setVal2Style(boolean isItalic, boolean isBold) {
			this.val2Italic = isItalic;
			this.val2Bold = isBold;
		}

		/**
		 * Set the answer value
		 * @param val The answer value
		 */
		public void setVal3(String val) {
			this.val3 = val;
		}
		public void setVal3Style(boolean isItalic, boolean isBold) {
			this.val3Italic = isItalic;
			this.val3Bold = isBold;
		}

		/**
		 * Set the table record of the answer
		 * @param tabgen The table record
		 */
		public void setValTable(TabGen tabgen) {
			// The record's configured fields are appended after val1, and the record adds a
			// detail-link cell to the row; addRow clears it.
			this.tabgen = tabgen;
		}
		
		/**
		 * Add a new summary row with answers values 
		 * Please note that all value fields are reset after this method call
		 */
		public void addRow() {

			// next subvalue
			subValueCount++;

			// alternate the background class of the row
			String htmlClassLeftItemContent = "oddLeftItemContent";		
			// The counter is incremented before this test, so the first sub-row is odd (gray
			// #eeeeee), the second is even (white), and so on.
			if (subValueCount%2==0) {
				htmlClassLeftItemContent = "evenLeftItemContent";
			}
			
			// alternate the background class of the row
			String htmlClassMidItemContent = "oddMidItemContent";		
			if (subValueCount%2==0) {
				htmlClassMidItemContent = "evenMidItemContent";
			}

			// alternate the background class of the row
			String htmlClassRightItemContent = "oddRightItemContent";		
			if (subValueCount%2==0) {
				htmlClassRightItemContent = "evenRightItemContent";
			}

			sbHtmlRow.append("<tr class='contentTable'>");
			sbHtmlRow.append("<td width='100%'>");
			sbHtmlRow.append("<table border='0' style='width: 100%' cellpadding='0' cellspacing='0'>");
			sbHtmlRow.append("<tr>");
			// A cell is emitted only for a non-empty value, so each empty value leaves out its
			// cell. The table fields from getValTabGen follow val1, so they are dropped when val1
			// is empty.
			if (val1.length()>0) {
				sbHtmlRow.append("<td class="+htmlClassLeftItemContent+">");
				sbHtmlRow.append((val1Italic ? "<i>" : "") + (val1Bold ? "<b>" : "") + getValContent(val1, true) + getValTabGen(true) + (val1Bold ? "</b>" : "") + (val1Italic ? "</i>" : ""));
				sbHtmlRow.append("</td>");
			}
			if (val2.length()>0) {
				sbHtmlRow.append("<td align='right' class="+htmlClassMidItemContent+">");
				sbHtmlRow.append((val2Italic ? "<i>" : "") + (val2Bold ? "<b>" : "") + getValContent(val2, true) + (val2Bold ? "</b>" : "") + (val2Italic ? "</i>" : ""));
				sbHtmlRow.append("</td>");
			}			
			if (val3.length()>0) {
				sbHtmlRow.append("<td align='right' class="+htmlClassRightItemContent+">");
				sbHtmlRow.append((val3Italic ? "<i>" : "") + (val3Bold ? "<b>" : "") + getValContent(val3, true) + (val3Bold ? "</b>" : "") + (val3Italic ? "</i>" : ""));
				sbHtmlRow.append("</td>");
			}
			// The detail link passes the table name and the key, escaped by toJsStringContent, to
			// htmlsummary.showRecordDetail, and it reuses the right-hand cell class.
			if (tabgen != null) {
				sbHtmlRow.append("<td align='right' class="+htmlClassRightItemContent+">");
				sbHtmlRow.append("<a href=\"javascript:htmlsummary.showRecordDetail('"+toJsStringContent(tabgen.getTabName())+"','"+toJsStringContent(tabgen.getKey())+"')\"><img src=\"/android_asset/webview/summary_record_detail.png\" alt=\"\" width=\""+IMG_SIZE_W+"\" height=\""+IMG_SIZE_H+"\" border=\"0\"/></a>");
				sbHtmlRow.append("</td>");
			}
			sbHtmlRow.append("</tr>");
			sbHtmlRow.append("</table>");
			sbHtmlRow.append("</td>");
			sbHtmlRow.append("</tr>");
			
			// Plain text joins the non-empty values with ": ", with image names shown as "Si":
			// val1 "Apple", val2 "" and val3 "3" give "Apple: 3". A row whose values are all empty
			// still adds an empty string.
			StringBuffer sbData = new StringBuffer();
			if (val1.length()>0) {
				sbData.append(getValContent(val1, false) + getValTabGen(false));
			}
			if (val2.length()>0) {
				sbData.append((sbData.length()>0 ? ": " : "") + getValContent(val2, false));
			}
			if (val3.length()>0) {
				sbData.append((sbData.length()>0 ? ": " : "") + getValContent(val3, false));
			}
			vData.add(sbData.toString());
			
			// init subvalues
			resetSubValuesFields();
		}

		/**
		 * Return the summary with question and all the summary rows
		 * @return SummaryRow The summary row
		 */
		public SummaryRow getSummaryRow() {
			// Place the summary rows that corresponds to the answers values (subvalues)
			String sRet = sbHtml.toString();
			// The wrapper buffer is left untouched, so more rows can be added and getSummaryRow
			// called again. With no addRow calls, the question table holds only its header.
			sRet = StringUtil.replace(sRet, MARK_ROW_SUBVALUE, sbHtmlRow.toString());
			SummaryRow sr = new SummaryRow(sRet, title, vData);
			return sr;
		}

	}

}
