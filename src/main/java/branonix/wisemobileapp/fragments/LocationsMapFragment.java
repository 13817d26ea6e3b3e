/*
 * Shows the user's farms, crops and sensor nodes on a map and opens a node's station screen when
 * its marker is tapped. onCreateView attaches a MyMapFragment, whose callback onGoogleMapCreation
 * configures the map and requests the user feed, with MapActivity's userCallback handling the
 * reply. fillMap draws farm and crop polygons and node markers from DatabaseAccess's current user.
 * It keeps each marker with its node id in markerList, then frames the current farm; it draws
 * nothing until googleMap has been set. The current farm, user and station live in DatabaseAccess
 * and are shared with the host activity, which must be a MapActivity.
 */
package branonix.wisemobileapp.fragments;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.activities.BaseActivity;
import branonix.wisemobileapp.activities.MapActivity;
import branonix.wisemobileapp.activities.StationScreenActivity;
import branonix.wisemobileapp.models.Crop;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.models.NodeMarker;
import branonix.wisemobileapp.utils.MapUtils;
import branonix.wisemobileapp.utils.MyMapFragment;
import branonix.wisemobileapp.utils.Utils;

/**
 * Registers itself both as the map's marker click handler and as the map fragment's readiness
 * callback.
 */
public class LocationsMapFragment extends Fragment implements GoogleMap.OnMarkerClickListener, MyMapFragment.MapFragmentInterface{
    private GoogleMap googleMap;
    private MyMapFragment mapFragment;
    /**
     * fillMap only appends to this list. A second call adds new markers with new entries, and
     * onMarkerClick matches a tap by the marker object.
     */
    private List<NodeMarker> markerList;
    private TextView errorContainer;
    /**
     * Holds the first location fix after each resume; updates stop as soon as it arrives.
     */
    protected Location userLocation;

