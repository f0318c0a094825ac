/*
 * Drives the film-card list, the prepaid-card record list and the detail screen they share through
 * Robolectric, checking the fields shown, the refund flow and slip printing against AppRun.server
 * and AppRun.printer. Each test builds MainActivity, opens the orders tab and taps a row to reach
 * FilmCardListActivity through openList, then taps a list row to reach FilmDetailActivity through
 * openRow. Every screen is built from the Intent the previous screen started. Results that arrive
 * later are polled with AppRun.waitFor, and balance queries the server over HTTP, so a refund is
 * confirmed outside the UI.
 */
package com.nortezo.aipbbs.business;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortezo.aipbbs.business.activity.FilmCardListActivity;
import com.nortezo.aipbbs.business.activity.FilmDetailActivity;
import com.nortezo.aipbbs.business.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import shopserver.ShopServer;

/**
 * J10 film cards, J11 prepaid-card records and their refund, J12 printing a slip: from the orders tab through
 * FilmCardListActivity and FilmDetailActivity, against the stand-in server (shop.json) and the POS printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Before
    public void setUp() {
        // Runs AppRun's preparation before every test; the tests read and change AppRun.server and
        // AppRun.printer, which AppRun holds.
        AppRun.setUp();
    }

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed, so AppRun's per-test work is undone.
        AppRun.tearDown();
    }

    // ---- J10 film cards

    @Test
    public void filmCardsShowStateValidityAndMaskedNumber() {
        // 5 is the number of film-card rows; openList waits until the adapter holds exactly that
        // many before any row is read.
        ActivityController<FilmCardListActivity> list = openList(R.id.relative_film_list, 5);
        // newest first: card 4 was sold 5 days ago
        assertEquals("628801******0004", text(row(list.get(), 0), R.id.film_cardnumber));

        // card 4: unused, valid from 5 days ago for 365 days
        FilmDetailActivity detail = openRow(list, "628801******0004", null).get();
        assertEquals("电影卡", text(detail, R.id.tv_file_title));
        assertEquals("可用", text(detail, R.id.tv_state));
        assertEquals("628801******0004", text(detail, R.id.tv_card_number));
        assertEquals("100元", text(detail, R.id.tv_price));
        // day(5) is the sale date, and day(-360) is 360 days ahead because the offset is negative:
        // 5 days ago plus 365 days.
        assertEquals(day(5) + " 至 " + day(-360), text(detail, R.id.tv_add_date));
        assertEquals("未核销", text(detail, R.id.tv_verify_date));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_cel_return).getVisibility()); // no prepaid refund for a film card

        // card 3: verified 3 days ago
        detail = openRow(list, "628801******0003", null).get();
        // Card 3 was verified, so both the state and the verify date differ from card 4.
        assertEquals("已核销", text(detail, R.id.tv_state));
        assertEquals(day(3), text(detail, R.id.tv_verify_date));
        // Card 3 is valid from 30 days ago to 150 days ahead, a span of 180 days.
        assertEquals(day(30) + " 至 " + day(-150), text(detail, R.id.tv_add_date));
    }

    @Test
    public void cardNumbersShorterThan16AreShownAsTheyAre() throws Exception {
        // the server sends a film card and a prepaid-card record numbered with 15 digits
        Field data = ShopServer.class.getDeclaredField("data");
        // The field is private in ShopServer, so reflection opens it; the object read is the
        // server's own field value, so the edits below change the data it holds.
        data.setAccessible(true);
        JsonObject shop = (JsonObject) data.get(AppRun.server);
        // Index 4 of each array gets a 15-digit number; the lists are opened after this, so their
        // loads already see the change.
        shop.getAsJsonArray("film_cards").get(4).getAsJsonObject().addProperty("filmsn", "628801000000005");
        shop.getAsJsonArray("whk_records").get(4).getAsJsonObject().addProperty("whksn", "620188000000004");
        // The row is found by its full number, so the list must leave a 15-digit number unmasked.
        FilmDetailActivity detail = openRow(openList(R.id.relative_film_list, 5), "628801000000005", null).get();
        assertEquals("628801000000005", text(detail, R.id.tv_card_number));
        // openRow also matches the balance column when a balance is given, here "0.00" for the
        // edited record.
        detail = openRow(openList(R.id.relative_whk_list, 8), "620188000000004", "0.00").get();
        assertEquals("620188000000004", text(detail, R.id.tv_card_number));
    }

    // ---- J11 prepaid-card records, refund

    @Test
    public void refundAfterConfirmationLocksRecordAndRestoresBalance() throws Exception {
        // 8 is the number of prepaid-card record rows.
        ActivityController<FilmCardListActivity> list = openList(R.id.relative_whk_list, 8);
        // record 7: 30.00 spent on card ...0001, 500.00 left
        ActivityController<FilmDetailActivity> detail = openRow(list, "620188******0001", "500.00");
        TextView refund = detail.get().findViewById(R.id.tv_cel_return);
        View refundRow = detail.get().findViewById(R.id.rl_cel_return);
        assertEquals("退款", refund.getText().toString());
        // The detail screen shows the card's remaining balance with the yuan suffix appended.
        assertEquals("500.00元", text(detail.get(), R.id.tv_cel_price));

        // cancel only closes the confirmation
        refundRow.performClick();
        // The latest dialog the shadow recorded is the confirmation opened by the click above.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认退款? ", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dismissal posted by the negative button run before
        // isShowing is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // balance needs the full card number that the server knows, not the masked text on screen.
        assertEquals("500.00", balance("6201880000000001"));

        refundRow.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label is polled because the refund reply arrives asynchronously.
        assertTrue(AppRun.waitFor(() -> refund.getText().toString().equals("已退款")));
        assertFalse(refundRow.isEnabled());
        assertFalse(refundRow.isClickable());
        // 500.00 plus the 30.00 spent in record 7 gives 530.00, so the record's amount went back
        // to the card.
        assertEquals("530.00", balance("6201880000000001"));
        // the screen goes to the background and comes back: it stays locked
        detail.pause().stop().restart().resume();
        assertEquals("已退款", refund.getText().toString());
        assertFalse(refundRow.isEnabled());

        // back on the list, which reloads: the row is marked, and opened again it stays locked
        detail.pause().stop().destroy();
        // Restarting the list makes it reload; the row is still found by "500.00" because the
        // record's balance column does not change.
        list.restart().resume();
        int i = findRow(list.get(), "620188******0001", "500.00");
        // Each poll renders the row again through getView, so the lambda reads the adapter's
        // current data.
        assertTrue(AppRun.waitFor(() -> text(row(list.get(), i), R.id.whkcancel_return).equals("已退款")));
        FilmDetailActivity again = openRow(list, "620188******0001", "500.00").get();
        assertEquals("已退款", text(again, R.id.tv_cel_return));
        assertFalse(again.findViewById(R.id.rl_cel_return).isEnabled());
        assertFalse(again.findViewById(R.id.rl_cel_return).isClickable());
    }

    @Test
    public void secondRefundOfRecordIsRefused() throws Exception {
        ActivityController<FilmCardListActivity> list = openList(R.id.relative_whk_list, 8);
        // two screens of the same record, both opened before the refund
        FilmDetailActivity first = openRow(list, "620188******0001", "500.00").get();
        // Both screens are built before any refund, so the second one still offers the refund when
        // it is used.
        FilmDetailActivity second = openRow(list, "620188******0001", "500.00").get();
        refund(first);
        assertTrue(AppRun.waitFor(() -> text(first, R.id.tv_cel_return).equals("已退款")));

        // Clearing the toasts means the poll below can only match a toast raised by the second
        // refund.
        ShadowToast.reset();
        refund(second);
        assertTrue(AppRun.waitFor(() -> "退款异常".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("退款", text(second, R.id.tv_cel_return));
        // The balance stays at 530.00: only the first refund changed it.
        assertEquals("530.00", balance("6201880000000001"));
    }

    // ---- J12 print a slip

    @Test
    public void printsSlipOfRecord() {
        FilmDetailActivity detail = openRow(openList(R.id.relative_whk_list, 8), "620188******0001", "500.00").get();
        // The print service connects by itself once the screen opens; the printer can only be
        // connected after that.
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.printTip).equals("服务连接成功,请连接打印机")));
        detail.findViewById(R.id.connectBtn).performClick();
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.printTip).equals("打印机状态：打印机正常/")));
        // After a good status check the connect button is disabled.
        assertFalse(detail.findViewById(R.id.connectBtn).isEnabled());

        detail.findViewById(R.id.printBtn).performClick();
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.printTip).equals("打印完成/")));
        // printed holds one string per line sent to the printer, read once the tip reports that
        // printing is done.
        List<String> slip = AppRun.printer.printed;
        String all = String.join("\n", slip);
        // The first line is the printed picture, trimmed because it may carry padding.
        assertEquals("[picture 100x100]", slip.get(0).trim());
        // pair builds the 32-column rows, so these checks pin both the text and its alignment.
        assertTrue(slip.contains(pair("商户存根", "请妥善保管")));
        assertTrue(slip.contains(pair("核销类型(TYPE):", "文惠卡")));
        assertTrue(slip.contains(pair("用户名(MENBER NO):", "zhang_wei")));
        assertTrue(slip.contains("卡号(CARD NO):"));
        assertTrue(slip.contains(pair("", "620188******0001")));
        assertTrue(slip.contains(pair("核销金额:", "30.00")));
        // The QR marker is searched for in the joined slip rather than matched as a whole line.
        assertTrue(all.contains("[QR http://weixin.qq.com/r/YOUR_QR_CODE_ID]"));
        assertTrue(slip.contains("本人确认以上交易，同意将其计入本卡账户"));
        // the film-only rows are left out of a prepaid-card slip
        assertFalse(all.contains("有效时间"));
    }

    @Test
    public void filmSlipAddsStateDenominationAndValidity() {
        // Card 3 is the verified film card, so its slip carries state, face value and validity.
        FilmDetailActivity detail = openRow(openList(R.id.relative_film_list, 5), "628801******0003", null).get();
        // The result of this wait is not asserted; a missing connection fails later at the print
        // assertion.
        AppRun.waitFor(() -> text(detail, R.id.printTip).startsWith("服务连接成功"));
        detail.findViewById(R.id.connectBtn).performClick();
        detail.findViewById(R.id.printBtn).performClick();
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.printTip).equals("打印完成/")));
        List<String> slip = AppRun.printer.printed;
        assertTrue(slip.contains(pair("核销类型(TYPE):", "电影卡")));
        assertTrue(slip.contains(pair("", "628801******0003")));
        assertTrue(slip.contains(pair("状态:", "已核销")));
        assertTrue(slip.contains(pair("面额:", "80")));
        // On the slip the validity is joined without spaces around the separator, unlike the
        // detail screen's " 至 ".
        assertTrue(slip.contains(pair("", day(30) + "至" + day(-150))));
        assertTrue(slip.contains(pair("核销金额:", "80")));
    }

    @Test
    public void printerFaultsAreReported() {
        FilmDetailActivity detail = openRow(openList(R.id.relative_whk_list, 8), "620188******0001", "500.00").get();
        AppRun.waitFor(() -> text(detail, R.id.printTip).startsWith("服务连接成功"));

        // printing before the printer is connected fails
        detail.findViewById(R.id.printBtn).performClick();
        // Printing without a connected printer must leave a tip that starts with the failure
        // prefix.
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.printTip).startsWith("打印失败：")));

        // no paper: reported, printing stays off and the check can be repeated
        AppRun.printer.status = 1;
        // With status 1 the status check reports the fault text expected below.
        detail.findViewById(R.id.connectBtn).performClick();
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.printTip)
                .equals(detail.getString(R.string.msg_printer_status) + "缺纸/")));
        // A fault keeps printing disabled and leaves connect enabled, so the check can be
        // repeated.
        assertFalse(detail.findViewById(R.id.printBtn).isEnabled());
        assertTrue(detail.findViewById(R.id.connectBtn).isEnabled());

        // the paper runs out between the check and the print: the printer's error is shown
        AppRun.printer.status = 0;
        // Status 0 clears the fault; this check is what enables the print button.
        detail.findViewById(R.id.connectBtn).performClick();
        assertTrue(AppRun.waitFor(() -> detail.findViewById(R.id.printBtn).isEnabled()));
        // Setting the status back to 1 after the check makes the print itself fail, and its error
        // text carries the status number.
        AppRun.printer.status = 1;
        detail.findViewById(R.id.printBtn).performClick();
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.printTip).equals("打印失败：printer status 1/")));
        // A failed print records no lines.
        assertTrue(AppRun.printer.printed.isEmpty());
    }

    // ---- the way there

    /** Orders tab -> its row -> FilmCardListActivity, once the server's rows are shown. */
    private ActivityController<FilmCardListActivity> openList(int rowId, int rows) {
        // Each call builds a fresh MainActivity, so opening a list twice gives two separate
        // activities.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_home_order).performClick();
        // The tab switch is posted; idling lets the orders tab's rows exist before the row is
        // looked up.
        shadowOf(getMainLooper()).idle();
        main.findViewById(rowId).performClick();
        // The list is built from the Intent that MainActivity started, so it receives whatever the
        // row put in that Intent.
        ActivityController<FilmCardListActivity> list = Robolectric.buildActivity(FilmCardListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView lv = list.get().findViewById(R.id.lv_film_card);
        // The count must equal rows exactly; any other count makes waitFor time out and the
        // assertion fail.
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == rows));
        return list;
    }

    /** Taps the list row showing the number (and the balance when given); the detail screen it opens. */
    private ActivityController<FilmDetailActivity> openRow(ActivityController<FilmCardListActivity> list,
                                                           String number, String money) {
        ListView lv = list.get().findViewById(R.id.lv_film_card);
        // findRow throws an AssertionError when no row matches, so a missing card fails here.
        int i = findRow(list.get(), number, money);
        // The clicked view is a freshly rendered row at position i, which the list's item listener
        // receives.
        lv.performItemClick(row(list.get(), i), i, 0);
        // The detail screen is built from the Intent the list started on that click.
        return Robolectric.buildActivity(FilmDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
    }

    private static int findRow(FilmCardListActivity list, String number, String money) {
        ListView lv = list.findViewById(R.id.lv_film_card);
        // Rows are scanned in adapter order and the first match is returned; when money is null
        // only the number has to match.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (text(row, R.id.film_cardnumber).equals(number) && (money == null || text(row, R.id.film_money).equals(money))) {
                return i;
            }
        }
        throw new AssertionError("no row " + number + " " + money);
    }

    private static View row(FilmCardListActivity list, int i) {
        ListView lv = list.findViewById(R.id.lv_film_card);
        // A null convertView makes getView build a new row view each call; it is not the view on
        // screen but carries the same texts.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static void refund(FilmDetailActivity detail) {
        // The click opens the confirmation, and the positive button confirms it at once.
        detail.findViewById(R.id.rl_cel_return).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Object in, int id) {
        // Accepts a row View or an Activity; any other type throws ClassCastException, and so does
        // an id that is not a TextView.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** A slip row: label on the left, value against the right end. */
    private static String pair(String label, String value) {
        // Pads the label with spaces until label and value fill 32 characters; for pair("状态:",
        // "已核销") the value has 3 characters, so the label is padded to 29. A label already that
        // long gets no padding, and each Chinese character counts as one.
        StringBuilder sb = new StringBuilder(label);
        while (sb.length() < 32 - value.length()) {
            sb.append(' ');
        }
        return sb.append(value).toString();
    }

    private static String day(int daysAgo) {
        // A positive daysAgo gives a past date and a negative one a future date, in LocalDate's
        // ISO form yyyy-MM-dd.
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    /** The card's balance as the server holds it (celQuery), asked directly. */
    private static String balance(String card) throws Exception {
        // Posts the seller key and the card number as form fields to the celQuery action.
        Request request = new Request.Builder()
                .url(AppRun.server.baseUrl() + "/mobile/index.php?act=seller_whkcard&op=celQuery")
                .post(new FormBody.Builder().add("key", AppRun.server.sellerKey()).add("card_sn", card).build()).build();
        // try-with-resources closes the response; the "datas" field of the JSON reply is the
        // balance string, for example "530.00" after a refund.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("datas");
        }
    }
}
