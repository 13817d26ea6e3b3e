/*
 * Holds one risk entry that Gson fills from JSON by the serialized names. The JSON key "name"
 * lands in the cause field, so the Java field name and the wire name differ.
 */
package branonix.wisemobileapp.models;

import com.google.gson.annotations.SerializedName;

public class Risk {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String cause;
    @SerializedName("info")
    public String info;
    @SerializedName("message")
    public String message;
    @SerializedName("img")
    public String img;
    @SerializedName("severity")
    public int severity;
    @SerializedName("timestamp")
    public String timestamp;

    public Risk(){
        super();
    }

    /**
     * Sets only cause; id and severity stay 0 and the other strings null.
     */
    public Risk(String cause) {
        this.cause = cause;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCause() {
        return cause;
    }

    public String getInfo() {
        return info;
    }
}
