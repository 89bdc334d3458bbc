/*
 * Full-screen guide page whose single button marks the guide as seen and moves on to the main
 * screen.
 */
package com.dalribex.template.guide;

import android.content.Intent;
import android.os.Bundle;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.utils.PreferenceUtil;

/** First-install guide: records First_Install so it shows once, then opens the main screen. */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_guide, false);
        findViewById(R.id.experience).setOnClickListener(v -> {
            // Written before leaving, so the next launch goes straight to MainActivity2, as
            // StartupTest checks.
            PreferenceUtil.getInstance().putInt("First_Install", 1);
            startActivity(new Intent(this, MainActivity2.class));
            // Finishing drops the guide from the back stack, so Back from the main screen does not
            // return here.
            finish();
        });
    }
}
