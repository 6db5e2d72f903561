/*
 * Shows a two-column grid of server-listed images with their titles. When the view is created it
 * relabels the host activity's header and, if a connection is reported, posts once to the gallery
 * endpoint behind a blocking progress dialog. The response is parsed into title/path maps stored
 * in a field, and that same list is passed to the adapter, which binds each map to a cell and
 * loads its image with Picasso. An empty result shows a toast and pops the back stack.
 */
package com.raltevan.making;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.utils.Class_ConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the images the server lists in a two-column grid, each with its title.
 */
public class Fragment_Gallery extends Fragment {
    /**
     * Set in onCreateView before init runs, because init looks up rv_gallery inside this view.
     */
    View rootview;
    RecyclerView rv_gallery;
    Class_ConnectionDetector cd;
    /**
     * Filled by ParseJSON_gallery in response order, then shared with the adapter by reference.
     */
    ArrayList<HashMap<String, String>> MyArrList_gallery;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_gallery, container, false);
        init();
        return rootview;
    }

    public void init() {
        // The header views belong to the host activity, not this fragment, so its layout must
        // contain tv_logo and ivlogo or these calls throw.
        TextView tv = getActivity().findViewById(R.id.tv_logo);
        tv.setVisibility(View.VISIBLE);
        tv.setText("GALLERY");
        ImageView ivLogo = getActivity().findViewById(R.id.ivlogo);
        ivLogo.setVisibility(View.GONE);

        MyArrList_gallery = new ArrayList<HashMap<String, String>>();
        rv_gallery = rootview.findViewById(R.id.rv_gallery);
        cd = new Class_ConnectionDetector(getActivity());
        // With no connection nothing is requested, and the grid stays empty with no message.
        if (cd.isConnectingToInternet()) {
            getGallery();
        }
    }

    private void getGallery() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        // Not cancelable, so the user waits until the success or error callback dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        String URL = ClassGlobal.Base_Url + "Login/get_gallery_details";
        StringRequest strRequest = new StringRequest(
                Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Ignores the response once the fragment is detached, since parsing and the toast
                // both need the activity.
                if (getActivity() == null) return;
                dialog.dismiss();
                ParseJSON_gallery(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                dialog.dismiss();
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt waits 25000 ms, with Volley's default retry count and backoff multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is built per call, and the finished listener stops it after this single
        // request completes.
        RequestQueue rQueue = Volley.newRequestQueue(getActivity());
        rQueue.addRequestFinishedListener(request -> rQueue.stop());
        rQueue.add(strRequest);
    }

    /** Expects a top-level array of {fld_title, fld_image_path}. */
    private void ParseJSON_gallery(String res) {
        try {
            // The body must be a top-level array. A missing key throws out of the loop but keeps
            // earlier entries, so if element 2 fails, elements 0 and 1 are still shown.
            JSONArray jsArry = new JSONArray(res);
            for (int i = 0; i < jsArry.length(); i++) {
                JSONObject jsObject = jsArry.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("fld_title", jsObject.getString("fld_title"));
                map.put("fld_image_path", jsObject.getString("fld_image_path"));
                MyArrList_gallery.add(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // An empty list covers both an empty array and a body that is not an array, and both take
        // the else branch.
        if (MyArrList_gallery.size() > 0) {
            rv_gallery.setHasFixedSize(true);
            // The span count of 2 gives two cells per row.
            rv_gallery.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            rv_gallery.setItemAnimator(new DefaultItemAnimator());
            rv_gallery.setAdapter(new GalleryAdapter(MyArrList_gallery));
        } else {
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
            // Empty or unparseable data returns the user to the previous screen.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.popBackStack();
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

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
        ArrayList<HashMap<String, String>> MyArrList_gallery;

        public GalleryAdapter(ArrayList<HashMap<String, String>> myArrList_gallery) {
            this.MyArrList_gallery = myArrList_gallery;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            ImageView ivGallery;
            ProgressBar progressView;

            MyViewHolder(View view) {
                super(view);
                tv_title = view.findViewById(R.id.tv_title);
                ivGallery = view.findViewById(R.id.ivGallery);
                progressView = view.findViewById(R.id.progressView);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_gallery, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            String fld_image_path = MyArrList_gallery.get(position).get("fld_image_path");
            holder.tv_title.setText(MyArrList_gallery.get(position).get("fld_title"));
            // A blank or whitespace-only path skips the network and shows the placeholder straight
            // away.
            if (fld_image_path.trim().length() > 0) {
                // Only spaces are encoded, so "my pic.jpg" becomes IMAGE_URL +
                // "gallery/my%20pic.jpg", and other characters pass unchanged.
                String myUrl = ClassGlobal.IMAGE_URL + "gallery/" + fld_image_path.replaceAll(" ", "%20");
                // Recycled holders can carry an earlier state, so each bind shows the spinner and
                // both callbacks hide it again.
                holder.progressView.setVisibility(View.VISIBLE);
                Picasso.get().load(myUrl).into(holder.ivGallery, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.progressView.setVisibility(View.GONE);
                        // A failed load falls back to the same placeholder as a blank path.
                        holder.ivGallery.setImageResource(R.mipmap.noimage);
                    }
                });
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.ivGallery.setImageResource(R.mipmap.noimage);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no list was supplied, so the grid draws nothing instead of failing.
            return MyArrList_gallery != null ? MyArrList_gallery.size() : 0;
        }
    }
}
