package com.raltevan.making;

import androidx.fragment.app.Fragment;

public class Fragment_PlaceOrderAddProducts extends Fragment {
}
