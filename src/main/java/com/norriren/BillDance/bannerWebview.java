/*
 * Opens the banner's target URL in an in-app WebView and logs a screen view named after that URL.
 */
package com.norriren.BillDance;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;

public class bannerWebview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_webview);
		
		Bundle extras = getIntent().getExtras();
		
		// Without extras the screen shows an empty WebView and tracks nothing.
		if (extras != null) {
		    String bannerURL = extras.getString("bannerURL");
			
		   	// track
			BDData.getDefaultTracker(this);
			BDData.mTracker.setScreenName("Banner Tapped - " + bannerURL);
			BDData.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			
			WebView webDetails = (WebView)findViewById(R.id.webView);
			
			webDetails.setInitialScale(99);
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to a browser.
			webDetails.setWebViewClient(new WebViewClient());
			webDetails.loadUrl(bannerURL);	// LOAD URL HERE
			
		}
    }
}