    /**
     * The marker list is created with the fragment, not the view, so it persists across view
     * recreation.
     */
    public LocationsMapFragment() {
		markerList = new ArrayList<>();
	}
	
	
	/**
	 * Inflate fragment
	 */
	@Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activitymap, container, false);
		
		errorContainer = (TextView) v.findViewById(R.id.errorcontainer);

		try {
			// A locationId of 0, the default, keeps whatever farm is already current. If no
			// arguments were set, getArguments returns null and the broad catch absorbs the
			// failure.
			int locationId = this.getArguments().getInt("locationId", 0);

			if (locationId != 0) {
				DatabaseAccess.setCurrentFarm(Farm.findById(locationId));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        
        // A fresh map fragment is created for every view. It is added to the activity's fragment
        // manager in the mapframe container and removed again in onDestroyView.
        mapFragment = new MyMapFragment();
        mapFragment.setCallback(this);
        // The map child fragment calls back onGoogleMapCreation once ready, which sets googleMap;
        // fillMap before that draws nothing.
        getActivity().getFragmentManager().beginTransaction().add(R.id.mapframe, mapFragment).commit();
        
        return v;
    }

	/**
	 * Handle resume on this fragment
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() != null)
			((BaseActivity)getActivity()).hideLoading();
		
		// One-shot location request: the listener stops updates after the first fix, and onPause
		// and onDestroy stop them too.
		SmartLocation.with(getActivity()).location().start(new OnLocationUpdatedListener() {
			
			@Override
			public void onLocationUpdated(Location location) {
				userLocation = location;
				if(getActivity() != null)
					SmartLocation.with(getActivity()).location().stop();
			}
		});
		
		// onResume can run before the map is ready; fillMap then draws nothing.
		if(DatabaseAccess.getCurrentUser() != null)
			fillMap();


	}
	
	/**
	 * Focus on locations polygon
	 */
	public void farmFocus(){
		// Requires googleMap and a current farm. The bounds come from MapUtils.drawFarm on the
		// farm's coordinate JSON.
		try {
			LatLngBounds bounds = MapUtils.drawFarm(googleMap, new  JSONArray(DatabaseAccess.getCurrentFarm().getCoordinates()));
			
			// Pixels of padding around the farm bounds when the camera frames them.
			final int MAP_PADDING = 24;
			final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, MAP_PADDING);
			final View mapView = mapFragment.getView();
			
			if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
				// The camera move waits for the map view's next layout pass because
				// newLatLngBounds needs the view's measured size.
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@SuppressWarnings("deprecation")
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onGlobalLayout() {
						// The listener removes itself so the animation runs once. The removal
						// method name differs before Jelly Bean.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							
						} else {
							mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						
						googleMap.animateCamera(cu);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	


	@Override
	public void onPause() {
		super.onPause();
		
		if(getActivity() != null)
			SmartLocation.with(getActivity()).location().stop();
	}


	/**
	 * Fill the map with the user's farms, crops and node markers
	 */
	public void fillMap() {
		// Returns quietly while the map is not ready, as happens when onResume runs before
		// onGoogleMapCreation.
		if(googleMap == null)
			return;
		if(DatabaseAccess.getCurrentUser() != null){

			if (DatabaseAccess.getCurrentUser().getLocations() != null) {

				// The first farm iterated becomes the current farm when none is set yet, so a farm
				// is always framed if the user has any.
				for (final Farm local : DatabaseAccess.getCurrentUser().getLocations()) {
					//Draw farm polygon
					if(DatabaseAccess.getCurrentFarm() == null)
						DatabaseAccess.setCurrentFarm(local);

					try {
                        MapUtils.drawFarm(googleMap, new JSONArray(local.getCoordinates()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

					try {

						if (local.getSublocations() != null) {

							for (final Crop subLocal : local.getSublocations()) {
								//Draw crop polygons
								if(subLocal.getCoordinates() != null){
                                    JSONArray subCoordinatesArray = new JSONArray(subLocal.getCoordinates());

                                    // Crop polygons are drawn only with more than 3 coordinate
                                    // entries. A 3-entry array, for example, is skipped.
                                    if(subCoordinatesArray.length() > 3)
                                        MapUtils.drawCrop(googleMap, subCoordinatesArray);
                                }
								//Create node markers
								if(subLocal.getNodes() != null){
	
									for (final Node node : subLocal.getNodes()) {
										
										try{
											// Spaces are stripped and written back to the node,
											// then the text is split on the comma. For example
											// "41.1, -8.6" becomes "41.1,-8.6", giving lat 41.1
											// and lng -8.6.
											node.setCoordinates(node.getCoordinates().replace(" ", ""));
											Double lat = Double.parseDouble(node.getCoordinates().split(",")[0]);
											Double lng = Double.parseDouble(node.getCoordinates().split(",")[1]);
											
											Marker m = googleMap.addMarker(new MarkerOptions()
				                        	.title(node.getName())
				                        	.draggable(false)
				                        	.position(new LatLng(lat, lng)));
											
											// Each marker is stored with its node id and name so a
											// tap can be mapped back to the node.
											markerList.add(new NodeMarker(m, node.getNodeId(), node.getName()));
				                        
				                        //Fail safe if coordinates parse fails
										}catch(Exception e){
											// A malformed coordinate only skips this node's
											// marker. The other nodes still get theirs.
											e.printStackTrace();
										}
									}
								}
	
							}
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// After drawing, the camera frames the current farm the same way as farmFocus, and the
		// host's farm title is refreshed. This cast requires the host to be a MapActivity.
		if(DatabaseAccess.getCurrentFarm() != null){
			try {
				LatLngBounds bounds = MapUtils.drawFarm(googleMap, new  JSONArray(DatabaseAccess.getCurrentFarm().getCoordinates()));
				
				final int MAP_PADDING = 24;
				final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, MAP_PADDING);
				final View mapView = mapFragment.getView();
				
				if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
						public void onGlobalLayout() {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									
								} else {
									mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							
							googleMap.animateCamera(cu);
						}
					});
				}
				
				((MapActivity)getActivity()).updateFarmTitle();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop location updates when the fragment is destroyed
        if(getActivity() != null && SmartLocation.with(getActivity()) != null
                && SmartLocation.with(getActivity()).location() != null)
            SmartLocation.with(getActivity()).location().stop();
    }

	/**
	 * Always returns true, which consumes the tap, so the map's default camera move and info
	 * window do not happen.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (Utils.isNetworkAvailable(getActivity())) {

			// Only the first stored entry of the tapped marker is handled
			for(NodeMarker nodeM : markerList){
				// Matches the marker itself, so nodes sharing a name keep their own station.
				if(nodeM.getMarker().equals(marker)){
		        		        	
		        	// Walks every farm, crop and node of the user to find the node whose id
		        	// matches the tapped marker's entry. It collects the farm and crop names for
		        	// the station screen on the way.
		        	if(DatabaseAccess.getCurrentUser().getLocations() != null){
		
						for(Farm local : DatabaseAccess.getCurrentUser().getLocations()) {
							if(local.getSublocations() != null)
								for(Crop subloc : local.getSublocations())
		
									if(subloc.getNodes() != null) {
										for(Node node : subloc.getNodes()) {
											if(node.getNodeId() == nodeM.getNodeId()) {
		
												try {
													// A failed fetch shows a toast but the station
													// screen is still opened with the node's details.
													DatabaseAccess.fetchNodeInfo(node);
												} catch (AdaFrameworkException e) {
													Toast.makeText(getActivity(), getString(R.string.fetch_node_error), Toast.LENGTH_SHORT).show();
												}
		
												Intent intent = new Intent(getActivity(), StationScreenActivity.class);
												Bundle bundle = new Bundle();
												bundle.putInt("node_id", nodeM.getNodeId());
												bundle.putInt("node_loc_id", local.getLocatableEntityId());
												bundle.putString("node_loc_name", local.getName());
												bundle.putString("node_sub_loc_name", subloc.getName());
												bundle.putString("node_name", node.getName());
												intent.putExtras(bundle);
												// CLEAR_TOP reuses an existing station screen in the
												// task instead of stacking another.
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												// The tapped node becomes the shared current station
												// before the activity starts.
												DatabaseAccess.setCurrentStation(node);
												startActivity(intent);
		
											}
										}
		
									}
						}
		        	}
		        	
			        marker.hideInfoWindow();
			        return true;
				}	
			}
	        
			return true;
	        
		} else {
			// Without a network the tap only shows the offline message and is still consumed.
			Toast.makeText(getActivity(), getString(R.string.offline_alert), Toast.LENGTH_SHORT).show();
		}
		
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView adds a new map fragment each time, so the old one goes with this view.
		getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();

	}
	

	/**
	 * Initialize map configurations
	 */
	private void initializeMap(){
		if(getActivity() != null){
			// Called only from onGoogleMapCreation, so the map fragment has a map by this point.
			googleMap = mapFragment.getMap();
			
			UiSettings uiSettings = googleMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setCompassEnabled(false);
			// Shows the device location layer while hiding its button, the zoom controls and the
			// compass.
			googleMap.setMyLocationEnabled(true); 
			
			googleMap.setOnMarkerClickListener(this);
		}
	}


	/**
	 * Handle get user request, to get information to fill the map
	 */
	@Override
	public void onGoogleMapCreation() {
		// The map is configured first, so the user feed reply can draw on it. The request carries
		// the stored token as its Authorization header. Any failure, including a host that is not
		// a MapActivity, is caught and printed.
		initializeMap();
		try {
			if (getActivity() != null) {

				((BaseActivity) getActivity()).showLoadingMessage();

				AsyncHttpClient clientHttp = new AsyncHttpClient();

				clientHttp.addHeader("Authorization", Utils.getToken(getActivity()));

				clientHttp.get(ServerRequest.REQUEST_USER_FEED, new RequestParams(), ((MapActivity) getActivity()).userCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
