/*
 * Shows an update prompt and, on acceptance, downloads the package and hands it to the installer.
 * The download runs on an OkHttp worker thread and writes into the app's external files directory,
 * then posts onDownloaded to the main looper. That method records the file path. It then installs
 * at once or, on Android 8.0 and later without install permission, gives the settings Uri and the
 * file to the callback.
 */
package com.nortezo.aipbbs.business.utils.updata;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.nortezo.aipbbs.business.interfaces.InstallApkCallBack;
import com.nortezo.aipbbs.business.preference.Preference;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 新版本提示，下载并安装
 */
public class UpdataDialog {

    public static void show(final Context context, String versionName, String updateLog,
                            final String apkUrl, final InstallApkCallBack callBack) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + versionName)
                .setMessage(updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
                        downloadApk(context, apkUrl, callBack);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    // 后台下载安装包
    private static void downloadApk(final Context context, String apkUrl, final InstallApkCallBack callBack) {
        // The file name is fixed, so each download overwrites the previous package.
        final File file = new File(context.getExternalFilesDir(null), "aipbbs_business.apk");
        Request request = new Request.Builder().url(apkUrl).build();
        // The OkHttp client is used directly, so these callbacks run on a background thread, not
        // the main one.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is only logged; after the toast the user sees no message.
                Log.e("下载安装包", "失败：" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("下载安装包", "失败：" + response.code());
                    response.close();
                    return;
                }
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                }
                // The main looper is needed because the following steps start an activity and call
                // back into the caller.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloaded(context, file, callBack);
                    }
                });
            }
        });
    }

    private static void onDownloaded(Context context, File file, InstallApkCallBack callBack) {
        Preference.saveApkUrl(file.getAbsolutePath());
        // 8.0 以上需要未知应用安装权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            // A package: Uri is the form the unknown-sources settings screen takes for this app.
            callBack.onSuccess(Uri.parse("package:" + context.getPackageName()), file);
        } else {
            installApk(file, context);
        }
    }

    public static void installApk(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 7.0 以上通过 FileProvider 交给安装程序
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
