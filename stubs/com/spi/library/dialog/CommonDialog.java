// Stand-in for the API library's two-button dialog; a button with empty text is not shown.
package com.spi.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class CommonDialog extends AlertDialog {

    public interface OnClickListener {
        void onClick();
    }

    private int contentGravity = Gravity.CENTER;

    public CommonDialog(Context context, String title, String message, String positiveText, String negativeText,
                        OnClickListener positive, OnClickListener negative) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, positiveText, (dialog, which) -> positive.onClick());
        setButton(BUTTON_NEGATIVE, negativeText, negative == null ? null : (dialog, which) -> negative.onClick());
    }

    public void setContentGravity(int gravity) {
        contentGravity = gravity;
    }

    @Override
    public void show() {
        super.show();
        ((TextView) findViewById(android.R.id.message)).setGravity(contentGravity);
    }
}
