/*
 * Holds one sensor reading: the sensor id, a type, the reading value and its date. Gson fills it
 * from JSON, and Ada stores it in the Measurement table. The JSON key sensorID goes to the column
 * sensor_id; the other keys keep their names.
 */
package branonix.wisemobileapp.models;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;

@Table(name = "Measurement")
public class Measurement extends Entity {
    /**
     * date is held as a double, not a string, so any conversion to a calendar date happens outside
     * this class.
     */
    @SerializedName("date")
    @TableField(name = "date", datatype = 4)
    protected double date;
    @SerializedName("type")
    @TableField(name = "type", datatype = 7)
    protected String type;
    @SerializedName("sensorID")
    @TableField(name = "sensor_id", datatype = 2)
    protected int sensorId;
    @SerializedName("reading")
    @TableField(name = "reading", datatype = 4)
    protected double reading;

    public double getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public int getSensorId() {
        return sensorId;
    }

    public double getReading() {
        return reading;
    }

    public void setSensorId(int sensorId) {
        this.sensorId = sensorId;
    }

    public void setReading(double reading) {
        this.reading = reading;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(double date) {
        this.date = date;
    }

}
