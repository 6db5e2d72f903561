package com.raltevan.making;

import androidx.fragment.app.Fragment;

import com.raltevan.model.ProductDetails;

import java.util.ArrayList;

public class Fragment_ProductList extends Fragment {
    ArrayList<ProductDetails> MyArrList_product;

    public void setMyArrList_product(ArrayList<ProductDetails> list) {
        MyArrList_product = list;
    }
}
