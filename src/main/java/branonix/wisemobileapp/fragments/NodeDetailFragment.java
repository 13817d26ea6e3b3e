/*
 * Shows one node's latest readings, actuator states and risks, which it fetches from the server
 * when the view is built and again on each swipe-to-refresh. getCurrentNodeState adds one tile per
 * sensor reading through addChildSensorValue and builds the actuator and risk rows. Each tile then
 * fetches its own history and, once that arrives, opens showGraph when tapped. Actuator changes go
 * through an in-layout confirmation overlay and a PUT whose reply patches the shared
 * actuatorsState array. The mChangingActuator and changingActuatorId fields link that request to
 * its callback.
 */
package branonix.wisemobileapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.activities.BaseActivity;
import branonix.wisemobileapp.activities.StationScreenActivity;
import branonix.wisemobileapp.adapters.ActuatorStateAdapter;
import branonix.wisemobileapp.adapters.RisksAdapter;
import branonix.wisemobileapp.interfaces.ActuatorStateClickListener;
import branonix.wisemobileapp.interfaces.RiskClickListener;
import branonix.wisemobileapp.models.Actuator;
import branonix.wisemobileapp.models.ActuatorState;
import branonix.wisemobileapp.models.Measurement;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.models.Risk;
import branonix.wisemobileapp.models.Sensor;
import branonix.wisemobileapp.utils.Utils;

/**
 * A fragment representing a single Node detail screen.
 */
@SuppressLint("InflateParams")
public class NodeDetailFragment extends Fragment implements ActuatorStateClickListener, RiskClickListener {
	/**
	 * The fragment argument representing the location id that this fragment
	 * represents.
	 */
	public static final String ARG_LOC_ID = "node_loc_id";

	/**
	 * The fragment argument representing the location name of the location which this fragment
	 * represents.
	 */
	public static final String ARG_LOC_NAME = "node_loc_name";

	/**
	 * The fragment argument representing the sub-location name of the location which this fragment
	 * represents.
	 */
	public static final String ARG_SUBLOC_NAME = "node_sub_loc_name";

	/**
	 * The fragment argument representing the node id that this fragment
	 * represents.
	 */
	public static final String ARG_NODE_ID = "node_id";

	/**
	 * The fragment argument representing the node name that this fragment
	 * represents
	 */
	public static final String ARG_NODE_NAME = "node_name";

	/**
	 * Read from ARG_NODE_ID; Bundle.getInt gives 0 when the key is absent, and onCreateView then
	 * skips every load.
	 */
	private int nodeId;
	private View view;

	private GridLayout sensorList1;
	private LinearLayout riskGrid;
	private LinearLayout sensorBlock;
	private TextView dataObtainedText;
	/**
	 * Set to true as soon as showGraph starts the open animation, and back to false only when the
	 * close animation ends.
	 */
	protected boolean isGraphOpen = false;

	private LinearLayout risksBlock;

	private LinearLayout actuatorBlock;
	private LinearLayout actuatorsLinearLayout;

	private TextView noLatestMeasurementsError;
	private TextView noRisksError;

	private RelativeLayout graphViewDialog;

	private SwipeRefreshLayout swipeLayoutRisks;

	/**
	 * Null until a node-state response with an "actuatorsStates" array is parsed; each load
	 * replaces the whole array, and the change callback edits entries in place.
	 */
	private ActuatorState[] actuatorsState;

	private View actuatorDialog;
	private TextView actuatorDiagText;
	private TextView actuatorDiagTextYes;
	private TextView actuatorDiagTextNo;

	/**
	 * Set just before the actuator PUT is sent and cleared by its callback; while true, further
	 * taps on the confirm button send nothing.
	 */
	private boolean mChangingActuator = false;

	/**
	 * Id of the actuator whose PUT is in flight; the success callback uses it to pick which entry
	 * of actuatorsState gets the returned state.
	 */
	private int changingActuatorId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Not attached to the container, because the fragment framework attaches the view that
		// this method returns.
		view = inflater.inflate(R.layout.activity_node_detail, container, false);

		LinearLayout node_current_screen = (LinearLayout) view
				.findViewById(R.id.node_detail_current_screen_layout);

