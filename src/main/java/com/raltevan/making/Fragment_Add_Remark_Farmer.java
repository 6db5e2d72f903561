/*
 * Shows a farmer's past remarks and lets the user add a new one stamped with the device's
 * position. On creation it reads the farmer id from the arguments, and the auth key and location
 * timeout from the RalteVan preferences. When online, it posts the farmer id to the remark-list
 * endpoint and fills the RecyclerView from the reply. Submitting runs in stages: the button checks
 * the text, then refreshLocation registers the receiver, shows a dialog with a timeout and asks
 * the shared location helper for updates; the receiver, once callSubmitFunction is set, posts the
 * remark with the coordinates it is given. The single dialog field is shared by all these stages,
 * and the receiver stays registered until the submit request answers or the fragment is destroyed.
 */
package com.raltevan.making;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.activity.Act_Home;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.GPSTracker;
import com.raltevan.utils.GetLocationUsingGoogleApi;
import com.raltevan.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Add_Remark_Farmer extends Fragment {
    private View rootview;
    /**
     * Last status string read by Parse_Remark_ist_farmer, compared against "success" and
     * "no_records".
     */
    private String status;
    RecyclerView rv_remark;
    private Button btn_submit;
    /**
     * Rows shown in the list, one map per remark with the five fld_ keys; the adapter holds this
     * same list, and each successful parse appends to it.
     */
    ArrayList<HashMap<String, Object>> MyArrList_Remark;
    /**
     * The one progress dialog in use: list loading, the location wait and the submit each replace
     * it, and the timeout runnable and the receiver check whether it is still showing.
     */
    private ProgressDialog dialog;
    /**
     * Trimmed remark captured on the button tap; getParams reads it later, so the text as it was
     * at tap time is what gets posted.
     */
    private String str_remark;
    private EditText et_remark,et_date;
    Class_ConnectionDetector cd;
    /**
     * Best known position from getLocation, with zero meaning none; only the timeout runnable
     * passes these on, while the submit itself uses the broadcast extras.
     */
    double latitude=0.0;
    double longitude=0.0;
    GPSTracker gps;
    private String user_id, farmer_id;
    LinearLayout ll_menu;
    /**
     * Seconds to wait for a location before the timeout runnable acts; overwritten from
     * preferences with 30 as default, which becomes a 30000 ms delay.
     */
    int locationTryTimeout=30;
    /**
     * Set by showDialog; the receiver uses both to cancel the pending timeout once a location
     * arrives.
     */
    private Runnable progressRunnable ;
    private Handler pdCanceller;
    /**
     * True between a submit tap and the next broadcast; it is what makes a location broadcast post
     * a remark, and clearing it stops later broadcasts from posting again.
     */
    private boolean callSubmitFunction=false;
    Utilities utilities;

    LinearLayout llPaymentCollection;

    TextView tvChequeDate;
    DatePickerDialog picker;

    public Fragment_Add_Remark_Farmer(){
    }

    /**
     * Sent as the Auth header on both requests; an empty string when the preference is missing.
     */
    private String authKey = "";

    /**
     * Builds the view and wires the screen; getLocation runs here so the position fields hold a
     * value, or zero, before any submit.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.xml_add_remark, container, false);

        utilities = new Utilities(getActivity());

        cd =new Class_ConnectionDetector(getActivity());

        // These header views belong to the host activity's layout, not to rootview, so they are
        // looked up through getActivity().
        ImageView ivlogo=getActivity().findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);
        ll_menu=getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        TextView tv_logo=getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("FARMER REMARK");
        Bundle bundle = this.getArguments();
        if(bundle !=null){
            // Stays null when no arguments were given; it is sent as farmer_id in both requests.
            farmer_id = bundle.getString("farmer_id");
        }

        getLocation();

        SharedPreferences shared = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        user_id = shared.getString("user_id", "");

        locationTryTimeout = shared.getInt("locationTryTimeout", 30);

        authKey = shared.getString("authorisationKey", "");

        rv_remark=rootview.findViewById(R.id.rv_remark);
        et_remark=rootview.findViewById(R.id.et_remark);
        et_date=rootview.findViewById(R.id.et_date);

        tvChequeDate=rootview.findViewById(R.id.tvChequeDate);

        llPaymentCollection = rootview.findViewById(R.id.llPaymentCollection);

        // The payment collection block, including the cheque date row, stays hidden on this
        // screen.
        llPaymentCollection.setVisibility(View.GONE);

        tvChequeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on today's date taken from a fresh Calendar on each tap.
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                picker = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, hence monthOfYear + 1; parts
                                // are not zero-padded, so month index 2 and day 9 end as "/3/9".
                                tvChequeDate.setText(year + "/"
                                        + (monthOfYear + 1) + "/" + dayOfMonth);
                            }
                        }, year, month, day);
                picker.show();
            }
        });

        // Created empty before any request, so the parse step and the adapter never see a null
        // list.
        MyArrList_Remark=new ArrayList<>();

        Calendar now = Calendar.getInstance();
        // Today's date in dd-MMM-yyyy with the default locale; the field is disabled below, so it
        // is display only.
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MMM-yyyy");
        String strDate = mdformat.format(now.getTime());
        et_date.setText(strDate);

        et_date.setEnabled(false);

        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str_remark = et_remark.getText().toString().trim();

                // Whitespace-only text counts as empty because it was trimmed. When offline the
                // tap does nothing further and shows no message.
                if (str_remark.length() < 1) {
                    Toast.makeText(getActivity(), "Please Enter Remark..!", Toast.LENGTH_LONG).show();
                } else {

                    if(cd.isConnectingToInternet()){

                        // The remark is not sent here: refreshLocation starts the location wait,
                        // and the receiver posts the remark when a position is broadcast.
                        refreshLocation();
                    }
                }
            }
        });

        // The list is only requested when online; otherwise the RecyclerView is left without an
        // adapter.
        if(cd.isConnectingToInternet()){

            get_farmer_remark_list();
        }

        return rootview;
    }

    /**
     * Starts one submit attempt. The receiver is registered before updates are requested, then the
     * waiting dialog and its timeout are set up, the helper's static counters are reset and
     * checkLocationForCount set. callSubmitFunction is set last; a broadcast handled while it is
     * still false only clears it.
     */
    private void refreshLocation() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From API 26 the flag overload is used, passing RECEIVER_NOT_EXPORTED so broadcasts
            // from other apps are not delivered to this receiver.
            getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
        } else {

            getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
        }

        showDialog();

        // restart counter
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;

        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();

        callSubmitFunction = true;
    }

    /**
     * Posts farmer_id with the Auth header and hands the reply to Parse_Remark_ist_farmer. A
     * network error and an exception escaping the parse both end in the invalidToken toast.
     */
    private void get_farmer_remark_list() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/farmer_remark_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached; returning then
                        // avoids touching a null activity.
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        try {
                            Parse_Remark_ist_farmer(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),R.string.invalidToken, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;

                        dialog.dismiss();
                        Toast.makeText(getActivity(),R.string.invalidToken, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("Auth",authKey);
                return map;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("farmer_id", farmer_id);
                return params;
            }
        };

        int socketTimeout = 60000;
        // 60 s per attempt with Volley's default retry count and backoff, so a slow reply can lead
        // to the list request being sent again.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // A new queue per request, stopped by the finish listener once this one request completes.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /**
     * Expects an object with a status string and, on success, a data array whose objects each hold
     * the five fld_ fields. A missing key or malformed JSON lands in the catch and shows the
     * no-internet toast; a status other than success or no_records shows nothing.
     */
    private void Parse_Remark_ist_farmer(String response) {

        try {

            JSONObject js = new JSONObject(response);

            status = js.getString("status");

            if (status.equals("success")) {

                JSONArray list = js.getJSONArray("data");

                if (list.length() > 0) {

                    for (int i = 0; i < list.length(); i++) {

                        JSONObject jo = list.getJSONObject(i);

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("fld_adm_name", jo.getString("fld_adm_name"));
                        map.put("fld_farmer_name", jo.getString("fld_farmer_name"));
                        map.put("fld_date", jo.getString("fld_date"));
                        map.put("fld_time", jo.getString("fld_time"));
                        map.put("fld_remark", jo.getString("fld_remark"));

                        // Rows are appended to the existing list rather than replacing it.
                        MyArrList_Remark.add(map);
                    }

                    // A new adapter is built around the same list on each successful parse,
                    // together with a fresh layout manager and animator.
                    Remark_List_Adapter adapter = new Remark_List_Adapter(MyArrList_Remark);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    rv_remark.setLayoutManager(layoutManager);
                    rv_remark.setItemAnimator(new DefaultItemAnimator());
                    rv_remark.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {

                    // A success status with an empty data array and the no_records status give
                    // near-identical toasts.
                    Toast.makeText(getActivity(), "No records found..!", Toast.LENGTH_SHORT).show();
                }
            } else if (status.equals("no_records")) {

                Toast.makeText(getActivity(), "No record found..!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {

            Toast.makeText(getActivity(), "No internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each map in the list to one list_item_remark row: employee name, date and time on two
     * lines, and the remark text; fld_farmer_name is stored but not shown.
     */
    class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {

        ArrayList<HashMap<String, Object>> MyArrList_remark;

        Remark_List_Adapter(ArrayList<HashMap<String, Object>> MyArrList_remark) {
            // Keeps the caller's list itself, so getItemCount follows later additions to it.
            this.MyArrList_remark = MyArrList_remark;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_remark, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

            // Each value is read with toString, so a map without one of these keys would throw;
            // the parse step puts all five keys in each map.
            String emp_name=MyArrList_remark.get(position).get("fld_adm_name").toString();
            String rawDate=MyArrList_remark.get(position).get("fld_date").toString();
            String time=MyArrList_remark.get(position).get("fld_time").toString();
            String str_remark=MyArrList_remark.get(position).get("fld_remark").toString();

            // reorder yyyy-MM-dd into dd-MM-yyyy
            String date="-";
            // The placeholder 0000-00-00 stays "-". Otherwise the three dash parts are reversed,
            // so A-B-C shows as C-B-A; input with fewer than three parts throws inside the try and
            // also leaves "-".
            if (!rawDate.equals("0000-00-00")) {
                try {
                    String[] dateParts = rawDate.split("-");
                    date=dateParts[2]+"-"+dateParts[1]+"-"+dateParts[0];
                } catch (Exception e) {

                }
            }

            holder.tv_emp_name.setText(emp_name);
            holder.tv_date.setText(date+"\n"+time);
            holder.tv_remark.setText(str_remark);

        }

        @Override
        public int getItemCount() {
            // Zero when the list reference is null, so an adapter built without data shows no
            // rows.
            return MyArrList_remark != null ? MyArrList_remark.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so RecyclerView only
            // reuses a holder for the same position and creates a holder per row.
            return position;
        }


        /**
         * Looks up the three TextViews once per inflated row so binding only sets text.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_date, tv_emp_name, tv_remark;

            MyViewHolder(View itemView) {
                super(itemView);

                tv_date = itemView.findViewById(R.id.tv_date);
                tv_emp_name= itemView.findViewById(R.id.tv_emp_name);
                tv_remark= itemView.findViewById(R.id.tv_remark);

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws, which the helper and this catch
        // absorb, so destroying the screen before or after a submit both end quietly.
        try {

            if (localBroadcastReceiver!=null) {
                unregisterReceiver();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by both response handlers and onDestroy; the catch makes a second call, after a reply
     * already unregistered, harmless.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles broadcasts matching ClassGlobal.BROADCAST_NAME while registered by refreshLocation
     * and reads the position from the latitude and longitude extras.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (progressRunnable != null && pdCanceller != null) {

                    // A position arrived, so the pending timeout is dropped before it can dismiss
                    // the dialog and send its own position.
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                if (callSubmitFunction) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Missing extras read as 0, which submit_remark_farmer treats as no position.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);

                    submit_remark_farmer(latitude, longitude);

                    // Cleared after the call so later broadcasts, while the receiver is still
                    // registered, do not post the remark again.
                    callSubmitFunction = false;
                } else {

                    callSubmitFunction = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts the remark only when both coordinates are non-zero, otherwise it shows a
     * non-cancelable alert. The request carries the chosen position, the tracker's separate
     * network and GPS readings, a geocoded address, the route history from utilities, and the
     * distance in metres from the position saved after the last successful submit.
     */
    private void submit_remark_farmer(final double latitude, final double longitude) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        // Either coordinate at exactly zero counts as no fix, so a reading of (12.5, 0) also goes
        // to the alert.
        if (latitude != 0 && longitude != 0) {

            StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/add_remark_farmer",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getActivity() == null) return;
                            dialog.dismiss();

                            // The receiver is unregistered on any reply, success or not, so each
                            // submit tap registers it afresh.
                            unregisterReceiver();
                            try {
                                JSONObject js = new JSONObject(response);
                                String success= js.getString("status");

                                // Only on success: utilities.truncateDatabase runs, the position
                                // is saved as the next distance origin, and the screen is popped.
                                if(success.equals("success")){

                                    utilities.truncateDatabase();

                                    SharedPreferences shared = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = shared.edit();
                                    // Stored as floats, so the saved origin keeps about seven
                                    // significant digits; getParams of the next submit reads these
                                    // back.
                                    editor.putFloat("lastLatitude", (float) latitude);
                                    editor.putFloat("lastLongitude", (float) longitude);
                                    // commit writes before returning, so the new origin is in
                                    // place before the next submit can read it.
                                    editor.commit();

                                    Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                                    getActivity().getSupportFragmentManager().popBackStack();

                                    try {
                                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // getCurrentFocus can return null after the pop; the catch
                                        // keeps that from breaking the success path.
                                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }else if(success.equals("error")){

                                    // A status other than success or error gives no feedback
                                    // beyond the dismissed dialog.
                                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getActivity() == null) return;
                            dialog.dismiss();
                            unregisterReceiver();
                            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("Auth",authKey);
                    return map;
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    // Runs when Volley builds the request body after add, so preferences and the
                    // tracker are read at that moment, not at tap time.
                    Location oldLocation = new Location("");
                    Location newLocation = new Location("");
                    newLocation.setLatitude(latitude);
                    newLocation.setLongitude(longitude);

                    SharedPreferences shared = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                    oldLocation.setLatitude(shared.getFloat("lastLatitude", 0));
                    oldLocation.setLongitude(shared.getFloat("lastLongitude", 0));

                    double differenceByAndroid = 0;
                    // No saved origin reads as latitude 0 and leaves differenceByAndroid at 0;
                    // otherwise it is Location.distanceTo in metres, e.g. two points a hundredth
                    // of a degree of latitude apart give about 1110 m.
                    if(oldLocation.getLatitude() != 0){

                        differenceByAndroid = oldLocation.distanceTo(newLocation);
                    }

                    params.put("locationHistoryString", utilities.getLocationRouteHistory());
                    params.put("differenceByAndroid", String.valueOf(differenceByAndroid));

                    params.put("farmer_id", farmer_id);
                    params.put("remark", str_remark);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));

                    // Read from the shared GPSTracker in Act_Home and sent alongside the chosen
                    // position as separate readings.
                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    params.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(), latitude, longitude));

                    return params;
                }
            };
            int socketTimeout = 60000;
            // One attempt only: a reply that comes after the 60 s timeout must not post the remark
            // twice.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.add(postRequest);
        } else {

            dialog.dismiss();

            // OK only closes the alert; callSubmitFunction is already cleared by the receiver
            // after this returns, so the user must tap submit again to retry.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. " +
                            "\nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Fills the latitude and longitude fields from the shared helper, retried once, then from the
     * currentLatitude and currentLongitude strings in preferences. Whenever the helper is missing,
     * cannot locate or has no fix, a new one replaces it. The later steps run only while a
     * coordinate is still zero, so when the helper has no fix an earlier non-zero position in the
     * fields is kept.
     */
    public void getLocation() {

        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {

            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();

        } else {

            // The new helper goes into Act_Home's static field, so every screen reading that field
            // uses it too.
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        if (latitude == 0 || longitude == 0) {

            // try the location helper once more
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                    && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {

                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();

            } else {

                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }

        // fall back to the last stored position
        if (latitude == 0 || longitude == 0) {

            SharedPreferences shared = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
            String latString = shared.getString("currentLatitude", "0");
            String lngString = shared.getString("currentLongitude", "0");

            // The default "0" parses to 0; a blank string is checked first because parseDouble
            // rejects it.
            latitude = latString.trim().length() > 0 ? Double.parseDouble(latString) : 0;
            longitude = lngString.trim().length() > 0 ? Double.parseDouble(lngString) : 0;
        }
    }

    /**
     * Shows the non-cancelable waiting dialog and schedules progressRunnable locationTryTimeout
     * seconds later.
     */
    private void showDialog() {

        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // if no location arrives in time, broadcast the best known one
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    // Acting only while the dialog still shows means a wait the receiver has
                    // already ended, by dismissing the dialog, gets no fallback.
                    if (dialog != null && dialog.isShowing()) {

                        dialog.dismiss();
                        // getLocation refreshes the fields first so the fallback passes the newest
                        // position it can find, which may still be zero.
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The no-argument Handler binds to the calling thread's looper; showDialog runs from a
        // click, so the runnable runs on the main thread too.
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, (locationTryTimeout * 1000));
    }

    @Override
    public void onResume() {
        // ClassGlobal's resume hook runs before the superclass call, matching the order used in
        // onPause.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        // ClassGlobal's pause hook runs before the superclass call, the counterpart of the one in
        // onResume.
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
