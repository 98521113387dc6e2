package com.belsaro.android.lib.gui.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belsaro.android.lib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of the day's event list. A tap selects the event, a second tap on the selected one clears
 * the selection; the edit and detail buttons and long taps are passed to the listener.
 */
public class EventAdapter extends ArrayAdapter<CalendarEvent> {

	/**
	 * Receives the user's actions on the rows. OnEventClick gets null when the selection is
	 * cleared.
	 */
	public interface EventAdapterListener {
		public void OnEventClick(View view, CalendarEvent e);
		public void OnEventLongClick(View view, CalendarEvent e);
		public void OnEventEditClick(View view, CalendarEvent e);
		public void OnEventDetailClick(View view, CalendarEvent e);
	}

	private static final int SELECTED_BACKGROUND = 0x400099CC;

	private final int mResource;
	private final LayoutInflater mInflater;
	private final EventAdapterListener mListener;
	private boolean mReadOnly = false;
	/** Key of the highlighted event, or null. */
	private String mSelectedKey = null;

	public EventAdapter(Context context, int resource, ArrayList<CalendarEvent> events, EventAdapterListener listener) {
		super(context, resource, events);
		mResource = resource;
		mListener = listener;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * In read-only mode the rows hide their edit button. Selecting and opening details still work.
	 */
	public void setReadOnly(boolean readOnly) {
		mReadOnly = readOnly;
		notifyDataSetChanged();
	}

	/**
	 * Highlights the event with this key, or nothing for null.
	 */
	public void setSelectedEvent(String key) {
		mSelectedKey = key;
		notifyDataSetChanged();
	}

	/**
	 * The row's views, kept as the row's tag. event is the event the row shows now.
	 */
	private class RowHolder {
		CalendarEvent event;
		View eventColor;
		TextView time;
		View layoutNotReported;
		TextView itemValue;
		View layoutReported;
		TextView itemValueReported;
		TextView other;
		View noteLabel;
		TextView note;
		View btnEditEvent;
		View detailButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RowHolder holder;
		if (row == null) {
			row = mInflater.inflate(mResource, parent, false);
			holder = createHolder(row);
			row.setTag(holder);
		} else {
			holder = (RowHolder) row.getTag();
		}

		CalendarEvent e = getItem(position);
		holder.event = e;

		holder.eventColor.setBackgroundColor(e.color);
		holder.time.setText(formatTimes(e));

		// The first filled slot is the row's title, the other filled slots go on the second line.
		String title = "";
		StringBuffer others = new StringBuffer();
		for (int i = 0; i < e.getNDetails(); i++) {
			ListDetail d = e.getDetail(e.getType(i));
			if (e.getType(i).isEmpty() || d.isEmpty())
				continue;
			if (title.length() == 0) {
				title = d.getDescription();
			} else {
				if (others.length() > 0)
					others.append(" - ");
				others.append(d.getDescription());
			}
		}
		// A reported event uses the reported variant of the title block.
		holder.layoutReported.setVisibility(e.reported ? View.VISIBLE : View.GONE);
		holder.layoutNotReported.setVisibility(e.reported ? View.GONE : View.VISIBLE);
		holder.itemValueReported.setText(title);
		holder.itemValue.setText(title);

		holder.other.setText(others);
		holder.other.setVisibility(others.length() > 0 ? View.VISIBLE : View.GONE);

		boolean hasNote = (e.note != null && e.note.trim().length() > 0);
		holder.note.setText(hasNote ? e.note : "");
		holder.note.setVisibility(hasNote ? View.VISIBLE : View.GONE);
		holder.noteLabel.setVisibility(hasNote ? View.VISIBLE : View.GONE);

		holder.btnEditEvent.setVisibility(mReadOnly ? View.GONE : View.VISIBLE);
		// The detail view opens on the first slot, so it needs a filled first slot with more fields.
		ListType firstType = e.getType(0);
		boolean hasDetail = !firstType.isEmpty() && e.getDetail(firstType).hasMoreThenOneField();
		holder.detailButton.setVisibility(hasDetail ? View.VISIBLE : View.GONE);

		boolean selected = (mSelectedKey != null && mSelectedKey.equals(e.key));
		row.setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
		return row;
	}

	private RowHolder createHolder(View row) {
		final RowHolder holder = new RowHolder();
		holder.eventColor = row.findViewById(R.id.eventColor);
		holder.time = (TextView) row.findViewById(R.id.time);
		holder.layoutNotReported = row.findViewById(R.id.layoutNotReported);
		holder.itemValue = (TextView) row.findViewById(R.id.itemValue);
		holder.layoutReported = row.findViewById(R.id.layoutReported);
		holder.itemValueReported = (TextView) row.findViewById(R.id.itemValueReported);
		holder.other = (TextView) row.findViewById(R.id.other);
		holder.noteLabel = row.findViewById(R.id.noteLabel);
		holder.note = (TextView) row.findViewById(R.id.note);
		holder.btnEditEvent = row.findViewById(R.id.btnEditEvent);
		holder.detailButton = row.findViewById(R.id.detailButton);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarEvent e = holder.event;
				if (mSelectedKey != null && mSelectedKey.equals(e.key)) {
					setSelectedEvent(null);
					mListener.OnEventClick(v, null);
				} else {
					setSelectedEvent(e.key);
					mListener.OnEventClick(v, e);
				}
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mListener.OnEventLongClick(v, holder.event);
				return true;
			}
		});
		holder.btnEditEvent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.OnEventEditClick(v, holder.event);
			}
		});
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.OnEventDetailClick(v, holder.event);
			}
		});
		return holder;
	}

	/**
	 * "09:00 - 10:00" for an event within one day (an end at midnight included), "30/04 22:00 -
	 * 01/05 02:00" otherwise.
	 */
	private String formatTimes(CalendarEvent e) {
		if (e.startTime == null || e.endTime == null)
			return "";
		SimpleDateFormat sdf;
		if (e.getStartDay() == e.getEndDay())
			sdf = new SimpleDateFormat("HH:mm");
		else
			sdf = new SimpleDateFormat("dd/MM HH:mm");
		return sdf.format(e.startTime) + " - " + sdf.format(e.endTime);
	}
}
