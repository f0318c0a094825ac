/*
 * Drives the seller's refund and return screens end to end under Robolectric. openList starts
 * MainActivity, opens the orders tab and its "退款中" row, then builds RefundOrderListActivity from
 * the intent MainActivity started. openRow taps a list row and builds the
 * RefundOrderDetailActivity that the tap started. Decisions are made by clicking a detail button,
 * then confirm fills and accepts the dialog, and waitToast waits for the server's answer. list and
 * listRun are shared across one test's steps, so openList must run before openRow, which reads
 * list.
 */
package com.nortezo.aipbbs.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortezo.aipbbs.business.activity.MainActivity;
import com.nortezo.aipbbs.business.activity.RefundOrderDetailActivity;
import com.nortezo.aipbbs.business.activity.RefundOrderListActivity;
import com.nortezo.aipbbs.business.fragment.TuiKuanFragment;
import com.nortezo.aipbbs.business.fragment.VerifyResultFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * J19-J21: orders tab "退款中" -> refund and return lists -> detail -> the seller's decision and the goods' receipt.
 * Stand-in data: refunds 501 (waiting, order 2005), 502 (waiting), 503 (agreed); returns 601 (waiting),
 * 602 (agreed, goods sent back), 603 (refused). Lists are newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundsTest {
    /**
     * Kept so the scan test can drive the list screen's lifecycle (pause, stop, saved state,
     * restart) by hand.
     */
    private ActivityController<RefundOrderListActivity> listRun;
    /**
     * Null until the first openList call in a test; JUnit builds a new instance per test, so each
     * test builds its own screens.
     */
    private RefundOrderListActivity list;

    @Before
    public void setUp() {
        AppRun.setUp();
    }

    @After
    public void tearDown() {
        AppRun.tearDown();
    }

    /** J19: both lists show their rows from the server; a row opens its detail (key 1 refund, key 2 return). */
    @Test
    public void refundAndReturnListsOpenTheirDetails() {
        // Tab 0 is refunds; the call returns only once the list has at least one row.
        ListView rows = openList(0);
        assertEquals(3, rows.getCount());
        // Row text is serial, goods, amount and state joined by single spaces, as built in row();
        // index 0 is the newest refund.
        assertEquals("5100000000002005 《电影的语言》精装书 ￥98.00 待审核", row(rows, 0));
        assertEquals("5100000000002014 文创帆布袋·城市剪影 ￥47.00 同意", row(rows, 2));

        RefundOrderDetailActivity refund = openRow(rows, 0);
        assertEquals("待审核", text(refund, R.id.tv_order_detail_state));
        assertEquals("5100000000002005", text(refund, R.id.tv_order_detail_cn));
        // LocalDate.now() prints as yyyy-MM-dd, so this accepts any clock time today but no other
        // day.
        assertTrue(text(refund, R.id.tv_order_detail_time).matches(LocalDate.now() + " \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("", text(refund, R.id.tv_order_detail_pay_time));
        assertEquals("liu_yang", text(refund, R.id.tv_order_detail_buyerID));
        assertEquals("不想要了，申请退款", text(refund, R.id.tv_order_detail_buyer_message));
        assertEquals("刘洋", text(refund, R.id.tv_order_detail_receiver));
        assertEquals("13500135005", text(refund, R.id.tv_order_detail_phone));
        assertEquals("广东省 广州市 天河区 天河路 385 号", text(refund, R.id.tv_order_detail_address));
        // A refund still waiting shows the refund-decision block and not the return-decision
        // block.
        assertEquals(View.VISIBLE, refund.findViewById(R.id.linear_order_detail_refund).getVisibility());
        assertEquals(View.GONE, refund.findViewById(R.id.linear_order_detail_return).getVisibility());

        rows = openList(1);
        assertEquals(3, rows.getCount());
        assertEquals("5100000000002010 经典电影海报明信片（12张） ￥75.00 待审核", row(rows, 0));
        assertEquals("5100000000002016 IMAX 3D 眼镜（可折叠） ￥59.00 不同意", row(rows, 2));

        // Return row 1 is already agreed, so only the goods-receipt block shows; both decision
        // blocks are hidden.
        RefundOrderDetailActivity ret = openRow(rows, 1);
        assertEquals("同意", text(ret, R.id.tv_order_detail_state));
        assertEquals("5100000000002024", text(ret, R.id.tv_order_detail_cn));
        assertTrue(text(ret, R.id.tv_order_detail_pay_time).matches(LocalDate.now().minusDays(7) + " \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("书脊破损", text(ret, R.id.tv_order_detail_buyer_message));
        assertEquals(View.VISIBLE, ret.findViewById(R.id.linear_order_detail_shouhuo).getVisibility());
        assertEquals(View.GONE, ret.findViewById(R.id.linear_order_detail_return).getVisibility());
        assertEquals(View.GONE, ret.findViewById(R.id.linear_order_detail_refund).getVisibility());
    }

    /** J20: refused (3) and agreed (2) refunds read so when opened again; a decided refund is not decided twice. */
    @Test
    public void refundDecisionsHoldAndCannotBeRepeated() {
        ListView rows = openList(0);
        RefundOrderDetailActivity detail = openRow(rows, 0);
        // The click opens a dialog with a note field; confirm types the refusal reason and presses
        // the positive button.
        detail.findViewById(R.id.btn_order_detail_disagree_refund).performClick();
        confirm("商品已发出，不能退款");
        waitToast("审核成功");

        // A freshly built detail screen reloads from the server, so this checks that the refusal
        // was stored, not just shown on the first screen.
        RefundOrderDetailActivity again = openRow(rows, 0);
        assertEquals("不同意", text(again, R.id.tv_order_detail_state));
        assertTrue(text(again, R.id.tv_order_detail_pay_time).startsWith(LocalDate.now().toString()));
        assertEquals(View.GONE, again.findViewById(R.id.linear_order_detail_refund).getVisibility());

        // the first screen still offers its buttons: the server refuses a second decision
        detail.findViewById(R.id.btn_order_detail_agree_refund).performClick();
        // An empty note is typed because this dialog has a note field; only the server's refusal
        // toast matters here.
        confirm("");
        waitToast("该申请已处理，不能重复审核");

        // Row 1 is another refund still waiting, so this agreement is a first decision and
        // succeeds.
        openRow(rows, 1).findViewById(R.id.btn_order_detail_agree_refund).performClick();
        confirm("同意");
        waitToast("审核成功");
        assertEquals("同意", text(openRow(rows, 1), R.id.tv_order_detail_state));
    }

    /** J21: an agreed return waits for its goods; goods sent back are confirmed received (4) once, then not again. */
    @Test
    public void returnAgreedThenGoodsReceived() {
        ListView rows = openList(1);
        // Return row 0 is still waiting, so its return-decision block shows.
        RefundOrderDetailActivity waiting = openRow(rows, 0);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.linear_order_detail_return).getVisibility());
        waiting.findViewById(R.id.btn_order_detail_agree_return).performClick();
        confirm("请寄回");
        waitToast("审核成功");

        // Agreed but with no goods sent back yet, so neither the decision block nor the receipt
        // block is offered.
        RefundOrderDetailActivity agreed = openRow(rows, 0);
        assertEquals("同意", text(agreed, R.id.tv_order_detail_state));
        assertEquals(View.GONE, agreed.findViewById(R.id.linear_order_detail_return).getVisibility());
        assertEquals(View.GONE, agreed.findViewById(R.id.linear_order_detail_shouhuo).getVisibility());

        RefundOrderDetailActivity sentBack = openRow(rows, 1);
        sentBack.findViewById(R.id.btn_order_detail_have_receive).performClick();
        // null skips the EditText search: this dialog asks for no note, and editText would return
        // null.
        confirm(null);
        waitToast("已确认收货");
        // Same screen after receipt was confirmed: the server refuses because the return has left
        // its awaiting-goods state.
        sentBack.findViewById(R.id.btn_order_detail_not_receive).performClick();
        confirm(null);
        waitToast("该退货不在待收货状态");
        assertEquals(View.GONE, openRow(rows, 1).findViewById(R.id.linear_order_detail_shouhuo).getVisibility());
    }

    /** J21: a refused return reads "不同意"; goods sent back can be marked not received (3). */
    @Test
    public void returnRefusedAndGoodsNotReceived() {
        ListView rows = openList(1);
        // Row 0 is the waiting return; refusing it needs a reason in the dialog.
        openRow(rows, 0).findViewById(R.id.btn_order_detail_disagree_return).performClick();
        confirm("不符合退货条件");
        waitToast("审核成功");
        assertEquals("不同意", text(openRow(rows, 0), R.id.tv_order_detail_state));

        // Row 1 still has its goods sent back in this test, since the receipt test ran on its own
        // instance.
        openRow(rows, 1).findViewById(R.id.btn_order_detail_not_receive).performClick();
        confirm(null);
        waitToast("已标记为未收到");
    }

    /** The list's scanner, once the camera is granted: the code is verified, its answer shown even if it comes while the screen is stopped. */
    @Test
    public void scanFromTheRefundListIsVerified() {
        openList(0);
        // Calls the permission callback directly with request code 1 and a granted camera, instead
        // of showing a system prompt.
        list.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.scan(list, "880100000001");
        // The verify answer arrives after onSaveInstanceState, when a plain
        // FragmentTransaction.commit would throw; the wait checks that the result fragment still
        // lands in the tab container.
        listRun.pause().stop().saveInstanceState(new Bundle());
        assertTrue(AppRun.waitFor(() -> list.getSupportFragmentManager().findFragmentById(R.id.relative_main_tab) instanceof VerifyResultFragment));
        // Restarted so the result fragment's view can be read.
        listRun.start().resume();
        assertEquals("核销成功", text(list, R.id.tv_verify_result));
        list.findViewById(R.id.btn_real_order).performClick(); // the tab's own button leaves the result
        // Runs the pending fragment swap before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.relative_main_tab) instanceof TuiKuanFragment);

        // Same code scanned a second time: the server now reports it as already used, and that
        // answer must reach the screen.
        list.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.scan(list, "880100000001");
        assertTrue(AppRun.waitFor(() -> AppRun.screen(list).contains("该兑换码已被使用")));
    }

    /** MainActivity -> orders tab -> "退款中"; tab 0 refunds, 1 returns; waits for the rows. */
    private ListView openList(int tab) {
        // Built once per test; later calls only switch the tab.
        if (list == null) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.btn_home_order).performClick();
            // Lets the orders tab's fragment attach before its "退款中" row is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.relative_order_tuiKuanZhong).performClick();
            // Built from the intent MainActivity really started, so the list gets the same extras
            // as in the app.
            listRun = Robolectric.buildActivity(RefundOrderListActivity.class, shadowOf(main).getNextStartedActivity());
            list = listRun.setup().get();
        }
        list.findViewById(tab == 0 ? R.id.btn_real_order : R.id.btn_virtual_order).performClick();
        // A one-element array, because the lambda may only capture effectively final locals; the
        // wait stores the ListView it found.
        final ListView[] rows = new ListView[1];
        // Waits for at least one row, so an empty server reply fails here rather than in a later
        // index.
        assertTrue(AppRun.waitFor(() -> (rows[0] = list.findViewById(R.id.listview_refund)).getCount() > 0));
        return rows[0];
    }

    private static String row(ListView rows, int i) {
        // A null convertView makes the adapter inflate and bind a fresh row from its data for
        // position i.
        View v = rows.getAdapter().getView(i, null, rows);
        return text(v, R.id.tv_refund_sn) + " " + text(v, R.id.tv_refund_goods) + " "
                + text(v, R.id.tv_refund_amount) + " " + text(v, R.id.tv_refund_state);
    }

    /** Taps the row and opens the detail that it starts, once the server's reply is shown. */
    private RefundOrderDetailActivity openRow(ListView rows, int i) {
        // The listener gets position i and id 0; the detail intent it starts is then taken from
        // the list screen.
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
        // getNextStartedActivity consumes the recorded intent, so every openRow needs its own
        // click first.
        RefundOrderDetailActivity d = Robolectric.buildActivity(RefundOrderDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // A non-empty serial is taken as the sign that the server's detail reply has been bound.
        assertTrue(AppRun.waitFor(() -> text(d, R.id.tv_order_detail_cn).length() > 0));
        return d;
    }

    /** Types the note (when the dialog asks for one) into the dialog that the click opened and confirms it. */
    private static void confirm(String note) {
        // The latest dialog is the one the preceding click opened; the cast needs the
        // support-library AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (note != null) {
            // Fills the first EditText found in the dialog's view tree.
            editText(dialog.getWindow().getDecorView()).setText(note);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first EditText at or under v, or null when there is
     * none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        // The instanceof check runs on every iteration, so a view that is not a ViewGroup skips
        // the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static void waitToast(String text) {
        // The expected text is the failure message, so a failed wait names the toast that never
        // came.
        assertTrue(text, AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Throws if id is missing or is not a TextView; used on a whole screen.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as above, but for a row view inflated from an adapter.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
