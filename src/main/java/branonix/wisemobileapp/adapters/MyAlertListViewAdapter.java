/*
 * Feeds a sticky-header list of alert definitions: each row turns one alert into a node name, a
 * multi-line description and a severity colour, and rows are grouped under headers named after the
 * alert's farm. getView reads the node, sensor and farm data for each row through the models and
 * DatabaseAccess at the moment the row is drawn. getHeaderView and getHeaderId both look up the
 * farm from the alert's location id. Tapping a row's edit icon passes that alert to the
 * EditAlertClickListener supplied at construction.
 */
package branonix.wisemobileapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.interfaces.EditAlertClickListener;
import branonix.wisemobileapp.models.AlertDefinition;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.utils.Utils;

/**
 * Row views are recycled through ViewHolder tags, so every field a row shows is reset or rewritten
 * in getView.
 */
public class MyAlertListViewAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private LayoutInflater inflater;
	private Context context;
	private EditAlertClickListener editAlertClickListener;
	/**
	 * Data source for every count, item and header lookup; positions index straight into it.
	 */
	private List<AlertDefinition> alerts;
	/**
	 * Severity codes matched in getView's switch; each selects one colour resource for the row
	 * marker.
	 */
	private final int HIGH = 1;
	private final int MEDIUM = 3;
	private final int LOW = 5;

	/**
	 * The inflater is built once from the context and reused for every row and header inflation.
	 */
	public MyAlertListViewAdapter(Context context,
			List<AlertDefinition> alerts, EditAlertClickListener editAlertClickListener) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.editAlertClickListener = editAlertClickListener;
		this.alerts = alerts;
	}

	@Override
	public int getCount() {
		return this.alerts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.alerts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list position doubles as the id, so ids follow list order rather than the alerts
		// themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		final AlertDefinition thisAlert = alerts.get(position);
		
		// A new row is inflated and its subviews are found only when there is no recycled view,
		// and the holder is kept in the view's tag.
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.alert_definition_item_list,
					parent, false);

			holder.description = (TextView) convertView
					.findViewById(R.id.alert_definition_list_item_description);
			holder.nodeName = (TextView) convertView
					.findViewById(R.id.alert_definition_list_item_date);
			holder.editAlertDef = (ImageView) convertView.findViewById(R.id.elert_definition_edit_button);
			holder.severityMarker = convertView.findViewById(R.id.alert_definition_item_severity);

			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set again on every call because a recycled row would otherwise keep the
		// previous position's listener. It reads the alert at click time.
		holder.editAlertDef.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editAlertClickListener.onEditAlertClickListener(alerts.get(position));
				
			}
		});
		// Cleared first so that a recycled row does not keep another node's name if the lookup
		// below throws.
		holder.nodeName.setText("");
		try {
			// A missing node hides the whole row and returns early, skipping the description and
			// the severity colour. A later reuse of that view for a found node sets it visible
			// again.
			Node n = Node.findById(thisAlert.getNodeId());
			if (n == null) {
				convertView.setVisibility(View.GONE);
				return convertView;
			} else {
				holder.nodeName.setText(n.getName());
				convertView.setVisibility(View.VISIBLE);
			}
		} catch (AdaFrameworkException e1) {
			e1.printStackTrace();
		} 
		
		// Each affected sensor adds one line, joined by newlines. The isFirst flag keeps a leading
		// newline out.
		String description = "";
		boolean isFirst = true;
		
		holder.description.setText(thisAlert.getAffectedParameters());
		
		//handle text
		for(int i = 0; i < thisAlert.getAffectedParameters().split(",").length; i++) {
			if (!isFirst) {
				description += "\n";
			} else {
				isFirst = false;
			}
			// getAffectedParameters, getComparison and getValues are parallel comma-separated
			// lists read at the same index i, so the last two need at least as many entries as the
			// first. For example "A,B" with ">,<" and "30,80" yields two lines: A's label, ">",
			// then 30 formatted for A; then B's label, "<", then 80 formatted for B.
			String sensor = thisAlert.getAffectedParameters().split(",")[i];
			String parameter = Utils.translateSensor(sensor, context);
			
			// Volumetric water content and soil moisture labels get the sensor's depth in
			// parentheses with the depth unit. The sensor is looked up by its identifier to find
			// the id that the depth request needs.
			if(sensor.equals(context.getResources().getString(R.string.vwc_identifier)) || sensor.equals(context.getResources().getString(R.string.soilmoisture_identifier))) {
				parameter +=  " (" + Utils.getDepthRequest(DatabaseAccess.getSensorByIdentifier(sensor).getSensorId(), context) + " " + context.getString(R.string.depth_unit) + ") ";
			}
			
			// Level sensors get the depth value appended without parentheses or unit.
			if(sensor.equals(context.getString(R.string.level_identifier))) {
				parameter +=  " " + Utils.getDepthRequest(DatabaseAccess.getSensorByIdentifier(sensor).getSensorId(), context) + " ";
			}
			
			
			// Comparator text is inserted as stored, between the label and the formatted value.
			String comparator = thisAlert.getComparison().split(",")[i];
			String output;
			
			if (sensor.equals(context.getString(R.string.temperature_identifier))) {
				output = String.format(context.getString(R.string.temperature_output), thisAlert.getValues().split(",")[i]);
			} else if(sensor.equals(context.getString(R.string.humidity_identifier))) {
				output = String.format(context.getString(R.string.humidity_output), thisAlert.getValues().split(",")[i]) + "%";
			}
			else if(sensor.equals(context.getString(R.string.pluviosity_identifier)))
				output = String.format(context.getString(R.string.pluviosity_output), thisAlert.getValues().split(",")[i]);
			else if(sensor.equals(context.getString(R.string.windspeed_identifier)))
				output = String.format(context.getString(R.string.windspeed_output), thisAlert.getValues().split(",")[i]);
			else if(sensor.equals(context.getString(R.string.winddirection_identifier)))
				output = String.format(context.getString(R.string.winddirection_output), thisAlert.getValues().split(",")[i]);
			else if(sensor.equals(context.getString(R.string.radiation_identifier)))
				output = String.format(context.getString(R.string.radiation_output), thisAlert.getValues().split(",")[i]);
			else if(sensor.equals(context.getString(R.string.soilmoisture_identifier)))
				output = String.format(context.getString(R.string.soilmoisture_output_2), thisAlert.getValues().split(",")[i]);
			else if(sensor.equals(context.getString(R.string.wetleaf_identifier)))
				output = String.format(context.getString(R.string.wetleaf_output), thisAlert.getValues().split(",")[i]);
			else if(sensor.equals(context.getString(R.string.vwc_identifier)))
				output = String.format(context.getString(R.string.vwc_output_2), thisAlert.getValues().split(",")[i]);
				else
				output = thisAlert.getValues().split(",")[i]+ " " + Utils.sensorUnit(sensor, context);

			
			// set every text/value set
			description += parameter  + " " + comparator + " " + output;
		}
		
		// The composed multi-line text replaces the raw parameter list set earlier.
		holder.description.setText(description);
		
		// Only codes 1, 3 and 5 set a colour. Any other value leaves the marker's background as it
		// already was.
		switch (thisAlert.getSeverity()) {
		case HIGH:
			holder.severityMarker.setBackgroundColor(context.getResources().getColor(R.color.alert_high));
			break;
		case MEDIUM:
			holder.severityMarker.setBackgroundColor(context.getResources().getColor(R.color.alert_medium));
			break;
		case LOW:
			holder.severityMarker.setBackgroundColor(context.getResources().getColor(R.color.alert_low));
			break;
		default:
			break;
		}

		
		return convertView;
	}

	/**
	 * Called for the header of a group of rows that share a getHeaderId value. It shows the farm
	 * name of the alert at that position.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;

		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.alert_list_header_layout,
					parent, false);
			holder.text = (TextView) convertView
					.findViewById(R.id.alert_list_header_name);
			convertView.setTag(holder);

		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.text.setText("");
		
		try {
			// Cleared text stays empty if the farm lookup throws or finds no farm.
			Farm local = Farm.findById(alerts.get(position).getLocationId());
			if (local != null)
				holder.text.setText(local.getName());
			
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
		} catch (AdaFrameworkException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Caches the row's subviews so findViewById runs once per inflated view, not once per bind.
	 */
	class ViewHolder {

		TextView description;
		TextView nodeName;
		ImageView editAlertDef;
		View severityMarker;
		boolean buttonState = true;
	}

	@Override
	public long getHeaderId(int position) {
		try {
			Farm local = Farm.findById(alerts.get(position).getLocationId());
			// Header id must match for consecutive alerts of the same farm so they share one
			// sticky header; 0 is used when lookup fails or finds no farm.
			if (local != null)
				return local.getLocatableEntityId();
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
		} catch (AdaFrameworkException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
