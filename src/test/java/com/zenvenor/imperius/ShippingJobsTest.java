/*
 * Drives the shipping side of the app against the stub server: the shipment form and its pickers,
 * order lists and details, the shipment log, earnings, stock and parcel tracking. Helpers chain
 * screens by hand: follow turns the intent a screen started into a built activity, answer hands a
 * picker's result back to its caller, and rows polls the main looper until list rows arrive. Stock
 * is checked by opening KuCunActivity afresh, so totals carry across steps within one test.
 * Numbers in the asserts come from the seed, whose stock total for user 2 is 92.
 */
package com.zenvenor.imperius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvenor.imperius.acitivty.AddExpressActivity;
import com.zenvenor.imperius.acitivty.DeliveryActivity;
import com.zenvenor.imperius.acitivty.DeliveryLogActivity;
import com.zenvenor.imperius.acitivty.EarningsActivity;
import com.zenvenor.imperius.acitivty.ExpressListActivity;
import com.zenvenor.imperius.acitivty.ExpressMessageActivity;
import com.zenvenor.imperius.acitivty.KuCunActivity;
import com.zenvenor.imperius.acitivty.MyOrderActivity;
import com.zenvenor.imperius.acitivty.OrderInfoActivity;
import com.zenvenor.imperius.acitivty.SelectExpressActivity;
import com.zenvenor.imperius.acitivty.SelectGoodsActivity;
import com.zenvenor.imperius.acitivty.SelectUserActivity;
import com.zenvenor.imperius.bean.Express;
import com.zenvenor.imperius.bean.MyOrderBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shipping, orders, stock, earnings. Seed user 2 (张伟) unless said. */
public class ShippingJobsTest extends AppTestBase {

    @Before
    public void login() {
        loginAs("13800000002");
    }

    /** Ship goods chosen in the pickers; the sender's stock drops and the receiver sees the order. */
    @Test
    public void shipGoods() {
        // Ships 3 of goods row 0 (stock 50) at price 10 to 王芳, then picks the first express
        // company.
        DeliveryActivity d = form(0, "3");
        pick(d, R.id.select_express, SelectExpressActivity.class, 0);
        click(d, R.id.commit);
        assertEquals("发货成功", waitForToast());
        assertTrue(d.isFinishing());
        // 92 seed stock minus the 3 shipped packs gives 89.
        assertStock(89);
        // loginAs replaces the stored user, so the following screens act as the receiver.
        loginAs("13800000004");
        ListView lv = rows(open(MyOrderActivity.class), R.id.can_content_view, 2);
        assertEquals("快递单号：SF900", rowText(lv, 0, R.id.order_num));
        // The money field was filled by SelectGoods as count times price: 3 × 10 = 30.
        assertEquals("30元", rowText(lv, 0, R.id.order_money));
        assertEquals("已发货", rowText(lv, 0, R.id.status));
    }

    /** SelectGoods lists my stock and returns counts and prices that fill the shipment form. */
    @Test
    public void selectGoods() {
        DeliveryActivity d = open(DeliveryActivity.class);
        click(d, R.id.select_goods);
        SelectGoodsActivity s = follow(d, SelectGoodsActivity.class);
        ListView lv = rows(s, R.id.listview, 4);
        assertEquals("玫瑰精华面膜（库存：50）", rowText(lv, 0, R.id.checkbox));
        assertEquals("竹炭清洁面膜（库存：12）", rowText(lv, 3, R.id.checkbox));
        // Row 0 gets 2 packs at 9.5 and row 3 gets 1 pack at 3.
        setCount(s, 0, "2", "9.5");
        setCount(s, 3, "1", "3");
        assertEquals("2", rowText(lv, 0, R.id.num));
        // Passes row 0's view as convertView for row 1; since row 1 has no count, an empty num
        // shows the adapter resets the recycled view instead of keeping row 0's "2".
        View recycled = lv.getAdapter().getView(1, row(lv, 0), lv);
        assertEquals("", ((TextView) recycled.findViewById(R.id.num)).getText().toString());
        click(s, R.id.save);
        answer(d, s);
        assertEquals("3", text(d, R.id.post_num));
        assertFalse(d.findViewById(R.id.post_num).onCheckIsTextEditor());
        assertEquals("玫瑰精华面膜（2）,竹炭清洁面膜（1）", text(d, R.id.select_goods));
        // The total money is 2 × 9.5 + 1 × 3 = 22.0.
        assertEquals("22.0", text(d, R.id.money));
    }

