/*
 * Mutable holder for one questionnaire group: a description, an id, an image, an idqlist string
 * and five flags, three int and two string. The constructor sets all nine fields, each field has a
 * plain getter and setter, and both toXML and toString return an empty string, so the object
 * carries data but produces no text of its own.
 */
package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class QuestionnairesGroups implements ModelInterface, Serializable{
		
	/**
	 * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -441157810559016675L;
		private String  descrizione;
		private String  flag4;
		private String  flag5;
		private String  idqlist;
		private String  img;
		private int  flag1;
		private int  flag2;
		private int  flag3;
		private int  idqg;
		/**
		 * Every argument is stored as given, with no parsing or checks; nulls are kept as they
		 * are.
		 */
		public QuestionnairesGroups(String descrizione, String flag4,
				String flag5, String idqlist, String img, int flag1,
				int flag2, int flag3, int idqg) {
			super();
			this.descrizione = descrizione;
			this.flag4 = flag4;
			this.flag5 = flag5;
			this.idqlist = idqlist;
			this.img = img;
			this.flag1 = flag1;
			this.flag2 = flag2;
			this.flag3 = flag3;
			this.idqg = idqg;
		}
		public String getDescrizione() {
			return descrizione;
		}
		public String getFlag4() {
			return flag4;
		}
		public String getFlag5() {
			return flag5;
		}
		public String getIdqlist() {
			return idqlist;
		}
		public String getImg() {
			return img;
		}
		public int getFlag1() {
			return flag1;
		}
		public int getFlag2() {
			return flag2;
		}
		public int getFlag3() {
			return flag3;
		}
		public int getIdqg() {
			return idqg;
		}
		public void setDescrizione(String descrizione) {
			this.descrizione = descrizione;
		}
		public void setFlag4(String flag4) {
			this.flag4 = flag4;
		}
		public void setFlag5(String flag5) {
			this.flag5 = flag5;
		}
		public void setIdqlist(String idqlist) {
			this.idqlist = idqlist;
		}
		public void setImg(String img) {
			this.img = img;
		}
		public void setFlag1(int flag1) {
			this.flag1 = flag1;
		}
		public void setFlag2(int flag2) {
			this.flag2 = flag2;
		}
		public void setFlag3(int flag3) {
			this.flag3 = flag3;
		}
		public void setIdqg(int idqg) {
			this.idqg = idqg;
		}
		@Override
		public String toXML() {
			return "";
		}
		@Override
		public String toString() {
			// Logging an instance therefore shows none of its fields.
			return "";
		}
		
		
		
		
		
}
