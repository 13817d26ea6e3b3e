/*
 * Shows a user's alerts in two switchable panels: a sortable, paged list of raised alerts, and a
 * list of alert definitions that can be opened for editing or created anew. When the view is
 * created and on each resume, getAllAlerts fills alertsArray, from the local alert set when
 * offline or from a first-page server request when online, and getMyAlerts fetches the
 * definitions. Both server answers arrive through async HTTP callbacks, which update the list
 * adapters, hide the hosting activity's loading indicator and stop the refresh spinners. Scrolling
 * to the bottom of the alerts list asks for the next page through the same userAlertsCallback,
 * which reads nextPage to decide whether to replace or extend the list. The compareType field is
 * shared by alertComparator and the adapter so both follow the chosen sort key. Several callbacks
 * cast getActivity() to AlertsActivity, so the fragment has to be hosted by that activity.
 */
package branonix.wisemobileapp.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.activities.AlertDetailActivity;
import branonix.wisemobileapp.activities.AlertsActivity;
import branonix.wisemobileapp.activities.EditAlertActivity;
import branonix.wisemobileapp.activities.NewAlertActivity;
import branonix.wisemobileapp.adapters.AlertListViewAdapter;
import branonix.wisemobileapp.adapters.MyAlertListViewAdapter;
import branonix.wisemobileapp.interfaces.EditAlertClickListener;
import branonix.wisemobileapp.models.Alert;
import branonix.wisemobileapp.models.AlertDefinition;
import branonix.wisemobileapp.models.Crop;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.utils.ChangeLauncher;
import branonix.wisemobileapp.utils.LoadingTask;
import branonix.wisemobileapp.utils.Utils;

/**
 * Also serves as the EditAlertClickListener handed to MyAlertListViewAdapter, so tapping a
 * definition row calls onEditAlertClickListener here.
 */
public class AlertsFragment extends Fragment implements EditAlertClickListener
{
    /**
     * Values of bottomFilter naming the active bottom tab; the panels are swapped by toggling the
     * visibility of alertAllSpecificLayout and alertMyAlerts.
     */
    public static final int CREATE_EDIT_ALERTS = 2;
    public static final int SEE_ALERTS = 1;

    /**
     * Definitions from the last successful getMyAlerts response, sorted by location id; myAlerts
     * holds the same items in the order Gson parsed them.
     */
    protected ArrayList<AlertDefinition> myAlertsList;
    protected AlertDefinition[] myAlerts;
    /**
     * Counts the two startup requests (alert list and definitions) still unanswered; successful
     * responses and a definitions failure decrement it, and the empty-list message and loading
     * hide wait for it to reach zero or below. Nothing in this class raises it again, so later
     * responses find it already at or below zero.
     */
    protected int requestsOccuring = 2;

    /**
     * Orders definitions by ascending location id only; definitions of the same location compare
     * equal, and since Collections.sort is stable they keep their server order inside the group.
     * For example, location ids 5, 2, 5 sort to 2, 5, 5.
     */
    Comparator<AlertDefinition> myAlertComparator = new Comparator<AlertDefinition>() {

        @Override
        public int compare(AlertDefinition lhs, AlertDefinition rhs) {
            if (lhs.getLocationId() != rhs.getLocationId()) {
                if (lhs.getLocationId() > rhs.getLocationId()) {
                    return 1;
                }
                return -1;
            }

            return 0;
        }

    };

