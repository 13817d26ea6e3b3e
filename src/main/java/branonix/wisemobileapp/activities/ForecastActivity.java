/*
 * Shows the current farm's forecast in two forms: a list filled from one server request, and line
 * charts built from one request per chart identifier in a string-array resource. onCreate inflates
 * the layout into the frame supplied by BaseActivity and wires two tab buttons that swap which
 * container is visible. It then starts both loads. Each chart response is tagged with its
 * identifier and stored in measurementsList, and the shared request_counter counts successes. Only
 * when request_counter reaches CHARTS_COUNT are the non-empty results turned into chart views, in
 * a fixed type order. Both requests are sent only when a current farm exists, and they carry the
 * Utils.getToken value as the Authorization header.
 */
package branonix.wisemobileapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.adapters.ForecastListAdapter;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Forecast;
import branonix.wisemobileapp.models.Measurement;
import branonix.wisemobileapp.utils.ChangeLauncher;
import branonix.wisemobileapp.utils.LoadingTask;
import branonix.wisemobileapp.utils.Utils;

public class ForecastActivity extends BaseActivity {

    /**
     * Number of chart responses expected in the current load. loadCharts sets it from the resource
     * array length, and it is compared with request_counter to decide when every chart has
     * arrived.
     */
    private Integer CHARTS_COUNT;

    /**
     * Backing list of ForecastListAdapter. The list callback clears and refills it in place, so
     * the adapter keeps the same reference.
     */
    private ArrayList<Forecast> forecastArray = new ArrayList<Forecast>();
    private ListView forecastList;
    private ForecastListAdapter listAdapter;
    private TextView errorListTextView;
    private TextView errorChartTextView;
    private LinearLayout forecastChartList;
    private LinearLayout listButton;
    private LinearLayout chartButton;
    /**
     * Holds one array per successful chart request, each already tagged with its identifier.
     * Arrays are stored in network arrival order, so rendering reorders them by type.
     */
    private ArrayList<Measurement[]> measurementsList = new ArrayList<Measurement[]>();

    /**
     * Counts successful chart responses since the last reset. It is reset to 0 in loadCharts and
     * again when the last expected response arrives.
     */
    private int request_counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before any content is added, which is
        // why this call precedes super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mDrawerList.setItemChecked(position, true);
        this.fillDropdown();

        FrameLayout mainFrame = (FrameLayout) findViewById(R.id.content_frame_forreal);
        // With a non-null root and no attach flag, inflate attaches the layout to mainFrame and
        // returns mainFrame itself, so the lookups below search through it.
        View v = getLayoutInflater().inflate(R.layout.activity_forecast, mainFrame);

        this.forecastList = (ListView) v.findViewById(R.id.forecast_list);

        this.errorListTextView = (TextView) v.findViewById(R.id.forecast_error);

        this.listAdapter = new ForecastListAdapter(this, forecastArray);

        this.forecastList.setAdapter(listAdapter);
        // While the adapter has no rows, this TextView takes the list's place. Any error or
        // no-data text the list callback writes into it is therefore visible only while the list
        // is empty.
        this.forecastList.setEmptyView(errorListTextView);

        this.forecastChartList = (LinearLayout) v.findViewById(R.id.forecast_charts);
        this.errorChartTextView = (TextView) v.findViewById(R.id.forecast_chart_error);

        this.request_counter = 0;

        // The two buttons toggle these containers. They are final so the anonymous listeners can
        // capture them.
        final LinearLayout listContainer = (LinearLayout) findViewById(R.id.forecast_list_container);
        final LinearLayout chartContainer = (LinearLayout) findViewById(R.id.forecast_chart_container);
        this.listButton = (LinearLayout) findViewById(R.id.forecast_button_list);
        // Selecting the list tab highlights its button, dims the chart button and leaves only the
        // list container visible. The chart listener below mirrors this. chartButton is assigned
        // after this listener is created but before any click can reach it.
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listButton.setBackgroundColor(getResources().getColor(R.color.green_dark));
                chartButton.setBackgroundColor(Color.parseColor("#344c48"));

