// Stand-in for the API library's listener: an answer or an error.
package com.spi.library;

import commonlibrary.api.DataCallback;
import commonlibrary.callback.RequestCallback;

public interface ResponseListener extends DataCallback, RequestCallback {
}
