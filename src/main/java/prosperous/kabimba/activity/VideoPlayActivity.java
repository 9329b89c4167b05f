/*
 * Streams one video in a VideoView from a URL built from Constants.RES_URL, the path
 * "uploads/videos/" and the "videoId" extra. A MediaController supplies the play, pause and seek
 * controls, and playback is asked to begin as soon as the screen is created.
 */
package prosperous.kabimba.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import prosperous.kabimba.R;
import prosperous.kabimba.utils.Constants;

/**
 * Plays one video full screen, from the "videoId" extra: RES_URL + "uploads/videos/" + videoId.
 */
public class VideoPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // If the extra is absent, getStringExtra returns null and string concatenation puts the
        // text "null" at the end of the URL.
        String videoId = getIntent().getStringExtra("videoId");
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the video view places its controls over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(Constants.RES_URL + "uploads/videos/" + videoId));
        videoView.start();
    }
}
