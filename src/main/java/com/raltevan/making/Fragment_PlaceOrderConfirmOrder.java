/*
 * Shows the cart rows stored in the local greenDAO table as an editable list, lets the user change
 * quantities or remove items, and posts the whole cart as one order. getProductsInCart loads every
 * row into productArrayList and setGrandTotal sums amounts and quantities from that same list,
 * which the adapter also reads. Each edit writes the row back through the DAO and then recomputes
 * the totals. Placing an order sends the list as JSON together with the totals, the order type
 * from preferences and the id from the arguments. A success result deletes all cart rows and, if
 * the screen is still attached, opens the home screen; a cart that becomes empty pops this
 * fragment off the back stack.
 */
package com.raltevan.making;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.activity.Act_Home;
import com.raltevan.greendaodb.TblCartProducts;
import com.raltevan.greendaodb.TblCartProductsDao;
import com.raltevan.model.BaseRetroResponse;
import com.raltevan.utils.App;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.MyRetofit;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_PlaceOrderConfirmOrder extends Fragment {
    View rootView;
    /**
     * Sum of the row quantities, recomputed from zero by setGrandTotal and posted as
     * totalQuantity.
     */
    int grandQty = 0;
    RecyclerView recyclerView;
    TextView tvGrandTotal;
    Button btnPlaceOrder;

    /**
     * Null until getProductsInCart runs at the end of inIt; the row objects in it are the same
     * objects the adapter edits and writes back through the DAO.
     */
    List<TblCartProducts> productArrayList;
    /**
     * Created and attached before any data is loaded; getItemCount reports 0 while
     * productArrayList is still null.
     */
    ProductRecyclerAdapter recyclerAdapter = new ProductRecyclerAdapter();
    TblCartProductsDao tblCartProductsDao;

    Double grandTotal = 0.0;
    /**
     * strOrderType and authKey come from preferences; strOrderTypeId comes from the "retailerId"
     * argument and stays null when the fragment has no arguments.
     */
    String strOrderType, strOrderTypeId, strEmpId, authKey = "";

    Class_ConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_placed_order, container, false);

        cd = new Class_ConnectionDetector(getActivity());

        // inIt looks up views inside rootView, so the layout must be inflated before it runs.
        inIt();

        return rootView;
    }

    private void inIt() {
        // tv_logo and ivlogo live in the host activity's layout, not in this fragment's view, so
        // the host must provide both ids.
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("CONFIRM ORDER");

        // Missing keys read as empty strings rather than null.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        strEmpId = sharedPreferences.getString("user_id", "");
        strOrderType = sharedPreferences.getString("orderType", "");
        authKey = sharedPreferences.getString("authorisationKey", "");

        ImageView ivLogo = getActivity().findViewById(R.id.ivlogo);
        ivLogo.setVisibility(View.GONE);

        Bundle bundle = this.getArguments();
        if (bundle != null)
            strOrderTypeId = bundle.getString("retailerId");

        // The cast requires the application object to be App.
        tblCartProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblCartProductsDao();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        tvGrandTotal = rootView.findViewById(R.id.tvGrandTotal);
        btnPlaceOrder = rootView.findViewById(R.id.btnPlaceOrder);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty cart never reaches the dialog; the confirm dialog is not cancelable, so
                // only Yes or Cancel close it.
                if (productArrayList.size() == 0)
                    Toast.makeText(getActivity(), "Order should contain at least one product.!", Toast.LENGTH_SHORT).show();
                else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Place Order");
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure you want to place this order ?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // placeOrder sends productArrayList as it stands at the moment Yes is
                            // tapped.
                            placeOrder();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        // Runs last so that tvGrandTotal is already found and the adapter is already attached when
        // the list is loaded and the totals are written.
        getProductsInCart();
    }


    //Get Products from DB
    private void getProductsInCart() {
        try {
            // Replaces the list reference with every row in the table; the adapter reads the field
            // on each call, so it sees the new list after the notify below.
            productArrayList = tblCartProductsDao.loadAll();

            setGrandTotal();

            recyclerAdapter.notifyDataSetChanged();

            // Covers both opening with an empty cart and removing the last row through minus or
            // delete: the screen closes itself.
            if (productArrayList.size() <= 0) {
                //pop this fragment
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            // On failure the previous list and totals stay on screen.
            e.printStackTrace();
        }
    }


    //Sum up amount and quantity of the cart
    private void setGrandTotal() {

        try {
            Double total = 0.0;
            // Reset because this runs after every edit, not just once.
            grandQty = 0;

            // Example: rows with amounts 50.0 and 30.5 and quantities 2 and 1 give a total of 80.5
            // and a grandQty of 3.
            for (int r = 0; r < productArrayList.size(); r++) {
                TblCartProducts tblCartProducts = productArrayList.get(r);
                total = total + tblCartProducts.getTotalAmount();
                grandQty = grandQty + tblCartProducts.getQuantity();
            }

            // The field keeps the unrounded sum; the displayed text and the posted grand total go
            // through ClassGlobal.round.
            grandTotal = total;
            tvGrandTotal.setText(String.valueOf(ClassGlobal.round(total, 2)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void placeOrder() {

        // The non-cancelable progress dialog is dismissed on the response, failure and build-error
        // paths, but only while an activity is attached.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            Gson gson = new Gson();
            // Gson serializes each TblCartProducts by reflection into a JSON array, which is sent
            // as a string under productJsonString.
            JsonArray jsonArray = gson.toJsonTree(productArrayList, new TypeToken<List<TblCartProducts>>() {
            }.getType()).getAsJsonArray();

            HashMap<String, String> map = new HashMap<>();
            map.put("totalQuantity", String.valueOf(grandQty));
            map.put("grandTotal", String.valueOf(ClassGlobal.round(grandTotal, 2)));
            map.put("orderType", strOrderType);
            map.put("orderTypeId", strOrderTypeId);
            map.put("productJsonString", jsonArray.toString());

            // Retrofit runs the request off the main thread and delivers the callbacks on the
            // Android main thread.
            Call<BaseRetroResponse<String>> call = MyRetofit.getRetrofitAPI().placeOrder(map, authKey);

            call.enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                    if (getActivity() == null) {
                        // The screen has gone meanwhile: a placed order still empties the cart.
                        if (response.body() != null && response.body().getStatus() && "success".equals(response.body().getResult()))
                            clearCartProducts();
                        return;
                    }
                    // Only reached while attached, so getActivity() is usable for the dialog,
                    // intent and toasts below.
                    progressDialog.dismiss();

                    try {
                        // Success needs a non-null body, a true status and a result of exactly
                        // "success"; anything else shows the server's message instead.
                        if (response.body() != null && response.body().getStatus() && response.body().getResult().equals("success")) {
                            //delete cart products db
                            clearCartProducts();

                            Intent intent = new Intent(getActivity(), Act_Home.class);
                            startActivity(intent);

                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while handling the response ends in the generic
                        // error_message toast.
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    // A detached screen shows nothing, and the cart is left intact.
                    if (getActivity() == null) return;
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            // Reached when building the JSON, the map or the call throws; no request has been
            // sent.
            progressDialog.dismiss();
            e.printStackTrace();

            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }


    //Delete all cart products
    private void clearCartProducts() {
        try {
            // Removes every row in the cart table, not just the rows currently held in
            // productArrayList.
            tblCartProductsDao.deleteAll();

        } catch (Exception e) {
            e.printStackTrace();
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

    //view holder
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cached row views, looked up once per holder so that rebinding does not search the item
         * layout again.
         */
        TextView tvProductName, tvQty;
        ImageView imgMinus, imgAdd, imgDelete;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            imgDelete = itemView.findViewById(R.id.imgDelete);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            imgMinus = itemView.findViewById(R.id.imgMinus);
            tvQty = itemView.findViewById(R.id.tvQty);
            imgAdd = itemView.findViewById(R.id.imgAdd);
        }
    }

    //Recycler Adapter
    private class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_cart, viewGroup, false);
            return new RecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            // The bound object is the element inside productArrayList, so the setters below update
            // the list that setGrandTotal sums without reloading it.
            final TblCartProducts product = productArrayList.get(position);

            holder.tvProductName.setText(String.format("%s (%s)", product.getProductName(), product.getPackingSize()));
            holder.tvQty.setText(String.valueOf(product.getQuantity()));

            //Add quentity
            holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new amount is MRP times the new quantity rather than an increment of the
                    // old amount; e.g. an MRP of 25 with quantity 2 goes to 3 and 75.
                    int quentity = product.getQuantity();
                    quentity = quentity + 1;
                    float totalSelling = product.getMrp() * quentity;
                    product.setQuantity(quentity);
                    product.setTotalAmount(totalSelling);
                    holder.tvQty.setText(String.valueOf(product.getQuantity()));

                    try {
                        product.setQuantity(quentity);
                        product.setTotalAmount(totalSelling);
                        // Writes the row back by its key, then recomputes the totals from memory;
                        // the adapter is not notified because tvQty was already updated directly.
                        tblCartProductsDao.update(product);

                        setGrandTotal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //Minus quentity
            holder.imgMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same arithmetic as add, but one step down; e.g. an MRP of 25 with quantity 3
                    // goes to 2 and 50.
                    int quentity = product.getQuantity();
                    quentity = quentity - 1;
                    float totalSelling = product.getMrp() * quentity;
                    product.setQuantity(quentity);
                    product.setTotalAmount(totalSelling);
                    holder.tvQty.setText(String.valueOf(product.getQuantity()));

                    // When quantity 1 drops to 0, the row is deleted by productId, which serves as
                    // the DAO key, and the whole list is reloaded; that reload refreshes the
                    // adapter and may pop the screen.
                    if (quentity == 0) {
                        try {
                            tblCartProductsDao.deleteByKey(product.getProductId());

                            getProductsInCart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            product.setQuantity(quentity);
                            product.setTotalAmount(totalSelling);
                            tblCartProductsDao.update(product);

                            setGrandTotal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row whatever its quantity, after a non-cancelable confirmation,
                    // and then reloads the list in the same way as the minus path at zero.
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Are you sure you want to delete?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int id) {
                                    try {
                                        tblCartProductsDao.deleteByKey(product.getProductId());

                                        getProductsInCart();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                // Nothing to do: tapping the button already closes the dialog.
                                public void onClick(DialogInterface dialog, final int id) {
                                }
                            }).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards the window before the first load, when the list is still null.
            return (productArrayList != null) ? productArrayList.size() : 0;
        }
    }
}
