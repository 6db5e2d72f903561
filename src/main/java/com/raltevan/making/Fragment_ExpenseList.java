/*
 * Shows the expenses returned for the stored authorisation key in a RecyclerView, fetched once
 * through Retrofit when the view is created. onCreateView reads the key from the "RalteVan"
 * preferences, and getExpenses then sends it with an empty parameter map. A successful reply
 * replaces expenseList and attaches a new ExpenseAdapter that wraps that list. Each row shows the
 * date, vehicle type, kilometres, amount, remark and a coloured status marker.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.model.Expenses;
import com.raltevan.model.GlobalRetroResponse;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.MyRetofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the user's expenses once when the view is created and shows each one with its status.
 */
public class Fragment_ExpenseList extends Fragment {
	RecyclerView recyclerView;
	View rootview;
	ExpenseAdapter expenseAdapter;
	private ArrayList<Expenses.Expense> expenseList;
	private Class_ConnectionDetector cd;
	/**
	 * Empty when no key is stored; the value is passed to the API exactly as read.
	 */
	String authKey="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The title and logo views live in the host activity, so they are looked up there, even
		// before this fragment's own layout is inflated.
		TextView tv=getActivity().findViewById(R.id.tv_logo);
		tv.setVisibility(View.VISIBLE);
		tv.setText("Expense LIST");
		ImageView ivLogo=getActivity().findViewById(R.id.ivlogo);
		ivLogo.setVisibility(View.GONE);

		rootview = inflater.inflate(R.layout.xml_expense_list, container, false);
		recyclerView = rootview.findViewById(R.id.recyclerView);
		cd = new Class_ConnectionDetector(getActivity());
		SharedPreferences sharedPrefs = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
		authKey= sharedPrefs.getString("authorisationKey", "");
		// When offline, the list stays empty and no message is shown. getExpenses is not called
		// again from this fragment.
		if (cd.isConnectingToInternet()) {
			getExpenses();
		}

		return rootview;
	}

	public void getExpenses() {
		try {
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setTitle(R.string.app_name);
			dialog.setMessage("Wait while loading..!!");
			dialog.setCancelable(false);
			dialog.show();
			HashMap<String,String> params = new HashMap<String, String>();

			// The parameter map is empty; the authorisation key is the only value this fragment
			// supplies to the call.
			Call<GlobalRetroResponse<Expenses>> call = MyRetofit.getRetrofitAPI().getExpenses(params, authKey);
			call.enqueue(new Callback<GlobalRetroResponse<Expenses>>() {
				@Override
				public void onResponse(Call<GlobalRetroResponse<Expenses>> call, Response<GlobalRetroResponse<Expenses>> response) {
					// A reply that arrives after the fragment has left its activity is dropped
					// before it touches the dialog or the views.
					if (getActivity() == null) return;
					dialog.dismiss();
					try {
						// The call succeeds only when a body exists and isResponse() is true. The
						// layout manager and adapter are set only here, so the RecyclerView has
						// neither until the first successful reply.
						if (response.body() != null && response.body().isResponse()) {
							expenseList = response.body().getResult().getExpenses();
							expenseAdapter = new ExpenseAdapter(expenseList);
							recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
							recyclerView.setAdapter(expenseAdapter);
						} else {
							String message = "Something Went Wrong..!";
							// A non-empty message from the server replaces the generic text.
							if (response.body().getMessage() != null && !response.body().getMessage().isEmpty())
								message = response.body().getMessage();
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){
						Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Call<GlobalRetroResponse<Expenses>> call, Throwable t) {
					if (getActivity() == null) return;
					dialog.dismiss();
					Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
				}
			});
		}catch (Exception e) {
			// Catches failures while building or enqueuing the call; failures that occur inside
			// the callbacks are handled there.
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
		}
	}


	// Holds the views of one expense row
	public class RecyclerViewHolder extends RecyclerView.ViewHolder {
		TextView tvDate,tvVehicleType,tvKm,tvAmount,tvRemark,tvStatus;
		ImageView imgStatus;
		public RecyclerViewHolder(View view) {
			super(view);
			tvDate=view.findViewById(R.id.tvDate);
			tvVehicleType=view.findViewById(R.id.tvVehicleType);
			tvKm=view.findViewById(R.id.tvKm);
			tvAmount=view.findViewById(R.id.tvAmount);
			tvRemark=view.findViewById(R.id.tvRemark);
			tvStatus=view.findViewById(R.id.tvStatus);
			imgStatus=view.findViewById(R.id.imgStatus);
		}
	}

	/**
	 * Reads the list it was given directly, so any later change to that list needs a notify call
	 * before the rows reflect it.
	 */
	public class ExpenseAdapter extends RecyclerView.Adapter<RecyclerViewHolder>{
		ArrayList<Expenses.Expense> expenseList;

		public ExpenseAdapter(ArrayList<Expenses.Expense> expenseList) {
			this.expenseList=expenseList;
		}

		@Override
		public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_expense_list, viewGroup, false);
			return new RecyclerViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerViewHolder holder, final int i) {
			Expenses.Expense expense = expenseList.get(i);
			holder.tvDate.setText(expense.getFld_expense_date());
			holder.tvVehicleType.setText(expense.getFld_vehicle_type());
			// Kilometres and amount are given unit text: a km value of "45" shows as "45 Km", and
			// an amount of "300" shows as "Rs. 300".
			holder.tvKm.setText(expense.getFld_km() + " Km");
			holder.tvAmount.setText("Rs. " + expense.getFld_amount());
			holder.tvRemark.setText(expense.getFld_remark());
			// Each status code maps to a colour and a label: "0" is pending and yellow, "1" is
			// approved and green, "2" is rejected and red. Only these three codes set the status
			// views.
			String status = expense.getFld_status();
			if(status.equals("0")){
				holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_yellow);
				holder.tvStatus.setText("Pending");
			}else if(status.equals("1")) {
				holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_green);
				holder.tvStatus.setText("Approved");
			}else if(status.equals("2")){
				holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_red);
				holder.tvStatus.setText("Rejected");
			}
		}

		@Override
		public int getItemCount() {
			// A null list counts as zero rows.
			return expenseList != null ? expenseList.size()  : 0;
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
