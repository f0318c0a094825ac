package com.nortezo.aipbbs.business.newland;

/**
 * 设备SDK的线程池运行标志。FilmDetailActivity turns it on before connecting to the device service
 * and off when it closes.
 */
public class SDKExecutors {
    private static volatile boolean threadPoolRuning;

    public static void setThreadPoolRuning(boolean runing) {
        threadPoolRuning = runing;
    }
}
