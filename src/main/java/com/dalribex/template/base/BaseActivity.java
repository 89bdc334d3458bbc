/*
 * Base for the app's activities: one call sets the layout with or without a title bar, and another
 * shows a short toast.
 */
package com.dalribex.template.base;

import android.app.Activity;
import android.view.Window;
import android.widget.Toast;

public class BaseActivity extends Activity {

    /** Shows the layout; showTitle false removes the title bar. */
    protected void setContentLayout(int layoutId, boolean showTitle) {
        // Window features must be requested before setContentView adds content, so this check has
        // to come first.
        if (!showTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(layoutId);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
