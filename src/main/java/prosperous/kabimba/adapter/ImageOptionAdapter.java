/*
 * Adapts a list of OptionItem entries into picture-and-text choices with a radio button, each row
 * sized so two rows fill the given height. The caller owns the single selection: it sets
 * itemSelected and refreshes the adapter, and getView restyles rows by comparing their index with
 * it. Pictures are loaded from the app's bundled assets with Glide after rewriting each item's
 * remote image path.
 */
package prosperous.kabimba.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import prosperous.kabimba.R;
import prosperous.kabimba.model.OptionItem;
import prosperous.kabimba.utils.Constants;

public class ImageOptionAdapter extends BaseAdapter {
    Context context;
    ArrayList<OptionItem> list;
    /**
     * Index of the highlighted row; -1 matches no row, so nothing is selected. Changes show only
     * after the adapter is refreshed.
     */
    public int itemSelected = -1;

    /**
     * Total height to divide between rows: each row gets (mHeight - 10) / 2, e.g. 610 gives 300.
     */
    int mHeight = 0;

    public ImageOptionAdapter(Context context, ArrayList<OptionItem> list, int height) {
        this.context = context;
        this.list = list;
        this.mHeight = height;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder holder = null;

        // Inflation, view lookups and resizing happen only for a new row. Recycled rows reuse the
        // holder kept in the tag and keep the height set when they were first inflated.
        if (view == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.layout_image_option, null);

            holder = new ViewHolder();
            holder.layout_main = (RelativeLayout) view.findViewById(R.id.layout_main);
            holder.layout_bg = view.findViewById(R.id.layout_bg);
            holder.img_option = (ImageView) view.findViewById(R.id.img_option);
            holder.radio_option = (RadioButton) view.findViewById(R.id.radio_option);
            holder.tv_option = (TextView) view.findViewById(R.id.tv_option);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.layout_main.getLayoutParams();
            // Resized only when the layout already has params; otherwise the row keeps its layout
            // height.
            if(params != null) {
                params.height = (mHeight - 10)/2;
                holder.layout_main.setLayoutParams(params);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        OptionItem item = list.get(index);

        // Both branches set background, text colour and radio state, so a recycled row never keeps
        // the look of the row it showed before.
        if(index == itemSelected){
            holder.layout_bg.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.image_option_item_selected));
            holder.tv_option.setTextColor(ContextCompat.getColor(context, R.color.colorText_Image_Option_Item_Selected));
            holder.radio_option.setChecked(true);
        }else{
            holder.layout_bg.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.image_option_item_default));
            holder.tv_option.setTextColor(ContextCompat.getColor(context, R.color.colorText_Image_Option_Item_Default));
            holder.radio_option.setChecked(false);
        }

        holder.tv_option.setText(item.text);

        // map the remote image path to the bundled asset
        String img_url = item.image_url.replace(Constants.RES_URL, "").replace("uploads/images/", "images/").replace(".png", ".jpg");
        // For example, RES_URL + "uploads/images/cat.png" becomes "images/cat.jpg" and is loaded
        // from the app's assets. An empty result skips loading and clears any picture that a
        // recycled row still shows.
        if(!img_url.isEmpty()) {
            // A failed load is ignored and leaves whatever picture the view already had.
            try{
                Glide.with(context).load(Uri.parse("file:///android_asset/")+img_url).into(holder.img_option);
            }catch (Exception ex){}
        }else{
            Glide.clear(holder.img_option);
        }

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        public RelativeLayout layout_main;
        public View layout_bg;
        public ImageView img_option;
        public RadioButton radio_option;
        public TextView tv_option;
    }
}
