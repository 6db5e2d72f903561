/*
 * Collects one expense (date, vehicle type, kilometres, amount and remark) and posts it through
 * Retrofit with the stored authorisation key. init fills in today's date and seeds the vehicle
 * spinner with a placeholder; when online, it appends the server's vehicle types to that spinner.
 * The Submit click copies the trimmed input into the str fields and validates it in order. Only
 * after that does it call insertExpenseDetails, which reads those fields and the selected Vehicle.
 * A successful save hides the keyboard and pops the back stack.
 */
package com.raltevan.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.model.BaseRetroResponse;
import com.raltevan.model.Vehicle;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.MyRetofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The expense of one day: date, vehicle type (from getVehicleType), kilometres, amount and remark.
 */
public class Fragment_Expense_Master extends Fragment {
	View rootview;
	Spinner spVehicleType;
	EditText etDate,etKm,etAmount,etRemark;
	Button btnSubmit;
	/**
	 * Trimmed values from the latest Submit click; insertExpenseDetails reads them when it builds
	 * its parameters.
	 */
	String strDate,strKm,strAmount,strRemark;
	String authKey="";
	private Class_ConnectionDetector cd;
	/**
	 * Holds the placeholder at position 0, followed by the server's vehicles; the spinner reads
	 * its rows from this adapter.
	 */
	ArrayAdapter<Vehicle> arrayAdapterVehicleType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.xml_expense_master, container, false);
		cd = new Class_ConnectionDetector(getActivity());
		init();
		return rootview;
	}
	private void init() {
		// The title and logo views belong to the host activity; this screen shows a text title and
		// hides the logo.
		TextView tv=getActivity().findViewById(R.id.tv_logo);
		tv.setVisibility(View.VISIBLE);
		tv.setText("ADD Expense");
		ImageView ivLogo=getActivity().findViewById(R.id.ivlogo);
		ivLogo.setVisibility(View.GONE);

		spVehicleType = rootview.findViewById(R.id.spVehicleType);
		etDate = rootview.findViewById(R.id.etDate);
		etKm = rootview.findViewById(R.id.etKm);
		etAmount = rootview.findViewById(R.id.etAmount);
		etRemark = rootview.findViewById(R.id.etRemark);
		btnSubmit = rootview.findViewById(R.id.btnSubmit);

		SharedPreferences sharedPrefs = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
		authKey= sharedPrefs.getString("authorisationKey", "");

		// The date changes only through the picker; it starts with today's date.
		etDate.setInputType(InputType.TYPE_NULL);
		// The dd-MM-yyyy pattern gives the day, the month and a four-digit year joined by dashes.
		// Locale.ENGLISH keeps the digits in ASCII whatever the device locale is.
		etDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
		etDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassGlobal.selectDate(getActivity(), etDate);
			}
		});

		// The placeholder stays at index 0; the server's vehicle types follow it.
		arrayAdapterVehicleType = new ArrayAdapter<Vehicle>(getActivity(),R.layout.spinner_dropdown);
		arrayAdapterVehicleType.setDropDownViewResource(R.layout.spinner_dropdown);
		arrayAdapterVehicleType.add(new Vehicle("", "Select Vehicle Type *"));
		spVehicleType.setAdapter(arrayAdapterVehicleType);
		// When offline, only the placeholder exists, so validation rejects every submit. The
		// vehicle types are requested only here, when the screen is created.
		if (cd.isConnectingToInternet()) {
			getVehicleType();
		}

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strDate = etDate.getText().toString().trim();
				strKm = etKm.getText().toString().trim();
				strAmount = etAmount.getText().toString().trim();
				strRemark = etRemark.getText().toString().trim();

				// Position 0 is the placeholder and -1 means nothing is selected, so both are
				// rejected.
				if (spVehicleType.getSelectedItemPosition() <= 0) {
					Toast.makeText(getActivity(), "Please Select Vehicle Type..!",Toast.LENGTH_SHORT).show();
				} else if (!isNumber(strKm)) {
					Toast.makeText(getActivity(), "Please Enter Valid Kilometer..!",Toast.LENGTH_SHORT).show();
				} else if (!isNumber(strAmount)) {
					Toast.makeText(getActivity(), "Please Enter Valid Amount..!",Toast.LENGTH_SHORT).show();
				} else if (strRemark.length() == 0) {
					Toast.makeText(getActivity(), "Please Enter Remark..!",Toast.LENGTH_SHORT).show();
				} else if (cd.isConnectingToInternet()) {
					insertExpenseDetails();
				} else {
					Toast.makeText(getActivity(), "No Internet Connection..!",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns true when Double.parseDouble accepts the text. For example, "12.5" and "300" pass,
	 * while "" and "12km" throw NumberFormatException and give false.
	 */
	private boolean isNumber(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void getVehicleType() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Wait while loading..!!");
		dialog.setCancelable(false);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		// The parameter map is empty; only the authorisation key goes with this call.
		Call<BaseRetroResponse<ArrayList<Vehicle>>> call = MyRetofit.getRetrofitAPI().getVehicleType(params, authKey);
		call.enqueue(new Callback<BaseRetroResponse<ArrayList<Vehicle>>>() {
			@Override
			public void onResponse(Call<BaseRetroResponse<ArrayList<Vehicle>>> call, Response<BaseRetroResponse<ArrayList<Vehicle>>> response) {
				// A reply that arrives after the fragment has left its activity is dropped before
				// it touches the dialog.
				if (getActivity() == null) return;
				dialog.dismiss();
				try {
					if (response.body() != null && response.body().getStatus()) {
						// The types are appended after the placeholder, so index 0 stays "Select
						// Vehicle Type *". ArrayAdapter.addAll also notifies the spinner of the
						// change.
						arrayAdapterVehicleType.addAll(response.body().getResult());
					} else {
						String message = "Something Went Wrong..!";
						// A non-empty message from the server replaces the generic text.
						if (response.body().getMessage() != null && !response.body().getMessage().isEmpty())
							message = response.body().getMessage();
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<BaseRetroResponse<ArrayList<Vehicle>>> call, Throwable t) {
				if (getActivity() == null) return;
				dialog.dismiss();
				Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The dialog is non-cancelable and is shown before the call is built, so it covers the form
	 * while the request runs.
	 */
	private void insertExpenseDetails() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Wait while loading..!!");
		dialog.setCancelable(false);
		dialog.show();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("expense_date", strDate);
			// The cast holds because validation lets a submit through only when the position is
			// above 0, which is always a Vehicle from the server's list.
			params.put("vehicle_type_id", ((Vehicle) spVehicleType.getSelectedItem()).getFld_vehicle_id());
			params.put("kilometer", strKm);
			params.put("amount", strAmount);
			params.put("remark", strRemark);

			// The raw BaseRetroResponse type is used here because only the status and message are
			// read from the reply.
			Call<BaseRetroResponse> call = MyRetofit.getRetrofitAPI().addExpenseDetails(params, authKey);
			call.enqueue(new Callback<BaseRetroResponse>() {
				@Override
				public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
					if (getActivity() == null) return;
					try {
						dialog.dismiss();
						if (response.body() != null && response.body().getStatus()) {
							ClassGlobal.hideKeyboard(getActivity());
							Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
							getActivity().getSupportFragmentManager().popBackStack();
						} else {
							String message = "Something Went Wrong..!";
							if (response.body().getMessage() != null && !response.body().getMessage().isEmpty())
								message = response.body().getMessage();
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
					if (getActivity() == null) return;
					dialog.dismiss();
					Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Catches failures while building the parameters or enqueuing the call.
			Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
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
