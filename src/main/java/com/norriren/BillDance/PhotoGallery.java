/*
 * Shows the photo gallery screen from data already downloaded into BDData. onCreate first reports
 * the screen view, updates the shared banner index and shows that banner while counting a view.
 * createGalleryList then turns each photo record into a map with a reformatted date and default
 * texts. The maps and a matching title array go to PhotoArrayAdapter together with the screen
 * width, which the adapter uses as the photo's side length. A banner tap records a click and opens
 * the banner's URL in bannerWebview.
 */
package com.norriren.BillDance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoGallery extends Activity {

	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
    private String[] titleList = new String[150];
    private PhotoArrayAdapter adapter;
    private Geocoder geocoder;
    private String bannerURL;
    private String bannerID;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.photo_gallery);		
		geocoder = new Geocoder(this, Locale.getDefault());
		
		BDData.getDefaultTracker(this);	
  		BDData.mTracker.setScreenName("Photo Gallery");
    	BDData.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
   
    	//get banner to display on page
    	try{
          // The index is updated before it is read, so all three banner fields below come from the
          // same updated entry.
          BDData.updateCurrentBannerIndex();
          
          
          JSONArray banners = BDData.bannerImages;
	   	  // A missing key in the banner entry throws JSONException, which skips the rest of the
	   	  // banner setup, including the view count, but still lets the gallery list be built.
	   	  String bannerPic = banners.getJSONObject(BDData.currentBannerIndex).getString("BannerImage");
	   	  bannerID = banners.getJSONObject(BDData.currentBannerIndex).getString("BannersID");
	   	  bannerURL = banners.getJSONObject(BDData.currentBannerIndex).getString("BannerURL");
	   	  ImageView imgBanner = (ImageView) findViewById(R.id.imgBannerPhotoGallery);
	   	  String imgBannerURL = "http://media.example/apps/bdance/banners/" + bannerPic;
		  Picasso.with(this).load(imgBannerURL).into(imgBanner);
		  
		  //increase the banner ad views
	   	  Network.bannerAdViewed(bannerID);
		  
    	} catch (JSONException e) {
   			e.printStackTrace();
    	}
		
    	createGalleryList();
		
	}
	
	/** Called when the user clicks on the banner */
	public void bannerAdTappedPhotoGallery(View view) {
		Network.bannerAdClicked(bannerID);
		Intent bannerItent = new Intent(this, bannerWebview.class); 
		bannerItent.putExtra("bannerURL", bannerURL);
		startActivity(bannerItent); 	
	}
	
	/*
	 * This is for the photoGallery data
	 */
	public void createGalleryList() {
		JSONArray arrPics = BDData.photoGallery;		
		String photoTitle,photoURL,photoDate,photoLocaton, photoText, comments, id; 
		
		try {
			// Replaces the 150-slot array with one sized to the photo count, so the adapter gets
			// exactly one row per record.
			titleList = new String[arrPics.length()];
			for (int i=0; i < arrPics.length(); i++){
				photoTitle = arrPics.getJSONObject(i).getString("PhotoTitle");
				id = arrPics.getJSONObject(i).getString("PhotosID");				
				arrPics.getJSONObject(i).getString("PhotoLat");
				arrPics.getJSONObject(i).getString("PhotoLong");
				photoURL = arrPics.getJSONObject(i).getString("PhotoURL");
				photoDate = arrPics.getJSONObject(i).getString("PhotoDate");
				photoText = arrPics.getJSONObject(i).getString("PhotoText");				
				comments = arrPics.getJSONObject(i).getString("comments");
				photoLocaton = "";
				
				//the date comes as year-month-day
			    String[] splitDate = photoDate.split("-");
			    
			    // Expects year-month-day with numeric parts; the month is made zero-based for
			    // GregorianCalendar, so a month part "07" becomes 6, and the result is printed as
			    // two-digit month/day/year.
			    int days = Integer.parseInt(splitDate[2]);
			    int month = Integer.parseInt(splitDate[1]) - 1;  //Months start at 0 in java
			    int year = Integer.parseInt(splitDate[0]);
			    Calendar cal = new GregorianCalendar(year, month, days);
			    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
			    photoDate = df.format(cal.getTime());
				
				// Empty titles and texts get fixed placeholder wording so rows don't show empty
				// labels.
				if (photoTitle.length() == 0){
					photoTitle = "No Title";
				}
					
				if (photoText.length() == 0){
					photoText = "No description posted";
				}		
			    
				// Keys here must match those PhotoArrayAdapter reads; photoLocation is stored but
				// the adapter does not read it.
				Map<String, String> photoHashMap = new HashMap<String, String>();
				
				photoHashMap.put("id",id);
				photoHashMap.put("photoTitle",photoTitle);
				photoHashMap.put("photoLocation",photoLocaton);
				photoHashMap.put("photoURL",photoURL);
				photoHashMap.put("photoDate", photoDate);
				photoHashMap.put("photoText", photoText);
				photoHashMap.put("comments", comments);

				list.add(photoHashMap);

                titleList[i] = photoTitle;
			}
			

			Point size = new Point();
	        this.getWindowManager().getDefaultDisplay().getSize(size);
	        
			
			// The full screen width is passed as the photo side, making each photo a
			// width-by-width square.
			int width=size.x;
			
       	    adapter = new PhotoArrayAdapter(this, titleList);
       	    adapter.parentWidth = width;
       	    adapter.list = list;
            ListView listview = (ListView) findViewById(R.id.photoGalleryListView);
            listview.setAdapter(adapter);

            
		} catch (JSONException e) {
			// One bad record ends the whole loop, and because the adapter is attached after the
			// loop, the ListView is then left without an adapter.
			e.printStackTrace();
		}
		
	}
	
}
