/*
 * startUpdate shows a horizontal progress dialog and downloads the APK on a worker thread that
 * reports a percentage after each chunk. The result is posted back to the main thread, where the
 * dialog closes, the installer opens and the listener is told. Cancelling with Back reports
 * failure at once and makes the later result be ignored.
 */
package com.dalribex.template.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.dalribex.template.bean.GetVersionBean;
import com.spi.library.ApiConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** Downloads the new APK with its progress shown, then opens the installer; the listener hears if it did. */
public class UpdateDialog extends ProgressDialog {

    public interface UpdateListener {
        /**
         * Called once per shown dialog: false on cancel or a failed download, true once the
         * installer has been started.
         */
        void onUpdateDismissed(boolean success);
    }

    private final GetVersionBean.DataBean data;
    /**
     * Bound to the thread that builds the dialog, normally the main one, so posted results run
     * there.
     */
    private final Handler handler = new Handler();
    private UpdateListener updateListener;
    /**
     * Touched only on the main thread, by the cancel listener and by onDownloaded.
     */
    private boolean cancelled;

    public UpdateDialog(Context context, GetVersionBean.DataBean data) {
        super(context);
        this.data = data;
        setMessage("正在下载新版本");
        setProgressStyle(STYLE_HORIZONTAL);
        // A touch outside can't cancel; Back still can, and that fires the listener below.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> {
            // The download keeps running; this flag makes its result be dropped.
            cancelled = true;
            updateListener.onUpdateDismissed(false);
        });
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public void startUpdate() {
        show();
        new Thread(() -> {
            File apk = download();
            handler.post(() -> onDownloaded(apk));
        }).start();
    }

    /** The whole APK in the app's files, or null. */
    private File download() {
        // A fixed name in internal storage, overwritten by each update.
        File apk = new File(getContext().getFilesDir(), "update.apk");
        try {
            URLConnection connection = new URL(ApiConfig.imageBaseUrl + "/" + data.getDownloadUrl()).openConnection();
            // -1 when the server sends no length; progress then stays at 0.
            long length = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    // Example: 50000 of 200000 bytes gives setProgress(25); the product is
                    // computed as a long, so large files don't overflow.
                    done += n;
                    // ProgressBar takes progress from any thread; the maximum is 100
                    setProgress(length > 0 ? (int) (done * 100 / length) : 0);
                }
            }
            // With an unknown length, any complete read counts; otherwise a short read, such as a
            // dropped connection, gives null.
            return length < 0 || done == length ? apk : null;
        } catch (IOException e) {
            // Also covers HTTP errors: a 404 makes getInputStream throw FileNotFoundException.
            return null;
        }
    }

    private void onDownloaded(File apk) {
        // The cancel listener has already reported false.
        if (cancelled) {
            return;
        }
        dismiss();
        if (apk != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            getContext().startActivity(intent);
        }
        updateListener.onUpdateDismissed(apk != null);
    }
}
