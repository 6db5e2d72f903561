/*
 * Reports device details and location to the server's updateMobileInfo endpoint, but only when
 * something has changed since the last confirmed report. The constructor does all of the work.
 * First, getMobileInfo fills in the version strings and starts an asynchronous Firebase token
 * fetch. Then the current values are compared with those saved in the "MobileInfo" preferences
 * file, and the user type and auth key are read from "RalteVan". If anything differs and the
 * device is online, a Volley form POST is sent. Only a reply containing "success" saves the sent
 * values as the new baseline.
 */
package com.raltevan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.raltevan.ClassGlobal;

import java.util.HashMap;
import java.util.Map;

public class UpdateMobileInfo {

	private Context context;
	private String userId ;
	private double latitude ;
	private double longitude;
	private String mobileInfo = "";
	private String model="";
	private String apkVersion = "";
	private String apiVersion = "";
	private String sdkVersion = "";
	private String firebaseToken = "";
	private String userType = "";
	private String authKey = "";

	/**
	 * This preferences file holds the values from the last report that the server confirmed.
	 */
	private String sharedPreferencesName = "MobileInfo" ;

	public UpdateMobileInfo(Context context, String userId, double latitude, double longitude)
	{
		this.context = context;
		this.userId = userId;
		this.latitude = latitude;
		this.longitude = longitude;
		// This must run before the comparison below, since it sets the apkVersion, apiVersion and
		// sdkVersion fields being compared.
		getMobileInfo();
		boolean canUpdate = false;
		Class_ConnectionDetector classConnectionDetector = new Class_ConnectionDetector(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName,Context.MODE_PRIVATE);
		// A missing key reads as "", so on the first run the "#API_..." string from getMobileInfo
		// differs from it and a report is sent.
		String tempUserId=sharedPreferences.getString("userId", "").trim();
		String tempApkVersion=sharedPreferences.getString("apkVersion", "").trim();
		String tempApiVersion=sharedPreferences.getString("apiVersion", "").trim();
		String tempSdkVersion=sharedPreferences.getString("sdkVersion", "").trim();
		String tempFirebaseToken=sharedPreferences.getString("firebaseToken", "").trim();
		String tempLatitude=sharedPreferences.getString("latitude", "").trim();
		String tempLongitude=sharedPreferences.getString("longitude", "").trim();

		SharedPreferences user_loginPrefs = context.getSharedPreferences("RalteVan", Context.MODE_PRIVATE );
		userType=user_loginPrefs.getString("user_type","").trim();
		authKey = user_loginPrefs.getString("authorisationKey","");

		apiVersion = apiVersion == null ? "" : apiVersion.trim();
		sdkVersion = sdkVersion == null ? "" : sdkVersion.trim();
		// firebaseToken is filled by an asynchronous callback, so at this point it may still be
		// empty; an empty token is not counted as a change.
		firebaseToken = firebaseToken == null ? "" : firebaseToken.trim();

		// Coordinates are compared as String.valueOf text, so a stored "12.5" matches only the
		// exact same double; any change in any digit triggers a report.
		if(!userId.equals(tempUserId) || (!apkVersion.equals(tempApkVersion)) || (!apiVersion.equals(tempApiVersion)) ||
				(!sdkVersion.equals(tempSdkVersion))  || (!firebaseToken.isEmpty() && !firebaseToken.equals(tempFirebaseToken)) ||
				(!String.valueOf(latitude).equals(tempLatitude))|| (!String.valueOf(longitude).equals(tempLongitude)))
		{
			canUpdate=true;
		}
		// With no connection, nothing is sent or saved, so the next construction compares against
		// the same old baseline again.
		if(canUpdate && classConnectionDetector.isConnectingToInternet())
		{
			updateMobileInfo();
		}
	}

	private void updateMobileInfo() {

		StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "Mobile_app_for_businessplus/updateMobileInfo", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The match ignores case and checks for a substring, so a body such as
				// {"status":"Success"} counts. The values saved are the fields as they are when
				// the response arrives, including a token that may have arrived after the check.
				if(response!=null && response.toLowerCase().contains("success")) {
					SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("userId", userId);
					edit.putString("apkVersion", apkVersion);
					edit.putString("apiVersion", apiVersion);
					edit.putString("sdkVersion", sdkVersion);
					edit.putString("firebaseToken", firebaseToken);
					edit.putString("latitude", String.valueOf(latitude));
					edit.putString("longitude", String.valueOf(longitude));
					edit.commit();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.toString();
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
				params.put("fcmId",firebaseToken);
				params.put("mobileInfo",mobileInfo);
				params.put("mobileFlag","android");
				params.put("latitude", String.valueOf(latitude));
				params.put("longitude", String.valueOf(longitude));
				params.put("userType",userType);

				return params;
			}
		};
		// Each attempt waits up to 25 seconds, with Volley's default retry count and backoff
		// multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(25000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// A new queue is created for each send, and stopped once its request has finished.
		RequestQueue requestQueue = Volley.newRequestQueue(context);
		requestQueue.addRequestFinishedListener(req -> requestQueue.stop());
		requestQueue.add(request);
	}

	public void getMobileInfo()
	{
		try {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// For example, maker "Maker" with model "Maker Z1" gives "MODEL_Maker Z1", while model
			// "Z1" gives "MODEL_Maker Z1" too, because the maker name is not repeated.
			if (model.startsWith(manufacturer)) {
				this.model = "MODEL_" + model;
			} else {
				this.model = "MODEL_" + manufacturer + " " + model;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try{
			// A null versionName is concatenated as the text "null".
			this.apkVersion = "#APK_"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try {
			this.apiVersion = "#API_"+String.valueOf(Build.VERSION.SDK_INT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try{

			// The result is written to the field whenever the task completes; a failed task leaves
			// the field as it was.
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (task.isSuccessful()){
						firebaseToken = task.getResult();
					}
				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try{
			this.sdkVersion = "#OS_"+Build.VERSION.RELEASE;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try {
			// This yields "MODEL_<maker model>#APK_<versionName>#API_<sdk int>#OS_<release>", and
			// a step that threw contributes its previous value, "" at first.
			this.mobileInfo = this.model+this.apkVersion+this.apiVersion+this.sdkVersion;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
