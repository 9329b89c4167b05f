/*
 * Button styled as a speaker control. Each constructor calls init, which applies the same bold
 * asset font as CustomBoldButton and sets the circle_speaker drawable as its background.
 */
package prosperous.kabimba.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import prosperous.kabimba.R;

public class SpokenTextView extends AppCompatButton {
    public SpokenTextView(Context context) {
        super(context);
        init();
    }

    public SpokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpokenTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Goudy Old Font-bold.ttf");
        setTypeface(tf);
        Drawable d = getContext().getResources().getDrawable(R.drawable.circle_speaker);
        // Because init runs after the superclass constructor, this background overrides any
        // background set through XML attributes.
        setBackgroundDrawable(d);
    }
}
