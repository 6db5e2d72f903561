/*
 * Builds a sales order in three steps: pick a dealer, add product, packing and quantity rows to a
 * local cart table, then confirm. The dealer and product lists are fetched over Retrofit when the
 * view is created, and choosing a product fetches that product's packings. Each of the three
 * spinners keeps a placeholder at position 0. Add writes one cart row per packing, keyed by the
 * packing's detail id, so adding the same packing again raises its quantity. Confirm needs a
 * dealer and a non-empty cart, writes orderType to preferences and opens
 * Fragment_PlaceOrderConfirmOrder with the dealer's id.
 */
package com.raltevan.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.greendaodb.TblCartProducts;
import com.raltevan.greendaodb.TblCartProductsDao;
import com.raltevan.model.BaseRetroResponse;
import com.raltevan.model.DealerName;
import com.raltevan.model.ProductCategory;
import com.raltevan.model.ProductDetails;
import com.raltevan.model.ProductMaster;
import com.raltevan.utils.App;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.MyRetofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sales order: the dealer, then product, packing and quantity rows into the local cart, then the
 * confirm screen.
 */
public class Fragment_PlaceOrderAddProducts extends Fragment {
	View rootview;
	Spinner spDealer, spProduct, spPacking;
	TextView tvRate, tvCartCount;
	EditText etQuantity;
	Button btnAdd, btnConfirm;
	/**
	 * Read from preferences in init and sent with every request, alongside a parameter map.
	 */
	String authKey = "";
	private Class_ConnectionDetector cd;
	/**
	 * Cart rows live in the App's DaoSession, not in this fragment, so they outlast the screen and
	 * the count can be above zero when the screen opens.
	 */
	TblCartProductsDao tblCartProductsDao;

