/*
 * Shows current conditions and a multi-day forecast list, topped by a rotating banner ad. onCreate
 * only asks DarkSkyNetwork for the forecast and passes this activity as the
 * darkSkyNetworkCallable. The layout is set and filled only in darkSkyComplete, which reads the
 * shared BDData fields, loads the banner and builds the list through WeatherForecastArrayAdapter.
 * Tapping the banner reports the click and opens bannerWebview with the URL picked during loading.
 */
package com.norriren.BillDance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

public class Weather extends Activity implements darkSkyNetworkCallable {
	/**
	 * One day title for each currentForecast entry; the adapter takes its row count from it.
	 */
	private String[] titleList = new String[8];
	private WeatherForecastArrayAdapter adapter;
	private String bannerID;
	private String bannerURL;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content view is set here, so until darkSkyComplete runs the activity has no views to
		// look up.
		DarkSkyNetwork.getForecast(this);
	}

	/**
	 * Must run after setContentView, because it looks up imgBannerWeather in the current layout.
	 */
	private void doBannerStuff() {
		// Send the tracking data for this screen as well as using for reporting:
		BDData.getDefaultTracker(this);
		BDData.mTracker.setScreenName("Weather");
		BDData.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		JSONArray banners; 
		String bannerPic; 

		try {
			// Advancing the shared index before reading lets each load of this screen show a
			// different banner.
			BDData.updateCurrentBannerIndex(); 
			
			banners = BDData.bannerImages;
			bannerPic = banners.getJSONObject(BDData.currentBannerIndex).getString("BannerImage");
			bannerID = banners.getJSONObject(BDData.currentBannerIndex).getString("BannersID");
			bannerURL = banners.getJSONObject(BDData.currentBannerIndex).getString("BannerURL");
						
			ImageView imgBanner  = (ImageView) findViewById(R.id.imgBannerWeather);
			String imgBannerURL = "http://cdn.example/apps/banners/" + bannerPic;		
			Picasso.with(this).load(imgBannerURL).into(imgBanner);
			Network.bannerAdViewed(bannerID);
			
		} catch (JSONException e) {
			// If a field is missing, the fields after it keep their earlier values (null on a
			// first load), and the tap handler then uses those values.
			e.printStackTrace();
		}
	}
	
	public void bannerAdTappedWeather(View view){	
		Network.bannerAdClicked(bannerID);

		Intent bannerItent = new Intent(this, bannerWebview.class);	
		// The extra key must match the one bannerWebview reads, and the URL is whatever the last
		// doBannerStuff run stored.
		bannerItent.putExtra("bannerURL", bannerURL);
		
		startActivity(bannerItent);
	}

	@Override
	public void darkSkyComplete() {
		// This initiated callback used to indicate that the network operation is completed and that it is OK to populate the screen
		setContentView(R.layout.weather);	
		// The layout was just set, so the banner view and the labels below can now be found.
		doBannerStuff();
		
		TextView txtCurrentTemp = (TextView) findViewById(R.id.lblCurrentTemp);
		TextView txtHiLo = (TextView) findViewById(R.id.lblHiLo);
		TextView txtPressure = (TextView) findViewById(R.id.lblPressure);
		TextView txtWind = (TextView) findViewById(R.id.lblWind);
		TextView txtHumidity = (TextView) findViewById(R.id.lblHumiduty);
		TextView txtDesc = (TextView) findViewById(R.id.lblCurrentConditionsDesc);
				
		txtCurrentTemp.setText("Current: " + BDData.currentConditions.currentTempF); 
		// The Hi/Lo line always reads entry 0, so the forecast array must have at least one entry
		// by the time this runs.
		txtHiLo.setText("Hi: " + BDData.currentForecast[0].high + " Lo: " + BDData.currentForecast[0].low); 
		txtPressure.setText("Pressure: " + BDData.currentConditions.pressure); 
		txtWind.setText("Wind: " + BDData.currentConditions.windDirection+ " " + BDData.currentConditions.windSpeed + "mph"); 		
		txtHumidity.setText("Humidity: " + BDData.currentConditions.humidity + "%"); 		
		txtDesc.setText(BDData.currentConditions.summary);
		createForecastList();
	
	}
	
	public void createForecastList(){
		// The title array is resized to the forecast length, replacing the initial eight slots,
		// because the adapter takes its row count from it. getView then reads
		// BDData.currentForecast at the same position, so both arrays must have the same length.
		titleList = new String[BDData.currentForecast.length];
		for (int i = 0; i < BDData.currentForecast.length; i++){
			titleList[i] = BDData.currentForecast[i].day;
		}
		// Create an adapter to populate the list
		adapter = new WeatherForecastArrayAdapter(this, titleList);
		
		// Populate the ListView
		ListView listview = (ListView) findViewById(R.id.listViewWeather);
		listview.setAdapter(adapter);

	}
}
