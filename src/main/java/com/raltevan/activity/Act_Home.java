/*
 * Home screen: it hosts a navigation drawer, swaps menu screens into one content frame, and runs
 * the attendance punch flow. Drawer rows call replaceFragment, which empties the back stack first,
 * so onBack usually sees one entry and relaunches home from it. A punch runs from a row tap
 * through GPS and permission checks to refreshLocation. That method registers
 * localBroadcastReceiver and starts a timed progress dialog. The first location broadcast then
 * calls add_in_out_details, whose success flips the saved isAttend flag and relaunches the
 * activity. Login, punch and organization data live in the "RalteVan" preferences and the
 * SharedPreferencesGlobal cache.
 */
package com.raltevan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.making.FragmentLeave;
import com.raltevan.making.FragmentLeaveList;
import com.raltevan.making.Fragment_About_US;
import com.raltevan.making.Fragment_Category_Product;
import com.raltevan.making.Fragment_Contact_Us;
import com.raltevan.making.Fragment_Dealer_Registration;
import com.raltevan.making.Fragment_Edit_Farmer;
import com.raltevan.making.Fragment_Enquiry;
import com.raltevan.making.Fragment_ExpenseList;
import com.raltevan.making.Fragment_Expense_Master;
import com.raltevan.making.Fragment_Gallery;
import com.raltevan.making.Fragment_Login;
import com.raltevan.making.Fragment_Notifications;
import com.raltevan.making.Fragment_Pin_Location;
import com.raltevan.making.Fragment_PlaceOrderAddProducts;
import com.raltevan.model.BaseRetroResponse;
import com.raltevan.model.RefreshAllowData;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.GPSTracker;
import com.raltevan.utils.GetLocationUsingGoogleApi;
import com.raltevan.utils.MyRetofit;
import com.raltevan.utils.SharedPreferencesGlobal;
import com.raltevan.utils.UpdateMobileInfo;
import com.raltevan.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The public static fields drawer, gpsTracker, getLocationUsingGoogleApi, Flag and refMinutes are
 * visible to other classes. Each onCreate replaces the first three with objects bound to the new
 * instance and resets Flag to 0.
 */
