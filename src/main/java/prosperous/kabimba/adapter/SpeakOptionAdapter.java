/*
 * Adapts a list of OptionItem entries into plain word tiles, with one selected tile shown by
 * swapped background and text colours. The caller sets itemSelected and refreshes the adapter, and
 * getView compares each row's index against it.
 */
package prosperous.kabimba.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import prosperous.kabimba.R;
import prosperous.kabimba.model.OptionItem;

public class SpeakOptionAdapter extends BaseAdapter {
    Context context;
    ArrayList<OptionItem> list;

    /**
     * Position of the highlighted tile; the default -1 matches no row. Changes show only after the
     * adapter is refreshed.
     */
    public int itemSelected = -1;

    public SpeakOptionAdapter(Context context, ArrayList<OptionItem> list) {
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

        // A new row is inflated and its holder is stored in the tag. A recycled row gets its
        // holder back from the tag without another lookup.
        if (view == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.layout_speak_option, null);

            holder = new ViewHolder();
            holder.tv_word = (TextView)view.findViewById(R.id.tv_word);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        OptionItem item = list.get(index);

        // Both colours are set in both branches, so a recycled tile never keeps the highlight of
        // the row it showed before.
        if(index == itemSelected){
            holder.tv_word.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBG_Speak_Option_Item_Selected));
            holder.tv_word.setTextColor(ContextCompat.getColor(context, R.color.colorText_Speak_Option_Item_Selected));
        }else{
            holder.tv_word.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBG_Speak_Option_Item_Default));
            holder.tv_word.setTextColor(ContextCompat.getColor(context, R.color.colorText_Speak_Option_Item_Default));
        }

        holder.tv_word.setText(item.text);

        return view;
    }

    private class ViewHolder {
        public TextView tv_word;
    }
}
