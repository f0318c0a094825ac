/*
 * Drives the shop tab's card-payment, manual-verification and today's-records screens end to end
 * under Robolectric, following each started intent from one screen to the next. Every test builds
 * its own MainActivity, and AppRun.setUp and tearDown bracket each test. Within a test, server
 * state carries from step to step, and the later assertions depend on it: a code verified once is
 * refused the next time, and a balance lowered by one payment limits the next. The helpers work as
 * a chain. click advances the main looper and presses a view. open consumes the last intent a
 * screen started and builds that activity. confirm and refused press a button, wait for the HTTP
 * replies, then check the next screen or the toast.
 */
package com.nortezo.aipbbs.business;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortezo.aipbbs.business.activity.FilmCardListActivity;
import com.nortezo.aipbbs.business.activity.FilmDetailActivity;
import com.nortezo.aipbbs.business.activity.HandVerifyActivity;
import com.nortezo.aipbbs.business.activity.HandleVerifyActivity;
import com.nortezo.aipbbs.business.activity.HexiaoActivity;
import com.nortezo.aipbbs.business.activity.MainActivity;
import com.nortezo.aipbbs.business.activity.VerifyResultActivity;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * J6 spending on a prepaid card, J8 manual verification, J9 today's records: from the shop tab of MainActivity
 * against the stand-in server (shop.json), the scanner being the stand-in CaptureActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from a fresh AppRun and builds its
        // activities afresh.
        AppRun.setUp();
    }

    @After
    public void tearDown() {
        AppRun.tearDown();
    }

    // ---- J6 spend on a prepaid card

    @Test
    public void cardPaymentLowersTheBalanceAndContinueScansTheNextCard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This entry starts the scanner; AppRun.scan returns the number to main, which then starts
        // HexiaoActivity.
        click(main.findViewById(R.id.img_whk2_verify));
        // card 0003 holds 20.50; the third decimal cannot be typed
        AppRun.scan(main, "6201880000000003");
        HexiaoActivity hexiao = open(main, HexiaoActivity.class);
        type(hexiao.findViewById(R.id.edt_cel_money), "12.345");
        // Reading the field back shows what its input filter kept, because type feeds the keys one
        // by one rather than calling setText.
        assertEquals("12.34", text(hexiao, R.id.edt_cel_money));
        VerifyResultActivity result = pay(hexiao);
        assertEquals("核销成功", text(result, R.id.tv_top_title));
        assertEquals("本次消费12.34元成功", text(result, R.id.tv_verify_detail));

        // continue: the scanner again, the next number opens a new HexiaoActivity
        click(result.findViewById(R.id.btn_verify_continue));
        assertTrue(hexiao.isFinishing());
        // The scan goes to the result screen because that screen started the scanner; the new
        // payment screen is therefore opened from it.
        AppRun.scan(result, "6201880000000003");
        HexiaoActivity next = open(result, HexiaoActivity.class);
        assertTrue(result.isFinishing());
        type(next.findViewById(R.id.edt_cel_money), "9");
        result = pay(next);
        // 20.50 minus the 12.34 paid earlier leaves 8.16, which is less than the 9 asked, so the
        // server refuses and reports that balance.
        assertEquals("核销失败", text(result, R.id.tv_top_title));
        assertEquals("余额不足，当前余额8.16元", text(result, R.id.tv_verify_detail));
    }

    @Test
    public void memberIdLongerThan18PaysFromTheMemberAccount() {
        // 19 characters: rechgcel with member_id, so the member's 300.00 pays, not a card
        HexiaoActivity hexiao = hexiao("8860000000000010086");
        type(hexiao.findViewById(R.id.edt_cel_money), "300.01");
        // 300.01 is one cent over the member's 300.00, so the payment is refused and the 20 that
        // follows passes.
        assertEquals("余额不足，当前余额300.00元", text(pay(hexiao), R.id.tv_verify_detail));
        // pay leaves its result screen open, so a second payment goes through a fresh launch and
        // scan.
        HexiaoActivity again = hexiao("8860000000000010086");
        type(again.findViewById(R.id.edt_cel_money), "20");
        assertEquals("本次消费20元成功", text(pay(again), R.id.tv_verify_detail));
    }

    @Test
    public void unknownCodesAndUnreachableServerAreReported() {
        // 18 characters: neither a card number (shorter) nor a member id (longer)
        HexiaoActivity hexiao = hexiao("620188000000000001");
        type(hexiao.findViewById(R.id.edt_cel_money), "1");
        refused(hexiao, R.id.btn_cel_money, "无法识别该卡号");

        HexiaoActivity offline = hexiao("6201880000000001");
        type(offline.findViewById(R.id.edt_cel_money), "1");
        // Once the server is stopped the request fails; the test checks only that some toast
        // appears, not its text.
        AppRun.server.stop();
        // Clears the toast from the refusal above, so the wait below can only pass on a new one.
        ShadowToast.reset();
        click(offline.findViewById(R.id.btn_cel_money));
        assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    // ---- J8 manual verification

    @Test
    public void manualVerificationOfEachKindAndLeavingTheResult() {
        HexiaoActivity.hexiaoActivity = null; // a fresh start: no card payment screen was ever opened
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.img_shop_hand_verify));
        HandleVerifyActivity handle = open(main, HandleVerifyActivity.class);

        // 0 voucher code, left by the back bar
        HandVerifyActivity hand = kind(handle, R.id.linear_hand_verify, "手工核销");
        type(hand.findViewById(R.id.et_code_number), "880100000001");
        VerifyResultActivity result = confirm(hand, R.id.btn_verify_sure);
        assertEquals("核销成功", text(result, R.id.tv_top_title));
        // finish() marks the activity as finishing at once, so no looper idle is needed before the
        // check.
        result.findViewById(R.id.relayout_top_back).performClick();
        assertTrue(result.isFinishing());
        // the same code again: now used
        click(hand.findViewById(R.id.btn_verify_sure));
        assertTrue(AppRun.waitFor(() -> "该兑换码已被使用".equals(ShadowToast.getTextOfLatestToast())));

        // 1 film card, left by the back key
        hand = kind(handle, R.id.linear_film_verify, "电影卡核销");
        type(hand.findViewById(R.id.et_film_code_number), "6288010000000001");
        result = confirm(hand, R.id.btn_film_verify_sure);
        assertEquals("核销成功", text(result, R.id.tv_top_title));
        assertEquals("前往电影卡列表", text(result, R.id.btn_go_film_list));
        // Pressing back on the result screen finishes it directly.
        result.onBackPressed();
        assertTrue(result.isFinishing());
        // the next film card, left by continue: back to the form, not the prepaid-card scanner
        type(hand.findViewById(R.id.et_film_code_number), "6288010000000002");
        result = confirm(hand, R.id.btn_film_verify_sure);
        click(result.findViewById(R.id.btn_verify_continue));
        assertTrue(result.isFinishing());
        // Nothing is started after continue, so this path does not open the scanner again.
        assertNull(shadowOf(result).getNextStartedActivity());

        // 2 prepaid card and amount, left by continue (no scanner after a manual one)
        hand = kind(handle, R.id.linear_whk_verify, "文惠卡核销");
        type(hand.findViewById(R.id.et_whk_code_number), "6201880000000002");
        type(hand.findViewById(R.id.et_whk_code_money), "15.5");
        result = confirm(hand, R.id.btn_whk_verify_sure);
        assertEquals("本次消费15.5元成功", text(result, R.id.tv_verify_detail));
        click(result.findViewById(R.id.btn_verify_continue));
        assertTrue(result.isFinishing());
        assertNull(shadowOf(result).getNextStartedActivity());
        // 200.00 - 15.50 left on the card
        type(hand.findViewById(R.id.et_whk_code_money), "184.51");
        click(hand.findViewById(R.id.btn_whk_verify_sure));
        assertTrue(AppRun.waitFor(() -> "余额不足，当前余额184.50元".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void emptyCodesAndAmountsAreRefused() {
        HexiaoActivity hexiao = hexiao("6201880000000001");
        // An empty amount is refused with a toast and no screen is started.
        refused(hexiao, R.id.btn_cel_money, "核销金额不能为空!");

        HandVerifyActivity hand = hand(0);
        refused(hand, R.id.btn_verify_sure, "请输入核销验证码");
        hand = hand(1);
        refused(hand, R.id.btn_film_verify_sure, "请输入电影卡核销验证码");
        hand = hand(2);
        // Only the amount is filled, so the missing card number is what gets refused; the next
        // check opens a fresh form with the number filled instead.
        type(hand.findViewById(R.id.et_whk_code_money), "10");
        refused(hand, R.id.btn_whk_verify_sure, "请输入文惠卡核销验证码");
        hand = hand(2);
        type(hand.findViewById(R.id.et_whk_code_number), "6201880000000001");
        refused(hand, R.id.btn_whk_verify_sure, "请输入文惠卡核销金额");
    }

    @Test
    public void serverRefusalsOfManualVerificationShowItsError() {
        // Each refusal here comes from the server's reply, so the test waits for the toast text
        // instead of checking it after a fixed idle.
        HandVerifyActivity hand = hand(0);
        type(hand.findViewById(R.id.et_code_number), "880100000004");
        click(hand.findViewById(R.id.btn_verify_sure));
        assertTrue(AppRun.waitFor(() -> "该兑换码已被使用".equals(ShadowToast.getTextOfLatestToast())));
        hand = hand(1);
        type(hand.findViewById(R.id.et_film_code_number), "6288010000000003");
        click(hand.findViewById(R.id.btn_film_verify_sure));
        assertTrue(AppRun.waitFor(() -> "该电影卡已核销".equals(ShadowToast.getTextOfLatestToast())));
        hand = hand(2);
        type(hand.findViewById(R.id.et_whk_code_number), "6201880000000099");
        type(hand.findViewById(R.id.et_whk_code_money), "1");
        click(hand.findViewById(R.id.btn_whk_verify_sure));
        assertTrue(AppRun.waitFor(() -> "该卡不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(hand).getNextStartedActivity());
    }

    // ---- J9 today's records

    @Test
    public void todaysRecordsShowOnlyTodayAndOpenTheDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.img_shop_code_verify));
        FilmCardListActivity list = open(main, FilmCardListActivity.class);
        assertEquals("今日核销记录", text(list, R.id.tv_top_title));
        ListView lv = list.findViewById(R.id.lv_film_card);
        // records 8, 7 and 6 were made today; 5 to 1 on earlier days
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 3));
        StringBuilder rows = new StringBuilder();
        // Stays -1 if no row carries that card number.
        int zhang = -1;
        for (int i = 0; i < 3; i++) {
            // With a null convertView the adapter inflates a fresh row, whose text can be read
            // without laying out the list.
            View row = lv.getAdapter().getView(i, null, lv);
            String number = text(row, R.id.whkcancel_cardnumber);
            rows.append(number).append(' ').append(text(row, R.id.whkcancel_money)).append(';');
            if (number.equals("6201880000000001")) {
                zhang = i;
            }
        }
        // Rows are joined as "number amount;", so the checks do not depend on row order, and a
        // failure message shows every row.
        assertTrue(rows.toString(), rows.toString().contains("6201880000000002 200.00;"));
        assertTrue(rows.toString(), rows.toString().contains("6201880000000001 500.00;"));
        assertTrue(rows.toString(), rows.toString().contains("8860000000000010086 300.00;"));

        lv.performItemClick(lv.getAdapter().getView(zhang, null, lv), zhang, 0);
        FilmDetailActivity detail = open(list, FilmDetailActivity.class);
        // Only the first six and the last four digits of the card number are shown.
        assertEquals("620188******0001", text(detail, R.id.tv_card_number));
        assertEquals("30.00元", text(detail, R.id.tv_price));
        assertEquals("500.00元", text(detail, R.id.tv_cel_price));
        assertEquals("zhang_wei", text(detail, R.id.tv_user_name));
        assertEquals("退款", text(detail, R.id.tv_cel_return));
    }

    // ---- helpers

    /** The payment screen for a scanned number, reached from the shop tab's card scan. */
    private static HexiaoActivity hexiao(String number) {
        // Each call builds its own MainActivity, so repeated calls start from the shop tab again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.img_whk2_verify));
        AppRun.scan(main, number);
        return open(main, HexiaoActivity.class);
    }

    /** The manual verification screen of the given kind, reached from the shop tab. */
    private static HandVerifyActivity hand(int kind) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.img_shop_hand_verify));
        HandleVerifyActivity handle = open(main, HandleVerifyActivity.class);
        // kind 0, 1 and 2 select the voucher, film card and prepaid card rows; any other index
        // throws ArrayIndexOutOfBoundsException.
        int[] rows = {R.id.linear_hand_verify, R.id.linear_film_verify, R.id.linear_whk_verify};
        return kind(handle, rows[kind], null);
    }

    private static HandVerifyActivity kind(HandleVerifyActivity handle, int row, String title) {
        click(handle.findViewById(row));
        HandVerifyActivity hand = open(handle, HandVerifyActivity.class);
        // Callers that pass null skip the title check.
        if (title != null) {
            assertEquals(title, text(hand, R.id.tv_top_title));
        }
        return hand;
    }

    private static VerifyResultActivity pay(HexiaoActivity hexiao) {
        return confirm(hexiao, R.id.btn_cel_money);
    }

    private static VerifyResultActivity confirm(Activity screen, int button) {
        click(screen.findViewById(button));
        // The result screen opens only after the server replies. peek leaves the intent in place,
        // so open can still consume it.
        assertTrue(AppRun.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        return open(screen, VerifyResultActivity.class);
    }

    private static void refused(Activity screen, int button, String toast) {
        click(screen.findViewById(button));
        // The one-second idle runs delayed work on the main looper. Then all HTTP calls must
        // finish, and a final idle delivers their replies before the toast is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Builds the activity that `from` started last, checking its class. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // This consumes the intent. If nothing was started the result is null, and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types as a keyboard does, one character at a time through the field's input filters. */
    private static void type(EditText field, String text) {
        field.setText("");
        for (char c : text.toCharArray()) {
            // Appending through the Editable runs the input filters for each character, as a
            // keyboard does.
            field.getText().append(c);
        }
    }

    private static void click(View view) {
        // Two seconds of looper time pass before each press.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // past Utils.notFastClick's guard
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Object in, int id) {
        // Accepts a View or an Activity; any other object throws ClassCastException.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
