// Stand-in for the request library's parameter map.
package commonlibrary.volley;

import java.util.HashMap;

public class RequestMap extends HashMap<String, String> {
}
