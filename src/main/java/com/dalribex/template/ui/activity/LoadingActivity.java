/*
 * Runs the startup screen: it asks for runtime permissions, fetches version data from the server,
 * then requests the start advertisement and moves on to StartActivity, GuideActivity or
 * MainActivity2. Both permission callbacks call requestVersion, which also arms a ten-second
 * fallback. The version response is cached and compared with the installed versionCode; a newer
 * one shows an update dialog, otherwise a stateTimeout message makes the handler call
 * loadAdvertisement. Responses come back through onDataReceived and onRequestError, keyed by
 * request code, and the destroyed flag makes both ignore anything that arrives after the fallback
 * has fired or the activity is destroyed.
 */
package com.dalribex.template.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.AdveriseBean;
import com.dalribex.template.bean.GetVersionBean;
import com.dalribex.template.guide.GuideActivity;
import com.dalribex.template.model.AdveriseModel;
import com.dalribex.template.model.GetVersionModel;
import com.dalribex.template.storage.AppCache;
import com.dalribex.template.utils.NetworkUtil;
import com.dalribex.template.utils.PreferenceUtil;
import com.dalribex.template.utils.ScreenUtil;
import com.dalribex.template.utils.TokenUtil;
import com.dalribex.template.widget.UpdateDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.permission.runtime.PermissionCallback;
import com.permission.runtime.PermissionManager;
import com.spi.library.ApiConfig;
import com.spi.library.ResponseListener;
import com.spi.library.dialog.CommonDialog;
import com.spi.library.util.DeviceUtil;
import com.spi.library.util.JsonUtil;
import com.spi.library.util.LogUtil;

import commonlibrary.api.DataCallback;
import commonlibrary.callback.RequestCallback;
import commonlibrary.volley.RequestManager;
import commonlibrary.volley.RequestMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Startup screen: requests permissions, checks for a new version and loads the start advertisement.
 */
