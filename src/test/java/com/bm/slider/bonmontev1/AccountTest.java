/*
 * Covers sign-up, install referral, OTP activation by SMS, by typed code and by email, the
 * dashboard, and shopping upload, each reached through the screens a user would use. Text goes in
 * through type() as id and text pairs, and click() settles background work before assertions.
 * next() pops the last intent an activity started, and follow() launches it. Referrer and SMS
 * broadcasts go to the application, and the main looper is idled so their receivers run before the
 * test continues.
 */
package com.bm.slider.bonmontev1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.bm.slider.bonmontev1.bonmontemain.ActivateMobNext;
import com.bm.slider.bonmontev1.bonmontemain.MainActivity;
import com.bm.slider.bonmontev1.bonmontemain.MainActivityHome;
import com.bm.slider.bonmontev1.bonmontemain.MyDashboard;
import com.bm.slider.bonmontev1.bonmontemain.MyDashboard1;
import com.bm.slider.bonmontev1.bonmontemain.Register;
import com.bm.slider.bonmontev1.bonmontemain.RegisterMain;
import com.bm.slider.bonmontev1.bonmontemain.Splash;
import com.bm.slider.bonmontev1.bonmontemain.UploadBonus;
import com.bm.slider.bonmontev1.bonmontemain.global_class;
import com.bm.slider.bonmontev1.bonmontemain.registerMobNext;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Register, referral, OTP activation (SMS, typed, by email), dashboard and upload. */
public class AccountTest extends AppTestBase {
    /**
     * Broadcasts are sent to this application, and intents not started by the activity under test,
     * such as the one the SMS receiver starts, are read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With the referral radio on yes, registration toasts, and the screen it starts logs in new
     * partner BM1004 and stores the login. The screen that one starts leads on to
     * MainActivityHome.
     */
    @Test
    public void registerOpensLoginAutoWhichLogsInTheNewAccountAndGoesHome() {
        Activity main = launch(RegisterMain.class, new Intent());
        click(main, R.id.signupMain);
        Activity reg = follow(main);
        ((RadioButton) reg.findViewById(R.id.referIdYes)).setChecked(true);
        register(reg, "nina@example.com", "9800000009", "BM1001");
        assertEquals("Registered Successful!", ShadowToast.getTextOfLatestToast());
        Activity auto = follow(reg);
        assertEquals("BM1004", global_class.partnerId);
        assertTrue(global_class.checkLogin(app));
        assertEquals(MainActivityHome.class.getName(), next(follow(auto)));
    }

    /**
     * Empty email and contact are caught first, then an email without a domain suffix. A known
     * email then gets the server's refusal toasted word for word. None of the attempts starts a
     * screen.
     */
    @Test
    public void registerChecksEmailAndPhoneAndToastsTheServerRefusal() {
        Activity reg = launch(Register.class, new Intent());
        register(reg, "", "", "");
        assertEquals("Please enter email/Contact No.", ShadowToast.getTextOfLatestToast());
        register(reg, "nina@example", "9800000009", "");
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
        register(reg, "asha@example.com", "9800000009", "");
        assertEquals("Email asha@example.com is already registered", ShadowToast.getTextOfLatestToast());
        assertNull(next(reg));
    }

    /**
     * After the referrer broadcast, the first MainActivity launch opens RegisterMain and a second
     * one goes straight home, so the redirect happens once. Register then shows BM1001 as
     * referral, with the radio and its label INVISIBLE.
     */
    @Test
    public void installReferrerOpensRegisterOnceWithTheReferralFilledIn() {
        referrer("BM1001");
        Activity regMain = follow(launch(MainActivity.class, new Intent()));
        assertTrue(regMain instanceof RegisterMain);
        assertEquals(MainActivityHome.class.getName(), next(launch(MainActivity.class, new Intent())));
        click(regMain, R.id.signupMain);
        Activity reg = follow(regMain);
        assertEquals("BM1001", text(reg, R.id.refer_id));
        assertEquals(View.INVISIBLE, reg.findViewById(R.id.referIdRadio).getVisibility());
        assertEquals(View.INVISIBLE, reg.findViewById(R.id.referIdTxt).getVisibility());
    }

    /**
     * A referrer without the BM prefix does not redirect to sign-up, and neither does a broadcast
     * with no referrer extra.
     */
    @Test
    public void referrerWithoutTheBMPrefixIsIgnored() {
        referrer("utm_source=google-play");
        referrer(null);
        assertEquals(MainActivityHome.class.getName(), next(launch(MainActivity.class, new Intent())));
    }

    /**
     * The OAC_CODE from registration is sent back inside an SMS. The intent the receiver starts
     * carries it as USER_OAC, so launching registerMobNext with that intent activates BM1004 with
     * nothing typed.
     */
    @Test
    public void otpSmsAfterRegisteringActivatesTheAccountAndLogsIn() throws Exception {
        Activity reg = launch(Register.class, new Intent());
        register(reg, "nina@example.com", "9800000009", "");
        String code = shadowOf(reg).getNextStartedActivity().getStringExtra("OAC_CODE");
        sms("BH-BONMON", "Your OTP " + code + " for RewardsApp");
        Intent otp = shadowOf(app).getNextStartedActivity();
        assertEquals(code, otp.getStringExtra("USER_OAC"));
        Activity mob = launch(registerMobNext.class, otp);
        assertEquals("Activation Successfully completed!!", ShadowToast.getTextOfLatestToast());
        assertEquals("BM1004", global_class.partnerId);
        assertEquals(MainActivity.class.getName(), next(mob));
    }

