/*
 * Sets up process-wide services before any screen runs. It initialises Preference, then builds the
 * single OkHttp client that OkHttpUtils hands to every request, including the image downloads made
 * for ImageLoader. When the system property "shop.server" is set, the client's interceptor sends
 * every request to that server instead of the host written in the code. The image downloader asks
 * OkHttpUtils for its client on each download, so images go through the same interceptor.
 */
package com.nortezo.aipbbs.business;

import android.app.Application;
import android.content.Context;

import com.nortezo.aipbbs.business.preference.Preference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so that Preference is ready before any activity or fragment reads the stored
        // user key.
        Preference.init(this);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // 设置了服务器地址（shop.server）时，换掉每个请求的 scheme、host、port
                        String server = System.getProperty("shop.server");
                        // The property is read on every request, so changing it at runtime takes
                        // effect on the next call; path and query are kept, only scheme, host and
                        // port change.
                        if (server != null) {
                            // HttpUrl.get throws IllegalArgumentException for a malformed value,
                            // which fails the request.
                            HttpUrl base = HttpUrl.get(server);
                            HttpUrl url = request.url().newBuilder()
                                    .scheme(base.scheme())
                                    .host(base.host())
                                    .port(base.port())
                                    .build();
                            request = request.newBuilder().url(url).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // Must happen before ImageLoader is initialised, because the downloader below fetches this
        // client through OkHttpUtils.
        OkHttpUtils.initClient(client);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new OkHttpImageDownloader(this))
                .build();
        ImageLoader.getInstance().init(config);
    }

    // 图片也通过 OkHttpUtils 的 client 下载
    private static class OkHttpImageDownloader extends BaseImageDownloader {

        OkHttpImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            // Builds a plain GET for the image URI and runs it synchronously on the calling loader
            // thread.
            Request request = new Request.Builder().url(imageUri).build();
            Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
            // isSuccessful covers codes 200 to 299; any other code closes the response and
            // surfaces as an IOException to ImageLoader.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Image request failed with response code " + response.code());
            }
            // The returned stream keeps the response open; the caller must close it to release the
            // connection.
            return response.body().byteStream();
        }
    }
}
