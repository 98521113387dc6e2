/*
 * Pairs a name with an int value, both readable and settable; toXML and toString both return an
 * empty string.
 */
package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class Uuid implements ModelInterface, Serializable {

	private static final long serialVersionUID = -4847239579224728676L;

	private String uidName;
	private int uid;
	
	public Uuid(String uidName, int uid) {
		this.uidName = uidName;
		this.uid = uid;
	}
	
	public String getUidName() {
		return uidName;
	}

	public int getUid() {
		return uid;
	}

	public void setUidName(String uidName) {
		this.uidName = uidName;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	@Override
	public String toXML() {
		return "";
	}

	
	@Override
	public String toString() {
		// Returns an empty string, so logging a Uuid shows neither field.
		return "";
	}



	
}
