/*
 * Holds one alert definition as received: the node and location it applies to, a severity, the
 * affected parameters, and a comparison with its values. Gson fills it from the JSON keys in
 * SerializedName, and Ada maps it to the columns named in TableField. There, id becomes
 * alertdefinition_id, and nodeID and locationID become node_id and location_id. The class only
 * stores and returns these values, with no checks.
 */
package branonix.wisemobileapp.models;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;

@Table(name = "Alert")
public class AlertDefinition extends Entity {
    @SerializedName("id")
    @TableField(name = "alertdefinition_id", datatype = 2)
    protected int alertdefinitionId;

    @SerializedName("nodeID")
    @TableField(name = "node_id", datatype = 2)
    protected int nodeId;

    @SerializedName("locationID")
    @TableField(name = "location_id", datatype = 2)
    protected int locationId;

    @SerializedName("severity")
    @TableField(name = "severity", datatype = 2)
    protected int severity;

    @SerializedName("affectedParameters")
    @TableField(name = "affectedParameters", datatype = 7)
    protected String affectedParameters;

    /**
     * comparison and values are stored as plain strings in columns named Comparison and Values;
     * nothing here parses or validates them.
     */
    @SerializedName("comparison")
    @TableField(name = "Comparison", datatype = 7)
    protected String comparison;

    /**
     * Like comparison, this string is returned exactly as stored, so any splitting of several
     * values is left to callers.
     */
    @SerializedName("values")
    @TableField(name = "Values", datatype = 7)
    protected String values;

    public int getAlertdefinitionId() {
        return alertdefinitionId;
    }

    public int getNodeId() {
        return nodeId;
    }

    public String getComparison() {
        return comparison;
    }

    public String getValues() {
        return values;
    }

    public String getAffectedParameters() {
        return affectedParameters;
    }

    public int getLocationId() {
        return locationId;
    }

    public int getSeverity() {
        return severity;
    }

    public void setAlertdefinitionId(int alertdefinitionId) {
        this.alertdefinitionId = alertdefinitionId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public void setComparison(String comparison) {
        this.comparison = comparison;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public void setAffectedParameters(String affectedParameters) {
        this.affectedParameters = affectedParameters;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }
}
