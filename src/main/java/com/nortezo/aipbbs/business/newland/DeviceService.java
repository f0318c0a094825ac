/*
 * Binds to the terminal's device service and keeps the returned printer interface in a static
 * field, so other code can fetch it through getPrinter. connect starts the bind. The
 * ServiceConnection then sets or clears the printer and reports the state to the owning
 * FilmDetailActivity. getPrinter returns null before the connection arrives, after disconnect, and
 * after the service goes away.
 */
package com.nortezo.aipbbs.business.newland;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.newland.aidl.printer.AidlPrinter;
import com.nortezo.aipbbs.business.activity.FilmDetailActivity;

/**
 * 连接POS终端的设备服务(打印机)。
 * The terminal's device service is bound with an explicit Intent: action ACTION in package PACKAGE
 * (the service class is COMPONENT). The binder it returns is the printer (AidlPrinter).
 */
public class DeviceService {
    public static final String ACTION = "com.newland.aidl.deviceService";
    public static final String PACKAGE = "com.newland.xposp";
    public static final ComponentName COMPONENT = new ComponentName(PACKAGE, "com.newland.xposp.DeviceService");

    private static AidlPrinter printer;
    private FilmDetailActivity activity;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printer = AidlPrinter.Stub.asInterface(service);
            activity.setConnectState(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printer = null;
            activity.setConnectState(false);
        }
    };

    public DeviceService(FilmDetailActivity activity) {
        this.activity = activity;
    }

    /** The Intent connect() binds with. */
    public static Intent serviceIntent() {
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        return intent;
    }

    public void connect() {
        // bindService returns false when no service answers the Intent. The connection callback
        // arrives later on the main thread, so printer is still null right after this call.
        boolean bound = activity.bindService(serviceIntent(), connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            activity.showMessage("设备服务连接失败", 1);
        }
    }

    public void disconnect() {
        // unbindService does not call onServiceDisconnected, so the printer is cleared here and
        // setConnectState is not called. Unbinding a connection that was never bound throws
        // IllegalArgumentException.
        activity.unbindService(connection);
        printer = null;
    }

    public static AidlPrinter getPrinter() {
        return printer;
    }
}
