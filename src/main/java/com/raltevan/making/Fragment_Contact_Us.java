/*
 * Shows the stored Contact Us HTML in a WebView and switches the activity's header from the logo
 * image to the text title "CONTACT US". The HTML comes from SharedPreferencesGlobal, so this
 * fragment makes no network request itself. The text is Base64-encoded before loading, and the
 * font size comes from a dimension resource.
 */
package com.raltevan.making;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.SharedPreferencesGlobal;

public class Fragment_Contact_Us extends Fragment {
    View rootview;
    Class_ConnectionDetector cd;
    WebView webViewContactUs;
    float fontSize;
    ImageView imgShare;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_about_us,container,false);
        cd = new Class_ConnectionDetector(getActivity());
        init();
        return rootview;
    }
    private void init(){
        // These views belong to the host activity, so its layout must contain both ids.
        TextView tvlogo = getActivity().findViewById(R.id.tv_logo);
        tvlogo.setVisibility(View.VISIBLE);
        tvlogo.setText("CONTACT US");
        ImageView imglogo = getActivity().findViewById(R.id.ivlogo);
        imglogo.setVisibility(View.GONE);


        webViewContactUs=rootview.findViewById(R.id.webview);
        WebSettings webSettings = webViewContactUs.getSettings();
        Resources res = getResources();
        webSettings.setJavaScriptEnabled(true);

        // getDimension gives pixels for the current screen density, and the cast truncates the
        // value, so 15.75 becomes 15.
        fontSize = res.getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int)fontSize);
        String strContactUs=SharedPreferencesGlobal.getInstance(getActivity()).getContactUsData();
        // Base64 keeps characters such as '#' and '%' in the HTML from being read as URL syntax by
        // loadData.
        String strBase64=Base64.encodeToString(strContactUs.getBytes(), Base64.NO_PADDING);
        // An empty stored string loads nothing, which leaves the WebView blank.
        if (strBase64 != null && !strContactUs.isEmpty()) {
            webViewContactUs.loadData(strBase64, "text/html; charset=utf-8", "base64");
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
}
