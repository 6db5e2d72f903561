/*
 * Shows an About Us page in a WebView from HTML stored in shared preferences. init sets the
 * activity title, enables JavaScript, applies a default font size from a dimension resource, and
 * base64-encodes the stored HTML before loading it as UTF-8. Nothing is loaded when the stored
 * text is empty.
 */
package com.raltevan.making;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltevan.ClassGlobal;
import com.raltevan.R;
import com.raltevan.utils.Class_ConnectionDetector;
import com.raltevan.utils.SharedPreferencesGlobal;

public class Fragment_About_US extends Fragment {
	View rootview;
	WebView webViewAboutUs;
	Class_ConnectionDetector cd;
	float fontSize;
	String aboutUs;
	ImageView imgShare;
	boolean isCallAboutUs;

	public Fragment_About_US() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.xml_about_us, container, false);
		cd = new Class_ConnectionDetector(getActivity());
		// init finds the WebView inside rootview, so it runs after inflation.
		init();

		return rootview;

	}

	private void init() {
		((TextView) getActivity().findViewById(R.id.tv_logo)).setText("About Us");
		((ImageView) getActivity().findViewById(R.id.ivlogo)).setVisibility(View.GONE);

		webViewAboutUs = rootview.findViewById(R.id.webview);
		WebSettings settings = webViewAboutUs.getSettings();
		settings.setJavaScriptEnabled(true);
		// getDimension returns a float in pixels; the cast drops its fractional part.
		fontSize = getResources().getDimension(R.dimen.webview_text_size);
		settings.setDefaultFontSize((int) fontSize);

			String webdata = SharedPreferencesGlobal.getInstance(getActivity()).getAboutUsData();

			// The bytes use the platform default charset (UTF-8 on Android); loadData is told the data
			// is base64 UTF-8.
			String base64 = Base64.encodeToString(webdata.getBytes(), Base64.NO_PADDING);
			// With empty stored text the WebView is left blank.
			if (base64 != null && !webdata.isEmpty())
				webViewAboutUs.loadData(base64, "text/html; charset=utf-8", "base64");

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
