// Stand-in for the request library's answer callback.
package commonlibrary.api;

public interface DataCallback {

    void onDataReceived(Object response, int requestCode);
}
