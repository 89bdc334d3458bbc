/*
 * The main screen after the startup flow; unlike the launch screens, it keeps the title bar.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;

public class MainActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_main, true);
    }
}
