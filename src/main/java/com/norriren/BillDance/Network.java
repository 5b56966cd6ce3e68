/*
 * Fetches the app's content lists from one JSON endpoint and stores them in BDData's static
 * fields. Each public getter turns an action string into a query on BASE_URL and passes a tag to
 * goDownloadSomething, which uses the tag both to pick the target field and as the key it reads
 * from the response object. After storing, the gallery, featured and banner lists start background
 * image downloads into BDData.imageCachePath. The caller's Callable is then told the tag, or
 * "Error -- " plus the tag when the request or parsing failed. The two banner-tracking calls pass
 * no Callable, so their replies are only logged.
 */
package com.norriren.BillDance;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network {
    private static final String BASE_URL = "http://media.example/apps/bdance/v2/api.html";
    /**
     * One client is shared by every request; each get returns at once and its handler runs later,
     * so callers must wait for the Callable report before reading BDData.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static ImageLoader imageLoader;	
    private static AsyncHttpResponseHandler responseHandler;

    public static void getPics(Callable delegate) {
   	    goDownloadSomething("getPics", "Pics", delegate);
    }
    
    public static void getBytes(Callable delegate) {
   	    goDownloadSomething("getBytes", "bytes", delegate);
    }

    public static void getQA(Callable delegate) {
   	    goDownloadSomething("getQA", "qa", delegate);
    }
    
    public static void getBillsFavorites(Callable delegate) {
   	    // The tag "Bills Favorites" is also the response key, and unlike the other lists it is
   	    // read as a JSON object rather than an array.
   	    goDownloadSomething("getMovieData&cat=3&version=0", "Bills Favorites", delegate);
    }
    
    public static void getFeaturedVideo(Callable delegate) {
	    Calendar c = Calendar.getInstance(); 
	    // The week number follows Calendar's default-locale week rules, so devices with different
	    // locale settings can send different weeks on the same day; in week 12 the action becomes
	    // getFeaturedVideo&week=12.
	    int weekOfYear = c.get(Calendar.WEEK_OF_YEAR); 	  	
   	    goDownloadSomething("getFeaturedVideo&week=" + weekOfYear, "feature",delegate);
    }
    
    public static void bannerAdViewed(String bannerID) {
   	    // The id is appended as given; the reply matches no tag branch, so it only reaches the log
   	    // line in the final else.
   	    goDownloadSomething("bannerAdViewed&id=" + bannerID, "bannerAdViewed",null);
    }
    
    public static void bannerAdClicked(String bannerID) {
   	    goDownloadSomething("bannerAdClicked&id=" + bannerID, "bannerAdClicked",null);
    }
    
    public static void getBanners(Callable delegate) {
   	    goDownloadSomething("getBanners", "banners",delegate);
   }
    
    /**
     * Runs right after the banner list is stored; each BannerImage name is joined to the banner
     * folder URL, and only names with no file in the cache yet are fetched.
     */
    private static void cacheBannerImages() {
        String baseURL = "http://media.example/apps/bdance/banners/";
 	   	String bannerPic = "";
        String bannerImgURL = "";
	    File bannerCache = new File(BDData.imageCachePath);
	    
	    // Creates the cache folder, with any missing parents, before any file is tested or
	    // written.
	    if (!bannerCache.isDirectory()) {
	    	bannerCache.mkdirs();
	    }
	   
	    
		for (int i=0; i < BDData.bannerImages.length(); i++){
			// A record without BannerImage throws and is skipped by the continue, so the rest of
			// the list is still cached.
			try {
				bannerPic = BDData.bannerImages.getJSONObject(i).getString("BannerImage");
				bannerImgURL = baseURL + bannerPic;
				File file = new File(BDData.imageCachePath + bannerPic); 		
				if (!file.exists()){	
					downloadAndCacheImage(bannerImgURL, bannerPic);
				}
			} catch (JSONException e) {
				//Something wrong with the JSON return				
				continue;
			}
		}
    }
    
    /*
     * This method used to cache the photo gallery images
     */
    private static void cacheGalleryImages() {
       String galleryPic = "";
	   String galleryImageURL = "";
	   String[] array;
	   File imageCache = new File(BDData.imageCachePath);
	    
	    if (!imageCache.isDirectory()) {
	    	imageCache.mkdirs();
	    }
	  
	    //If the image is in the cache, don't get it again
		for (int i=0; i < BDData.photoGallery.length(); i++){
			try {
				galleryImageURL = BDData.photoGallery.getJSONObject(i).getString("PhotoURL");		
   	   	 		// The cache file name is the last path segment of PhotoURL; for example
   	   	 		// ".../gallery/pic7.jpg" gives "pic7.jpg".
   	   	 		array = galleryImageURL.split("/");
   	   	 		galleryPic = array[array.length -1];
				File file = new File(BDData.imageCachePath + galleryPic); 	
				// The exists test only sees finished writes, because downloads are asynchronous; a
				// repeat call before a file is written starts a second download of it.
				if (!file.exists()){	
					Log.v("Caching gallery image",galleryPic);
					downloadAndCacheImage(galleryImageURL, galleryPic);
				}
			} catch (JSONException e) {
				//Something wrong with the JSON return				
				continue;
			}
		}
    }
    
    /**
     * Walks every featured entry, not just the first one that MainActivity shows; file names are
     * taken from ArticleImageURL the same way as gallery names.
     */
    public static void cacheFeaturedVideoImage() {
 	   String articlePic = "";
	   String articleImageURL = "";
	   String[] array;
	   File imageCache = new File(BDData.imageCachePath);
	   
	    if (!imageCache.isDirectory()) {
	    	imageCache.mkdirs();
	    }
		   
	    //If the image is in the cache, don't get it again
		for (int i=0; i < BDData.featuredVideo.length(); i++){
			try {
				articleImageURL = BDData.featuredVideo.getJSONObject(i).getString("ArticleImageURL");  	 	 		
				array = articleImageURL.split("/");
				articlePic = array[array.length -1];
				File file = new File(BDData.imageCachePath + articlePic); 	
				if (!file.exists()){	
					downloadAndCacheImage(articleImageURL, articlePic);
				}
			} catch (JSONException e) {
				//Something wrong with the JSON return				
				continue;
			}
		}
    }
    
    /**
     * Resolves both the cache folder and the candidate file to canonical paths and accepts the
     * name only if the file lies inside the folder; a name such as "../x" that resolves elsewhere
     * is rejected, as is any path that can't be resolved.
     */
    private static boolean isInImageCache(String imageFileName) {
    	try {
    		File base = new File(BDData.imageCachePath).getCanonicalFile();
    		File target = new File(BDData.imageCachePath + imageFileName).getCanonicalFile();
    		// Appending the separator stops a sibling folder whose name merely starts with the
    		// cache folder's name from passing the prefix test.
    		return target.getPath().startsWith(base.getPath() + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    private static void downloadAndCacheImage(final String imageURL, final String imageFileName){
    	 	// Names that fail the containment test are logged and never requested.
    	 	if (!isInImageCache(imageFileName)) {
    	 		Log.v("Failed download", imageURL + " -- invalid file name");
    	 		return;
    	 	}
    	 	client.setLoggingEnabled(false); 	 	
    	 	client.get(imageURL, new BinaryHttpResponseHandler(){

    	       @Override
    	       public void onSuccess(int responseCode,Header[] headers, byte[] binaryData){
    	               try {

    	            	   // Writes the whole response body in one call; the finally closes the
    	            	   // stream even when the write throws, and any IOException is only
    	            	   // printed, so no caller learns of it.
    	            	   FileOutputStream fos = new FileOutputStream(BDData.imageCachePath + imageFileName); 
    	            	   try {
    	                       fos.write(binaryData);
    	            	   } finally {
    	                       fos.close();
    	            	   }
    	                   Log.v("*** File Saved", imageFileName); 
    	               } catch (IOException e) {
    	                              e.printStackTrace();
    	               }
    	       }
    	       
    	       @Override
    	       public void onFailure(int responseCode ,Header[] headers, byte[] binaryData,Throwable error){
    	               // Failures are only logged; the caller is not told and no file is created,
    	               // so the next cache pass requests the image again.
    	               Log.v("Failed download", imageURL + " -- " + responseCode + " -- " + error);
    	       }
    	    });    	
     }  
    
    
    /**
     * Builds BASE_URL plus "?action=" plus the action, so "getQA" gives api.html?action=getQA, and
     * routes every outcome back through the tag and delegate captured here.
     */
    private static void goDownloadSomething(String action, final String whichCall, final Callable delegate){
    	 	String baseURL = BASE_URL + "?action=" + action;
    	 	
    	 	client.setLoggingEnabled(false); 	 	
    	 	client.get(baseURL, new JsonHttpResponseHandler(){
    	       @Override
    	       public void onSuccess(int responseCode,Header[] headers, JSONObject response){
    	               // Sets up BDData before any of its static fields are written.
    	               BDData.initInstance();
    	               try {
    	            	   // Tags are matched ignoring case and are also used as the JSON key, so
    	            	   // renaming a tag changes which key is read.
    	            	   if (whichCall.equalsIgnoreCase("Pics")) {	
    	            		   BDData.photoGallery = response.getJSONArray(whichCall);   
    	            		   cacheGalleryImages();
    	            	   }
    	            	   else if (whichCall.equalsIgnoreCase("bytes")) {
    	            		   BDData.bytes = response.getJSONArray(whichCall); 
    	            	   }
    	            	   else if (whichCall.equalsIgnoreCase("qa")) {
    	            		  BDData.qa = response.getJSONArray(whichCall); 
    	            	   }
    	            	   else if (whichCall.equalsIgnoreCase("Bills Favorites")) {  
    	            		   BDData.billsFavorites = response.getJSONObject(whichCall);  
    	            	   }
    	            	   else if (whichCall.equalsIgnoreCase("feature")) {
    	            		  BDData.featuredVideo = response.getJSONArray(whichCall);
    	            		  cacheFeaturedVideoImage();
    	            	   }
    	            	   else if (whichCall.equalsIgnoreCase("banners")) {
    	            	  	  BDData.bannerImages = response.getJSONArray(whichCall);
    	            	  	  // The index restarts at 0 whenever a new banner list arrives, which
    	            	  	  // keeps it inside the new list as long as that list is not empty.
    	            	  	  BDData.currentBannerIndex = 0;
    	            	  	  //cache the images now if you can
    	            	  	  cacheBannerImages();
    	            	   }
    	            	   else {
    	            	      Log.v("download complete: ", whichCall);
    	            	   }
    			   		   // Notification comes only after the field is stored and caching has
    			   		   // started, so MainActivity can read BDData as soon as its count
    			   		   // completes.
    			   		   if (delegate != null){
    			   			   delegate.downloadComplete(whichCall);
    			   		   }
    	       		} catch (JSONException e) {
    	                       String error = "Error -- " + whichCall;
    	                       delegate.downloadComplete(error);
    	                       e.printStackTrace();
    	               }

    	       }

    	       @Override
    	       public void onSuccess(int responseCode,Header[] headers, JSONArray response){
    	               // A top-level array is treated as a failure so the delegate still gets an
    	               // error report for this request.
    	               onFailure(responseCode, headers, new JSONException("Not an object"), (JSONObject) null);
    	       }

    	       @Override
    	       public void onFailure(int responseCode,Header[] headers, String response, Throwable error){
    	               // The string and array failure variants forward to the object variant so
    	               // all failures report the same way.
    	               onFailure(responseCode, headers, error, (JSONObject) null);
    	       }

    	       @Override
    	       public void onFailure(int responseCode,Header[] headers, Throwable error, JSONArray response){
    	               onFailure(responseCode, headers, error, (JSONObject) null);
    	       }

    	       @Override
    	       public void onFailure(int responseCode,Header[] headers, Throwable error, JSONObject response){
    	               // A failed request reports like a parse failure, so the caller's counter
    	               // keeps advancing.
    	               if (delegate != null){
    	                   delegate.downloadComplete("Error -- " + whichCall);
    	               }
    	       }
    	    });
     }
}
