/*
 * Robolectric tests of the startup path through LoadingActivity. Each test serves an edited copy
 * of stubs/data from a local ApiServer and points ApiConfig at it. It then grants permissions and
 * a device id, launches, and checks the next activity or dialog. Looper time is driven by hand
 * while network replies come from real threads, so await alternates idling the main looper with
 * short sleeps. Started activities are read one at a time from the shadow application's queue.
 */
package com.dalribex.template;

import static android.Manifest.permission.*;
import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.dalribex.template.guide.GuideActivity;
import com.dalribex.template.ui.activity.*;
import com.spi.library.ApiConfig;
import com.sun.net.httpserver.HttpServer;

import apiserver.ApiServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The order LoadingActivity must request them in; the tests compare whole arrays, and the
     * grant results below are indexed the same way.
     */
    private static final String[] PERMISSIONS = {READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
            WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CALL_PHONE, CAMERA};
    private static final String RELEASES = "releases.json";
    /**
     * Replacing VERSION_2 with VERSION_1 in releases.json is how tests reach the path without an
     * update prompt; unedited data brings the prompt up.
     */
    private static final String VERSION_2 = "\"versionCode\": \"2\"";
    private static final String VERSION_1 = "\"versionCode\": \"1\"";
    private static final String START = StartActivity.class.getName();
    private static final String MAIN = MainActivity2.class.getName();

    private HttpServer server;

    /**
     * Each test gets its own server on a fresh port; stop(0) closes it without waiting for open
     * exchanges.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves stubs/data edited by (file, text, replacement) triples; a null replacement leaves the file out. */
    private void serve(String... edits) throws Exception {
        // Edits go to a temporary copy, so stubs/data stays unchanged between tests. For example,
        // serve("update.apk", "", null) deletes the APK, and the download then gets a 404.
        Path data = Files.createTempDirectory("data");
        for (File source : new File("stubs/data").listFiles()) {
            Files.copy(source.toPath(), data.resolve(source.getName()));
        }
        for (int i = 0; i < edits.length; i += 3) {
            Path file = data.resolve(edits[i]);
            if (edits[i + 2] == null) {
                Files.delete(file);
            } else {
                // String.replace changes every occurrence of the text in that file.
                Files.writeString(file, Files.readString(file).replace(edits[i + 1], edits[i + 2]));
            }
        }
        // Port 0 lets the system choose a free port; images and the APK come from the same server,
        // so both base URLs point at it.
        server = ApiServer.start(0, data.toFile());
        ApiConfig.baseUrl = ApiConfig.imageBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static void allow() {
        app().grantPermissions(PERMISSIONS);
        // Without a device id, the launch shows the device-information error dialog instead, as
        // noDeviceIdDialogFinishes checks.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
    }

    private static LoadingActivity launch() {
        allow();
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    /** Runs the main looper, where Volley and Glide answer, until found gives something (10 s at most). */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s of real time; idle runs posted main-thread work,
        // and the sleep gives network and download threads time. The result can be null if nothing
        // turned up.
        for (int i = 0; i < 400 && found.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return found.get();
    }

    private static AlertDialog dialog() throws InterruptedException {
        return await(ShadowAlertDialog::getLatestAlertDialog);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs whatever the click posted before the test looks at its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() throws InterruptedException {
        // Peeking waits without consuming; the following get removes the intent, so successive
        // calls see successive starts.
        await(app()::peekNextStartedActivity);
        return app().getNextStartedActivity();
    }

    private static String started() throws InterruptedException {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    @Config(qualifiers = "w360dp-h600dp-xhdpi")
    public void launchStoresScreenSizeFullScreen() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(720, MyApplication.screenWidth);
        assertEquals(1280, MyApplication.screenHeight);
        // A null action bar shows that the launch screen has no title bar.
        assertNull(activity.getActionBar());
    }

    @Test
    public void permissionsAskedAndDeniedWarnThenCheckVersion() throws Exception {
        serve();
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        allow();
        // Grant codes follow PERMISSIONS: -1, PackageManager.PERMISSION_DENIED, in the last slot
        // denies CAMERA. That should bring a warning toast and still let the version check run.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0, 0, 0, 0, 0, -1});
        assertEquals("拒绝权限可能导致部分功能无法使用", ShadowToast.getTextOfLatestToast());
        assertEquals("升级提示", shadowOf(dialog()).getTitle());
    }

    @Test
    public void noDeviceIdDialogFinishes() throws Exception {
        app().grantPermissions(PERMISSIONS);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // allow() was not called, so no device id is set.
        AlertDialog dialog = dialog();
        assertEquals("获取设备信息失败，请检查相应权限是否开启后重试", shadowOf(dialog).getMessage());
        // Advancing the clock 10 s must start nothing while this dialog is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(app().peekNextStartedActivity());
        click(dialog, BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void currentVersionIsCachedThenAdvertisementShowsAndOpensMain() throws Exception {
        serve(RELEASES, VERSION_2, VERSION_1, "adverts.json", "\"2\", \"androidImgUrl\": \"ad.png\"",
                "\"1\", \"androidImgUrl\": \"x.png\"");
        launch();
        Intent splash = nextStarted();
        assertEquals(START, splash.getComponent().getClassName());
        // The version answer's fields must already be saved by the time the splash starts.
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(context());
        String[] values = {"CustomerHotline", "400-000-0000", "CancelOrderCount", "3", "IfApprovePassDeposit", "1",
                "DepositText", "信用免押金", "AuthenDay", "7"};
        for (int i = 0; i < values.length; i += 2) {
            assertEquals(values[i + 1], saved.getString(values[i], null));
        }
        assertTrue(saved.getString("VersionData", "").contains("\"versionName\":\"1.1\""));

        // the entry without an Android image is left out; x.png is missing, so only ad.png can show
        assertEquals(2, ((List<?>) splash.getSerializableExtra("AdveriseBean")).size());
        // The same intent builds two splashes: this one is left by the skip button, the next by
        // its 3-s timer.
        StartActivity skipped = Robolectric.buildActivity(StartActivity.class, splash).setup().get();
        assertNotNull(await(((ImageView) skipped.findViewById(R.id.image))::getDrawable));
        skipped.findViewById(R.id.skip).performClick();
        assertEquals(MAIN, started());
        Robolectric.buildActivity(StartActivity.class, splash).setup();
        // Moves the looper clock past the 3000-ms delay, so the posted runnable runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MAIN, started());
    }

    @Test
    public void otherVersionCodeStillOpensAdvertisement() throws Exception {
        // With no release for the client type, the server answers without data, and startup must
        // still reach the splash.
        serve(RELEASES, "\"clientType\": \"1\"", "\"clientType\": \"2\"");
        launch();
        assertEquals(START, started());
    }

    @Test
    public void noUsableAdvertisementOpensGuideOnceThenMain() throws Exception {
        // Emptying ad.png leaves no usable image, so the first launch shows the guide.
        serve(RELEASES, VERSION_2, VERSION_1, "adverts.json", "ad.png", "");
        LoadingActivity loading = launch();
        assertEquals(GuideActivity.class.getName(), started());
        assertTrue(loading.isFinishing());
        Robolectric.buildActivity(GuideActivity.class).setup().get().findViewById(R.id.experience).performClick();
        assertEquals(MAIN, started());
        // Preferences persist within a test, so First_Install now sends this launch straight to
        // the main screen.
        launch();
        assertEquals(MAIN, started());
    }

    @Test
    public void failedAdvertisementRequestOpensMain() throws Exception {
        // Deleting adverts.json makes the server fail that request with status 500.
        serve(RELEASES, VERSION_2, VERSION_1, "adverts.json", "", null);
        launch();
        assertEquals(MAIN, started());
    }

    @Test
    public void noAnswerFor10SecondsOpensMain() throws Exception {
        // A listening socket that never accepts: connections complete in the backlog, but no
        // answer ever comes.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            ApiConfig.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
            launch();
            // Nine seconds of looper time start nothing; the tenth second opens the main screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertNull(app().peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(MAIN, started());
            // Closing makes the pending request fail; await then spends its full 10 s checking
            // that this late failure starts nothing more.
            silent.close();
            assertNull(await(app()::peekNextStartedActivity));
        }
    }

    @Test
    public void noNetworkDialogOpensSettings() throws Exception {
        // No active network makes NetworkUtil.isNetworkAvailable false.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        AlertDialog dialog = dialog();
        assertEquals("您的网络出现异常，是否进行网络设置", shadowOf(dialog).getMessage());
        click(dialog, BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void updatePromptCancelOpensAdvertisement() throws Exception {
        serve();
        launch();
        AlertDialog dialog = dialog();
        // The version name and instruction come from the unedited releases.json.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("版本号：1.1\n更新内容：\n修复已知问题\n"));
        // The negative button on an optional update continues to the splash.
        click(dialog, BUTTON_NEGATIVE);
        assertEquals(START, started());
    }

    @Test
    public void forcedUpdateExitFinishes() throws Exception {
        // A forced update turns the negative button into leaving the app.
        serve(RELEASES, "\"isForced\": \"0\"", "\"isForced\": \"1\"");
        LoadingActivity activity = launch();
        click(dialog(), BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDownloadsApkAndOpensInstaller() throws Exception {
        serve();
        LoadingActivity activity = launch();
        click(dialog(), BUTTON_POSITIVE);
        Intent installer = nextStarted();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer's file must equal the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/update.apk").toPath()),
                Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadGoesOnToAdvertisement() throws Exception {
        // With update.apk deleted, the download gets a 404, UpdateDialog reports failure, and
        // startup moves on.
        serve("update.apk", "", null);
        launch();
        click(dialog(), BUTTON_POSITIVE);
        assertEquals(START, started());
    }
}
