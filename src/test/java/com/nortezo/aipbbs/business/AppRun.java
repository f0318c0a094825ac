package com.nortezo.aipbbs.business;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.newland.aidl.printer.PrinterStandIn;
import com.nortezo.aipbbs.business.newland.DeviceService;
import com.nortezo.aipbbs.business.utils.Utils;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * What the start and the tests set up around the app, as a device and a user would: the stand-in server and the
 * setting that points the app at it, the seller's key where the login stores it, the permissions granted and the
 * POS printer stand-in as the device's printer service.
 */
public class AppRun {
    public static ShopServer server;
    public static PrinterStandIn printer;

    public static void setUp() {
        forgetClicks();
        server = ShopServer.start();
        System.setProperty("shop.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("key", server.sellerKey()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE);
        printer = new PrinterStandIn();
        shadowOf(app).setComponentNameAndServiceForBindService(DeviceService.COMPONENT, printer);
    }

    /** As in a new process: each test's clock starts again, but Utils' last accepted click would outlive the test. */
    public static void forgetClicks() {
        try {
            Field last = Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, -1000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void tearDown() {
        server.stop();
        System.clearProperty("shop.server");
    }

    /** Runs the main looper, where the replies are delivered, until the condition holds; 10 s at most. */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The stand-in scanner that the host started for a result: the code typed and confirmed, its result handed back. */
    public static void scan(Activity host, String code) {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).getNextStartedActivity();
        Assert.assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        shadowOf(host).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** The texts that the screen shows, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
