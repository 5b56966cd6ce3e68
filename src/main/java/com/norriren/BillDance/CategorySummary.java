/*
 * Shows the three favorite categories with a rotating banner. createSummaryList reads
 * BDData.billsFavorites, stores each category's movie array back into BDData and builds one row
 * per category in the fixed order Rebel, Hi-Seas, Mystik. favTapped relies on that order: a row's
 * position tag picks the stored array, which is passed as JSON text to CategoryListing.
 */
package com.norriren.BillDance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySummary extends Activity {
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    /**
     * Stays at 150 slots with only the first three filled; the adapter takes its row count from
     * list, so only three rows appear.
     */
    private String[] titleList = new String[150];
    private CategeorySummaryAdapter adapter;
    private String bannerID;
    private String bannerURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_category_summary);

        // Uses the tracker without creating it, so getDefaultTracker must have run on an earlier
        // screen.
        BDData.mTracker.setScreenName("Bills Favorites");
        BDData.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        try {
            // Uses the same rotation as CategoryListing: the shared index advances before it is
            // read, so the two screens step through one sequence of banners.
            BDData.updateCurrentBannerIndex();
            JSONArray banners = BDData.bannerImages;
            String bannerPic =  banners.getJSONObject(BDData.currentBannerIndex).getString("BannerImage");
            bannerID =  banners.getJSONObject(BDData.currentBannerIndex).getString("BannersID");
            bannerURL =  banners.getJSONObject(BDData.currentBannerIndex).getString("BannerURL");

            ImageView imgBanner = (ImageView) findViewById(R.id.imgBannerCategorySummary);
            String imgBannerURL = "http://media.example/apps/app/banners/" + bannerPic;
            Picasso.with(this).load(imgBannerURL).into(imgBanner);
            Network.bannerAdViewed(bannerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        createSummaryList();
    }


    public void bannerAdTappedCategorySummary(View view){
        Network.bannerAdClicked(bannerID);
        Intent bannerItent;
        bannerItent = new Intent(this, bannerWebview.class);
        bannerItent.putExtra("bannerURL", bannerURL);
        startActivity(bannerItent);

    }

    //onClick of favorites
    public void favTapped(View view){
        // The tag is the row position set by CategeorySummaryAdapter: 0, 1 and 2 choose Rebel,
        // Hi-Seas and Mystik, and any other value falls back to Rebel. createSummaryList must
        // already have stored the chosen array.
        JSONArray arrData;

        Log.v("tag", view.getTag().toString());
        String screenName;
        if(view.getTag() == (Integer) 0){
            arrData = BDData.rebelMovies;
            screenName = "Rebel Tips";
        } else if(view.getTag() == (Integer) 1){
            arrData = BDData.hiSeasMovies;
            screenName = "HiSeas Tips";
        } else if(view.getTag() == (Integer) 2){
            arrData = BDData.mysticMovies;
            screenName = "Mystic Tips";
        }
        else{
            arrData = BDData.rebelMovies;
            screenName = "Rebel Tips";
        }

        Log.v("count", Integer.toString(arrData.length()));
        Intent categoryListing = new Intent(this, CategoryListing.class);
        // The array is sent as a string, and CategoryListing parses it back from the "data" extra.
        categoryListing.putExtra("data", arrData.toString());
        categoryListing.putExtra("screenName", screenName);
        startActivity(categoryListing);
    }



    /**
     * Reads the Rebel, Hi-Seas and Mystik objects from billsFavorites; each needs a "movies" array
     * and an "image" string. Each movie array is stored in BDData for favTapped, and each category
     * becomes a map row holding its name and image URL. A missing key stops the sequence with a
     * printed exception: categories handled before it stay stored, but no adapter is attached.
     */
    public void  createSummaryList(){
        JSONObject favs = BDData.billsFavorites;
        try {
            Map<String, String> dataHashMap = new HashMap<String, String>();
            JSONObject rebel = favs.getJSONObject("Rebel");
            BDData.rebelMovies = rebel.getJSONArray("movies");
            dataHashMap.put("Fav", "Rebel");
            dataHashMap.put("ImageURL", rebel.getString("image"));
            titleList[0] = "Rebel";
            list.add(dataHashMap);

            Map<String, String> dataHashMap1 = new HashMap<String, String>();
            JSONObject hiSeas = favs.getJSONObject("Hi-Seas");
            BDData.hiSeasMovies = hiSeas.getJSONArray("movies");
            dataHashMap1.put("Fav", "Hi-Seas");
            dataHashMap1.put("ImageURL", hiSeas.getString("image"));
            titleList[1] = "Hi-Seas";
            list.add(dataHashMap1);

            Map<String, String> dataHashMap2 = new HashMap<String, String>();
            JSONObject mystik = favs.getJSONObject("Mystik");
            BDData.mysticMovies = mystik.getJSONArray("movies");
            dataHashMap2.put("Fav", "Mystik");
            dataHashMap2.put("ImageURL", mystik.getString("image"));
            titleList[2] = "Mystik";
            list.add(dataHashMap2);

            Point size = new Point();
            Display display = getWindowManager().getDefaultDisplay();
            display.getSize(size);
            // The screen width becomes both sides of each row's square image.
            int width = size.x;
            adapter = new CategeorySummaryAdapter(this, titleList);
            adapter.parentWidth = width ;
            adapter.list = list;

            ListView listview = (ListView) this.findViewById(R.id.categorySummaryListView);
            listview.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
