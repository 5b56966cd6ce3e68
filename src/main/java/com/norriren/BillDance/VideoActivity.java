/*
 * Plays the video whose address MainActivity stores in BDData.currentVideoURL before starting this
 * screen, and reports the screen view with that URL in its name.
 */
package com.norriren.BillDance;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;

public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.video_activity);	
		
		BDData.getDefaultTracker(this);
	  	BDData.mTracker.setScreenName("Viewing Video - " + BDData.currentVideoURL);
		BDData.mTracker .send(new HitBuilders.ScreenViewBuilder().build());
	   
	    Log.v("URL",BDData.currentVideoURL);
	    VideoView myVideoView = (VideoView)findViewById(R.id.videoView2);
	    myVideoView.setVideoURI(Uri.parse(BDData.currentVideoURL));	    
	   
	    myVideoView.setMediaController(new MediaController(this));
	    myVideoView.requestFocus();
	    // Playback begins once the source is prepared, and the MediaController gives the user
	    // pause and seek controls.
	    myVideoView.start();
	}

	
}
