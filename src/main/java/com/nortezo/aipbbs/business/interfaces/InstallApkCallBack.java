/*
 * Single-method callback that hands back the downloaded package both as a Uri and as a File.
 */
package com.nortezo.aipbbs.business.interfaces;

import android.net.Uri;

import java.io.File;

/**
 * 安装包下载完成，需要先开启未知应用安装权限时回调
 */
public interface InstallApkCallBack {
    void onSuccess(Uri uri, File file);
}
