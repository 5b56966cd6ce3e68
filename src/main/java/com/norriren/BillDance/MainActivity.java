package com.norriren.BillDance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Home screen. A full-screen loading dialog stays up until all six category downloads have
 * reported back through downloadComplete. After that, the featured video and banner images are
 * filled in.
 */
public class MainActivity extends Activity implements Callable{
	private String bannerURL;
	private String bannerID;
	private String featuredVideo;
	protected Dialog loadingScreen;

	/**
	 * This must equal the number of Network calls in downloadAssets that pass this activity as
	 * delegate, which is six. If it is higher, the equality test never matches and the dialog
	 * never closes. If it is lower, the images update before every download has reported.
	 */
	private float callsToMake = 6;
	private float callsMade = 0;
	
	private ImageLoader imageLoader; 


	

	@Override
	/*
	 * This gets called when a category has completed it's download
	 */
	public void downloadComplete(String whichCall) {
		// Every report counts, including "Error -- ..." names sent when a request failed or its
		// response could not be parsed. The equality test fires once, on the sixth report. Any
		// later report overshoots and never matches again.
		callsMade++;
		if (callsMade == callsToMake){
			updateImages();
			if (loadingScreen != null){
				loadingScreen.dismiss();
				// Clearing the field keeps a later pass from dismissing a dialog that is already
				// gone.
				loadingScreen = null;
			}
		}
	}
	

	/**
	  * Called when the activity is first created. 
	  */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The dialog is shown before the downloads start, so it exists before any download can
		// report back and dismiss it.
		showLoadingScreen();
		downloadAssets();
		updateLayoutParams();
		getUserCurrentLocation();
    	//Track this page
        BDData.getDefaultTracker(this);
  		BDData.mTracker.setScreenName("main Category Page");
    	BDData.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	
	/**
	 * Sizes the six tiles. Each gets a third of the screen width, and the images are square. For
	 * example, a 1081 px wide screen gives 360 x 360, because integer division drops the
	 * remainder.
	 */
	private void updateLayoutParams(){
		//get width of device
		Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        
		int width=size.x;
		width = width/3;
		int height = width;
		
		
		TextView txtPhotoGallery = (TextView) findViewById(R.id.txtPhotoGallery);
		TextView txtBillsFavs = (TextView) findViewById(R.id.txtBillsFavorites);
		TextView txtWeather = (TextView) findViewById(R.id.txtWeather);
		TextView txtFishingQA = (TextView) findViewById(R.id.txtFishingQA);
		TextView txtBillsBytes = (TextView) findViewById(R.id.txtBillsBytes);
		TextView txtFishingLog = (TextView) findViewById(R.id.txtFishingLog);

		ImageView imgPhotoGallery = (ImageView) findViewById(R.id.imgPhotoGallery);
		ImageView imgBillsFavs = (ImageView) findViewById(R.id.imgBillsFavorites);
		ImageView imgWeather = (ImageView) findViewById(R.id.imgWeather);
		ImageView imgFishingQA = (ImageView) findViewById(R.id.imgFishingQA);
		ImageView imgBillsBytes = (ImageView) findViewById(R.id.imgBillsBytes);
		ImageView imgFishingLog = (ImageView) findViewById(R.id.imgFishingLog);
		
		txtPhotoGallery.getLayoutParams().width = width;	
		txtBillsFavs.getLayoutParams().width = width;	
		txtWeather.getLayoutParams().width = width;	
		txtFishingQA.getLayoutParams().width = width;	
		txtBillsBytes.getLayoutParams().width = width;	
		txtFishingLog.getLayoutParams().width = width;	
		imgPhotoGallery.getLayoutParams().width = width;
		imgPhotoGallery.getLayoutParams().height = height;	
		imgBillsFavs.getLayoutParams().width = width;
		imgBillsFavs.getLayoutParams().height = height;	
		imgWeather.getLayoutParams().width = width;
		imgWeather.getLayoutParams().height = height;	
		imgFishingQA.getLayoutParams().width = width;
		imgFishingQA.getLayoutParams().height = height;	
		imgBillsBytes.getLayoutParams().width = width;
		imgBillsBytes.getLayoutParams().height = height;		
		imgFishingLog.getLayoutParams().width = width;
		imgFishingLog.getLayoutParams().height = height;	
	}

