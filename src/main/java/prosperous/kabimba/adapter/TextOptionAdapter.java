/*
 * Adapts a list of OptionItem entries into text choices with a radio button and a background
 * drawable. A single selected index, set by the caller in itemSelected, decides which row is drawn
 * as chosen when the adapter is refreshed.
 */
package prosperous.kabimba.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import prosperous.kabimba.R;
import prosperous.kabimba.model.OptionItem;

public class TextOptionAdapter extends BaseAdapter {
    Context context;
    ArrayList<OptionItem> list;
    /**
     * Position of the chosen row; -1 leaves every row unselected. Changes show only after the
     * adapter is refreshed.
     */
    public int itemSelected = -1;

    public TextOptionAdapter(Context context, ArrayList<OptionItem> list) {
        this.context = context;
        this.list = list;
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

        // Lookups run once per inflated row, and the holder rides in the view's tag for recycled
        // rows.
        if (view == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.layout_text_option, null);

            holder = new ViewHolder();
            holder.layout_bg = view.findViewById(R.id.layout_bg);
            holder.radio_option = (RadioButton) view.findViewById(R.id.radio_option);
            holder.tv_option = (TextView) view.findViewById(R.id.tv_option);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        OptionItem item = list.get(index);

        // Backgrounds come from text-option drawables, but text colours reuse the image-option
        // colour resources. Every property is set in both branches so recycled rows reset fully.
        if(index == itemSelected){
            holder.layout_bg.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.text_option_item_selected));
            holder.tv_option.setTextColor(ContextCompat.getColor(context, R.color.colorText_Image_Option_Item_Selected));
            holder.radio_option.setChecked(true);
        }else{
            holder.layout_bg.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.text_option_item_default));
            holder.tv_option.setTextColor(ContextCompat.getColor(context, R.color.colorText_Image_Option_Item_Default));
            holder.radio_option.setChecked(false);
        }

        holder.tv_option.setText(item.text);

        return view;
    }

    private class ViewHolder {
        public View layout_bg;
        public RadioButton radio_option;
        public TextView tv_option;
    }
}
