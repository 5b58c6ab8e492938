/*
 * Robolectric tests for mobile and DTH recharge. A hub screen opens an entry screen, which checks
 * number, operator, amount and coupon before starting a payment screen with the details as extras;
 * the payment screen either confirms from the bonus wallet or hands the shortfall to a web payment
 * page. The helpers log a partner in, type into fields, pick a spinner entry by its label and
 * capture the toast a tap produced, so each test reads as a script of taps and expected messages.
 * StubServer answers the coupon, wallet and order calls, and its wallet figures are checked after
 * payment. Some tests launch the payment screens directly with the extras the entry screens would
 * pass.
 */
package com.bm.slider.bonmontev1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.bm.slider.bonmontev1.bonmontemain.BonCheckOffer;
import com.bm.slider.bonmontev1.bonmontemain.BonRcConfirmPayU;
import com.bm.slider.bonmontev1.bonmontemain.BonRcDTH;
import com.bm.slider.bonmontev1.bonmontemain.BonRcDTHNext;
import com.bm.slider.bonmontev1.bonmontemain.BonRcMain;
import com.bm.slider.bonmontev1.bonmontemain.BonRcMobile;
import com.bm.slider.bonmontev1.bonmontemain.BonRcMobileNext;
import com.bm.slider.bonmontev1.bonmontemain.BonTrackOrderMain;
import com.bm.slider.bonmontev1.bonmontemain.global_class;
import com.bm.slider.bonmontev1.bonmontemain.store_webview;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Mobile and DTH recharge and the rules they rest on. */
public class RechargeTest extends AppTestBase {

    /** Opens the hub logged in as the partner, then the mobile or DTH screen from it. */
    private Activity screen(String id, String name, int button) {
        // The email is built from the lower-cased first word of the name, so a two-word name
        // yields that first word at example.com.
        logIn(id, name, name.toLowerCase().split(" ")[0] + "@example.com");
        // The hub starts from an empty Intent; button chooses the mobile or DTH entry, and follow
        // returns the screen that click started.
        Activity hub = launch(BonRcMain.class, new Intent());
        hub.findViewById(button).performClick();
        return follow(hub);
    }

    private void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Selects the spinner entry whose label equals operator; the loop never stops early, so with
     * duplicate labels the last match wins, and when no label matches the assertion fails the
     * test.
     */
    private void pick(Activity a, String operator) {
        Spinner s = a.findViewById(R.id.spinnerOperator);
        for (int i = 0; i < s.getCount(); i++) {
            if (operator.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
            }
        }
        assertEquals(operator, s.getSelectedItem());
    }

    /** Clicks the view and returns the toast it led to, or null. */
    private String tap(Activity a, int id) {
        // Reset first so a toast from an earlier step cannot pass for this tap's; null means the
        // tap showed no toast, which some steps expect.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        settle();
        return ShadowToast.shownToastCount() == 0 ? null : ShadowToast.getTextOfLatestToast();
    }

    /**
     * The number and amount field ids differ between the mobile and DTH screens, so they are
     * passed in; the coupon field rcCouponCode is the same on both.
     */
    private void fill(Activity a, int number, String num, String operator, int amount, String sum, String coupon) {
        type(a, number, num);
        pick(a, operator);
        type(a, amount, sum);
        type(a, R.id.rcCouponCode, coupon);
    }

    private Bundle started(Activity a, Class<?> type) {
        // Takes the oldest not yet checked started intent and checks its target class; if nothing
        // was started, next is null and the test fails.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next.getExtras();
    }

    @Test
    public void mobileRechargeWithCouponGoesToPayment() {
        Activity mobile = screen("BM1001", "Asha Rao", R.id.bonRechargeMobBtn);
        fill(mobile, R.id.rechargeMobile, "9811111111", "Jio", R.id.amount, "200", "RC50");
        // Applying the coupon must toast its cashback before payment is allowed; payment itself
        // toasts Successful.
        assertEquals("Coupon RC50 applied: Rs 50.00 cashback", tap(mobile, R.id.rcApplyBtn));
        assertEquals("Successful", tap(mobile, R.id.rcPayment));
        Bundle e = started(mobile, BonRcMobileNext.class);
        // The seven extras are joined with spaces so that any wrong or missing one shows up in a
        // single comparison; POSTPAID is an int, 0 here for a prepaid recharge.
        assertEquals("9811111111 Jio JIO 200 RC50 0 250.00", e.getString("MOBILE_NUM") + " " + e.getString("OPERATOR_NAME")
                + " " + e.getString("OP_CODE") + " " + e.getString("RC_AMOUNT") + " " + e.getString("COUPON_CODE")
                + " " + e.getInt("POSTPAID") + " " + e.getString("ACTUALIZED_BONUS"));
    }

