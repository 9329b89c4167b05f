package prosperous.kabimba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import prosperous.kabimba.activity.HomeActivity;
import prosperous.kabimba.activity.MainActivity;
import prosperous.kabimba.activity.SubscriptionActivity;
import prosperous.kabimba.activity.VideoListActivity;
import prosperous.kabimba.activity.VideoPlayActivity;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;

/** The video list from the server, its row gate and playing a video. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        StubServer.start();
        Global.mLanguage = "Yoruba";
    }

    /**
     * Waits for the started intent, checks its target class, then actually starts that activity so
     * the test can continue on the new screen.
     */
    static Activity startedBy(Activity activity, Class<?> expected) throws Exception {
        Intent intent = TestSupport.awaitNext(activity);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return TestSupport.start(intent);
    }

    private static VideoListActivity openList() throws InterruptedException {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView view = list.findViewById(R.id.listView);
        // The adapter is set only once the server's answer has been handled, so its presence
        // signals that the list is loaded.
        TestSupport.waitFor(() -> view.getAdapter() != null);
        return list;
    }

    /** Lays the list out so its rows are bound, and returns the row view at the position. */
    private static View row(VideoListActivity list, int position) {
        RecyclerView view = list.findViewById(R.id.listView);
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null. A 1080 by 4000 exact size leaves
        // room to bind at least rows 0 to 2.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeVideoButtonListsTheLanguagesRowsFromTheServer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.click(home, R.id.btn_video);
        VideoListActivity list = (VideoListActivity) startedBy(home, VideoListActivity.class);
        RecyclerView view = list.findViewById(R.id.listView);
        TestSupport.waitFor(() -> view.getAdapter() != null);

        assertEquals(6, view.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Yoruba lesson 1: Greetings : FREE!", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Yoruba lesson 2: Numbers", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());
        LinearLayout lines = first.findViewById(R.id.description);
        // The first row shows three description lines, and the second reads "Topic: Greetings.".
        assertEquals(3, lines.getChildCount());
        assertEquals("Topic: Greetings.", ((TextView) lines.getChildAt(1).findViewById(R.id.txt_desc)).getText().toString());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
        // The thumbnail is a decoded bitmap, here 64 pixels wide.
        assertEquals(64, thumb.getWidth());
    }

    @Test
    public void switchesMirrorEachOtherAndRowZeroPlaysTheChosenQuality() throws Exception {
        VideoListActivity list = openList();
        Switch standard = list.findViewById(R.id.switch_standard);
        Switch high = list.findViewById(R.id.switch_highquality);
        // reset left mVideoMode false, so opening the list turns high quality on by default.
        assertTrue(Global.mVideoMode);
        row(list, 0).performClick();
        assertEquals("yoruba_1_hd.mp4", TestSupport.next(list).getStringExtra("videoId"));

        // Checking standard unchecks high and clears mVideoMode, so row 0 then plays the _sd file
        // instead of _hd.
        standard.setChecked(true);
        assertEquals(false, high.isChecked());
        assertEquals(false, Global.mVideoMode);
        row(list, 0).performClick();
        Intent play = TestSupport.next(list);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("yoruba_1_sd.mp4", play.getStringExtra("videoId"));

        high.setChecked(true);
        assertEquals(false, standard.isChecked());
        assertTrue(Global.mVideoMode);
    }

    @Test
    public void aServerErrorShowsTheToast() throws Exception {
        String url = Constants.GET_VIDEO;
        Constants.GET_VIDEO = Constants.BASE_URL + "no_such_endpoint"; // the stand-in answers 404
        try {
            Robolectric.buildActivity(VideoListActivity.class).setup();
            TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Please enter correct information!", ShadowToast.getTextOfLatestToast());
        } finally {
            Constants.GET_VIDEO = url;
        }
    }

    @Test
    public void loggedOutRowTwoAsksToLogInThenOpensMainWithTheVideo() throws Exception {
        VideoListActivity list = openList();
        // reset left the user logged out, so the row 2 gate shows the login dialog instead of
        // starting anything.
        row(list, 2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(R.id.btn_Confirm)).performClick();

        // Confirming the dialog starts MainActivity with the row's context, so login can carry on
        // to that video.
        Intent main = TestSupport.next(list);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("fromWhere", 0));
        assertEquals(2, main.getIntExtra("fromIndex", 0));
        assertEquals("yoruba_3_hd.mp4", main.getStringExtra("extraDetails"));
    }

    @Test
    public void loggedInUnsubscribedRowTwoOpensSubscriptions() throws Exception {
        // Any non-empty e-mail counts as logged in here, while reset left every subscription flag
        // at 0.
        Global.mEmail = "a@b.example";
        VideoListActivity list = openList();
        row(list, 2).performClick();

        Intent subscribe = TestSupport.next(list);
        assertEquals(SubscriptionActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals(1, subscribe.getIntExtra("fromWhere", 0));
        assertEquals(2, subscribe.getIntExtra("fromIndex", 0));
        assertEquals("yoruba_3_hd.mp4", subscribe.getStringExtra("extraDetails"));
    }

    @Test
    public void playPlaysTheUrlMadeFromTheId() {
        Intent intent = new Intent().setClassName("prosperous.kabimba", VideoPlayActivity.class.getName())
                .putExtra("videoId", "hausa_4_sd.mp4");
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.video_view));
        // The player builds its URI as RES_URL plus "uploads/videos/" plus the id, for example
        // ".../uploads/videos/hausa_4_sd.mp4", and starts playback right away.
        assertEquals(Constants.RES_URL + "uploads/videos/hausa_4_sd.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
