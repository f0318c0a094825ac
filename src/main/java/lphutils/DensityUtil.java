/*
 * Converts pixels to dp using the screen density.
 */
package lphutils;

import android.content.Context;

public class DensityUtil {

    /**
     * px 转 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 45 px at density 2 gives 23.
        return (int) (pxValue / scale + 0.5f);
    }
}