                listContainer.setVisibility(View.VISIBLE);
                chartContainer.setVisibility(View.GONE);
            }
        });
        this.chartButton = (LinearLayout) findViewById(R.id.forecast_button_charts);
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartButton.setBackgroundColor(getResources().getColor(R.color.green_dark));
                listButton.setBackgroundColor(Color.parseColor("#344c48"));

                listContainer.setVisibility(View.GONE);
                chartContainer.setVisibility(View.VISIBLE);
            }
        });

        locationName.setText(DatabaseAccess.getCurrentFarm().getName());
        titleHeader.setText(getString(R.string.forecast));

        // Both loads run asynchronously and independently, and each updates only its own views and
        // error text.
        this.makeForecastListCall();
        this.loadCharts();


    }

    /**
     * Starts a fresh chart load: it clears earlier results and views, sets the expected count,
     * resets the counter and fires one request per identifier. With an empty resource array
     * nothing is requested and the chart area is left as laid out.
     */
    private void loadCharts() {
        // Load chart identifiers and request data for each one
        String[] chartsIdentifierArray = getResources().getStringArray(R.array.forecast_charts_array);

        // Clearing before any request starts keeps results from an earlier load from being counted
        // together with the new ones.
        measurementsList.clear();
        forecastChartList.removeAllViews();

        CHARTS_COUNT = chartsIdentifierArray.length;
        request_counter = 0;

        for (String identifier : chartsIdentifierArray) {
            this.makeChartDataCall(identifier);
        }
    }

    /**
     * Requests readings for one identifier at the current farm, formatting the farm entity id and
     * the identifier into REQUEST_FARM_FORECAST_CHARTS. With no current farm nothing is sent, so
     * request_counter cannot reach CHARTS_COUNT in that load.
     */
    private void makeChartDataCall(final String identifier) {
        // Perform chart data request
        Farm currentFarm = DatabaseAccess.getCurrentFarm();

        if (currentFarm != null) {

            AsyncHttpClient clientHttp = new AsyncHttpClient();
            clientHttp.addHeader("Authorization", Utils.getToken(this));

            Log.d("Requests", "Requesting: " + "REQUEST_FARM_FORECAST_CHARTS");

            clientHttp.get(String.format(ServerRequest.REQUEST_FARM_FORECAST_CHARTS, currentFarm.getLocatableEntityId(), identifier), new RequestParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Throwable error, String content) {
                    // A timeout shows the timeout text and any other error shows the generic
                    // server error. Failures do not advance request_counter.
                    if (error != null) {
                        ForecastActivity.this.errorChartTextView.setVisibility(View.VISIBLE);
                        if (error instanceof SocketTimeoutException) {
                            ForecastActivity.this.errorChartTextView.setText(R.string.connection_timeout);
                        }
                        else {
                            ForecastActivity.this.errorChartTextView.setText(R.string.server_error);

                            error.printStackTrace();
                        }

                        if (content != null) {
                            Log.e("ERROR:", content);
                        }
                    }
                }

                @Override
                public synchronized void onSuccess(String content) {
                    // Runs on every success, even after an earlier chart request in the same load
                    // has shown an error.
                    ForecastActivity.this.errorChartTextView.setVisibility(View.GONE);

                    Gson gson = new GsonBuilder().create();
                    Measurement[] measurements = gson.fromJson(content, Measurement[].class);

                    // add sensor type to each measurement
                    Log.d("Sensor: " + identifier, String.valueOf(measurements.length));

                    // Each reading is stamped with the identifier it was requested for, because
                    // the rendering step below groups arrays by the type of their first element.
                    for (Measurement m : measurements) {
                        m.setType(identifier);
                    }

                    measurementsList.add(measurements);

                    request_counter += 1;
                    Log.d("Counter:", String.valueOf(request_counter));

                    // If no more sensor types to request, build charts
                    if (request_counter == CHARTS_COUNT) {
                        Log.d("TOTALChartsLoaded", String.valueOf(CHARTS_COUNT));
                        // Reset before building so that a later load starts counting from zero.
                        request_counter = 0;

                        // Empty arrays are dropped first because the loops below read m[0].
                        ArrayList<Measurement[]> auxList = new ArrayList<Measurement[]>();
                        // Check empty measurements
                        for (Measurement[] m : measurementsList) {
                            if (m.length != 0) {
                                auxList.add(m);
                            }
                        }


                        // Four passes emit charts in a fixed type order whatever the arrival
                        // order. For example, if rain arrives before temperature, the temperature
                        // chart is still added first. Matching ignores case, and an identifier
                        // outside these four gets no chart.
                        for (Measurement[] m : auxList) {
                            if (m[0].getType().equalsIgnoreCase("temperature"))
                                forecastChartList.addView(getView(m));
                        }

                        for (Measurement[] m : auxList) {
                            if (m[0].getType().equalsIgnoreCase("rain"))
                                forecastChartList.addView(getView(m));
                        }

                        for (Measurement[] m : auxList) {
                            if (m[0].getType().equalsIgnoreCase("humidity"))
                                forecastChartList.addView(getView(m));
                        }

                        for (Measurement[] m : auxList) {
                            if (m[0].getType().equalsIgnoreCase("radiation"))
                                forecastChartList.addView(getView(m));
                        }

                        // If there are no charts loaded
                        if (auxList.size() <= 0) {
                            // onSuccess hid the chart error view above, so it is shown again here.
                            ForecastActivity.this.errorChartTextView.setVisibility(View.VISIBLE);
                            ForecastActivity.this.errorChartTextView.setText(ForecastActivity.this.getResources().getString(R.string.no_latest_measurements));
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one chart card. It inflates forecast_chart_item_layout with no parent, labels it with
     * the translated type of the first reading, and adds a LineGraphView that plots each reading
     * as (date, reading). The caller filters out empty arrays, so measurements[0] exists.
     */
    private View getView(final Measurement[] measurements) {
        ViewHolder holder = new ViewHolder();
        View convertView = getLayoutInflater().inflate(R.layout.forecast_chart_item_layout, null, false);

        holder.sensorName = (TextView) convertView.findViewById(R.id.forecast_chart_type);
        holder.chart_item = (LinearLayout) convertView.findViewById(R.id.chart_item);

        convertView.setTag(holder);

        holder.sensorName.setVisibility(View.VISIBLE);
        holder.chart_item.setVisibility(View.VISIBLE);

        holder.sensorName.setText(Utils.translateSensor(measurements[0].getType(), this));

        //Add Measurements to the data
        Integer measurementsLength = measurements.length;
        GraphView.GraphViewData[] data = new GraphView.GraphViewData[measurementsLength];


        for (int i = 0; i < measurementsLength; i++) {
            Measurement m = measurements[i];
            // getDate supplies the x value. The label formatter treats x as seconds since the
            // epoch.
            data[i] = new GraphView.GraphViewData(m.getDate(), m.getReading());

        }

        GraphViewSeries sampleGraph = new GraphViewSeries(data);
        sampleGraph.getStyle().color = getResources().getColor(R.color.green_dark);

        // Create chart
        GraphView graphView = new LineGraphView(this, "");

        graphView.setCustomLabelFormatter(new CustomLabelFormatter() {

            @Override
            public String formatLabel(double value, boolean isValueX) {
                String s;

                if (isValueX) { // We are formatting an x-value, so return nicely formated date
                    // Prints only the abbreviated day of week in literal parentheses, in the
                    // device locale. The cast binds before the multiply, so fractions of a second
                    // are dropped. For example, with x = 86400.7, (long) gives 86400, times 1000
                    // gives 86400000 ms, which in a UTC default zone is a Friday and prints as
                    // "(Fri)" in English.
                    final SimpleDateFormat sdf = new SimpleDateFormat("'('E')'", Locale.getDefault());
                    s = sdf.format(new Date((long) value * 1000));
                } else { //Not X-Value
                    // Y labels keep at most one decimal. For example, 12.34 prints as 12.3 and
                    // 20.0 prints as 20.
                    final DecimalFormat dft = new DecimalFormat("###.#");
                    s = dft.format(value);
                }

                return s;
            }
        });

        // Change chart labels color
        graphView.getGraphViewStyle().setGridColor(Color.WHITE);
        graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.WHITE);
        graphView.getGraphViewStyle().setVerticalLabelsColor(Color.WHITE);
        graphView.getGraphViewStyle().setTextSize(getResources().getDimension(R.dimen.graphview_text_size));

        graphView.setScrollable(true);

        graphView.addSeries(sampleGraph);
        // setMinimumHeight takes pixels, so the chart's minimum height does not scale with screen
        // density.
        graphView.setMinimumHeight(300);

        holder.chart_item.addView(graphView);

        return convertView;
    }

    /**
     * Requests the forecast list for the current farm, formatting the farm entity id as a string
     * into REQUEST_FARM_FORECAST, and hands the reply to the forecastListCallback field. With no
     * current farm nothing is sent and the empty view stays as laid out.
     */
    private void makeForecastListCall() {
        // Perform forecast data request
        Farm currentFarm = DatabaseAccess.getCurrentFarm();

        if (currentFarm != null) {

            AsyncHttpClient clientHttp = new AsyncHttpClient();
            clientHttp.addHeader("Authorization", Utils.getToken(this));

            Log.d("Requests", "Requesting: " + "REQUEST_FARM_FORECAST");

            clientHttp.get(String.format(ServerRequest.REQUEST_FARM_FORECAST, String.valueOf(currentFarm.getLocatableEntityId())), new RequestParams(), forecastListCallback);
        }

    }

    private ResponseHandlerInterface forecastListCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            // Only the empty view's text changes, so the message is seen only while the list has
            // no rows. A failure after an earlier success leaves the old rows on screen.
            if (error != null){
                if (error instanceof SocketTimeoutException) {
                    ForecastActivity.this.errorListTextView.setText(R.string.connection_timeout);
                }
                else{
                    ForecastActivity.this.errorListTextView.setText(R.string.server_error);

                    error.printStackTrace();
                }
            }
        }

        @Override
        public void onSuccess(String content) {
            Gson gson = new GsonBuilder().create();
            Forecast[] forecasts = gson.fromJson(content, Forecast[].class);

            // Clearing in place keeps the adapter's reference to forecastArray valid.
            ForecastActivity.this.forecastArray.clear();

            for (Forecast forecast : forecasts) {
                // contains uses Forecast.equals, so entries the response repeats are listed once.
                // Each check scans the whole list, so this loop's cost grows with the square of
                // the response size.
                if (!ForecastActivity.this.forecastArray.contains(forecast)) {
                    ForecastActivity.this.forecastArray.add(forecast);
                }
            }

            listAdapter.notifyDataSetChanged();

            //If list is empty
            if (listAdapter.getCount() <= 0) {
                // The text goes into the empty view, which is already showing because the list has
                // no rows.
                ForecastActivity.this.errorListTextView.setText(getResources().getString(R.string.no_latest_measurements));
            }
        }
    };

    /**
     * Back goes to the map through a LoadingTask with ChangeLauncher. FLAG_ACTIVITY_CLEAR_TOP
     * makes an existing MapActivity in the task come forward and closes the activities above it,
     * including this one.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        LoadingTask ltask = new LoadingTask(this, getString(R.string.loading_toast));
        ltask.setLauncher(new ChangeLauncher());
        ltask.execute(intent);
    }


    /**
     * Holds the two views of one chart card. getView stores it as that card's tag.
     */
    class ViewHolder {
        TextView sensorName;
        LinearLayout chart_item;
    }
}
