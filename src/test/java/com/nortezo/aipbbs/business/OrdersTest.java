/*
 * Walks the seller's order screens from the orders tab of MainActivity, checking listing, paging,
 * detail, cancel, shipping, tracking and code verification against the shop data AppRun.server
 * serves. listController builds MainActivity, opens the orders tab, taps one row and builds
 * OrderListActivity from the Intent it started. follow then builds each further screen from the
 * next Intent its source activity started. Lists are read back by rendering adapter views: orders
 * gives "order_sn state" strings, and rows joins all of a row's texts. drag synthesises touch
 * gestures, and later advances the main looper's clock so that guarded clicks are not dropped.
 */
package com.nortezo.aipbbs.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortezo.aipbbs.business.activity.FillOrderActivity;
import com.nortezo.aipbbs.business.activity.LogisticsCompanyActivity;
import com.nortezo.aipbbs.business.activity.MainActivity;
import com.nortezo.aipbbs.business.activity.OrderListActivity;
import com.nortezo.aipbbs.business.activity.QueryLogisticsActivity;
import com.nortezo.aipbbs.business.activity.RealOrderDetailActivity;
import com.nortezo.aipbbs.business.activity.VerifyResultActivity;
import com.nortezo.aipbbs.business.activity.VirtualOrderDetailActivity;
import com.nortezo.aipbbs.business.fragment.RealOrderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The orders jobs J13-J18 from the orders tab, against the stand-in server's data (stubs/server/resources/shop.json:
 * goods orders 2001-2026, virtual orders 3001-3016), then the rules of RealOrderFragment: the filter each row sends
 * and the paging.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * This prefix is shared by every order number in the data; tests append the four-digit id, so
     * SN + "2003" is the full order number.
     */
    private static final String SN = "510000000000";

    @Before
    public void setUp() {
        // Runs AppRun's preparation before every test, so each one starts from the data AppRun
        // sets up.
        AppRun.setUp();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        AppRun.tearDown();
    }

    // ---------------------------------------------------------------- the jobs

    /**
     * J13: the "已完成" row lists the 13 done orders (any date) newest first: pull up adds the second page, pull down
     * starts again at the first.
     */
    @Test
    public void ordersTabRowListsOrdersPageByPage() {
        // The first page of the "已完成" row holds 10 rows.
        OrderListActivity list = openList(R.id.relative_order_success);
        ListView lv = list.findViewById(R.id.listview_friends);
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 10));
        List<String> done = new ArrayList<>();
        // These 13 ids are the done orders in the order the list is expected to show them.
        for (String id : new String[]{"2007", "2010", "2011", "2013", "2014", "2016", "2017", "2018", "2020", "2021",
                "2022", "2024", "2025"}) {
            done.add(SN + id + " 交易完成");
        }
        // The first page is compared as a set: only which orders it holds is fixed, not their
        // order within it.
        assertEquals(new HashSet<>(done.subList(0, 10)), new HashSet<>(orders(lv)));
        pullUp(list);
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 13));
        // The second page must append exactly the last three, in this order, after the first 10.
        assertEquals(done.subList(10, 13), orders(lv).subList(10, 13));
        pullDown(list);
        // A pull down reloads from page 1, so the count drops back to 10 instead of growing.
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 10));
    }

    /** J14: the second tab lists virtual orders; a paid one's code is scanned and verified, then refused as used. */
    @Test
    public void virtualOrderCodeIsVerifiedOnce() {
        // The virtual-order tab is reached through its own button inside the same
        // OrderListActivity.
        OrderListActivity list = openList(R.id.relative_order_today);
        list.findViewById(R.id.btn_virtual_order).performClick();
        // The tab switch is posted, so the looper is idled before the virtual list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = list.findViewById(R.id.listview_virtual);
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 2));
        List<String> rows = rows(lv);
        assertTrue(rows.toString(), rows.get(0).contains("7100000000003001") || rows.get(1).contains("7100000000003001"));
        // The order's position among the two rows is not fixed, so it is found first and then
        // tapped.
        int at = rows.get(0).contains("7100000000003001") ? 0 : 1;
        assertTrue(rows.get(at), rows.get(at).contains("2D 电影通兑券（单人）") && rows.get(at).contains("￥70.00")
                && rows.get(at).contains("已付款"));
        lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, 0);
        VirtualOrderDetailActivity detail = follow(list, VirtualOrderDetailActivity.class);
        TextView state = detail.findViewById(R.id.tv_order_detail_state);
        // The state is filled in once the detail loads, so it is polled.
        assertTrue(AppRun.waitFor(() -> "已付款".equals(state.getText().toString())));
        assertTrue(AppRun.screen(detail).contains("7100000000003001"));

        detail.findViewById(R.id.btn_order_detail_scan_verifacation).performClick();
        // AppRun.scan hands the code to the screen as a scan result.
        AppRun.scan(detail, "880100000001");
        // Verification replies asynchronously; the result screen exists once an activity start is
        // queued.
        assertTrue(AppRun.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        VerifyResultActivity result = follow(detail, VerifyResultActivity.class);
        assertTrue(AppRun.screen(result).contains("核销成功"));

        detail.findViewById(R.id.btn_order_detail_scan_verifacation).performClick();
        AppRun.scan(detail, "880100000001");
        // The second scan of the same code raises a toast instead of a screen, so next returns "".
        assertTrue(AppRun.waitFor(() -> "该兑换码已被使用".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", next(detail));
    }

    /** J15: the detail of an order shows state, buyer, receiver and goods; the phone calls after confirmation. */
    @Test
    public void orderDetailShowsTheOrderAndCallsTheReceiver() {
        RealOrderDetailActivity detail = openDetail(R.id.relative_order_today, "2003");
        String screen = AppRun.screen(detail);
        for (String s : new String[]{"已付款", SN + "2003", "wang_fang", "王芳", "13700137003", "0574-87112233",
                "浙江省 宁波市 鄞州区 天童南路 588 号 12 楼", "请开发票"}) {
            // The failure message includes the whole screen text, to show which part is missing.
            assertTrue(s + " in\n" + screen, screen.contains(s));
        }
        // Each goods line is the row's texts joined: name, price and quantity.
        assertEquals(Arrays.asList("IMAX 3D 眼镜（可折叠）￥:59.00x1", "经典电影海报明信片（12张）￥:25.00x1"),
                rows(detail.<ListView>findViewById(R.id.lv_order_detail)));

        assertEquals("13700137003", detail.<TextView>findViewById(R.id.tv_order_detail_phone).getText().toString());
        // Tapping the phone only opens a dialog; the next line checks that no call has started
        // yet.
        detail.findViewById(R.id.tv_order_detail_phone).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("", next(detail));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call Intent is started by the dialog's click handler, which runs once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700137003", call.getDataString());
    }

    /** J16: an unpaid order is cancelled with a reason, the list then shows it cancelled; a second cancel is refused. */
    @Test
    public void unpaidOrderIsCancelled() {
        OrderListActivity list = openList(R.id.relative_order_today);
        // The detail is opened from this list so that the same list can be refreshed after the
        // cancel.
        RealOrderDetailActivity detail = openDetail(list, "2001");
        TextView state = detail.findViewById(R.id.tv_order_detail_state);
        assertEquals("待付款", state.getText().toString());
        cancel(detail, "买家要求取消");
        assertTrue(AppRun.waitFor(() -> "成功取消订单".equals(ShadowToast.getTextOfLatestToast())));

        ListView lv = list.findViewById(R.id.listview_friends);
        // A pull down reloads page 1, where the order now appears as cancelled.
        pullDown(list);
        assertTrue(AppRun.waitFor(() -> orders(lv).contains(SN + "2001 已取消")));

        // the screen still offers the cancel; the server refuses an order that is no longer unpaid
        cancel(detail, "再次取消");
        // The server's refusal reaches the user as this toast.
        assertTrue(AppRun.waitFor(() -> "该订单不能取消：只有待付款的订单可以取消".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** J17: a paid order is shipped with a chosen carrier and a scanned waybill; without either it is refused. */
    @Test
    public void paidOrderIsShipped() {
        OrderListActivity list = openList(R.id.relative_order_daiFaHuo);
        RealOrderDetailActivity detail = openDetail(list, "2002");
        detail.findViewById(R.id.btn_order_detail_deliver).performClick();
        FillOrderActivity fill = follow(detail, FillOrderActivity.class);

        // later moves the clock forward 2 s before each guarded click, so every press is accepted.
        later();
        fill.findViewById(R.id.btn_order_sure).performClick();
        assertEquals("未选择物流公司", ShadowToast.getTextOfLatestToast());

        later();
        fill.findViewById(R.id.linear_order_deliver_company).performClick();
        // The carrier picker is started for a result; its Intent comes from the for-result record.
        Intent pick = shadowOf(fill).getNextStartedActivityForResult().intent;
        // The same start is also queued as a plain started activity, so it is drained here and
        // later next-started checks do not see it.
        shadowOf(fill).getNextStartedActivity();
        LogisticsCompanyActivity companies = Robolectric.buildActivity(LogisticsCompanyActivity.class, pick).setup().get();
        ListView lv = companies.findViewById(R.id.lv_logistics_company);
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 4));
        assertEquals(Arrays.asList("顺丰速运", "圆通速递", "中通快递", "韵达快递"), rows(lv));
        // Position 2 is the third carrier in the list, the one the form must show afterwards.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
        assertTrue(companies.isFinishing());
        // Robolectric does not pass the result back by itself, so the picker's result code and
        // Intent are delivered to the form by hand.
        shadowOf(fill).receiveResult(pick, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        assertEquals("中通快递", fill.<TextView>findViewById(R.id.tv__order_deliver_company).getText().toString());

        later();
        fill.findViewById(R.id.btn_order_sure).performClick();
        assertEquals("未填写快递单号", ShadowToast.getTextOfLatestToast());

        later();
        fill.findViewById(R.id.img_fill_order).performClick();
        // The scanned waybill must land in the number field.
        AppRun.scan(fill, "ZT2024000001");
        assertEquals("ZT2024000001", fill.<EditText>findViewById(R.id.et_order_deliver_number).getText().toString());
        later();
        fill.findViewById(R.id.btn_order_sure).performClick();
        // The form finishes only after the server accepts the shipment, so this is polled.
        assertTrue(AppRun.waitFor(fill::isFinishing));
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());

        // The detail is opened again from the same list, so the new state comes from a fresh
        // detail load.
        RealOrderDetailActivity again = openDetail(list, "2002");
        assertEquals("已发货", again.<TextView>findViewById(R.id.tv_order_detail_state).getText().toString());
        again.findViewById(R.id.btn_order_detail_logistics).performClick();
        QueryLogisticsActivity track = follow(again, QueryLogisticsActivity.class);
        TextView waybill = track.findViewById(R.id.tv_order_sn);
        // The tracking screen fills the waybill once its request answers.
        assertTrue(AppRun.waitFor(() -> "ZT2024000001".equals(waybill.getText().toString())));
        assertEquals("中通快递", track.<TextView>findViewById(R.id.tv_order_company).getText().toString());
    }

    /** J18: a shipped order's parcel shows carrier, waybill and the trace lines. */
    @Test
    public void shippedOrderShowsItsTrace() {
        RealOrderDetailActivity detail = openDetail(R.id.relative_order_yiFaHuo, "2009");
        assertEquals("已发货", detail.<TextView>findViewById(R.id.tv_order_detail_state).getText().toString());
        detail.findViewById(R.id.btn_order_detail_logistics).performClick();
        QueryLogisticsActivity track = follow(detail, QueryLogisticsActivity.class);
        ListView lv = track.findViewById(R.id.lv_logistics_company);
        // The tracking list holds four trace lines.
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 4));
        assertEquals("圆通速递", track.<TextView>findViewById(R.id.tv_order_company).getText().toString());
        assertEquals("YT9876543210", track.<TextView>findViewById(R.id.tv_order_sn).getText().toString());
        // Trace times are relative to today, so the expected lines are built from LocalDate.now()
        // with days 3 down to 0.
        LocalDate today = LocalDate.now();
        assertEquals(Arrays.asList(today.minusDays(3) + " 17:05  【杭州市】圆通速递 已揽收",
                today.minusDays(2) + " 03:40  【杭州市】已发往 南京转运中心",
                today.minusDays(1) + " 11:20  【南京市】已到达 南京转运中心",
                today + " 09:15  【南京市】鼓楼区公司 派件中"), rows(lv));
    }

    // ---------------------------------------------------------------- the rules of RealOrderFragment

    /** Each row sends its filter: today, yesterday (a one-day range, today left out), or the state_type of its state. */
    @Test
    public void eachRowListsTheOrdersOfItsFilter() {
        // check asserts both the set and the count for each row; today's row holds orders 2001 to
        // 2004.
        check(R.id.relative_order_today, "2001 待付款", "2002 待发货", "2003 待发货", "2004 已取消");
        // Yesterday's row covers one day and leaves out today's orders.
        check(R.id.relative_order_yesterday, "2005 待发货", "2006 待收货", "2007 交易完成");
        check(R.id.relative_order_daiFaHuo, "2002 待发货", "2003 待发货", "2005 待发货", "2019 待发货");
        check(R.id.relative_order_yiFaHuo, "2006 待收货", "2009 待收货", "2012 待收货");
        check(R.id.relative_order_fail, "2004 已取消", "2015 已取消", "2023 已取消");
    }

    /**
     * Three months hold 25 orders (not the one of 120 days ago): three pages; past the last, "已加载全部" and nothing
     * added; a pull down starts at page 1 again, so the next pull up loads page 2.
     */
    @Test
    public void pagingEndsWithAllLoadedAndRestartsOnRefresh() {
        // The "third" row lists three months of orders.
        OrderListActivity list = openList(R.id.relative_order_third);
        ListView lv = list.findViewById(R.id.listview_friends);
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 10));
        pullUp(list);
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 20));
        pullUp(list);
        // 25 rows is 10 + 10 + 5: the third page is partial.
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 25));
        List<String> expected = new ArrayList<>();
        // Ids 2001 to 2026 make 26 orders; skipping 2025 leaves 25.
        for (int i = 2001; i <= 2026; i++) {
            if (i != 2025) {
                expected.add(SN + i);
            }
        }
        List<String> sns = new ArrayList<>();
        for (String row : orders(lv)) {
            // Splitting on the space keeps the order_sn part of "order_sn state".
            sns.add(row.split(" ")[0]);
        }
        assertEquals(new HashSet<>(expected), new HashSet<>(sns));
        assertEquals(25, sns.size());

        pullUp(list);
        assertTrue(AppRun.waitFor(() -> "已加载全部".equals(ShadowToast.getTextOfLatestToast())));
        // A pull up past the last page adds no rows.
        assertEquals(25, lv.getAdapter().getCount());

        // Toasts are cleared so the final check can show that none was raised after the refresh.
        ShadowToast.reset();
        pullDown(list);
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 10));
        pullUp(list);
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 20));
        // getTextOfLatestToast returns null when there is no toast, so page 2 loaded quietly and
        // the page counter had restarted.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** A failed pull up ends the indicator, and the next pull up loads the page that failed, skipping none: both tabs. */
    @Test
    public void failedLoadMoreIsLoadedOnTheNextPullUp() {
        OrderListActivity list = openList(R.id.relative_order_third);
        // Each entry holds a tab's switch button, its ListView and the refresh layout that
        // receives the drag.
        int[][] tabs = {{R.id.btn_real_order, R.id.listview_friends, R.id.refresh_view},
                {R.id.btn_virtual_order, R.id.listview_virtual, R.id.refresh_view_virtual}};
        for (int[] tab : tabs) {
            list.findViewById(tab[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView lv = list.findViewById(tab[1]);
            assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 10));
            System.setProperty("shop.server", "http://127.0.0.1:1"); // no network: nothing answers
            pullUp(list, tab[1], tab[2]);
            // A translation of 0 means the pull-up indicator has been put back after the failed
            // load.
            assertTrue(AppRun.waitFor(() -> lv.getTranslationY() == 0));
            // The address is restored so the retry reaches the server.
            System.setProperty("shop.server", AppRun.server.baseUrl());
            pullUp(list, tab[1], tab[2]);
            // More than 10 rows means the page that failed was loaded next.
            assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() > 10));
        }
    }

    /** Camera granted in the order list: the scanned code is verified, its result shown though the reply comes in the background. */
    @Test
    public void codeScannedAfterCameraGrantIsVerified() {
        // The controller is kept so the lifecycle can be driven while the reply is pending.
        ActivityController<OrderListActivity> c = listController(R.id.relative_order_today);
        OrderListActivity list = c.get();
        // The permission callback is called directly with request code 1 and CAMERA granted.
        list.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.scan(list, "880100000001");
        c.pause().saveInstanceState(new Bundle()).stop(); // home pressed before the reply
        // The result must appear while the activity is stopped.
        assertTrue(AppRun.waitFor(() -> AppRun.screen(list).contains("核销成功")));
        c.start().resume();
        // After start and resume the result is still shown.
        assertTrue(AppRun.screen(list).contains("核销成功"));
        list.findViewById(R.id.btn_real_order).performClick(); // the tab's own button leaves the result
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the tab button puts a RealOrderFragment back in the tab container.
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.relative_main_tab) instanceof RealOrderFragment);
    }

    // ---------------------------------------------------------------- helpers

    private void check(int row, String... expected) {
        OrderListActivity list = openList(row);
        ListView lv = list.findViewById(R.id.listview_friends);
        List<String> want = new ArrayList<>();
        for (String s : expected) {
            want.add(SN + s);
        }
        // The wait is for any rows at all; the exact checks follow.
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() > 0));
        assertEquals(new HashSet<>(want), new HashSet<>(orders(lv)));
        // The count check catches duplicates that the set comparison would hide.
        assertEquals(want.size(), lv.getAdapter().getCount());
    }

    /** MainActivity, the orders tab, one of its rows: the OrderListActivity it opens. */
    private OrderListActivity openList(int row) {
        return listController(row).get();
    }

    /**
     * Each call builds a new MainActivity and returns the controller, so callers can drive the
     * list's lifecycle.
     */
    private ActivityController<OrderListActivity> listController(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_home_order).performClick();
        // The tab switch is posted, so the looper is idled before the row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails at once if the row started any screen other than the order list.
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OrderListActivity.class, next).setup();
    }

    private RealOrderDetailActivity openDetail(int row, String orderId) {
        // Opens a new list for the row and then the order's detail from that list.
        return openDetail(openList(row), orderId);
    }

    /** Taps the list's row of the order and waits for the detail it opens. */
    private RealOrderDetailActivity openDetail(OrderListActivity list, String orderId) {
        ListView lv = list.findViewById(R.id.listview_friends);
        assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() > 0));
        // If several rows start with the id, the last match is used.
        int at = -1;
        List<String> rows = orders(lv);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(SN + orderId)) {
                at = i;
            }
        }
        lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, 0);
        RealOrderDetailActivity detail = follow(list, RealOrderDetailActivity.class);
        TextView sn = detail.findViewById(R.id.tv_order_detail_cn);
        // The order number field is filled by the detail load, so any text in it shows the screen
        // is ready.
        assertTrue(AppRun.waitFor(() -> sn.getText().length() > 0));
        return detail;
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started screen is of the expected class; the activity is then
        // built and set up from that exact Intent.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The class of the activity started last, "" when none. */
    private static String next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // An Intent with no component, such as the ACTION_CALL, is reported by its action.
        return next == null ? "" : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** Cancel, the reason typed into the dialog, confirmed. */
    private void cancel(RealOrderDetailActivity detail, String reason) {
        detail.findViewById(R.id.btn_order_detail_close).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reason field is found by walking the dialog's view tree; the first EditText in
        // depth-first order gets the text.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(reason);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the view itself when it matches the class, otherwise the
     * first match among its descendants, or null.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The order rows as the list draws them: "order_sn state". */
    private static List<String> orders(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes each row a new view carrying the adapter's current data.
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.tv_order_id)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_order_buff)).getText());
        }
        return out;
    }

    /** Each row as the list draws it: its texts run together. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            StringBuilder s = new StringBuilder();
            // Each row view is rendered afresh and its texts are gathered in tree order.
            texts(lv.getAdapter().getView(i, null, lv), s);
            out.add(s.toString());
        }
        return out;
    }

    private static void texts(View v, StringBuilder out) {
        // TextView subclasses such as Button and EditText count too; texts are appended with no
        // separator.
        if (v instanceof TextView) {
            out.append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A finger drawn down the list at its top. */
    private static void pullDown(OrderListActivity list) {
        ListView lv = list.findViewById(R.id.listview_friends);
        // Row 0 is selected so the list sits at its top and the downward drag from y 100 to 500
        // reads as a pull to refresh.
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list.findViewById(R.id.refresh_view), 100, 500);
    }

    /** A finger drawn up the list scrolled to its end. */
    private static void pullUp(OrderListActivity list) {
        // Uses the goods-order tab's list and refresh layout.
        pullUp(list, R.id.listview_friends, R.id.refresh_view);
    }

    private static void pullUp(OrderListActivity list, int listId, int refreshId) {
        ListView lv = list.findViewById(listId);
        // The last row is selected so the list sits at its end and the upward drag from 500 to 100
        // reads as a pull to load more.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list.findViewById(refreshId), 500, 100);
    }

    private static void drag(View v, float from, float to) {
        // Four events share downTime t with event times 50 ms apart: down at from, a move halfway,
        // a move at to, then up at to; x stays at 100. For a pull down the y values are 100, 300
        // and 500.
        long t = SystemClock.uptimeMillis();
        float[] ys = {from, (from + to) / 2, to};
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    /** Utils.notFastClick lets a guarded click through only a second after the last one. */
    private static void later() {
        // Idling for 2 seconds moves the looper clock past the one-second window, so the next
        // guarded click goes through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
