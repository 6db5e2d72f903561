/*
 * Shows a dealer's past remarks and posts a new one stamped with a freshly requested location.
 * onCreateView reads outlet_id and a starting position from the arguments, loads the list from
 * dealer_remark_list and wires the submit button. A valid tap registers localBroadcastReceiver,
 * shows a progress dialog with a timeout and restarts location updates. The receiver then posts
 * add_remark_dealer with the broadcast coordinates, and if none arrive in time, showDialog's
 * timeout broadcasts the best position known so far. callSubmitFunction ties these steps together
 * so that one tap sends at most one remark; on success the position is saved for the next distance
 * and the screen pops back.
 */
package com.raltevan.making;

import android.app.AlertDialog;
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

/**
 * A dealer's remarks (dealer_remark_list) and a new one posted with a fresh location
 * (add_remark_dealer), then back to the dealer list. Opened from a dealer row within its radius
 * with "outlet_id", "latitude" and "longitude".
 */
public class Fragment_Add_Remark_Dealer extends Fragment {
    private View rootview;
    RecyclerView rv_remark;
    private Button btn_submit;
    /**
     * Rows from dealer_remark_list, each with the keys fld_adm_name, fld_date, fld_time and
     * fld_remark; the adapter reads this same list.
     */
    ArrayList<HashMap<String, Object>> MyArrList_Remark;
    /**
     * One field for all three progress dialogs (list load, location wait, submit); the receiver
     * and the timeout act on whichever one it holds at the time.
     */
    private ProgressDialog dialog;
    /**
     * Captured on the tap and read later, when Volley asks for the submit request's parameters.
     */
    private String str_remark;
    private EditText et_remark, et_date;
    Class_ConnectionDetector cd;
    /**
     * Seeded from the arguments and updated by getLocation; the submit itself uses the coordinates
     * carried by the broadcast.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    private String outlet_id;
    LinearLayout ll_menu;
    /**
     * Seconds to wait for a location before the fallback broadcast; 30 unless the preferences hold
     * another value.
     */
    int locationTryTimeout = 30;
    /**
     * The timeout task and its handler are kept so the receiver can cancel the task when a real
     * location arrives first.
     */
    private Runnable progressRunnable;
    private Handler pdCanceller;
    /**
     * True from a valid tap until the next location broadcast has started a submit.
     */
    private boolean callSubmitFunction = false;
    Utilities utilities;
    /**
     * Sent as the Auth header on both requests; "" when no key was saved.
     */
    private String authKey = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.xml_add_remark, container, false);

        utilities = new Utilities(getActivity());
        cd = new Class_ConnectionDetector(getActivity());

        // These toolbar views belong to the host activity, not to this fragment's layout.
        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("DEALER REMARK");
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            outlet_id = bundle.getString("outlet_id");
            // The dealer list's fix; getLocation below replaces it when the helper has a newer one.
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
        }

        getLocation();

        SharedPreferences shared = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        // Read here so showDialog can use the stored timeout.
        locationTryTimeout = shared.getInt("locationTryTimeout", 30);
        authKey = shared.getString("authorisationKey", "");

        rv_remark = rootview.findViewById(R.id.rv_remark);
        et_remark = rootview.findViewById(R.id.et_remark);
        et_date = rootview.findViewById(R.id.et_date);
        // The shared layout's payment collection part is not used for dealer remarks.
        rootview.findViewById(R.id.llPaymentCollection).setVisibility(View.GONE);

        MyArrList_Remark = new ArrayList<>();

        // display only: no request sends it
        et_date.setText(new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime()));
        et_date.setEnabled(false);

        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a remark of only spaces count as empty; when offline, a tap does
                // nothing and shows no message.
                str_remark = et_remark.getText().toString().trim();
                if (str_remark.length() < 1) {
                    Toast.makeText(getActivity(), "Please Enter Remark..!", Toast.LENGTH_LONG).show();
                } else if (cd.isConnectingToInternet()) {
                    refreshLocation();
                }
            }
        });

        if (cd.isConnectingToInternet()) {
            get_dealer_remark_list();
        }

        return rootview;
    }

    private void refreshLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The receiver is registered before updates are requested so the first location
            // broadcast is not missed.
            getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
        }

        // showDialog also starts the timeout that broadcasts a fallback location.
        showDialog();

        // restart counter
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;

        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();

        // The flag is set only after the update request is made; the broadcast is handled later on
        // the main thread, so the receiver sees it set.
        callSubmitFunction = true;
    }

    private void get_dealer_remark_list() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        // Posts outlet_id with the Auth header and fills the list on a success reply.
        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/dealer_remark_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply can arrive after the fragment is detached; getActivity() is then
                        // null and the UI is left untouched.
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        Parse_Remark_list_dealer(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        // Every failure, whatever its cause, shows the invalidToken message.
                        Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Auth", authKey);
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("outlet_id", outlet_id);
                return params;
            }
        };

        // A 60-second timeout with Volley's default retry count, unlike the submit request, which
        // is never retried.
        RetryPolicy policy = new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // Each request gets its own queue, and stopping the queue once the request finishes ends
        // its dispatcher threads.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /**
     * On "success" the rows are appended and a new adapter is attached; "no_records" shows a
     * toast, any other status does nothing, and malformed JSON or a missing field shows the
     * no-internet toast.
     */
    private void Parse_Remark_list_dealer(String response) {
        try {
            JSONObject js = new JSONObject(response);
            String status = js.getString("status");
            if (status.equals("success")) {
                JSONArray list = js.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jo = list.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("fld_adm_name", jo.getString("fld_adm_name"));
                    map.put("fld_date", jo.getString("fld_date"));
                    map.put("fld_time", jo.getString("fld_time"));
                    map.put("fld_remark", jo.getString("fld_remark"));
                    MyArrList_Remark.add(map);
                }
                Remark_List_Adapter adapter = new Remark_List_Adapter(MyArrList_Remark);
                rv_remark.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv_remark.setItemAnimator(new DefaultItemAnimator());
                rv_remark.setAdapter(adapter);
            } else if (status.equals("no_records")) {
                Toast.makeText(getActivity(), "No record found..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "No internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {

        ArrayList<HashMap<String, Object>> MyArrList_remark;

        Remark_List_Adapter(ArrayList<HashMap<String, Object>> MyArrList_remark) {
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
            HashMap<String, Object> row = MyArrList_remark.get(position);
            // The parser stored every key with getString, so toString here always has a value.
            String rawDate = row.get("fld_date").toString();

            // reorder yyyy-MM-dd into dd-MM-yyyy; "0000-00-00" and malformed dates show "-"
            String date = "-";
            if (!rawDate.equals("0000-00-00")) {
                try {
                    // A string with no dash splits into one part, so dateParts[2] throws and date
                    // stays "-"; any parts after the third are ignored.
                    String[] dateParts = rawDate.split("-");
                    date = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];
                } catch (Exception e) {

                }
            }

            holder.tv_emp_name.setText(row.get("fld_adm_name").toString());
            // The date and the time go on two lines of one view.
            holder.tv_date.setText(date + "\n" + row.get("fld_time").toString());
            holder.tv_remark.setText(row.get("fld_remark").toString());
        }

        @Override
        public int getItemCount() {
            return MyArrList_remark.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_date, tv_emp_name, tv_remark;

            MyViewHolder(View itemView) {
                super(itemView);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_emp_name = itemView.findViewById(R.id.tv_emp_name);
                tv_remark = itemView.findViewById(R.id.tv_remark);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver may already have run after a reply, or the receiver may never have
        // been registered; the catch absorbs the IllegalArgumentException this raises.
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A real fix cancels the pending fallback broadcast.
                if (progressRunnable != null && pdCanceller != null) {
                    // The fallback broadcast from showDialog also arrives here; by then its task
                    // has already run, so the removal does nothing.
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if (callSubmitFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        // Closes the location dialog before submit_remark_dealer puts a new dialog
                        // into the same field.
                        dialog.dismiss();
                    }
                    // Missing extras become 0, which submit_remark_dealer rejects as no location.
                    submit_remark_dealer(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
                    // Cleared after submitting, so a later broadcast does not post the remark twice.
                    callSubmitFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void submit_remark_dealer(final double latitude, final double longitude) {
        // A latitude or longitude of exactly 0 counts as no location and blocks the request.
        if (latitude == 0 || longitude == 0) {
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
            return;
        }
        // Reached only with two non-zero coordinates; the submit request below is sent once.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/add_remark_dealer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        // The receiver is removed after a reply; the next tap registers it again.
                        unregisterReceiver();
                        try {
                            String status = new JSONObject(response).getString("status");
                            if (status.equals("success")) {
                                // Runs only on a success reply, so a failed post leaves Utilities'
                                // database as it was for the next attempt.
                                utilities.truncateDatabase();

                                // differenceByAndroid is measured from the last position the
                                // server accepted.
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE).edit();
                                // The saved position is the base for the next differenceByAndroid;
                                // storing it as float keeps about seven significant digits, so
                                // 12.3456789 is stored as about 12.345679.
                                editor.putFloat("lastLatitude", (float) latitude);
                                editor.putFloat("lastLongitude", (float) longitude);
                                // commit writes synchronously, so the values are saved before the
                                // fragment is popped.
                                editor.commit();

                                Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                                // back to the dealer list
                                getActivity().getSupportFragmentManager().popBackStack();

                                try {
                                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // After the pop nothing may have focus; the resulting
                                    // NullPointerException is caught and only logged.
                                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (status.equals("error")) {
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
                        // A failure also unregisters the receiver, and the remark text stays in
                        // the field for another tap.
                        unregisterReceiver();
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Auth", authKey);
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Location oldLocation = new Location("");
                Location newLocation = new Location("");
                newLocation.setLatitude(latitude);
                newLocation.setLongitude(longitude);

                SharedPreferences shared = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                oldLocation.setLatitude(shared.getFloat("lastLatitude", 0));
                // A default of 0 means no earlier submission has been accepted on this device.
                oldLocation.setLongitude(shared.getFloat("lastLongitude", 0));

                // metres from the last accepted submission; 0 when none was stored
                double differenceByAndroid = 0;
                // Only the latitude is checked: any stored position with a non-zero latitude gets
                // a measured distance.
                if (oldLocation.getLatitude() != 0) {
                    // distanceTo returns metres as a float; a repeat submit from the same place
                    // gives 0.0.
                    differenceByAndroid = oldLocation.distanceTo(newLocation);
                }

                params.put("locationHistoryString", utilities.getLocationRouteHistory());
                params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                params.put("outlet_id", outlet_id);
                params.put("remark", str_remark);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                // getGeoAddress returns "" when the geocoder finds nothing or fails, so this
                // parameter is never null.
                params.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(), latitude, longitude));
                return params;
            }
        };
        // One attempt only: a reply that comes after the 60 s timeout must not post the remark twice.
        RetryPolicy policy = new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /**
     * Tries the shared helper, recreating it in Act_Home when it cannot give a location, and keeps
     * the current coordinates when it has none.
     */
    public void getLocation() {
        // The helper must exist, be able to locate, and have a last location; otherwise the
        // current coordinates are kept.
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            // The new helper is only stored here; it is not queried until getLocation runs again.
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
    }

    /**
     * Replaces any earlier dialog in the shared field and arms the fallback timeout.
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
                    // The showing check makes the task do nothing once the receiver has already
                    // closed the dialog for a real location.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        // This broadcast comes back to localBroadcastReceiver, which submits with
                        // these coordinates; if they are still 0, the no-location alert appears
                        // instead.
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The handler is created on the main thread here, so the task runs there as well.
        pdCanceller = new Handler();
        // locationTryTimeout is in seconds
        pdCanceller.postDelayed(progressRunnable, (locationTryTimeout * 1000));
    }

    @Override
    public void onResume() {
        // The resume check may relaunch Act_Home and finish the activity if it was away longer
        // than Act_Home.refMinutes.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        // Marks the pause time for the check in onResume.
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