public class Act_Home extends AppCompatActivity {
    /**
     * One request code serves both allowPermissions and requestNotificationPermission, so the
     * answers to both prompts come back under this same value.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x01;
    /**
     * Passed to enableGps when the dealer row opens the pin-location screen; the farmer and punch
     * rows pass 999 instead.
     */
    public final static int REQUEST_ID = 111;
    AppBarLayout ll_appbar;
    LinearLayout ll_menu;
    private ProgressDialog dialog;
    private Handler pdCanceller;
    Class_ConnectionDetector cd;
    public static GPSTracker gpsTracker;
    TableRow tr_home, tr_products, tr_farmer, tr_expenses_master, trSalesOrder, trUserGuide, trEnquiry, tr_login, trLeaveList, trLeave, tr_expenses_list, tr_contactus;
    TableRow tr_in_out, tr_notifications, tr_about_us, tr_dealer_enquiry, tr_gallery;
    TextView tv_logo, tv_in_out, tv_login;
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;
    /**
     * Last fix copied in by getLocation. A 0 in either coordinate counts as no fix yet and makes
     * getLocation try a second time.
     */
    double latitude = 0, longitude = 0;
    public static DrawerLayout drawer;
    View view_home, viewSalesOrder, view_farmer, view_expenses_master, viewLeaveList, viewLeave, viewGuide, view_dealer_enquiry;
    View view_contactus, view_in_out, view_notifications, view_about_us, view_expenses_list;
    /**
     * authKey is read once in onCreate. It is sent as the Auth header of a punch and passed to the
     * logout call, so later preference changes do not reach this instance.
     */
    String authKey = "", user_name, user_type, user_id;
    String attend_date;
    /**
     * callAddInOutFunction is set true by refreshLocation and cleared by the first location
     * broadcast, so each refresh produces at most one punch request.
     */
    boolean isAttend, isFarmer, callAddInOutFunction = false, is_login = false;
    /**
     * progressRunnable and pdCanceller are shared by onPostCreate (mobile-info upload) and
     * showDialog (location timeout). The later assignment replaces the earlier one, and
     * localBroadcastReceiver removes whichever runnable is current.
     */
    private Runnable progressRunnable;
    WebView wvHome, wvUserGuide;
    float fontSize;
    /**
     * When Flag is 0, onRestart relaunches a fresh home. Rows whose screens should survive a
     * restart set it to 1, and onCreate puts it back to 0.
     */
    public static int Flag = 0;
    Utilities utilities;
    /**
     * Read from preferences with a default of 30. showDialog multiplies it by 100, so the default
     * waits 3000 ms before the timeout fallback.
     */
    int locationTryTimeout;
    private String mobileInfo = "";
    private String model = "";
    private String apkVersion = "";
    private String apiVersion = "";
    private String sdkVersion = "";
    private String firebaseToken = "";
    /**
     * Filled asynchronously by getRefreshmentData and stays 0 until a successful reply arrives.
     */
    public static int refMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_home);
        Flag = 0;
        requestNotificationPermission();
        cd = new Class_ConnectionDetector(this);
        getMobileInfo();
        ImageView ivlogo = findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);
        // checkUpdate and getRefreshmentData only start asynchronous requests; their results land
        // later, after the rest of onCreate has built the menu.
        checkUpdate();
        getRefreshmentData();

        // Titles follow back stack changes, so updateActionBarTitle also runs after a pop, not
        // only after replaceFragment. An empty content frame leaves the title as it is.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // GET TOP FRAGMENT IN BACK STACK
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (currentFragment != null) {
                    updateActionBarTitle(currentFragment);
                }
            }
        });
        drawer = findViewById(R.id.drawer_layout);
        // All user and punch state comes from the "RalteVan" preferences. Missing keys give empty
        // strings, false, or 30 for locationTryTimeout, which is the logged-out, not-punched
        // state.
        SharedPreferences preferences = getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        user_name = preferences.getString("user_name", "");
        is_login = preferences.getBoolean("is_login", false);
        user_type = preferences.getString("user_type", "");
        isAttend = preferences.getBoolean("isAttend", false);
        attend_date = preferences.getString("attend_date", "");
        authKey = preferences.getString("authorisationKey", "");
        locationTryTimeout = preferences.getInt("locationTryTimeout", 30);
        // Both location helpers are built before getLocation, which reads the static
        // getLocationUsingGoogleApi. With no fix yet, latitude and longitude stay 0 and a new
        // helper is created.
        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, Act_Home.this);
        gpsTracker = new GPSTracker(Act_Home.this);
        utilities = new Utilities(Act_Home.this);
        getLocation();
        ll_menu = findViewById(R.id.ll_menu);
        tv_logo = findViewById(R.id.tv_logo);
        ll_menu.setVisibility(View.VISIBLE);
        // From API 26 on, the receiver is registered through ApiCompat with RECEIVER_EXPORTED;
        // older versions use the two-argument registerReceiver. onDestroy unregisters it in both
        // cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApiCompat.registerReceiver(Act_Home.this, notificationBroadcastReceiver, new IntentFilter(""), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(notificationBroadcastReceiver, new IntentFilter(""));
        }
        // The menu button toggles the left drawer. replaceFragment closes the drawer on the same
        // edge after each menu choice.
        ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        ll_appbar = findViewById(R.id.ll_appbar);
        ll_appbar.setElevation(0f);
        NavigationView navigationView = findViewById(R.id.nav_view);
        TextView tv_navUserName = navigationView.findViewById(R.id.tv_navUserName);
        TextView tvVersion = navigationView.findViewById(R.id.tvVersion);
        // The version label in the drawer shows "V " plus versionName. If the package lookup
        // fails, the label keeps its layout text.
        try {
            PackageInfo pInfo = null;
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText("V " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The user name is shown only when it is non-blank; otherwise the drawer keeps its default
        // text.
        if (user_name != null && user_name.trim().length() > 0) {
            tv_navUserName.setText(user_name);
        }
        tr_home = navigationView.findViewById(R.id.tr_home);
        tr_products = navigationView.findViewById(R.id.tr_products);
        tr_dealer_enquiry = navigationView.findViewById(R.id.tr_dealer_enquiry);
        tr_farmer = navigationView.findViewById(R.id.tr_farmer);
        tr_expenses_master = navigationView.findViewById(R.id.tr_expenses_master);
        tr_login = navigationView.findViewById(R.id.tr_login);
        tr_contactus = navigationView.findViewById(R.id.tr_contactus);
        tr_in_out = navigationView.findViewById(R.id.tr_in_out);
        tr_notifications = navigationView.findViewById(R.id.tr_notifications);
        tr_about_us = navigationView.findViewById(R.id.tr_about_us);
        tr_gallery = navigationView.findViewById(R.id.tr_gallery);
        tr_expenses_list = navigationView.findViewById(R.id.tr_expenses_list);
        trUserGuide = navigationView.findViewById(R.id.trUserGuide);
        trEnquiry = navigationView.findViewById(R.id.trEnquiry);
        trSalesOrder = navigationView.findViewById(R.id.trSalesOrder);
        trLeaveList = navigationView.findViewById(R.id.trLeaveList);
        trLeave = navigationView.findViewById(R.id.trLeave);

        view_home = navigationView.findViewById(R.id.view_home);
        view_dealer_enquiry = navigationView.findViewById(R.id.view_dealer_enquiry);
        view_farmer = navigationView.findViewById(R.id.view_farmer);
        view_expenses_master = navigationView.findViewById(R.id.view_expenses_master);
        viewLeaveList = navigationView.findViewById(R.id.viewLeaveList);
        viewLeave = navigationView.findViewById(R.id.viewLeave);
        view_contactus = navigationView.findViewById(R.id.view_contact_us);
        view_in_out = navigationView.findViewById(R.id.view_in_out);
        view_notifications = navigationView.findViewById(R.id.view_notification);
        view_about_us = navigationView.findViewById(R.id.view_about_us);
        view_expenses_list = navigationView.findViewById(R.id.view_expenses_list);
        tv_login = navigationView.findViewById(R.id.tv_login);
        tv_in_out = navigationView.findViewById(R.id.tv_in_out);
        view_in_out = navigationView.findViewById(R.id.view_in_out);
        viewSalesOrder = navigationView.findViewById(R.id.viewSalesOrder);
        viewGuide = navigationView.findViewById(R.id.viewGuide);
        // dateTime is today's date as dd-MM-yyyy at the moment onCreate runs; the farmer row's
        // listener reuses this captured value rather than rereading the clock.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String dateTime = df.format(calendar.getTime());
        // A punch-in counts only on the day it was made. If attend_date is an earlier day, the
        // label reads IN PUNCH and isAttend is written back as false. Example: isAttend true with
        // attend_date from the day before gives IN PUNCH and a stored false.
        if (isAttend && dateTime.equals(attend_date)) {
            tv_in_out.setText("OUT PUNCH");
        } else {
            tv_in_out.setText("IN PUNCH");
            isAttend = false;
            SharedPreferences sharedPreferences = getSharedPreferences("RalteVan", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isAttend", false);
            editor.commit();
        }
        // JavaScript is enabled on the home page, and MyWebViewClient catches its link taps so
        // that they stay inside the app.
        wvHome = findViewById(R.id.webviewHome);
        WebSettings webSettings = wvHome.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvHome.setWebViewClient(new MyWebViewClient());
        // getDimension returns pixels as a float; the cast truncates it to a whole font size, for
        // example 15.75 becomes 15.
        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);
        // The cached home HTML is Base64-encoded and loaded with the "base64" encoding, so
        // characters such as '#' or '%' in it need no escaping. With no cached text, the
        // organization details are fetched; the reply fills the cache and reloads this view.
        String explodeData = SharedPreferencesGlobal.getInstance(getApplicationContext()).getHomeData();
        if (explodeData != null && !explodeData.isEmpty()) {
            String encodedData = Base64.encodeToString(explodeData.getBytes(), Base64.NO_PADDING);
            if (encodedData != null && !encodedData.isEmpty()) {
                wvHome.loadData(encodedData, "text/html; charset=utf-8", "base64");
            } else {
                if (cd.isConnectingToInternet()) {
                    getOrganizationDetails();
                }
            }
        } else {
            getOrganizationDetails();
        }
        // Sales order, leave and enquiry set Flag to 1 so their screen survives a restart. The
        // rows that set 0 fall back to a fresh home when the activity is restarted.
        trSalesOrder.setOnClickListener(view -> {
            Flag = 1;
            Fragment fragment = new Fragment_PlaceOrderAddProducts();
            replaceFragment(fragment);
        });
        // The user guide opens a dialog instead of a fragment, so the drawer is closed here rather
        // than by replaceFragment.
        trUserGuide.setOnClickListener(view -> {
            Flag = 0;
            if (drawer != null) {
                drawer.closeDrawer(Gravity.LEFT);
            }
            showUserGuideDialog();
        });
        trLeave.setOnClickListener(view -> {
            Flag = 1;
            Fragment fragment = new FragmentLeave();
            replaceFragment(fragment);
        });
        trLeaveList.setOnClickListener(view -> {
            Flag = 0;
            Fragment fragment = new FragmentLeaveList();
            replaceFragment(fragment);
        });
        tr_expenses_list.setOnClickListener(view -> {
            Flag = 0;
            Fragment fragment = new Fragment_ExpenseList();
            replaceFragment(fragment);
        });
        trEnquiry.setOnClickListener(view -> {
            Flag = 1;
            Fragment fragment = new Fragment_Enquiry();
            replaceFragment(fragment);
        });
        tr_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Fragment fragment = new Fragment_Category_Product();
                replaceFragment(fragment);
            }
        });
        // The home row toggles the drawer, then relaunches Act_Home and finishes this instance.
        // This drops any open screen, rereads all preferences and resets Flag in the new onCreate.
        tr_home.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
                ll_menu.setVisibility(View.VISIBLE);
                Intent intent = new Intent(Act_Home.this, Act_Home.class);
                startActivity(intent);
                finish();
            }
        });
        // An empty user_type opens dealer registration directly, with no GPS check. Any other type
        // goes through openPinLocationFragment, which needs GPS on and a location permission. Both
        // screens get type "Dealer" and replace a cleared back stack.
        tr_dealer_enquiry.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                Flag = 1;
                drawer.closeDrawer(Gravity.LEFT);
                Bundle bundle = new Bundle();
                bundle.putString("type", "Dealer");
                if (user_type.equals("")) {
                    Fragment_Dealer_Registration dealer_registration = new Fragment_Dealer_Registration();
                    dealer_registration.setArguments(bundle);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, dealer_registration);
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else {
                    Fragment_Pin_Location pin_location = new Fragment_Pin_Location();
                    pin_location.setArguments(bundle);
                    openPinLocationFragment(pin_location, REQUEST_ID);
                }
            }
        });
        tr_farmer.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                Flag = 1;
                // isAttend is reread here because a punch made since onCreate changes the stored
                // value. The checks below mirror the punch row: GPS on first, then fine or coarse
                // location granted.
                SharedPreferences preferences = getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                isAttend = preferences.getBoolean("isAttend", false);
                drawer.closeDrawer(Gravity.LEFT);
                try {
                    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!isGPSEnabled) {
                        // When enableGps returns false, a fallback dialog is built that offers the
                        // system location settings. Nothing else happens until the user taps the
                        // row again.
                        boolean isDialogShowed = getLocationUsingGoogleApi.enableGps(Act_Home.this, 999);
                        if (!isDialogShowed) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            final String message = "Your GPS seems to be disabled, do you want to enable it?";
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    startActivity
                                                            (new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_FINE_LOCATION);
                        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                        // Blocked only when both fine and coarse location are denied; a grant for
                        // either one is enough to continue.
                        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED && ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
                            new android.app.AlertDialog.Builder(Act_Home.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })
                                    .show();
                        } else {
                            // Someone punched in today gets the farmer form. Otherwise they are
                            // offered an IN punch, which runs the same refreshLocation flow as the
                            // punch row. The date compared here is the one captured at onCreate.
                            if (isAttend && dateTime.equals(attend_date)) {
                                Fragment fragment = new Fragment_Edit_Farmer();
                                replaceFragment(fragment);
                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // isFarmer is set true on this path and false on the
                                                // punch row; both then start the same location
                                                // refresh.
                                                isFarmer = true; //For in
                                                refreshLocation();

                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                                builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                        .setNegativeButton("Close", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Blocked while punched in: isAttend true maps to "Out", and only a toast is shown. The
        // expense form opens only when no punch is active.
        tr_expenses_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;
                SharedPreferences preferences = getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                isAttend = preferences.getBoolean("isAttend", false);
                String type = isAttend ? "Out" : "In";
                if (type.equals("Out")) {
                    Toast.makeText(Act_Home.this, "You need to OUT punch before filling expense form..!", Toast.LENGTH_LONG).show();
                } else {
                    Fragment fragment = new Fragment_Expense_Master();
                    replaceFragment(fragment);
                }
            }
        });
        tr_login.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                Flag = 1;
                // is_login comes from onCreate, so a login made in Fragment_Login changes this
                // branch only after the activity is recreated.
                if (is_login) {
                    /*Logout*/
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // userLoggedOut is passed authKey before the preferences are
                                    // wiped. It returns at once while its request runs, and this
                                    // instance finishes right after the relaunch starts.
                                    userLoggedOut();
                                    SharedPreferences sharedPreferences = getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Logout clears every key in the "RalteVan" preferences,
                                    // including the auth key and punch state. The relaunch then
                                    // rebuilds the menu in the logged-out layout.
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(Act_Home.this, Act_Home.class);
                                    startActivity(intent);
                                    finish();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                    builder.setMessage("Are you sure to logout?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                } else {
                    Fragment fragment = new Fragment_Login();
                    replaceFragment(fragment);
                }

            }

        });
        tr_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Fragment fragment = new Fragment_Contact_Us();
                replaceFragment(fragment);
            }
        });
        tr_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Fragment fragment = new Fragment_About_US();
                replaceFragment(fragment);
            }
        });
        tr_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Fragment fragment = new Fragment_Notifications();
                replaceFragment(fragment);
            }
        });
        tr_in_out.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Setting Flag to 1 keeps this activity from relaunching itself in onRestart while
                // the GPS settings screen or the location dialog is in front.
                Flag = 1;
                SharedPreferences preferences = getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                isAttend = preferences.getBoolean("isAttend", false);
                drawer.closeDrawer(Gravity.LEFT);
                try {
                    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!isGPSEnabled) {
                        boolean isDialogShowed = getLocationUsingGoogleApi.enableGps(Act_Home.this, 999);
                        if (!isDialogShowed) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            final String message = "Your GPS seems to be disabled, do you want to enable it?";
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    startActivity
                                                            (new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_FINE_LOCATION);
                        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED && ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
                            new android.app.AlertDialog.Builder(Act_Home.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })
                                    .show();
                        } else {
                            // type is "Out" when isAttend is true and "In" otherwise. The
                            // confirmation text uses it, and add_in_out_details sends "2" or "1"
                            // for the same flag.
                            String type = isAttend ? "Out" : "In";
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            isFarmer = false;
                                            refreshLocation();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            builder.setMessage("Are you sure you want to " + type + "?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        tr_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Fragment fragment = new Fragment_Gallery();
                replaceFragment(fragment);
            }
        });
        // Menu visibility follows is_login as read at onCreate; rows not named in a branch keep
        // their layout visibility. A logged-in user sees the guide dialog automatically only until
        // SharedPreferencesGlobal records it as shown.
        if (is_login) {
            boolean isUserDataShown = SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsUserguidelinedataShown();
            if (!isUserDataShown) {
                showUserGuideDialogFirstTime();
            }
            tv_login.setText("LOGOUT");
            tr_farmer.setVisibility(View.VISIBLE);
            view_farmer.setVisibility(View.VISIBLE);
            tr_expenses_master.setVisibility(View.VISIBLE);
            view_expenses_master.setVisibility(View.VISIBLE);
            tr_in_out.setVisibility(View.VISIBLE);
            view_in_out.setVisibility(View.VISIBLE);
            tr_dealer_enquiry.setVisibility(View.VISIBLE);
            view_dealer_enquiry.setVisibility(View.VISIBLE);
            trLeave.setVisibility(View.VISIBLE);
            trLeaveList.setVisibility(View.VISIBLE);
            viewLeave.setVisibility(View.VISIBLE);
            viewLeaveList.setVisibility(View.VISIBLE);
            trUserGuide.setVisibility(View.VISIBLE);
            viewGuide.setVisibility(View.VISIBLE);
        } else {
            tv_login.setText("LOGIN");
            tr_farmer.setVisibility(View.GONE);
            view_farmer.setVisibility(View.GONE);
            tr_expenses_master.setVisibility(View.GONE);
            view_expenses_master.setVisibility(View.GONE);
            tr_expenses_list.setVisibility(View.GONE);
            view_expenses_list.setVisibility(View.GONE);
            tr_in_out.setVisibility(View.GONE);
            view_in_out.setVisibility(View.GONE);
            tr_dealer_enquiry.setVisibility(View.GONE);
            view_dealer_enquiry.setVisibility(View.GONE);
            trSalesOrder.setVisibility(View.GONE);
            viewSalesOrder.setVisibility(View.GONE);
            trUserGuide.setVisibility(View.GONE);
            viewGuide.setVisibility(View.GONE);
            viewLeave.setVisibility(View.GONE);
            viewLeaveList.setVisibility(View.GONE);
            trLeave.setVisibility(View.GONE);
            trLeaveList.setVisibility(View.GONE);
        }
        // Both permission prompts at start use REQUEST_ID_MULTIPLE_PERMISSIONS; allowPermissions
        // asks only for what is still missing.
        allowPermissions();
        Bundle data = getIntent().getExtras();
        // A launch from a notification tap opens the notifications list (not again on a recreate).
        if (savedInstanceState == null && data != null && data.getBoolean("fromNotifications", false)) {
            Fragment fragment = new Fragment_Notifications();
            replaceFragment(fragment);
        }
    }

    /**
     * Same dialog as showUserGuideDialog, except that the guide is marked as shown before it is
     * displayed, so the automatic prompt in onCreate does not come back.
     */
    private void showUserGuideDialogFirstTime() {
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_userguide_view, null, false);

        wvUserGuide = dialogView.findViewById(R.id.wvUserGuide);
        ImageView ivClose = dialogView.findViewById(R.id.ivClose);

        WebSettings webSettings = wvUserGuide.getSettings();
        // File access, plugins, zoom and JavaScript are enabled for the guide page, and a
        // WebChromeClient is attached for its scripts.
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        wvUserGuide.setWebChromeClient(new WebChromeClient());

        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);

        // The cached guideline HTML is shown Base64-encoded, as on the home page. With an empty
        // cache, getOrganizationDetails fetches it and reloads wvUserGuide, which this method has
        // just assigned.
        String explodeData = SharedPreferencesGlobal.getInstance(this).getUserGuidelineData();
        if (explodeData != null && !explodeData.isEmpty()) {
            String encodedData = Base64.encodeToString(explodeData.getBytes(), Base64.NO_PADDING);
            if (encodedData != null && !encodedData.isEmpty()) {
                wvUserGuide.loadData(encodedData, "text/html; charset=utf-8", "base64");
            } else {
                if (cd.isConnectingToInternet()) {
                    getOrganizationDetails();
                }
            }
        } else {
            getOrganizationDetails();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // Prevent dismiss on button click
        builder.setCancelable(false);

        // With cancel turned off, back presses and outside taps leave the dialog open; the close
        // icon is the only way to dismiss it.
        final AlertDialog alertDialog = builder.create();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserguidelinedataShown(true);
        alertDialog.show();
    }

    /**
     * Opened from the guide row. Each call builds a new dialog and WebView and makes wvUserGuide
     * point at it. The shown flag is left untouched.
     */
    private void showUserGuideDialog() {
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_userguide_view, null, false);

        wvUserGuide = dialogView.findViewById(R.id.wvUserGuide);
        ImageView ivClose = dialogView.findViewById(R.id.ivClose);

        WebSettings webSettings = wvUserGuide.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        wvUserGuide.setWebChromeClient(new WebChromeClient());

        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);

        String explodeData = SharedPreferencesGlobal.getInstance(this).getUserGuidelineData();
        if (explodeData != null && !explodeData.isEmpty()) {
            String encodedData = Base64.encodeToString(explodeData.getBytes(), Base64.NO_PADDING);
            if (encodedData != null && !encodedData.isEmpty()) {
                wvUserGuide.loadData(encodedData, "text/html; charset=utf-8", "base64");
            } else {
                if (cd.isConnectingToInternet()) {
                    getOrganizationDetails();
                }
            }
        } else {
            getOrganizationDetails();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // Prevent dismiss on button click
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds mobileInfo from model, APK, API and OS parts. Example: manufacturer "Foo", model "Bar
     * 2" and API 33 give "MODEL_Foo Bar 2#APK_" plus versionName, "#API_33" and "#OS_" plus the
     * release. Each part stays empty if its own step throws.
     */
    public void getMobileInfo() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // A model name that already starts with the manufacturer is not prefixed again.
            // Example: manufacturer "Foo" with model "Foo X" gives "MODEL_Foo X", not "MODEL_Foo
            // Foo X".
            if (model.startsWith(manufacturer)) {
                this.model = "MODEL_" + model;
            } else {
                this.model = "MODEL_" + manufacturer + " " + model;
            }
        } catch (Exception e) {
            // handle exception
            e.printStackTrace();
        }

        try {
            apkVersion = "#APK_" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // handle exception
            e.printStackTrace();
        }


        try {
            apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            // handle exception
            e.printStackTrace();
        }

        try {
            // The messaging token arrives asynchronously and is kept in firebaseToken only on
            // success. mobileInfo is assembled below, before this callback can run, so the token
            // is never part of it.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }

                            // Get new FCM registration token
                            firebaseToken = task.getResult();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*current version os code*/

        try {
            sdkVersion = "#OS_" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            // handle exception
            e.printStackTrace();
        }

        /*Mobile Info*/
        try {
            mobileInfo = model + apkVersion + apiVersion + sdkVersion;
        } catch (Exception e) {
            // handle exception
            e.printStackTrace();
        }
    }

    private static final int MY_REQUEST_CODE = 5001;
    private AppUpdateManager appUpdateManager;


    /**
     * Successful results are forwarded to every attached fragment, including results of the GPS
     * prompts started with 999 or REQUEST_ID. A non-OK result for MY_REQUEST_CODE calls
     * checkUpdate again, so declining an immediate update brings the prompt back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }

        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.d("UPDATE", "Update flow failed! Result code: " + resultCode);
                // If the update is canceled or fails, you can request to start the update again.
                checkUpdate();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a notification tap when this activity is already running; onCreate handles the
        // same extra for a fresh launch.
        boolean fromNotificationClick = intent.getExtras().getBoolean("fromNotifications", false);
        if (fromNotificationClick) {
            Fragment fragment = new Fragment_Notifications();
            replaceFragment(fragment);
        }
    }

    /**
     * Receives the location broadcast registered by refreshLocation. It first removes the pending
     * timeout runnable so the fallback does not fire as well. Then, only while a punch is waiting,
     * it sends the coordinates once and clears the flag. Missing extras give 0 and 0.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if (callAddInOutFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    //Calling function to send location/Latt, Long to  out method - add_in_out_details
                    //get location details from bundle
                    double latitude = intent.getDoubleExtra("latitude", 0d);
                    double longitude = intent.getDoubleExtra("longitude", 0d);
                    // call post data To API
                    add_in_out_details(latitude, longitude);
                    callAddInOutFunction = false;
                } else {
                    callAddInOutFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the notifications list when a matching broadcast arrives with fromNotifications set to
     * true; other broadcasts are ignored.
     */
    BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean fromNotificationClick = intent.getExtras().getBoolean("fromNotifications", false);
            if (fromNotificationClick) {
                Fragment fragment = new Fragment_Notifications();
                replaceFragment(fragment);
            }

        }
    };


    /**
     * localBroadcastReceiver is registered only by refreshLocation and is unregistered again after
     * a punch reply. Unregistering it here can therefore throw IllegalArgumentException, which
     * unregisterReceiver() only logs, so the notification receiver is still removed next.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (localBroadcastReceiver != null) {
                unregisterReceiver();
            }
            unregisterReceiver(notificationBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters localBroadcastReceiver. Exceptions are only logged.
     */
    public void unregisterReceiver() {
        try {
            unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the given fragment only when GPS is on and fine or coarse location is granted.
     * Otherwise it shows the GPS prompt under requestId or a permission message, and the screen
     * stays as it is. On success it clears the back stack like replaceFragment, but leaves the
     * drawer as it is.
     */
    public void openPinLocationFragment(Fragment fragment, int requestId) {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isGPSEnabled) {
                boolean isDialogShowed = getLocationUsingGoogleApi.enableGps(Act_Home.this, requestId);
                if (!isDialogShowed) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                    final String message = "Your GPS seems to be disabled, do you want to enable it?";
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_FINE_LOCATION);
                int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED && ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
                    new android.app.AlertDialog.Builder(Act_Home.this)
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .show();
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects each of the six permissions that is not yet granted and asks for all of them in one
     * request. Nothing is requested when all six are already granted.
     */
    private void allowPermissions() {
        int PERMISSION_CALL_PHONE = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.CALL_PHONE);
        int PERMISSION_READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int PERMISSION_WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int READ_PHONE_STATE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (PERMISSION_READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (PERMISSION_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (PERMISSION_CALL_PHONE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Refreshes user_id and the location, then after 200 ms sends the device details through
     * UpdateMobileInfo. It uses whatever getLocation found by then, which can still be 0 and 0.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onPostCreate(Bundle savedInstantState) {
        super.onPostCreate(savedInstantState);
        SharedPreferences preferences = getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        getLocation();
        //Call api for Send to User Mobile Info
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    new UpdateMobileInfo(Act_Home.this, user_id, latitude, longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 200);
    }

    /**
     * Copies the helper's current fix into latitude and longitude; with no fix, it replaces the
     * static helper with a new one. Example: a first read with no fix creates a new helper, and
     * the retry below reads from that new one.
     */
    public void getLocation() {
        if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() &&
                getLocationUsingGoogleApi.getLocation() != null) {
            latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, Act_Home.this);
        }
        if (latitude == 0 || longitude == 0) {
            if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() &&
                    getLocationUsingGoogleApi.getLocation() != null) {
                latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, Act_Home.this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * replaceFragment keeps at most one entry. Count 0 is home itself and asks before
     * finishAffinity closes the activities of this affinity. Count 1 is a menu screen, and back
     * relaunches a fresh home. Deeper stacks, pushed by fragments, pop one entry and show the app
     * bar again.
     */
    public void onBack() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open menu drawer (the START one that ll_menu opens) is closed first.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            finishAffinity();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure to exit?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
        } else if (count == 1) {
            Intent intent = new Intent(Act_Home.this, Act_Home.class);
            startActivity(intent);
            finish();
        } else {
            AppBarLayout ll_appbar = findViewById(R.id.ll_appbar);
            ll_appbar.setVisibility(View.VISIBLE);
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Asks Play for update info and, when an immediate update is available and allowed, starts the
     * full-screen flow under MY_REQUEST_CODE. It runs from onCreate and from every onResume.
     */
    private void checkUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends one punch to the server and shows progress in the shared dialog field, which
     * showDialog and the receiver also use. On status true the local database is truncated and
     * isAttend is flipped and saved with today's date and coordinates, then the activity
     * relaunches. A false status, an unparsable reply or a network error shows the invalid-token
     * message.
     */
    private void add_in_out_details(final double latitude, final double longitude) {
        dialog = new ProgressDialog(Act_Home.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/add_in_out_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The location receiver is unregistered on both the success and error
                        // paths, once the punch has an answer.
                        unregisterReceiver();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean status = jsonObject.getBoolean("status");
                            String message = jsonObject.getString("message");
                            if (status) {
                                //Now Delete All data
                                utilities.truncateDatabase();
                                String messageText = "";
                                // The server message "1" means an IN punch; any other value is
                                // reported as OUT.
                                if (message.equals("1")) {
                                    messageText = "You are punched in successfully...!";
                                } else {
                                    messageText = "You are punched out successfully...!";
                                }
                                Toast.makeText(Act_Home.this, messageText, Toast.LENGTH_SHORT).show();
                                try {
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                    String currentDate = simpleDateFormat.format(calendar.getTime());
                                    SharedPreferences preferences = getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // The flag toggles from the isAttend value read before the
                                    // request; for example, true becomes false after an OUT punch.
                                    // The saved coordinates become the reference point for the
                                    // next differenceByAndroid.
                                    editor.putBoolean("isAttend", !isAttend);
                                    editor.putString("attend_date", currentDate);
                                    editor.putFloat("lastLatitude", (float) latitude);
                                    editor.putFloat("lastLongitude", (float) longitude);
                                    editor.commit();
                                    Intent intent = new Intent(Act_Home.this, Act_Home.class);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(Act_Home.this, R.string.invalidToken, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Act_Home.this, R.string.invalidToken, Toast.LENGTH_SHORT).show();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        unregisterReceiver();
                        Toast.makeText(Act_Home.this, R.string.invalidToken, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The stored authorisation key goes in the "Auth" header; after a logout cleared
                // it, this is an empty string.
                params.put("Auth", authKey);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // in_out_status is "2" when already punched in, so this request is the OUT, and
                // "1" otherwise, matching the type shown in the confirmation.
                String iType = isAttend ? "2" : "1";
                // The tracker's separate network and GPS readings are sent alongside the broadcast
                // coordinates, so the server gets all three sources.
                double networkLattitude = gpsTracker.getNetworkLatitude();
                double networkLongitude = gpsTracker.getNetworkLongitude();
                double gpsLatitude = gpsTracker.getGPSLatitude();
                double gpsLongitude = gpsTracker.getGPSLongitude();
                Location currentLocation = new Location("");
                currentLocation.setLatitude(latitude);
                currentLocation.setLongitude(longitude);
                SharedPreferences preferences = getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                // The last punch coordinates default to 0 when none have been saved yet, which
                // turns off the distance check below.
                float lastLatt = preferences.getFloat("lastLatitude", 0);
                float lastLong = preferences.getFloat("lastLongitude", 0);
                double differenceByAndroid = 0;
                Location lastGpslocation = new Location("");
                lastGpslocation.setLatitude(lastLatt);
                lastGpslocation.setLongitude(lastLong);
                // Distance from the last punch location, if one was saved
                if (!(lastGpslocation.getLatitude() == 0)) {
                    // distanceTo gives metres from the last saved punch. For points about 100 m
                    // apart it sends a value near "100.0", with float precision from the saved
                    // coordinates.
                    differenceByAndroid = lastGpslocation.distanceTo(currentLocation);
                }
                // The route history is read here, while the request is being built, before a
                // successful reply truncates the local database.
                String locationHistoryString = utilities.getLocationRouteHistory();
                params.put("in_out_status", iType);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("networkLatitude", String.valueOf(networkLattitude));
                params.put("networkLongitude", String.valueOf(networkLongitude));
                params.put("gpsLatitude", String.valueOf(gpsLatitude));
                params.put("gpsLongitude", String.valueOf(gpsLongitude));
                params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                params.put("locationHistoryString", locationHistoryString);
                params.put("geoAddress", ClassGlobal.getGeoAddress(Act_Home.this, latitude, longitude));
                return params;
            }
        };
        // Each attempt gets 60 s, with Volley's default retry count and backoff. A new queue is
        // made for this request and stopped once it finishes.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(Act_Home.this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the location progress dialog and sets a timeout of locationTryTimeout × 100 ms, which
     * is 3000 ms for the default 30. If the dialog is still up then, it is dismissed, getLocation
     * reads the best fix, and the coordinates go to utilities.broadcastLocation. An earlier
     * broadcast removes this runnable in the receiver.
     */
    @SuppressLint("SetTextI18n")
    private void showDialog() {
        dialog = new ProgressDialog(Act_Home.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();
        Context mContext = Act_Home.this;
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 100);
    }

    /**
     * Order matters: the receiver is registered before anything can broadcast, and the dialog and
     * timeout start next. The static counters of GetLocationUsingGoogleApi are reset before
     * mRequestLocationUpdates, and the punch flag is set last. From API 26 on the receiver is
     * registered as not exported.
     */
    private void refreshLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApiCompat.registerReceiver(Act_Home.this, localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
        }
        showDialog();
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        getLocationUsingGoogleApi.mRequestLocationUpdates();
        callAddInOutFunction = true;
    }

    /**
     * Fetches the organization texts, caches them, and re-renders the home page and user guide
     * from the cache. An empty home or guide text is saved as it is; the next start asks again.
     */
    private void getOrganizationDetails() {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Login/getOrganizationDetails", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // JSONObject.get throws for a missing key, and every read comes before the
                        // first save. One absent field therefore stores nothing at all.
                        String organizationName = jsonObject.get("organizationName").toString();
                        String organizationAddress = jsonObject.get("organizationAddress").toString();
                        String organizationEmail = jsonObject.get("organizationEmail").toString();
                        String organizationContact = jsonObject.get("organizationContact").toString();
                        String organizationLat = jsonObject.get("organizationLat").toString();
                        String organizationLang = jsonObject.get("organizationLang").toString();
                        String organizationHome = jsonObject.get("organizationHome").toString();
                        String organizationContactUs = jsonObject.get("organizationContactUs").toString();
                        String organizationAboutUs = jsonObject.get("organizationAboutUs").toString();
                        String organizationUserGuideline = jsonObject.get("organizationUserGuideLine").toString();

                        /*Save about us Data */
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveAboutUsData(organizationAboutUs);

                        /*Save contact us Data */
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveContactUsData(organizationContactUs);

                        /*Save Home Data*/
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveHomeData(organizationHome);

                        //  Save User Guideline Data
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveUserGuideLine(organizationUserGuideline);

                        // Contact and location details go to the "RalteVan" preferences, while the
                        // page texts go to SharedPreferencesGlobal. A logout's clear() removes
                        // these organization keys as well.
                        SharedPreferences sharedPreferences = getSharedPreferences("RalteVan", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("organizationName", organizationName);
                        editor.putString("organizationAddress", organizationAddress);
                        editor.putString("organizationEmail", organizationEmail);
                        editor.putString("organizationContact", organizationContact);
                        editor.putString("organizationLat", organizationLat);
                        editor.putString("organizationLang", organizationLang);
                        editor.commit();

                        // The home page is reloaded from the cache just written, so a first launch
                        // with an empty cache shows the page once this reply arrives.
                        String explodeData = SharedPreferencesGlobal.getInstance(getApplicationContext()).getHomeData();
                        if (explodeData != null && !explodeData.isEmpty()) {
                            String encodedData = Base64.encodeToString(explodeData.getBytes(), Base64.NO_PADDING);
                            if (encodedData != null && !encodedData.isEmpty()) {
                                wvHome.loadData(encodedData, "text/html; charset=utf-8", "base64");
                            } else {
                                if (cd.isConnectingToInternet()) {
                                    getOrganizationDetails();
                                }
                            }
                        }

                        // The guide is reloaded into wvUserGuide, the WebView of the most recently
                        // built guide dialog.
                        String userGuideData = SharedPreferencesGlobal.getInstance(Act_Home.this).getUserGuidelineData();
                        if (userGuideData != null && !userGuideData.isEmpty()) {
                            String encodedData = Base64.encodeToString(userGuideData.getBytes(), Base64.NO_PADDING);
                            if (encodedData != null && !encodedData.isEmpty()) {
                                wvUserGuide.loadData(encodedData, "text/html; charset=utf-8", "base64");
                            } else {
                                if (cd.isConnectingToInternet()) {
                                    getOrganizationDetails();
                                }
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The request carries no form parameters, so it is posted with an empty body.
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            int socketTimeout = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(req -> requestQueue.stop());
            requestQueue.add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps every link tapped on the home page inside the app rather than handing it to another
     * app.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link containing "continue_reading" opens the about-us screen instead of
            // navigating. Every other link loads in the same WebView, and returning true in both
            // cases stops the system from handling the link as well.
            if (url.contains("continue_reading")) {
                Flag = 0;
                Fragment_About_US fragment_aboutUs = new Fragment_About_US();
                replaceFragment(fragment_aboutUs);
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }
    }

    /**
     * Only the farmer form and the pin-location screen change the title; any other fragment leaves
     * the current text in place.
     */
    private void updateActionBarTitle(Fragment currentFragment) {
        String className = currentFragment.getClass().getName();
        if (className.equals(Fragment_Edit_Farmer.class.getName())) {
            tv_logo.setText("FARMER DETAILS");
        } else if (className.equals(Fragment_Pin_Location.class.getName())) {
            tv_logo.setText("DEALER DETAILS");
        }
    }

    /**
     * Closes the drawer, pops the whole back stack (null with POP_BACK_STACK_INCLUSIVE), then adds
     * the new screen as its only entry. onBack relies on that single entry to go home.
     */
    private void replaceFragment(Fragment fragment) {
        if (drawer != null) {
            drawer.closeDrawer(Gravity.LEFT);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Sends the logout request with authKey. Progress shows in its own local dialog, not the
     * shared field, and is dismissed on reply or failure. A reply with status true shows the
     * server message; any other reply shows its message or a generic text.
     */
    public void userLoggedOut() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait Logging Out..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            HashMap<String, String> paramHash = new HashMap<String, String>();
            MyRetofit.getRetrofitAPI().userLoggedOut(paramHash, authKey).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, retrofit2.Response<BaseRetroResponse> response) {
                    try {
                        dialog.dismiss();
                        if (response.body() != null && response.body().getStatus()) {
                            Toast.makeText(Act_Home.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            String message = "";
                            if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                message = response.body().getMessage();
                            } else {
                                message = "Something Went Wrong..!";
                            }
                            Toast.makeText(Act_Home.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Act_Home.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(Act_Home.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(Act_Home.this, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestNotificationPermission() {
        // Requested on every launch until granted; the permission exists from API 33 (TIRAMISU)
        // on. The answer comes back under the same request code used by allowPermissions().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_ID_MULTIPLE_PERMISSIONS
            );
        }
    }


    /**
     * When Flag is 0, returning to the activity relaunches it, so a fresh home appears. Flag is
     * set to 1 first; the new instance's onCreate resets it to 0.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (Flag == 0) {
            Flag = 1;
            Intent intent = new Intent(Act_Home.this, Act_Home.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Fetches the screen-refresh setting into the static refMinutes. With several rows, the loop
     * keeps the last value; for example, rows 5 and 10 give 10. An empty list shows a toast, and a
     * failure is silent.
     */
    private void getRefreshmentData() {
        HashMap<String, String> paramHash = new HashMap<String, String>();
        Call call = MyRetofit.getRetrofitAPI().getRefreshmentData(paramHash);
        call.enqueue(new Callback<BaseRetroResponse<List<RefreshAllowData>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<List<RefreshAllowData>>> call, retrofit2.Response<BaseRetroResponse<List<RefreshAllowData>>> response) {
                try {
                    if (response.body() != null && response.body().getStatus()) {
                        List<RefreshAllowData> result = response.body().getResult();
                        if (result.size() > 0) {
                            for (RefreshAllowData refreshAllowData : result) {
                                refMinutes = refreshAllowData.getFld_screen_refresh_mobile();
                            }
                        } else {
                            Toast.makeText(Act_Home.this, "No Record Found..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<List<RefreshAllowData>>> call, Throwable t) {
            }
        });
        // A cancel is requested 60 s after the call was queued; a reply that arrived before then
        // has already set refMinutes.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (call != null) {
                            call.cancel();
                        }
                    }
                },
                60000);
    }

    @Override
    protected void onResume() {
        // The update check is repeated on every resume, not only at creation, after the
        // ClassGlobal resume call.
        ClassGlobal.getOnResumeBackground(Act_Home.this);
        checkUpdate();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Paired with the ClassGlobal call in onResume, and made before the superclass pause.
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