    @Test
    public void dthRechargeWithCouponGoesToPayment() {
        // The same path on the DTH screen, with its own field ids and the number carried under
        // DTH_NUM instead of MOBILE_NUM.
        Activity dth = screen("BM1001", "Asha Rao", R.id.bonRechargeDthBtn);
        fill(dth, R.id.dthSubscribeID, "1122334455", "Tata Play", R.id.dthAmount, "300", "DTH30");
        assertEquals("Coupon DTH30 applied: Rs 30.00 cashback", tap(dth, R.id.rcApplyBtn));
        assertEquals("Successful", tap(dth, R.id.dthPayment));
        Bundle e = started(dth, BonRcDTHNext.class);
        assertEquals("1122334455 Tata Play TP 300 DTH30 0 250.00", e.getString("DTH_NUM") + " " + e.getString("OPERATOR_NAME")
                + " " + e.getString("OP_CODE") + " " + e.getString("RC_AMOUNT") + " " + e.getString("COUPON_CODE")
                + " " + e.getInt("POSTPAID") + " " + e.getString("ACTUALIZED_BONUS"));
    }

    @Test
    public void walletCoveringConfirmsAndShortWalletGoesToPaymentPage() {
        Activity mobile = screen("BM1001", "Asha Rao", R.id.bonRechargeMobBtn);
        // No coupon here, and this partner's wallet, passed on as 250.00 in the test above, covers
        // the 200 recharge, so confirm shows no toast and opens the receipt.
        fill(mobile, R.id.rechargeMobile, "9811111111", "Jio", R.id.amount, "200", "");
        tap(mobile, R.id.rcPayment);
        Activity next = follow(mobile);
        assertNull(tap(next, R.id.paymentConfirm));
        Activity receipt = follow(next);
        assertTrue(receipt instanceof BonRcConfirmPayU);
        assertEquals("Order Id: RC5003", text(receipt, R.id.confirmOrderId));
        assertEquals("Status: SUCCESS", text(receipt, R.id.confirmStatus));
        // Paying 200 from a 250 wallet leaves 250 − 200 = 50, which the receipt and the server's
        // wallet must both show.
        assertEquals("Bonus wallet balance: 50.00", text(receipt, R.id.confirmWallet));
        assertEquals(50.0, StubServer.wallet("BM1001"), 0.001);

        // The second partner's wallet falls short: of the 300 amount, 20 comes from the wallet and
        // 300 − 20 = 280 goes to the payment page, so proceeding must open that page instead of a
        // receipt.
        Activity dth = screen("BM1002", "Ravi Kumar", R.id.bonRechargeDthBtn);
        fill(dth, R.id.dthSubscribeID, "1122334455", "Dish TV", R.id.dthAmount, "300", "");
        tap(dth, R.id.dthPayment);
        next = follow(dth);
        tap(next, R.id.paymentProceed);
        Activity page = follow(next);
        assertTrue(page instanceof store_webview);
        String url = shadowOf((WebView) page.findViewById(R.id.storeWebView)).getLastLoadedUrl();
        // The URL must carry the partner, the amount, the operator code and both figures of the
        // split.
        assertTrue(url, url.startsWith("https://www.recharge-portal.example/mobile-recharge-app.php?")
                && url.contains("OperationType=proceed_payment&partnerId=BM1002&amount=300.0&op_code=DT")
                && url.contains("cashBonus_adjusted=20.0&balance_payment=280.0"));
        // The server wallet still reads 20 once the page is opened.
        assertEquals(20.0, StubServer.wallet("BM1002"), 0.001);
    }