    /** SelectUser lists my downline and returns the chosen receiver. */
    @Test
    public void selectReceiver() {
        DeliveryActivity d = open(DeliveryActivity.class);
        click(d, R.id.select_user);
        SelectUserActivity s = follow(d, SelectUserActivity.class);
        ListView lv = rows(s, R.id.listview, 2);
        // Id 0 makes rowText read the row view itself as the TextView.
        assertEquals("王芳", rowText(lv, 0, 0));
        assertEquals("刘洋", rowText(lv, 1, 0));
        tap(s, R.id.listview, 1);
        answer(d, s);
        assertEquals("刘洋", text(d, R.id.select_user));
    }

    /** SelectExpress lists the companies and returns the chosen one (single-parcel mode only). */
    @Test
    public void selectExpress() {
        DeliveryActivity d = open(DeliveryActivity.class);
        click(d, R.id.select_express);
        SelectExpressActivity s = follow(d, SelectExpressActivity.class);
        ListView lv = rows(s, R.id.listview, 6);
        assertEquals("顺丰速运", rowText(lv, 0, R.id.name));
        tap(s, R.id.listview, 1);
        answer(d, s);
        assertEquals("中通快递", text(d, R.id.select_express));
        // radio2 switches to multi-parcel mode, where select_express starts nothing; the null
        // holds only because follow already took the picker's intent off the started queue.
        click(d, R.id.radio2);
        click(d, R.id.select_express);
        assertNull(started(d));
    }

    /** AddExpress returns company and number, also a number typed after picking the company. */
    @Test
    public void addExpress() {
        DeliveryActivity d = open(DeliveryActivity.class);
        click(d, R.id.radio2);
        click(d, R.id.add_express);
        AddExpressActivity a = follow(d, AddExpressActivity.class);
        pick(a, R.id.select_express, SelectExpressActivity.class, 0);
        type(a, R.id.courier_num, "SF111");
        click(a, R.id.save);
        // AddExpressActivity reports a saved parcel with result code 1 and the Express under
        // "express".
        assertEquals(1, shadowOf(a).getResultCode());
        Express e = (Express) shadowOf(a).getResultIntent().getSerializableExtra("express");
        assertEquals("顺丰速运", e.getName());
        assertEquals("SF111", e.getExpressNum());
        answer(d, a);
        assertEquals("SF111", text(d, R.id.courier_num));
        assertEquals("顺丰速运", text(d, R.id.select_express));
    }

    /** The shipment log shows my shipments with totals, opens one as sender, filters by dates. */
    @Test
    public void deliveryLog() {
        DeliveryLogActivity l = open(DeliveryLogActivity.class);
        ListView lv = rows(l, R.id.can_content_view, 3);
        // Row 0 is a totals row, so 3 rows means two shipments; loadMoreFails also checks the page
        // counter rolls back when the server is down.
        loadMoreFails(l, l::onLoadMore);
        assertEquals("1300元", rowText(lv, 0, R.id.total_money));
        assertEquals("13包", rowText(lv, 0, R.id.total_count));
        assertEquals("收货人：王芳", rowText(lv, 1, R.id.name));
        assertEquals("普通发货", rowText(lv, 1, R.id.type));
        assertEquals("600元", rowText(lv, 1, R.id.money));
        // Opening from the log passes type 3, which OrderInfoActivity treats as the sender's view.
        Intent info = tap(l, R.id.can_content_view, 1);
        assertEquals(3, info.getIntExtra("type", -1));
        assertEquals(3, ((MyOrderBean.MyOrderItem) info.getSerializableExtra("obj")).getId());
        // A range with no shipments leaves only the totals row, at 0元, and confirming closes the
        // popup.
        PopupWindow p = dates(l, "2020-01-01", "2020-01-02");
        waitUntil(() -> rowText(lv, 0, R.id.total_money).equals("0元"));
        assertEquals(1, lv.getAdapter().getCount());
        assertFalse(p.isShowing());
    }

