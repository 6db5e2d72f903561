/*
 * Shows one product's image and HTML description, with two tabs that switch the description
 * between the English and Marathi text. The product data comes either from a list and position
 * handed in through setMyArrList_product_details before the view is built, or from the fragment
 * arguments. The list wins when it is non-empty. init hides the host activity's app bar and title,
 * shows its logo, and loads the image with Picasso from ClassGlobal.IMAGE_URL plus "products/". It
 * writes the description into the WebView as base64 data, and each tab tap re-encodes the stored
 * string.
 */
package com.raltevan.making;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.model.ProductDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Fragment_ProductDetails extends Fragment {
    View rootView;
    WebView webProductDescription;
    TextView tvEnglish;
    TextView tvMarathi;

    View viewEnglish;
    View viewMarathi;

    ImageView ivProduct;
    ProgressBar progressView;

    /**
     * Filled by init; productImage is imgPath with spaces turned into %20, e.g. "red box.jpg"
     * becomes "red%20box.jpg".
     */
    String imgPath,
            productDescription,
            productNameMarathi,
            productDescriptionMarathi,
            productId,
            productImage;

    Context context;

    ArrayList<ProductDetails> MyArrList_product_details;
    /**
     * Defaults to 0; when the list is non-empty it must be a valid index, because the get calls in
     * init are not guarded.
     */
    int selectedAdapterPosition;

    enum Language {MARATHI, HINDI, ENGLISH}

    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    static Language SELECTED_LANGUAGE = Language.ENGLISH;

    public Fragment_ProductDetails() {
        // The list starts empty, so init takes the arguments branch unless
        // setMyArrList_product_details handed over a list, as the callers do; a fragment the
        // system recreates (e.g. after rotation) has only its arguments.
        MyArrList_product_details = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.xml_product_details, container, false);

        context = getActivity();

        init();

        return rootView;
    }

    private void init() {
        // Looked up before the branch because the listeners and the initial tab colours at the end
        // need them on both paths.
        tvEnglish = rootView.findViewById(R.id.tvEnglish);
        tvMarathi = rootView.findViewById(R.id.tvMarathi);

        // Keys read from the arguments; any missing key leaves the field null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            imgPath = bundle.getString("productImagePath");
            productDescription = bundle.getString("productDescription");
            productNameMarathi = bundle.getString("productNameMarathi");
            productDescriptionMarathi = bundle.getString("productDescriptionMarathi");
            productId = bundle.getString("productId");
        }


        // When a non-empty list is present, its entry at selectedAdapterPosition overrides any
        // values read from the arguments above.
        if (MyArrList_product_details != null && !MyArrList_product_details.isEmpty()) {
            imgPath = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_path();
            productDescription = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_contents();
            productNameMarathi = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_name_marathi();
            productDescriptionMarathi = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_content_marathi();
            productId = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_id();

            // imgPath must be non-null here, since replaceAll is called on it directly.
            productImage = imgPath.replaceAll(" ", "%20");

            // These views belong to the host activity: the logo is shown while the app bar and
            // title text are hidden.
            ImageView ivLogo = getActivity().findViewById(R.id.ivlogo);
            ivLogo.setVisibility(View.VISIBLE);

            AppBarLayout appBarLayout = getActivity().findViewById(R.id.ll_appbar);
            appBarLayout.setVisibility(View.GONE);

            TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
            tv_logo.setVisibility(View.GONE);

            webProductDescription = rootView.findViewById(R.id.webProductDescription);

            ivProduct = rootView.findViewById(R.id.ivProduct);
            progressView = rootView.findViewById(R.id.progressView);

            // The description bytes, in the platform default charset, are base64-encoded without
            // padding and handed to loadData with the "base64" encoding; an empty description
            // skips this first load.
            String text = Base64.encodeToString(productDescription.getBytes(), Base64.NO_PADDING);
            if (text != null && !productDescription.isEmpty()) {
                webProductDescription.loadData(text, "text/html; charset=utf-8", "base64");
            }

            // A blank path gets the noimage placeholder with no spinner; otherwise the spinner
            // shows until Picasso reports back.
            if (productImage.trim().length() > 0) {
                final String url = ClassGlobal.IMAGE_URL + "products/" + productImage;
                try {
                    progressView.setVisibility(View.VISIBLE);
                    ivProduct.setVisibility(View.VISIBLE);
                    final ProgressBar progress = progressView;
                    // On error the placeholder replaces the image, so the view never stays empty
                    // with the spinner hidden.
                    Picasso.get().load(url).into(ivProduct, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progress.setVisibility(View.GONE);
                            ivProduct.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ivProduct.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                ivProduct.setImageResource(R.mipmap.noimage);
            }
        } else {
            // Here the values come only from the arguments, so they must include at least
            // productImagePath and productDescription, both used without a null check.
            productImage = imgPath.replaceAll(" ", "%20");

            ImageView ivLogo = getActivity().findViewById(R.id.ivlogo);
            ivLogo.setVisibility(View.VISIBLE);

            AppBarLayout appBarLayout = getActivity().findViewById(R.id.ll_appbar);
            appBarLayout.setVisibility(View.GONE);

            TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
            tv_logo.setVisibility(View.GONE);

            webProductDescription = rootView.findViewById(R.id.webProductDescription);

            ivProduct = rootView.findViewById(R.id.ivProduct);
            progressView = rootView.findViewById(R.id.progressView);

            String text = Base64.encodeToString(productDescription.getBytes(), Base64.NO_PADDING);
            if (text != null && !productDescription.isEmpty()) {
                webProductDescription.loadData(text, "text/html; charset=utf-8", "base64");
            }

            if (productImage.trim().length() > 0) {
                final String url = ClassGlobal.IMAGE_URL + "products/" + productImage;
                try {
                    progressView.setVisibility(View.VISIBLE);
                    ivProduct.setVisibility(View.VISIBLE);
                    final ProgressBar progress = progressView;
                    Picasso.get().load(url).into(ivProduct, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progress.setVisibility(View.GONE);
                            ivProduct.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ivProduct.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                ivProduct.setImageResource(R.mipmap.noimage);
            }
        }


        tvEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab gets colorRedText on tabTextColor and the other gets black on
                // white; the Marathi listener mirrors this.
                tvEnglish.setTextColor(getActivity().getResources().getColor(R.color.colorRedText));
                tvMarathi.setTextColor(getActivity().getResources().getColor(R.color.colorBlack));

                tvEnglish.setBackgroundColor(getActivity().getResources().getColor(R.color.tabTextColor));
                tvMarathi.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

                try {
                    // Re-encoded on every tap; unlike init there is no empty check, so an empty
                    // description loads an empty page.
                    String product_description = Base64.encodeToString(productDescription.getBytes(), Base64.NO_PADDING);
                    if (product_description != null) {
                        webProductDescription.loadData(product_description, "text/html; charset=utf-8", "base64");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvMarathi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMarathi.setTextColor(getActivity().getResources().getColor(R.color.colorRedText));
                tvMarathi.setBackgroundColor(getActivity().getResources().getColor(R.color.tabTextColor));

                tvEnglish.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                tvEnglish.setTextColor(getActivity().getResources().getColor(R.color.colorBlack));

                try {
                    // If productDescriptionMarathi is null, the exception is caught and printed,
                    // and the WebView keeps its previous content.
                    String product_description_marathi = Base64.encodeToString(productDescriptionMarathi.getBytes(), Base64.NO_PADDING);
                    if (product_description_marathi != null) {
                        webProductDescription.loadData(product_description_marathi, "text/html; charset=utf-8", "base64");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Starts with English selected, matching the description loaded below.
        tvEnglish.setTextColor(getActivity().getResources().getColor(R.color.colorRedText));
        tvMarathi.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        tvEnglish.setBackgroundColor(getActivity().getResources().getColor(R.color.tabTextColor));
        //WebView
        try {
            // The local name shadows the field, so the field is reached through
            // this.productDescription.
            String productDescription = Base64.encodeToString(this.productDescription.getBytes(), Base64.NO_PADDING);
            if (productDescription != null) {
                webProductDescription.loadData(productDescription, "text/html; charset=utf-8", "base64");
            }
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

    /**
     * Keeps the caller's list reference and position; this must be called before onCreateView,
     * because init reads both while the view is built.
     */
    public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_product_details, int position) {
        MyArrList_product_details = myArrList_product_details;
        selectedAdapterPosition = position;
    }
}
