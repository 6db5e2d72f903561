/*
 * Shows a leave request form: a leave-type spinner, from/to date fields filled through date-picker
 * dialogs, and a reason field. The date listeners call selectDate, which bounds each picker,
 * writes the chosen date back as dd-MM-yyyy and, once both dates are set, forces "Full Day" for
 * spans of a day or more. The submit button validates the fields in a fixed order and, if all pass
 * and a connection exists, insertLeaveDetails posts them with the stored authorisation key. On a
 * successful response the fragment pops itself off the back stack.
 */
package com.raltevan.making;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.model.BaseRetroResponse;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.MyRetofit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLeave extends Fragment {
	View rootview;
	Spinner spLeaveType;
	EditText etFromDate,etToDate,etReason,et_remark;
	Button btnSubmit;
	private String status,user_id,remark;
	String strFromDate,strToDate,strLeaveType="",strReason;
	String userId,authKey="";
	/**
	 * Written by the date-set listener each time both fields hold text; diffInDays is the
	 * whole-day gap between them.
	 */
	Date toDateSelction =null;Date fromDateSelection=null;
	int  diffInDays;
	private Class_ConnectionDetector cd;
	ArrayAdapter<String> arrayAdapterLeaveType;
	TableRow trLeaveType;
	boolean fromDate;
	/**
	 * Millis of the last date picked for the from field; the to-picker uses it as its earliest
	 * selectable date.
	 */
	long longFromDate;
	/**
	 * Shared by every picker: onDateSet writes the chosen day into it and new pickers open on its
	 * day, so a picker reopens on the last date chosen anywhere on the form; it starts at the
	 * current time.
	 */
	Calendar calendar = Calendar.getInstance();
	List<Calendar> blockedDays = new ArrayList<Calendar>();
	private ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.xml_leave, container, false);
		cd = new Class_ConnectionDetector(getActivity());
		// permitAll turns off StrictMode checks for this thread, so disk or network work on the
		// main thread is not reported or penalised.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// init looks up its views inside rootview, so it must run after the inflate above.
		init();
		return rootview;
	}
	private void init() {
		// The title and logo views belong to the host activity, not this layout.
		TextView tv=getActivity().findViewById(R.id.tv_logo);
		tv.setVisibility(View.VISIBLE);
		tv.setText("ADD Leave");
		ImageView ivLogo=getActivity().findViewById(R.id.ivlogo);
		ivLogo.setVisibility(View.GONE);

		spLeaveType = rootview.findViewById(R.id.spLeaveType);
		etFromDate = rootview.findViewById(R.id.etFromDate);
		etToDate = rootview.findViewById(R.id.etToDate);
		etReason = rootview.findViewById(R.id.etReason);
		btnSubmit = rootview.findViewById(R.id.btnSubmit);
		trLeaveType = rootview.findViewById(R.id.trLeaveType);


		// userId and authKey come from the preferences file written elsewhere; both default to ""
		// when absent.
		SharedPreferences sharedPrefs = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
		userId= sharedPrefs.getString("user_id", "");
		authKey= sharedPrefs.getString("authorisationKey", "");

		// TYPE_NULL keeps the soft keyboard from opening, so dates change only through the
		// click listeners and the picker.
		etFromDate.setInputType(InputType.TYPE_NULL);
		etToDate.setInputType(InputType.TYPE_NULL);
		// Index 0 is a placeholder that the submit check rejects, and index 1, "Full Day", is the
		// entry selectDate forces for multi-day spans.
		arrayAdapterLeaveType = new ArrayAdapter<String>(getActivity(),R.layout.spinner_dropdown);
		arrayAdapterLeaveType.setDropDownViewResource(R.layout.spinner_dropdown);
		arrayAdapterLeaveType.addAll("Select Leave Type *");
		arrayAdapterLeaveType.addAll("Full Day");
		arrayAdapterLeaveType.addAll("First Half Day");
		arrayAdapterLeaveType.addAll("Second Half Day");
		spLeaveType.setAdapter(arrayAdapterLeaveType);


		//onclick event of fromdate and todate display today date
		etFromDate.setInputType(InputType.TYPE_NULL);
		etToDate.setInputType(InputType.TYPE_NULL);
		// Both fields start at today's date in the same dd-MM-yyyy form that every parse in this
		// class expects.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		Date date = Calendar.getInstance().getTime();
		String strTodayDate = simpledateformat.format(date);

		Calendar cal2 = Calendar.getInstance();
		SimpleDateFormat simpledateformat2 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		String strInitialFromDate = simpledateformat2.format(cal2.getTime());
		etFromDate.setText(strInitialFromDate);
		etToDate.setText(strTodayDate);
		etFromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker's earliest selectable date is tomorrow; this value is passed as
				// minDate, while the "from" branch of selectDate sets the same bound itself.
				long addedTime;
				Calendar mydate = Calendar.getInstance();
				int days = 1;
				mydate.add(Calendar.DAY_OF_YEAR, days);
				addedTime = mydate.getTimeInMillis();
				selectDate(etFromDate, addedTime, "from");

			}
		});
		etToDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The to-picker's bounds are derived from the from date, so it opens only when
				// that text parses; a parse failure is printed and no picker appears.
				if (!etFromDate.getText().toString().trim().isEmpty()) {
					try {
						long addedTime;
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"dd-MM-yyyy");
						Date date = dateFormat.parse(etFromDate.getText()
								.toString());
						addedTime =date.getTime();
						selectDate(etToDate, addedTime, "to");
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(getActivity(), "Please Enter From Date.!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});



		//selectLeaveType
		spLeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Stores the visible text, not the position, so the submit check compares against
				// the placeholder string.
				strLeaveType = spLeaveType.getSelectedItem().toString();

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});




		// addLeaveEntry event
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the first failing check shows its message; the request is sent only when
				// every check passes.
				strFromDate = etFromDate.getText().toString().trim();
				strToDate = etToDate.getText().toString().trim();
				strReason = etReason.getText().toString().trim();
				Date FromDate=null;Date ToDate = null;
				SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
				try {
					// Both dates are parsed before the checks; a ParseException is printed and
					// leaves the corresponding Date null.
					ToDate =format.parse(strToDate);
					FromDate =format.parse(strFromDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// check date validation
				if (strFromDate.length() == 0) {
					Toast.makeText(getActivity(), "Please Enter From Date.!",Toast.LENGTH_SHORT).show();
				} else if (strToDate.length() == 0) {
					Toast.makeText(getActivity(), "Please Enter To Date.!",Toast.LENGTH_SHORT).show();
				}else if (! (FromDate.compareTo(ToDate)<= 0)) {
					Toast.makeText(getActivity(), "From Date must be Less than To Date.!",Toast.LENGTH_SHORT).show();
				}else if ((ToDate.getTime() - FromDate.getTime()) / (1000 * 60 * 60 * 24) > 4) {
					Toast.makeText(getActivity(), "To Date can be at most 4 days after From Date.!",Toast.LENGTH_SHORT).show();
				}else if (strLeaveType.equals("Select Leave Type *")|| strLeaveType.equals("")) {
					Toast.makeText(getActivity(), "Please Select Leave Type..!",Toast.LENGTH_SHORT).show();
				}else if (strReason.length() == 0) {
					Toast.makeText(getActivity(), "Please Enter Leave Reason..!",Toast.LENGTH_SHORT).show();
				}else if (cd.isConnectingToInternet()) {
					insertLeaveDetails();
				}else{
					Toast.makeText(getActivity(), "No Internet Connection..!",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * Posts the validated form fields and handles the reply on Retrofit's callback; the
	 * non-cancelable dialog blocks the form until one of the two callbacks dismisses it.
	 */
	private void insertLeaveDetails() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Wait while loading..!!");
		dialog.setCancelable(false);
		dialog.show();
		try {
			// Field values come from the member strings that the submit listener set just before
			// this call.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("fromdate", strFromDate);
			params.put("todate", strToDate);
			params.put("leavetype", strLeaveType);
			params.put("reason", strReason);

			// The authorisation key is passed separately from the form map.
			Call<BaseRetroResponse> call = MyRetofit.getRetrofitAPI().addLeaveDetails(params, authKey);
			call.enqueue(new Callback<BaseRetroResponse>() {
				@Override
				public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
					// The fragment may be detached by the time the reply arrives; with no
					// activity, nothing here can show a toast or pop the back stack.
					if (getActivity() == null) return;
					try {
						dialog.dismiss();
						// Success needs both a body and a true status; the fragment then hides the
						// keyboard, shows the server message and returns to the previous
						// back-stack entry.
						if (response.body() != null && response.body().getStatus()) {
							ClassGlobal.hideKeyboard(getActivity());
							Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
							getActivity().getSupportFragmentManager().popBackStack();
						} else {
							// The server's message replaces this default only when it is
							// non-empty; any exception in this block falls through to the generic
							// error toast.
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
			Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
		}
	}
	/******************selectDate********************/
	public void selectDate(final EditText etDate, final long minDate, String commingfrom) {
		// The day the user picks is applied to the shared calendar, and the picker's bounds are
		// set below according to commingfrom before it is shown.
		DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datepicker, int selectedYear,
								  int selectedMonth, int selectedDay) {
				// Only the date fields change, so the calendar keeps its time of day; longFromDate
				// therefore carries that time as well.
				calendar.set(Calendar.YEAR, selectedYear);
				calendar.set(Calendar.MONTH, selectedMonth);
				calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
				SimpleDateFormat format= new SimpleDateFormat("dd-MM-yyyy", Locale.US);
				// minDate affects this picker only after a date is set; the bounds in force while
				// choosing come from the branches below.
				datepicker.setMinDate(minDate);
				etDate.setText(format.format(calendar.getTime()));
				// View does not override equals, so this is an identity test for the from field.
				if(etDate.equals(etFromDate)){
					longFromDate = calendar.getTimeInMillis();
				}
				try {
					SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
					if(!(etToDate.getText().toString()).equals("") && !(etFromDate.getText().toString()).equals("")){
						toDateSelction = format1.parse(etToDate.getText().toString());
						fromDateSelection = format1.parse(etFromDate.getText().toString());
						// Example: from the 10th and to the 12th gives 2, so "Full Day" is
						// selected and the spinner locked; equal dates give 0 and unlock it.
						diffInDays = (int) ((toDateSelction.getTime() - fromDateSelection.getTime()) / (1000 * 60 * 60 * 24));
						if(diffInDays>=1){
							spLeaveType.setSelection(1);
							spLeaveType.setEnabled(false);
							trLeaveType.setBackgroundResource(R.drawable.background_color);
						}else{
							spLeaveType.setEnabled(true);
							trLeaveType.setBackgroundResource(R.drawable.border_edittext);
						}
					}
				} catch(ParseException e1) {
					e1.printStackTrace();
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		mDatePicker.setTitle("Select Date");

		// The to-picker allows from date up to from date plus 4 days, the same limit the submit
		// check enforces.
		if(commingfrom.equals("to")) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
				Date date = dateFormat.parse(etFromDate.getText().toString());
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(date.getTime());
				cal.add(Calendar.DATE, 4);
				mDatePicker.getDatePicker().setMaxDate(cal.getTimeInMillis());
				// The lower bound is the millis stored at the last from-date pick.
				mDatePicker.getDatePicker().setMinDate(longFromDate);//from date timestamp
				mDatePicker.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				// The from-picker allows only tomorrow onward.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());//todays date
				cal.add(Calendar.DAY_OF_MONTH, 1);
				mDatePicker.getDatePicker().setMinDate(cal.getTimeInMillis());//tommorrow timestamp
				mDatePicker.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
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
