package com.belsaro.android.lib.gui.widget.calendar;

/**
 * One record of a ListType an event can point to: key is the record key and description the text
 * shown to the user. A blank key marks an empty slot.
 */
public class ListDetail {

	private String key;
	private String description;
	/**
	 * True when the record has more fields than its description, so a detail view is worth opening.
	 */
	private boolean moreThenOneField;

	/**
	 * An empty detail, used for slots the user has not filled.
	 */
	public ListDetail() {
		this("", "", false);
	}

	public ListDetail(String key, String description) {
		this(key, description, false);
	}

	public ListDetail(String key, String description, boolean moreThenOneField) {
		this.key = key;
		this.description = description;
		this.moreThenOneField = moreThenOneField;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * True when the key is blank, that is the slot holds no detail.
	 */
	public boolean isEmpty() {
		return key.trim().length() == 0;
	}

	public boolean hasMoreThenOneField() {
		return moreThenOneField;
	}

	@Override
	public String toString() {
		return key + "=" + description;
	}
}
