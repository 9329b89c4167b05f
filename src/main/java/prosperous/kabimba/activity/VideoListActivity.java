/*
 * Fetches the video list for the language in Global.mLanguage from the server and shows it as a
 * single-column list through VideoListAdapter. getVideos is started from onCreate; its Volley
 * callback parses the JSON, fills videos and only then attaches the adapter. Two switches pick
 * standard or high quality by writing Global.mVideoMode, which the adapter reads when a row is
 * tapped. Every way of leaving (toolbar back button, back key, home item) goes through one
 * confirmation dialog that returns to HomeActivity.
 */
package prosperous.kabimba.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import prosperous.kabimba.R;
import prosperous.kabimba.adapter.VideoListAdapter;
import prosperous.kabimba.model.Video;
import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class VideoListActivity extends AppCompatActivity {
    Typeface customFont;

    RecyclerView listView;

    Switch switch_standard;
    Switch switch_highquality;

    KProgressHUD kProgressHUD;

    private VideoListAdapter mAdapter;
    /**
     * Filled by the response handler and handed to the adapter as the same list object; it is
     * never cleared, so a second getVideos call would append a second copy of the entries.
     */
    List<Video> videos = new ArrayList<Video>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);

        // Typeface loaded from the app's assets, used only for the toolbar title.
        customFont = Typeface.createFromAsset(getAssets(), "Goudy Old Font-bold.ttf");

        String title = Global.mLanguage + " Language";
        TextView tv_title = (TextView) findViewById(R.id.toolbar_title);
        tv_title.setTypeface(customFont);
        tv_title.setText(title);

        Button btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.playButton(VideoListActivity.this);
                askClose();
            }
        });

        listView = (RecyclerView) findViewById(R.id.listView);
        GridLayoutManager mLayoutManager = new GridLayoutManager(VideoListActivity.this, 1);
        listView.setLayoutManager(mLayoutManager);

        // get videos
        getVideos();

        switch_standard = (Switch)findViewById(R.id.switch_standard);
        switch_highquality = (Switch)findViewById(R.id.switch_highquality);
        // The two listeners keep the switches opposite. For example, checking standard calls
        // setChecked(false) on high quality, whose listener sets standard to true (already true,
        // so no further callback) and mVideoMode to false; the chain stops because a switch fires
        // only when its state changes.
        switch_standard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch_highquality.setChecked(!isChecked);
                Global.mVideoMode = !isChecked;
            }
        });
        switch_highquality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch_standard.setChecked(!isChecked);
                Global.mVideoMode = isChecked;
            }
        });

        // Set after the listeners are wired, so high quality (true) is the starting mode; the
        // switches' on-screen states come from the layout and are not changed here.
        Global.mVideoMode = true;
    }

    @Override
    public void onBackPressed() {
        askClose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item opens the confirmation; the call still falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                askClose();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-cancelable dialog, so only Cancel or Quit closes it. Quit opens HomeActivity and
     * finishes this activity so it does not stay on the back stack.
     */
    private void askClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Do you want to leave this page?")
                .setTitle("")
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("Quit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mIntent = new Intent(VideoListActivity.this, HomeActivity.class);
                                startActivity(mIntent);
                                finish();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a cancellable spinner, POSTs the language to Constants.GET_VIDEO and turns the "data"
     * array of the reply into Video objects. Both success and error paths dismiss the spinner.
     */
    public void getVideos() {
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading Videos")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        StringRequest request = new StringRequest(Request.Method.POST, Constants.GET_VIDEO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a parse failure below cannot leave the spinner on
                // screen.
                kProgressHUD.dismiss();

                JSONArray result;
                try {
                    JSONObject json_result = new JSONObject(response);
                    result = json_result.getJSONArray("data");

                    // Each entry must have all five string keys. A missing key makes getString
                    // throw, which ends the loop, and the adapter is never set, so no partial list
                    // is shown even though earlier entries stay in videos.
                    for (int i=0; i<result.length(); i++) {
                        JSONObject mObject = result.getJSONObject(i);
                        Video mVideo = new Video();
                        mVideo.setStandard_url(mObject.getString("standard_url"));
                        mVideo.setHigh_url(mObject.getString("high_url"));
                        mVideo.setImg_url(mObject.getString("img_url"));
                        mVideo.setTitle(mObject.getString("title"));
                        mVideo.setDescription(mObject.getString("description"));

                        videos.add(mVideo);
                    }

                    // Created only after the whole array has been parsed. The adapter keeps a
                    // reference to videos rather than a copy.
                    mAdapter = new VideoListAdapter(VideoListActivity.this, videos);
                    listView.setAdapter(mAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VideoListActivity.this, "Please enter correct information!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                kProgressHUD.dismiss();
                Toast.makeText(VideoListActivity.this, "Please enter correct information!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mParams = new HashMap<String, String>();
                mParams.put("Content-Type", "multipart/form-data");
                mParams.put("lang", Global.mLanguage.toLowerCase());
                return mParams;
            }
        };

        // A new queue is created for each call, and caching is off, so the list is fetched fresh
        // every time.
        RequestQueue queue = Volley.newRequestQueue(this);
        request.setShouldCache(false);
        queue.add(request);
    }
}
