/*
 * Fetches the user's leave requests from the server and lists them with their approval state.
 * onCreateView sets the activity title and reads the stored authorisation key, then calls
 * getLeaveDetails only when a connection is available. A successful reply replaces leaveList and
 * installs a new LeaveAdapter on the RecyclerView. Each row shows the from/to dates, remark and a
 * coloured status derived from the status code.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.model.BaseRetroResponse;
import com.raltevan.model.Leave;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.MyRetofit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLeaveList extends Fragment {
	RecyclerView recyclerView;
	View rootview;
	/**
	 * status is overwritten by the adapter for each row it binds.
	 */
	String status,userId;
	LeaveAdapter  leaveAdapter;
	/**
	 * Starts empty; it is replaced by the server's list on a successful fetch.
	 */
	private ArrayList<Leave> leaveList = new ArrayList<Leave>();
	private Class_ConnectionDetector cd;
	String authKey="";
	Gson gson = new GsonBuilder().setLenient().create();
	Calendar calendar = Calendar.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		TextView tv=getActivity().findViewById(R.id.tv_logo);
		tv.setVisibility(View.VISIBLE);
		tv.setText("Leave LIST");
		ImageView ivLogo=getActivity().findViewById(R.id.ivlogo);
		ivLogo.setVisibility(View.GONE);

		rootview = inflater.inflate(R.layout.xml_leave_list, container, false);
		recyclerView = rootview.findViewById(R.id.recyclerView);
		// This first adapter is not attached to the RecyclerView; an adapter is attached only
		// after a successful fetch.
		leaveAdapter = new LeaveAdapter(getActivity(), leaveList);
		// Initialize Class_ConnectionDetector Class
		cd = new Class_ConnectionDetector(getActivity());
		SharedPreferences sharedPrefs = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
		userId= sharedPrefs.getString("user_id", "");
		authKey= sharedPrefs.getString("authorisationKey", "");
		// Offline, no request is made and the list stays blank with no message.
		if (cd.isConnectingToInternet()) {
			getLeaveDetails();
		}

		return rootview;
	}

	// Populating data in Recyclerview
	public void getLeaveDetails() {
		try {
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setTitle(R.string.app_name);
			dialog.setMessage("Wait while loading..!!");
			dialog.setCancelable(false);
			dialog.show();
			// The request carries no form fields; only the authorisation key identifies the
			// caller.
			HashMap<String,String> params = new HashMap<String, String>();

			Call<BaseRetroResponse<ArrayList<Leave>>> call = MyRetofit.getRetrofitAPI().getLeaveDetails(params, authKey);
			call.enqueue(new Callback<BaseRetroResponse<ArrayList<Leave>>>() {
				@Override
				public void onResponse(Call<BaseRetroResponse<ArrayList<Leave>>> call, Response<BaseRetroResponse<ArrayList<Leave>>> response) {
					// Skips all UI work once the fragment has no activity, for example after
					// navigating away.
					if (getActivity() == null) return;
					dialog.dismiss();
					try {
						// A new adapter and layout manager are installed on each successful fetch
						// rather than updating the existing adapter.
						if (response.body() != null && response.body().getStatus()) {
							leaveList = response.body().getResult();
							leaveAdapter = new LeaveAdapter(getActivity(), leaveList);
							recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
							recyclerView.setAdapter(leaveAdapter);
							leaveAdapter.notifyDataSetChanged();
						} else {
							// The server's message replaces this default only when non-empty;
							// exceptions here lead to the generic error toast.
							String message = "Something Went Wrong..!";
							if (response.body().getMessage() != null && !response.body().getMessage().isEmpty())
								message = response.body().getMessage();
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){
						Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Call<BaseRetroResponse<ArrayList<Leave>>> call, Throwable t) {
					if (getActivity() == null) return;
					dialog.dismiss();
					Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
		}
	}


	// Holds the views of one leave row
	public class RecyclerViewHolder extends RecyclerView.ViewHolder {
		TextView tvFromDate,tvToDate,tvReason,tvStatus;
		View view;
		ImageView imgStatus;
		public RecyclerViewHolder(View itemView) {
			super(itemView);
			this.view=itemView;
			tvFromDate=view.findViewById(R.id.tvFromDate);
			tvToDate=view.findViewById(R.id.tvToDate);
			tvReason=view.findViewById(R.id.tvReason);
			tvStatus=view.findViewById(R.id.tvStatus);
			imgStatus=view.findViewById(R.id.imgStatus);
		}
	}

	public class LeaveAdapter  extends RecyclerView.Adapter<RecyclerViewHolder>{
		/**
		 * Holds the list passed in, so it reflects the list object it was built with rather than
		 * later reassignments of the fragment's field.
		 */
		ArrayList<Leave> leaveList;
		private Context context;

		public LeaveAdapter(Context context, ArrayList<Leave> leaveList) {
			this.context=context;
			this.leaveList=leaveList;
		}

		@Override
		public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_leave_list, viewGroup, false);
			return new RecyclerViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerViewHolder holder, final int i) {
			holder.tvFromDate.setText(leaveList.get(i).getFld_from_date());
			holder.tvToDate.setText(leaveList.get(i).getFld_to_date());
			holder.tvReason.setText(leaveList.get(i).getFld_remark());
			// Status codes map as "0" Pending (yellow), "1" Approved (green) and "2" Rejected
			// (red); any other value leaves the status views unchanged.
			status=leaveList.get(i).getFld_status();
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
			// A null list is treated as empty.
			return leaveList != null ? leaveList.size()  : 0;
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
