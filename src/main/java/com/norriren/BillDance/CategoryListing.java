/*
 * Shows one category's articles as a list, with a rotating banner above it. onCreate parses the
 * JSON array passed in the "data" extra, logs a screen view, shows the next banner and builds the
 * rows. videoTapped later uses the same parsed array, and its indexes match the row order. Banner
 * taps and play taps arrive through handlers that take a View.
 */
package com.norriren.BillDance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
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

public class CategoryListing extends Activity {
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    /**
     * The adapter receives this array, but its row count comes from list. createCategoryList sizes
     * it to the articles, one slot each.
     */
    private String[] titleList = new String[150];
    private CategoryListingAdapter adapter;
    /**
     * Parsed article array; the list rows follow its order, so a row position indexes it directly.
     */
    private JSONArray arrData;
    private String bannerID;
    private String bannerURL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_category_listing);


        Intent intent = getIntent();
        String jsonArray = intent.getStringExtra("data");
        String screenName = intent.getStringExtra("screenName");

        // Makes sure the shared tracker exists before mTracker is used on the next lines.
        BDData.getDefaultTracker(this);
        BDData.mTracker.setScreenName("Category Listing " + screenName);
        BDData.mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        try {
            arrData = new JSONArray(jsonArray);
            // The index advances before it is read, so each opening of this screen shows the
            // banner after the last one shown.
            BDData.updateCurrentBannerIndex();
            JSONArray banners = BDData.bannerImages;
            String bannerPic =  banners.getJSONObject(BDData.currentBannerIndex).getString("BannerImage");
            bannerID =  banners.getJSONObject(BDData.currentBannerIndex).getString("BannersID");
            bannerURL =  banners.getJSONObject(BDData.currentBannerIndex).getString("BannerURL");

            ImageView imgBanner = (ImageView) findViewById(R.id.imgBannerCategoryListing);
            String imgBannerURL = "http://media.example/apps/app/banners/" + bannerPic;
            Picasso.with(this).load(imgBannerURL).into(imgBanner);
            // Reports the shown banner's ID; bannerID and bannerURL are kept for the tap handler.
            Network.bannerAdViewed(bannerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createCategoryList(arrData);
    }


    /**
     * Reports the tap and opens bannerWebview with the URL saved in onCreate.
     */
    public void bannerAdTappedCategoryListing(View view){
        Network.bannerAdClicked(bannerID);
        Intent bannerItent;
        bannerItent = new Intent(this, bannerWebview.class);
        bannerItent.putExtra("bannerURL", bannerURL);
        startActivity(bannerItent);
    }


    //Play button click handler
    public void videoTapped(View view){
        try {
            // The tag is the row position that CategoryListingAdapter put on the play button.
            int tag = (int)view.getTag();
            String videoURL = arrData. getJSONObject(tag).getString("ArticleVideoURL");
            // The URL is passed through BDData rather than the intent, so VideoActivity starts
            // with no extras.
            BDData.currentVideoURL = videoURL;
            Intent videoItent = new Intent(this, VideoActivity.class);
            startActivity(videoItent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each article's title, image URL and video URL into a map row, then gives the rows and
     * the screen width to a new adapter. A missing key throws JSONException, which is printed, and
     * the list view is then left without an adapter. The list is appended to and never cleared, so
     * calling this twice would add every row again.
     */
    public void  createCategoryList(JSONArray arrData){
        try {
            titleList = new String[arrData.length()];
            for (int i = 0; i < arrData.length(); ++i) {
                String headerText = arrData. getJSONObject(i).getString("ArticleTitle");
                String imageURL = arrData. getJSONObject(i).getString("ArticleImageURL");
                String videoURL = arrData. getJSONObject(i).getString("ArticleVideoURL");
                Map<String, String> dataHashMap = new HashMap<String, String>();
                dataHashMap.put("ArticleTitle", headerText);
                dataHashMap.put("ArticleImageURL", imageURL);
                dataHashMap.put("ArticleVideoURL", videoURL);
                list.add(dataHashMap);
                titleList[i] = headerText;
            }
            Point size = new Point();
            Display display = getWindowManager().getDefaultDisplay();
            display.getSize(size);
            // This width in pixels sets the width of each row image in the adapter.
            int width = size.x;
            adapter = new CategoryListingAdapter(this, titleList);
            adapter.parentWidth = width ;
            adapter.list = list;

            ListView listview = (ListView) this.findViewById(R.id.categoryListingListView);
            listview.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
