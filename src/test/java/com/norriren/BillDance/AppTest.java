/*
 * Runs the app's screens under Robolectric against the replacement servers, each test starting
 * from MainActivity. setUp points the image cache into a per-test folder, replaces the Picasso
 * singleton and serialises network requests. Static helpers are shared with AppRunner: launch
 * waits for the loading screen to close, locate delivers a fix, and tap clicks a view and builds
 * the activity its intent names. Since waitFor gives up silently after 30 seconds, tests check the
 * awaited condition again with an assertion.
 */
package com.norriren.BillDance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import contentserver.ContentServer;

/** The jobs, through MainActivity as the app starts it, with the replacement servers answering. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Each test gets a fresh folder that JUnit deletes afterwards, so cached images never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        // The cache path ends in a slash; tests look up cached files by bare name inside it.
        BDData.imageCachePath = storage.getRoot() + "/imageCache/";
        // Robolectric empties every looper's queue between tests, which can leave an image
        // request of an earlier test stranded in the Picasso singleton; each test gets a new one.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // Runs after the Picasso reset, before the test's own activities start any request.
        requestsOneAtATime();
    }

    /**
     * android-async-http 1.4.8 gives all its requests one HttpContext, from which httpclient 4.5
     * can read another request's released connection and fail a download; the app's requests go
     * one at a time here and in AppRunner.
     */
    static void requestsOneAtATime() throws Exception {
        // Reaches Network's private static client by reflection; a single-thread executor runs
        // queued requests one after another in the order they were submitted.
        Field client = Network.class.getDeclaredField("client");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(null)).setThreadPool(Executors.newSingleThreadExecutor());
    }

    /** Runs the main looper until done, for at most 30 seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, and the method returns with no error when it passes.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advances the main looper by 100 ms so posted callbacks and network results run, then
            // sleeps briefly in real time for the background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** MainActivity with all six downloads reported. */
    static MainActivity launch() throws InterruptedException {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Waits for loadingScreen to become null, which happens once all six downloads have
        // reported.
        waitFor(() -> home.loadingScreen == null);
        return home;
    }

    static void locate(Activity activity, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the location listeners that are registered; idle then runs
        // the callbacks this posts on the main looper.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view and starts the activity that the tap asked for. */
    static <T extends Activity> T tap(Activity from, View view, Class<T> type) {
        view.performClick();
        // Fails with a NullPointerException if the click started no activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity from the captured intent passes its extras along; the activity
        // that was tapped is left running.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Builds the row through the adapter with no view to recycle, so any position can be
        // checked, whether it is on screen or not.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean hasImage(Activity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() != null;
    }

    static boolean logged(String screenName) {
        // Matches any "Analytics" log message that ends with ": " and the screen name.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.endsWith(": " + screenName));
    }

    @Test
    @Config(qualifiers = "w361dp-mdpi")
    public void homeTilesAreSquaresOfAThirdOfTheScreenWidth() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        int[] images = {R.id.imgPhotoGallery, R.id.imgBillsFavorites, R.id.imgWeather, R.id.imgFishingQA, R.id.imgBillsBytes, R.id.imgFishingLog};
        int[] labels = {R.id.txtPhotoGallery, R.id.txtBillsFavorites, R.id.txtWeather, R.id.txtFishingQA, R.id.txtBillsBytes, R.id.txtFishingLog};
        for (int i = 0; i < images.length; i++) {
            assertEquals(120, home.findViewById(images[i]).getLayoutParams().width);
            assertEquals(120, home.findViewById(images[i]).getLayoutParams().height);
            assertEquals(120, home.findViewById(labels[i]).getLayoutParams().width);
        }
    }

    @Test
    public void homeKeepsTheDevicesLocation() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        locate(home, 26.9342, -80.8035);
        // The coordinates are kept as strings with six decimals: 26.9342 becomes "26.934200".
        assertEquals("26.934200", BDData.latCoord);
        assertEquals("-80.803500", BDData.longCoord);
    }

    @Test
    public void homeDownloadsEverythingThenClosesTheLoadingScreen() throws Exception {
        // Banner 7 is the first banner; its view count is compared with its value from before this
        // launch.
        int viewsBefore = ContentServer.reports("bannerAdViewed", "7");
        MainActivity home = launch();
        assertNull(home.loadingScreen);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, BDData.photoGallery.length());
        assertEquals(2, BDData.bytes.length());
        assertEquals(2, BDData.qa.length());
        assertEquals(3, BDData.billsFavorites.length());
        assertEquals(1, BDData.featuredVideo.length());
        assertEquals(3, BDData.bannerImages.length());
        // After launch the banner index is 0, the first of the three banners.
        assertEquals(Integer.valueOf(0), BDData.currentBannerIndex);
        // Each condition waited for is asserted again, because waitFor does not fail on timeout.
        waitFor(() -> hasImage(home, R.id.featured_video) && hasImage(home, R.id.imgBanner));
        assertTrue(hasImage(home, R.id.featured_video));
        assertTrue(hasImage(home, R.id.imgBanner));
        waitFor(() -> ContentServer.reports("bannerAdViewed", "7") > viewsBefore);
        assertTrue(ContentServer.reports("bannerAdViewed", "7") > viewsBefore);
        assertTrue(logged("main Category Page"));

        // A failed download reports too, so the loading screen still closes.
        ContentServer.failing.add("getFeaturedVideo");
        try {
            // Cleared so this second launch does not start with the first launch's video list.
            BDData.featuredVideo = null;
            assertNull(launch().loadingScreen);
        } finally {
            ContentServer.failing.clear();
        }
    }

    @Test
    public void weatherShowsTheForecastForTheFix() throws Exception {
        MainActivity home = launch();
        // The fix is given before the weather tile is tapped, so the Weather screen asks for the
        // forecast at 35.0, -85.0.
        locate(home, 35.0, -85.0);
        Weather weather = tap(home, home.findViewById(R.id.imgWeather), Weather.class);
        // Waits until the current-conditions label exists, i.e. until the forecast has been shown.
        waitFor(() -> weather.findViewById(R.id.lblCurrentTemp) != null);
        View screen = weather.getWindow().getDecorView();
        assertEquals("Current: 44", text(screen, R.id.lblCurrentTemp));
        assertEquals("Hi: 52 Lo: 38", text(screen, R.id.lblHiLo));
        // Only the start is checked, since the converted pressure can carry further digits.
        assertTrue(text(screen, R.id.lblPressure).startsWith("Pressure: 29.89"));
        assertEquals("Wind: SSW 6.52mph", text(screen, R.id.lblWind));
        assertEquals("Humidity: 83.0%", text(screen, R.id.lblHumiduty));
        assertEquals("Light Rain", text(screen, R.id.lblCurrentConditionsDesc));
        assertEquals(8, ((ListView) weather.findViewById(R.id.listViewWeather)).getCount());
        View day = row(weather, R.id.listViewWeather, 2);
        assertEquals("Hi: 46", text(day, R.id.lblHi));
        assertEquals("Low: 29", text(day, R.id.lblLow));
        assertEquals("Clear throughout the day.", text(day, R.id.lblDesc));
        // Either day is accepted because the date the day's timestamp falls on depends on the
        // default time zone.
        assertTrue(text(day, R.id.lblDay).matches("12/1[89]/2026"));
        assertTrue(text(day, R.id.lblSunrise).startsWith("Sunrise: "));
        ImageView icon = day.findViewById(R.id.imgForecast);
        assertEquals(R.drawable.clear_day, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(logged("Weather"));

        // The forecast is cut to five days and the screen is refreshed by hand: the list shrinks
        // to 5 rows and row 2 stays the same.
        BDData.currentForecast = Arrays.copyOf(BDData.currentForecast, 5);
        weather.darkSkyComplete();
        assertEquals(5, ((ListView) weather.findViewById(R.id.listViewWeather)).getCount());
        assertEquals("Hi: 46", text(row(weather, R.id.listViewWeather, 2), R.id.lblHi));
    }

    @Test
    public void galleryListsPhotosWithDatesAndPlaceholderWording() throws Exception {
        MainActivity home = launch();
        // The tile's text label opens the gallery too, not only its image.
        PhotoGallery gallery = tap(home, home.findViewById(R.id.txtPhotoGallery), PhotoGallery.class);
        assertEquals(3, ((ListView) gallery.findViewById(R.id.photoGalleryListView)).getCount());
        View named = row(gallery, R.id.photoGalleryListView, 0);
        assertEquals("Morning bass", text(named, R.id.lblTitle));
        // Posting dates are shown as two-digit month, day and year.
        assertEquals("05/14/26", text(named, R.id.lblPostedBy));
        assertEquals("Caught at first light off the point.", text(named, R.id.lblPhotoText));
        View blank = row(gallery, R.id.photoGalleryListView, 1);
        // A photo without a title or description gets these placeholder texts.
        assertEquals("No Title", text(blank, R.id.lblTitle));
        assertEquals("06/02/26", text(blank, R.id.lblPostedBy));
        assertEquals("No description posted", text(blank, R.id.lblPhotoText));
        waitFor(() -> hasImage(gallery, R.id.imgPhoto));
        assertTrue(hasImage(gallery, R.id.imgPhoto));
        assertTrue(logged("Photo Gallery"));
    }

    @Test
    public void favouritesOpenEachBrandsMovies() throws Exception {
        MainActivity home = launch();
        CategorySummary favourites = tap(home, home.findViewById(R.id.imgBillsFavorites), CategorySummary.class);
        String[] names = {"Rebel", "Hi-Seas", "Mystik"};
        // Screen names as the listing receives them, spelled differently from the brand names
        // (Hi-Seas gives "HiSeas Tips", Mystik gives "Mystic Tips").
        String[] screens = {"Rebel Tips", "HiSeas Tips", "Mystic Tips"};
        for (int i = 0; i < names.length; i++) {
            View row = row(favourites, R.id.categorySummaryListView, i);
            assertEquals(names[i], text(row, R.id.lblSummaryHeader));
            JSONArray movies = BDData.billsFavorites.getJSONObject(names[i]).getJSONArray("movies");
            // The row came from the adapter rather than the screen, but its image still has the
            // click listener that starts the listing.
            CategoryListing listing = tap(favourites, row.findViewById(R.id.imgSummaryView), CategoryListing.class);
            assertEquals(screens[i], listing.getIntent().getStringExtra("screenName"));
            assertEquals(movies.length(), ((ListView) listing.findViewById(R.id.categoryListingListView)).getCount());
            assertEquals(movies.getJSONObject(0).getString("ArticleTitle"), text(row(listing, R.id.categoryListingListView, 0), R.id.lblHeader));
        }
        assertTrue(logged("Bills Favorites"));

        // org.json hands back the stored array itself, so adding to it here changes BDData's data
        // directly.
        JSONArray many = BDData.billsFavorites.getJSONObject("Rebel").getJSONArray("movies");
        // Copies the first movie until the array has 151 entries, and the listing must show all of
        // them.
        while (many.length() <= 150) {
            many.put(many.getJSONObject(0));
        }
        // A new summary screen is opened so the listing it starts reads the enlarged array.
        favourites = tap(home, home.findViewById(R.id.imgBillsFavorites), CategorySummary.class);
        View rebel = row(favourites, R.id.categorySummaryListView, 0);
        CategoryListing listing = tap(favourites, rebel.findViewById(R.id.imgSummaryView), CategoryListing.class);
        assertEquals(151, ((ListView) listing.findViewById(R.id.categoryListingListView)).getCount());
    }

    @Test
    public void bytesAndQuestionsListTheirArticles() throws Exception {
        MainActivity home = launch();
        int[] tiles = {R.id.imgBillsBytes, R.id.imgFishingQA};
        JSONArray[] articles = {BDData.bytes, BDData.qa};
        for (int i = 0; i < tiles.length; i++) {
            CategoryListing listing = tap(home, home.findViewById(tiles[i]), CategoryListing.class);
            assertEquals(articles[i].length(), ((ListView) listing.findViewById(R.id.categoryListingListView)).getCount());
            View row = row(listing, R.id.categoryListingListView, 1);
            assertEquals(articles[i].getJSONObject(1).getString("ArticleTitle"), text(row, R.id.lblHeader));
            // The play button's tag holds the row position, here 1.
            assertEquals(1, row.findViewById(R.id.categoryListingPlayButton).getTag());
        }
        assertTrue(logged("Category Listing Bytes"));
        assertTrue(logged("Category Listing Q&A"));
    }

    @Test
    public void featuredVideoAndPlayButtonsOpenTheirVideos() throws Exception {
        MainActivity home = launch();
        VideoActivity featured = tap(home, home.findViewById(R.id.featured_video), VideoActivity.class);
        VideoView player = featured.findViewById(R.id.videoView2);
        assertEquals(BDData.featuredVideo.getJSONObject(0).getString("ArticleVideoURL"), shadowOf(player).getVideoURIString());

        CategoryListing bytes = tap(home, home.findViewById(R.id.imgBillsBytes), CategoryListing.class);
        View row = row(bytes, R.id.categoryListingListView, 1);
        VideoActivity video = tap(bytes, row.findViewById(R.id.categoryListingPlayButton), VideoActivity.class);
        player = video.findViewById(R.id.videoView2);
        // Row 1 of Bytes is the article whose video is docks.mp4 on the replacement media server.
        assertEquals("http://media.example/apps/bdance/videos/docks.mp4", shadowOf(player).getVideoURIString());
        assertTrue(logged("Viewing Video - http://media.example/apps/bdance/videos/docks.mp4"));
    }

    @Test
    public void eachScreenShowsTheNextBannerAndATapOpensItsPage() throws Exception {
        MainActivity home = launch();
        // Indexed by id - 6, so ids 7 to 9 use slots 1 to 3 and slot 0 is unused.
        int[] viewsBefore = new int[4];
        for (int id = 7; id <= 9; id++) {
            viewsBefore[id - 6] = ContentServer.reports("bannerAdViewed", String.valueOf(id));
        }
        PhotoGallery gallery = tap(home, home.findViewById(R.id.imgPhotoGallery), PhotoGallery.class);
        // Each new screen moves the banner index on by one; after the third banner it wraps back
        // to 0.
        assertEquals(Integer.valueOf(1), BDData.currentBannerIndex);
        tap(home, home.findViewById(R.id.imgBillsBytes), CategoryListing.class);
        assertEquals(Integer.valueOf(2), BDData.currentBannerIndex);
        CategorySummary favourites = tap(home, home.findViewById(R.id.imgBillsFavorites), CategorySummary.class);
        assertEquals(Integer.valueOf(0), BDData.currentBannerIndex);
        // Each of the three banners that were shown must be reported as viewed once more.
        waitFor(() -> ContentServer.reports("bannerAdViewed", "7") > viewsBefore[1]
                && ContentServer.reports("bannerAdViewed", "8") > viewsBefore[2]
                && ContentServer.reports("bannerAdViewed", "9") > viewsBefore[3]);
        for (int id = 7; id <= 9; id++) {
            assertTrue(ContentServer.reports("bannerAdViewed", String.valueOf(id)) > viewsBefore[id - 6]);
        }
        waitFor(() -> hasImage(favourites, R.id.imgBannerCategorySummary));
        assertTrue(hasImage(favourites, R.id.imgBannerCategorySummary));

        // The gallery showed banner index 1, which is banner 8, the one tapped below.
        int clicksBefore = ContentServer.reports("bannerAdClicked", "8");
        // The gallery activity is still alive after the later screens and takes the tap.
        bannerWebview page = tap(gallery, gallery.findViewById(R.id.imgBannerPhotoGallery), bannerWebview.class);
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://media.example/sponsors/tackle.html", shadowOf(web).getLastLoadedUrl());
        waitFor(() -> ContentServer.reports("bannerAdClicked", "8") > clicksBefore);
        // A single tap reports exactly one click.
        assertEquals(clicksBefore + 1, ContentServer.reports("bannerAdClicked", "8"));
        assertTrue(logged("Banner Tapped - http://media.example/sponsors/tackle.html"));
    }

    @Test
    public void fishingLogSaysComingSoon() throws Exception {
        MainActivity home = launch();
        home.findViewById(R.id.txtFishingLog).performClick();
        // The fishing log tile opens a dialog, not another activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Coming Soon", shadowOf(dialog).getTitle());
        assertEquals("Check back soon for an update for the fishing log", shadowOf(dialog).getMessage());
        assertTrue(logged("Fishing Log"));
    }

    @Test
    public void imagesAreCachedOnceAndOnlyInsideTheCache() throws Exception {
        launch();
        // The greedy pattern drops everything up to the last slash, leaving only the file name of
        // the URL.
        String featured = BDData.featuredVideo.getJSONObject(0).getString("ArticleImageURL").replaceAll(".*/", "");
        String[] names = {"banner_boats.png", "banner_tackle.png", "banner_marine.png", "bass.png", "crappie.png", "dusk.png", featured};
        File cache = new File(BDData.imageCachePath);
        // Waits until each expected image has been written and is non-empty.
        waitFor(() -> Arrays.stream(names).allMatch(name -> new File(cache, name).length() > 0));
        for (String name : names) {
            assertTrue(name, new File(cache, name).length() > 0);
        }

        File kept = new File(cache, "banner_boats.png");
        // A one-byte file under an existing name shows whether an image already cached is
        // downloaded again.
        Files.write(kept.toPath(), new byte[] {1});
        File again = new File(cache, "banner_marine.png");
        // A deleted image must be downloaded again.
        assertTrue(again.delete());
        // "../banner_tackle.png" would resolve to this file, one level above the cache folder.
        File outside = new File(storage.getRoot(), "banner_tackle.png");
        BDData.bannerImages = new JSONArray()
                .put(new JSONObject().put("BannerImage", "../banner_tackle.png"))
                .put(new JSONObject().put("BannerImage", "banner_boats.png"))
                .put(new JSONObject().put("BannerImage", "banner_marine.png"));
        // cacheBannerImages is private and static, so it is found and invoked by reflection, with
        // null as the target.
        Method cacheBanners = Network.class.getDeclaredMethod("cacheBannerImages");
        cacheBanners.setAccessible(true);
        cacheBanners.invoke(null);
        waitFor(again::exists);
        // Once the deleted image is back, the sleep and idle give any other download time to
        // finish before the files are checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.exists());
        // The file that was already cached keeps its one byte, so it was not fetched again.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(kept.toPath()));
        // Nothing was written outside the cache.
        assertFalse(outside.exists());
    }
}
