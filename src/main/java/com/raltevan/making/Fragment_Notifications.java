/*
 * Fetches the notification list from the server when the view is created and shows it in a
 * RecyclerView, with the "no records" text visible until a non-empty list arrives. A logged-in
 * user sends the stored auth key to the Mobile_app_for_businessplus endpoint; otherwise the "To
 * all" list is requested from the Login endpoint. parseResponse refills the shared
 * notificationsArrayList, and the inner adapter reads that list directly for its item count and
 * row contents. The view also switches the host activity's title bar to the text "NOTIFICATIONS".
 */
package com.raltevan.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.model.Notifications;
import com.raltevan.utils.Class_ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Notifications extends Fragment {
    View rootview;
    /**
     * parseResponse writes to this list and the adapter reads from it; the list is cleared at the
     * start of each parse.
     */
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    RecyclerView recyclerView;
    String userId, authKey = "";
    Class_ConnectionDetector cd;
    TextView tvNoRecords;
    ImageView imgShare;
    boolean isLogin;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_notifications, container, false);
        init();
        return rootview;
    }

    public void init() {
        cd = new Class_ConnectionDetector(getActivity());
        // Reads the keys Fragment_Login writes on a successful login; the defaults ("" and false)
        // send the request down the public "To all" path.
        SharedPreferences prefss = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        userId = prefss.getString("user_id", "");
        isLogin = prefss.getBoolean("is_login", false);
        authKey = prefss.getString("authorisationKey", "");
        // These title views belong to the activity's layout, not this fragment's, so they are
        // looked up through getActivity and must exist in the host.
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("NOTIFICATIONS");
        ivlogo.setVisibility(View.GONE);
        recyclerView = rootview.findViewById(R.id.recyclerView);
        tvNoRecords = rootview.findViewById(R.id.tvNoRecords);
        // The empty state is the starting view; only a parse that yields at least one item swaps
        // it for the list.
        tvNoRecords.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (cd.isConnectingToInternet()) {
            getNotificationList();
        }
    }

    private void getNotificationList() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Notifications...");
        dialog.setCancelable(false);
        dialog.show();
        String url;
        // The same map is returned as both the request headers and the POST form fields, so Auth
        // or userType is sent in both places.
        final Map<String, String> params = new HashMap<>();
        if (isLogin) {
            params.put("Auth", authKey);
            url = "Mobile_app_for_businessplus";
        } else {
            params.put("userType", "To all");
            url = "Login";
        }
        // For example, a logged-in user posts to Base_Url +
        // "Mobile_app_for_businessplus/getNotificationList", and a guest posts to Base_Url +
        // "Login/getNotificationList".
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + url + "/getNotificationList",
                response -> {
                    // Both callbacks return at once when the fragment is detached, which also
                    // skips dismissing the dialog.
                    if (getActivity() == null) return;
                    dialog.dismiss();
                    parseResponse(response);
                }, error -> {
            if (getActivity() == null) return;
            dialog.dismiss();
            // Any network or HTTP failure shows the invalidToken string, whatever the actual
            // cause.
            Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        int socketTimeout = 25000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // A new queue is made per fetch and stopped by this listener once the single request
        // finishes.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a top-level JSON array whose items all have the five keys read below; a JSON object
     * reply, a missing key or malformed text ends in the catch and shows the invalidToken message.
     */
    private void parseResponse(String response) {
        try {
            notificationsArrayList.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Notifications notifications = new Notifications();
                notifications.setFld_notification_id(jsonObject.getString("fld_notification_id"));
                notifications.setFld_title(jsonObject.getString("fld_title"));
                notifications.setFld_message(jsonObject.getString("fld_message"));
                notifications.setNotificationDate(jsonObject.getString("notificationDate"));
                notifications.setNotificationTime(jsonObject.getString("notificationTime"));
                notificationsArrayList.add(notifications);
            }
            // A fresh adapter and layout manager are attached on each successful parse. With an
            // empty array only a toast appears, and the no-records text stays visible.
            if (notificationsArrayList.size() > 0) {
                tvNoRecords.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                RecyclerView.LayoutManager mLayoutManager;
                RecyclerViewAdapterGrid adapter = new RecyclerViewAdapterGrid(getActivity());
                mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), "No notifications found..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
        }
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tv_sr_no, tv_noti_date, tv_noti, tv_noti_title;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_sr_no = itemView.findViewById(R.id.tv_sr_no);
            tv_noti_date = itemView.findViewById(R.id.tv_noti_date);
            tv_noti_title = itemView.findViewById(R.id.tv_noti_title);
            tv_noti = itemView.findViewById(R.id.tv_noti);
            view = itemView;
        }
    }

    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<RecyclerViewHolder> {
        private Context context;

        public RecyclerViewAdapterGrid(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // The null check returns 0, though the field is initialised at declaration.
            return notificationsArrayList != null ? notificationsArrayList.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            // The serial number shown is 1-based, so position 0 displays "1".
            holder.tv_sr_no.setText(String.valueOf(position + 1));
            // The date and time strings from the reply are joined with a single space into one
            // label.
            holder.tv_noti_date.setText(notificationsArrayList.get(position).getNotificationDate() + " " + notificationsArrayList.get(position).getNotificationTime());
            holder.tv_noti_title.setText(notificationsArrayList.get(position).getFld_title());
            holder.tv_noti.setText(notificationsArrayList.get(position).getFld_message());
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notifications, parent, false);
            return new RecyclerViewHolder(viewGroup);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position reports its own view type, so RecyclerView reuses a holder only for
            // the same position.
            return position;
        }

    }

    /**
     * Calls ClassGlobal with the host activity on every resume, before the superclass handler
     * runs, matching the call in Fragment_Login.
     */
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
