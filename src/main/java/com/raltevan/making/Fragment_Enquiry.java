/*
 * Collects a name, mobile number and message, checks them when Submit is tapped, and posts them as
 * form fields to the enquiry endpoint through Volley. The click handler fills the three str_
 * fields, and getParams reads those same fields when the request body is built, so they carry the
 * values from the latest valid click. A reply whose status is "success" hides the keyboard and
 * pops the back stack; any other reply leaves the form in place after showing the server's
 * message.
 */
package com.raltevan.making;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.utils.Class_ConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visitor's enquiry (name, mobile number, message), open to everyone: no login needed.
 */
public class Fragment_Enquiry extends Fragment {
    View rootView;
    Button btnSubmit;
    EditText etName, etMobile, etMessage;
    /**
     * Trimmed input copied from the form at the latest Submit click; getParams sends exactly these
     * values.
     */
    String str_name, str_mobile, str_message;
    /**
     * Kept in a field so that both the response and the error callback can dismiss the dialog that
     * addEnquiry shows.
     */
    ProgressDialog dialog;
    Class_ConnectionDetector cd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_enquiry, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        init();
        return rootView;
    }

    private void init() {
        // The title and logo views belong to the host activity rather than this fragment's layout,
        // so they are found through getActivity(). This screen shows a text title and hides the
        // logo.
        TextView tv = getActivity().findViewById(R.id.tv_logo);
        tv.setVisibility(View.VISIBLE);
        tv.setText("ENQUIRY");
        ImageView ivLogo = getActivity().findViewById(R.id.ivlogo);
        ivLogo.setVisibility(View.GONE);

        etName = rootView.findViewById(R.id.etName);
        etMobile = rootView.findViewById(R.id.etMobile);
        etMessage = rootView.findViewById(R.id.etMessage);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_name = etName.getText().toString().trim();
                str_mobile = etMobile.getText().toString().trim();
                str_message = etMessage.getText().toString().trim();
                // Checks run in order, and only the first failure is shown. The mobile check
                // counts characters only: "98765" (5) is rejected, and any 10 or more characters
                // pass. With no connection the click does nothing and shows no message.
                if (str_name.length() == 0)
                    Toast.makeText(getActivity(), "Please Enter Name", Toast.LENGTH_LONG).show();
                else if (str_mobile.length() < 10)
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();
                else if (str_message.length() == 0)
                    Toast.makeText(getActivity(), "Please Enter Message", Toast.LENGTH_LONG).show();
                else if (cd.isConnectingToInternet()) {
                    addEnquiry();
                }
            }
        });
    }

    private void addEnquiry() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Login/add_enquiry",
                response -> {
                    // A reply that arrives after the fragment has left its activity is dropped
                    // before it touches the dialog or shows a toast.
                    if (getActivity() == null) return;
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The server's message is shown whatever the status. A reply without
                        // "message" or "status" throws JSONException, and that exception is only
                        // logged.
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        if (jsonObject.getString("status").equals("success")) {
                            ClassGlobal.hideKeyboard(getActivity());
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            if (getActivity() == null) return;
            dialog.dismiss();
            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("name", str_name);
                param.put("mobile_no", str_mobile);
                param.put("message", str_message);
                return param;
            }
        };
        // Each attempt may take 25 s. Volley's default of one retry applies, and the default
        // backoff multiplier of 1 doubles the timeout, so the retry may wait up to 50 s.
        int socketTimeout = 25000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        // Each call builds its own queue that holds only this request. The finished listener stops
        // that queue, which ends its worker threads once the request completes or fails.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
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
