/*
 * Drives the store detail screen, the login screens, activation-code retrieval, Help, and the
 * recharge hub with its order and coupon lists. Tests assert on toasts, view texts, global_class
 * state and the intents each screen starts. Each screen is opened either with launch() or by
 * following the intent an earlier screen started. Clicks go through click(), which settles queued
 * background work before anything is read. The hub tests share openHub(), which marks partner
 * BM1001 as logged in before the hub shows its wallet and lists.
 */
package com.bm.slider.bonmontev1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bm.slider.bonmontev1.bonmontemain.BonCouponMain;
import com.bm.slider.bonmontev1.bonmontemain.BonRcConfirmPayU;
import com.bm.slider.bonmontev1.bonmontemain.BonRcDTH;
import com.bm.slider.bonmontev1.bonmontemain.BonRcMain;
import com.bm.slider.bonmontev1.bonmontemain.BonRcMobile;
import com.bm.slider.bonmontev1.bonmontemain.BonTrackOrderDetails;
import com.bm.slider.bonmontev1.bonmontemain.BonTrackOrderMain;
import com.bm.slider.bonmontev1.bonmontemain.ForgotPasswordNext;
import com.bm.slider.bonmontev1.bonmontemain.Login;
import com.bm.slider.bonmontev1.bonmontemain.LoginMain;
import com.bm.slider.bonmontev1.bonmontemain.MainActivity;
import com.bm.slider.bonmontev1.bonmontemain.MainActivityHome;
import com.bm.slider.bonmontev1.bonmontemain.RetrieveOAC;
import com.bm.slider.bonmontev1.bonmontemain.about_us;
import com.bm.slider.bonmontev1.bonmontemain.global_class;
import com.bm.slider.bonmontev1.bonmontemain.registerMobNext;
import com.bm.slider.bonmontev1.bonmontemain.registerNext;
import com.bm.slider.bonmontev1.bonmontemain.store_details;
import com.bm.slider.bonmontev1.bonmontemain.store_webview;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The retail store, login, a new activation code, the screens after registration and reset, Help,
 * and the recharge hub with its orders and coupons.
 */
public class AccountAndHubTest extends AppTestBase {