    private StickyListHeadersListView mainAlertList;
    private TextView alertDefinitionsEmptyText;
    private LinearLayout showAllAlerts;
    private LinearLayout createEditAlert;
    private LinearLayout alertAllSpecificLayout;
    private LinearLayout alertMyAlerts;
    private ArrayList<Alert> alertsArray = new ArrayList<>();
    private TextView emptyText;
    private StickyListHeadersListView editAlertListView;
    private AlertListViewAdapter alertsAdapter;
    /**
     * Active sort key, one of the SORT_ constants. alertComparator reads it on every comparison,
     * so it must be set before Collections.sort runs, and it is passed to the adapter through
     * sortBy after each sort.
     */
    private int compareType = 1;
    private LinearLayout sortByDate;
    private LinearLayout sortByType;
    private LinearLayout sortByNode;
    private LinearLayout sortBySeverity;
    private View listContainer;
    private SwipeRefreshLayout swipeLayoutAlertList;
    private SwipeRefreshLayout swipeLayoutAlertEdit;

    /**
     * Sort keys for compareType; each matches one of the four sort buttons wired in onCreateView.
     */
    public static final int SORT_DATE = 1;
    public static final int SORT_SEVERITY = 2;
    public static final int SORT_TYPE = 3;
    public static final int SORT_NODE = 4;

    /**
     * Compares alerts by the key in compareType. Date sorts newest first because the operands are
     * reversed; severity, cause group and node id sort ascending; any other value falls back to
     * ascending location id. With SORT_SEVERITY, severities 3, 1, 2 come out as 1, 2, 3.
     */
    Comparator<Alert> alertComparator = new Comparator<Alert>() {

        @Override
        public int compare(Alert lhs, Alert rhs) {

            switch (compareType) {
                case SORT_DATE:
                    return rhs.getDate().compareTo(lhs.getDate());
                case SORT_SEVERITY:
                    if (lhs.getSeverity() > rhs.getSeverity()) {
                        return 1;
                    } else if (lhs.getSeverity() < rhs.getSeverity()) {
                        return -1;
                    } else {
                        return 0;
                    }
                case SORT_TYPE:
                    if (lhs.getCausesGroup() > rhs.getCausesGroup()) {
                        return 1;
                    } else if (lhs.getCausesGroup() < rhs.getCausesGroup()) {
                        return -1;
                    } else {
                        return 0;
                    }
                case SORT_NODE:
                    if (lhs.getNodeId() > rhs.getNodeId()) {
                        return 1;
                    } else if (lhs.getNodeId() < rhs.getNodeId()) {
                        return -1;
                    } else {
                        return 0;
                    }
                default:
                    if (lhs.getLocationID() > rhs.getLocationID()) {
                        return 1;
                    } else if (lhs.getLocationID() < rhs.getLocationID()) {
                        return -1;
                    }

                    return 0;

            }
        }

    };

    /**
     * Starts on the all-alerts tab, matching the panel visibility set in onCreateView.
     */
    private int bottomFilter = SEE_ALERTS;
    /**
     * Zero-based page index of the alerts list; getAllAlerts resets it to 0 and the scroll
     * listener advances it before each next-page request. userAlertsCallback reads it to choose
     * between replacing and extending the list.
     */
    private int nextPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, wires the sort buttons, tab buttons, new-alert button and
        // pull-to-refresh, then starts both loads.
        View v = inflater.inflate(R.layout.activity_alerts, container, false);

        mainAlertList = (StickyListHeadersListView) v.findViewById(R.id.list);
        emptyText = (TextView) v.findViewById(R.id.emtpy_text);
        alertDefinitionsEmptyText =  (TextView) v.findViewById(R.id.empty_text_alerts_def);
        listContainer = v.findViewById(R.id.list_container);

