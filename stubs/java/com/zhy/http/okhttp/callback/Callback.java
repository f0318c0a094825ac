// Stand-in for the okhttputils library (com.zhy.http.okhttp, not served): callback base.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    // Runs on okhttp's thread; the result is then handed to onResponse on the main thread.
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