    /**
     * A different sender, a message with no OTP, and OTP as the last word all start nothing.
     * Senders BH-BONMON and DM-BONMON both pass. In "OTP:482913." the colon and the trailing
     * period are dropped, leaving 482913.
     */
    @Test
    public void smsReaderTakesOnlyTheWordAfterOtpFromBonmonteSenders() throws Exception {
        sms("AD-OFFERS", "Your OTP 111111 for shopping");
        sms("BH-BONMON", "Welcome to RewardsApp");
        sms("BH-BONMON", "Your code is in the next OTP");
        assertNull(shadowOf(app).getNextStartedActivity());
        sms("DM-BONMON", "OTP:482913. Do not share it");
        assertEquals("482913", shadowOf(app).getNextStartedActivity().getStringExtra("USER_OAC"));
    }

    @Test
    public void typedCodeActivatesTheAccountAndGoesHome() {
        Activity mob = launch(registerMobNext.class,
                new Intent().putExtra("USER_NAME", "meena@example.com").putExtra("USER_PHONE", "9800000003"));
        type(mob, R.id.oacEtxt, "482913");
        click(mob, R.id.go_to_regMob_activate_btn);
        assertEquals("Activation Successfully completed!!", ShadowToast.getTextOfLatestToast());
        assertEquals("BM1003", global_class.partnerId);
        assertEquals(MainActivityHome.class.getName(), next(follow(mob)));
    }

    /**
     * Email and code are typed into ActivateMobNext's own fields rather than passed as extras, and
     * success starts MainActivity directly.
     */
    @Test
    public void emailAndCodeActivateTheAccount() {
        Activity act = launch(ActivateMobNext.class, new Intent());
        type(act, R.id.regEmailEtxt, "meena@example.com", R.id.regOacEtxt, "482913");
        click(act, R.id.regActivateBtn);
        assertEquals("Activation Successfully completed!!", ShadowToast.getTextOfLatestToast());
        assertEquals("BM1003", global_class.partnerId);
        assertEquals(MainActivity.class.getName(), next(act));
    }

    /**
     * Both activation screens toast the server's message for a wrong code, stay logged out and
     * start nothing.
     */
    @Test
    public void wrongCodeToastsTheServerMessageAndStaysLoggedOut() {
        Activity mob = launch(registerMobNext.class,
                new Intent().putExtra("USER_NAME", "").putExtra("USER_PHONE", "9800000003"));
        type(mob, R.id.oacEtxt, "000000");
        click(mob, R.id.go_to_regMob_activate_btn);
        assertEquals("Invalid activation code", ShadowToast.getTextOfLatestToast());
        Activity act = launch(ActivateMobNext.class, new Intent());
        type(act, R.id.regEmailEtxt, "meena@example.com", R.id.regOacEtxt, "000000");
        click(act, R.id.regActivateBtn);
        assertEquals("Invalid activation code", ShadowToast.getTextOfLatestToast());
        assertEquals(0, global_class.loginOkRAM);
        assertNull(next(act));
    }

