/*
 * Splash shown once startup has an advertisement list. It loads the first entry's image, then
 * leaves for MainActivity2 by the skip button or the timer, whichever comes first.
 */
package com.dalribex.template.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.AdveriseBean;
import com.spi.library.ApiConfig;

import java.util.List;

/** Advertisement splash: the first advertisement's image, then the main screen on skip or after 3 s. */
public class StartActivity extends BaseActivity {

    /**
     * Created on the main thread, so the delayed runnable runs there too.
     */
    private final Handler handler = new Handler();
    /**
     * Kept as a field because removeCallbacks needs the same instance that was posted.
     */
    private final Runnable toMain = this::goToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_start, false);
        // Expects a non-empty list of ListBean, and only element 0 is used; for androidImgUrl
        // "ad.png" the URL becomes imageBaseUrl + "/ad.png".
        List<?> list = (List<?>) getIntent().getSerializableExtra("AdveriseBean");
        Glide.with(this).load(ApiConfig.imageBaseUrl + "/" + ((AdveriseBean.DataBean.ListBean) list.get(0)).getAndroidImgUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into((ImageView) findViewById(R.id.image));
        findViewById(R.id.skip).setOnClickListener(v -> goToMain());
        handler.postDelayed(toMain, 3000);
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity2.class));
        // Finishing triggers onDestroy, which removes the pending timer, so a skip never opens the
        // main screen twice.
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(toMain);
        super.onDestroy();
    }
}