    /**
     * The shadow of this application is read where a test checks the started intent on the
     * application rather than on the activity that was clicked.
     */
    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A wrong id gives null from findViewById and then a NullPointerException; a view that is not
     * a TextView gives a ClassCastException.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * performClick runs synchronously, and settle() then drains the AsyncTasks and main-looper
     * messages it queued, so toasts and started intents exist before the caller asserts.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Returns the same activity so the caller can read the intent it started next, and so one
     * login screen can be reused across several attempts.
     */
    private Activity logInAs(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.loginUserName)).setText(user);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        click(login, R.id.loginBtn);
        return login;
    }

    /**
     * The store is picked by the integer STORE_ID extra; ids 0 and 1 give different store texts
     * and links in the tests below.
     */
    private Intent storeIntent(int storeId) {
        return new Intent(app(), store_details.class).putExtra("STORE_ID", storeId);
    }

    /** Opens the recharge hub from the home screen's first tile. */
    private BonRcMain openHub() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        MainActivityHome home = launch(MainActivityHome.class, new Intent(app(), MainActivityHome.class));
        ((SliderLayout) home.findViewById(R.id.slider)).stopAutoCycle();
        // The slider's auto-cycle is stopped first, as stopSlider does, because it runs on a real
        // timer. The first tile is built straight from the adapter and clicked, not passed through
        // GridView.performItemClick, so only the tile view's own click handling can start the hub.
        GridView grid = (GridView) home.findViewById(R.id.grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        // follow() launches whatever the home screen started last; the cast throws if the first
        // tile opens a different screen.
        return (BonRcMain) follow(home);
    }

    /**
     * With BM1001 logged in, store 0 shows its bonus and text, and its image falls back to the
     * empty_photo resource. The go-to-store button toasts and starts an ACTION_VIEW whose link
     * carries subid set to the logged-in partner id.
     */
    @Test
    public void retailStoreShowsDetailsAndGoesToStore() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        store_details store = launch(store_details.class, storeIntent(0));
        assertEquals("5% Cashback", text(store, R.id.store_details_bonus));
        assertTrue(text(store, R.id.store_details_text).contains("Bazaar"));
        assertTrue(text(store, R.id.store_bonus_status).contains("upload your shopping detail"));
        assertEquals(R.drawable.empty_photo, shadowOf(((ImageView)
                store.findViewById(R.id.store_details_image)).getDrawable()).getCreatedFromResId());

        click(store, R.id.go_to_store_btn);
        assertEquals("Successfully Redirected", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.bazaar.example/?subid=BM1001", view.getDataString());
    }

    /**
     * A wrong password toasts and leaves loginOkRAM at 0. The retry uses the phone number as user
     * name, so the same account can log in by contact number. After that, partner id and email are
     * readable through the app context, while partnerName is a static field.
     */
    @Test
    public void loginFromLoginMain() {
        LoginMain main = launch(LoginMain.class, new Intent(app(), LoginMain.class));
        click(main, R.id.loginMain);
        Activity login = follow(main);

        logInAs(login, "asha@example.com", "wrong");
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, global_class.loginOkRAM);

        logInAs(login, "9800000001", "asha123");
        assertEquals(1, global_class.loginOkRAM);
        assertEquals("BM1001", global_class.getPartnerId(app()));
        assertEquals("asha@example.com", global_class.getEmailId(app()));
        assertEquals("Asha Rao", global_class.partnerName);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Logged out, the store button on store 1 opens Login instead of the store. A successful login
     * there finishes Login, leaves StoreFlag at 0, and opens the store link with the new partner
     * id as subid and the typed SHOP10 as promo.
     */
    @Test
    public void loginFromStoreMakesTheShoppingLink() {
        store_details store = launch(store_details.class, storeIntent(1));
        ((EditText) store.findViewById(R.id.promCode)).setText("SHOP10");
        click(store, R.id.go_to_store_btn);
        Login login = (Login) follow(store);

        logInAs(login, "ravi@example.com", "ravi123");
        assertEquals("Successfully Redirected", ShadowToast.getTextOfLatestToast());
        assertEquals(0, global_class.StoreFlag);
        assertTrue(login.isFinishing());
        assertEquals("http://www.mart.example/?subid=BM1002&promo=SHOP10",
                shadowOf(app()).getNextStartedActivity().getDataString());
    }

    /**
     * A login started by the store is abandoned with back, then a login from the About menu must
     * still lead to MainActivity rather than a store link. The null check turns "nothing started"
     * into a failed equality instead of a NullPointerException.
     */
    @Test
    public void menuLoginAfterAnAbandonedStoreLoginGoesHome() {
        store_details store = launch(store_details.class, storeIntent(1));
        click(store, R.id.go_to_store_btn);
        follow(store).onBackPressed();
        about_us about = launch(about_us.class, new Intent(app(), about_us.class));
        shadowOf(about).clickMenuItem(R.id.Login);
        Activity main = follow(about);
        click(main, R.id.loginMain);
        Activity login = logInAs(follow(main), "ravi@example.com", "ravi123");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /**
     * retrieveOACStr takes email, phone, password and a context and returns the message to show.
     * An already activated account gets only that message. Phone 9800000003 with an empty email
     * registers and starts the mobile activation screen, carrying the phone and the code as
     * extras.
     */
    @Test
    public void newActivationCodeOpensActivation() {
        assertEquals("Your account is already activated. Please login.",
                RetrieveOAC.retrieveOACStr("asha@example.com", "9800000001", "asha123", app()));

        assertEquals("Register Successful!", RetrieveOAC.retrieveOACStr("", "9800000003", "meena123", app()));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals("9800000003", next.getStringExtra("USER_PHONE"));
        // The code from OAC_CODE is typed back in, which activates partner BM1003.
        registerMobNext activate = launch(registerMobNext.class, next);
        ((EditText) activate.findViewById(R.id.oacEtxt)).setText(next.getStringExtra("OAC_CODE"));
        click(activate, R.id.go_to_regMob_activate_btn);
        assertEquals("Activation Successfully completed!!", ShadowToast.getTextOfLatestToast());
        assertEquals("BM1003", global_class.partnerId);
    }

    /**
     * Both screens use a button with the same id. After registration it leads to Login; after a
     * reset it starts MainActivity, which is checked here by class name without launching it.
     */
    @Test
    public void afterRegistrationAndResetScreens() {
        registerNext next = launch(registerNext.class, new Intent(app(), registerNext.class));
        click(next, R.id.go_to_reg_next_btn);
        assertTrue(follow(next) instanceof Login);

        ForgotPasswordNext forgot = launch(ForgotPasswordNext.class, new Intent(app(), ForgotPasswordNext.class));
        click(forgot, R.id.go_to_reg_next_btn);
        assertEquals(MainActivity.class.getName(),
                shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Help in the About menu opens store_webview, whose WebView last loads the FAQ page with
     * partnerid set to the logged-in id.
     */
    @Test
    public void helpShowsTheFaqWithThePartnerId() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        about_us about = launch(about_us.class, new Intent(app(), about_us.class));
        shadowOf(about).clickMenuItem(R.id.Help);
        store_webview web = (store_webview) follow(about);
        assertEquals("https://rewards-app.example/faq.php?app=1&partnerid=BM1001",
                shadowOf((WebView) web.findViewById(R.id.storeWebView)).getLastLoadedUrl());
    }

    /**
     * Each follow(hub) takes the intent started by the click just before it, so every button is
     * checked against the screen it opened. The mobile screen's operator spinner holds 7 entries.
     */
    @Test
    public void hubShowsWalletAndOpensItsScreens() {
        BonRcMain hub = openHub();
        assertEquals("Bonus wallet: Rs 250.00", text(hub, R.id.bonWalletTxt));
        assertEquals("Prepaid bonus: 2", text(hub, R.id.bonPreTxt));
        assertEquals("DTH bonus: 3", text(hub, R.id.bonDthTxt));
        assertEquals("Postpaid bonus: 1", text(hub, R.id.bonPostTxt));

        click(hub, R.id.bonRechargeMobBtn);
        BonRcMobile mobile = (BonRcMobile) follow(hub);
        assertEquals(7, ((Spinner) mobile.findViewById(R.id.spinnerOperator)).getAdapter().getCount());
        click(hub, R.id.bonRechargeDthBtn);
        assertTrue(follow(hub) instanceof BonRcDTH);
        click(hub, R.id.BonTrackOrderBtn);
        assertTrue(follow(hub) instanceof BonTrackOrderMain);
        click(hub, R.id.bonCouponBtn);
        assertTrue(follow(hub) instanceof BonCouponMain);
    }

    /**
     * The order list has two rows, and row 1 is order RC5001. performItemClick bypasses click(),
     * so settle() is called by hand before following to the confirmation screen. That screen shows
     * the order's number, operator, amount, status, message and wallet balance.
     */
    @Test
    public void ordersListAndOneOrder() {
        BonRcMain hub = openHub();
        click(hub, R.id.BonTrackOrderBtn);
        BonTrackOrderMain orders = (BonTrackOrderMain) follow(hub);
        ListView list = (ListView) orders.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Order No:RC5001", ((TextView) row.findViewById(R.id.orderDetNo)).getText().toString());
        assertEquals("Tansaction Successful", ((TextView) row.findViewById(R.id.orderDetStatus)).getText().toString());

        list.performItemClick(row, 1, 1);
        settle();
        BonRcConfirmPayU confirm = (BonRcConfirmPayU) follow(orders);
        assertEquals("Order Id: RC5001", text(confirm, R.id.confirmOrderId));
        assertEquals("Number: 9800000001", text(confirm, R.id.confirmNumber));
        assertEquals("Operator: Airtel", text(confirm, R.id.confirmOperator));
        assertEquals("Amount: 149.00", text(confirm, R.id.confirmAmount));
        assertEquals("Status: SUCCESS", text(confirm, R.id.confirmStatus));
        assertEquals("Recharge of Rs 149.00 for 9800000001 is successful", text(confirm, R.id.confirmMessage));
        assertEquals("Bonus wallet balance: 250.00", text(confirm, R.id.confirmWallet));
    }

    /**
     * BonTrackOrderDetails looks up its orderId extra on launch and reports by toast: a known id
     * gives Successful, and an unknown one gives a message naming the id.
     */
    @Test
    public void oneOrderKnownAndUnknown() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        launch(BonTrackOrderDetails.class, new Intent(app(), BonTrackOrderDetails.class).putExtra("orderId", "RC5002"));
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
        launch(BonTrackOrderDetails.class, new Intent(app(), BonTrackOrderDetails.class).putExtra("orderId", "RC9999"));
        assertEquals("Order RC9999 not found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * There are three coupons. Row 0 shows its code after a Coupon Code: label, plus an expiry
     * date and a message. Row 2 shows the bare code, so rows are laid out in more than one way.
     */
    @Test
    public void couponsList() {
        BonRcMain hub = openHub();
        click(hub, R.id.bonCouponBtn);
        Activity coupons = follow(hub);
        ListView list = (ListView) coupons.findViewById(R.id.Offerlist);
        assertEquals(3, list.getAdapter().getCount());
        View special = list.getAdapter().getView(0, null, list);
        assertEquals("Coupon Code: RC50", ((TextView) special.findViewById(R.id.offerNo)).getText().toString());
        assertEquals("Expiry date: 2099-12-31", ((TextView) special.findViewById(R.id.offerDate)).getText().toString());
        assertTrue(((TextView) special.findViewById(R.id.offerMsg)).getText().toString().startsWith("Rs 50 cashback"));
        View regular = list.getAdapter().getView(2, null, list);
        assertEquals("WELCOME5", ((TextView) regular.findViewById(R.id.offerNo)).getText().toString());
    }
}
