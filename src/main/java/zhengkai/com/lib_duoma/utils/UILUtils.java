/*
 * Shows remote images through the shared ImageLoader, with two option sets built once and reused.
 * Both cache in memory and on disk, and one crops to a circle. ImageLoader must be initialised
 * before these calls, or the library throws IllegalStateException.
 */
package zhengkai.com.lib_duoma.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 图片加载（universal-image-loader）
 */
public class UILUtils {

    private static DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /**
     * No displayer is set here, so the library's default one is used.
     */
    private static DisplayImageOptions noAnimOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    // 圆形头像
    public static void displayCircleImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, circleOptions);
    }

    // 不带动画
    public static void displayImageNoAnim(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, noAnimOptions);
    }
}