        sortByDate = (LinearLayout) v.findViewById(R.id.alerts_filter_by_date);
        // Each sort button re-sorts only when a different key is picked, so tapping the current
        // one does nothing; the chosen button turns dark green and the other three light green.
        sortByDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (compareType != SORT_DATE) {
                    compareType = SORT_DATE;
                    // compareType is assigned on the line before because alertComparator reads it
                    // during this sort.
                    Collections.sort(alertsArray, alertComparator);
                    alertsAdapter.sortBy(compareType);
                    alertsAdapter.notifyDataSetChanged();
                    // sortBySeverity, sortByNode and sortByType are assigned further down in
                    // onCreateView; this works because a click can only arrive after onCreateView
                    // has returned.
                    sortByDate.setBackgroundColor(getResources().getColor(R.color.green_dark));
                    sortBySeverity.setBackgroundColor(getResources().getColor(R.color.green_light));
                    sortByNode.setBackgroundColor(getResources().getColor(R.color.green_light));
                    sortByType.setBackgroundColor(getResources().getColor(R.color.green_light));
                }

            }

        });

        sortBySeverity = (LinearLayout) v.findViewById(R.id.alerts_filter_by_severity);
        sortBySeverity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (compareType != SORT_SEVERITY) {
                    compareType = SORT_SEVERITY;
                    Collections.sort(alertsArray, alertComparator);
                    alertsAdapter.sortBy(compareType);
                    alertsAdapter.notifyDataSetChanged();
                    sortBySeverity.setBackgroundColor(getResources().getColor(R.color.green_dark));
                    sortByDate.setBackgroundColor(getResources().getColor(R.color.green_light));
                    sortByNode.setBackgroundColor(getResources().getColor(R.color.green_light));
                    sortByType.setBackgroundColor(getResources().getColor(R.color.green_light));
                }
            }

        });

        sortByType = (LinearLayout) v.findViewById(R.id.alerts_filter_by_type);
        sortByType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (compareType != SORT_TYPE) {
                    compareType = SORT_TYPE;
                    Collections.sort(alertsArray, alertComparator);
                    alertsAdapter.sortBy(compareType);
                    alertsAdapter.notifyDataSetChanged();
                    sortByType.setBackgroundColor(getResources().getColor(R.color.green_dark));
                    sortBySeverity.setBackgroundColor(getResources().getColor(R.color.green_light));
                    sortByDate.setBackgroundColor(getResources().getColor(R.color.green_light));
                    sortByNode.setBackgroundColor(getResources().getColor(R.color.green_light));
                }

            }

        });

        sortByNode = (LinearLayout) v.findViewById(R.id.alerts_filter_by_node);
        sortByNode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (compareType != SORT_NODE) {
                    compareType = SORT_NODE;
                    Collections.sort(alertsArray, alertComparator);
                    alertsAdapter.sortBy(compareType);
                    alertsAdapter.notifyDataSetChanged();
                    sortByNode.setBackgroundColor(getResources().getColor(R.color.green_dark));
                    sortByType.setBackgroundColor(getResources().getColor(R.color.green_light));
                    sortBySeverity.setBackgroundColor(getResources().getColor(R.color.green_light));
                    sortByDate.setBackgroundColor(getResources().getColor(R.color.green_light));
                }

            }

        });

        showAllAlerts = (LinearLayout) v.findViewById(R.id.alerts_all);
        showAllAlerts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the create/edit tab, switching here has no network check.
                if (bottomFilter != SEE_ALERTS) {
                    bottomFilter = SEE_ALERTS;
                    alertAllSpecificLayout.setVisibility(View.VISIBLE);
                    alertMyAlerts.setVisibility(View.GONE);
                    showAllAlerts.setBackgroundColor(getResources().getColor(R.color.green_dark));
                    createEditAlert.setBackgroundColor(Color.TRANSPARENT);
                    ((AlertsActivity) getActivity()).updateNodeText(R.string.all);

                    // listContainer is only ever set visible in this class.
                    listContainer.setVisibility(View.VISIBLE);
                }

            }

        });

        createEditAlert = (LinearLayout) v.findViewById(R.id.alerts_create_edit);
        createEditAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While offline the definitions panel cannot be opened; a toast is shown and the
                // current tab stays as it is.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.offline_alert), Toast.LENGTH_SHORT).show();
                } else {
                    if (bottomFilter != CREATE_EDIT_ALERTS) {
                        bottomFilter = CREATE_EDIT_ALERTS;
                        createEditAlert.setBackgroundColor(getResources().getColor(R.color.green_dark));
                        showAllAlerts.setBackgroundColor(Color.TRANSPARENT);
                        alertAllSpecificLayout.setVisibility(View.GONE);
                        alertMyAlerts.setVisibility(View.VISIBLE);
                        ((AlertsActivity) getActivity()).updateNodeText(R.string.create_edit);
                    }
                }

            }

        });

        final ArrayAdapter<String> arrayAdapterLocations = new ArrayAdapter<>(getActivity(),
                android.R.layout.select_dialog_singlechoice);
        try {
            List<Farm> localList = Farm.getAllFromUser(Utils.getUserId(getActivity()));

            if (localList != null) {
                arrayAdapterLocations.clear();

                for (Farm location : localList) {
                    arrayAdapterLocations.add(location.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The starting visibility of both panels agrees with bottomFilter starting at SEE_ALERTS.
        alertAllSpecificLayout = (LinearLayout) v.findViewById(R.id.alerts_allspecific_layout);
        alertAllSpecificLayout.setVisibility(View.VISIBLE);

        alertMyAlerts = (LinearLayout) v.findViewById(R.id.alerts_create_edit_screen);
        alertMyAlerts.setVisibility(View.GONE);

        ImageView createAlertButton = (ImageView) v.findViewById(R.id.new_alert_button);
        createAlertButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screen is started through LoadingTask with a ChangeLauncher instead of
                // startActivity; the detail and edit screens are opened the same way.
                Intent intent = new Intent(getActivity(), NewAlertActivity.class);

                LoadingTask ltask = new LoadingTask(getActivity(), getResources().getString(R.string.loading_toast));
                ltask.setLauncher(new ChangeLauncher());
                ltask.execute(intent);
            }

        });

        editAlertListView = (StickyListHeadersListView) v.findViewById(R.id.alert_list);
        swipeLayoutAlertList = (SwipeRefreshLayout)v.findViewById(R.id.swipe_container_alertList);
        // Pull-to-refresh on either list detaches its adapter and reloads; the spinner is stopped
        // by onAlertListItemsLoadComplete or onAlertEditItemsLoadComplete when a response arrives.
        swipeLayoutAlertList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAlertList();
            }
        });
        swipeLayoutAlertList.setColorSchemeResources(android.R.color.holo_green_dark);

        swipeLayoutAlertEdit = (SwipeRefreshLayout)v.findViewById(R.id.swipe_container_alertEdit);
        swipeLayoutAlertEdit.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAlertEditList();
            }
        });
        swipeLayoutAlertEdit.setColorSchemeResources(android.R.color.holo_green_dark);

        getAllAlerts();
        getMyAlerts();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeating both loads here refreshes the data each time the fragment comes back to the
        // foreground.
        getAllAlerts();
        getMyAlerts();
    }

    /**
     * Rebuilds alertsArray as a new list. Offline, it copies the alerts held in
     * ServerRequest.databaseBinder.alertSet and sorts them at once; online, it sends one
     * first-page request whose answer fills the list later in userAlertsCallback. Either way it
     * ends by attaching a fresh adapter over the same list, with the empty view, the paging scroll
     * listener and the item-click handler.
     */
    private void getAllAlerts() {
        this.alertsArray = new ArrayList<>();
        this.alertsAdapter = new AlertListViewAdapter(getActivity(), this.alertsArray);

        // The offline branch is taken only with an attached activity that reports no network;
        // every other case goes to the request branch.
        if ((getActivity() != null) && (!Utils.isNetworkAvailable(getActivity()))) {
            try {
                // An exception while reading the stored set is printed and the copy stops, keeping
                // the alerts already added.
                for (Alert alert : ServerRequest.databaseBinder.alertSet) {
                    this.alertsArray.add(alert);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Collections.sort(this.alertsArray, this.alertComparator);
            this.alertsAdapter.sortBy(this.compareType);
            this.alertsAdapter.notifyDataSetChanged();

            if (getActivity() != null) {
                ((AlertsActivity) getActivity()).hideLoading();
            }

            // The adapter wraps this same list, so a count of zero means the stored set gave no
            // alerts.
            if (this.alertsAdapter.getCount() <= 0) {
                showEmptyMessage();
            }
        } else {
            boolean requested = false;

            // Resetting to page 0 makes userAlertsCallback clear the list and the local alert
            // store before adding the first page; later pages keep accumulating. preLast goes
            // back too, so the new, still empty list does not ask for the next page at once.
            nextPage = 0;
            preLast = 0;
            // The user's farms are walked farm, crop, node list only to find whether some crop has
            // a non-null node list; the request does not depend on which one was found. The
            // requested flag and the breaks end the walk at the first hit, so at most one request
            // is sent, and none if no crop has nodes. The scroll listener makes the same check
            // through the local Farm, Crop and Node tables.
            List<Farm> locationList = DatabaseAccess.getCurrentUser().getLocations();
            if (locationList != null) {
                for (Farm farm : locationList) {
                    if (requested) break;

                    if (!requested){
                        List<Crop> sublocationList = farm.getSublocations();

                        if (sublocationList != null) {
                            for (Crop crop : sublocationList) {

                                if (!requested) {
                                    List<Node> nodesList = crop.getNodes();

                                    if (nodesList != null) {
                                        AsyncHttpClient clientHttp = new AsyncHttpClient();

                                        // The stored token goes into the Authorization header as
                                        // returned, with no scheme prefix added here.
                                        clientHttp.addHeader("Authorization", Utils.getToken(getActivity()));

                                        Log.d("Requests","Requesting; REQUEST_USER_ALERTS");
                                        // The URL template receives the device language code from
                                        // Locale.getDefault() through String.format.
                                        clientHttp.get(String.format(ServerRequest.REQUEST_USER_ALERTS, Locale.getDefault().getLanguage()), new RequestParams(),
                                                userAlertsCallback);

                                        requested = true;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // A second adapter is built over the same alertsArray and stored in the field, so the
        // notifyDataSetChanged in userAlertsCallback reaches the adapter actually attached; the
        // one made at the start of the method is dropped.
        this.alertsAdapter = new AlertListViewAdapter(getActivity(), this.alertsArray);
        this.alertsAdapter.sortBy(this.compareType);
        this.mainAlertList.setAdapter(this.alertsAdapter);
        this.mainAlertList.setEmptyView(emptyText);
        this.mainAlertList.setOnScrollListener(this.alertListScrollListener);
        // The handler reads alertsArray at the clicked position, relying on the adapter showing
        // the list in its sorted order.
        this.mainAlertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Stays empty unless the cause group is CAUSE_ENVIRONMENT and the definition values are
                // not empty.
                String reason = "";

                // Only the CAUSE_ENVIRONMENT group gets a reason string. It is built by position from four
                // comma-separated fields, so those fields must hold the same number of entries.
                // For example, definition values "a,b" with parameters "p1,p2" gives "T(p1) c1 v1
                // U(p1), T(p2) c2 v2 U(p2)". A field with fewer entries than definition values
                // throws ArrayIndexOutOfBoundsException.
                if (alertsArray.get(position).getCausesGroup() == AlertListViewAdapter.CAUSE_ENVIRONMENT) {
                    if (alertsArray.get(position).getDefinitionValues().equalsIgnoreCase("")) {
                        Log.i("AlertDefValue", "None");
                    } else {
                        // The number of entries comes from the definition values; the other three
                        // fields are split again on every use.
                        for (int i = 0; i < alertsArray.get(position).getDefinitionValues().split(",").length; i++) {
                            if (i != 0) {
                                reason = reason + ", ";
                            }

                            // The raw parameter name is both translated for display and used to
                            // look up its unit.
                            String sensor = alertsArray.get(position).getAffectedParameters().split(",")[i];
                            reason = reason + Utils.translateSensor(sensor, getActivity());
                            reason = reason + " " + alertsArray.get(position).getDefinitionComparison().split(",")[i];
                            reason = reason + " " + alertsArray.get(position).getValues().split(",")[i];
                            reason = reason + " " + Utils.sensorUnit(sensor, getActivity());
                        }
                    }
                }

                // The detail screen receives the alert's fields, including the raw parameters,
                // comparators and definition values next to the built reason; farmId carries the
                // alert's location id.
                final Intent intent = new Intent(getActivity(), AlertDetailActivity.class);
                Bundle b = new Bundle();
                b.putInt("alertId", alertsArray.get(position).getAlertId());
                b.putString("title", alertsArray.get(position).getCause());
                b.putInt("causeGroup", alertsArray.get(position).getCausesGroup());
                b.putString("description", alertsArray.get(position).getDescription());
                b.putString("immediateActions", alertsArray.get(position).getImmediateActions());
                b.putInt("nodeId", alertsArray.get(position).getNodeId());
                b.putString("reason", reason);
                b.putInt("severity", alertsArray.get(position).getSeverity());
                b.putInt("farmId", alertsArray.get(position).getLocationID());
                b.putInt("alertDefId", alertsArray.get(position).getAlertsDefinitionsID());
                b.putString("parameters", alertsArray.get(position).getAffectedParameters());
                b.putString("comparators", alertsArray.get(position).getDefinitionComparison());
                b.putString("values", alertsArray.get(position).getDefinitionValues());
                intent.putExtras(b);

                LoadingTask ltask = new LoadingTask(getActivity(), getString(R.string.loading_toast));
                ltask.setLauncher(new ChangeLauncher());
                ltask.execute(intent);
            }
        });
    }

    /**
     * Fetches the alert definitions with the user's token and, on success, parses the JSON array
     * with Gson, sorts it by location and installs a MyAlertListViewAdapter with this fragment as
     * edit listener. No request is sent while the fragment is detached. Both outcomes decrement
     * requestsOccuring, hide the loading indicator once the counter allows, and stop the refresh
     * spinner.
     */
    private void getMyAlerts() {
        if (getActivity() != null) {
            AsyncHttpClient clientHttp = new AsyncHttpClient();

            clientHttp.addHeader("Authorization", Utils.getToken(getActivity()));

            clientHttp.get(ServerRequest.REQUEST_GET_ALERT_DEFINITIONS, new RequestParams(), new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Throwable error, String content) {
                    // Only a non-null error is printed; the failure still counts as a finished
                    // request so the loading indicator can go away.
                    if (error != null) {
                        error.printStackTrace();
                    }

                    requestsOccuring--;

                    if ((requestsOccuring <= 0) && (getActivity() != null)) {
                        ((AlertsActivity) getActivity()).hideLoading();
                    }
                    onAlertEditItemsLoadComplete();
                }

                @Override
                public void onSuccess(String content) {
                    // A response that arrives after the fragment is detached is ignored
                    // completely, including the counter and the spinner.
                    if (getActivity() != null) {
                        Gson gson = new GsonBuilder().create();
                        myAlerts = gson.fromJson(content, AlertDefinition[].class);
                        myAlertsList = new ArrayList<>();
                        // myAlertsList is a new list for each response, so each adapter gets its
                        // own.
                        Collections.addAll(myAlertsList, myAlerts);
                        Collections.sort(myAlertsList, myAlertComparator);

                        editAlertListView.setAdapter(new MyAlertListViewAdapter(getActivity(), myAlertsList, AlertsFragment.this));
                        editAlertListView.setEmptyView(alertDefinitionsEmptyText);
                        requestsOccuring--;

                        if ((requestsOccuring <= 0) && (getActivity() != null)) {
                            ((AlertsActivity) getActivity()).hideLoading();
                        }
                        onAlertEditItemsLoadComplete();
                    }
                }

            });
        }
    }

    @Override
    public void onEditAlertClickListener(AlertDefinition alertDefinition) {
        // Marks the create/edit tab as current without changing panel visibility or button
        // colours.
        bottomFilter = CREATE_EDIT_ALERTS;
        final Intent intent = new Intent(getActivity(), EditAlertActivity.class);
        Bundle bundle = new Bundle();

        // Passes the definition's location, node, severity and id plus its comma-separated
        // parameters, comparators and values, under the same keys the detail screen's Bundle uses.
        bundle.putInt("farmId", alertDefinition.getLocationId());
        bundle.putInt("nodeId", alertDefinition.getNodeId());
        bundle.putInt("severity", alertDefinition.getSeverity());
        bundle.putInt("alertDefId", alertDefinition.getAlertdefinitionId());
        bundle.putString("parameters", alertDefinition.getAffectedParameters());
        bundle.putString("comparators", alertDefinition.getComparison());
        bundle.putString("values", alertDefinition.getValues());
        intent.putExtras(bundle);

        LoadingTask ltask = new LoadingTask(getActivity(), getString(R.string.loading_toast));
        ltask.setLauncher(new ChangeLauncher());
        ltask.execute(intent);
    }

    /**
     * Only replaces the text; the view itself appears through setEmptyView when the list has no
     * rows.
     */
    private void showEmptyMessage() {
        emptyText.setText(getResources().getString(R.string.no_alerts));
    }

    /**
     * Bottom position for which a next page was last handled; the scroll listener asks again only
     * when the bottom position differs, so a burst of scroll events at the same bottom sends one
     * request. getAllAlerts resets it to 0.
     */
    private int preLast;

    private AbsListView.OnScrollListener alertListScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // lastItem is one past the last visible row: with 20 alerts and rows 12 to 19 on
            // screen, 12 + 8 = 20 equals totalItemCount, so the bottom is reached. preLast then
            // becomes 20, and events at that position are skipped until a new page raises the
            // total.
            int lastItem = firstVisibleItem + visibleItemCount;

            if (lastItem == totalItemCount) {
                if (preLast != lastItem) //to avoid multiple calls for last item
                {
                    // The spinner starts before the request; userAlertsCallback stops it through
                    // onAlertListItemsLoadComplete.
                    swipeLayoutAlertList.setRefreshing(true);
                    // The page number is advanced even when no request follows, because no crop
                    // has nodes or the lookup throws.
                    nextPage++;

                    boolean requested = false;
                    try {
                        // Returning here skips the preLast update, so the bottom check runs again
                        // on the next scroll event.
                        if (getActivity() == null) return;
                        List<Farm> locationList = Farm.getAllFromUser(Utils.getUserId(getActivity()));
                        if (locationList != null) {
                            for (Farm farm : locationList) {
                                if (requested) break;

                                if (!requested) {
                                    List<Crop> sublocationList = Crop.getAllFromLocal(farm.getLocatableEntityId());

                                    if (sublocationList != null) {
                                        for (Crop crop : sublocationList) {

                                            if (!requested) {
                                                List<Node> nodesList = Node.getAllFromSublocal(crop.getSubLocatableEntityId());

                                                if (nodesList != null) {
                                                    AsyncHttpClient clientHttp = new AsyncHttpClient();

                                                    clientHttp.addHeader("Authorization", Utils.getToken(getActivity()));

                                                    Log.d("Requests", "Requesting; REQUEST_USER_ALERTS_MORE");
                                                    // The more-alerts template takes the page number
                                                    // first, then the language code.
                                                    clientHttp.get(String.format(ServerRequest.REQUEST_USER_ALERTS_MORE, nextPage, Locale.getDefault().getLanguage()), new RequestParams(),
                                                            userAlertsCallback);

                                                    requested = true;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (AdaFrameworkException e) {
                        // A failure reading the local tables is printed and preLast is still
                        // updated, so the same bottom position does not retry.
                        e.printStackTrace();
                    }

                    preLast = lastItem;
                }
            }
        }
    };

    /**
     * Linear search that matches on alert id only, so adding a page of m alerts to a list of n
     * costs up to n times m checks. The parameter hides the field of the same name; the callback
     * passes the field.
     */
    protected boolean notInArray(Alert alert, ArrayList<Alert> alertsArray) {
        boolean notInArray = true;
        for (Alert a : alertsArray) {
            if (a.getAlertId() == alert.getAlertId()) {
                notInArray = false;
                break;
            }
        }
        return notInArray;
    }

    /**
     * Shared by the first-page and next-page requests; the value of nextPage when the response
     * arrives tells them apart.
     */
    private ResponseHandlerInterface userAlertsCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode,
                              Throwable error, String content) {
            // With a null error the text is left alone; a timeout and any other error set
            // different empty-list texts, visible only while the list has no rows. This path does
            // not decrement requestsOccuring.
            if (error != null) {
                if (error instanceof SocketTimeoutException) {
                    emptyText.setText(R.string.connection_timeout);
                } else {
                    emptyText.setText(R.string.server_error);
                    error.printStackTrace();
                }
            }
            onAlertListItemsLoadComplete();
        }

        @Override
        public void onSuccess(String content) {
            Gson gson = new GsonBuilder().create();
            // Interpreta o JSON enviado em string
            Alert[] alerts = gson.fromJson(content, Alert[].class);
            // A first-page response replaces both the in-memory list and the alerts kept through
            // DatabaseAccess; a later page keeps both and adds to them.
            if (nextPage == 0) {
                alertsArray.clear();
                try {
                    DatabaseAccess.clearAlerts();
                } catch(AdaFrameworkException ex) {
                    ex.printStackTrace();
                }
            }

            // Every received alert is handed to DatabaseAccess, but it joins the list only if its
            // id is not there yet, so a page that overlaps the previous one adds no duplicate
            // rows.
            for (Alert alert: alerts) {
                DatabaseAccess.addAlert(alert);

                if (notInArray(alert, alertsArray)) {
                    alertsArray.add(alert);
                }

            }
            try {
                // The store is saved once per response, after all additions.
                DatabaseAccess.saveAlerts();
            } catch (AdaFrameworkException e) {
                e.printStackTrace();
            }
            // Sorting again after the additions merges new page items into the current order
            // instead of leaving them at the end.
            Collections.sort(alertsArray, alertComparator);
            alertsAdapter.sortBy(compareType);
            alertsAdapter.notifyDataSetChanged();
            requestsOccuring--;

            // The empty message waits until the counter shows both startup requests have answered.
            if ((requestsOccuring <= 0) && (getActivity() != null) && (alertsAdapter.getCount() <= 0)) {
                showEmptyMessage();
            }
            if (getActivity() != null) {
                ((AlertsActivity) getActivity()).hideLoading();
            }
            onAlertListItemsLoadComplete();
        }
    };

    /**
     * Shows the list and stops its spinner; called after both success and failure.
     */
    private void onAlertListItemsLoadComplete() {
        mainAlertList.setVisibility(View.VISIBLE);
        swipeLayoutAlertList.setRefreshing(false);
    }

    private void onAlertEditItemsLoadComplete() {
        editAlertListView.setVisibility(View.VISIBLE);
        swipeLayoutAlertEdit.setRefreshing(false);
    }

    /**
     * The definitions list has no adapter until getMyAlerts succeeds; after a failure, or when
     * detached, it stays empty.
     */
    private void refreshAlertEditList() {
        editAlertListView.setAdapter(null);
        getMyAlerts();
    }

    /**
     * getAllAlerts attaches a new adapter over a new empty list before returning, so the list
     * shows empty until the response fills it.
     */
    private void refreshAlertList() {
        mainAlertList.setAdapter(null);
        getAllAlerts();
    }
}
