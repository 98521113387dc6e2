package com.belsaro.android.lib.gui.widget.calendar;

/**
 * A kind of detail an event can refer to (for example a lookup table): key is the table name and
 * description the text shown to the user. A blank key marks an empty slot.
 */
public class ListType {

	private String key;
	private String description;
	/**
	 * False for types whose events must not be reported. New types can be reported.
	 */
	private boolean canReport;

	/**
	 * An empty type, used for slots the user has not filled.
	 */
	public ListType() {
		this("", "", true);
	}

	public ListType(String key, String description) {
		this(key, description, true);
	}

	public ListType(String key, String description, boolean canReport) {
		this.key = key;
		this.description = description;
		this.canReport = canReport;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * True when the key is blank, that is the slot holds no type.
	 */
	public boolean isEmpty() {
		return key.trim().length() == 0;
	}

	public boolean canReport() {
		return canReport;
	}

	public void setCanReport(boolean canReport) {
		this.canReport = canReport;
	}

	/**
	 * The description, so list adapters built on ListType show it as the row text.
	 */
	@Override
	public String toString() {
		return description;
	}
}
