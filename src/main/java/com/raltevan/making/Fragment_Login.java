/*
 * Shows a login form and checks that both fields are filled and the device is online. It then
 * posts the credentials and a device-description string to the server's Login/user_login endpoint
 * through a one-shot Volley queue. onCreateView wires the button, asks for any runtime permissions
 * not yet granted, and builds the device string in getMobileInfo, so that string exists before any
 * sign-in can run. On a "success" reply the user's details are written to the "RalteVan" shared
 * preferences and the host activity is replaced by Act_Home; Dealer accounts store fewer keys than
 * other user types, and other statuses only show a toast.
 */
package com.raltevan.making;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.activity.Act_Home;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.GetLocationUsingGoogleApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Login extends Fragment {
    View rootView;
    Button btnLogin;
    EditText etUsername, etPassword;
    /**
     * str_username and str_password hold the trimmed field values captured in sign_in, and
     * getParams reads them when Volley builds the request body; user_type is set from the reply
     * only on a success status.
     */
    String str_username, str_password, user_type;
    ProgressDialog dialog;
    Class_ConnectionDetector cd;
    ArrayList<HashMap<String, Object>> MyArrList_Login;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Each piece of the device description starts as an empty string, so a step in getMobileInfo
     * that throws before assigning leaves its part empty instead of inserting null; firebaseToken
     * is filled later by an asynchronous callback.
     */
    private String mobileInfo = "", model = "", apkVersion = "", apiVersion = "", sdkVersion = "", firebaseToken = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.xml_login, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        MyArrList_Login = new ArrayList<>();
        init();
        // This runs on every view creation, but only permissions not yet granted are requested, so
        // when all are granted no dialog appears.
        allowPermissions();
        // Runs here so mobileInfo is already built by the time a button press reaches getParams.
        getMobileInfo();
        return rootView;
    }

    private void init() {
        etPassword = rootView.findViewById(R.id.etPassword);
        etUsername = rootView.findViewById(R.id.etUsername);
        btnLogin = rootView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_in();
            }
        });
    }

    /**
     * Checks run in order: an empty username is reported first, then an empty password; because of
     * trim, a field of only spaces counts as empty. When the connection check returns false, this
     * method itself shows nothing and sends nothing.
     */
    public void sign_in() {
        str_username = etUsername.getText().toString().trim();
        str_password = etPassword.getText().toString().trim();
        if (str_username.length() == 0)
            Toast.makeText(getActivity(), "Please Enter Username", Toast.LENGTH_LONG).show();
        else if (str_password.length() == 0)
            Toast.makeText(getActivity(), "Please Enter Password", Toast.LENGTH_LONG).show();
        else if (cd.isConnectingToInternet()) {
            LoginUser();
        }
    }

    private void LoginUser() {
        // The dialog cannot be cancelled, so it covers the screen until the response or error
        // callback dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        // The application context is taken before the request is sent so the toasts and preference
        // writes in the response callback have a context even if the fragment is detached by then.
        Context context = getActivity().getApplicationContext();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Login/user_login",
                response -> {
                    // The session the server issues is kept even when this screen has left its
                    // activity (e.g. the phone was rotated); only the screen's part is skipped.
                    if (getActivity() != null) dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without a "status" key throws JSONException and ends in the
                        // catch below with the generic error toast.
                        String status = jsonObject.getString("status");
                        boolean isAttend = false;
                        String attend_date = "";
                        // These defaults of 1 are overwritten only for a non-Dealer success; the
                        // Dealer save path does not store the location keys at all.
                        int minLocationRadius = 1;
                        int minLocationCheckCount = 1;
                        int locationTryTimeout = 1;
                        double lastLatitude = 1;
                        double lastLongitude = 1;
                        String userId = "";
                        String userName = "";
                        String userType = "";
                        String authKey = "";
                        // This check stands apart from the chain below, and "user_already_login"
                        // matches none of the later branches, so this toast is the only reaction
                        // to it.
                        if (status.equals("user_already_login")) {
                            Toast.makeText(context, "Login could not be possible. Another user is already logged in with this credentials..!", Toast.LENGTH_LONG).show();
                        }
                        if (status.equals("success")) {
                            user_type = jsonObject.getString("user_type");
                        }
                        // For a non-Dealer success, every key read here is required; a missing or
                        // non-numeric one throws before the editor is created, so nothing is saved
                        // and no navigation happens.
                        if (status.equals("success") && !user_type.equals("Dealer")) {
                            userId = jsonObject.getString("user_id");
                            userName = jsonObject.getString("user_name");
                            userType = jsonObject.getString("user_type");
                            authKey = jsonObject.getString("authKey");
                            minLocationRadius = jsonObject.getInt("minLocationRadius");
                            minLocationCheckCount = jsonObject.getInt("minLocationCheckCount");
                            lastLatitude = jsonObject.getDouble("lastLatitude");
                            lastLongitude = jsonObject.getDouble("lastLongitude");
                            locationTryTimeout = jsonObject.getInt("locationTryTimeout");
                            // The radius and check count go straight into static fields of
                            // GetLocationUsingGoogleApi, so they take effect at once, and they are
                            // also persisted below.
                            GetLocationUsingGoogleApi.MIN_LOCATION_RADIUS = minLocationRadius;
                            GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT = minLocationCheckCount;
                            // attend_date is set to today's local date in dd-MM-yyyy only when the
                            // reply carries inPunch; without it, attend_date stays empty and
                            // isAttend stays false. For example, an inPunch of " true " trims to
                            // "true" and sets isAttend.
                            if (jsonObject.has("inPunch")) {
                                String inPunch = jsonObject.getString("inPunch");
                                if (inPunch != null && inPunch.trim().equals("true")) {
                                    isAttend = true;
                                } else {
                                    isAttend = false;
                                }
                                Calendar c = Calendar.getInstance();
                                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                                attend_date = df.format(c.getTime());
                            }
                        } else if (status.equals("success") && user_type.equals("Dealer")) {
                            userId = jsonObject.getString("user_id");
                            userName = jsonObject.getString("user_name");
                        }
                        // commit writes to disk synchronously, so the values are stored before
                        // Act_Home is started.
                        if (status.equals("success") && !user_type.equals("Dealer")) {
                            SharedPreferences.Editor editor = context.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).edit();
                            editor.putString("user_id", userId);
                            editor.putString("user_name", userName);
                            editor.putString("user_type", userType);
                            editor.putBoolean("isAttend", isAttend);
                            editor.putString("attend_date", attend_date);
                            editor.putBoolean("is_login", true);
                            editor.putInt("minLocationRadius", minLocationRadius);
                            editor.putInt("minLocationCheckCount", minLocationCheckCount);
                            editor.putInt("locationTryTimeout", locationTryTimeout);
                            editor.putFloat("lastLatitude", (float) lastLatitude);
                            editor.putFloat("lastLongitude", (float) lastLongitude);
                            // The typed login name is kept, and any stored "userPassword" entry is
                            // removed.
                            editor.putString("userLoginName", str_username);
                            editor.remove("userPassword");
                            editor.putString("authorisationKey", authKey);
                            editor.commit();
                            // If the fragment has been detached, the session is still saved but
                            // the screen change is skipped.
                            if (getActivity() == null) return;
                            Intent intent = new Intent(getActivity(), Act_Home.class);
                            startActivity(intent);
                            // Finishing the login activity means Back from the home screen does
                            // not return to it.
                            getActivity().finish();
                        } else if (status.equals("success") && user_type.equals("Dealer")) {
                            SharedPreferences.Editor editor = context.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).edit();
                            editor.putString("user_id", userId);
                            editor.putString("user_name", userName);
                            editor.putString("user_type", user_type);
                            editor.putBoolean("isAttend", isAttend);
                            editor.putString("attend_date", attend_date);
                            editor.putBoolean("is_login", true);
                            editor.putString("user_type", user_type);
                            editor.putString("user_type", user_type);
                            editor.putString("userLoginName", str_username);
                            editor.remove("userPassword");
                            editor.commit();
                            if (getActivity() == null) return;
                            Intent intent = new Intent(getActivity(), Act_Home.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else if (status.equals("invalid_user")) {
                            Toast.makeText(context, "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                        } else if (status.equals("error")) {
                            Toast.makeText(context, "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                        } else if (status.equals("deactive_user")) {
                            Toast.makeText(context, "Account Activation is required by Admin.!!", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            // Unlike the success path, a failure while detached does nothing at all, not even
            // dismissing the dialog.
            if (getActivity() == null) return;
            dialog.dismiss();
            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("username", str_username);
                param.put("password", str_password);
                param.put("mobileInfo", mobileInfo);
                return param;
            }
        };
        // 25 seconds per attempt; DefaultRetryPolicy retries up to its default count and grows the
        // timeout by the default backoff multiplier on each retry.
        int socketTimeout = 25000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        // A new queue is made for each login, and the finished listener stops it once this single
        // request completes so its threads do not linger.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);


    }

    /**
     * Checks call, storage read/write and fine/coarse location, then sends all missing ones in a
     * single request under REQUEST_ID_MULTIPLE_PERMISSIONS.
     */
    private void allowPermissions() {
        int callpermisssion = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        int readpermisssion = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writepermisssion = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int fine_location_permission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse_location_permission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readpermisssion != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writepermisssion != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (callpermisssion != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (fine_location_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (coarse_location_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Concatenates model, app version, API level and OS release into mobileInfo, each in its own
     * try block so one failure leaves only that part empty. For example, manufacturer "Foo" with
     * model "Foo 5", app version "2.0", API 30 and release "11" gives "MODEL_Foo
     * 5#APK_2.0#API_30#OS_11".
     */
    public void getMobileInfo() {
        try {
            final String manufacturer = Build.MANUFACTURER;
            final String model = android.os.Build.MODEL;
            // When the model string already begins with the manufacturer name, the name is not
            // repeated; otherwise the two are joined by a space.
            if (model.startsWith(manufacturer)) {
                this.model = "MODEL_" + model;
            } else {
                this.model = "MODEL_" + manufacturer + " " + model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            apkVersion = "#APK_" + info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            apiVersion = "#API_" + Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The token arrives asynchronously and is stored only in firebaseToken; the mobileInfo
            // string built below does not wait for it or include it.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            firebaseToken = task.getResult();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sdkVersion = "#OS_" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mobileInfo = this.model + apkVersion + apiVersion + sdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls ClassGlobal with the host activity on every resume, before the superclass handler
     * runs.
     */
    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    /**
     * The matching ClassGlobal call on every pause, also made before the superclass handler.
     */
    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