	/**
	 * Starts with the "Select Dealer *" placeholder; the adapter wraps this same list, so addAll
	 * followed by notifyDataSetChanged is enough to show fetched dealers.
	 */
	ArrayList<DealerName> dealerList = new ArrayList<DealerName>();
	/**
	 * Has no placeholder, unlike the product adapter, so spinner position p maps to productList
	 * index p - 1.
	 */
	ArrayList<ProductDetails> productList = new ArrayList<ProductDetails>();
	/**
	 * Keeps its placeholder at index 0, so a spinner position indexes this list directly.
	 */
	ArrayList<ProductMaster> packingList = new ArrayList<ProductMaster>();
	ArrayAdapter<DealerName> arrayAdapterDealer;
	ArrayAdapter<String> arrayAdapterProduct;
	ArrayAdapter<ProductMaster> arrayAdapterPacking;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// init runs each time the view is created, so returning here through the back stack clears
		// the lists and fetches everything again.
		rootview = inflater.inflate(R.layout.xml_place_order_add_products, container, false);
		cd = new Class_ConnectionDetector(getActivity());
		init();
		return rootview;
	}

	private void init() {
		TextView tv = getActivity().findViewById(R.id.tv_logo);
		tv.setVisibility(View.VISIBLE);
		tv.setText("SALES ORDER");
		ImageView ivLogo = getActivity().findViewById(R.id.ivlogo);
		ivLogo.setVisibility(View.GONE);

		spDealer = rootview.findViewById(R.id.spDealer);
		spProduct = rootview.findViewById(R.id.spProduct);
		spPacking = rootview.findViewById(R.id.spPacking);
		tvRate = rootview.findViewById(R.id.tvRate);
		tvCartCount = rootview.findViewById(R.id.tvCartCount);
		etQuantity = rootview.findViewById(R.id.etQuantity);
		btnAdd = rootview.findViewById(R.id.btnAdd);
		btnConfirm = rootview.findViewById(R.id.btnConfirm);

		// The same "RalteVan" preferences file receives orderType on confirm.
		SharedPreferences sharedPrefs = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
		authKey = sharedPrefs.getString("authorisationKey", "");

		tblCartProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblCartProductsDao();

		// Index 0 of each spinner is its placeholder.
		dealerList.clear();
		dealerList.add(new DealerName("0", "Select Dealer *"));
		arrayAdapterDealer = new ArrayAdapter<DealerName>(getActivity(), R.layout.spinner_dropdown, dealerList);
		spDealer.setAdapter(arrayAdapterDealer);

		productList.clear();
		// Built without a backing list; names are added to the adapter itself, in the same order
		// as productList.
		arrayAdapterProduct = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
		arrayAdapterProduct.add("Select Product *");
		spProduct.setAdapter(arrayAdapterProduct);

		packingList.clear();
		packingList.add(new ProductMaster("0", "Select Packing *", ""));
		arrayAdapterPacking = new ArrayAdapter<ProductMaster>(getActivity(), R.layout.spinner_dropdown, packingList);
		spPacking.setAdapter(arrayAdapterPacking);

		setCartCount();

		spProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Drops every packing after the placeholder; when only the placeholder is left,
				// subList(1, 1) is empty and nothing is removed.
				packingList.subList(1, packingList.size()).clear();
				arrayAdapterPacking.notifyDataSetChanged();
				// Rate and packing reset before the fetch, so a packing from the previous product
				// can't stay selected.
				spPacking.setSelection(0);
				tvRate.setText("");
				if (position > 0 && cd.isConnectingToInternet()) {
					// Example: the product at spinner position 3 is productList.get(2). No request
					// is made for the placeholder or when offline.
					getProductRates(productList.get(position - 1).getFld_product_id());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spPacking.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The placeholder's mrp is "", so selecting it blanks the rate.
				tvRate.setText(packingList.get(position).getFld_mrp());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strQuantity = etQuantity.getText().toString().trim();
				// Checks run in this order: product, then packing, then quantity; a blank quantity
				// or one that parses to 0 is rejected.
				if (spProduct.getSelectedItemPosition() <= 0) {
					Toast.makeText(getActivity(), "Please Select Product..!", Toast.LENGTH_SHORT).show();
				} else if (spPacking.getSelectedItemPosition() <= 0) {
					Toast.makeText(getActivity(), "Please Select Packing..!", Toast.LENGTH_SHORT).show();
				} else if (strQuantity.length() == 0 || Integer.parseInt(strQuantity) == 0) {
					Toast.makeText(getActivity(), "Please Enter Quantity..!", Toast.LENGTH_SHORT).show();
				} else {
					addToCart(Integer.parseInt(strQuantity));
				}
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (spDealer.getSelectedItemPosition() <= 0) {
					Toast.makeText(getActivity(), "Please Select Dealer..!", Toast.LENGTH_SHORT).show();
				} else if (tblCartProductsDao.count() == 0) {
					Toast.makeText(getActivity(), "Please Add Products..!", Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("RalteVan", Context.MODE_PRIVATE).edit();
					// commit writes synchronously before the next screen opens and reads
					// preferences.
					editor.putString("orderType", "Dealer");
					editor.commit();

					Bundle bundle = new Bundle();
					// The selected dealer's outlet id is passed under the key "retailerId".
					bundle.putString("retailerId", ((DealerName) spDealer.getSelectedItem()).getFld_outlet_id());
					Fragment_PlaceOrderConfirmOrder fragment = new Fragment_PlaceOrderConfirmOrder();
					fragment.setArguments(bundle);
					FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
					// replace with addToBackStack lets back return to this screen, which then
					// rebuilds itself through init.
					fTransaction.replace(R.id.content_frame, fragment);
					fTransaction.addToBackStack(null);
					fTransaction.commit();
				}
			}
		});

		// Both lists are fetched only when a connection is reported; offline, the spinners hold
		// just their placeholders.
		if (cd.isConnectingToInternet()) {
			getDealers();
			getProducts();
		} else {
			Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();
		}
	}

	// The same packing again adds to the quantity of its cart row.
	private void addToCart(int quantity) {
		// Example: an existing row with quantity 2 and mrp "120.5", adding 3, becomes quantity 5
		// with total 5 × 120.5 = 602.5. The total is always recomputed from the currently shown
		// mrp times the whole quantity. A failed number parse throws before any insert or update,
		// and the catch turns it into the error toast.
		try {
			ProductMaster productMaster = (ProductMaster) spPacking.getSelectedItem();
			float mrp = Float.parseFloat(productMaster.getFld_mrp());
			// The cart key is the packing's product_detail_id, so different packings of one
			// product are separate rows.
			TblCartProducts cartProduct = tblCartProductsDao.load(Long.parseLong(productMaster.getFld_product_detail_id()));
			if (cartProduct == null) {
				cartProduct = new TblCartProducts(Long.parseLong(productMaster.getFld_product_detail_id()),
						spProduct.getSelectedItem().toString(), productMaster.getFld_packing(), quantity, mrp, mrp * quantity);
				tblCartProductsDao.insert(cartProduct);
			} else {
				cartProduct.setQuantity(cartProduct.getQuantity() + quantity);
				cartProduct.setTotalAmount(mrp * cartProduct.getQuantity());
				tblCartProductsDao.update(cartProduct);
			}
			// Only the quantity is cleared; product and packing stay selected for repeated adds.
			etQuantity.setText("");
			setCartCount();
			Toast.makeText(getActivity(), "Product added to cart..!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
		}
	}

	private void setCartCount() {
		// Shows the number of rows, meaning distinct packings, not the summed quantity.
		tvCartCount.setText("Items in cart : " + tblCartProductsDao.count());
	}

	private void getDealers() {
		load(MyRetofit.getRetrofitAPI().get_dealer_details_new(new HashMap<String, String>(), authKey), result -> {
			// Dealers are appended after the placeholder in the order the server returns them.
			dealerList.addAll(result);
			arrayAdapterDealer.notifyDataSetChanged();
		});
	}

	private void getProducts() {
		load(MyRetofit.getRetrofitAPI().getProductsForOrder(new HashMap<String, String>(), authKey), result -> {
			// Flattens every category's products into one list; each product goes to productList
			// and its name to the adapter together, which keeps the position - 1 mapping.
			for (ProductCategory productCategory : result) {
				for (ProductDetails productDetails : productCategory.getProduct()) {
					productList.add(productDetails);
					arrayAdapterProduct.add(productDetails.getFld_product_name());
				}
			}
		});
	}

	private void getProductRates(String productId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productId", productId);
		load(MyRetofit.getRetrofitAPI().getProductDetailRates(params, authKey), result -> {
			// Packings are appended after the placeholder that the product listener left in place.
			packingList.addAll(result);
			arrayAdapterPacking.notifyDataSetChanged();
		});
	}

	/** Shows the loading dialog while the call runs and hands a successful reply's result on. */
	private <T> void load(Call<BaseRetroResponse<T>> call, final Consumer<T> onResult) {
		// Each call gets its own non-cancelable dialog, so getDealers and getProducts open two
		// dialogs at once.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Wait while loading..!!");
		dialog.setCancelable(false);
		dialog.show();
		call.enqueue(new Callback<BaseRetroResponse<T>>() {
			@Override
			public void onResponse(Call<BaseRetroResponse<T>> call, Response<BaseRetroResponse<T>> response) {
				// If the fragment was detached before the reply, the callback returns without
				// touching the dialog or showing toasts.
				if (getActivity() == null) return;
				dialog.dismiss();
				try {
					// A status of false shows the server's message. A null body falls to the else
					// branch; the exception it raises there, like any thrown by onResult, ends in
					// the generic error toast.
					if (response.body() != null && response.body().getStatus()) {
						onResult.accept(response.body().getResult());
					} else {
						Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<BaseRetroResponse<T>> call, Throwable t) {
				if (getActivity() == null) return;
				// Network failures show only the generic error; the server message is not
				// available here.
				dialog.dismiss();
				Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
			}
		});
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