    /** Order detail: confirm gives the receiver the stock, delete removes it, cancel returns stock. */
    @Test
    public void orderInfoActions() {
        MyOrderActivity m = open(MyOrderActivity.class);
        // My orders pass type 0, the receiver's view.
        Intent req = tap(m, R.id.can_content_view, 0);
        assertEquals(0, req.getIntExtra("type", -1));
        OrderInfoActivity o = open(OrderInfoActivity.class, req);
        assertEquals("订单号：202401010006", text(o, R.id.order_num));
        assertEquals("已发货", text(o, R.id.status));
        waitUntil(() -> text(o, R.id.total_count).equals("共12包（竹炭清洁面膜：12）"));
        click(o, R.id.confirm_order);
        assertEquals("确认收货成功", waitForToast());
        assertEquals(1, shadowOf(o).getResultCode());
        assertTrue(o.isFinishing());
        // Confirming receipt adds the 12 packs to my stock: 92 + 12 = 104.
        assertStock(104);

        MyOrderActivity m2 = open(MyOrderActivity.class);
        // With n 0 this only waits for the adapter; the unconfirmed tab is now empty after the
        // confirm above.
        rows(m2, R.id.can_content_view, 0);
        click(m2, R.id.radio2);
        ListView lv = m2.findViewById(R.id.can_content_view);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        OrderInfoActivity o2 = open(OrderInfoActivity.class, tap(m2, R.id.can_content_view, 0));
        click(o2, R.id.delect_order);
        assertEquals("删除成功", waitForToast());
        assertTrue(o2.isFinishing());
        // OrderInfoActivity finished with code 1; feeding that to m2 makes it reload, leaving one
        // received order.
        shadowOf(m2).receiveResult(o2.getIntent(), 1, null);
        waitUntil(() -> lv.getAdapter().getCount() == 1);

        // Opened from the log row 1 as sender, the delete button reads 取消发货 and cancels instead of
        // deleting.
        OrderInfoActivity o3 = open(OrderInfoActivity.class, tap(open(DeliveryLogActivity.class), R.id.can_content_view, 1));
        assertEquals("取消发货", text(o3, R.id.delect_order));
        click(o3, R.id.delect_order);
        assertEquals("已取消发货", waitForToast());
        assertTrue(o3.isFinishing());
        // The cancelled shipment's 5 packs come back: 104 + 5 = 109.
        assertStock(109);
    }

