/*
 * Holds one forecast entry as Gson reads it from JSON and Ada stores it in the Forecast table.
 * Several JSON keys map to fields and columns with other names, for example rain_sum to
 * pluviosity, hum_med to humidity, eto to evapo and windspd_max to gust. The class has only
 * getters, so other code can read a forecast's values but not change them.
 */
package branonix.wisemobileapp.models;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;

@Table(name = "Forecast")
public class Forecast extends Entity {
    @SerializedName("img")
    @TableField(name = "img", datatype = 7)
    private String img;
    @SerializedName("temp_max")
    @TableField(name = "temp_max", datatype = 4)
    private double temp_max;
    @SerializedName("rain_sum")
    @TableField(name = "pluviosity", datatype = 4)
    private double pluviosity;
    @SerializedName("hum_med")
    @TableField(name = "humidity", datatype = 4)
    private double humidity;
    @SerializedName("eto")
    @TableField(name = "evapo", datatype = 4)
    private double evapo;
    /**
     * The JSON key windspd_med fills the field windspeed, which is stored in the column named
     * windpseed, so queries on this value must use that column name.
     */
    @SerializedName("windspd_med")
    @TableField(name = "windpseed", datatype = 4)
    private double windspeed;
    @SerializedName("temp_min")
    @TableField(name = "temp_min", datatype = 4)
    private double temp_min;
    @SerializedName("windspd_max")
    @TableField(name = "gust", datatype = 4)
    private double gust;
    /**
     * wetleaf and date are kept as strings, while the other readings are doubles.
     */
    @SerializedName("wetleaf")
    @TableField(name = "wetleaf", datatype = 7)
    private String wetleaf;
    @SerializedName("date")
    @TableField(name = "date", datatype = 7)
    private String date;

    public String getImg() {
        return img;
    }

    public double getTemp_max() {
        return temp_max;
    }

    public double getPluviosity() {
        return pluviosity;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getEvapo() {
        return evapo;
    }

    public double getWindspeed() {
        return windspeed;
    }

    public double getTemp_min() {
        return temp_min;
    }

    public String getDate() {
        return date;
    }

    public String getWetleaf() {
        return wetleaf;
    }

    public double getGust() {
        return gust;
    }
}