	/*
	 * All assets have been downloaded, update some graphics that wouldn't have been downloaded at 
	 * the time
	 */
	private void updateImages(){
		//all assets have been downloaded, get the banner images
		BDData.initInstance();
		JSONArray featured = BDData.featuredVideo;
		JSONArray banners = BDData.bannerImages;
		ImageView imgFeatured, imgBanner;
		String imgFeaturedURL, bannerPic; 
		String imgBannerURL;
		if (featured == null || banners == null) {
			// A list whose download failed is never set, and there is nothing to show.
			return;
		}
		try {
			// Only the first featured entry is used. An empty array throws here, and the banner
			// steps below are then skipped too, because they share this try.
			imgFeaturedURL = featured.getJSONObject(0).getString("ArticleImageURL");
			featuredVideo = featured.getJSONObject(0).getString("ArticleVideoURL");
			imgFeatured = (ImageView) findViewById(R.id.featured_video);
	   	   	Picasso.with(this).load(imgFeaturedURL).into(imgFeatured);
	   	   	
	   	   	// BDData.currentBannerIndex is reset to 0 whenever the banner list is downloaded.
	   	   	bannerPic = banners.getJSONObject(BDData.currentBannerIndex).getString("BannerImage");
	   	   	bannerID = banners.getJSONObject(BDData.currentBannerIndex).getString("BannersID");
	   	   	bannerURL = banners.getJSONObject(BDData.currentBannerIndex).getString("BannerURL");
	   	   	imgBanner = (ImageView) findViewById(R.id.imgBanner);
	   	   	// This is the same base path that Network.cacheBannerImages uses to fetch banner
	   	   	// files.
	   	   	imgBannerURL = "http://media.example/apps/bdance/banners/" + bannerPic;
			Picasso.with(this).load(imgBannerURL).into(imgBanner);	   	   	
	   	   	
	   	   	// One view is reported each time this screen's images are filled in.
	   	   	Network.bannerAdViewed(bannerID);
	   	   	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void showLoadingScreen(){
		// Full screen and not cancelable, so Back cannot close it. Only downloadComplete dismisses
		// it.
		loadingScreen = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loadingScreen.setContentView(R.layout.activity_loading_screen);
        loadingScreen.setCancelable(false);
        loadingScreen.show();		
	}
	
	/**
	 * Each of these calls reports to downloadComplete once, so their count must match callsToMake.
	 */
	private void downloadAssets(){
		//we will need to get all of the assets now, so they are immediately avaialble for the user
		Network.getPics(this);
		Network.getBillsFavorites(this);
		Network.getBytes(this);
		Network.getQA(this);
		Network.getFeaturedVideo(this);
		Network.getBanners(this);

	}
	
	/** Called when the user clicks on the banner */
	public void bannerAdTapped(View view) {
		// bannerID and bannerURL are set only in updateImages. Before that they are null.
		Network.bannerAdClicked(bannerID);
		Intent bannerItent = new Intent(this, bannerWebview.class); 
		bannerItent.putExtra("bannerURL", bannerURL);
		startActivity(bannerItent); 	
	}
	
	
	/** Called when the user clicks on the featured video */
	public void featuredVideoTapped(View view) {
		// The video address travels through the static BDData.currentVideoURL rather than an
		// Intent extra, and VideoActivity reads it from there.
		BDData.currentVideoURL = featuredVideo;
		Intent videoItent = new Intent(this, VideoActivity.class); 
		startActivity(videoItent); 		
	}

	
	/** Called when the user clicks on the Photo Gallery tab */
	public void photoGaleryTapped(View view) {
		Intent photoGalleryIntent = new Intent(this, PhotoGallery.class); 
		startActivity(photoGalleryIntent); 
	}				
	
	/** Called when the user clicks on the Bills favs tab */
	public void billsFavsTapped(View view) {
		Intent billsFavsIntent = new Intent(this, CategorySummary.class); 
		startActivity(billsFavsIntent); 		
	}
	
	/** Called when the user clicks on the billsbytes tab */
	public void bytesTapped(View view) {
		Intent bytesIntent = new Intent(this, CategoryListing.class); 
		// The category array is passed as its JSON text. The loading dialog covers this tab until
		// all downloads have reported.
		bytesIntent.putExtra("data", BDData.bytes.toString());
		bytesIntent.putExtra("screenName", "Bytes");
		startActivity(bytesIntent); 	
	}
	
	/** Called when the user clicks on the weather tab */
	public void weatherTapped(View view) {
		// This tab records its own screen view here. The photo gallery records its view in its own
		// onCreate.
		BDData.mTracker.setScreenName("Weather" ); 
		BDData.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Intent weatherIntent = new Intent(this, Weather.class); 
		startActivity(weatherIntent);  	
	}
	
	/** Called when the user clicks on the fishing qa tab */
	public void fishingQATapped(View view) {
		BDData.mTracker.setScreenName("Fishing QA" ); 
		BDData.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Intent qaIntent = new Intent(this, CategoryListing.class); 
		qaIntent.putExtra("data", BDData.qa.toString());
		qaIntent.putExtra("screenName", "Q&A");
		startActivity(qaIntent); 	
	}
	
	/** Called when the user clicks on the fishing log tab */
	public void fishingLogTapped(View view) {
		BDData.mTracker.setScreenName("Fishing Log" ); 
		BDData.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    	new AlertDialog.Builder(this).setTitle("Coming Soon").setMessage("Check back soon for an update for the fishing log").show();
	}
	

	

	 
	/**
	 * Coordinates are stored as text using the default locale and six decimals. For example, 12.5
	 * becomes "12.500000", or "12,500000" where a comma is the decimal separator.
	 */
	myLocation.LocationResult locationResult = new myLocation.LocationResult(){
	    @Override
	    public void gotLocation(Location location){
	        //Got the location!
	    	BDData.latCoord = String.format("%f", location.getLatitude());
			BDData.longCoord = String.format("%f", location.getLongitude());
	    }
	};
	 
	
	private void getUserCurrentLocation(){
		
		myLocation currentLocation = new myLocation();
	    currentLocation.getLocation(this, locationResult);
	}

	

}
