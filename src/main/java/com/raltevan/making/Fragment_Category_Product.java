/*
 * Shows the product categories, either fetched from the server or parsed from a cached JSON
 * string, and then either opens the only category's first product directly or fills a two-column
 * grid. init reads the fetch flag from preferences and picks the path. getCategoryProduct posts to
 * the server, and its response goes through the same ParseJSON_category_product that the cached
 * path uses. That method fills the shared category list, which the nested adapter then reads by
 * reference. A tap on a grid cell pushes a product list fragment holding that category's products,
 * while an empty or unparseable result shows a toast and pops the back stack.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.model.ProductCategory;
import com.raltevan.model.ProductDetails;
import com.raltevan.utils.Class_ConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists product categories in a two-column grid. The category JSON is fetched from the server once
 * and cached in the "RalteVan" preferences, and later visits parse the cached copy instead.
 */
public class Fragment_Category_Product extends Fragment {
    /**
     * Inflated layout; init looks up the grid and title inside it, so it must be set before init
     * runs.
     */
    View rootview;
    RecyclerView rv_category;
    Class_ConnectionDetector cd;
    CategoryAdapter categoryArrayAdapter;
    /**
     * Filled only by ParseJSON_category_product and handed to the adapter as the same list object,
     * not a copy.
     */
    ArrayList<ProductCategory> MyArrList_category_details;
    ProgressDialog dialog;
    TextView tvCategoryName;
    String authKey="";
    /**
     * Cached response text, read only on the offline path.
     */
    String products;
    ImageView imgShare;
    /**
     * Defaults to true when nothing is stored, so the first visit after install always takes the
     * network path.
     */
    boolean isGetProduct;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation comes before init because init reads views from rootview.
        rootview = inflater.inflate(R.layout.xml_category_crop,container,false);
        init();
        return rootview;
    }

    public void init(){
        // These views belong to the host activity's layout, so this fragment must be shown in an
        // activity that has the app bar, menu and logo ids, or findViewById returns null and the
        // setVisibility calls throw.
        AppBarLayout toolbar = getActivity().findViewById(R.id.ll_appbar);
        toolbar.setVisibility(View.VISIBLE);

        SharedPreferences prefs = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        isGetProduct = prefs.getBoolean("isGetProduct",true);
        authKey = prefs.getString("authorisationKey","");

        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ImageView imglogoicon = getActivity().findViewById(R.id.ivlogo);
        imglogoicon.setVisibility(View.VISIBLE);
        TextView imglogotext = getActivity().findViewById(R.id.tv_logo);
        imglogotext.setVisibility(View.GONE);

        MyArrList_category_details = new ArrayList<ProductCategory>();
        rv_category = rootview.findViewById(R.id.rv_category);
        tvCategoryName = rootview.findViewById(R.id.tvCategoryName);
        cd = new Class_ConnectionDetector(getActivity());

        tvCategoryName.setText("Product Category");

        // When a fetch is needed but there is no connection, nothing is loaded and no message is
        // shown, so the grid stays empty.
        if(isGetProduct) {
            if (cd.isConnectingToInternet()) {
                getCategoryProduct();
            }
        }else {
            // If the cached string is missing, the empty default fails to parse as an array, which
            // ends in the "No Match Record Found" toast and a back-stack pop.
            products=prefs.getString("products","");
            ParseJSON_category_product(products);
        }
    }

    private void getCategoryProduct() {
        // A local dialog that the two listeners capture; being non-cancelable, it blocks the
        // screen until a response or an error dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        String URL = ClassGlobal.Base_Url + "Login/get_category_product_details";
        StringRequest strRequest = new StringRequest(
                Request.Method.POST, URL,new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // After the fragment detaches, getActivity is null, so the callback returns before
                // touching the activity or the preferences.
                if (getActivity() == null) return;
                dialog.dismiss();
                // The raw response is cached and the flag cleared only when it parsed into
                // categories, so an error or empty reply is fetched again on the next visit.
                ParseJSON_category_product(response);
                if (MyArrList_category_details.size() == 0) return;
                SharedPreferences prefs = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("products",response);
                edit.putBoolean("isGetProduct",false);
                edit.commit();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                dialog.dismiss();
                // Every Volley failure, whether a timeout, no network or a server error status,
                // shows the same invalid-token message.
                Toast.makeText(getActivity(), R.string.invalidToken, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The POST carries an empty form body.
                Map<String, String> params  = new HashMap<String,String>();
                return params;
            }
        };

        // Each attempt waits up to 25 seconds, with Volley's default retry count and backoff
        // multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on every call, and stopped when its request finishes.
        RequestQueue rQueue = Volley.newRequestQueue(getActivity());
        rQueue.addRequestFinishedListener(request -> rQueue.stop());
        rQueue.add(strRequest);

    }

    /**
     * Expects a top-level array of category objects, each with a "product" array. Every listed
     * field is read with getString, so a missing key throws. Parsing then stops, and the list is
     * emptied, so a broken reply reads as no records rather than as a shorter list.
     */
    private void ParseJSON_category_product(String res) {
        try{
            // A body that is not a JSON array throws here and lands in the catch.
            JSONArray jsArry = new JSONArray(res);
            // An empty array "[]" skips the loop and leaves the list empty, which leads to the
            // toast and the pop below.
            if(jsArry.length()>0){
                // Cleared before refilling so that parsing again on the same instance does not
                // append duplicates.
                MyArrList_category_details.clear();
                for(int i =0;i<jsArry.length();i++){
                    JSONObject jsObject = jsArry.getJSONObject(i);
                    // A category without a "product" key throws here, which empties the whole
                    // list.
                    JSONArray jsArray=jsObject.getJSONArray("product");
                    ArrayList<ProductDetails> ProductDetailsArrayList=new ArrayList<ProductDetails>();
                    for (int j=0;j<jsArray.length();j++){

                        ProductDetailsArrayList.add(new ProductDetails(jsArray.getJSONObject(j).getString("fld_product_id"),
                                jsArray.getJSONObject(j).getString("fld_product_name"),
                                jsArray.getJSONObject(j).getString("fld_product_path"),
                                jsArray.getJSONObject(j).getString("fld_product_contents"),
                                jsArray.getJSONObject(j).getString("fld_product_dosage"),
                                jsArray.getJSONObject(j).getString("fld_product_short_details"),
                                jsArray.getJSONObject(j).getString("fld_product_content_hindi"),
                                jsArray.getJSONObject(j).getString("fld_product_content_marathi"),
                                jsArray.getJSONObject(j).getString("fld_product_name_marathi"),
                                jsArray.getJSONObject(j).getString("fld_product_name_hindi")
                        ));
                    }
                    // Each category is added only after all its products were read, so no
                    // half-built category is ever in the list.
                    MyArrList_category_details.add(new ProductCategory(
                            jsObject.getString("fld_category_id"),
                            jsObject.getString("fld_category_name"),
                            jsObject.getString("fld_category_path"),
                            ProductDetailsArrayList
                    ));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            MyArrList_category_details.clear();
        }

        if(MyArrList_category_details.size()>0){
            // With exactly one category that holds products, the grid is skipped and that
            // category's first product opens directly. A lone category without products is shown
            // in the grid.
            if(MyArrList_category_details.size()==1 && MyArrList_category_details.get(0).getProduct().size()>0){
                String fld_category_id=MyArrList_category_details.get(0).getFld_category_id();
                String fld_category_name=MyArrList_category_details.get(0).getFld_category_name();
                ArrayList<ProductDetails> productDetailsArrayList=MyArrList_category_details.get(0).getProduct();
                Bundle bundle = new Bundle();
                // The bundle carries the first product's fields, and the whole product list is
                // passed along as well, with index 0.
                bundle.putString("productId", productDetailsArrayList.get(0).getFld_product_id());
                bundle.putString("productName", productDetailsArrayList.get(0).getFld_product_name());
                bundle.putString("productImagePath", productDetailsArrayList.get(0).getFld_product_path());
                bundle.putString("productDescription", productDetailsArrayList.get(0).getFld_product_contents());
                bundle.putString("productNameMarathi", productDetailsArrayList.get(0).getFld_product_name_marathi());
                bundle.putString("productDescriptionMarathi", productDetailsArrayList.get(0).getFld_product_content_marathi());
                Fragment_ProductDetails fragment_product_details = new Fragment_ProductDetails();
                fragment_product_details.setMyArrList_product_details(productDetailsArrayList,0);
                fragment_product_details.setArguments(bundle);
                // add is used rather than replace, so this fragment stays underneath, and the
                // back-stack entry named "Products" lets Back return to it.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(R.id.content_frame, fragment_product_details);
                ft.addToBackStack("Products");
                ft.commit();
            }else {
                // With more than one category, or a single category that has no products, the grid
                // is shown.
                rv_category.setHasFixedSize(true);
                //Grid view
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
                // The adapter shares MyArrList_category_details, so any later clear of that list
                // also empties what the grid shows.
                categoryArrayAdapter = new CategoryAdapter(getActivity(), MyArrList_category_details);
                rv_category.setLayoutManager(mLayoutManager);
                rv_category.setItemAnimator(new DefaultItemAnimator());
                rv_category.setAdapter(categoryArrayAdapter);
            }
        }else{
            // Reached on an empty array, a parse failure or an empty cached string; the pop
            // removes the top back-stack entry.
            Toast.makeText(getActivity(),"No Match Record Found",Toast.LENGTH_SHORT).show();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.popBackStack();
        }

    }
    @Override
    public void onResume() {
        // Calls the ClassGlobal resume hook before the framework's own onResume, paired with the
        // pause hook below.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    /**
     * Binds each category's image and name into a grid cell and opens that category's product list
     * when the cell is tapped.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
        ArrayList<ProductCategory> MyArrList_category_details;
        Context mContext;

        public CategoryAdapter(Context mContext, ArrayList<ProductCategory> myArrList_category_details) {
            this.MyArrList_category_details = myArrList_category_details;
            this.mContext = mContext;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_category_name;
            ImageView ivCategory;
            LinearLayout llCategory;
            ProgressBar progressView;

            MyViewHolder(View view) {
                super(view);
                tv_category_name = view.findViewById(R.id.tv_category_name);
                ivCategory = view.findViewById(R.id.ivCategory);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_category, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Any exception while binding is printed and swallowed, and the holder then keeps whatever
         * a previous binding left in it.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            try {

                final String fld_product_category = MyArrList_category_details.get(position).getFld_category_name();
                final String fld_crop_id = MyArrList_category_details.get(position).getFld_category_id();
                String fld_category_path=MyArrList_category_details.get(position).getFld_category_path();
                final ArrayList<ProductDetails> productDetailsArrayList=MyArrList_category_details.get(position).getProduct();

                // Only spaces are encoded for the URL, for example "seed pack.png" becomes
                // "seed%20pack.png"; other characters are left unchanged.
                String category_image_path= fld_category_path.replaceAll(" ", "%20");

                // The check uses the untrimmed original, trimmed here, so a path of only spaces
                // gets the placeholder image rather than a request.
                if(fld_category_path.trim().length()>0) {
                    String myUrl = ClassGlobal.IMAGE_URL + "category/" + category_image_path;
                    try {
                        // The spinner stays visible until Picasso reports success or failure in
                        // the callback.
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.ivCategory.setVisibility(View.VISIBLE);
                        Picasso.get().load(myUrl).into(holder.ivCategory, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                holder.progressView.setVisibility(View.GONE);
                                // A failed download shows the placeholder in place of the category
                                // image.
                                holder.ivCategory.setImageResource(R.mipmap.noimage);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else{
                    // Visibility is set on both branches because holders are recycled, and a
                    // holder may still show a spinner or image state from another row.
                    holder.ivCategory.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.ivCategory.setImageResource(R.mipmap.noimage);
                }
                holder.tv_category_name.setText(fld_product_category);

                // The listener captures this row's id, name and product list, so a tap opens the
                // category that was bound to this position.
                holder.llCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("crop_id", fld_crop_id);
                        bundle.putString("crop_name", fld_product_category);
                        Fragment_ProductList fragment_product_list = new Fragment_ProductList();
                        fragment_product_list.setMyArrList_product(productDetailsArrayList);
                        fragment_product_list.setArguments(bundle);
                        // Uses the fragment's own manager and adds on top with an unnamed
                        // back-stack entry, so Back returns to the grid.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.add(R.id.content_frame, fragment_product_list);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, so the grid shows nothing instead of throwing.
            return MyArrList_category_details != null ? MyArrList_category_details.size() : 0 ;
        }
    }

}
