package com.raltevan.making;

import androidx.fragment.app.Fragment;

public class Fragment_Expense_Master extends Fragment {
}
