package com.nortezo.aipbbs.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.aipbbs.business.activity.MainActivity;
import com.nortezo.aipbbs.business.fragment.OrderFragment;
import com.nortezo.aipbbs.business.fragment.ServiceFragment;
import com.nortezo.aipbbs.business.fragment.SettingFragment;
import com.nortezo.aipbbs.business.fragment.ShopFragment;
import com.nortezo.aipbbs.business.fragment.VerifyResultFragment;
import com.nortezo.aipbbs.business.preference.Preference;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import shopserver.ShopServer;

/** MainActivity and its shop tab: start, tabs, update, store header, scans, service calls. */
@RunWith(RobolectricTestRunner.class)
public class ShopTabTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        AppRun.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        AppRun.tearDown();
    }

    private Fragment tab() {
        return main.getSupportFragmentManager().findFragmentById(R.id.relative_main_tab);
    }

    private String text(int id) {
        TextView view = main.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The support dialog's buttons run their listener through a Handler message. */
    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the server has answered every request sent so far, and delivers the replies. */
    private void repliesArrive() {
        assertTrue(AppRun.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertResult(String shown, int drawable) {
        assertTrue(AppRun.waitFor(() -> tab() instanceof VerifyResultFragment && shown.equals(text(R.id.tv_verify_result))));
        ImageView img = main.findViewById(R.id.img_verify_result);
        assertEquals(drawable, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    // J1: opens on the shop tab; the four bottom tabs switch the tab area and the selection.
    @Test
    public void j1_tabsSwitch() {
        assertTrue(tab() instanceof ShopFragment);
        assertTrue(main.findViewById(R.id.btn_home_shop).isSelected());
        int[] tabs = {R.id.btn_home_order, R.id.btn_home_service, R.id.btn_home_set, R.id.btn_home_shop};
        Class<?>[] shown = {OrderFragment.class, ServiceFragment.class, SettingFragment.class, ShopFragment.class};
        int before = R.id.btn_home_shop;
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            assertEquals(shown[i], tab().getClass());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            assertTrue(!main.findViewById(before).isSelected());
            before = tabs[i];
        }
    }

    // J2: the server's version 2 is newer than the app's 1: dialog, download, unknown-sources permission (2019), install.
    @Test
    public void j2_updateDownloadsAndInstalls() throws Exception {
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("1. 新增虚拟订单列表"));
        confirm(dialog);
        assertTrue(AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult permission = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.intent.getAction());
        assertEquals("package:" + main.getPackageName(), permission.intent.getDataString());
        assertEquals(2019, permission.requestCode);
        File apk = new File(Preference.getApkUrl());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("stand-in APK 1.1\n"));

        shadowOf(main).receiveResult(permission.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://" + main.getPackageName() + ".fileprovider/apk/" + apk.getName(), install.getDataString());
    }

    // J3: the store header of the shop tab and of the orders tab, avatar loaded from the server.
    @Test
    public void j3_storeHeader() {
        assertTrue(AppRun.waitFor(() -> text(R.id.tv_shop_account).length() > 0));
        assertEquals("北岸文化生活馆", text(R.id.tv_shop_account));
        assertEquals("电影卡、文惠卡与文创好物，一站式文化消费。", text(R.id.tv_shop_intro));
        assertEquals("V3", text(R.id.tv_shop_level));
        assertEquals("电影票 文创礼品 图书", text(R.id.tv_shop_infoDetail));
        assertTrue(AppRun.waitFor(() -> ((ImageView) main.findViewById(R.id.img_shop_icon)).getDrawable() != null));

        click(R.id.btn_home_order);
        assertTrue(AppRun.waitFor(() -> "北岸文化生活馆".equals(text(R.id.tv_order_name))));
        assertTrue(AppRun.waitFor(() -> ((ImageView) main.findViewById(R.id.img_order_icon)).getDrawable() != null));
    }

    // J3: a store without an avatar shows the default one in both headers.
    @Test
    public void j3_storeWithoutAvatar() throws Exception {
        Field data = ShopServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(AppRun.server)).getAsJsonObject("store_info").remove("store_avatar");
        click(R.id.btn_home_order);
        assertTrue(AppRun.waitFor(() -> ((ImageView) main.findViewById(R.id.img_order_icon)).getDrawable() != null));
        click(R.id.btn_home_shop);
        assertTrue(AppRun.waitFor(() -> ((ImageView) main.findViewById(R.id.img_shop_icon)).getDrawable() != null));
    }

    // J4: home scan button -> scanner -> store_exchange: success, then the same code is refused by the server.
    @Test
    public void j4_scanVoucher() {
        click(R.id.btn_home_scan);
        AppRun.scan(main, "880100000001");
        controller.pause().saveInstanceState(new Bundle()).stop(); // the app goes to the background before the reply
        repliesArrive();
        controller.restart().resume();
        assertResult("核销成功", R.drawable.verify_success);

        click(R.id.btn_home_scan);
        AppRun.scan(main, "880100000001");
        assertResult("该兑换码已被使用", R.drawable.verify_sorry);
    }

    // J5: shop tab film-card scan (request 19) -> store_filmexchange -> result; the card is then used up.
    @Test
    public void j5_scanFilmCard() {
        click(R.id.img_move_code_verify);
        AppRun.scan(main, "6288010000000001");
        assertResult("核销成功", R.drawable.verify_success);

        click(R.id.btn_home_shop); // the shop tab's own button leaves the result
        assertTrue(tab() instanceof ShopFragment);
        click(R.id.img_move_code_verify);
        AppRun.scan(main, "6288010000000001");
        assertResult("该电影卡已核销", R.drawable.verify_sorry);
    }

    // J7: shop tab balance scan (request 21) -> celQuery -> the balance in a dialog.
    @Test
    public void j7_cardBalance() {
        click(R.id.img_whk_balance);
        AppRun.scan(main, "6201880000000003");
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("余额查询", dialog.getTitle().toString());
        assertEquals("该卡余额: 20.50元", dialog.getMessage().toString());
    }

    // A tab left before its reply arrives drops the reply: the balance dialog, and an expired key's toast.
    @Test
    public void tabLeftBeforeItsReply() {
        click(R.id.img_whk_balance);
        AppRun.scan(main, "6201880000000003");
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("key", "expired").commit();
        main.findViewById(R.id.btn_home_order).performClick(); // asks for the store with the expired key
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.btn_home_service).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        repliesArrive();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(tab() instanceof ServiceFragment);
    }

    // J22: service tab row -> confirmation -> CALL_PHONE asked for when missing, the call once granted.
    @Test
    public void j22_callService() {
        click(R.id.btn_home_service);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(R.id.relative_service_callphone);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否拨打该号码", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        confirm(dialog);
        Intent ask = shadowOf(main).getNextStartedActivity(); // the permission request, no call
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // the grant reaches MainActivity's callback and opens nothing (code 1 would be the camera's)
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(main).getNextStartedActivity());
        click(R.id.relative_service_callphone);
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }
}
