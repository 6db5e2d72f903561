/*
 * Creates or edits a farmer record through a three-level place picker and a post that waits for a
 * location. The state, district and taluka lists each begin with an id "0" placeholder. States
 * come from get_state, and each chosen state's districts arrive from get_district_taluka with
 * their talukas nested inside, so picking a district needs no further request. Edit mode matches
 * the stored place ids as each list arrives and lets the spinner listeners carry the selection
 * downward. The click handler, the fallback timer, the receiver and the Volley callbacks share
 * several things: the dialog field, callSubmitFunction, the static location helpers on Act_Home,
 * and the "RalteVan" preferences (authorisation key, timeout and last position).
 */
package com.raltevan.making;

import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.activity.Act_Home;
import com.raltevan.model.FarmerDetails;
import com.raltevan.model.Model_Spinner_District;
import com.raltevan.model.Model_Spinner_State;
import com.raltevan.model.Model_Spinner_Taluka;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.GPSTracker;
import com.raltevan.utils.GetLocationUsingGoogleApi;
import com.raltevan.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new farmer, or edits one when the arguments hold a FarmerDetails under "list" and
 * "is_update" equal to "yes". Submitting runs in order: validate the form, request a fresh
 * location, wait for the location broadcast, then post to add_farmer (new) or update_farmer
 * (edit), and go back to the farmer list.
 */
public class Fragment_Farmer_Registration extends Fragment {
    /**
     * Request code passed to enableGps when the GPS provider is off.
     */
    public static final int REQUEST_ID = 222;
    View rootview;
    LinearLayout ll_menu;
    EditText et_farmer_name, et_mobile_no, et_address, et_remark;
    Button btn_submit;
    Spinner spinner_dist_name, spinner_taluka_name, spinner_state_name;
    /**
     * The farmer passed in the arguments for editing, or null in new-farmer mode. Its id and its
     * state, district and taluka ids are copied into the fld_ fields.
     */
    FarmerDetails farmerDetails;
    /**
     * Shared by showDialog and submit_farmer_details. It holds the location wait dialog until a
     * broadcast arrives, and then the submit dialog. The receiver must dismiss the first dialog
     * before submit_farmer_details replaces it, or that dialog could no longer be reached.
     */
    ProgressDialog dialog;
    /**
     * Measured in tenths of a second and read from preferences, with a default of 30.
     */
    int locationTryTimeout;
    Class_ConnectionDetector cd;
    /**
     * Supplies the location history sent with the form; truncateDatabase is called on it only
     * after a "success" reply.
     */
    Utilities utilities;
    /**
     * Set only once a location request has started from the submit button, so location broadcasts
     * sent for other reasons do not post the form.
     */
    private boolean callSubmitFunction = false;
    /**
     * The backing lists of the three adapters. The adapters read these same lists, so a change
     * becomes visible after notifyDataSetChanged or a fresh setAdapter.
     */
    private ArrayList<Model_Spinner_District> districtList = new ArrayList<Model_Spinner_District>();
    private ArrayList<Model_Spinner_Taluka> talukaList = new ArrayList<Model_Spinner_Taluka>();
    private ArrayList<Model_Spinner_State> stateList = new ArrayList<Model_Spinner_State>();

    private ArrayAdapter<Model_Spinner_District> arrayadapter_district;
    private ArrayAdapter<Model_Spinner_Taluka> arrayadapter_taluka;
    private ArrayAdapter<Model_Spinner_State> arrayadapter_state;

    // Values of the farmer being edited
    String fld_farmer_id, fld_farmer_state, fld_farmer_district, fld_farmer_taluka;

    /**
     * Copied from the form at the latest Submit click. str_state, str_district and str_taluka hold
     * ids, where "0" means the placeholder or no selection. getParams reads all of these when the
     * request is sent.
     */
    String str_farmer_name, str_mobile_no, str_address, str_remark, str_state, str_district, str_taluka;
    /**
     * Starts empty so the equals("yes") checks below work without a null check.
     */
    String is_update = "", authKey = "";

