/*
 * Backs a sticky-header list of Alert objects. getView fills a recycled row with the date and farm
 * name, a description, read or unread styling and a severity color. getHeaderId and getHeaderView
 * group consecutive rows by the key chosen through sortBy, and sortType is the state they share: 0
 * and 1 group by reading age, 2 by severity, 3 by cause group, 4 by node. Farm and node lookups
 * are wrapped so that a failed lookup falls back to the plain date or the raw node id instead of
 * breaking the row.
 */
package branonix.wisemobileapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.models.Alert;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.utils.Utils;

public class AlertListViewAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Read by position in getView, getHeaderView and getHeaderId alike, so rows and headers always
     * refer to the same alert at the same index.
     */
    private List<Alert> alerts;

    /**
     * Cause group codes, compared with getCausesGroup to choose the description format and the
     * header label when grouping by cause.
     */
    public static final int CAUSE_DISEASE = 1;
    public static final int CAUSE_PEST = 2;
    public static final int CAUSE_ENVIRONMENT = 3;

    /**
     * Severity codes from 1 (highest) to 5 (lowest). They choose the row swatch color and the
     * header label, and when grouping by severity the code itself is the header id.
     */
    public static final int SEVERITY_HIGH = 1;
    public static final int SEVERITY_MED_HIGH = 2;
    public static final int SEVERITY_MED = 3;
    public static final int SEVERITY_MED_LOW = 4;
    public static final int SEVERITY_LOW = 5;

    /**
     * Starts at 1, so rows are grouped by reading age until sortBy is called.
     */
    private int sortType = 1;
    private Context myContext;

    public AlertListViewAdapter(Context context, List<Alert> alerts){
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.alerts = alerts;
        myContext = context;
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Object getItem(int position) {
        return alerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Hold holder data. View recycling
        ViewHolder holder;
        // View-holder recycling: the layout is inflated only when there is no view to reuse, and
        // its child views are cached in the tag so a reused row skips findViewById.
        if(convertView == null){
            // Get List item layout and init its views
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.alert_list_item_layout, parent, false);
            holder.description = convertView.findViewById(R.id.alert_list_item_description);
            holder.date = convertView.findViewById(R.id.alert_list_item_date);
            holder.severity = convertView.findViewById(R.id.alert_list_item_severity);
            convertView.setTag(holder);
        }else{
            // get view from holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Set List Item data
        Alert alert = alerts.get(position);
        // The plain date is set before the lookup so the row has a date even before the farm name
        // is known. Any exception from the lookup or from getName lands in the catch, which shows
        // only the date.
        holder.date.setText(alert.getDate());
        try {
            Farm loc = Farm.findById(alert.getLocationID());
            holder.date.setText(alert.getDate() + "  |  " + loc.getName());
        }catch(Exception e){
            holder.date.setText(alert.getDate());
            e.printStackTrace();
        }
            // The CAUSE_ENVIRONMENT group builds its text from the comma-separated definition
            // lists.
            if(alert.getCausesGroup() == CAUSE_ENVIRONMENT){
                // stations alert
                String description = "";
                // An empty definition list falls back to the alert's causes text.
                if(alert.getDefinitionValues().equalsIgnoreCase("")){
                    description = alert.getCauses();
                }else {
                    // The three comma lists are parallel, and entry i of each forms one condition.
                    // Example: parameters "temp,hum", comparisons ">,<" and values "30,40" give
                    // "<temp label> > 30 <unit>, <hum label> < 40 <unit>". The values list sets
                    // the count, so the other two need at least as many entries.
                    for (int i = 0; i < alert.getDefinitionValues().split(",").length; i++) {
                        if (i != 0)
                            description += ", ";
                        description += Utils.translateSensor(alert.getAffectedParameters().split(",")[i], myContext);
                        description += " " + alert.getDefinitionComparison().split(",")[i];
                        description += " " + alert.getDefinitionValues().split(",")[i];
                        description += " " + Utils.sensorUnit(alert.getAffectedParameters().split(",")[i], myContext);
                    }
                }
                try {
                    // The node name is appended after a dash. If the node lookup fails in any way,
                    // the raw node id is shown in its place.
                    holder.description.setText(description + " - " + Node.findById(alert.getNodeId()).getName());
                }catch (Exception e){
                    holder.description.setText(description + " - " + alert.getNodeId());
                    e.printStackTrace();
                }
            }else{
                // norm alert
                try {
                    holder.description.setText(alert.getCause() + " - " + Node.findById(alert.getNodeId()).getName());
                }catch (Exception e){
                    e.printStackTrace();
                    holder.description.setText(alert.getCause() + " - " + alert.getNodeId());
                }
            }
        // A read value of 0 means unread, which gets bold text and the unread background. Clearing
        // the paint flags in the other branch matters because a recycled row may still be bold
        // from an earlier alert.
        if(alert.getRead() == 0){
            holder.description.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            convertView.setBackgroundColor(resources.getColor(R.color.alert_unread));
        }else{
            holder.description.setPaintFlags(0);
            convertView.setBackgroundColor(resources.getColor(R.color.alert_read));
        }
        // Yellow is set first, so a severity outside 1..5 (the default branch) still replaces any
        // color left on a recycled row.
        holder.severity.setBackgroundColor(Color.parseColor("#FFFF00"));
        switch (alert.getSeverity()){
            case SEVERITY_HIGH:
                holder.severity.setBackgroundColor(myContext.getResources().getColor(R.color.alert_high));
                break;
            case SEVERITY_MED_HIGH:
                holder.severity.setBackgroundColor(myContext.getResources().getColor(R.color.alert_medium_high));
                break;
            case SEVERITY_MED:
                holder.severity.setBackgroundColor(myContext.getResources().getColor(R.color.alert_medium));
                break;
            case SEVERITY_MED_LOW:
                holder.severity.setBackgroundColor(myContext.getResources().getColor(R.color.alert_medium_low));
                break;
            case SEVERITY_LOW:
                holder.severity.setBackgroundColor(myContext.getResources().getColor(R.color.alert_low));
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if(convertView == null){
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.alert_list_header_layout, parent, false);
            holder.text = convertView.findViewById(R.id.alert_list_header_name);
            convertView.setTag(holder);
        } else{
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Header text follows the same cases as getHeaderId. A sortType outside 0..4 sets no text
        // here.
        switch (sortType){
            case 0:
            case 1:
                // get date from reading
                String headerText = Utils.getAgeFromReading(myContext, alerts.get(i).getDate());
                holder.text.setText(headerText);
                break;
            case 2:
                try {
                    // A severity outside 1..5 keeps the "other" label set first.
                    holder.text.setText(myContext.getResources().getString(R.string.other));
                    if (alerts.get(i).getSeverity() == SEVERITY_HIGH){
                        holder.text.setText(myContext.getResources().getString(R.string.high));
                    } else if(alerts.get(i).getSeverity() == SEVERITY_MED_HIGH){
                        holder.text.setText(myContext.getResources().getString(R.string.medium_high));
                    } else if(alerts.get(i).getSeverity() == SEVERITY_MED){
                        holder.text.setText(myContext.getResources().getString(R.string.medium));
                    } else if(alerts.get(i).getSeverity() == SEVERITY_MED_LOW){
                        holder.text.setText(myContext.getResources().getString(R.string.medium_low));
                    } else if(alerts.get(i).getSeverity() == SEVERITY_LOW){
                        holder.text.setText(myContext.getResources().getString(R.string.low));
                    }
                }catch (Exception e){
                    holder.text.setText(myContext.getResources().getString(R.string.other));
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    // The "other" label is set first, so a cause group outside 1..3 keeps it.
                    holder.text.setText(myContext.getResources().getString(R.string.other));
                    if (alerts.get(i).getCausesGroup() == CAUSE_DISEASE)
                        holder.text.setText(myContext.getResources().getString(R.string.diseases));
                    if (alerts.get(i).getCausesGroup() == CAUSE_PEST)
                        holder.text.setText(myContext.getResources().getString(R.string.pests));
                    if (alerts.get(i).getCausesGroup() == CAUSE_ENVIRONMENT)
                        holder.text.setText(myContext.getResources().getString(R.string.environment));
                }catch (Exception e){
                    holder.text.setText(myContext.getResources().getString(R.string.other));
                    e.printStackTrace();
                }
                break;
            case 4:
                // get node name
                try {
                    // A station that is not found (null) or a lookup that throws both give the
                    // "other" label.
                    Node station = DatabaseAccess.getStationById(alerts.get(i).getNodeId());
                    if (station != null)
                        holder.text.setText(station.getName());
                    else
                        holder.text.setText(myContext.getResources().getString(R.string.other));
                }catch (Exception e){
                    holder.text.setText(myContext.getResources().getString(R.string.other));
                    e.printStackTrace();
                }
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows that should share one header must return equal ids, so the raw key is used.
        // Example: with sortType 2, adjacent alerts of severity 3 both return 3 and appear under a
        // single "medium" header.
        switch (sortType) {
            case 0:
            case 1:
                // get date from reading
                return Utils.getAgeFromReadingId(alerts.get(position).getDate());
            case 2:
                return alerts.get(position).getSeverity();
            case 3:
                return alerts.get(position).getCausesGroup();
            case 4:
                return alerts.get(position).getNodeId();
        }
        // location by default
        return alerts.get(position).getLocationID();
    }

    // Objects hold data for View recycling
    class ViewHolder{
        TextView description;
        TextView date;
        View severity;
    }

    class HeaderViewHolder{
        TextView text;
    }

    /**
     * Only stores the grouping key. It neither reorders alerts nor refreshes the list, so new
     * headers appear once the list redraws.
     */
    public void sortBy(int i){
        sortType = i;
    }
}
