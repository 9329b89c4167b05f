/*
 * Builds and shows a title-less, cancelable confirmation dialog from a layout with Cancel and
 * Confirm buttons. Callers create it, register a DialogListener through setListener, then call
 * showDialog. Only Confirm reports back to the listener, and both buttons close the dialog.
 */
package prosperous.kabimba.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import prosperous.kabimba.R;

public class AskLoginDialog extends Dialog {

    private Context mContext;
    private DialogListener _listener;

    public AskLoginDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setListener(DialogListener mListener) {
        this._listener = mListener;
    }

    public interface DialogListener {
        void onOkButtonPressed();
    }

    public void showDialog() {
        // The window feature must be requested before setContentView, which is why this runs
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setContentView(R.layout.dialog_ask_login);

        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        // set listener for button
        ((Button)findViewById(R.id.btn_Cancel)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });

        ((Button)findViewById(R.id.btn_Confirm)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The listener is called without a null check, so setListener has to run before
                // Confirm is tapped.
                _listener.onOkButtonPressed();
                dismiss();
            }
        });

        show();
    }

}