    /**
     * Nine fields are joined by spaces. In every dashboard test the balance equals total minus
     * paid: 200.00 − 100.00 = 100.00, with the actualized 160.00 left out.
     */
    @Test
    public void dashboardMenuShowsTheTotalsAndBalance() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        assertEquals("BM1001 2 1 2 3 200.00 160.00 100.00 100.00", texts(dashboard(), R.id.t_partnerid, R.id.t_partner,
                R.id.t_ipartner, R.id.t_shoping, R.id.t_shoping_uploads, R.id.t_bonus, R.id.t_actual_bonus,
                R.id.bonus_paid, R.id.balance));
    }

    /**
     * Empty and "null" bonus extras show as 0, giving a balance of 0.00. In the second launch,
     * 200.00 − 100.00 gives 100.00.
     */
    @Test
    public void dashboardShowsZeroForEmptyOrNullBonuses() {
        Activity d = launch(MyDashboard1.class, new Intent().putExtra("totalBonus", "")
                .putExtra("actualizedBonus", "null").putExtra("paidBonus", "null"));
        assertEquals("0 0 0 0.00", texts(d, R.id.t_bonus, R.id.t_actual_bonus, R.id.bonus_paid, R.id.balance));
        d = launch(MyDashboard1.class, new Intent().putExtra("totalBonus", "200.00")
                .putExtra("actualizedBonus", "").putExtra("paidBonus", "100.00"));
        assertEquals("200.00 0 100.00 100.00", texts(d, R.id.t_bonus, R.id.t_actual_bonus, R.id.bonus_paid, R.id.balance));
    }

    @Test
    public void dashboardRestoringAStoredLoginOnlyGoesHome() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        global_class.loginOkRAM = 0; // as in a new process: stored, not yet in memory
        Activity d = launch(MyDashboard.class, new Intent());
        assertEquals(MainActivity.class.getName(), next(d));
        // A second next() returning null shows MainActivity was the only screen started.
        assertNull(next(d));
    }

    @Test
    public void dashboardWithTheServerDownSaysSo() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        StubServer.stop(); // the next test's setup starts it again
        Activity d = launch(MyDashboard.class, new Intent());
        assertEquals("Connection Timed Out", ShadowToast.getTextOfLatestToast());
        assertNull(next(d));
    }

    /**
     * One upload raises the uploads count from 3 to 4 and the total bonus from 200.00 to 250.00.
     * The balance becomes 250.00 − 100.00 = 150.00.
     */
    @Test
    public void uploadFromTheMenuIsToastedAndCountsInTheDashboard() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        upload("Croma", "CRO-77");
        assertEquals("Shopping uploaded. A bonus of Rs 50.00 will be credited after validation.",
                ShadowToast.getTextOfLatestToast());
        assertEquals("4 250.00 150.00", texts(dashboard(), R.id.t_shoping_uploads, R.id.t_bonus, R.id.balance));
    }

    /**
     * The store spinner omits BonRecharge, and an invoice the account already uploaded is refused
     * with a toast.
     */
    @Test
    public void uploadSpinnerLeavesOutCategoryTwoAndAKnownInvoiceIsRefused() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        Activity up = upload("Amazon", "AMZ-1001");
        assertFalse(stores(up).contains("BonRecharge"));
        assertEquals("Invoice AMZ-1001 of Amazon is already uploaded", ShadowToast.getTextOfLatestToast());
        assertNull(next(up));
    }

    @Test
    public void uploadWithNoStoresToastsTheServerRefusal() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        Activity up = launch(UploadBonus.class, new Intent()); // before any launch wrote the store files
        type(up, R.id.invoiceNumEtxt, "CRO-78", R.id.invoiceAmtEtxt, "1000");
        click(up, R.id.uploadShoppingBtn);
        assertEquals("Please enter the store and the invoice number", ShadowToast.getTextOfLatestToast());
    }

    private void register(Activity reg, String email, String phone, String referral) {
        type(reg, R.id.username, "Nina Das", R.id.password, "nina123", R.id.email, email, R.id.contact, phone,
                R.id.refer_id, referral);
        click(reg, R.id.register);
    }

    /**
     * In the null case the value goes under utm, so the broadcast has no referrer extra at all.
     * Idling delivers the broadcast before returning.
     */
    private void referrer(String id) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra(id == null ? "utm" : "referrer", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers an SMS-DELIVER pdu (3gpp, GSM 7-bit, alphanumeric sender) as the phone does. */
    private void sms(String from, String text) throws Exception {
        byte[] sender = GsmAlphabet.stringToGsm7BitPacked(from);
        byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The header is fixed except for a length field derived from the first byte of the packed
        // sender. Only the bytes after that first byte are copied next.
        pdu.write(new byte[] {0, 4, (byte) ((sender[0] * 7 + 3) / 4), (byte) 0xD0});
        pdu.write(sender, 1, sender.length - 1);
        pdu.write(new byte[] {0, 0, 0x42, 0x50, 0x10, 0x21, 0x43, 0x65, 0});
        pdu.write(body);
        // The pdu is sent as a one-element pdus array with format 3gpp, as the system broadcast
        // has it.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity dashboard() {
        Activity home = launch(MainActivityHome.class, new Intent());
        shadowOf(home).clickMenuItem(R.id.my_dashboard);
        // The menu item's screen starts another one, and that second screen is the dashboard the
        // tests read.
        return follow(follow(home));
    }

    /** Opens Upload from the home menu after Splash has written the category files, and uploads. */
    private Activity upload(String store, String invoice) {
        shadowOf(launch(Splash.class, new Intent())).getNextStartedActivity(); // its MainActivity
        Activity home = launch(MainActivityHome.class, new Intent());
        shadowOf(home).clickMenuItem(R.id.upload_bonus);
        Activity up = follow(home);
        ((Spinner) up.findViewById(R.id.spinnerArray)).setSelection(stores(up).indexOf(store));
        type(up, R.id.invoiceNumEtxt, invoice, R.id.invoiceAmtEtxt, "1000", R.id.itemNumExt, "Watch");
        click(up, R.id.uploadShoppingBtn);
        return up;
    }

    private List<String> stores(Activity up) {
        Spinner s = up.findViewById(R.id.spinnerArray);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            names.add((String) s.getItemAtPosition(i));
        }
        return names;
    }

    /**
     * Expects id and text pairs in turn; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private void type(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The first text gets no leading space, so four fields read, for example, "0 0 0 0.00".
     */
    private String texts(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() == 0 ? "" : " ").append(text(a, id));
        }
        return sb.toString();
    }

    /** The class of the activity that the given one started last, or null. */
    private String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next one
        // or null.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }
}
