/*
 * Holds one alert record that Gson fills from JSON keys named in SerializedName and that Ada
 * stores in the Alert table through TableField columns. Several JSON keys map to columns with
 * other names, such as id to alert_id, nodeID to node_id, causes to causesId and values to
 * valuesDB, so database queries must use the column names. getAllAlerts reads every stored row
 * through the shared ServerRequest.databaseBinder, which must already be set. The rest of the
 * class is plain getters and setters with no checks.
 */
package branonix.wisemobileapp.models;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.util.List;

import branonix.wisemobileapp.Database.ServerRequest;

@Table(name = "Alert")
public class Alert extends Entity {
    @SerializedName("id")
    @TableField(name = "alert_id", datatype = 2)
    protected int alertId;

    @SerializedName("nodeID")
    @TableField(name = "node_id", datatype = 2)
    protected int nodeId;

    @SerializedName("date")
    @TableField(name = "date", datatype = 7)
    protected String date;

    @SerializedName("description")
    @TableField(name = "description", datatype = 7)
    protected String description;

    /**
     * read and severity are stored and returned as given; this class puts no range or meaning on
     * them.
     */
    @SerializedName("read")
    @TableField(name = "read", datatype = 2)
    protected int read;
    @SerializedName("severity")
    @TableField(name = "severity", datatype = 2)
    protected int severity;
    @SerializedName("affectedParameters")
    @TableField(name = "affectedParameters", datatype = 7)
    protected String affectedParameters;
    @SerializedName("causes")
    @TableField(name = "causesId", datatype = 7)
    protected String causes;
    /**
     * definitionComparison and definitionValues are kept as plain strings exactly as received;
     * nothing here parses them.
     */
    @SerializedName("definitionComparison")
    @TableField(name = "definitionComparison", datatype = 7)
    protected String definitionComparison;
    @SerializedName("definitionValues")
    @TableField(name = "definitionValues", datatype = 7)
    protected String definitionValues;
    @SerializedName("alertsDefinitionsID")
    @TableField(name = "alertsDefinitionsID", datatype = 2)
    protected int alertsDefinitionsID;
    @SerializedName("immediateActions")
    @TableField(name = "immediateActions", datatype = 7)
    protected String immediateActions;
    @SerializedName("causesGroup")
    @TableField(name = "causesGroup", datatype = 2)
    protected int causesGroup;
    /**
     * locationID keeps its JSON key as its column name, unlike id and nodeID.
     */
    @SerializedName("locationID")
    @TableField(name = "locationID", datatype = 2)
    protected int locationID;
    @SerializedName("values")
    @TableField(name = "valuesDB", datatype = 7)
    protected String values;

    public Alert() {

    }

    /**
     * Sets only date, description and severity. The other int fields stay 0 and the other strings
     * stay null until set.
     */
    public Alert(String date, String description, int severity) {
        this.date = date;
        this.description = description;
        this.severity = severity;
    }

    /**
     * The where pattern "1" is true for every row, so no row is filtered out, and the empty array
     * supplies no bound values. Throws NullPointerException if ServerRequest.databaseBinder is
     * still null, and passes on any AdaFrameworkException from the search.
     */
    public static List<Alert> getAllAlerts() throws AdaFrameworkException {
        return ServerRequest.databaseBinder.alertSet.search(true, "1", new String[]{}, null, null, null, null, null);

    }

    public String getDefinitionComparison() {
        return definitionComparison;
    }

    public void setDefinitionComparison(String definitionComparison) {
        this.definitionComparison = definitionComparison;
    }

    public String getDefinitionValues() {
        return definitionValues;
    }

    public void setDefinitionValues(String definitionValues) {
        this.definitionValues = definitionValues;
    }

    public String getCauses() {
        return causes;
    }

    public void setCauses(String causes) {
        this.causes = causes;
    }

    public int getLocationID() {
        return locationID;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public String getImmediateActions() {
        return immediateActions;
    }

    public void setImmediateActions(String immediateActions) {
        this.immediateActions = immediateActions;
    }

    public int getCausesGroup() {
        return causesGroup;
    }

    public void setCausesGroup(int causesGroup) {
        this.causesGroup = causesGroup;
    }

    public int getAlertId() {
        return alertId;
    }

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * getCause and setCause read and write the same causes field as getCauses and setCauses, so
     * each pair sees the other's changes.
     */
    public String getCause() {
        return causes;
    }

    public void setCause(String cause) {
        this.causes = cause;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAffectedParameters() {
        return affectedParameters;
    }

    public void setAffectedParameters(String affectedParameters) {
        this.affectedParameters = affectedParameters;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public int getAlertsDefinitionsID() {
        return alertsDefinitionsID;
    }

    public void setAlertsDefinitionsID(int definitionsID) {
        this.alertsDefinitionsID = definitionsID;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