    private Handler pdCanceller; // Handler of a progressbar
    private Runnable progressRunnable; // Runnable for the progressbar

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.xml_farmer_registration, container, false);

        // ll_menu, the title and the logo belong to the host activity, so they are found through
        // getActivity() rather than rootview.
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("FARMER REGISTRATION");
        ll_menu.setVisibility(View.VISIBLE);
        ImageView img_logo = getActivity().findViewById(R.id.ivlogo);
        img_logo.setVisibility(View.GONE);
        cd = new Class_ConnectionDetector(getActivity());
        Bundle bundle = this.getArguments();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        // Empty when no key is stored; it is sent as the Auth header on every Volley call in this
        // class.
        authKey = sharedPreferences.getString("authorisationKey", "");
        // Multiplied by 100 in showDialog to get milliseconds.
        locationTryTimeout = sharedPreferences.getInt("locationTryTimeout", 30);
        utilities = new Utilities(getActivity());

        // Called early so the location helpers in Act_Home exist before the user submits.
        getLocation();
        et_farmer_name = rootview.findViewById(R.id.et_farmer_name);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_address = rootview.findViewById(R.id.et_address);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        et_remark = rootview.findViewById(R.id.et_remark);

        // Index 0 of each list is a placeholder with id "0". Validation treats id "0" as "nothing
        // selected", and real entries are appended after it.
        ArrayList<Model_Spinner_Taluka> placeholderTalukas = new ArrayList<Model_Spinner_Taluka>();
        placeholderTalukas.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
        districtList.clear();
        // The district placeholder carries a taluka list that holds only the taluka placeholder,
        // so selecting it makes the district listener show just "Select Taluka *".
        districtList.add(new Model_Spinner_District("0", "Select District *", placeholderTalukas));
        stateList.clear();
        stateList.add(new Model_Spinner_State("0", "Select State *"));

        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);
        // talukaList starts empty. The district listener fills it when the spinner reports its
        // first selection after layout.
        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);

        // Without arguments, or without a "list" parcelable, the screen stays in new-farmer mode.
        if (bundle != null) {
            farmerDetails = bundle.getParcelable("list");
            if (farmerDetails != null) {
                // The stored place ids are kept so they can be matched once getState and
                // ParseJSON_District_taluka fill the lists.
                fld_farmer_id = farmerDetails.getFarmerId();
                fld_farmer_state = farmerDetails.getFld_farmer_state();
                fld_farmer_district = farmerDetails.getFld_farmer_district();
                fld_farmer_taluka = farmerDetails.getFld_farmer_taluka();
                // Edit mode needs both the parcelable and an "is_update" value of "yes". Any other
                // value makes the submit go to add_farmer, even though the fields are prefilled.
                is_update = bundle.getString("is_update");

                // Edit mode fills the form from the passed farmer. The stored state, district and
                // taluka are selected as their lists arrive.
                et_farmer_name.setText(farmerDetails.getFld_farmer_name());
                et_mobile_no.setText(farmerDetails.getFld_farmer_mobile());
                et_address.setText(farmerDetails.getFld_farmer_address());
                et_remark.setText(farmerDetails.getFld_remark());
            }
        }
        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // store value
                str_farmer_name = et_farmer_name.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_remark = et_remark.getText().toString().trim();
                // store spinner value
                Model_Spinner_State model_spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                // A null selection (an empty adapter) counts as "0", the same as the placeholder.
                str_state = model_spinner_state != null ? model_spinner_state.getState_id() : "0";
                Model_Spinner_District model_spinner_district = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                str_district = model_spinner_district != null ? model_spinner_district.getDistrict_id() : "0";
                Model_Spinner_Taluka model_spinner_taluka = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                str_taluka = model_spinner_taluka != null ? model_spinner_taluka.getTaluka_id() : "0";

                // Checks run in order and only the first failure is reported.
                if (str_farmer_name.length() == 0) {
                    et_farmer_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Farmer Name", Toast.LENGTH_SHORT).show();
                } else if (str_mobile_no.length() < 10) {
                    et_mobile_no.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                } else if (str_address.length() == 0) {
                    et_address.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                } else if (str_state.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
                } else if (str_district.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
                } else if (str_taluka.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
                } else if (str_remark.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_SHORT).show();
                } else {
                    // The server call happens only after a location broadcast arrives.
                    refreshLocation(REQUEST_ID);
                }
            }
        });

        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a real state loads its districts. The placeholder (id "0") loads
                // nothing.
                Model_Spinner_State obj_spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                if (obj_spinner_state != null && !obj_spinner_state.getState_id().equals("0")) {
                    get_district_taluka(obj_spinner_state.getState_id());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each district carries its own taluka list; it is copied into the list behind the
                // taluka adapter.
                Model_Spinner_District model_spinner_district = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                talukaList.clear();
                talukaList.addAll(model_spinner_district.getTalukaList());
                arrayadapter_taluka.notifyDataSetChanged();
                // Clearing and refilling the same list keeps the adapter's backing list. Calling
                // setAdapter again resets the spinner to position 0, the taluka placeholder, so a
                // stale taluka cannot stay selected under a new district.
                spinner_taluka_name.setAdapter(arrayadapter_taluka);

                // In edit mode the stored taluka is selected whenever it exists in the chosen
                // district.
                if (is_update.equals("yes")) {
                    // The loop does not stop at a match, so with duplicate ids the last match
                    // wins. Passing false to setSelection selects the item without animation.
                    for (int i = 0; i < talukaList.size(); i++) {
                        if (talukaList.get(i).getTaluka_id().equals(fld_farmer_taluka)) {
                            spinner_taluka_name.setSelection(i, false);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // States load only when online. When offline, the spinners keep only their placeholders,
        // so validation blocks every submit.
        if (cd.isConnectingToInternet()) {
            getState();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        return rootview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered only when a location request starts; unregisterReceiver
        // tolerates a receiver that was never registered.
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here. This lets onDestroy and both submit callbacks call the method
            // whether or not a location request ever started.
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads states after the placeholder; in edit mode selects the stored one, whose listener then
     * loads its districts.
     */
    private void getState() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..!!");
        dialog.setCancelable(false);
        dialog.show();
        // Sends no form fields; the key travels only in the Auth header built in getHeaders.
        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/get_state",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        try {
                            // The body must be a JSON array of objects that each have fld_state_id
                            // and fld_name. Each entry is appended after the placeholder at index
                            // 0.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                stateList.add(new Model_Spinner_State(object.getString("fld_state_id"), object.getString("fld_name")));
                            }
                            arrayadapter_state.notifyDataSetChanged();
                            if (is_update.equals("yes")) {
                                for (int i = 0; i < stateList.size(); i++) {
                                    if (stateList.get(i).getState_id().equals(fld_farmer_state)) {
                                        spinner_state_name.setSelection(i);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body and a network error both end with the invalidToken
                            // toast.
                            Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Auth", authKey);
                return headers;
            }
        };
        // The timeout is 25 s with Volley's default of one retry. The default backoff multiplier
        // of 1 doubles the timeout to 50 s for that retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is built for each request. The finished listener stops it once its only
        // request completes or fails, so its threads do not linger.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /**
     * Fetches the districts of one state, each with its talukas nested inside, and hands the body
     * to ParseJSON_District_taluka.
     */
    private void get_district_taluka(final String state_id) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        // Posts state_id as a form field through getParams, along with the Auth header.
        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/get_district_taluka",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        // Volley delivers responses on the main thread, so parsing the body and
                        // updating the spinners can happen directly in this callback.
                        ParseJSON_District_taluka(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Auth", authKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // state_id is captured when the request is made, so each request carries the state
                // that was selected at that moment.
                params.put("state_id", state_id);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /**
     * Rebuilds districtList (placeholder first), each district's taluka list starting with its own
     * placeholder; in edit mode selects the stored district, whose listener selects the taluka.
     */
    private void ParseJSON_District_taluka(String Json) {
        try {
            JSONArray jsonArray = new JSONArray(Json);
            // An empty array leaves districtList as it was, so the districts already in the
            // spinner stay there.
            if (jsonArray.length() > 0) {
                districtList.clear();
                ArrayList<Model_Spinner_Taluka> placeholderTalukas = new ArrayList<Model_Spinner_Taluka>();
                placeholderTalukas.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                districtList.add(new Model_Spinner_District("0", "Select District *", placeholderTalukas));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each object needs fld_dist_id, fld_dist_name and a "taluka" array of objects
                    // with fld_taluka_id and fld_name. A missing key throws and ends the parse at
                    // that point.
                    JSONArray talukaArray = jsonObject.getJSONArray("taluka");
                    ArrayList<Model_Spinner_Taluka> districtTalukas = new ArrayList<Model_Spinner_Taluka>();
                    // Every district's list starts with its own taluka placeholder, so validation
                    // sees "0" until a real taluka is chosen. For example, a district with two
                    // talukas gets a list of three.
                    districtTalukas.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                    for (int j = 0; j < talukaArray.length(); j++) {
                        districtTalukas.add(new Model_Spinner_Taluka(talukaArray.getJSONObject(j).getString("fld_taluka_id"),
                                talukaArray.getJSONObject(j).getString("fld_name")));
                    }
                    districtList.add(new Model_Spinner_District(jsonObject.getString("fld_dist_id"), jsonObject.getString("fld_dist_name"),
                            districtTalukas));
                }
            }
            // Re-attaching the adapter makes the spinner report a selection again, so the district
            // listener refreshes the taluka list.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);
            if (is_update.equals("yes")) {
                for (int i = 0; i < districtList.size(); i++) {
                    if (districtList.get(i).getDistrict_id().equals(fld_farmer_district)) {
                        // The ids are compared as strings, so the stored fld_farmer_district must
                        // equal fld_dist_id exactly. If nothing matches, the placeholder stays
                        // selected.
                        spinner_dist_name.setSelection(i, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON, missing keys and any other failure all end here with the
            // invalidToken toast.
            Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the farmer with the broadcast coordinates: add_farmer for a new one, update_farmer
     * (with farmer_id) for an edit. A 0.0 coordinate counts as no location and posts nothing.
     */
    private void submit_farmer_details(final double lat, final double longitd) {
        // A coordinate of exactly 0.0 in either field counts as no location. This also covers the
        // 0.0 defaults that the receiver uses when extras are missing.
        if (lat == 0.0 || longitd == 0.0) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Unable to get Current Location.!");
            alertDialog.setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!").setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
            // The dialog only informs the user. The receiver has already cleared
            // callSubmitFunction, so the user has to tap Submit again to retry.
            alertDialog.show();
            return;
        }
        // Replaces the location wait dialog in the shared field; the receiver has already
        // dismissed that one.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        // is_update chooses the endpoint; update_farmer also receives farmer_id in getParams.
        String path = is_update.equals("yes") ? "Mobile_app_for_businessplus/update_farmer" : "Mobile_app_for_businessplus/add_farmer";
        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        // The receiver is unregistered on every reply, so later location
                        // broadcasts reach nothing until the next submit registers it again.
                        unregisterReceiver();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // Runs only on "success", after the history has already been sent
                                // in locationHistoryString.
                                utilities.truncateDatabase();
                                // The stored last position is updated, so the next submission's
                                // differenceByAndroid is measured from this point.
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Stored as a float, which keeps roughly seven significant digits
                                // of each coordinate.
                                editor.putFloat("lastLatitude", (float) lat);
                                editor.putFloat("lastLongitude", (float) longitd);
                                // commit writes synchronously, so the new last position is saved
                                // before this screen is popped.
                                editor.commit();

                                Toast.makeText(getActivity(), is_update.equals("yes") ? "Record Updated Successfully.!" : "Record Inserted Successfully.!", Toast.LENGTH_SHORT).show();
                                // back to the farmer list
                                getActivity().getSupportFragmentManager().popBackStack();
                                try {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if (status.equals("already_exists_farmer")) {
                                Toast.makeText(getActivity(), "Farmer with this mobile no. already exists.....!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("error")) {
                                Toast.makeText(getActivity(), "Error while saving record. Please try later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        unregisterReceiver();
                        Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Auth", authKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Location("") serves only as a holder for distanceTo; the provider name is never
                // read.
                Location currentLocation = new Location("");
                currentLocation.setLatitude(lat);
                currentLocation.setLongitude(longitd);

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                Location lastLocation = new Location("");
                lastLocation.setLatitude(sharedPreferences.getFloat("lastLatitude", 0f));
                // Missing values read as 0f, so before the first successful save the last location
                // is (0, 0). As an example, two points 0.001° of latitude apart give about 111 m.
                lastLocation.setLongitude(sharedPreferences.getFloat("lastLongitude", 0f));

                // Distance in metres from the last successful submission; 0.0 when none is stored.
                double differenceBetweenLocation = lastLocation.getLatitude() != 0.0 ? lastLocation.distanceTo(currentLocation) : 0.0;

                if (is_update.equals("yes")) {
                    params.put("farmer_id", fld_farmer_id);
                }
                // The history is read from utilities when the body is built; it is cleared only
                // after a "success" reply.
                params.put("locationHistoryString", utilities.getLocationRouteHistory());
                params.put("farmer_name", str_farmer_name);
                params.put("mobile_no", str_mobile_no);
                params.put("address", str_address);
                params.put("state", str_state);
                params.put("district", str_district);
                params.put("taluka", str_taluka);
                params.put("remark", str_remark);
                // latitude and longitude are the broadcast fix. The network and GPS values come
                // from the GPSTracker that getLocation most recently placed in Act_Home.
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(longitd));
                params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                // Volley calls getParams on its network thread while building the body, so this
                // address lookup runs off the UI thread.
                params.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(), lat, longitd));
                params.put("differenceByAndroid", String.valueOf(differenceBetweenLocation));
                return params;
            }
        };
        // No automatic resend: a reply that comes after the timeout must not add the farmer twice.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The same pattern as getState: a queue per request, stopped once its only request
        // finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /*          Location Information Start                */

    private void showDialog() {
        // Shows a blocking dialog while waiting for a location broadcast. If none arrives within
        // locationTryTimeout × 100 ms, the runnable broadcasts the last known location instead.
        final Context mContext = getActivity();
        // Stored in the shared dialog field so that localBroadcastReceiver can dismiss it when a
        // fix arrives.
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // if no location broadcast arrives in time, broadcast the last known location
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // If the dialog is no longer showing, a broadcast has already arrived and
                    // dismissed it, so the fallback does nothing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        // getLocation may return null; the exception is caught below, where the
                        // user is told.
                        Location location = getLocation();
                        utilities.broadcastLocation(mContext, location.getLatitude(), location.getLongitude());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Unable to get Current Location.!", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // new Handler() binds to the calling thread's looper, which is the main thread here, so
        // run() executes on the UI thread.
        pdCanceller = new Handler();
        // With the default locationTryTimeout of 30, the fallback fires after 3000 ms; a stored
        // value of 50 gives 5000 ms.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 100);
    }

    /*          Location Information End                  */

    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any broadcast cancels the pending fallback, even when no submit is waiting.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if (callSubmitFunction) {
                    // Dismissed before calling submit_farmer_details, which puts a new dialog into
                    // the same field.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Missing extras read as 0.0, which submit_farmer_details treats as no
                    // location.
                    double latitude = intent.getDoubleExtra("latitude", 0.0);
                    double longtd = intent.getDoubleExtra("longitude", 0.0);

                    // Without a connection the flag stays set, so a later broadcast can still
                    // submit the same form.
                    if (cd.isConnectingToInternet()) {
                        submit_farmer_details(latitude, longtd);
                        // Cleared after submitting, so further broadcasts do not post twice.
                        callSubmitFunction = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replaces the shared GPSTracker in Act_Home. Returns the Google location helper's fix, or null
     * when that helper is missing, cannot locate, or has no fix yet (then a new helper is created).
     */
    public Location getLocation() {
        // A fresh GPSTracker is created on every call, including each fallback.
        // submit_farmer_details later reads its network and GPS coordinates.
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        Location location = null;
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            location = Act_Home.getLocationUsingGoogleApi.getLocation();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        return location;
    }

    /**
     * Starts a location request for the submit flow, once GPS is on and location permission is
     * granted. With no connection it does nothing.
     */
    public void refreshLocation(final int requestId) {
        try {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // The checks run in order: the GPS provider, then the permission, then the connection.
            // Only the last branch starts a request and sets callSubmitFunction.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // If enableGps returns false, the user is offered the system location settings.
                if (!Act_Home.getLocationUsingGoogleApi.enableGps(getActivity(), requestId)) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.create().show();
                }
            } else if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage("Please allow location permission from setting and try again..!").setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
            } else if (cd.isConnectingToInternet()) {
                // Registered before requesting updates, so the first location broadcast is not
                // missed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The overload that takes flags exists from API 26. RECEIVER_NOT_EXPORTED
                    // keeps broadcasts from other apps from reaching this receiver.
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
                // Setting this after requesting updates is still in time. The receiver runs on the
                // main thread, which cannot deliver a broadcast until this click handler returns.
                callSubmitFunction = true;
            }
        } catch (Exception ex) {
            // Exceptions here are only logged, and the click then shows nothing to the user.
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
