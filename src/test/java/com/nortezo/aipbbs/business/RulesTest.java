/*
 * Checks the helpers that the screens rely on, each test standing alone: the fast-click guard,
 * text checks, the two-decimal amount filter, time formatting, lenient JSON parsing and the
 * update-dialog version rule. Only the update test starts the app's network setup, with
 * AppRun.setUp and AppRun.tearDown. timeFormats changes the JVM default time zone and puts it back
 * in finally so that other tests are not affected.
 */
package com.nortezo.aipbbs.business;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortezo.aipbbs.business.activity.MainActivity;
import com.nortezo.aipbbs.business.model.LocationCity;
import com.nortezo.aipbbs.business.utils.DateUtils;
import com.nortezo.aipbbs.business.utils.DecimalDigitsInputFilter;
import com.nortezo.aipbbs.business.utils.TimeUtils;
import com.nortezo.aipbbs.business.utils.Utils;
import com.nortezo.aipbbs.business.utils.updata.UpdateChecker;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;

import lphutils.RegexValidateUtil;
import okhttp3.OkHttpClient;
import zhengkai.com.lib_duoma.utils.GsonUtils;

/** The rules the jobs rest on: click guard, input checks and filters, time formats, parsing, the version check. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void secondClickWithinASecondIsRefused() {
        // Clears the guard's remembered click so that the first call passes whatever ran before.
        AppRun.forgetClicks();
        assertTrue(Utils.notFastClick());
        // idleFor moves Robolectric's clock on by 999 ms, one short of a second after the accepted
        // click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(Utils.notFastClick());
        // the refused click does not restart the interval
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        // Now 1000 ms after the accepted click: a full second counts as not fast.
        assertTrue(Utils.notFastClick());
    }

    @Test
    public void inputChecks() {
        assertTrue(Utils.isContainsNum("卡号a7"));
        assertFalse(Utils.isContainsNum("卡号abc"));

        // Five characters fail as too short and seventeen as too long, a symbol fails, and six
        // letters and digits pass.
        assertFalse(RegexValidateUtil.checkCharacter("abc12"));
        assertFalse(RegexValidateUtil.checkCharacter("abcdefgh123456789"));
        assertFalse(RegexValidateUtil.checkCharacter("abc12!"));
        assertTrue(RegexValidateUtil.checkCharacter("abc123"));
    }

    @Test
    public void amountTakesAtMostTwoDecimals() {
        EditText money = new EditText(RuntimeEnvironment.getApplication());
        // as HexiaoActivity installs it
        money.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2), new InputFilter.LengthFilter(8)});
        // Appended one character at a time, so the filters run per keystroke as when typing; the
        // third decimal, '5', is dropped.
        for (char c : "12.345".toCharArray()) {
            money.getText().append(c);
        }
        assertEquals("12.34", money.getText().toString());
        // digits before the point are still taken
        money.getText().insert(0, "5");
        assertEquals("512.34", money.getText().toString());
    }

    @Test
    public void timeFormats() {
        TimeZone zone = TimeZone.getDefault();
        // Pins the zone so that the expected strings hold on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            long seconds = 1709222828L; // 2024-03-01 00:07:08 in Shanghai (still 29 Feb in UTC)
            assertEquals("2024-03-01 00:07:08", TimeUtils.getDateThis(seconds));
            assertEquals("2024-03-01", TimeUtils.getTodayDate(seconds * 1000));
            // The day before 1 March 2024 is the leap day, 29 February.
            assertEquals("2024-02-29", TimeUtils.getYesterdayDate(seconds * 1000));
            // Three months back from 1 March crosses into the year before: 1 December 2023.
            assertEquals("2023-12-01", TimeUtils.getThirdMonthDate(seconds * 1000));
            // DateUtils takes the same seconds as a decimal string.
            assertEquals("2024-03-01 00:07:08", DateUtils.timedate("1709222828"));
            assertEquals("2024-03-01 00:07", DateUtils.timedateToYMDHM("1709222828"));
            assertEquals("2024-03-01", lphutils.TimeUtils.getDateThis3(seconds));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void unparsableTextGivesNull() {
        // Text that is not JSON, and a cut-off object, give null rather than an exception.
        assertNull(GsonUtils.parseJSON("服务器错误", LocationCity.class));
        assertNull(GsonUtils.parseJSONArray("{\"area_id\":", new TypeToken<ArrayList<LocationCity>>() {
        }.getType()));
    }

    @Test
    public void updateDialogOnlyForANewerVersion() {
        // RulesTest has no @Before, so this test starts and ends the app setup itself.
        AppRun.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // The mutable PackageInfo lets the test set the installed versionCode that the update
        // check compares against.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 2; // the version app_seller.php offers
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // MainActivity runs its own update check on start; waiting for OkHttp's dispatcher to
        // empty and then idling the main looper lets its callback run before checking that no
        // dialog appeared.
        assertTrue(AppRun.waitFor(() -> client.dispatcher().runningCallsCount() == 0));
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // With an older installed version, the same server answer must bring up the dialog.
        installed.versionCode = 1;
        UpdateChecker.checkForDialog(activity, "http://www.shop.example/app_seller.php", activity);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message starts with the server's change notes.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("1. 新增虚拟订单列表"));
        AppRun.tearDown();
    }
}