    /** My orders in two tabs, confirm receipt from the list. */
    @Test
    public void myOrders() {
        MyOrderActivity m = open(MyOrderActivity.class);
        ListView lv = rows(m, R.id.can_content_view, 1);
        loadMoreFails(m, m::onLoadMore);
        // The two parcel numbers are joined with ';', and an unconfirmed order shows confirm but
        // not delete.
        assertEquals("快递单号：SF1000000006;EMS6000000006", rowText(lv, 0, R.id.order_num));
        assertEquals("700元", rowText(lv, 0, R.id.order_money));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.confirm).getVisibility());
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.delect_order).getVisibility());
        click(m, R.id.radio2);
        waitUntil(() -> rowText(lv, 0, R.id.order_num).equals("快递单号：SF1000000001"));
        assertEquals("已收货", rowText(lv, 0, R.id.status));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.delect_order).getVisibility());
        click(m, R.id.radio1);
        waitUntil(() -> rowText(lv, 0, R.id.order_num).startsWith("快递单号：SF1000000006"));
        // Confirms from the list row itself; the confirmed order leaves the unconfirmed tab, so
        // the count drops to 0.
        row(lv, 0).findViewById(R.id.confirm).performClick();
        assertEquals("确认收货成功", waitForToast());
        waitUntil(() -> lv.getAdapter().getCount() == 0);
    }

    /** Earnings show income, outgo and profit over the chosen range; rows open read-only. */
    @Test
    public void earnings() {
        EarningsActivity e = open(EarningsActivity.class);
        ListView lv = rows(e, R.id.can_content_view, 1);
        // Row 0 is the summary of income, outgo and profit for the chosen range.
        loadMoreFails(e, e::onLoadMore);
        dates(e, "2020-01-01", "2020-01-02");
        waitUntil(() -> rowText(lv, 0, R.id.income_money).equals("+0元"));
        click(e, R.id.radio_bt2);
        // Profit is income minus outgo: 1300 − 3700 = −2400.
        waitUntil(() -> rowText(lv, 0, R.id.profit).equals("-2400元"));
        assertEquals("+1300元", rowText(lv, 0, R.id.income_money));
        assertEquals("- 3700元", rowText(lv, 0, R.id.out_money));
        assertEquals("收货记录", rowText(lv, 1, R.id.type));
        assertEquals("-700元", rowText(lv, 1, R.id.money));
        assertEquals("发货记录", rowText(lv, 2, R.id.type));
        assertEquals("+600元", rowText(lv, 2, R.id.money));
        // Rows opened from earnings carry type 1, which orderButtonsByStatusAndOrigin shows to
        // hide both actions.
        assertEquals(1, tap(e, R.id.can_content_view, 1).getIntExtra("type", -1));
    }

    /** Track a parcel: several numbers open the list, one number the tracking steps of that company's parcel. */
    @Test
    public void trackParcel() {
        // My first order has two parcel numbers, so tracking opens ExpressListActivity to choose
        // one.
        OrderInfoActivity o = open(OrderInfoActivity.class, tap(open(MyOrderActivity.class), R.id.can_content_view, 0));
        click(o, R.id.express_message);
        ExpressListActivity l = follow(o, ExpressListActivity.class);
        ListView lv = rows(l, R.id.listview, 2);
        assertEquals("顺丰速运", rowText(lv, 0, R.id.name));
        assertEquals("EMS6000000006", rowText(lv, 1, R.id.num));
        ExpressMessageActivity m = open(ExpressMessageActivity.class, tap(l, R.id.listview, 1));
        assertEquals("EMS", text(m, R.id.company));
        assertEquals("EMS6000000006", text(m, R.id.express_no));
        assertEquals("【EMS】快件已发出，运单号 EMS6000000006，收件人 张伟", rowText(rows(m, R.id.listview, 1), 0, R.id.address));

        // The log's row 1 has a single number, so tracking goes straight to ExpressMessageActivity
        // with number, company code and company name as extras.
        OrderInfoActivity o2 = open(OrderInfoActivity.class, tap(open(DeliveryLogActivity.class), R.id.can_content_view, 1));
        click(o2, R.id.express_message);
        Intent one = started(o2);
        assertEquals(ExpressMessageActivity.class.getName(), one.getComponent().getClassName());
        assertEquals("YTO3000000003", one.getStringExtra("name"));
        assertEquals("YTO", one.getStringExtra("code"));
        assertEquals("圆通速递", one.getStringExtra("comname"));

        // Ships a second parcel with the same number YTO3000000003 but company row 1 (中通快递) to 刘洋,
        // so tracking must tell parcels apart by company and not by number alone.
        DeliveryActivity d = form(0, "1");
        pick(d, R.id.select_user, SelectUserActivity.class, 1);
        pick(d, R.id.select_express, SelectExpressActivity.class, 1);
        type(d, R.id.courier_num, "YTO3000000003");
        click(d, R.id.commit);
        assertEquals("发货成功", waitForToast());
        // The new shipment is now the log's row 1, right after the totals row.
        OrderInfoActivity o3 = open(OrderInfoActivity.class, tap(open(DeliveryLogActivity.class), R.id.can_content_view, 1));
        click(o3, R.id.express_message);
        assertEquals("【中通快递】快件已发出，运单号 YTO3000000003，收件人 刘洋", firstStep(started(o3)));
        // The intent captured before the second shipment still tracks the first parcel: 圆通速递 to
        // 王芳.
        assertEquals("【圆通速递】快件已发出，运单号 YTO3000000003，收件人 王芳", firstStep(one));
    }

    private static String firstStep(Intent tracking) {
        // Opens the tracking screen from the intent and reads the first step's text.
        return rowText(rows(open(ExpressMessageActivity.class, tracking), R.id.listview, 1), 0, R.id.address);
    }

    /** My stock per goods and in total. */
    @Test
    public void myStock() {
        KuCunActivity k = open(KuCunActivity.class);
        ListView lv = rows(k, R.id.listview, 4);
        // The seed stock total 92 is the base every other stock assert starts from.
        assertEquals("库存总量：92", text(k, R.id.kucun_count));
        assertEquals("玫瑰精华面膜", rowText(lv, 0, R.id.checkbox));
        assertEquals("库存：50", rowText(lv, 0, R.id.num));
        assertEquals("库存：0", rowText(lv, 2, R.id.num));
    }

    /** Which of confirm / delete (or 取消发货) show, by status and by the screen that opened the order. */
    @Test
    public void orderButtonsByStatusAndOrigin() {
        // type, status, confirm shown, delete shown; type 1 (Earnings) shows neither
        int[][] cases = {{0, 0, 0, 0}, {0, 1, 1, 0}, {0, 2, 0, 1}, {3, 1, 0, 1}, {3, 2, 0, 0}, {1, 1, 0, 0}, {1, 2, 0, 0}};
        // Each case builds an order with that status through Gson and opens it with that type; the
        // assert message names the case as type/status.
        for (int[] c : cases) {
            MyOrderBean.MyOrderItem item = new Gson().fromJson("{\"id\":3,\"status\":" + c[1]
                    + ",\"expressNo\":\"YTO3000000003\",\"createTime\":0}", MyOrderBean.MyOrderItem.class);
            OrderInfoActivity o = open(OrderInfoActivity.class, new Intent().putExtra("obj", item).putExtra("type", c[0]));
            // The total_count line starting with 共 shows the order's goods have loaded, so button
            // visibility is final.
            waitUntil(() -> text(o, R.id.total_count).startsWith("共"));
            String which = c[0] + "/" + c[1];
            assertEquals(which, c[2] == 1, o.findViewById(R.id.confirm_order).getVisibility() == View.VISIBLE);
            assertEquals(which, c[3] == 1, o.findViewById(R.id.delect_order).getVisibility() == View.VISIBLE);
        }
    }

    /** The date dialog needs both dates and refuses an end before the start (Tool.isDate2Bigger). */
    @Test
    public void dateFilterChecksRange() {
        DeliveryLogActivity l = open(DeliveryLogActivity.class);
        ListView lv = rows(l, R.id.can_content_view, 3);
        // Empty dates are refused at the start date first.
        assertEquals("请选择开始时间", toastOf(() -> dates(l, "", "")));
        // The popup is taken after the first dates call so later calls, which reuse it, can be
        // checked for staying open.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("结束日期不能小于开始日期", toastOf(() -> dates(l, "2024-03-02", "2024-03-01")));
        // A refused range keeps the popup open and leaves the list unchanged at 1300元.
        assertTrue(p.isShowing());
        assertEquals("1300元", rowText(lv, 0, R.id.total_money));
        // An end equal to the start is accepted; the day has no shipments, so the total is 0元.
        dates(l, "2024-03-01", "2024-03-01");
        waitUntil(() -> rowText(lv, 0, R.id.total_money).equals("0元"));
        assertFalse(p.isShowing());

        EarningsActivity e = open(EarningsActivity.class);
        rows(e, R.id.can_content_view, 1);
        // Earnings checks the end date when only it is missing.
        assertEquals("请选择结束日期", toastOf(() -> dates(e, "2024-03-01", "")));
        assertEquals("结束日期不能小于开始日期", toastOf(() -> dates(e, "2024-03-02", "2024-03-01")));
    }

    /** The shipment forms' checks, in their order. */
    @Test
    public void shipmentFormsValidate() {
        DeliveryActivity d = open(DeliveryActivity.class);
        // Checks run in order: the courier number before the goods, then money, receiver and
        // address.
        assertEquals("请输入快递单号", toastOf(() -> click(d, R.id.commit)));
        type(d, R.id.courier_num, "SF1");
        assertEquals("请选择商品", toastOf(() -> click(d, R.id.commit)));

        click(d, R.id.select_goods);
        SelectGoodsActivity s = follow(d, SelectGoodsActivity.class);
        ListView lv = rows(s, R.id.listview, 4);
        // Saving with nothing counted is refused before count or price checks.
        assertEquals("请选择商品", toastOf(() -> click(s, R.id.save)));
        assertEquals("请输入产品数量", toastOf(() -> setCount(s, 3, "", "1")));
        assertEquals("请输入产品价格", toastOf(() -> setCount(s, 3, "2", "")));
        // Row 3 holds 12 packs, so 13 is refused and no count is stored for the row.
        assertEquals("库存不足", toastOf(() -> setCount(s, 3, "13", "1")));
        assertEquals("", rowText(lv, 3, R.id.num));
        // A count equal to the stock, 12, is accepted.
        setCount(s, 3, "12", "1");
        click(s, R.id.save);
        answer(d, s);

        type(d, R.id.money, "");
        assertEquals("请输入总金额", toastOf(() -> click(d, R.id.commit)));
        // A lone "." is refused like an empty amount.
        type(d, R.id.money, ".");
        assertEquals("请输入总金额", toastOf(() -> click(d, R.id.commit)));
        type(d, R.id.money, "12");
        assertEquals("请选择收货人", toastOf(() -> click(d, R.id.commit)));
        pick(d, R.id.select_user, SelectUserActivity.class, 0);
        assertEquals("请输入收货地址", toastOf(() -> click(d, R.id.commit)));

        AddExpressActivity a = open(AddExpressActivity.class);
        // AddExpressActivity checks the number before the company and stays open on either
        // refusal.
        assertEquals("请输入快递单号", toastOf(() -> click(a, R.id.save)));
        type(a, R.id.courier_num, "SF2");
        assertEquals("请选择快递公司", toastOf(() -> click(a, R.id.save)));
        assertFalse(a.isFinishing());
    }

    /** A shipment larger than the sender's stock is refused with 库存不足 and moves nothing. */
    @Test
    public void shipmentBeyondStockRefused() {
        // Both forms ship 10 of row 3 (stock 12) and are filled before either commits, so
        // SelectGoods passes both and only the server refuses the second.
        DeliveryActivity d1 = form(3, "10");
        DeliveryActivity d2 = form(3, "10");
        click(d1, R.id.commit);
        assertEquals("发货成功", waitForToast());
        click(d2, R.id.commit);
        assertEquals("库存不足", waitForToast());
        assertFalse(d2.isFinishing());
        // Only the first 10 packs left: 92 − 10 = 82.
        assertStock(82);
    }

    /** Removing the last parcel leaves the numbers joined without a trailing ';'. */
    @Test
    public void removeParcelLeavesNoTrailingSeparator() {
        DeliveryActivity d = open(DeliveryActivity.class);
        click(d, R.id.radio2);
        // Company row 0 is 顺丰速运 and row 5 the EMS entry.
        parcel(d, 0, "SF1");
        parcel(d, 5, "EMS2");
        assertEquals("SF1;EMS2", text(d, R.id.courier_num));
        // min_express drops the last parcel, and the shown company falls back to the remaining
        // parcel's.
        click(d, R.id.min_express);
        assertEquals("SF1", text(d, R.id.courier_num));
        assertEquals("顺丰速运", text(d, R.id.select_express));
    }

    // ---------------------------------------------------------------- helpers

    /** A shipment form with goods row/count picked (price 10), receiver 王芳, number SF900 and an address. */
    private static DeliveryActivity form(int goodsRow, String count) {
        // Price 10 per pack makes each shipment's money ten times its count.
        DeliveryActivity d = open(DeliveryActivity.class);
        click(d, R.id.select_goods);
        SelectGoodsActivity s = follow(d, SelectGoodsActivity.class);
        rows(s, R.id.listview, 4);
        setCount(s, goodsRow, count, "10");
        click(s, R.id.save);
        answer(d, s);
        pick(d, R.id.select_user, SelectUserActivity.class, 0);
        type(d, R.id.courier_num, "SF900");
        type(d, R.id.address, "杭州西湖区1号");
        return d;
    }

    /** Adds a parcel through AddExpressActivity: company row, then the number. */
    private static void parcel(DeliveryActivity d, int company, String number) {
        click(d, R.id.add_express);
        AddExpressActivity a = follow(d, AddExpressActivity.class);
        pick(a, R.id.select_express, SelectExpressActivity.class, company);
        type(a, R.id.courier_num, number);
        click(a, R.id.save);
        answer(d, a);
    }

    /** Clicks the caller's view, taps the row in the picker it starts, and hands the picker's result back. */
    private static void pick(Activity caller, int view, Class<? extends Activity> picker, int row) {
        // Works for any picker whose list is R.id.listview.
        click(caller, view);
        Activity p = follow(caller, picker);
        tap(p, R.id.listview, row);
        answer(caller, p);
    }

    /**
     * started pops the intent from the caller's queue; building the activity with it keeps the
     * intent's extras and lets receiveResult match it later.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> c) {
        Intent next = started(from);
        assertEquals(c.getName(), next.getComponent().getClassName());
        return open(c, next);
    }

    private static void answer(Activity caller, Activity picker) {
        // The activities were built separately, so nothing delivers the result; receiveResult
        // matches the caller's pending request by the picker's intent and calls onActivityResult
        // with the picker's code and data.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Enters count and price in SelectGoods' dialog for the row and presses its 确定. */
    private static void setCount(SelectGoodsActivity s, int row, String count, String price) {
        tap(s, R.id.listview, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.num)).setText(count);
        ((EditText) dialog.findViewById(R.id.price)).setText(price);
        // The negative button is the one this dialog labels 确定; idling afterwards runs what the
        // click posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen's date dialog, enters the dates and confirms. */
    private static PopupWindow dates(Activity a, String start, String end) {
        click(a, R.id.calendar);
        // The popup is the application's latest one, returned so callers can check whether
        // confirming closed it.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = p.getContentView();
        ((TextView) v.findViewById(R.id.start_time)).setText(start);
        ((TextView) v.findViewById(R.id.end_time)).setText(end);
        v.findViewById(R.id.sure_time2).performClick();
        return p;
    }

    /** Runs a step that shows a toast at once and gives that toast's text. */
    private static String toastOf(Runnable step) {
        int n = ShadowToast.shownToastCount();
        // The step runs once and the looper idles once, with no polling, so only checks that toast
        // at once fit; zero or two toasts fail the count assert.
        step.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertStock(int total) {
        KuCunActivity k = open(KuCunActivity.class);
        // Waits for the label's prefix before comparing, because the total arrives from the server
        // after the screen opens.
        waitUntil(() -> text(k, R.id.kucun_count).startsWith("库存总量"));
        assertEquals("库存总量：" + total, text(k, R.id.kucun_count));
    }

    /** Waits until the list has at least n rows (headers included). */
    private static ListView rows(Activity a, int id, int n) {
        ListView lv = a.findViewById(id);
        // Counts include header rows such as totals, and the count need only reach n, so n 0 just
        // waits for the adapter.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= n);
        return lv;
    }

    private static Intent tap(Activity a, int listId, int position) {
        ListView lv = rows(a, listId, position + 1);
        // The clicked view is a fresh row from getView and the id is the position; the result is
        // whatever activity the tap started, or null.
        lv.performItemClick(row(lv, position), position, position);
        return started(a);
    }

    private static View row(ListView lv, int position) {
        // A null convertView makes the adapter build a new row that is never attached to the list.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The text of the row's view with the id (0: the row itself). */
    private static String rowText(ListView lv, int position, int id) {
        View v = row(lv, position);
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }
}
