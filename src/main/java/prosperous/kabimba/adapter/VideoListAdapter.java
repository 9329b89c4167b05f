/*
 * Binds Video objects into list rows with a thumbnail from assets, a title and one line view per
 * description line. Tapping a row picks the standard or high-quality URL from Global.mVideoMode
 * and takes its last path segment as the video id. The row position together with Global.mEmail
 * and the Global subscription flags decides the next step: play the video, ask the user to log in,
 * or open the subscription screen, each passing the position and id along.
 */
package prosperous.kabimba.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import prosperous.kabimba.R;
import prosperous.kabimba.activity.MainActivity;
import prosperous.kabimba.activity.SubscriptionActivity;
import prosperous.kabimba.activity.VideoPlayActivity;
import prosperous.kabimba.model.Video;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;
import prosperous.kabimba.widget.AskLoginDialog;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    private Context mContext;
    private List<Video> mVideosArray;

    public VideoListAdapter(Context context, List<Video> mVideosArray) {
        this.mContext = context;
        this.mVideosArray = mVideosArray;
    }

    /**
     * Swaps in a new list reference and redraws every row.
     */
    public void setData(List<Video> mVideosArray) {
        this.mVideosArray = mVideosArray;
        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(v); // pass the view to View Holder
    }

    // load data in each row element
    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int i) {
        final int position = i;
        final Video mVideo = mVideosArray.get(position);

        // The image URL field is used as an asset file name; if it cannot be opened, the bitmap is
        // null and the thumbnail is cleared.
        videoViewHolder.Img.setImageBitmap(getBitmapFromAssets(mVideo.getImg_url()));

        // Only the first row is labelled free, matching the click rule below that plays position 0
        // without login or subscription.
        if(position == 0){
            videoViewHolder.title.setText(Html.fromHtml(mVideo.getTitle() + "<b> : FREE!</b>"));
        }else{
            videoViewHolder.title.setText(mVideo.getTitle());
        }

        // Description lines are split on newlines, one inflated view per line. removeAllViews
        // comes first because a recycled holder would otherwise pile the new lines onto the old
        // ones.
        String[] descriptions = mVideo.getDescription().split("\n");
        videoViewHolder.content.removeAllViews();

        for(int k=0; k<descriptions.length; k++){
            LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.layout_videodesc, null);

            TextView tv_desc = (TextView)view.findViewById(R.id.txt_desc);
            tv_desc.setText(descriptions[k]);

            videoViewHolder.content.addView(view);
        }

        // click event
        videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String video_url = "";
                if (Global.mVideoMode) {
                    video_url = mVideo.getHigh_url();
                } else {
                    video_url = mVideo.getStandard_url();
                }

                // The id is the text after the last slash, e.g. ".../videos/abc123" gives
                // "abc123". split drops trailing empty strings, so the length is 0 only for a URL
                // made up entirely of slashes; an empty URL gives one empty element and is passed
                // on as an empty id.
                String sep = "/";
                String[] words = video_url.split(sep);
                if (words.length == 0) {
                    Toast.makeText(mContext, "Unable to play video", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.playButton(mContext);

                    String video_id = words[words.length - 1];

                    // The checks run in order. Without an email any row past the first asks for
                    // login. Row 0 always plays. Rows 1 to 5 play if their own flag or the full
                    // flag equals 1. Every other case, including rows beyond 5, opens the
                    // subscription screen.
                    if (Global.mEmail.isEmpty() && position > 0) {
                        askLogin(1, position, video_id);
                    } else if (position == 0) {
                        playVideo(video_id);
                    } else if (position == 1 && (Global.mSubscription_v1 == 1 || Global.mSubscription_full == 1)) {
                        playVideo(video_id);
                    } else if (position == 2 && (Global.mSubscription_v2 == 1 || Global.mSubscription_full == 1)) {
                        playVideo(video_id);
                    } else if (position == 3 && (Global.mSubscription_v3 == 1 || Global.mSubscription_full == 1)) {
                        playVideo(video_id);
                    } else if (position == 4 && (Global.mSubscription_v4 == 1 || Global.mSubscription_full == 1)) {
                        playVideo(video_id);
                    } else if (position == 5 && (Global.mSubscription_v5 == 1 || Global.mSubscription_full == 1)) {
                        playVideo(video_id);
                    } else {
                        // Uses the same three extra keys as gotoLogin, with fromWhere 1 and the
                        // row position.
                        Intent mIntent = new Intent(mContext, SubscriptionActivity.class);
                        mIntent.putExtra("fromWhere", 1);
                        mIntent.putExtra("fromIndex", position);
                        mIntent.putExtra("extraDetails", video_id);
                        mContext.startActivity(mIntent);
                    }
                }
            }
        });
    }

    /**
     * Starts the player with only the extracted id.
     */
    private void playVideo(String videoId) {
        Intent mIntent = new Intent(mContext, VideoPlayActivity.class);
        mIntent.putExtra("videoId", videoId);
        mContext.startActivity(mIntent);
    }

    @Override
    public int getItemCount() {
        return mVideosArray.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView Img;
        LinearLayout content;

        public VideoViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            Img = (ImageView) view.findViewById(R.id.thumbnail);
            content = (LinearLayout)view.findViewById(R.id.description);
        }
    }

    /**
     * Opens the named asset and decodes it. If opening fails, the stream stays null and
     * BitmapFactory.decodeStream returns null, so the caller gets null instead of an exception.
     */
    private Bitmap getBitmapFromAssets(String imgName) {
        AssetManager assetManager = mContext.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(imgName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * On OK the dialog hands the same origin, position and id to gotoLogin, so the login screen
     * knows which video started the request.
     */
    private void askLogin(final int fromWhere, final int fromIndex, final String videoID) {
        AskLoginDialog dlg = new AskLoginDialog(mContext);
        dlg.showDialog();
        dlg.setListener(new AskLoginDialog.DialogListener() {
            @Override
            public void onOkButtonPressed() {
                gotoLogin(fromWhere, fromIndex, videoID);
            }
        });
    }

    /**
     * Opens MainActivity with the extras that say where the request came from;
     * SubscriptionActivity is sent the same keys.
     */
    private void gotoLogin(int fromWhere, int fromIndex, String videoId) {
        Intent mIntent = new Intent(mContext, MainActivity.class);
        mIntent.putExtra("fromWhere", fromWhere);
        mIntent.putExtra("fromIndex", fromIndex);
        mIntent.putExtra("extraDetails", videoId);
        mContext.startActivity(mIntent);
    }
}
