/*
 * Immutable key and value of one configtable row, Serializable; toString gives "key=value" and
 * toXML gives an empty string.
 */
package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * A configtable row: a parameter name with its value.
 */
public class Config implements ModelInterface, Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 3517492038417160512L;

	private String key;
	private String value;

	public Config(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
