/*
 * Exercises store settings and region choice through MainActivity's settings tab. setUp builds
 * MainActivity, opens the settings tab and waits for the store name to load, so every test starts
 * from loaded data. open and openAddress click a settings row and build the activity that the
 * click started. openCity records the for-result intent so a test can hand the region result back
 * to AddressActivity with receiveResult. Edits are confirmed by toasts, dialogs, the activity
 * finishing, or the tab's values after a pause and resume.
 */
package com.nortezo.aipbbs.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortezo.aipbbs.business.activity.AddressActivity;
import com.nortezo.aipbbs.business.activity.MainActivity;
import com.nortezo.aipbbs.business.activity.SettingActivity;
import com.nortezo.aipbbs.business.city.CityLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J23 store settings (name, intro, phone, password) and J24 region, from MainActivity's settings tab.
 * Stand-in data: store "北岸文化生活馆", phone "0571-88886666", password "beian2024"; areas 浙江省 > 杭州市 > 西湖区 ...
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Inline error that the password form sets on a field with the wrong length or characters.
     */
    private static final String BAD_FORM = "请输入6-16位合法的字母或者数字";
    /**
     * Kept so tests can pause and resume MainActivity, after which the settings tab shows reloaded
     * values.
     */
    private ActivityController<MainActivity> main;
    /**
     * The intent AddressActivity started for a result; receiveResult needs it to route the result
     * back.
     */
    private Intent cityIntent;
    /**
     * Kept so a test can recreate the region screen, as a rotation would.
     */
    private ActivityController<CityLocationActivity> cityRun;

    @Before
    public void setUp() {
        AppRun.setUp();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_home_set).performClick();
        // The name view exists only once the settings fragment is attached, so the check guards
        // against null before reading it.
        assertTrue(AppRun.waitFor(() -> main.get().findViewById(R.id.tv_setting_name) != null
                && text(main.get(), R.id.tv_setting_name).equals("北岸文化生活馆")));
    }

    @After
    public void tearDown() {
        AppRun.tearDown();
    }

    /** J23: the name edited (key 1, current name given) is saved; the settings tab and the shop header show it. */
    @Test
    public void renamedStoreShowsInSettingsAndShopHeader() {
        SettingActivity s = open(R.id.relative_setting_name);
        EditText name = s.findViewById(R.id.et_setting_storeName);
        assertEquals("北岸文化生活馆", name.getText().toString());
        name.setText("北岸书店");
        // The top-right action saves the name; the screen finishes only after the server accepts
        // it.
        s.findViewById(R.id.tv_top_right).performClick();
        assertTrue(AppRun.waitFor(s::isFinishing));
        assertEquals("店铺名称修改成功", ShadowToast.getTextOfLatestToast());

        // Pause and resume make the settings tab show the saved name.
        main.pause().resume();
        assertTrue(AppRun.waitFor(() -> text(main.get(), R.id.tv_setting_name).equals("北岸书店")));
        // The shop tab's header is checked too, once that tab's view exists.
        main.get().findViewById(R.id.btn_home_shop).performClick();
        assertTrue(AppRun.waitFor(() -> main.get().findViewById(R.id.tv_shop_account) != null
                && text(main.get(), R.id.tv_shop_account).equals("北岸书店")));
    }

    /** J23: the intro counts down from 50 and is saved by going back (key 2); the phone is saved too (key 3). */
    @Test
    public void introAndPhoneAreSaved() {
        SettingActivity s = open(R.id.relative_setting_intro);
        EditText intro = s.findViewById(R.id.et_setting_intro);
        assertEquals("电影卡、文惠卡与文创好物，一站式文化消费。", intro.getText().toString());
        intro.setText("电影与书，一家小店");
        // The new intro has 9 characters, so the counter shows 50 − 9 = 41 left.
        assertEquals("41/50", text(s, R.id.textnumber));
        // The intro has no save action: going back is what saves it.
        s.findViewById(R.id.relayout_top_back).performClick();
        assertTrue(AppRun.waitFor(s::isFinishing));
        assertEquals("店铺简介修改成功", ShadowToast.getTextOfLatestToast());

        s = open(R.id.relative_setting_phone);
        EditText phone = s.findViewById(R.id.et_setting_storePhone);
        assertEquals("0571-88886666", phone.getText().toString());
        phone.setText("0571-12345678");
        s.findViewById(R.id.tv_top_right).performClick();
        assertTrue(AppRun.waitFor(s::isFinishing));
        assertEquals("联系号码修改成功", ShadowToast.getTextOfLatestToast());

        main.pause().resume();
        assertTrue(AppRun.waitFor(() -> text(main.get(), R.id.tv_setting_phone).equals("0571-12345678")));
        assertEquals("电影与书，一家小店", text(main.get(), R.id.tv_setting_intro));
    }

    /** J23: name, intro and phone refused by the server (the session ran out) show its error and stay open. */
    @Test
    public void refusedEditsAreNotShownAsSaved() {
        // Replaces the value stored under "key" in "preference", after which the server answers
        // each edit with its login-expired message.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("key", "expired").commit();
        // Each pair is the settings row to open and the field to edit on the screen it opens.
        int[][] rows = {{R.id.relative_setting_name, R.id.et_setting_storeName},
                {R.id.relative_setting_intro, R.id.et_setting_intro}, {R.id.relative_setting_phone, R.id.et_setting_storePhone}};
        for (int[] row : rows) {
            // Cleared so that a toast from the round before cannot satisfy this round's wait.
            ShadowToast.reset();
            SettingActivity s = open(row[0]);
            ((EditText) s.findViewById(row[1])).setText("0571-12345678");
            s.findViewById(R.id.tv_top_right).performClick();
            assertTrue(AppRun.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
            // A refused edit leaves the screen open so the input is not lost.
            assertFalse(s.isFinishing());
        }
    }

    /** J23: a valid change is confirmed; the server then no longer takes the old password. */
    @Test
    public void passwordChangeIsTakenByTheServer() {
        SettingActivity s = open(R.id.relative_setting_password);
        // Old password, then the new one twice, then the confirm button.
        password(s, "beian2024", "shop2025", "shop2025");
        // Success shows as a dialog, so the texts of every view in its window are searched.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("密码修改成功")));

        // The same old password is sent again; the server now holds the new one and refuses.
        password(s, "beian2024", "other2025", "other2025");
        assertTrue(AppRun.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** J23 refusals: bad old or new form, two different new passwords, new same as old; nothing is sent. */
    @Test
    public void passwordRefusals() {
        SettingActivity s = open(R.id.relative_setting_password);
        // Too short: three characters.
        password(s, "bei", "shop2025", "shop2025");
        assertEquals(BAD_FORM, error(s, R.id.et_setting_change_old_psw));
        // The underscore breaks the letters-and-digits rule even though the length fits.
        password(s, "beian2024", "shop_2025", "shop_2025");
        assertEquals(BAD_FORM, error(s, R.id.et_setting_change_new_psw));
        password(s, "beian2024", "shop2025", "shop2026");
        assertEquals("两次新密码设置不一致", error(s, R.id.et_setting_change_new_psw_too));
        // This refusal is a toast, not a field error.
        password(s, "beian2024", "beian2024", "beian2024");
        assertEquals("新密码与原密码不能一样", ShadowToast.getTextOfLatestToast());

        // none reached the server: the original password still changes
        password(s, "beian2024", "shop2025", "shop2025");
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("密码修改成功")));
    }

    /** J24: province, city and district lists from the server; the choice is saved, returned and shown. */
    @Test
    public void regionIsChosenSavedAndShown() {
        AddressActivity address = openAddress();
        CityLocationActivity city = openCity(address);
        // Names carry a trailing space because names() adds one after each.
        assertEquals("全国 浙江省 江苏省 广东省 ", names(city, R.id.listview_first_area));
        pick(city, R.id.listview_first_area, "浙江省");
        assertEquals("杭州市 宁波市 ", names(city, R.id.listview_second_area));
        pick(city, R.id.listview_second_area, "杭州市");
        assertEquals("全市 西湖区 拱墅区 上城区 ", names(city, R.id.listview_third_area));
        // The tab labels show the province and city chosen so far.
        assertEquals("浙江省", city.mTabs[0].getText().toString());
        assertEquals("杭州市", city.mTabs[1].getText().toString());
        pick(city, R.id.listview_third_area, "西湖区");

        // Picking a district ends the screen with RESULT_OK.
        assertTrue(city.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        // Robolectric does not return the result by itself; receiveResult calls AddressActivity's
        // onActivityResult with null data.
        shadowOf(address).receiveResult(cityIntent, Activity.RESULT_OK, null);
        assertEquals("浙江省 杭州市 西湖区", text(address, R.id.tv_address_region));
        // A freshly opened AddressActivity shows the same region, so the choice was saved and not
        // only passed back.
        assertEquals("浙江省 杭州市 西湖区", text(openAddress(), R.id.tv_address_region));
    }

    /** J24 branches: "全国" stays on the province list; a city's "全市" takes the city's name as the district. */
    @Test
    public void regionWholeCountryAndWholeCity() {
        AddressActivity address = openAddress();
        CityLocationActivity city = openCity(address);
        pick(city, R.id.listview_first_area, "全国");
        // Lets any posted work run, so the checks see the settled state after "全国".
        shadowOf(Looper.getMainLooper()).idle();
        // With "全国" no city tab opens and the screen stays on provinces.
        assertFalse(city.mTabs[1].isEnabled());
        assertTrue(city.findViewById(R.id.listview_first_area).isShown());
        assertFalse(city.isFinishing());

        pick(city, R.id.listview_first_area, "江苏省");
        pick(city, R.id.listview_second_area, "南京市");
        // "全市" ends the choice with the city's own name as district, as the expected text below
        // shows.
        pick(city, R.id.listview_third_area, "全市");
        assertTrue(city.isFinishing());
        shadowOf(address).receiveResult(cityIntent, Activity.RESULT_OK, null);
        assertEquals("江苏省 南京市 南京市", text(address, R.id.tv_address_region));
    }

    /** J24: the region screen recreated (rotation) on the city list shows the province list alone, and goes on. */
    @Test
    public void regionScreenRecreatedShowsOneList() {
        AddressActivity address = openAddress();
        CityLocationActivity city = openCity(address);
        pick(city, R.id.listview_first_area, "浙江省");
        assertEquals("杭州市 宁波市 ", names(city, R.id.listview_second_area));
        // recreate destroys the activity and builds it again with its saved state.
        city = cityRun.recreate().get();
        assertEquals("全国 浙江省 江苏省 广东省 ", names(city, R.id.listview_first_area));
        // After recreation the city list is not in the view tree at all.
        assertEquals(null, city.findViewById(R.id.listview_second_area));
        pick(city, R.id.listview_first_area, "江苏省");
        pick(city, R.id.listview_second_area, "南京市");
        pick(city, R.id.listview_third_area, "全市");
        assertTrue(city.isFinishing());
    }

    /** Taps a settings row and opens the SettingActivity that it starts. */
    private SettingActivity open(int row) {
        main.get().findViewById(row).performClick();
        // getNextStartedActivity consumes the intent the row click recorded.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    private static void password(SettingActivity s, String old, String pwd, String again) {
        ((EditText) s.findViewById(R.id.et_setting_change_old_psw)).setText(old);
        ((EditText) s.findViewById(R.id.et_setting_change_new_psw)).setText(pwd);
        ((EditText) s.findViewById(R.id.et_setting_change_new_psw_too)).setText(again);
        s.findViewById(R.id.btn_verify_sure).performClick();
    }

    private static String error(Activity a, int id) {
        // getError is null when the field has no error set.
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private AddressActivity openAddress() {
        main.get().findViewById(R.id.relative_setting_address).performClick();
        return Robolectric.buildActivity(AddressActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    private CityLocationActivity openCity(AddressActivity address) {
        address.findViewById(R.id.relative_address_region).performClick();
        // AddressActivity starts the region screen for a result, so the intent is taken from the
        // for-result record.
        cityIntent = shadowOf(address).getNextStartedActivityForResult().intent;
        cityRun = Robolectric.buildActivity(CityLocationActivity.class, cityIntent);
        return cityRun.setup().get();
    }

    /** The names that the list shows, once the server's reply is in. */
    private static String names(Activity a, int listId) {
        // A one-element array, because the lambda may only capture effectively final locals.
        final ListView[] list = new ListView[1];
        assertTrue(AppRun.waitFor(() -> (list[0] = a.findViewById(listId)) != null && list[0].getCount() > 0));
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list[0].getCount(); i++) {
            // Each row is freshly inflated for its position and read from its name view.
            s.append(text(list[0].getAdapter().getView(i, null, list[0]), R.id.tv_locationCity)).append(' ');
        }
        return s.toString();
    }

    private static void pick(Activity a, int listId, String name) {
        // Relies on names() joining with spaces, so an index in the split array is the row's
        // position.
        String[] shown = names(a, listId).split(" ");
        ListView list = a.findViewById(listId);
        for (int i = 0; i < shown.length; i++) {
            if (shown[i].equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                return;
            }
        }
        // The failure lists the names the list showed.
        fail(name + " not in " + String.join(" ", shown));
    }

    /**
     * Depth-first; each TextView, including buttons, adds its text on its own line.
     */
    private static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView) {
            s.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