public class LoadingActivity extends BaseActivity implements UpdateDialog.UpdateListener,
        ResponseListener, DataCallback, RequestCallback {

    /**
     * handleMessage acts only on this code; it is sent once the version step is finished or
     * skipped, and its handling starts the advertisement request.
     */
    private final int stateTimeout = 1;
    private final int stateAdvert = 2;
    /**
     * timeoutRunnable reads updateRequired and advertDone; once either is true, the ten-second
     * fallback no longer jumps to MainActivity2.
     */
    boolean updateRequired = false;
    boolean advertDone = false;
    boolean versionDone = false;
    /**
     * 10 * 1000 = 10,000 ms is the delay before timeoutRunnable runs, counted from the call to
     * requestVersion.
     */
    private int timeoutMillis = 10 * 1000;
    /**
     * Set by timeoutRunnable and onDestroy; once true, onDataReceived and onRequestError drop
     * every response.
     */
    private boolean destroyed = false;
    /**
     * Cleared when permissions are granted or on resume, and set again after the network dialog
     * opens system settings.
     */
    private boolean waitingForPermission = true;
    /**
     * Request code for the version call; the advertisement call uses R.layout.activity_start
     * instead, and onDataReceived tells the two apart by this value.
     */
    private final int REQUEST_VERSION = 1111;
    private boolean versionChecked;
    /**
     * The handler loads the advertisement only when this is true, so each sender sets it before
     * sending stateTimeout. Nothing resets it to false.
     */
    private boolean timeoutReached;
    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity; a message sent from startDelayTimer's worker thread is still handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case stateTimeout:
                    synchronized (this) {
                        // timeoutReached was set by the sender just before the message, so this
                        // check passes for every stateTimeout sent in this class.
                        if (timeoutReached) {
                            versionChecked = false;
                            loadAdvertisement();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Fallback posted by requestVersion. It is removed when an update dialog or fatal dialog is
     * shown, and in onDestroy.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!updateRequired && !advertDone) {
                // Setting destroyed makes onDataReceived and onRequestError ignore any response
                // that arrives after this point. That stops a second navigation once MainActivity2
                // has been started.
                destroyed = true;
                // cancel request
                RequestManager.getInstance().getRequestQueue().cancelAll(R.layout.activity_start);
                goToMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The translucent status and navigation bar flags need API 19 or later.
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentLayout(R.layout.activity_loading, false);

        // Whether the user grants or refuses, the flow continues to requestVersion; a refusal only
        // adds a toast.
        PermissionManager.getInstance().requestPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA},
                new PermissionCallback() {
                    @Override
                    public void toContinue() {
                        waitingForPermission = false;
                        requestVersion();
                    }

                    @Override
                    public void toStop(String reason) {
                        showToast("拒绝权限可能导致部分功能无法使用");
                        requestVersion();
                    }
                });

        // Stores the width globally and picks a fixed height for three common widths, for example
        // 1080 gives 1920. Any other width reads the real height.
        MyApplication.screenWidth = ScreenUtil.getScreenWidth(this);

        switch (MyApplication.screenWidth) {

            case 720:
                MyApplication.screenHeight = 1280;
                break;

            case 1080:
                MyApplication.screenHeight = 1920;
                break;

            case 320:
                MyApplication.screenHeight = 480;
                break;

            default:
                MyApplication.screenHeight = ScreenUtil.getScreenHeight(this);
                break;

        }

    }

    /**
     * With no network this shows the retry dialog instead of sending the request, and the flow
     * stops there until the user acts on it.
     */
    private void loadAdvertisement() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetworkErrorDialog(LoadingActivity.this);
        } else {
            RequestMap map = new RequestMap();
            map.put("imagesType", "1");
            // The token is computed from the endpoint path and the parameters already in the map,
            // so "imagesType" must be added before it.
            map.put("token", TokenUtil.getToken("/advertisement/advertisementList", map));
            new AdveriseModel(this, map, R.layout.activity_start);
        }
    }


    /**
     * Forwards the result to PermissionManager, the object that was given the callback in
     * onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }


    @Override
    protected void onResume() {
        // Clears waitingForPermission when the user returns, for example from the settings screen
        // opened by the network dialog.
        super.onResume();
        if (waitingForPermission) {
            waitingForPermission = false;
        }
    }

    /**
     * No real delay happens: the worker thread sets timeoutReached at once and posts stateTimeout,
     * so the handler loads the advertisement on its own thread.
     */
    private void startDelayTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                timeoutReached = true;
                handler.sendEmptyMessage(stateTimeout);
            }
        }).start();
    }

    private void requestVersion() {
        LogUtil.debug("LoadingActivity", "getVersion");

        // Posted before the checks below, so it stays queued when the network dialog is shown. It
        // is cancelled only where showFatalDialog, checkVersion or onDestroy remove it.
        handler.postDelayed(timeoutRunnable, timeoutMillis);
        String deviceIdentification = DeviceUtil.getDeviceId(this);
        // An empty device ID stops startup with a dialog that finishes the activity.
        if (TextUtils.isEmpty(deviceIdentification)) {
            showFatalDialog("获取设备信息失败，请检查相应权限是否开启后重试");
        } else {
            // network
            if (!NetworkUtil.isNetworkAvailable(this)) {
                showNetworkErrorDialog(LoadingActivity.this);
            } else {
                // http
                RequestMap map = new RequestMap();
                map.put("clientType", "1");
                // The token covers "clientType", so that entry is added first. The response
                // arrives in onDataReceived or onRequestError with REQUEST_VERSION.
                map.put("token", TokenUtil.getToken("/version/channelClient", map));
                new GetVersionModel(this, map, REQUEST_VERSION);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the activity. The fallback
     * timer is removed so it cannot navigate while the dialog is up.
     */
    private void showFatalDialog(String msg) {
        CommonDialog dialog = new CommonDialog(LoadingActivity.this, "", msg, "确定", "", new CommonDialog.OnClickListener() {
            @Override
            public void onClick() {
                LoadingActivity.this.finish();
            }
        }, null);
        dialog.setCancelable(false);
        handler.removeCallbacks(timeoutRunnable);
        dialog.show();
    }

    public void showNetworkErrorDialog(final Context context) {
        try {
            CommonDialog dialog = new CommonDialog(context, null, "您的网络出现异常，是否进行网络设置",
                    "确定", "重试", new CommonDialog.OnClickListener() {
                @Override
                public void onClick() {
                    try {
                        Intent intent;
                        // Build.VERSION.SDK is a numeric string. Above API 10 the general settings
                        // screen opens; otherwise the wireless settings component is targeted.
                        if (Integer.valueOf(Build.VERSION.SDK) > 10) {
                            // 3.0以上打开设置界面
                            intent = new Intent(Settings.ACTION_SETTINGS);
                        } else {
                            intent = new Intent();
                            ComponentName comp = new ComponentName("com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            intent.setComponent(comp);
                        }
                        context.startActivity(intent);
                        waitingForPermission = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new CommonDialog.OnClickListener() {
                @Override
                public void onClick() {

                }
            });
            // Touching outside does not dismiss the dialog. The cancel listener below still
            // finishes the activity when the dialog is cancelled another way, such as the back
            // key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A null bean shows an error dialog, and in the same call it also sends stateTimeout, so the
     * advertisement request starts anyway.
     */
    private void checkVersion(final GetVersionBean bean) {
        if (bean == null) {
            versionChecked = true;
            timeoutReached = true;
            handler.sendEmptyMessage(stateTimeout);
            showUpdateError("系统繁忙，请稍候再试");
        } else {
            try {
                int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                // The server sends versionCode as a string. A value that fails to parse, or
                // missing data, is caught below and ends in the fatal dialog.
                int versionUpdate = Integer.parseInt(bean.getData().getVersionCode());
                // Example: server 12 and installed 11 shows the update dialog and removes the
                // fallback; server 11 and installed 11 skips ahead to the advertisement.
                if (versionUpdate > currentVersion) {
                    updateRequired = true;
                    handler.removeCallbacks(timeoutRunnable);
                    showUpdateDialog(bean);
                } else {
                    versionChecked = true;
                    timeoutReached = true;
                    handler.sendEmptyMessage(stateTimeout);
                }
            } catch (Throwable e) {
                showUpdateError("系统繁忙，请稍候再试");
            }
        }
    }


    private void showUpdateError(String msg) {
        // An empty message falls back to a default failure text.
        String title = TextUtils.isEmpty(msg) ? "获取更新信息失败，请检查网络后重试" : msg;
        showFatalDialog(title);
    }

    private void showUpdateDialog(final GetVersionBean bean) {
        // Only the exact string "1" makes the update forced. A forced update turns the negative
        // button into an exit button.
        final boolean updateForcely = bean.getData().getIsForced().equals("1");
        String version = "版本号：" + bean.getData().getVersionName();
        String newUpdateContent = TextUtils.isEmpty(bean.getData().getInstruction()) ? "" : ("更新内容：" + "\n" + bean.getData().getInstruction());

        // The prompt warns about mobile data use when the device is not on Wi-Fi.
        boolean switchToWifi = NetworkUtil.isWifi(LoadingActivity.this);

        try {
            String message = version + "\n" +
                    newUpdateContent + "\n" + (switchToWifi ? "发现新版本可进行更新，是否更新？" : "您尚未连接WiFi将消耗流量进行更新，是否更新？");
            String negativeText = updateForcely ? "退出" : "取消";
            CommonDialog.OnClickListener ok = new CommonDialog.OnClickListener() {
                @Override
                public void onClick() {
                    // do update here
                    UpdateDialog dialog = new UpdateDialog(LoadingActivity.this, bean.getData());
                    dialog.setUpdateListener(LoadingActivity.this);
                    dialog.startUpdate();
                }
            };
            CommonDialog.OnClickListener cancel = new CommonDialog.OnClickListener() {
                @Override
                public void onClick() {
                    // Declining a forced update closes the app. Declining an optional one
                    // continues to the advertisement as if no update existed.
                    if (updateForcely) {
                        LoadingActivity.this.finish();
                    } else {
                        versionChecked = true;
                        timeoutReached = true;
                        handler.sendEmptyMessage(stateTimeout);
                    }
                }
            };
            CommonDialog updateDialog = new CommonDialog(this,
                    "升级提示", message, "升级", negativeText, ok, cancel);
            updateDialog.setCancelable(false);
            updateDialog.setContentGravity(Gravity.LEFT);
            updateDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDataReceived(Object response, int requestCode) {
        if (!destroyed) {
            if (requestCode == REQUEST_VERSION) {
                versionDone = true;
                GetVersionBean bean = (GetVersionBean) response;
                // Only code "10000" counts as success. Its data fields are cached in AppCache
                // before checkVersion runs; any other code skips the check and goes straight to
                // the advertisement through startDelayTimer.
                if ("10000".equals(bean.getCode())) {
                    // save server phone
                    AppCache.saveCustomerHotline(bean.getData().getCustomerHotline());
                    //取消订单数
                    AppCache.saveCancelOrderCount(bean.getData().getCancelOrderCount());
                    AppCache.saveVersionData(JsonUtil.toJson(bean));
                    //通过押金
                    AppCache.saveIfApprovePassDeposit(bean.getData().getIfApprovePassDeposit());
                    //信用押金文字
                    AppCache.saveDepositText(bean.getData().getDepositText());
                    AppCache.saveAuthenDay(bean.getData().getAuthenDay());
                    LogUtil.info("TAG", "saveDeposit=" + bean.getData().getDepositText());
                    checkVersion(bean);
                    LogUtil.debug("LoadingActivity", "getVersionBean-1");
                } else {
                    startDelayTimer();
                    LogUtil.debug("LoadingActivity", "getVersionBean-2");
                }
            } else if (requestCode == R.layout.activity_start) {
                // installFlag 0 sends the user to GuideActivity instead of MainActivity2 in every
                // branch where no advertisement is shown.
                int installFlag = PreferenceUtil.getInstance().getInt("First_Install");
                advertDone = true;
                AdveriseBean bean = (AdveriseBean) response;
                if ("10000".equals(bean.getCode())) {
                    AdveriseBean.DataBean dataBean = bean.getData();
                    if (dataBean == null) {
                        if (installFlag == 0) {
                            startActivity(new Intent(this, GuideActivity.class));
                            finish();
                        } else {
                            goToMain();
                        }
                    } else {
                        List<AdveriseBean.DataBean.ListBean> pics = dataBean.getList();
                        if (pics == null || pics.size() == 0) {
                            if (installFlag == 0) {
                                startActivity(new Intent(this, GuideActivity.class));
                                finish();
                            } else {
                                goToMain();
                            }
                        } else {
                            final List<AdveriseBean.DataBean.ListBean> nList = new ArrayList<>();
                            // Drops entries whose Android image URL is empty. For example, three
                            // ads with one empty URL leave two for StartActivity.
                            for (AdveriseBean.DataBean.ListBean ab : pics
                            ) {
                                if (!TextUtils.isEmpty(ab.getAndroidImgUrl()))
                                    nList.add(ab);
                            }
                            if (nList.size() > 0) {
                                String url = ApiConfig.imageBaseUrl + "/" + nList.get(0).getAndroidImgUrl();
                                // Preloads the first ad image with disk caching of the source.
                                // StartActivity opens whether the load succeeds or fails.
                                Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        openSplash(nList);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        openSplash(nList);
                                    }
                                });
                            } else if (installFlag == 0) {
                                startActivity(new Intent(this, GuideActivity.class));
                                finish();
                            } else {
                                goToMain();
                            }
                        }
                    }
                } else {

                    // A non-success code is handled like an empty ad list.
                    if (installFlag == 0) {
                        startActivity(new Intent(this, GuideActivity.class));
                        finish();
                    } else {
                        goToMain();
                    }
                }
            }

        }
    }

    /**
     * success true finishes the activity; false continues to the advertisement step.
     */
    @Override
    public void onUpdateDismissed(boolean success) {
        if (success) {
            finish();
        } else {
            versionChecked = true;
            timeoutReached = true;
            handler.sendEmptyMessage(stateTimeout);
        }
    }

    @Override
    public void onRequestError(String failedCode, String msg, int requestCode) {
        // Late responses are ignored so the activity cannot navigate a second time after the
        // fallback or destroy.
        if (destroyed) return;
        // A failed version call still moves on to the advertisement, and a failed advertisement
        // call goes straight to MainActivity2 without the guide check.
        if (requestCode == REQUEST_VERSION) {
            startDelayTimer();
        } else if (requestCode == R.layout.activity_start) {
            goToMain();
        }
    }

    private void openSplash(List<AdveriseBean.DataBean.ListBean> nList) {
        Intent intent = new Intent(this, StartActivity.class);
        // The filtered ads are passed under the key "AdveriseBean"; the cast is possible because
        // nList is an ArrayList.
        intent.putExtra("AdveriseBean", (Serializable) nList);
        startActivity(intent);
        finish();
    }

    public void goToMain() {

        // Called from several paths, including timeoutRunnable; the destroyed flag keeps a late
        // response from calling it again.
        startActivity(new Intent(this, MainActivity2.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // A null token removes every pending callback and message, including timeoutRunnable and
        // any queued stateTimeout, so nothing navigates after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
