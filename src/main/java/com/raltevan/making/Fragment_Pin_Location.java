/*
 * Shows outlets near the device in a paged list and lets the user search them, pin a missing
 * outlet location, report pin trouble, open the edit and remark screens, and punch in or out.
 * Outlets come from getNearByOutlets in pages of 10, keyed by startLimit: a page-0 request
 * replaces the list and later pages append to it. A location fix arrives through
 * localBroadcastReceiver after refreshLocation() or setDealerLocation() asks for updates.
 * callAddInOutFunction and dealerId, set before that request, decide whether the fix becomes a
 * punch (add_in_out_details) or a dealer pin (addExistingDealerLocation). Most actions require
 * isAttend, the saved punch-in state; without it the user is offered an IN punch first.
 */
package com.raltevan.making;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.activity.Act_Home;
import com.raltevan.model.BaseRetroResponse;
import com.raltevan.model.GlobalRetroResponse;
import com.raltevan.model.OutletDetails;
import com.raltevan.utils.BatteryUtils;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.GPSTracker;
import com.raltevan.utils.GetLocationUsingGoogleApi;
import com.raltevan.utils.MyRetofit;
import com.raltevan.utils.My_AutoCompleteTextView;
import com.raltevan.utils.NetworkUtils;
import com.raltevan.utils.RetrofitAPI;
import com.raltevan.utils.RetrofitClient;
import com.raltevan.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The host must be Act_Home: init() casts the activity to it, and location work goes through
 * Act_Home's static gpsTracker and getLocationUsingGoogleApi.
 */
public class Fragment_Pin_Location extends Fragment {
    View myview;
    LinearLayout ll_menu;
    String user_id, user_name;
    /**
     * Sent as the authorisation value with every request here. It is read from prefs in
     * onCreateView and is empty when none is stored.
     */
    String authKey = "";
    SharedPreferences prefs;
    /**
     * True while punched in. It is read from prefs, flipped after each successful punch, and
     * checked before the pin, edit, remark and registration actions.
     */
    boolean isAttend;

