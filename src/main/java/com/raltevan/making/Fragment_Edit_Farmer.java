/*
 * Shows a paged, searchable list of farmers fetched from the server and opens the screens to
 * register, edit or add a remark for a farmer. onCreateView reads login and attendance flags from
 * shared preferences, then init wires the search box, refresh icon, add button and scroll
 * listener. Each of these ends in getFarmerList, which requests one 10-row page at the offset in
 * startLimit. The first page replaces the shared list and later pages append to it. Farmer actions
 * need attendance (isAttend) and, for registration and remarks, a location fix kept in latitude
 * and longitude.
 */
package com.raltevan.making;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.activity.Act_Home;
import com.raltevan.model.FarmerDetails;
import com.raltevan.model.GlobalRetroResponse;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.GetLocationUsingGoogleApi;
import com.raltevan.utils.My_AutoCompleteTextView;
import com.raltevan.utils.RetrofitAPI;
import com.raltevan.utils.RetrofitClient;
import com.raltevan.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Edit_Farmer extends Fragment {
    /**
     * Request code handed to the shared location helper's enableGps when GPS is off before opening
     * registration.
     */
    public static final int REQUEST_ID = 222;

    private View myview;
    Button btnAddFarmer;
    ImageView imgRefresh;
    My_AutoCompleteTextView atv_farmer_name;
    SharedPreferences prefs;

    RecyclerView recyclerView;

    RecycleFarmerAdapter farmerAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The same list instance is given to the adapter, so clearing or appending here and then
     * calling notifyDataSetChanged is what updates the rows.
     */
    private List<FarmerDetails> farmerDetailsList;
    private ArrayList<FarmerDetails> arrayListFarmer = new ArrayList<>();
    ArrayList<FarmerDetails> arrayListFarmerFiltered = new ArrayList<>();
    Class_ConnectionDetector cd;
    String user_id, user_name, authKey = "";

    RetrofitAPI retrofitAPI;

    boolean callAddInOutFunction = false;
    boolean is_login = false;
    /**
     * isAutoCompleteTextSearched is true once a search of more than 3 characters was sent, which
     * lets clearing the box reload the full list. isDialogShown keeps several queued searches from
     * opening the progress dialog more than once.
     */
    boolean isAttend, isAutoCompleteTextSearched = false, isDialogShown = false;

    /**
     * Offset of the last page requested, in steps of 10; 0 means the first page.
     */
    private long startLimit = 0;
    /**
     * Search text of the list on screen; set only by first-page requests, so later pages keep the
     * query that built the list.
     */
    private String searchedText = "";
    // The list request still running, or null. A newer request cancels it, and the next page is
    // asked for only while none runs.
    private Call<GlobalRetroResponse<List<FarmerDetails>>> farmerListCall;
    // Debounces the search box. Each keystroke replaces it; onDestroy cancels the last one.
    private Timer timer = new Timer();
    /**
     * A value of 0 in either coordinate is treated as having no location fix.
     */
    double latitude, longitude;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_edti_farmer, container, false);
        // isAttend is read only here, so the attendance state seen by the buttons and rows is the
        // one at the time the view was built.
        prefs = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getBoolean("is_login", false);
        isAttend = prefs.getBoolean("isAttend", false);
        authKey = prefs.getString("authorisationKey", "");

        // Asking for location before init gives the shared location helper time to get a fix
        // before the first remark is opened.
        getLocation();
        init();
        return myview;
    }

    public void init() {
        // The title and logo belong to the host activity's layout, so this fragment changes them
        // for the whole screen.
        final TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("FARMER DETAILS");

        cd = new Class_ConnectionDetector(getActivity());
        retrofitAPI = RetrofitClient.getInstance().create(RetrofitAPI.class);
        farmerDetailsList = new ArrayList<>();
        btnAddFarmer = myview.findViewById(R.id.btnAddFarmer);
        atv_farmer_name = myview.findViewById(R.id.atv_dealer_name);
        imgRefresh = myview.findViewById(R.id.imgRefresh);
        recyclerView = myview.findViewById(R.id.recycleFarmer);

        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        farmerAdapter = new RecycleFarmerAdapter(getActivity(), farmerDetailsList);
        recyclerView.setAdapter(farmerAdapter);


        btnAddFarmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens only after an IN punch; otherwise a dialog asks for one, and
                // its IN button only sets callAddInOutFunction without opening any screen.
                if (isAttend) {
                    callAddInOutFunction = false;
                    openPinLocationFragment(new Fragment_Farmer_Registration(), REQUEST_ID);

                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    callAddInOutFunction = true;
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                            .setNegativeButton("Later", dialogClickListener).setCancelable(true).setTitle("Exit").show();

                }
            }
        });

        atv_farmer_name.addTextChangedListener(new TextWatcher() {
            private final long DELAY = 50; // Delay in milliseconds

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // && binds tighter than ||, so any non-empty text passes, and empty text passes
                // only after an earlier search. Clearing the box when no search was sent therefore
                // does not reload.
                if (s != null && s.length() > 0 || isAutoCompleteTextSearched) {
                    try {
                        final String strSearchText = atv_farmer_name.getText().toString().trim();
                        // A cancelled Timer cannot take new tasks, so each keystroke cancels the
                        // pending task and makes a new Timer. Only text that stays unchanged for
                        // 50 ms goes on.
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    // Run on UI thread
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgRefresh.setVisibility(View.GONE);
                                            // Texts of 1 to 3 characters only hide the refresh
                                            // icon and send no request.
                                            if (strSearchText.length() > 3) {
                                                // A new search always starts from the first page,
                                                // which also makes getFarmerList record it in
                                                // searchedText.
                                                startLimit = 0;
                                                isAutoCompleteTextSearched = true;
                                                // Each request waits 2000 ms after the 50 ms
                                                // debounce. The Handler is not cancelled by later
                                                // typing, so each qualifying text queues its own
                                                // request; getFarmerList cancels an older one still
                                                // running.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The Handler runs 2000 ms later, possibly after the
                                                        // fragment has left its activity; that case is
                                                        // dropped.
                                                        if (getActivity() == null) return;
                                                        if (startLimit == 0 && !isDialogShown) {
                                                            Utilities.showProgressDialog(getActivity());
                                                            isDialogShown = true;
                                                        }
                                                        getFarmerList(strSearchText);
                                                    }
                                                }, 2000l);


                                            } else if (strSearchText.length() == 0) {
                                                // Emptying the box after a search shows the refresh
                                                // icon again and, after the same delay, reloads the
                                                // unfiltered list with an empty searchText.
                                                imgRefresh.setVisibility(View.VISIBLE);
                                                startLimit = 0;
                                                isAutoCompleteTextSearched = false;
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (getActivity() == null) return;
                                                        if (startLimit == 0 && !isDialogShown) {
                                                            Utilities.showProgressDialog(getActivity());
                                                            isDialogShown = true;
                                                        }
                                                        getFarmerList(strSearchText);
                                                    }
                                                }, 2000l);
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
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps do nothing; online taps refresh the location and reload the
                // unfiltered first page behind the progress dialog.
                if (cd.isConnectingToInternet()) {
                    getLocation();
                    startLimit = 0;
                    if (startLimit == 0) {
                        Utilities.showProgressDialog(getActivity());
                    }
                    getFarmerList("");
                }

            }
        });

        if (cd.isConnectingToInternet()) {
            getLocation();
            // A view built again on Back loads from the first page. The blocking progress dialog
            // is shown only for the first page. Later pages load in the background.
            startLimit = 0;
            if (startLimit == 0) {
                Utilities.showProgressDialog(getActivity());
            }
            getFarmerList("");
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isDragging = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The end test holds when the last visible row is the last row. For example, with
                // 10 rows, the first visible at position 4 and 6 visible, 4 + 6 >= 10.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0) {
                    // Pages are 10 rows, so a last page under 10 is taken as the end. The next page
                    // is asked for once, while no request runs and the last page came full; it
                    // advances the offset by 10 and requests with the shown list's search text.
                    if (farmerListCall == null && farmerDetailsList.size() >= startLimit + 10) {
                        startLimit = startLimit + 10;
                        getFarmerList(searchedText);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // isDragging tracks the scroll state only; the paging above does not read it.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        isDragging = false;
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isDragging = true;
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        isDragging = false;

                        break;
                }
            }
        });


    }

    /**
     * Dismisses the shared progress dialog 5000 ms after the call; an exception from the dismiss
     * is printed and ignored.
     */
    private void dismissDialog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Utilities.dismissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);

    }


    /**
     * Sends startLimit and the search text to the list endpoint with the stored authorisation key.
     * The result lands in farmerDetailsList through the callbacks below.
     */
    public void getFarmerList(final String strSearchText) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("startLimit", String.valueOf(startLimit));
            hashMap.put("searchText", strSearchText);
            if (startLimit == 0) searchedText = strSearchText;
            // The response is handled with the offset it was asked for (requestLimit), and a newer
            // request cancels this one, so a stale page or an older search never lands.
            final long requestLimit = startLimit;
            // Cancelling the older call makes its onFailure return early, so it cannot clear
            // farmerListCall or close the dialog for this newer request.
            if (farmerListCall != null) farmerListCall.cancel();
            farmerListCall = retrofitAPI.getFramerList(hashMap, authKey);
            farmerListCall.enqueue(new Callback<GlobalRetroResponse<List<FarmerDetails>>>() {
                @Override
                public void onResponse(Call<GlobalRetroResponse<List<FarmerDetails>>> call, Response<GlobalRetroResponse<List<FarmerDetails>>> response) {
                    // A response that arrives after the fragment has left its activity is dropped
                    // before any view or toast is touched.
                    if (getActivity() == null) return;
                    // Clearing the running call reopens paging in the scroll listener.
                    farmerListCall = null;
                    Utilities.dismissProgressDialog();
                    isDialogShown = false;
                    // A first-page response clears the rows before anything else, so a new search
                    // or reload replaces the list even when it brings no rows or an error.
                    if (requestLimit == 0) {
                        farmerDetailsList.clear();
                        farmerAdapter.notifyDataSetChanged();
                    }
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            GlobalRetroResponse<List<FarmerDetails>> farmerDetailsRetroResponse = response.body();
                            if (farmerDetailsRetroResponse.isResponse()) {
                                if (farmerDetailsRetroResponse.getResult() != null && farmerDetailsRetroResponse.getResult().size() > 0) {
                                    // A non-empty page hides the keyboard and appends, so page 10
                                    // follows page 0 in the same list.
                                    ClassGlobal.hideKeyboard(getActivity());
                                    farmerDetailsList.addAll(response.body().getResult());
                                    farmerAdapter.notifyDataSetChanged();

                                } else {
                                    // An empty page ends paging, because the list size stays below
                                    // startLimit + 10. Only when it is the first page is the
                                    // now-empty list redrawn.
                                    if (requestLimit == 0)
                                        farmerAdapter.notifyDataSetChanged();
                                    // Only a search without results shows the toast
                                    if (!strSearchText.equals("")) {
                                        ClassGlobal.hideKeyboard(getActivity());
                                        Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // A reply flagged as unsuccessful is reported only for the first
                                // page; on later pages it leaves the list as it was.
                                if (requestLimit == 0) {
                                    farmerAdapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // An empty body or a non-200 code shows this toast on any page, and
                            // the offset is not moved back as it is in onFailure.
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<GlobalRetroResponse<List<FarmerDetails>>> call, Throwable t) {
                    // Cancelled calls were replaced by a newer request, so they return without
                    // touching shared state.
                    if (call.isCanceled() || getActivity() == null) return;
                    farmerListCall = null;
                    // Failures on later pages show nothing and leave the list as it is; the offset
                    // goes back, so the next scroll asks for the failed page again. Only a
                    // first-page failure dismisses the dialog and shows a toast.
                    if (startLimit == requestLimit && requestLimit > 0) startLimit -= 10;
                    if (requestLimit == 0) {
                        Utilities.dismissProgressDialog();
                        isDialogShown = false;
                        Toast.makeText(getActivity(), "Internal Server Error.!Please Try Later.!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or queueing the request close the dialog only if
            // this was a first-page load; the list is left as it was.
            if (startLimit == 0)
                Utilities.dismissProgressDialog();

            isDialogShown = false;
            e.printStackTrace();
        }


    }


    /**
     * Opens the given fragment in content_frame, on the back stack, only when GPS is on and fine
     * or coarse location is granted. When GPS is off, the shared helper is asked to enable it with
     * requestId, and if that returns false a dialog offers the location settings. In both cases
     * nothing is opened on this call, and the user must tap again.
     */
    public void openPinLocationFragment(Fragment pinfragment, int requestId) {
        try {

            final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (!Act_Home.getLocationUsingGoogleApi.enableGps(getActivity(), requestId)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // Both permissions must be missing to block; either fine or coarse alone is enough
                // to go on.
                if (ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    // replace with addToBackStack lets Back rebuild this fragment's view, which
                    // runs init again and reloads the first page.
                    FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fTransaction.replace(R.id.content_frame, pinfragment);
                    fTransaction.addToBackStack(null);
                    fTransaction.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current fix from the helper shared through Act_Home into latitude and longitude.
     * If the helper is missing, cannot locate or has no fix yet, a new helper is created and
     * stored for all users of that field. A second pass runs while either coordinate is still 0,
     * so a helper created in the first pass is asked once more at once. If no fix is found, the
     * old values stay, and 0 keeps remarks blocked.
     */
    public void getLocation() {

        if (Act_Home.getLocationUsingGoogleApi != null
                && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        if (latitude == 0 || longitude == 0) {
            if (Act_Home.getLocationUsingGoogleApi != null
                    && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                    && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        // Lets the shared ClassGlobal helper know this screen came to the foreground, before the
        // framework's own resume.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        // Matching background notice for onPause, sent before the framework's own pause.
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops a debounce task still waiting, so no search starts after the fragment is
        // destroyed; Handler posts already queued are caught by their getActivity checks.
        timer.cancel();
        super.onDestroy();
    }


    /**
     * Binds each farmer to a row showing the name, with an edit action and an add-remark action.
     * It reads the fragment's list instance, so any change to farmerDetailsList shows after
     * notifyDataSetChanged.
     */
    private class RecycleFarmerAdapter extends RecyclerView.Adapter<ViewHolder> {
        Context context;
        List<FarmerDetails> farmerDetailsList = null;


        public RecycleFarmerAdapter(Context context, List<FarmerDetails> farmerDetailsArrayList) {
            this.context = context;
            this.farmerDetailsList = farmerDetailsArrayList;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup v;
            v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.xml_edit_farmer_row, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // position is captured as final in the click listeners, so a click reads the row at
            // the position it was bound for.
            FarmerDetails farmerDetails = farmerDetailsList.get(position);
            holder.tvFarmerName.setText(farmerDetails.getFld_farmer_name());

            holder.llFarmerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing passes the chosen FarmerDetails as a Parcelable with is_update set
                    // to yes. Clearing the search box queues a full-list reload only if a search
                    // was active, because of the check in afterTextChanged.
                    if (isAttend) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("list", farmerDetailsList.get(position));
                        bundle.putString("is_update", "yes");
                        // The offset is reset before leaving, so the next load, whether queued
                        // here or done when the view is rebuilt, starts at the first page.
                        startLimit = 0;
                        Fragment_Farmer_Registration fragment_farmer_registration = new Fragment_Farmer_Registration();
                        fragment_farmer_registration.setArguments(bundle);
                        atv_farmer_name.setText("");
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // replace with the back stack destroys this view, so Back rebuilds it and
                        // loads the first page again.
                        fragmentTransaction.replace(R.id.content_frame, fragment_farmer_registration);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        callAddInOutFunction = true;
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        // Unlike the add button's dialog, this one cannot be dismissed by tapping
                        // outside; IN only sets callAddInOutFunction.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Currently You don't have done IN Punch, Do it Now?")
                                .setPositiveButton("IN", dialogClickListener).setNegativeButton("Later", dialogClickListener).setCancelable(false)
                                .setTitle("Exit").show();


                    }
                }
            });

            holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAttend) {
                        // A remark needs a location fix, because the coordinates are passed on to
                        // the remark screen with the farmer id.
                        if (latitude != 0 && longitude != 0) {

                            String farmerId = farmerDetailsList.get(position).getFarmerId();
                            Bundle bundle = new Bundle();
                            bundle.putString("farmer_id", farmerId);
                            bundle.putDouble("latitude", latitude);
                            bundle.putDouble("longitude", longitude);
                            Fragment_Add_Remark_Farmer fragment_add_remark = new Fragment_Add_Remark_Farmer();
                            fragment_add_remark.setArguments(bundle);
                            atv_farmer_name.setText("");
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // add, not replace, stacks the remark screen over this one, so the
                            // list view stays alive and is not reloaded on Back.
                            fragmentTransaction.add(R.id.content_frame, fragment_add_remark);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else {
                            Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_LONG).show();
                        }

                    } else {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        callAddInOutFunction = true;
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Currently You don't have done IN Punch, Do it Now?")
                                .setPositiveButton("IN", dialogClickListener).setNegativeButton("Later", dialogClickListener).setCancelable(false)
                                .setTitle("Exit").show();
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the row count follows every clear and append made in
            // getFarmerList.
            return farmerDetailsList.size();
        }


    }

    /**
     * Holds the row views found by id in xml_edit_farmer_row, so the adapter does not look them up
     * again on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFarmerName;
        LinearLayout llFarmerEdit, ll_add_remark;
        ImageView imgPinLocation;

        ViewHolder(View itemView) {
            super(itemView);
            imgPinLocation = itemView.findViewById(R.id.imgPinLocation);
            tvFarmerName = itemView.findViewById(R.id.tv_name);
            llFarmerEdit = itemView.findViewById(R.id.ll_edit);
            ll_add_remark = itemView.findViewById(R.id.ll_add_remark);
        }
    }


}