		dataObtainedText = (TextView) view.findViewById(R.id.node_detail_data_data_obtained);

		swipeLayoutRisks = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		// A swipe clears the sensor tiles and risk rows and repeats the node-state request; the
		// spinner stops in onItemsLoadComplete.
		swipeLayoutRisks.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshItems();
			}
		});
		swipeLayoutRisks.setColorSchemeResources(android.R.color.holo_green_dark);

		graphViewDialog = (RelativeLayout) view.findViewById(R.id.node_detail_graph_dialog);

		TextView closeGraphView = (TextView) view.findViewById(R.id.node_detail_close_graph_view);
		closeGraphView.setOnClickListener(closeGraphViewListener);

		sensorList1 = (GridLayout) view.findViewById(R.id.node_detail_sensor_list_1);
		actuatorBlock = (LinearLayout) view.findViewById(R.id.actuator_block);
		sensorBlock = (LinearLayout) view.findViewById(R.id.node_detail_sensor_lists);
		risksBlock = (LinearLayout) view.findViewById(R.id.risks_block);

		noLatestMeasurementsError = (TextView) view.findViewById(R.id.node_detail_no_latest_measurements);
		noRisksError = (TextView) view.findViewById(R.id.node_detail_no_risks);

		actuatorsLinearLayout = (LinearLayout) view.findViewById(R.id.node_detail_actuators_list);

		// The confirmation is a view inside this layout, not a Dialog, so it is shown and hidden
		// only by changing its visibility.
		actuatorDialog = view.findViewById(R.id.node_detail_confirm_actuator_layout);
		actuatorDiagText = (TextView) actuatorDialog.findViewById(R.id.node_detail_confirm_actuator_text);
		actuatorDiagTextYes = (TextView) actuatorDialog.findViewById(R.id.node_detail_confirm_actuator_text_yes);
		actuatorDiagTextNo = (TextView) actuatorDialog.findViewById(R.id.node_detail_confirm_actuator_text_no);

		riskGrid = (LinearLayout) view.findViewById(R.id.risks_list);

		Bundle arguments = getArguments();
		nodeId = arguments.getInt(ARG_NODE_ID);

		// May be null, so both loads below are guarded separately.
		Node currentNode = DatabaseAccess.getCurrentStation();

		try {
			if (nodeId != 0) {
				// Get latests measurements
				getCurrentNodeState();
				if (currentNode != null) {
					// Sensors and actuators come from the local database and are stored on the
					// station node, not on views; the Ada framework exception from these calls is
					// only logged.
					currentNode.setSensors(Sensor.getAllFromNode(currentNode.getNodeId()));
				}
				if (currentNode != null) {
					currentNode.setActuators(Actuator.getAllFromNode(currentNode.getNodeId()));
				}
			}
		} catch (AdaFrameworkException e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Guarded because the fragment may be detached by the time the delayed task runs;
				// the cast assumes the host is a StationScreenActivity.
				if (getActivity() != null) {
					((StationScreenActivity) getActivity()).hideLoading();
				}
			}
		};
		// Hides the host's loading indicator six seconds after every resume, whether or not the
		// requests have finished.
		new Handler().postDelayed(runnable, 6 * 1000);
	}

	private View.OnClickListener closeGraphViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shrinks the overlay from full size to nothing around its own centre over 200 ms; it
			// is set to GONE only when the animation ends.
			Animation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {    }

				@Override
				public void onAnimationRepeat(Animation animation) {   }

				@Override
				public void onAnimationEnd(Animation animation) {
					graphViewDialog.setVisibility(View.GONE);
					isGraphOpen = false;
				}
			});

			graphViewDialog.startAnimation(anim);
		}
	};

	/**
	 * Shared handler for every actuator-change PUT; which actuator the reply belongs to comes from
	 * changingActuatorId, not from the response.
	 */
	private AsyncHttpResponseHandler nodeChangeActuatorsCallback = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			// Hide Progress Dialog
			if (getActivity() != null) {
				if (error != null) {
					Log.e("error", String.valueOf(error.getMessage()));
				}
				// HTTP 403 gets a permission message; any other failure, including a timeout with
				// no status, gets the generic could-not-change message.
				if (statusCode == 403) {
					Toast.makeText(getActivity(), getResources().getString(R.string.actuator_permission), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.could_not_change_actuator), Toast.LENGTH_SHORT).show();
				}
				// Closing the overlay and clearing the flag let the user try again.
				actuatorDialog.setVisibility(View.GONE);
				mChangingActuator = false;
				if (getActivity() != null) {
					((BaseActivity) getActivity()).hideLoading();
				}
			}
		}

		@Override
		public void onSuccess(String content) {
			if (getActivity() != null) {
				try {
					// Parsing json
					JSONObject jsonObj = new JSONObject(content);

					// Every entry whose id matches is updated; a reply without "state" or
					// "pending" throws JSONException, and the catch below then skips the rest of
					// this block.
					for (ActuatorState actuatorState: actuatorsState) {
						if (actuatorState.getActuatorsID() == changingActuatorId) {
							actuatorState.setState(jsonObj.getString("state"));
							actuatorState.setPending(jsonObj.getInt("pending"));
						}
					}

					// Set read-only values
					ActuatorStateAdapter 	act_adapt = new ActuatorStateAdapter(getActivity(), actuatorsState, NodeDetailFragment.this);
					int count_actuators = act_adapt.getCount();
					actuatorsLinearLayout.removeAllViews();
					for (int i = 0; i < count_actuators; i++) {
						// Rows come straight from getView with no recycled view and no parent, and
						// are added to a plain LinearLayout, so every row is a new view.
						View item = act_adapt.getView(i, null, null);
						actuatorsLinearLayout.addView(item);
					}

					actuatorsLinearLayout.setVisibility(View.VISIBLE);

					mChangingActuator = false;

					actuatorDialog.setVisibility(View.GONE);

					if (getActivity() != null) {
						((BaseActivity) getActivity()).hideLoading();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	@Override
	public void onActuatorButtonClick(final boolean active, final int actuatorId, String actuatorName, final int t_delta) {
		if (active) {
			actuatorDiagText.setText(String.format(getResources().getString(R.string.turn_on_act),actuatorName));
		} else {
			actuatorDiagText.setText(String.format(getResources().getString(R.string.turn_off_act),actuatorName));
		}
		actuatorDialog.setVisibility(View.VISIBLE);
		actuatorDiagTextNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actuatorDialog.setVisibility(View.GONE);
			}
		});
		actuatorDiagTextYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores Yes while an earlier change is still pending.
				if (!mChangingActuator) {
					mChangingActuator = true;
					changingActuatorId = actuatorId;
					try {
						// Body is {"request":"On","t_delta":t_delta} when turning on, and
						// {"request":"Off"} with no t_delta when turning off.
						JSONObject jsonBody = new JSONObject();
						if (active) {
							jsonBody.put("request", "On");
							jsonBody.put("t_delta", t_delta);
						} else {
							jsonBody.put("request", "Off");
						}
						AsyncHttpClient clientHttp = new AsyncHttpClient();

						// Java always supports UTF-8, so the UnsupportedEncodingException branch
						// is only there because getBytes declares it.
						ByteArrayEntity entity = new ByteArrayEntity(jsonBody.toString().getBytes("UTF-8"));
						clientHttp.addHeader("Authorization", Utils.getToken(getActivity()));
						// The URL is REQUEST_NODE_CHANGE_STATE formatted with the actuator id; the
						// reply goes to nodeChangeActuatorsCallback.
						clientHttp.put(getActivity(), String.format(ServerRequest.REQUEST_NODE_CHANGE_STATE, actuatorId), entity, "application/json", nodeChangeActuatorsCallback);
						if (getActivity() != null) {
							((BaseActivity) getActivity()).showLoading();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Maps a bearing in degrees to one of eight 45° sectors centred on the compass points. Bounds
	 * are inclusive on both sides and the first match wins, so 22.5 gives "N" and 67.5 gives "NE";
	 * 100 gives "E". Values outside 0–360 still match: 400 is at least 337.5 and -5 is at most
	 * 22.5, so both give "N". Only NaN fails every test and keeps "N/A".
	 */
	private String convertWindDirection(double winddirection) {
		String direction = "N/A";
		if (winddirection >= 337.5 || winddirection <= 22.5) {
			direction = "N";
		} else if (winddirection >= 22.5 && winddirection <= 67.5) {
			direction = "NE";
		} else if (winddirection >= 67.5 && winddirection <= 112.5) {
			direction = "E";
		} else if (winddirection >= 112.5 && winddirection <= 157.5) {
			direction = "SE";
		} else if (winddirection >= 157.5 && winddirection <= 202.5) {
			direction = "S";
		} else if (winddirection >= 202.5 && winddirection <= 247.5) {
			direction = "SW";
		} else if (winddirection >= 247.5 && winddirection <= 292.5) {
			direction = "W";
		} else if (winddirection >= 292.5 && winddirection <= 337.5) {
			direction = "NW";
		}
		return direction;
	}

	/**
	 * Add a child sensor graph
	 *
	 * @param type
	 *            : type of sensor
	 * @param r
	 *            : current value
	 * @param depth
	 *            : depth (-1 if not applied)
	 * @param sensorID
	 *            : sensorID
	 */
	protected void addChildSensorValue(int type, double r, final int depth, int sensorID) {

		// Inflated without a parent, which is why the class suppresses the InflateParams lint
		// warning.
		final View child = getActivity().getLayoutInflater().inflate( R.layout.node_sensor_item, null);
		TextView valueTV = (TextView) child.findViewById(R.id.node_sensor_item_value);
		ImageView imageIV = (ImageView) child.findViewById(R.id.node_sensor_item_image);

		String title = "";
		String output = "";
		// Readings of the past 24 hours
		final String date = Utils.getNodeReadingDate(24);
		// Codes 1–15 are the ones getCurrentNodeState derives from the server's type strings; any
		// other code leaves the title empty and the tile with its layout defaults.
		switch (type) {
			case 1:
				// Temperature 
				title = getString(R.string.temperature_graph);
				output = String.format(
						getResources().getString(R.string.temperature_output),
						r);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_temp));
				break;
			case 2:
				// Humidity
				title = getString(R.string.humidity_graph);
				// Humidity is the one reading with " %" appended after the formatted resource
				// string.
				output = String.format(
						getResources().getString(R.string.humidity_output),
						r) + " %";
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_humidity));
				break;
			case 3:
				// Wind speed
				title = getString(R.string.windspeed_graph);
				output = String.format(
						getResources().getString(R.string.windspeed_output),
						r);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_wind));
				break;
			case 4:
				// Wind direction
				title = getString(R.string.winddirection_graph);
				String direc = convertWindDirection(r);
				valueTV.setText(direc);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_winddirection));
				break;
			case 5:
				// Pluviosity
				title = getString(R.string.pluviosity_graph);
				output = String.format(
						getResources().getString(R.string.pluviosity_output),
						r);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_pluviosity));
				break;
			case 6:
				// Radiation
				title = getString(R.string.radiation_graph);
				output = String.format(
						getResources().getString(R.string.radiation_output),
						r);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_radiation));
				break;
			case 7:
				// Soil moisture
				title = getString(R.string.soilmoisture_graph) + " (" + depth +" cm)";
				output = String.format(getResources().getString(
						R.string.soilmoisture_output), r, depth);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_soilmoisture));
				break;
			case 8:
				// Wet leaf
				title = getString(R.string.wetleaf_graph);
				output = "N/A";
				// Exact comparisons: a reading of 1 shows wet, 0 shows dry, and anything else,
				// such as 0.5, keeps "N/A".
				if (r == 1) {
					output = getResources().getString(R.string.wetleaf_wet);
				}
				if (r == 0) {
					output = getResources().getString(R.string.wetleaf_dry);
				}
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_wetleaf));

				break;
			case 9:
				// Wind gust
				title = getString(R.string.windgust_graph);
				output = String.format(
						getResources().getString(R.string.windgust_output),
						r);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_windgust));
				break;
			case 10:
				// Soil temperature
				title = getString(R.string.soiltemperature_graph);
				output = String.format(
						getResources().getString(
								R.string.soiltemperature_output), r);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_soiltemperature));
				break;
			case 11:
				// Electro-conductivity
				title = getString(R.string.electroconductivity_graph);
				output = String.format(
						getResources().getString(
								R.string.electroconductivity_output), r);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_soilconductivity));
				break;
			case 12:
				// Flow
				title = getString(R.string.flow_graph);
				output = String.format(
						getResources().getString(R.string.flow_output), r);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_flowmeter));
				break;
			case 13:
				// Dendrometer
				title = getString(R.string.dendrometer_graph);
				output = String.format(
						getResources().getString(R.string.dendrometer_output),
						r);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_dendrometer));
				break;
			case 14:
				// Level
				title = getString(R.string.level_graph);
				output = String.format(
						getResources().getString(R.string.level_output), r);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_level));
				break;
			case 15:
				// VWC
				title = getString(R.string.vwc_graph) + " (" + depth +" cm)";
				output = String.format(
						getResources().getString(R.string.vwc_output), r, depth);
				valueTV.setText(output);
				imageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.white_vwc));
				break;
		}


		// Get historical data
		AsyncHttpClient clientHttp = new AsyncHttpClient();
		clientHttp.addHeader("Authorization", Utils.getToken(getActivity()));

		// Final copy of the title so the response handler and click listener can use it.
		final String s = title;
		clientHttp.get(String.format(ServerRequest.REQUEST_NODE_MEASUREMENT,sensorID,date),
				new RequestParams(),new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						if (content != null) {
							// On failure the tile stays on screen without a graph; only the
							// loading indicator is hidden.
							Log.e("addSensorGraphCallback", content);
						}
						if (getActivity() != null) {
							((BaseActivity) getActivity()).hideLoading();
						}
					}

					@Override
					public void onSuccess(String content) {
						try {

							Gson gson = new GsonBuilder().create();
							// Any parse error is caught below and likewise leaves the tile without
							// a graph.
							final Measurement[] nodeMeasurements = gson.fromJson(content, Measurement[].class);

							// Graph building
							child.setClickable(true);
							child.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The parsed array is captured once, so later taps redraw the
									// same history without fetching again.
									showGraph(nodeMeasurements, s);
								}
							});
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						if (getActivity() != null) {
							((BaseActivity) getActivity()).hideLoading();
						}
					}
				});
		// The tile is added at once, before its history request completes, and adding any tile
		// hides the no-measurements message.
		noLatestMeasurementsError.setVisibility(View.GONE);
		sensorList1.setVisibility(View.VISIBLE);
		dataObtainedText.setVisibility(View.VISIBLE);
		sensorList1.addView(child);
	}

	/**
	 * Get current node state to show the latest readings
	 */
	private void getCurrentNodeState() {
		// Request Node's latest measurements
		AsyncHttpClient clientHttp = new AsyncHttpClient();
		clientHttp.addHeader("Authorization", Utils.getToken(getActivity()));
		// REQUEST_NODE_STATE is formatted with the node id and the device's language code.
		clientHttp.get(String.format(ServerRequest.REQUEST_NODE_STATE,nodeId, Locale.getDefault().getLanguage()),
				new RequestParams(),new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						if (error != null) {
							// Only a timeout puts text in the measurements message; other failures
							// just clear the risks message. Either way the swipe spinner is
							// stopped.
							if (error instanceof SocketTimeoutException) {
								noLatestMeasurementsError.setText(R.string.connection_timeout);
								noRisksError.setText("");
							} else {
								noRisksError.setText("");
								error.printStackTrace();
							}
						}
						onItemsLoadComplete();
					}

					@Override
					public void onSuccess(String content) {
						try {
							// Parsing json
							JSONObject jsonObj = new JSONObject(content);

							// Each section has its own try, so a missing timestamp, sensor array
							// or actuator array skips only that section.
							try {
								dataObtainedText.setText(String.format(getString(R.string.data_obtained_at),jsonObj.getString("timestamp")));
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							try {
								JSONArray currentMeasurements = jsonObj.getJSONArray("currentStateSensors");
								for (int i = 0; i < currentMeasurements.length(); i++) {
									JSONObject currentMeasurement = currentMeasurements.getJSONObject(i);
									// A sensor whose stored depth is -1 takes its depth from the
									// response; this changes the Sensor object that DatabaseAccess
									// returns.
									Sensor sensor = DatabaseAccess.getSensorById(currentMeasurement.getInt("sensorID"));
									if (sensor.getDepth() == -1) {
										sensor.setDepth(currentMeasurement.getInt("depth"));
									}
									// The type string is matched case-insensitively against
									// identifier strings from resources; a type that matches none
									// adds no tile. Soil moisture, level and VWC pass the sensor's
									// depth, the rest pass -1, and the level case does not use it.
									if (currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.temperature_identifier))) {
										addChildSensorValue(1, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.humidity_identifier))) {
										addChildSensorValue(2, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.windspeed_identifier))) {
										addChildSensorValue(3, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.winddirection_identifier))) {
										addChildSensorValue(4, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.pluviosity_identifier))) {
										addChildSensorValue(5, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.radiation_identifier))) {
										addChildSensorValue(6, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.soilmoisture_identifier))) {
										addChildSensorValue(7, currentMeasurement.getDouble("reading"), sensor.getDepth(), currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.wetleaf_identifier))) {
										addChildSensorValue(8, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.windgust_identifier))) {
										addChildSensorValue(9, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.soiltemperature_identifier))) {
										addChildSensorValue(10, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.electroconductivity_identifier))) {
										addChildSensorValue(11, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.flow_identifier))) {
										addChildSensorValue(12, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.dendrometer_identifier))) {
										addChildSensorValue(13, currentMeasurement.getDouble("reading"), -1, currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.level_identifier))) {
										addChildSensorValue(14, currentMeasurement.getDouble("reading"), sensor.getDepth(), currentMeasurement.getInt("sensorID"));
									} else if(currentMeasurement.getString("type").equalsIgnoreCase(getResources().getString(R.string.vwc_identifier))) {
										addChildSensorValue(15, currentMeasurement.getDouble("reading"), sensor.getDepth(), currentMeasurement.getInt("sensorID"));
									}
								}
								// The block is shown whenever the array is non-empty, even if no
								// entry matched a known type.
								if (currentMeasurements.length() != 0) {
									sensorBlock.setVisibility(View.VISIBLE);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// Convert into Actuators States objects
							try {
								// Populate model objects
								Gson gson = new GsonBuilder().create();

								JSONArray actuatorsStates = jsonObj.getJSONArray("actuatorsStates");

								// Replacing the array means a change reply that comes in later
								// updates this new array.
								actuatorsState = gson.fromJson(actuatorsStates.toString(), ActuatorState[].class);

								// Set read-only values
								ActuatorStateAdapter 	act_adapt = new ActuatorStateAdapter(getActivity(), actuatorsState, NodeDetailFragment.this);
								int count_actuators = act_adapt.getCount();
								actuatorsLinearLayout.removeAllViews();
								for (int i = 0; i < count_actuators; i++) {
									View item = act_adapt.getView(i, null, null);
									actuatorsLinearLayout.addView(item);
								}

								// With no actuators the block keeps the visibility it already has.
								if (count_actuators > 0) {
									actuatorBlock.setVisibility(View.VISIBLE);
									noLatestMeasurementsError.setVisibility(View.GONE);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// Risks are parsed only when the sensor block is visible; when both
							// blocks are GONE only the no-data text is set.
							if (sensorBlock.getVisibility() == View.GONE && actuatorBlock.getVisibility() == View.GONE) {
								noLatestMeasurementsError.setText(R.string.no_data);
							} else {
								if (sensorBlock.getVisibility() == View.VISIBLE) {
									try {
										Gson gson = new GsonBuilder().create();
										// Risk rows are appended to riskGrid, which only
										// refreshItems clears, so each reload must go through it
										// to avoid duplicate rows.
										Risk[] risks = gson.fromJson(jsonObj.getJSONArray("risks").toString(), Risk[].class);

										// Build adapter for detailed risks
										RisksAdapter adapter = new RisksAdapter(getActivity(), risks, NodeDetailFragment.this);
										int count = adapter.getCount();
										for (int i = 0; i < count; i++) {
											View item = adapter.getView(i, null, null);
											riskGrid.addView(item);
										}
										// Checking if there are any risk
										if (risks.length > 0) {
											noRisksError.setVisibility(View.GONE);
										} else {
											noRisksError.setText(R.string.no_risks);
										}
										risksBlock.setVisibility(View.VISIBLE);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						onItemsLoadComplete();
					}
				});
	}

	/**
	 * Show a graph of Y-measurements through X-time
	 *
	 * @param nodeMeasurements
	 *            Y-measurements array
	 * @param title
	 *            title of the graph
	 */
	private void showGraph(Measurement[] nodeMeasurements, String title) {
		// One point per measurement, in array order: x is the measurement date and y its reading.
		GraphView.GraphViewData[] data = new GraphView.GraphViewData[nodeMeasurements.length];
		for (int i = 0; i < data.length; i++) {
			Measurement m = nodeMeasurements[i];
			data[i] = new GraphView.GraphViewData(m.getDate(), m.getReading());
		}

		GraphViewSeries.GraphViewSeriesStyle style = new GraphViewSeries.GraphViewSeriesStyle(getResources()
				.getColor(R.color.green_dark), 4);
		GraphViewSeries series = new GraphViewSeries(null, style, data);

		GraphView graphView = new LineGraphView(getActivity() // context
				, "Chart" // heading
		);

		graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
			@Override
			public String formatLabel(double value, boolean isValueX) {
				// Returns null for y values. X values are taken as seconds: the cast applies to
				// value before the multiply, so 1.5 becomes 1 and then 1000 ms, printed as HH:mm
				// in the device time zone.
				String time = null;
				if (isValueX) {
					final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					time = sdf.format(new Date((long) value * 1000));
				}
				return time;
			}
		});

		graphView.getGraphViewStyle().setGridColor(Color.TRANSPARENT);
		graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.WHITE);
		graphView.getGraphViewStyle().setVerticalLabelsColor(Color.WHITE);
		graphView.getGraphViewStyle().setTextSize(
				getResources().getDimension(R.dimen.graphview_text_size));

		graphView.setTitle(title);

		if(title.equals(getString(R.string.wetleaf_graph))) {
			// With bounds 2 down to -1, the four labels fall on 2, 1, 0 and -1 from top to bottom,
			// so 1 reads as wet and 0 as dry, as on the tiles.
			graphView.setVerticalLabels(new String[] { "", getResources().getString(R.string.wetleaf_wet), getResources().getString(R.string.wetleaf_dry), "" });
			graphView.setManualYAxisBounds(2,-1);
		}

		if(title.equals(getString(R.string.winddirection_graph))) {
			graphView.setVerticalLabels(new String[] { "N", "NW", "W", "SW", "S", "SE", "E", "NE", "N" });
			// Directions run from 0 to 360. The bounds add 10° of room at each end, and the nine
			// labels, N at both ends, are listed from the top of the axis down.
			graphView.setManualYAxisBounds(370,-10);
		}
		graphView.setScrollable(true);
		graphView.setScalable(true);

		graphView.addSeries(series); // data

		LinearLayout layout = (LinearLayout) view.findViewById(R.id.node_detail_graph_view);
		// Cleared first so the overlay holds only the most recent graph.
		layout.removeAllViews();
		layout.addView(graphView);

		isGraphOpen = true;

		// Grows the overlay from nothing to full size around the parent's centre over 200 ms;
		// visibility is also set before the animation starts.
		Animation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				graphViewDialog.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {    }

			@Override
			public void onAnimationEnd(Animation animation) {  }
		});

		graphViewDialog.setVisibility(View.VISIBLE);
		graphViewDialog.startAnimation(anim);
	}

	/**
	 * Clears sensor tiles and risk rows before reloading, because both are only ever appended to;
	 * the actuator list clears itself when it is rebuilt.
	 */
	private void refreshItems() {
		sensorList1.removeAllViews();
		riskGrid.removeAllViews();
		getCurrentNodeState();
	}

	private void onItemsLoadComplete() {
		// Stop refresh animation
		swipeLayoutRisks.setRefreshing(false);
	}

	@Override
	public void onRiskInfoButtonClick(Risk risk) {
		// Shows the risk's cause as the title and its info as the message, with a single OK button
		// that only dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle(risk.getCause());
		alertDialog.setMessage(risk.getInfo());
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}
}