    My_AutoCompleteTextView atv_dealer_name;
    ImageView imgRefresh;
    RecyclerView rv_pin_location;
    private Outlet_Details_Adapter mAdapter;
    private List<OutletDetails> outletList;
    RecyclerView.LayoutManager layoutManager;
    Class_ConnectionDetector cd;
    ProgressDialog dialog;
    FrameLayout xml_pin_location;
    Act_Home actHome;
    /**
     * The fragment's last known fix, where 0.0 in either coordinate counts as no fix.
     * getLocation() sets it and the refresh button zeroes it. It goes out with outlet searches,
     * remarks and trouble reports, but not with punches or pins, which use the broadcast fix.
     */
    double latitude;
    double longitude;
    /**
     * Request code passed on to enableGps when the registration screen is opened while GPS is off.
     */
    public static final int REQUEST_ID = 222;
    Utilities utilities;
    Button btnPinLocation;
    /**
     * Set when the user agrees to punch in. The next location broadcast then sends the punch and
     * clears the flag; opening registration while punched in also clears it.
     */
    boolean callAddInOutFunction = false;
    boolean goForOutPin = false;
    boolean is_login = false;
    /**
     * Seconds that showDialog() waits for a location broadcast before giving up. It is 30 when no
     * value is stored.
     */
    int locationTryTimeout;
    /**
     * The timeout task that showDialog() posts on pdCanceller. The receiver removes it once a fix
     * arrives, so the timeout and the fix never both act.
     */
    private Runnable progressRunnable;
    private Handler pdCanceller;
    /**
     * True after a search of 4 or more characters, so clearing the box afterwards reloads the
     * unfiltered list. It goes back to false once the box is emptied.
     */
    boolean isAutoCompleteTextSearched = false;
    private RetrofitAPI retrofitApi;
    /**
     * Guards Utilities' progress dialog so that overlapping search requests show it only once. It
     * is reset when a page-0 request ends, fails or is refused.
     */
    boolean isDialogShown = false;
    /**
     * Offset of the most recent page requested, in steps of 10. A value of 0 means the first page,
     * whose answer replaces the whole list.
     */
    private long startLimit = 0;
    /**
     * Search text of the list on screen. Each page-0 request stores its text here, and the scroll
     * listener reuses it so that later pages keep the same filter.
     */
    private String searchedText = "";
    /**
     * The outlet request still running, or null. A newer request cancels it, and the next page is
     * asked for only while none runs.
     */
    private Call<GlobalRetroResponse<List<OutletDetails>>> outletListCall;
    /**
     * Debounces the search box. Each keystroke replaces it; onDestroy cancels the last one.
     */
    private Timer timer = new Timer();
    /**
     * Outlet id waiting to be pinned. When it is non-empty, the next location broadcast calls
     * addExistingDealerLocation for it; a successful pin clears it.
     */
    private String dealerId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_pin_location, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        // The same "RalteVan" file is written after punches and pins below, so the values read
        // here reflect the last saved punch state.
        prefs = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getBoolean("is_login", false);
        isAttend = prefs.getBoolean("isAttend", false);
        authKey = prefs.getString("authorisationKey", "");
        locationTryTimeout = prefs.getInt("locationTryTimeout", 30);
        // Taking a fix before init() lets init()'s first outlet request go out with coordinates
        // when one is already available.
        getLocation();
        init();
        return myview;
    }

    /**
     * Builds the list screen. It registers the location receiver, sets up the host's toolbar,
     * wires the search, paging, refresh and pin controls, then loads the first page when online.
     */
    private void init() {
        try {
            // Receives location results as "latitude"/"longitude" extras. Not exported, so only
            // this app's broadcasts arrive. It stays registered, for punches and pins alike,
            // until onDestroy() unregisters it.
            ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title, back icon and menu belong to the host activity's layout, not to this
        // fragment's view, so they are looked up through getActivity().
        TextView tv_screen_name = getActivity().findViewById(R.id.tv_logo);
        tv_screen_name.setVisibility(View.VISIBLE);
        tv_screen_name.setText("DEALER DETAILS");
        ImageView back = getActivity().findViewById(R.id.ivlogo);
        back.setVisibility(View.GONE);
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);

        outletList = new ArrayList<>();
        actHome = (Act_Home) getActivity();

        imgRefresh = myview.findViewById(R.id.imgRefresh);
        rv_pin_location = myview.findViewById(R.id.rv_pin_location);
        xml_pin_location = myview.findViewById(R.id.xml_pin_location);
        atv_dealer_name = myview.findViewById(R.id.atv_dealer_name);
        utilities = new Utilities(getActivity());
        retrofitApi = RetrofitClient.getInstance().create(RetrofitAPI.class);
        layoutManager = new LinearLayoutManager(getActivity());
        rv_pin_location.setLayoutManager(layoutManager);
        rv_pin_location.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds the same list object as outletList, so changing outletList and then
        // calling notifyDataSetChanged is how the rows change.
        mAdapter = new Outlet_Details_Adapter(outletList);
        rv_pin_location.setAdapter(mAdapter);

        atv_dealer_name.addTextChangedListener(new TextWatcher() {
            // Delay in ms before the typed text is acted on. Each keystroke cancels the pending
            // timer and starts a new one, so only the last text within 50 ms goes on.
            private final long DELAY = 50;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // && binds tighter than ||, so the watcher acts on non-empty text, or on any
                // change once a search has run. Clearing the box when no search has run does
                // nothing.
                if (editable != null && editable.length() > 0 || isAutoCompleteTextSearched) {
                    try {
                        final String strSearchText = atv_dealer_name.getText().toString().trim();
                        // A cancelled Timer cannot take new tasks, so a fresh Timer is made each
                        // time.
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    // A TimerTask runs on the timer's own thread; the view changes
                                    // and Handlers below need the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            imgRefresh.setVisibility(View.GONE);
                                            // Searches only for 4 or more characters. Lengths 1 to
                                            // 3 do nothing.
                                            if (strSearchText.length() > 3) {
                                                // A new search starts again from the first page and
                                                // replaces the list.
                                                startLimit = 0;
                                                isAutoCompleteTextSearched = true;
                                                // Waits another 2000 ms, so a search runs about 2050
                                                // ms after the last keystroke. These posted
                                                // runnables are never cancelled, so each qualifying
                                                // change sends its own request; get_outlet_details
                                                // cancels an older one still running.
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        // The fragment may have been detached during the
                                                        // wait. Without an activity, no dialog is shown and
                                                        // no request is made.
                                                        if (getActivity() == null) return;
                                                        if (startLimit == 0 && !isDialogShown) {
                                                            Utilities.showProgressDialog(getActivity());
                                                            isDialogShown = true;
                                                        }
                                                        get_outlet_details(strSearchText);
                                                    }
                                                }, 2000);
                                            } else if (strSearchText.length() == 0) {
                                                imgRefresh.setVisibility(View.VISIBLE);
                                                startLimit = 0;
                                                isAutoCompleteTextSearched = false;
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        if (getActivity() == null) return;
                                                        if (startLimit == 0 && !isDialogShown) {
                                                            Utilities.showProgressDialog(getActivity());
                                                            isDialogShown = true;
                                                        }
                                                        get_outlet_details(strSearchText);
                                                    }
                                                }, 2000);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, DELAY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The scroll listener runs on every scroll step, so the guards in the condition below keep
        // paging to one request at a time.
        rv_pin_location.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isDragging = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = ((LinearLayoutManager) rv_pin_location.getLayoutManager()).findFirstVisibleItemPosition();
                // Loads the next page once when the last row is visible, no request runs and the
                // last page came full. For example, 10 rows at offset 0 move the offset to 10.
                // Later pages are requested with the shown list's search text.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount && firstVisibleItem >= 0
                        && outletListCall == null && outletList.size() >= startLimit + 10) {
                    startLimit = startLimit + 10;
                    get_outlet_details(searchedText);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    isDragging = false;
                } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    isDragging = true;
                } else if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    isDragging = false;
                }
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeroing the fix forces getLocation() to take a new one. If none is available,
                // get_outlet_details refuses the page-0 request and shows the location alert.
                latitude = 0.0;
                longitude = 0.0;
                getLocation();
                // When offline, a tap still refreshes the location but loads nothing.
                if (cd.isConnectingToInternet()) {
                    startLimit = 0;
                    get_outlet_details("");
                }
            }
        });

        btnPinLocation = myview.findViewById(R.id.btnPinLocation);
        btnPinLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While punched in, the registration screen opens only after the GPS and
                // permission checks in openPinLocationFragment. Clearing callAddInOutFunction here
                // keeps an earlier pending punch from firing on the next fix.
                if (isAttend) {
                    callAddInOutFunction = false;
                    openPinLocationFragment(new Fragment_Dealer_Registration(), REQUEST_ID);
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The punch itself waits for the location broadcast that
                                // refreshLocation() asks for; "Later" only closes the dialog.
                                callAddInOutFunction = true;
                                refreshLocation();
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                            .setNegativeButton("Later", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                }
            }
        });

        // First load of the unfiltered list. When offline, the list stays empty until the user
        // refreshes or searches.
        if (cd.isConnectingToInternet()) {
            getLocation();
            startLimit = 0;
            get_outlet_details("");
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered to pair with init()'s registration, and the timer is
        // cancelled to stop a debounced search still waiting. Handler posts from the watcher are
        // not removed; they rely on their own getActivity() check.
        super.onDestroy();
        unregisterReceiver();
        timer.cancel();
    }

    public void unregisterReceiver() {
        try {
            // A receiver that is not registered throws, and is caught here.
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an IN or OUT punch for the given fix with Volley and, on success, flips isAttend and
     * saves it. lat and longitd come from the location broadcast, not from the fragment's latitude
     * and longitude fields.
     */
    private void add_in_out_details(final double lat, final double longitd) {
        // The dialog field is shared: this dialog replaces whatever it held, and the receiver
        // dismisses the current one when a fix arrives.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        // Either coordinate at 0.0 counts as no fix. The punch is not sent, and the user is told
        // to check GPS, network and permissions.
        if (lat == 0.0 || longitd == 0.0) {
            dialog.dismiss();
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle("Unable to get Current Location.!");
            builder1.setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!"
            );
            builder1.setCancelable(false);
            builder1.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
            return;
        }

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/add_in_out_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    dialog.dismiss();
                    // Expects a JSON body with a boolean status and a string message. Message "1"
                    // means the punch was IN and anything else means OUT. A missing key or a
                    // non-JSON body lands in the JSONException branch with the token message.
                    JSONObject obj = new JSONObject(response);
                    boolean status = obj.getBoolean("status");
                    String message = obj.getString("message");
                    if (status) {
                        utilities.truncateDatabase();
                        String toastMsg = "";
                        if (message.equals("1")) {
                            toastMsg = "You are punched in successfully...!";
                        } else {
                            toastMsg = "You are punched out successfully...!";
                        }
                        // The server keeps the punch even when the screen was rebuilt meanwhile
                        // (getActivity() null): its state is saved through actHome, taken in
                        // init(), and only the messages are skipped.
                        if (getActivity() != null) Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
                        try {
                            // isAttend flips only after the server confirms, so a refused or
                            // failed request leaves the stored punch state unchanged.
                            isAttend = !isAttend;
                            Calendar c = Calendar.getInstance();
                            // The punch day is saved as day-month-year separated by dashes, next
                            // to the new isAttend value.
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                            String formattedDate = df.format(c.getTime());
                            SharedPreferences.Editor editor = actHome.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("isAttend", isAttend);
                            editor.putString("attend_date", formattedDate);
                            // The punch position becomes the stored last location, which later
                            // punches and pins measure differenceByAndroid against. Storing it as
                            // float keeps about 7 significant digits.
                            editor.putFloat("lastLatitude", (float) lat);
                            editor.putFloat("lastLongitude", (float) longitd);
                            // commit() writes synchronously, so the new state is on disk before
                            // the drawer label changes.
                            editor.commit();
                            try {
                                // The drawer label shows the next action: OUT PUNCH while punched
                                // in, IN PUNCH otherwise. If the activity or view is gone, the
                                // catch swallows the failure after the preferences are already
                                // saved.
                                NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                                TextView tv_in_out = navigationView.findViewById(R.id.tv_in_out);
                                if (isAttend) {
                                    tv_in_out.setText("OUT PUNCH");
                                } else {
                                    tv_in_out.setText("IN PUNCH");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null) Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The non-cancellable dialog is dismissed first, so a failed punch never leaves
                // the screen blocked.
                dialog.dismiss();
                if (getActivity() != null) Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The server reads the authorisation key from the Auth header.
                headers.put("Auth", authKey);

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Location lastLocation = new Location("");
                Location currentLocation = new Location("");


                currentLocation.setLatitude(lat);
                currentLocation.setLongitude(longitd);

                SharedPreferences lastLocatationPref = actHome.getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                lastLocation.setLatitude(lastLocatationPref.getFloat("lastLatitude", 0));
                lastLocation.setLongitude(lastLocatationPref.getFloat("lastLongitude", 0));
                double difference = 0;
                // A stored latitude of 0 means no earlier punch or pin was saved, so the distance
                // stays 0. Otherwise distanceTo gives metres; for example, two points 0.001
                // degrees of latitude apart give about 111 m.
                if (lastLocation.getLatitude() != 0) {
                    difference = lastLocation.distanceTo(currentLocation);
                }
                String locationRouteHistory = utilities.getLocationRouteHistory();
                Map<String, String> params = new HashMap<>();
                params.put("in_out_status", isAttend ? "2" : "1");
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(longitd));
                // The network and GPS readings come from the shared GPSTracker that getLocation()
                // recreates, and are sent alongside the chosen fix.
                params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                params.put("differenceByAndroid", String.valueOf(difference));
                params.put("locationHistoryString", locationRouteHistory);
                params.put("geoAddress", ClassGlobal.getGeoAddress(actHome, lat, longitd));
                return params;
            }
        };
        // Each try has a 25000 ms timeout, with Volley's default retry count and backoff
        // multiplier.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is made for each request. The finished listener stops it, so its threads end
        // once this punch request completes, whether it succeeded or failed.
        RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        mQueue.addRequestFinishedListener(request -> mQueue.stop());
        mQueue.add(mStringRequest);
    }

    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A fix arrived in time, so showDialog()'s timeout must not also dismiss the
                // dialog and query the location again.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                // Missing extras read as 0.0, which add_in_out_details and
                // addExistingDealerLocation both treat as no fix.
                double latitude = intent.getDoubleExtra("latitude", 0.0);
                double longitude = intent.getDoubleExtra("longitude", 0.0);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // With a punch pending and no dealer pending, the fix sends the punch and clears
                // the flag. With no punch pending, a pending dealer id pins that dealer. With a
                // punch pending and a dealer id set, neither request is sent.
                if (callAddInOutFunction) {
                    if (callAddInOutFunction) {
                        if (dealerId.length() == 0) {
                            add_in_out_details(latitude, longitude);
                            callAddInOutFunction = false;
                        }
                    } else {
                        if (dealerId.length() > 0) {
                            addExistingDealerLocation(latitude, longitude);
                        }
                    }
                } else {
                    if (dealerId.length() > 0) {
                        addExistingDealerLocation(latitude, longitude);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binds outletList rows, each offering edit, pin, trouble report and, within the outlet's
     * radius, a remark. Row actions read the fragment's isAttend, latitude and longitude when
     * clicked, not when bound.
     */
    class Outlet_Details_Adapter extends RecyclerView.Adapter<MyViewHolder> {

        List<OutletDetails> outletDetailsList;

        public Outlet_Details_Adapter(List<OutletDetails> outletDetailsList) {
            this.outletDetailsList = outletDetailsList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_pin_location, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final OutletDetails outletDetails = outletDetailsList.get(position);
            String fldOutletName = outletDetails.getFldOutletName();
            String fldOutletPerson = outletDetails.getFldOutletPerson();
            String fldOutletCity = outletDetails.getFldOutletCity();
            String fldName = outletDetails.getFldName();
            String definedRadius = outletDetails.getDefinedRadius();
            String outletDistance = outletDetails.getOutletDistance();
            String fldLatitude = outletDetails.getFldLatitude();
            String fldLongitude = outletDetails.getFldLongitude();

            // A row needs pinning when either stored coordinate is empty or is the text
            // "0.00000000". Only then is the set-location control shown and clickable; otherwise
            // it is INVISIBLE, which keeps its space in the layout.
            if (fldLatitude.length() == 0 || (fldLatitude != null && fldLatitude.equalsIgnoreCase("0.00000000"))
                    || fldLongitude.length() == 0 || (fldLongitude != null && fldLongitude.equalsIgnoreCase("0.00000000"))) {
                holder.llSetLocation.setVisibility(View.VISIBLE);
                holder.llSetLocation.setEnabled(true);
                holder.llSetLocation.setClickable(true);
            } else {
                holder.llSetLocation.setEnabled(false);
                holder.llSetLocation.setClickable(false);
                holder.llSetLocation.setVisibility(View.INVISIBLE);
            }

            // An unparseable radius or distance leaves 0, and a radius of 0 against a distance of
            // 0 still counts as in range. For example, radius "100" and distance "250.5" hide the
            // pin icon and block remarks, while "300" and "250.5" allow them.
            double radius = 0, distance = 0;
            try {
                radius = Double.parseDouble(definedRadius);
                distance = Double.parseDouble(outletDistance);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            holder.tv_owner.setText(fldOutletPerson);
            holder.tv_name.setText(fldOutletName);

            holder.llSetLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAttend) {
                        // dealerId is set before the fix is requested, so the receiver knows which
                        // outlet to pin when the broadcast arrives.
                        dealerId = outletDetails.getFldOutletId();
                        setDealerLocation();
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callAddInOutFunction = true;
                                    refreshLocation();
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Currently You don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                .setNegativeButton("Later", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                    }
                }
            });

            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAttend) {
                        Bundle args = new Bundle();
                        // Edit opens the registration screen with this outlet and is_update set to
                        // "yes". Clearing the search box first also runs the text watcher above.
                        args.putParcelable("list", outletDetailsList.get(position));
                        args.putString("is_update", "yes");
                        atv_dealer_name.setText("");
                        Fragment fragment = new Fragment_Dealer_Registration();
                        fragment.setArguments(args);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callAddInOutFunction = true;
                                    refreshLocation();
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Currently You don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                .setNegativeButton("Later", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                    }
                }
            });

            holder.llTroubleshoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Add Trouble Shooter details
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // When offline, confirming sends nothing and shows nothing.
                                if (cd.isConnectingToInternet()) {
                                    addDealerPinTroubleShootDetails(
                                            outletDetails.getFldOutletId(),
                                            outletDetails.getOutletDistance(),
                                            outletDetails.getFldLatitude(),
                                            outletDetails.getFldLongitude());
                                }
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Pin location not visible? press yes to send report.").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Pin TroubleShooting").show();
                }
            });

            // Remarks are offered only when the server's defined radius is at least the server's
            // outlet distance, both parsed above.
            if (radius >= distance) {
                holder.imgPinLocation.setVisibility(View.VISIBLE);
                holder.ll_add_remark.setClickable(true);
                holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAttend) {
                            // Remarks need a fix. The fragment's own latitude and longitude, not
                            // the outlet's, go to Fragment_Add_Remark_Dealer.
                            if (latitude != 0.0 && longitude != 0.0) {
                                String outletID = outletDetails.getFldOutletId();
                                Bundle args = new Bundle();
                                args.putString("outlet_id", outletID);
                                args.putDouble("latitude", latitude);
                                args.putDouble("longitude", longitude);
                                atv_dealer_name.setText("");
                                Fragment fragment = new Fragment_Add_Remark_Dealer();
                                fragment.setArguments(args);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.content_frame, fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            } else {
                                Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        callAddInOutFunction = true;
                                        refreshLocation();
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Currently You don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                    .setNegativeButton("Later", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                        }
                    }
                });
            } else {
                holder.imgPinLocation.setVisibility(View.GONE);
                holder.ll_add_remark.setClickable(false);
            }
        }

        @Override
        public int getItemCount() {
            return outletDetailsList != null ? outletDetailsList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type, so a holder is only reused for the same
            // position and rows never share holders.
            return position;
        }
    }

    /**
     * Holds the list_item_pin_location views for one outlet row, looked up once when the holder is
     * created.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPinLocation;
        TextView tv_owner, tv_name;
        LinearLayout ll_edit, ll_add_remark, llSetLocation, llTroubleshoot;

        MyViewHolder(View view) {
            super(view);
            imgPinLocation = view.findViewById(R.id.imgPinLocation);
            tv_owner = view.findViewById(R.id.tv_owner);
            tv_name = view.findViewById(R.id.tv_name);
            ll_edit = view.findViewById(R.id.ll_edit);
            ll_add_remark = view.findViewById(R.id.ll_add_remark);
            llSetLocation = view.findViewById(R.id.llSetLocation);
            llTroubleshoot = view.findViewById(R.id.llTroubleshoot);
        }
    }

    /**
     * Requests one page of nearby outlets at the current startLimit, filtered by strSearchText,
     * and puts it into outletList. Callers set startLimit first: 0 for a new list, or the next
     * multiple of 10 from the scroll listener.
     */
    private void get_outlet_details(String strSearchText) {
        try {
            // Only the first page needs a fix; later pages reuse the coordinates sent with it.
            if (startLimit == 0 && (latitude == 0.0 || longitude == 0.0)) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setTitle("Unable to get Current Location.!");
                builder1.setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!"
                );
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
                // A search may have shown the progress dialog; nothing is sent that would close it.
                Utilities.dismissProgressDialog();
                isDialogShown = false;
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("latitude", String.valueOf(latitude));
            params.put("longitude", String.valueOf(longitude));
            params.put("startLimit", String.valueOf(startLimit));
            params.put("searchText", strSearchText);
            if (startLimit == 0) searchedText = strSearchText;
            // The response is handled with the offset it was asked for (requestLimit), and a newer
            // request cancels this one, so a stale page or an older search never lands.
            final long requestLimit = startLimit;
            // outletListCall is set before enqueue, so the scroll listener sees a request in
            // flight at once and asks for no further page.
            if (outletListCall != null) outletListCall.cancel();
            Call<GlobalRetroResponse<List<OutletDetails>>> getOutlets = retrofitApi.getNearByOutlets(params, authKey);
            outletListCall = getOutlets;
            getOutlets.enqueue(new Callback<GlobalRetroResponse<List<OutletDetails>>>() {
                @Override
                public void onResponse(Call<GlobalRetroResponse<List<OutletDetails>>> call, retrofit2.Response<GlobalRetroResponse<List<OutletDetails>>> response) {
                    // A detached fragment ignores the result and leaves outletListCall set.
                    if (getActivity() == null) return;
                    outletListCall = null;
                    Utilities.dismissProgressDialog();
                    isDialogShown = false;
                    // The first page replaces the list before the body is checked, so a failed or
                    // empty page-0 answer leaves the list empty.
                    if (requestLimit == 0) {
                        outletList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            GlobalRetroResponse<List<OutletDetails>> globalResponse = response.body();
                            // A true flag with no results adds nothing and shows no message. That
                            // is also how paging ends, because the list then stays below
                            // startLimit + 10; for example, 25 rows with startLimit 20 fall below
                            // 30, so no further page is requested.
                            if (globalResponse.isResponse()) {
                                if (globalResponse.getResult() != null && globalResponse.getResult().size() > 0) {
                                    if (response.body().getResult() != null && response.body().getResult().size() > 0) {
                                        ClassGlobal.hideKeyboard(getActivity());
                                        outletList.addAll(response.body().getResult());
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        if (requestLimit == 0) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // A false flag shows a message only on the first page; on later
                                // pages it is silent.
                                if (requestLimit == 0) {
                                    mAdapter.notifyDataSetChanged();
                                    ClassGlobal.hideKeyboard(getActivity());
                                    Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            //Response is null
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Non-200 codes show the same message on every page, including later ones.
                        Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<GlobalRetroResponse<List<OutletDetails>>> call, Throwable t) {
                    // A cancelled call has already been replaced in outletListCall by a newer one,
                    // so returning before clearing it keeps that newer call tracked.
                    if (call.isCanceled() || getActivity() == null) return;
                    outletListCall = null;
                    // Failures on later pages are silent; the offset goes back, so the next scroll
                    // asks for the failed page again. Only a first-page failure clears the dialog
                    // and shows a toast.
                    if (startLimit == requestLimit && requestLimit > 0) startLimit -= 10;
                    if (requestLimit == 0) {
                        Utilities.dismissProgressDialog();
                        isDialogShown = false;
                        Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building or sending the request throws. The progress dialog is cleared
            // only for a first-page request.
            if (startLimit == 0) {
                Utilities.dismissProgressDialog();
            }
            isDialogShown = false;
            e.printStackTrace();
        }
    }

    /**
     * Opens the given fragment in content_frame only when the GPS provider is on and a location
     * permission is granted. Otherwise it asks for GPS to be enabled or points the user to
     * settings; requestCode goes to enableGps.
     */
    public void openPinLocationFragment(Fragment fragment, int requestCode) {
        try {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // enableGps is tried first; only a false return shows the dialog that opens the
                // system location settings.
                if (!Act_Home.getLocationUsingGoogleApi.enableGps(getActivity(), requestCode)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                    final String message = "Your GPS seems to be disabled, do you want to enable it?";
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface d,
                                                            @SuppressWarnings("unused") final int id) {
                                            startActivity(new Intent(action));
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface d, @SuppressWarnings("unused") final int id) {
                                            d.cancel();
                                        }
                                    });
                    builder.create().show();
                }
            } else {
                // The check blocks only when both fine and coarse permissions are missing; either
                // one is enough to go on.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                        }
                                    });
                    builder.create().show();
                } else {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    // The back stack entry lets Back return to this list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that an outlet's pin is not showing. It sends the employee id, the outlet id, the
     * server's distance, the fragment's current fix, which may be 0.0, and the outlet's stored
     * coordinates.
     */
    private void addDealerPinTroubleShootDetails(String strDealerId, String distance, String dealerLat, String dealerLong) {
        // This dialog is local, separate from the dialog field, so location broadcasts and other
        // requests cannot dismiss or replace it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("empId", user_id);
            params.put("dealerId", strDealerId);
            params.put("distance", distance);
            params.put("currentLat", String.valueOf(latitude));
            params.put("currentLong", String.valueOf(longitude));
            params.put("dealerLat", dealerLat);
            params.put("dealerLong", dealerLong);
            Call<BaseRetroResponse<String>> call = MyRetofit.getRetrofitAPI().addDealerPinTroubleShootDetails(params, authKey);
            call.enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, retrofit2.Response<BaseRetroResponse<String>> response) {
                    if (getActivity() == null) return;
                    dialog.dismiss();
                    try {
                        // Success and refusal both show the server's message; any exception while
                        // reading the body shows the generic error instead.
                        if (response.body() != null && response.body().getStatus() && response.body().getResult().equals("success")) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    if (getActivity() == null) return;
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for a fresh fix for the outlet in dealerId. It resets GetLocationUsingGoogleApi's
     * static counters, shows the timed progress dialog, then requests updates; the fix comes back
     * as a broadcast to localBroadcastReceiver.
     */
    private void setDealerLocation() {
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        showDialog();
        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();
    }

    /**
     * Refreshes latitude and longitude from the shared GetLocationUsingGoogleApi in Act_Home,
     * creating a new one when none exists or it has no location yet. If no fix is found, the
     * fields keep their earlier values, which may be 0.0.
     */
    public void getLocation() {
        // A new GPSTracker replaces the shared one on every call; the punch and pin requests read
        // its network and GPS values.
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        // A second attempt runs only while either coordinate is still 0.0.
        if (latitude == 0.0 || longitude == 0.0) {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
    }

    /**
     * Shows a non-cancellable progress dialog and posts a timeout of locationTryTimeout seconds;
     * for example, 30 gives 30000 ms. If no broadcast removes it by then, the dialog closes and
     * getLocation() runs, no punch or pin is sent, and the pending flags stay set.
     */
    private void showDialog() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A new Handler is made each time, so the receiver can only remove the latest
        // progressRunnable.
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, (locationTryTimeout * 1000));
    }

    /**
     * Makes the same request as setDealerLocation, but shows the dialog before the counters are
     * reset; the punch-in prompts use it.
     */
    private void refreshLocation() {
        showDialog();
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();
    }

    /**
     * Saves the broadcast fix as the location of the outlet in dealerId, sent with the phone's
     * network, battery and route readings. On success the fix becomes the stored last location and
     * the list reloads from page 0.
     */
    private void addExistingDealerLocation(final double lat, final double longitd) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();
        dialog.setCancelable(false);
        // Refreshes the fragment's own fix for later list requests; the pin itself uses lat and
        // longitd.
        getLocation();
        if (lat == 0.0 || longitd == 0.0) {
            dialog.dismiss();
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle("Unable to get Current Location.!");
            builder1.setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!"
            );
            builder1.setCancelable(false);
            builder1.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
            return;
        }
        try {
            Location lastLocation = new Location("");
            Location currentLocation = new Location("");
            currentLocation.setLatitude(lat);
            currentLocation.setLongitude(longitd);
            SharedPreferences lastLocationPreferences = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
            lastLocation.setLatitude(lastLocationPreferences.getFloat("lastLatitude", 0));
            lastLocation.setLongitude(lastLocationPreferences.getFloat("lastLongitude", 0));
            double difference = 0;
            // Same distance rule as the punch: 0 when no last location is stored, otherwise metres
            // from it.
            if (lastLocation.getLatitude() != 0) {
                difference = lastLocation.distanceTo(currentLocation);
            }
            String locationRouteHistory = utilities.getLocationRouteHistory();
            String geoAddress = ClassGlobal.getGeoAddress(getActivity(), lat, longitd);
            HashMap<String, String> params = new HashMap<>();
            params.put("dealerId", dealerId);
            params.put("locationHistoryString", locationRouteHistory);
            params.put("latitude", String.valueOf(lat));
            params.put("longitude", String.valueOf(longitd));
            params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
            params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
            params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
            params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
            params.put("geoAddress", geoAddress);
            params.put("differenceByAndroid", String.valueOf(difference));
            // The device info and identifier fields are sent empty.
            params.put("mobile_info", "");
            params.put("mobile_imei", "");
            params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
            params.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));
            Call<BaseRetroResponse> call = MyRetofit.getRetrofitAPI().addExistingDealerLocation(params, authKey);
            call.enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, retrofit2.Response<BaseRetroResponse> response) {
                    if (getActivity() == null) return;
                    try {
                        dialog.dismiss();
                        if (response.body() != null) {
                            // Only a 200 response with a body counts as success. On any other
                            // outcome dealerId stays set, so a later location broadcast to this
                            // fragment sends the pin again.
                            if (response.code() == 200) {
                                BaseRetroResponse globalResponse = response.body();
                                Toast.makeText(getActivity(), globalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                // Update last location
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE).edit();
                                editor.putFloat("lastLatitude", (float) lat);
                                editor.putFloat("lastLongitude", (float) longitd);
                                editor.commit();
                                // Clearing dealerId ends the pin, and the page-0 reload shows the
                                // row with its new server state.
                                dealerId = "";
                                startLimit = 0;
                                get_outlet_details("");
                            } else {
                                Toast.makeText(getActivity(), "Failed to update dealer location, please try again later", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Failed to update dealer location, please try again later", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    if (getActivity() == null) return;
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        // ClassGlobal's background hook runs before the base class's resume, and its pause hook
        // before the base class's pause.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
