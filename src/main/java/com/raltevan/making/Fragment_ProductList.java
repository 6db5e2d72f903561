/*
 * Shows one category's products in a RecyclerView. The caller must pass the list through
 * setMyArrList_product before the view is created, and set arguments holding "crop_name" for the
 * title. Each row loads its image from ClassGlobal.IMAGE_URL plus "products/" with Picasso,
 * showing a progress view until the load finishes and falling back to noimage. Tapping a row adds
 * Fragment_ProductDetails on top of this list, with the product's fields in a Bundle and the whole
 * list with its position.
 */
package com.raltevan.making;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the products of one category, handed over by Fragment_Category_Product; a product opens
 * Fragment_ProductDetails.
 */
public class Fragment_ProductList extends Fragment {
    View rootview;
    RecyclerView rv_product;
    ProductAdapter productArrayAdapter;
    /**
     * Held by reference and never copied; a null list gives zero rows.
     */
    ArrayList<ProductDetails> MyArrList_product;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_product_list, container, false);
        init();
        return rootview;
    }

    public void init() {
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        tv_logo.setVisibility(View.VISIBLE);
        // Arguments must be set before display; the title comes from "crop_name".
        tv_logo.setText(getArguments().getString("crop_name"));
        ivlogo.setVisibility(View.GONE);

        rv_product = rootview.findViewById(R.id.rv_product);
        rv_product.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter keeps its own reference to the list, so calling setMyArrList_product after
        // init does not change what is shown.
        productArrayAdapter = new ProductAdapter(MyArrList_product);
        rv_product.setLayoutManager(mLayoutManager);
        rv_product.setItemAnimator(new DefaultItemAnimator());
        rv_product.setAdapter(productArrayAdapter);
    }

    public void setMyArrList_product(ArrayList<ProductDetails> list) {
        MyArrList_product = list;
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

    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {
        ArrayList<ProductDetails> MyArrList_product;

        public ProductAdapter(ArrayList<ProductDetails> myArrList_product) {
            this.MyArrList_product = myArrList_product;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_product_name;
            ImageView ivProduct;
            LinearLayout llProduct;
            ProgressBar progressView;

            MyViewHolder(View view) {
                super(view);
                // Rows reuse the category item layout, so the view ids carry category names.
                tv_product_name = view.findViewById(R.id.tv_category_name);
                ivProduct = view.findViewById(R.id.ivCategory);
                llProduct = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_category, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            try {
                final ProductDetails product = MyArrList_product.get(position);
                String fld_product_path = product.getFld_product_path();
                // Only spaces are encoded; for example "neem oil.jpg" becomes "neem%20oil.jpg".
                // The blank check below uses the unencoded path.
                String product_image_path = fld_product_path.replaceAll(" ", "%20");

                if (fld_product_path.trim().length() > 0) {
                    String myUrl = ClassGlobal.IMAGE_URL + "products/" + product_image_path;
                    try {
                        // Both views are made visible first because recycled holders may still
                        // carry state from the noimage branch.
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.ivProduct.setVisibility(View.VISIBLE);
                        Picasso.get().load(myUrl).into(holder.ivProduct, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                holder.progressView.setVisibility(View.GONE);
                                // A failed load swaps in the noimage placeholder, matching the
                                // blank-path branch.
                                holder.ivProduct.setImageResource(R.mipmap.noimage);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    holder.ivProduct.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.ivProduct.setImageResource(R.mipmap.noimage);
                }
                holder.tv_product_name.setText(product.getFld_product_name());

                // The listener is set again on each bind, capturing this row's product and
                // position.
                holder.llProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", product.getFld_product_id());
                        bundle.putString("productName", product.getFld_product_name());
                        bundle.putString("productImagePath", product.getFld_product_path());
                        bundle.putString("productDescription", product.getFld_product_contents());
                        bundle.putString("productNameMarathi", product.getFld_product_name_marathi());
                        bundle.putString("productDescriptionMarathi", product.getFld_product_content_marathi());
                        Fragment_ProductDetails fragment_product_details = new Fragment_ProductDetails();
                        // Passes the same list object and this row's index along with the Bundle
                        // fields.
                        fragment_product_details.setMyArrList_product_details(MyArrList_product, position);
                        fragment_product_details.setArguments(bundle);
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        // add rather than replace keeps the list beneath the details; back pops
                        // the entry named "Products".
                        ft.add(R.id.content_frame, fragment_product_details);
                        ft.addToBackStack("Products");
                        ft.commit();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return MyArrList_product != null ? MyArrList_product.size() : 0;
        }
    }
}
