// Stand-in for the request library's manager: holds the app's one Volley queue.
package commonlibrary.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static final RequestManager instance = new RequestManager();
    private RequestQueue requestQueue;

    public static RequestManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
