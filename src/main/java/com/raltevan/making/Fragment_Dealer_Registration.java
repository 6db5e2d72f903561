/*
 * Shows a dealer form, checks the input, gets a fresh device location and then posts the dealer to
 * the server as a new record or as an update to a record passed in the arguments. State, district
 * and taluka spinners cascade: getState fills the states, choosing a state makes
 * get_district_taluka fetch districts with their talukas, and choosing a district copies that
 * district's talukas into the taluka spinner. Submitting runs validation, then refreshLocation
 * registers localBroadcastReceiver and asks for location updates, and the receiver hands the
 * coordinates to update_outlet_details or to submit_new_outlet_details and pinLocation. The
 * fragment shares state with the host through the static trackers on Act_Home and through the
 * "RalteVan" preferences, where each successful save stores the coordinates used for the next
 * distance check.
 */
package com.raltevan.making;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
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
import com.raltevan.model.Model_Spinner_District;
import com.raltevan.model.Model_Spinner_State;
import com.raltevan.model.Model_Spinner_Taluka;
import com.raltevan.model.OutletDetails;
import com.raltevan.utils.BatteryUtils;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.GPSTracker;
import com.raltevan.utils.GetLocationUsingGoogleApi;
import com.raltevan.utils.NetworkUtils;
import com.raltevan.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Dealer_Registration extends Fragment {
    /**
     * Passed by refreshLocation to enableGps as the request code when GPS has to be switched on.
     */
    public static final int REQUEST_ID = 222;
    /**
     * Optional profile fields. They are sent by both the new and the update request but are never
     * validated.
     */
    EditText etAccountantEmail,etAccountantName, etFirmType, etGstNo, etTopCompanies, etLastTurnOver;
    View rootview;
    LinearLayout ll_menu;
    EditText et_outlet_name, et_contact_person, et_mobile_no, et_mobile_no2, et_email, et_address, et_remark,et_pesticides_licence;
    Button btn_submit;
    TextView tvDateOfBirth, tvDateOfAnniversary, tvEstablishedYear;
    Spinner spinner_dist_name, spinner_taluka_name, spinner_state_name,spFollowType;
    OutletDetails outletDetails;
    /**
     * One progress dialog shared by showDialog, submit_new_outlet_details and
     * update_outlet_details. Each of these overwrites it, and later callbacks dismiss whichever
     * dialog the field holds at that moment.
     */
    ProgressDialog dialog;
    FrameLayout xml_outlet_details;
    /**
     * Set to "NEW" by refreshLocation in both new and edit mode.
     */
    String strRegistrationType;
    /**
     * Read from preferences with a default of 30. showDialog multiplies it by 100 to get the
     * fallback delay in milliseconds, so the default gives 3000 ms.
     */
    int locationTryTimeout;
    Class_ConnectionDetector cd;
    Utilities utilities;
    /**
     * Becomes true only after refreshLocation has requested updates. The receiver submits only
     * while it is true, which stops stray location broadcasts from sending the form.
     */
    private boolean callSubmitFunction = false;
    /**
     * Backing lists for the spinners. They are fields, so they outlive a destroyed view. Index 0
     * of the state and district lists is always a placeholder whose id is "0".
     */
    private ArrayList<Model_Spinner_District> districtList = new ArrayList<Model_Spinner_District>();
    private ArrayList<Model_Spinner_Taluka> talukaList = new ArrayList<Model_Spinner_Taluka>();
    private ArrayList<Model_Spinner_State> stateList = new ArrayList<Model_Spinner_State>();


    private ArrayAdapter<Model_Spinner_District> arrayadapter_district;
    private ArrayAdapter<Model_Spinner_Taluka> arrayadapter_taluka;
    private ArrayAdapter<Model_Spinner_State> arrayadapter_state;

    /**
     * Holds the FOLLOWUP_TYPE strings. The selected one is sent as followUpType by pinLocation
     * only.
     */
    private ArrayAdapter<String> arrayAdapterFollowUp;


    /**
     * These rows are hidden in edit mode because only the new-dealer request sends follow-up data.
     */
    TableRow tbFollowUpDate,tbFollowUpType;


    EditText etFollowUpDate;

    // Values of the outlet being edited
    String fld_outlet_id, fld_outlet_name, fld_outlet_person, fld_outletper_mobile, fld_outlet_mobile, fld_outletper_email,
            fld_gst_no, fld_outlet_address, fld_outlet_state, fld_outlet_district, fld_outlet_taluka, fld_outlet_city,
            fld_remark, fld_latitude, fld_longitude, fld_dist_name, fld_name, fld_dob, fld_anniversary_date,
            fld_company_details, fld_turn_over, fld_established_year, fld_firm_type, fld_accountant_name,
            fld_accountant_email;

    /**
     * Trimmed snapshot of the form, taken when submit is clicked. str_state, str_district and
     * str_taluka are also rewritten by the spinner listeners whenever a selection changes.
     */
    String str_outlet_name, str_contact_person, str_gst_no, str_mobile_no, str_mobile_no2, str_email = "", str_address,
            str_remark, str_district = "", str_taluka = "", str_state = "";
    /**
     * "yes" selects edit mode. It stays empty for a new dealer, so the equals checks below never
     * see null unless the arguments supply it.
     */
    String is_update = "", authKey = "";
    /**
     * Stays "0" unless the login flag is set; then it is read from preferences with "" as the
     * fallback.
     */
    String user_id = "0";
    String user_name;
    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * One calendar shared by all three date pickers. Each pick moves it, so the next picker opens
     * at the last chosen date rather than today.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Posted by showDialog and cancelled by the receiver, so the fallback only runs when no
     * location broadcast comes first.
     */
    private Handler pdCanceller; // Handler of a progressbar
    private Runnable progressRunnable; // Runnable for the progressbar

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.xml_outlet_details, container, false);

        // Header views belong to the host activity's layout, not to this fragment's view.
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("DEALER REGISTRATION");
        ll_menu.setVisibility(View.VISIBLE);
        ImageView img_logo = getActivity().findViewById(R.id.ivlogo);
        img_logo.setVisibility(View.GONE);
        cd = new Class_ConnectionDetector(getActivity());
        Bundle bundle = this.getArguments();

        // The same preferences file is later read for lastLatitude and lastLongitude and written
        // after each successful save.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        boolean is_login = sharedPreferences.getBoolean("is_login", false);
        authKey = sharedPreferences.getString("authorisationKey", "");
        locationTryTimeout = sharedPreferences.getInt("locationTryTimeout", 30);
        utilities = new Utilities(getActivity());
        if (is_login) {
            user_id = sharedPreferences.getString("user_id", "");
            user_name = sharedPreferences.getString("user_name", "");
        }

        // Called for its side effects: it replaces Act_Home.gpsTracker and may create the Google
        // location helper. The returned location is discarded here.
        getLocation();
        xml_outlet_details = rootview.findViewById(R.id.xml_outlet_details);
        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_contact_person = rootview.findViewById(R.id.et_contact_person);
        et_pesticides_licence = rootview.findViewById(R.id.et_pesticides_licence);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_email = rootview.findViewById(R.id.et_email);
        etGstNo = rootview.findViewById(R.id.etGstNo);
        et_address = rootview.findViewById(R.id.et_address);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        et_remark = rootview.findViewById(R.id.et_remark);

        etFollowUpDate = rootview.findViewById(R.id.etFollowUpDate);
        spFollowType = rootview.findViewById(R.id.spFollowType);
        tbFollowUpDate = rootview.findViewById(R.id.tbFollowUpDate);
        tbFollowUpType = rootview.findViewById(R.id.tbFollowUpType);

        // Default follow-up date is today in dd-MM-yyyy, the same format selectDate writes.
        String formattedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        etFollowUpDate.setInputType(InputType.TYPE_NULL);// no soft keyboard, the date is picked from a dialog
        etFollowUpDate.setText(formattedDate);
        etFollowUpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassGlobal.selectDate(getActivity(),etFollowUpDate);
            }
        });


        tvDateOfBirth = rootview.findViewById(R.id.tvDateOfBirth);
        tvDateOfAnniversary = rootview.findViewById(R.id.tvDateOfAnniversary);
        etTopCompanies = rootview.findViewById(R.id.etTopCompanies);
        etLastTurnOver = rootview.findViewById(R.id.etLastTurnOver);
        tvEstablishedYear = rootview.findViewById(R.id.tvEstablishedYear);
        etFirmType = rootview.findViewById(R.id.etFirmType);
        etAccountantName = rootview.findViewById(R.id.etAccountantName);
        etAccountantEmail = rootview.findViewById(R.id.etAccountantEmail);


        // A list that changes later only shows in the spinner through notifyDataSetChanged or a
        // new setAdapter call.
        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);

        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);

        // Belongs only to the placeholder district, so choosing that district fills the taluka
        // spinner with just "Select Taluka *".
        ArrayList<Model_Spinner_Taluka> placeholderTalukaList = new ArrayList<Model_Spinner_Taluka>();
        placeholderTalukaList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));

        // Clearing first matters because the lists survive when the view is rebuilt from the back
        // stack; without it each rebuild would add another placeholder.
        districtList.clear();
        districtList.add(new Model_Spinner_District("0", "Select District *", placeholderTalukaList));
        stateList.clear();
        stateList.add(new Model_Spinner_State("0", "Select State *"));

        // talukaList is still empty here. It is filled the first time the district listener fires
        // for the selected placeholder district.
        arrayadapter_taluka = new ArrayAdapter<Model_Spinner_Taluka>(getActivity(), R.layout.spinner_dropdown, this.talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        spinner_state_name.setAdapter(this.arrayadapter_state);
        spinner_dist_name.setAdapter(this.arrayadapter_district);
        spinner_taluka_name.setAdapter(this.arrayadapter_taluka);

        // These reassign the adapter fields to new adapters over the same lists. The spinners keep
        // the adapters set above until a later setAdapter call attaches whatever the field holds
        // then, as ParseJSON_District_taluka, getState and the state listener do.
        arrayadapter_district = new ArrayAdapter<Model_Spinner_District>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<Model_Spinner_Taluka>(getActivity(), R.layout.spinner_dropdown, this.talukaList);
        arrayadapter_state = new ArrayAdapter<Model_Spinner_State>(getActivity(), R.layout.spinner_dropdown, stateList);


        // Created without a backing list; items are added straight to the adapter, and Visit,
        // being first, is the default selection.
        arrayAdapterFollowUp = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterFollowUp.setDropDownViewResource(R.layout.spinner_dropdown);

        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Visit);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Phone);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Mail);
        spFollowType.setAdapter(arrayAdapterFollowUp);


        // Edit mode needs both a parcelable "list" and an is_update value of "yes". A parcel alone
        // only fills the fld_ values.
        if (bundle != null) {
            outletDetails = bundle.getParcelable("list");
            if (outletDetails != null) {
                fld_outlet_id = outletDetails.getFldOutletId();
                fld_outlet_name = outletDetails.getFldOutletName();
                fld_outlet_person = outletDetails.getFldOutletPerson();
                fld_outletper_mobile = outletDetails.getFldOutletperMobile();
                fld_outlet_mobile = outletDetails.getFldOutletMobile();
                fld_outletper_email = outletDetails.getFldOutletperEmail();
                fld_gst_no = outletDetails.getFldGstNo();
                fld_outlet_address = outletDetails.getFldOutletAddress();
                fld_outlet_state = outletDetails.getFldOutletState();
                fld_outlet_district = outletDetails.getFldOutletDistrict();
                fld_outlet_taluka = outletDetails.getFldOutletTaluka();
                fld_outlet_city = outletDetails.getFldOutletCity();
                fld_remark = outletDetails.getFldRemark();
                fld_latitude = outletDetails.getFldLatitude();
                fld_longitude = outletDetails.getFldLongitude();
                fld_dist_name = outletDetails.getFldDistName();
                fld_name = outletDetails.getFldName();
                fld_dob = outletDetails.getFldDob();
                fld_anniversary_date = outletDetails.getFldAnniversaryDate();
                fld_company_details = outletDetails.getFldCompanyDetails();
                fld_turn_over = outletDetails.getFldTurnOver();
                fld_established_year = outletDetails.getFldEstablishedYear();
                fld_firm_type = outletDetails.getFldFirmType();
                fld_accountant_name = outletDetails.getFldAccountantName();
                fld_accountant_email = outletDetails.getFldAccountantEmail();
                // Starts the submitted ids from the stored record. The listeners overwrite them as
                // soon as the restored selections fire.
                str_state = fld_outlet_state;
                str_district = fld_outlet_district;
                str_taluka = fld_outlet_taluka;
                is_update = bundle.getString("is_update");
            }
        }
        btn_submit = rootview.findViewById(R.id.btn_submit);
        // Checks run in a fixed order and only the first failure is reported. For example, an
        // empty name with a bad mobile number shows only the name message. When all checks pass,
        // the request is not sent here; refreshLocation starts a location fix and the receiver
        // submits later.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // store value
                str_outlet_name = et_outlet_name.getText().toString().trim();
                str_contact_person = et_contact_person.getText().toString().trim();
                str_gst_no = etGstNo.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_mobile_no2 = et_mobile_no2.getText().toString().trim();
                str_email = et_email.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_remark = et_remark.getText().toString().trim();
                // store spinner value
                Model_Spinner_State model_spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                // A missing selection defaults to "0", so it fails the same way as a placeholder.
                String state_id = "0";
                if (model_spinner_state != null) {
                    state_id = model_spinner_state.getState_id();
                }
                Model_Spinner_District model_spinner_district = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                String district_id = "0";
                if (model_spinner_district != null) {
                    district_id = model_spinner_district.getDistrict_id();
                }
                Model_Spinner_Taluka model_spinner_taluka = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                String taluka_id = "0";
                if (model_spinner_taluka != null) {
                    taluka_id = model_spinner_taluka.getTaluka_id();
                }

                if (str_outlet_name.length() == 0) {
                    et_outlet_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Dealer Name", Toast.LENGTH_SHORT).show();
                } else if (str_contact_person.length() == 0) {
                    et_contact_person.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Proprietor Name", Toast.LENGTH_SHORT).show();
                } else if (str_mobile_no.length() < 10) {
                    et_mobile_no.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                } else if (str_mobile_no2.length() > 0 && str_mobile_no2.length() < 10) {
                    et_mobile_no2.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_SHORT).show();
                } else if (str_email.length() > 0 && !str_email.matches(regEx)) {
                    et_email.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
                } else if (str_address.length() == 0) {
                    et_address.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                } else if (state_id != null && state_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
                } else if (district_id != null && district_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
                } else if (taluka_id != null && taluka_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
                } else if (et_remark.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_SHORT).show();
                }
                else {

                    // Submission continues asynchronously in localBroadcastReceiver once a
                    // location broadcast arrives.
                    refreshLocation(REQUEST_ID);
                }
            }
        });

        // Dates stored as "0000-00-00" are shown as today in dd-MM-yyyy. Other stored dates are
        // shown exactly as received.
        if (is_update.equals("yes")) {

            String formattedDateCurrent = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());

            if (fld_anniversary_date.equals("0000-00-00")) {
                fld_anniversary_date = formattedDateCurrent;
            }
            if (fld_dob.equals("0000-00-00")) {
                fld_dob = formattedDateCurrent;
            }
            if (fld_established_year.equals("0000-00-00")) {
                fld_established_year = formattedDateCurrent;
            }

            // The update request sends no follow-up date or type, so these inputs are hidden.
            tbFollowUpDate.setVisibility(View.GONE);
            tbFollowUpType.setVisibility(View.GONE);

            et_outlet_name.setText(fld_outlet_name);
            et_contact_person.setText(fld_outlet_person);
            etGstNo.setText(fld_gst_no);
            et_mobile_no.setText(fld_outletper_mobile);
            et_mobile_no2.setText(fld_outlet_mobile);
            et_email.setText(fld_outletper_email);
            et_address.setText(fld_outlet_address);

            tvDateOfBirth.setText(fld_dob);
            tvDateOfAnniversary.setText(fld_anniversary_date);
            etTopCompanies.setText(fld_company_details);
            etLastTurnOver.setText(fld_turn_over);
            tvEstablishedYear.setText(fld_established_year);
            etFirmType.setText(fld_firm_type);
            etAccountantName.setText(fld_accountant_name);
            etAccountantEmail.setText(fld_accountant_email);

            // In edit mode states load only here. The chain that follows restores the saved
            // selection step by step: getState selects the stored state, the state listener loads
            // districts, ParseJSON_District_taluka selects the stored district, and the district
            // listener selects the stored taluka. A missing or "0" stored state leaves the
            // placeholder selected for the user to choose one.
            getState();
        }

        // Each district carries its own taluka list starting with a "0" placeholder. This copies
        // it into the shared talukaList and reattaches the adapter, which puts the taluka spinner
        // back at its first entry.
        this.spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Model_Spinner_District model_spinner_district = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                str_district = model_spinner_district.getDistrict_id();
                talukaList.clear();
                talukaList.addAll(model_spinner_district.getTalukaList());
                arrayadapter_taluka.notifyDataSetChanged();
                spinner_taluka_name.setAdapter(arrayadapter_taluka);

                // In edit mode this looks for the stored taluka every time a district is chosen. A
                // district that lacks it leaves the placeholder selected, and if an id repeats the
                // last match wins.
                if (is_update.equals("yes")) {
                    for (int i = 0; i < talukaList.size(); i++) {
                        String taluka_id = talukaList.get(i).getTaluka_id();
                        if (fld_outlet_taluka.equals(taluka_id)) {
                            if (spinner_taluka_name.getAdapter().getCount() > i) {
                                // Passing false skips the selection animation. The taluka listener
                                // still fires and updates str_taluka.
                                spinner_taluka_name.setSelection(i, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the taluka id that is sent with the request; the placeholder records
                // "0".
                Model_Spinner_Taluka model_spinner_taluka = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                str_taluka = model_spinner_taluka.getTaluka_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The spinner also fires this for its first item when it is laid out, which is the
        // placeholder, so no district request goes out until a real state is chosen.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Model_Spinner_State obj_spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                if (obj_spinner_state != null) {
                    str_state = obj_spinner_state.getState_id();

                    // Choosing the placeholder again only records "0" and leaves the district list
                    // as it was; the submit check then rejects the state.
                    if (obj_spinner_state.getState_id() != null && !obj_spinner_state.getState_id().equals("0")) {
                        get_district_taluka(str_state);
                    }
                } else {
                    // Reached only when nothing is selected. The lists are reset to the district
                    // placeholder, whose own taluka list holds only the taluka placeholder.
                    districtList.clear();
                    talukaList.clear();
                    ArrayList<Model_Spinner_Taluka> placeholderTalukaList = new ArrayList<Model_Spinner_Taluka>();
                    placeholderTalukaList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));

                    districtList.clear();
                    districtList.add(new Model_Spinner_District("0", "Select District *", placeholderTalukaList));
                    spinner_dist_name.setAdapter(arrayadapter_district);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // New dealers load states here. Edit mode loads them earlier.
        if (!is_update.equals("yes")) {
            // The connectivity check applies to new dealers only; the edit-mode call above runs
            // without it.
            if (cd.isConnectingToInternet()) {
                getState();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }


        // The three date fields share selectDate and therefore the shared calendar.
        tvDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate(tvDateOfBirth);
            }
        });

        tvDateOfAnniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate(tvDateOfAnniversary);
            }
        });


        tvEstablishedYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate(tvEstablishedYear);
            }
        });

        return rootview;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here covers the case where submit was clicked but no network error path
        // has already unregistered the receiver.
        unregisterReceiver();

    }
    /**
     * Android throws IllegalArgumentException when the receiver was never registered, for example
     * when submit was never pressed. That exception is caught and printed, so calling this twice
     * does no harm.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The DatePicker month is zero-based like Calendar.MONTH, so it goes into the calendar
     * unchanged. The result is written as dd-MM-yyyy with US locale digits.
     */
    public void selectDate(final TextView textView) {

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int eventYear, int monthOfYear, int dayOfMonth) {

                calendar.set(Calendar.YEAR, eventYear);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                textView.setText(sdf.format(calendar.getTime()));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.show();
    }

    /**
     * Requests all states with only the Auth header. The ids are added after the placeholder that
     * is already in stateList, and in edit mode the stored state is selected, which starts the
     * district and taluka restore chain.
     */
    private void getState() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..!!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/get_state",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the fragment is detached by the time the reply arrives, nothing is
                        // touched, because the adapter and toast calls need a context.
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // The list is appended to, not cleared, so the placeholder
                                    // added in onCreateView stays at index 0.
                                    stateList.add(new Model_Spinner_State(object.getString("fld_state_id"), object.getString("fld_name")));
                                    // A new adapter is built and attached for every item; only the
                                    // last one, which holds the full list, remains on the spinner.
                                    arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
                                    arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                                    spinner_state_name.setAdapter(arrayadapter_state);
                                }
                                // With an empty array only the placeholder exists, so in edit mode
                                // nothing is selected and the user must choose a state.
                                if (is_update.equals("yes")) {
                                    for (int i = 0; i < stateList.size(); i++) {
                                        String state_id = stateList.get(i).getState_id();
                                        if (state_id.equals(fld_outlet_state)) {
                                            if (spinner_state_name.getAdapter().getCount() > i) {
                                                // Unlike the district and taluka restores, this call
                                                // passes no animate flag. Either way the state
                                                // listener runs and loads that state's districts.
                                                spinner_state_name.setSelection(i);
                                            }
                                        }
                                    }
                                }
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

                return params;
            }
        };
        // 25 second timeout with Volley's default retry count and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call builds its own queue and stops it once its single request finishes, so the
        // queue's threads do not keep running.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /**
     * Sends the chosen state_id and passes the raw reply to ParseJSON_District_taluka. On failure
     * the district spinner keeps its previous list.
     */
    private void get_district_taluka(final String str_state) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/get_district_taluka",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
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
                params.put("state_id", str_state);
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
     * Rebuilds districtList only when the array is non-empty, so an empty response keeps the
     * previous districts. Each district's taluka list starts with its own "0" placeholder. Any
     * parse error leaves the list partly built and shows the invalidToken message.
     */
    private void ParseJSON_District_taluka(String Json) {

        try {
            JSONArray jsonArray = new JSONArray(Json);
            if (jsonArray.length() > 0) {
                districtList.clear();

                ArrayList<Model_Spinner_Taluka> placeholderTalukaList = new ArrayList<Model_Spinner_Taluka>();
                placeholderTalukaList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                districtList.add(new Model_Spinner_District("0", "Select District *", placeholderTalukaList));
                // Example:
                // [{"fld_dist_id":"12","fld_dist_name":"A","taluka":[{"fld_taluka_id":"7","fld_name":"B"}]}]
                // produces districts [placeholder "0", "12"], where "12" holds talukas
                // [placeholder "0", "7"].
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    JSONArray talukaArray = jsonObject.getJSONArray("taluka");
                    ArrayList<Model_Spinner_Taluka> districtTalukaList = new ArrayList<Model_Spinner_Taluka>();
                    districtTalukaList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                    for (int j = 0; j < talukaArray.length(); j++) {
                        districtTalukaList.add(new Model_Spinner_Taluka(talukaArray.getJSONObject(j).getString("fld_taluka_id"),
                                talukaArray.getJSONObject(j).getString("fld_name")));
                    }
                    districtList.add(new Model_Spinner_District(jsonObject.getString("fld_dist_id"), jsonObject.getString("fld_dist_name"),
                            districtTalukaList));
                }
            }
            // Attaching the adapter again resets the district spinner to its placeholder. The
            // district listener then fills talukaList with just the taluka placeholder.
            this.arrayadapter_district.notifyDataSetChanged();
            this.spinner_dist_name.setAdapter(this.arrayadapter_district);
            // Runs after every district load in edit mode, not only the first, and always looks
            // for the stored district id. Selecting it makes the district listener restore the
            // stored taluka.
            if (is_update.equals("yes")) {
                for (int i = 0; i < districtList.size(); i++) {
                    String district_id = districtList.get(i).getDistrict_id();
                    if (fld_outlet_district.equals(district_id)) {
                        if (spinner_dist_name.getAdapter().getCount() > i) {
                            spinner_dist_name.setSelection(i, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a progress dialog and refreshes the static trackers through getLocation, whose return
     * value is ignored. It then accepts the broadcast coordinates only if both are non-zero. If
     * either is exactly 0.0, the dialog is closed and an alert asks the user to check GPS, network
     * and permissions.
     */
    private void submit_new_outlet_details(double lat, double longitd) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();
        dialog.setCancelable(false);
       getLocation();
        if (lat != 0.0 && longitd != 0.0) {
            // pinLocation does not open its own dialog. Its callbacks dismiss the one opened above
            // through the shared field.
            pinLocation(lat, longitd);
        } else {
            dialog.dismiss();
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Unable to get Current Location.!");
            alertDialog.setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!").setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Posts the edited record with the coordinates just as the receiver got them, including 0.0
     * defaults. On success it pops back, calls utilities.truncateDatabase and stores these
     * coordinates as the new last location.
     */
    private void update_outlet_details(final double lat, final double longtd) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/update_pin_location",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                Toast.makeText(getActivity(), "Record Updated Successfully.!", Toast.LENGTH_SHORT).show();
                                // popBackStack is asynchronous, so getActivity is still usable for
                                // the preference writes that follow in the same callback.
                                getActivity().getSupportFragmentManager().popBackStack();

                                utilities.truncateDatabase();
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Stored as floats, so only about seven significant digits
                                // survive. The next request's distance check uses these rounded
                                // values.
                                editor.putFloat("lastLatitude", (float) lat);
                                editor.putFloat("lastLongitude", (float) longtd);
                                editor.commit();

                            } else if (status.equals("error")) {
                                Toast.makeText(getActivity(), "Error while updating record. Please try later", Toast.LENGTH_SHORT).show();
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
                        // A network failure also unregisters the receiver, so the next submit
                        // registers it again.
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
                // Volley calls getParams when it builds the body, so the field and view values are
                // read when the request is sent, not when it is queued.
                Map<String, String> params = new HashMap<>();

                Location lastLocation = new Location("");
                Location currentLocation = new Location("");
                currentLocation.setLatitude(lat);
                currentLocation.setLongitude(longtd);

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                lastLocation.setLatitude(sharedPreferences.getFloat("lastLatitude", 0f));
                lastLocation.setLongitude(sharedPreferences.getFloat("lastLongitude", 0f));

                // Location.distanceTo gives metres. A stored latitude of exactly 0 means no
                // earlier save, so the difference is sent as 0.0; for example, the first save on a
                // device sends "0.0".
                double differenceBetweenLocation = lastLocation.getLatitude() != 0.0 ? lastLocation.distanceTo(currentLocation) : 0.0;
                params.put("differenceByAndroid", String.valueOf(differenceBetweenLocation));

                params.put("outlet_id", fld_outlet_id);
                params.put("outlet_name", str_outlet_name);
                params.put("contact_person", str_contact_person);
                params.put("gst_no", str_gst_no);
                params.put("mobile_no", str_mobile_no);
                params.put("mobile_no2", str_mobile_no2);
                params.put("email_id", str_email);
                params.put("address", str_address);
                params.put("state", str_state);
                params.put("district", str_district);
                params.put("taluka", str_taluka);
                params.put("remark", et_remark.getText().toString());
                params.put("city", "");
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(longtd));

                // These read whichever GPSTracker getLocation last placed on Act_Home.
                params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));

                params.put("dateOfBirth", tvDateOfBirth.getText().toString());
                params.put("dateOfAnniversary", tvDateOfAnniversary.getText().toString());
                params.put("companyDetails", etTopCompanies.getText().toString());
                params.put("turnOver", etLastTurnOver.getText().toString());
                params.put("establishedyear", tvEstablishedYear.getText().toString());
                params.put("firmType", etFirmType.getText().toString());
                params.put("accountantName", etAccountantName.getText().toString());
                params.put("accountantEmail", etAccountantEmail.getText().toString());
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /*          Location Information Start                */


    private void showDialog() {
        // Opens a blocking dialog and schedules a fallback for the case where no location
        // broadcast arrives in time. The mContext captured here is the context the fallback uses
        // for its broadcast and its error toast.
        final Context mContext = getActivity();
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
                    // The check reads the shared dialog field when the delay ends. If that dialog
                    // has already been dismissed, the fallback does nothing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        // getLocation may return null. The exception that follows is caught below,
                        // where the user is told, and no broadcast is sent.
                        Location location = getLocation();
                        utilities.broadcastLocation(mContext, location.getLatitude(), location.getLongitude());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Unable to get Current Location.!", Toast.LENGTH_SHORT).show();
                }
            }
        };

        pdCanceller = new Handler();
        // Delay is locationTryTimeout times 100 ms; for example, the default of 30 gives 3
        // seconds.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 100);
    }

    /*          Location Information End                  */

    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any location broadcast cancels the pending fallback first, even when no submit is
            // waiting.
            try {
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if (callSubmitFunction) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Missing extras become 0.0, which sends the new-dealer path to its "Unable to
                    // get Current Location" alert.
                    double latitude = intent.getDoubleExtra("latitude", 0.0);
                    double longtd = intent.getDoubleExtra("longitude", 0.0);

                    // The flag is cleared only when a request is actually started. Without a
                    // connection it stays true, so a later broadcast can still submit.
                    if (cd.isConnectingToInternet()) {
                        if (is_update.equals("yes")) {
                            update_outlet_details(latitude, longtd);
                        } else {
                            submit_new_outlet_details(latitude, longtd);
                        }
                        callSubmitFunction = false;
                    }
                } else {
                    callSubmitFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Each call replaces Act_Home.gpsTracker. If the Google helper has no usable location, a new
     * helper is created and this call returns null. A location with a zero latitude or longitude
     * is asked for once more; if the helper still cannot supply one, the helper is replaced and
     * the zero-coordinate location is returned.
     */
    public Location getLocation() {
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        Location location = null;

        // Google New Location Services
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            location = Act_Home.getLocationUsingGoogleApi.getLocation();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        if (location != null) {

            if (location.getLatitude() == 0 || location.getLongitude() == 0) {
                // Google New Location Services
                if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                    location = Act_Home.getLocationUsingGoogleApi.getLocation();
                } else {
                    Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
                }
            }
        }
        return location;
    }

    /**
     * Three conditions must hold before location updates start: GPS is on, at least one of fine or
     * coarse location permission is granted, and the device is online. Without a connection
     * nothing happens and no message is shown. Any exception, including one from a null Google
     * location helper, is only printed.
     */
    public void refreshLocation(final int requestId) {

        try {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The alert that offers location settings appears only when enableGps reports
                // false.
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
                    final AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            } else if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage("Please allow location permission from setting and try again..!").setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
            } else {
                if (cd.isConnectingToInternet()) {
                    strRegistrationType = "NEW";

                    // From API 26 the receiver is registered as not exported, so broadcasts from
                    // other apps are not delivered to it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
                    }
                    // The receiver is registered before updates are requested so no broadcast is
                    // missed. Its onReceive runs on the main thread after this method returns, so
                    // callSubmitFunction is already true by the time any broadcast is handled.
                    showDialog();
                    // Resets the Google helper's shared counters before each new request for
                    // updates.
                    GetLocationUsingGoogleApi.locationCallCount = 0;
                    GetLocationUsingGoogleApi.locationRequestCount = 0;
                    GetLocationUsingGoogleApi.checkLocationForCount = true;

                    Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();
                    callSubmitFunction = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Posts a new dealer and uses the progress dialog opened by submit_new_outlet_details. There
     * are three known statuses: success, already_exists_dealer and already_exists_mobile_imei. Any
     * other status closes the dialog without a message.
     */
    private void pinLocation(final double lat, final double longitd) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/pin_location",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // getParams has already run by the time the reply arrives, so
                                // locationHistoryString was read before this truncateDatabase
                                // call.
                                utilities.truncateDatabase();

                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putFloat("lastLatitude", (float) lat);
                                editor.putFloat("lastLongitude", (float) longitd);
                                editor.commit();

                                Toast.makeText(getActivity(), "Record Inserted Successfully.!", Toast.LENGTH_SHORT).show();
                                // go to previous fragment
                                getActivity().getSupportFragmentManager().popBackStack();
                                // getCurrentFocus may return null; the resulting exception is
                                // caught so that it cannot undo the success handling above.
                                try {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if (status.equals("already_exists_dealer")) {
                                Toast.makeText(getActivity(), "Dealer already exits.....!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("already_exists_mobile_imei")) {
                                Toast.makeText(getActivity(), "Please contact admin.....!", Toast.LENGTH_SHORT).show();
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

                Location currentLocation = new Location("");
                currentLocation.setLatitude(lat);
                currentLocation.setLongitude(longitd);

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                Location lastLocation = new Location("");
                lastLocation.setLatitude(sharedPreferences.getFloat("lastLatitude", 0f));
                lastLocation.setLongitude(sharedPreferences.getFloat("lastLongitude", 0f));

                // The distance uses the broadcast coordinates, not the GPS-preferred ones chosen
                // below.
                double differenceBetweenLocation = lastLocation.getLatitude() != 0.0 ? lastLocation.distanceTo(currentLocation) : 0.0;

                params.put("locationHistoryString", utilities.getLocationRouteHistory());
                params.put("outlet_name", str_outlet_name);
                params.put("contact_person", str_contact_person);
                params.put("gst_no", str_gst_no);
                params.put("mobile_no", str_mobile_no);
                params.put("mobile_no2", str_mobile_no2);
                params.put("email_id", str_email);
                params.put("address", str_address);
                params.put("state", str_state);
                params.put("district", str_district);
                params.put("taluka", str_taluka);
                params.put("remark", et_remark.getText().toString());
                params.put("city", "");
                // Each axis is chosen on its own. For example, a GPS latitude of 18.5 with a GPS
                // longitude of 0.0 sends latitude 18.5 and the broadcast longitude.
                if (Act_Home.gpsTracker.getGPSLatitude() != 0.0) {
                    params.put("latitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                } else {
                    params.put("latitude", String.valueOf(lat));
                }

                if (Act_Home.gpsTracker.getGPSLongitude() != 0.0) {
                    params.put("longitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                } else {
                    params.put("longitude", String.valueOf(longitd));
                }
                params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                // The address is looked up from the broadcast coordinates passed to this method.
                params.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(), lat, longitd));
                params.put("differenceByAndroid", String.valueOf(differenceBetweenLocation));
                params.put("mobile_info", "");
                params.put("mobile_imei", "");

                params.put("dateOfBirth", tvDateOfBirth.getText().toString());
                params.put("dateOfAnniversary", tvDateOfAnniversary.getText().toString());
                params.put("companyDetails", etTopCompanies.getText().toString());
                params.put("turnOver", etLastTurnOver.getText().toString());
                params.put("establishedyear", tvEstablishedYear.getText().toString());
                params.put("firmType", etFirmType.getText().toString());
                params.put("accountantName", etAccountantName.getText().toString());
                params.put("accountantEmail", etAccountantEmail.getText().toString());

                params.put("followUpDate", etFollowUpDate.getText().toString());
                // The follow-up spinner always holds three entries, so a selected item exists even
                // though the row is hidden in edit mode.
                params.put("followUpType", spFollowType.getSelectedItem().toString());

                params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
                params.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));
                return params;
            }
        };
        // No automatic resend: a reply that comes after the timeout must not add the dealer twice.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }



    @Override
    public void onResume() {
        // The background hook runs before super.onResume, and on pause the matching hook runs
        // before super.onPause.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    /**
     * These strings are added to the follow-up spinner in the order Visit, Phone, Mail, and the
     * chosen one is sent to the server as followUpType.
     */
    public static class FOLLOWUP_TYPE {
        public static String Visit = "Visit";
        public static String Phone = "Phone";
        public static String Mail = "Mail";

    }
}
