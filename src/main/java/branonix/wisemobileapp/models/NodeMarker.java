/*
 * Pairs a map Marker with the integer id and name of the node it stands for, so a tapped marker
 * can be traced back to its node.
 */
package branonix.wisemobileapp.models;

import com.google.android.gms.maps.model.Marker;

public class NodeMarker {

    private Marker marker;
    private int nodeId;
    private String nodeName;

    /**
     * Leaves marker and name null and the id 0 until the setters are called.
     */
    public NodeMarker()
    {
    }

    public void setNodeName(String name){this.nodeName = name;}
    public String getNodeName(){return this.nodeName;}
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public Marker getMarker() {
        return marker;
    }

    public int getNodeId() {
        return nodeId;
    }

    public NodeMarker(Marker marker, int nodeId, String name) {
        this.marker = marker;
        this.nodeId = nodeId;
        this.nodeName = name;
    }
}
