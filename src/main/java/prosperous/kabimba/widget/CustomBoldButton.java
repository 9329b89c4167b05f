/*
 * Button that swaps its typeface for a bold font loaded from the app's assets. Each of the three
 * constructors ends in init, so the font applies whether the view is created in code or inflated
 * from XML.
 */
package prosperous.kabimba.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomBoldButton extends AppCompatButton {
    public CustomBoldButton(Context context) {
        super(context);
        init();
    }

    public CustomBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomBoldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Goudy Old Font-bold.ttf");
        setTypeface(tf);
    }
}
