/*
 * Shows a list of JSON reading records as timeline rows, each with the reading and its unit plus
 * the weekday and time of its timestamp. getView reuses rows through a RecordHolder kept in the
 * view's tag, then fills each row from the record at that position and a unit taken from the
 * shared serviceData object. getRecord and getItem read the same list passed to the constructor,
 * and each row's id is its position.
 */
package in.alnovo.gstar.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import in.alnovo.gstar.R;
import in.alnovo.gstar.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeviceAlertAdapter extends ArrayAdapter {
	private Activity activity;
	private ArrayList<JsonObject> items;
	private JsonObject serviceData;
	/**
	 * Both formatters are static, so every instance shares them, and each constructor call
	 * replaces them with new ones.
	 */
	private static SimpleDateFormat dayFormat;
	private static SimpleDateFormat timeFormat;

	public DeviceAlertAdapter(Activity activity, JsonObject serviceData, ArrayList<JsonObject> items) {
		super(activity, R.layout.view_device_alert_list_item, items);
		this.activity = activity;
		this.serviceData = serviceData;
		this.items = items;
		// "EEEE" gives the full weekday name in the default locale, such as "Monday"; "HH:mm:ss"
		// gives 24-hour time, such as "14:05:09".
		dayFormat = new SimpleDateFormat("EEEE");
		timeFormat = new SimpleDateFormat("HH:mm:ss");
	}

	public JsonObject getRecord(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		RecordHolder holder;

		// A row is inflated and its child views looked up only when no recycled view is given;
		// recycled rows get their holder back from the tag.
		if (v == null) {
			holder = new RecordHolder();
			LayoutInflater inflater = activity.getLayoutInflater();
			v = inflater.inflate(R.layout.view_device_service_performance_records_list_item, parent, false);

			holder.titleView = (TextView) v.findViewById(R.id.txt_title);
			holder.timeView = (TextView) v.findViewById(R.id.txt_time);
			holder.dayView = (TextView) v.findViewById(R.id.txt_day);
			holder.headingView = (TextView) v.findViewById(R.id.txt_heading);

			holder.upperLineView = v.findViewById(R.id.view_upper_line);
			holder.lowerLineView = v.findViewById(R.id.view_lower_line);

			ImageView severityImg = (ImageView) v.findViewById(R.id.img_severity);

			// The severity icon is tinted once, at inflation, so recycled rows keep the same fixed
			// tint.
			AppUtils.tintDrawable(severityImg.getDrawable(), Color.parseColor("#3ac99a"));

			// This adapter never fills the service and data source fields, so they are hidden once
			// when the row is built.
			View serviceView = v.findViewById(R.id.txt_service);
			serviceView.setVisibility(View.GONE);
			View dataSourceView = v.findViewById(R.id.txt_data_source);
			dataSourceView.setVisibility(View.GONE);

			v.setTag(holder);
		} else {
			holder = (RecordHolder) v.getTag();
		}

		JsonObject rec = items.get(position);

		// A missing, JSON-null or blank current_value shows the n_a string instead.
		String currValue = textOrDefault(rec.get("current_value"));
		// The unit comes from serviceData, so it is the same for every row; serviceData must
		// contain this key. A value of 42 with unit "ms" gives the title "42 ms".
		String unit = serviceData.get("service_servicedatasource_unit").isJsonNull() ? "" : serviceData.get("service_servicedatasource_unit").getAsString();

		holder.titleView.setText(currValue + " " + unit);

		// sys_timestamp is passed straight to Date, so it is read as epoch milliseconds; without
		// it both fields are cleared so a recycled row shows no old date.
		if (!rec.get("sys_timestamp").isJsonNull()) {
			Date date = new Date(rec.get("sys_timestamp").getAsLong());
			holder.dayView.setText(dayFormat.format(date));
			holder.timeView.setText(timeFormat.format(date));
		} else {
			holder.dayView.setText("");
			holder.timeView.setText("");
		}

		// Hide the connecting timeline segments at the first and last rows
		holder.upperLineView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		// With a single item, position 0 is also the last, so both segments are hidden.
		holder.lowerLineView.setVisibility(position == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);

		return v;
	}

	/**
	 * Returns n_a for a missing element, a JSON null or a whitespace-only string; any other value
	 * is returned as is, without trimming.
	 */
	private String textOrDefault(JsonElement text) {
		return (text == null ? activity.getString(R.string.n_a) : (text.isJsonNull() || text.getAsString().trim().equals("") ? activity.getString(R.string.n_a) : text.getAsString()));
	}

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	private static class RecordHolder {
		private TextView titleView;
		private TextView timeView;
		private TextView dayView;
		private TextView headingView;
		private View lowerLineView;
		private View upperLineView;
	}
}
