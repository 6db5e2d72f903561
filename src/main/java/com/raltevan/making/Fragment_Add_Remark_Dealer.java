package com.raltevan.making;

import androidx.fragment.app.Fragment;

public class Fragment_Add_Remark_Dealer extends Fragment {
}
