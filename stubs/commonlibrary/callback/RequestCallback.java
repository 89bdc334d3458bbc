// Stand-in for the request library's error callback.
package commonlibrary.callback;

public interface RequestCallback {

    void onRequestError(String failedCode, String msg, int requestCode);
}