    @Test
    public void hubComingBackAfterARechargeShowsTheNewWalletAndOrder() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        // Built through a controller instead of launch() so the test can pause and stop the hub
        // while the entry screens run, then restart and resume it as on coming back.
        ActivityController<BonRcMain> hub = Robolectric.buildActivity(BonRcMain.class, new Intent()).setup();
        settle();
        hub.get().findViewById(R.id.bonRechargeMobBtn).performClick();
        Activity mobile = follow(hub.get());
        hub.pause().stop();
        fill(mobile, R.id.rechargeMobile, "9811111111", "Jio", R.id.amount, "200", "");
        tap(mobile, R.id.rcPayment);
        tap(follow(mobile), R.id.paymentConfirm);
        hub.restart().resume(); // Back to the hub
        settle();
        // After resuming, the hub must show the 50.00 left after the 200 payment, and its order
        // list must now hold three orders.
        assertEquals("Bonus wallet: Rs 50.00", text(hub.get(), R.id.bonWalletTxt));
        tap(hub.get(), R.id.BonTrackOrderBtn);
        assertEquals(3, ((ListView) follow(hub.get()).findViewById(R.id.list)).getCount());
    }

    @Test
    public void mobileBlocksEmptyFieldsUnappliedOrBadCouponAndChangedAmount() {
        Activity m = screen("BM1001", "Asha Rao", R.id.bonRechargeMobBtn);
        // With every field empty, pay and apply each refuse with their own message; apply needs an
        // amount before it looks at the coupon.
        assertEquals("Please enter Mobile Number/Amount", tap(m, R.id.rcPayment));
        assertEquals("Please enter Amount", tap(m, R.id.rcApplyBtn));
        fill(m, R.id.rechargeMobile, "9811111111", "Airtel", R.id.amount, "200", "");
        assertEquals("Please enter Coupon Code", tap(m, R.id.rcApplyBtn));
        type(m, R.id.rcCouponCode, "RC50");
        // A typed but unapplied coupon blocks payment, and so does one whose apply failed, as with
        // the expired code below.
        assertEquals("Please Apply coupon code or remove code", tap(m, R.id.rcPayment));
        type(m, R.id.rcCouponCode, "OLD20");
        assertEquals("Coupon OLD20 has expired", tap(m, R.id.rcApplyBtn));
        assertEquals("Please Apply coupon code or remove code", tap(m, R.id.rcPayment));
        type(m, R.id.rcCouponCode, "RC50");
        tap(m, R.id.rcApplyBtn);
        // Editing the field after a successful apply leaves the new text unapplied, so payment is
        // blocked again.
        type(m, R.id.rcCouponCode, "DTH30");
        assertEquals("Please Apply coupon code or remove code", tap(m, R.id.rcPayment));
        type(m, R.id.rcCouponCode, "RC50");
        type(m, R.id.amount, "250");
        // Restoring the applied code but changing the amount asks for revalidation, so a coupon
        // only counts for the amount it was applied at.
        assertEquals("Please revalidate coupon code as you have changed the Amount", tap(m, R.id.rcPayment));
        // None of the refused taps may have started the payment screen.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void mobilePostpaidListsPostpaidOperatorsAndNeedsCouponRevalidated() {
        Activity m = screen("BM1001", "Asha Rao", R.id.bonRechargeMobBtn);
        fill(m, R.id.rechargeMobile, "9811111111", "Airtel", R.id.amount, "200", "RC50");
        tap(m, R.id.rcApplyBtn);
        ((RadioGroup) m.findViewById(R.id.rcOptionRadio)).check(R.id.postRadio);
        Spinner s = m.findViewById(R.id.spinnerOperator);
        assertEquals("Select Operator, Airtel Postpaid, Jio Postpaid", s.getItemAtPosition(0) + ", "
                + s.getItemAtPosition(1) + ", " + s.getItemAtPosition(2));
        pick(m, "Airtel Postpaid");
        // The coupon applied while prepaid must be revalidated after the type switch; clearing it
        // lets payment through with an empty COUPON_CODE, and reapplying it under postpaid lets
        // payment through with POSTPAID 1.
        assertEquals("Please revalidate coupon code as you have changed prepaid postpaid type", tap(m, R.id.rcPayment));
        type(m, R.id.rcCouponCode, "");
        assertEquals("Successful", tap(m, R.id.rcPayment));
        assertEquals("", started(m, BonRcMobileNext.class).getString("COUPON_CODE"));
        type(m, R.id.rcCouponCode, "RC50");
        tap(m, R.id.rcApplyBtn);
        assertEquals("Successful", tap(m, R.id.rcPayment));
        Bundle e = started(m, BonRcMobileNext.class);
        assertEquals("ATP 1", e.getString("OP_CODE") + " " + e.getInt("POSTPAID"));
    }

    @Test
    public void dthBlocksEmptyFieldsBadCouponAndChangedAmount() {
        Activity d = screen("BM1001", "Asha Rao", R.id.bonRechargeDthBtn);
        assertEquals("Please enter DTH Number/Amount", tap(d, R.id.dthPayment));
        assertEquals("Please enter Amount", tap(d, R.id.rcApplyBtn));
        fill(d, R.id.dthSubscribeID, "1122334455", "Tata Play", R.id.dthAmount, "300", "");
        assertEquals("Please enter Coupon Code", tap(d, R.id.rcApplyBtn));
        type(d, R.id.rcCouponCode, "RC50");
        assertEquals("Please Apply coupon code or remove code", tap(d, R.id.dthPayment));
        // A coupon for mobile recharge is refused on the DTH screen and stays unapplied, so
        // payment is still blocked.
        assertEquals("Coupon RC50 is not valid for DTHRecharge", tap(d, R.id.rcApplyBtn));
        assertEquals("Please Apply coupon code or remove code", tap(d, R.id.dthPayment));
        type(d, R.id.rcCouponCode, "DTH30");
        tap(d, R.id.rcApplyBtn);
        type(d, R.id.dthAmount, "350");
        assertEquals("Please revalidate coupon code as you have changed the Amount", tap(d, R.id.dthPayment));
        // A code other than the applied one counts as unapplied; only the emptied field lets
        // payment through, with an empty COUPON_CODE.
        type(d, R.id.rcCouponCode, "DTH3");
        assertEquals("Please Apply coupon code or remove code", tap(d, R.id.dthPayment));
        assertNull(shadowOf(d).getNextStartedActivity());
        type(d, R.id.rcCouponCode, "");
        assertEquals("Successful", tap(d, R.id.dthPayment));
        assertEquals("", started(d, BonRcDTHNext.class).getString("COUPON_CODE"));
    }

    @Test
    public void rechargeWithoutAnOperatorIsRefused() {
        Activity m = screen("BM1001", "Asha Rao", R.id.bonRechargeMobBtn);
        type(m, R.id.rechargeMobile, "9811111111");
        type(m, R.id.amount, "200");
        assertEquals("Please select Operator", tap(m, R.id.rcPayment)); // the spinner's placeholder
        // The mobile and DTH screens are launched again after this assignment so they are built
        // from the replaced data, and both must still refuse payment without an operator.
        global_class.result = "{}"; // no operator lists
        m = launch(BonRcMobile.class, new Intent());
        type(m, R.id.rechargeMobile, "9811111111");
        type(m, R.id.amount, "200");
        assertEquals("Please select Operator", tap(m, R.id.rcPayment));
        Activity d = launch(BonRcDTH.class, new Intent());
        type(d, R.id.dthSubscribeID, "1122334455");
        type(d, R.id.dthAmount, "300");
        assertEquals("Please select Operator", tap(d, R.id.dthPayment));
        assertNull(shadowOf(m).getNextStartedActivity());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    /** Launches a payment screen as the recharge screens start it. */
    private Activity payment(Class<? extends Activity> type, String amount, String wallet) {
        // Both number extras are set so one Intent serves either payment screen; RC_AMOUNT and
        // ACTUALIZED_BONUS arrive as strings, such as 149 and 20.00.
        logIn("BM1002", "Ravi Kumar", "ravi@example.com");
        Intent i = new Intent().putExtra("MOBILE_NUM", "9811111111").putExtra("DTH_NUM", "1122334455")
                .putExtra("OPERATOR_NAME", "Airtel").putExtra("OP_CODE", "AT").putExtra("COUPON_CODE", "")
                .putExtra("POSTPAID", 0).putExtra("RC_AMOUNT", amount).putExtra("ACTUALIZED_BONUS", wallet);
        return launch(type, i);
    }

    /**
     * Returns the amount, bonus and balance texts followed by the visible button's word; if both
     * buttons were visible both words would be appended, and neither gives an empty end.
     */
    private String split(Activity a, int amount, int bonus, int balance) {
        return text(a, amount) + " " + text(a, bonus) + " " + text(a, balance) + " "
                + (a.findViewById(R.id.paymentProceed).getVisibility() == View.VISIBLE ? "Proceed" : "")
                + (a.findViewById(R.id.paymentConfirm).getVisibility() == View.VISIBLE ? "Confirm" : "");
    }

    @Test
    public void walletSplitProceedsWhenShortAndConfirmsWhenCovered() {
        Activity m = payment(BonRcMobileNext.class, "149", "20.00");
        // 149 with 20.00 in the wallet leaves 149 − 20 = 129 to pay, so Proceed shows, and the
        // page URL carries cashBonus_adjusted 20.0 and balance_payment 129.0.
        assertEquals("149.00 20.00 129.00 Proceed", split(m, R.id.rechargeAmount, R.id.bonBalance, R.id.balance));
        tap(m, R.id.paymentProceed);
        Activity page = follow(m);
        String url = shadowOf((WebView) page.findViewById(R.id.storeWebView)).getLastLoadedUrl();
        assertTrue(url, url.contains("method_type=MobileRecharge&customer_number=9811111111&cashBonus_adjusted=20.0"
                + "&balance_payment=129.0"));

        Activity d = payment(BonRcDTHNext.class, "20", "20.00");
        // 20 against a 20.00 wallet leaves 0.00 to pay, so Confirm shows instead of Proceed.
        assertEquals("20.00 20.00 0.00 Confirm", split(d, R.id.rechargeAmountDTH, R.id.bonBalanceDTH, R.id.balanceDTH));
    }

    @Test
    public void confirmWithTheServerDownSaysSo() {
        // The wallet covers both amounts, so each screen's confirm talks to the server; with it
        // stopped, each must toast the timeout and start nothing.
        Activity m = payment(BonRcMobileNext.class, "20", "20.00");
        Activity d = payment(BonRcDTHNext.class, "20", "20.00");
        StubServer.stop(); // the next test's setup starts it again
        assertEquals("Connection Timed Out", tap(m, R.id.paymentConfirm));
        assertEquals("Connection Timed Out", tap(d, R.id.paymentConfirm));
        assertNull(shadowOf(m).getNextStartedActivity());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void orderListRelabelsStatuses() throws Exception {
        // One order per status; the first two must map to the failed label, the next three to the
        // successful label, and Pending must pass through unchanged.
        String[] statuses = {"Not Validated", "Not Confirmed", "Shoppping Validated", "Confirmed", "Bonus Paid", "Pending"};
        JSONArray orders = new JSONArray();
        for (String s : statuses) {
            orders.put(new JSONObject().put("invoicenumber", "RC1").put("invoiceamount", "10.00")
                    .put("invoicedate", "2024-05-01").put("itemname", "x").put("status", s));
        }
        Intent i = new Intent().putExtra("TRACK_STR", new JSONObject().put("orderdetail", orders).toString());
        // Both activities read the same TRACK_STR extra and must relabel the statuses the same
        // way; the class name is the assertion message, to tell which one failed.
        for (Class<? extends Activity> type : List.of(BonTrackOrderMain.class, BonCheckOffer.class)) {
            ListView list = launch(type, i).findViewById(R.id.list);
            StringBuilder shown = new StringBuilder();
            for (int n = 0; n < list.getCount(); n++) {
                shown.append(((Map<?, ?>) list.getItemAtPosition(n)).get("orderStatus")).append("; ");
            }
            assertEquals(type.getSimpleName(), "Tansaction Failed; Tansaction Failed; Tansaction Successful; "
                    + "Tansaction Successful; Tansaction Successful; Pending; ", shown.toString());
        }
    }
}
