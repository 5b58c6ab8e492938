/*
 * Robolectric tests that drive the app from its launch to the home screen, checking what the
 * launch writes to storage and what home then shows. The file and asset helpers parse the same
 * category data from the app's files directory and from the bundled assets, so a test can compare
 * what a launch stored against the shipped copy. The menu helpers rebuild the options menu and
 * follow the activity a menu item starts. Every test launches through launchApp, some after logIn,
 * and several launch twice to see what a second run keeps or changes. StubServer is the backend
 * these launches reach; the one test that stops it restarts it in a finally block.
 */
package com.bm.slider.bonmontev1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bm.slider.bonmontev1.bonmontemain.MainActivity;
import com.bm.slider.bonmontev1.bonmontemain.MainActivityHome;
import com.bm.slider.bonmontev1.bonmontemain.MyDashboard;
import com.bm.slider.bonmontev1.bonmontemain.LoginMain;
import com.bm.slider.bonmontev1.bonmontemain.RegisterMain;
import com.bm.slider.bonmontev1.bonmontemain.Splash;
import com.bm.slider.bonmontev1.bonmontemain.UploadBonus;
import com.bm.slider.bonmontev1.bonmontemain.about_us;
import com.bm.slider.bonmontev1.bonmontemain.global_class;
import com.bm.slider.bonmontev1.bonmontemain.read_file;
import com.bm.slider.bonmontev1.bonmontemain.store_webview;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Launch from Splash with its store refresh, the home screen, the upgrade offer and the options menu. */
public class LaunchAndHomeTest extends AppTestBase {

    /**
     * Returns the Robolectric application; it is the context passed to every file, asset and
     * global_class call below.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app from Splash through MainActivity to home, and stops the slider's timer. */
    private static JSONObject file(String name) throws Exception {
        // Reads the whole file as UTF-8 and parses it as one JSON object; a missing file makes
        // Files.readAllBytes throw, which fails the test instead of yielding empty data.
        return new JSONObject(new String(Files.readAllBytes(new File(app().getFilesDir(), name).toPath()), StandardCharsets.UTF_8));
    }

    private static JSONObject asset(String name) throws Exception {
        // Parses the bundled asset through the app's own read_file helper, so both sides of a
        // file-versus-asset comparison go through org.json and compare by toString.
        return new JSONObject(read_file.readAssetText(name, app()));
    }

    private static String text(View v, int id) {
        // With View.NO_ID the given view must itself be the TextView; otherwise the child with
        // that id is looked up, and a missing child ends in a NullPointerException.
        return ((TextView) (id == View.NO_ID ? v : v.findViewById(id))).getText().toString();
    }

    /** The menu as the activity builds it. */
    private static Menu menu(Activity a) {
        // The shadow hands back the menu built at creation; calling onPrepareOptionsMenu again
        // applies whatever the activity changes in that step, so titles and items match what a
        // user would see.
        Menu menu = shadowOf(a).getOptionsMenu();
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Chooses the menu item and returns the screen it opens. */
    private Activity choose(Activity a, int id) {
        // clickMenuItem dispatches the item to the activity; settle() runs before follow() so the
        // started activity can be picked up, and stopSlider is applied to whatever screen follow
        // returns.
        shadowOf(a).clickMenuItem(id);
        settle();
        return stopSlider(follow(a));
    }

    /** Amazon, already in category 1, is changed in place; Zivame is appended. */
    private static void assertFashionMerged() throws Exception {
        // Expects five stores after the merge: the store already in slot 1 keeps that slot with
        // its B1, U1 and IM1 values replaced, slot 2 is unchanged, and the new store is appended
        // as slot 5 with every field set.
        JSONObject fashion = file("category_1.txt");
        assertEquals(5, fashion.getInt("totalstore"));
        assertEquals("Amazon", fashion.getString("N1"));
        assertEquals("7% Cashback+ Referral", fashion.getString("B1"));
        assertEquals("http://www.amazon.example/fashion/", fashion.getString("U1"));
        assertEquals("http://store-app.example/images/amazon.png", fashion.getString("IM1"));
        assertEquals("Myntra", fashion.getString("N2"));
        assertEquals("Zivame", fashion.getString("N5"));
        assertEquals("9% Cashback+ Referral", fashion.getString("B5"));
        assertEquals("Shop at Zivame and earn 9% on every order.", fashion.getString("D5"));
        assertEquals("0", fashion.getString("BF5"));
        assertEquals("1", fashion.getString("AF5"));
        assertEquals("0", fashion.getString("OF5"));
        assertEquals("http://store-app.example/images/zivame.png", fashion.getString("IM5"));
    }

    @Test
    public void firstLaunchSeedsAndMergesStoresLaterLaunchChangesNothing() throws Exception {
        // First launch with the server up: category 1 must show the merge, category 3 must equal
        // its shipped asset, and the stored store version must read 2.
        launchApp();
        assertFashionMerged();
        assertEquals(asset("category_3.txt").toString(), file("category_3.txt").toString());
        assertEquals(2, global_class.getStoreVersion(app()));

        // Snapshot of category 1 as the first launch left it; the second launch must leave its
        // text identical.
        String fashion = file("category_1.txt").toString();
        launchApp();
        assertEquals(fashion, file("category_1.txt").toString());
    }

    // Splash's other branches: no server on the first run, then a later run with changed stores.
    @Test
    public void withoutServerFilesComeFromAssetsAndNextLaunchMerges() throws Exception {
        // With the server stopped, the first launch must store category 1 exactly as the asset has
        // it, with nothing merged.
        StubServer.stop();
        try {
            launchApp();
            assertEquals(asset("category_1.txt").toString(), file("category_1.txt").toString());
        } finally {
            // Restarted in finally so a failed assertion cannot leave the server down for the
            // launch below or for later tests.
            StubServer.start();
        }
        // This second launch has the server again and must produce the same merged category 1 as a
        // first launch with the server does.
        launchApp();
        assertFashionMerged();
    }

    @Test
    public void homeShowsSlidesAdLineAndTiles() throws Exception {
        // addStr is static and survives between tests in the same JVM, so it is cleared before the
        // launch.
        global_class.addStr = "";
        MainActivityHome home = launchApp();
        // No dialog may show here; the upgrade offer appears only in the test that sets a newer
        // server app version first.
        assertNull(ShadowDialog.getLatestDialog());

        // The slider's ViewPager holds the attached slides; collecting names into a set absorbs
        // any slide that appears more than once among its children.
        ViewGroup pager = home.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        Set<String> slides = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View slide = pager.getChildAt(i);
            String name = text(slide, com.daimajia.slider.library.R.id.description);
            slides.add(name);
            // Each slide's click must toast that slide's own description, checked right after the
            // click.
            slide.performClick();
            assertEquals(name, ShadowToast.getTextOfLatestToast());
        }
        // Set.of ignores order, so the check holds whichever slide sits at each child index.
        assertEquals(Set.of("SHOP & EARN", "SAVE ON HOTEL & TRAVEL"), slides);

        GridView ads = home.findViewById(R.id.grid1);
        // One ad entry is expected; its view is taken straight from the adapter, so the check does
        // not depend on the grid having been laid out.
        assertEquals(1, ads.getAdapter().getCount());
        assertEquals("Earn up to 10% cashback at 100+ stores. Recharge with your bonus wallet!",
                text(ads.getAdapter().getView(0, null, ads), R.id.home_add_text));

        GridView tiles = home.findViewById(R.id.grid);
        // Tile i must show categorynameN and categorybonusN from home_details with N = i + 1, so
        // tile 0 reads categoryname1 and tile 15 reads categoryname16.
        JSONObject details = asset("home_details.txt");
        assertEquals(16, tiles.getAdapter().getCount());
        for (int i = 0; i < 16; i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            assertEquals(details.getString("categoryname" + (i + 1)), text(tile, R.id.home_textView1));
            assertEquals(details.getString("categorybonus" + (i + 1)), text(tile, R.id.home_textView2));
        }
    }

    @Test
    public void newerServerVersionOffersUpgrade() {
        // The server is set to report 1.3.0, and the launch must then show an AlertDialog whose
        // message starts with Newer version.
        StubServer.setAppVersion("1.3.0");
        MainActivityHome home = launchApp();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("Newer version"));
        // The positive button must start an ACTION_VIEW on the market URI for this package and
        // dismiss the dialog.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.bm.slider.bonmontev1", market.getDataString());
        assertFalse(offer.isShowing());

        // A fresh launch shows the offer again; the negative button must only dismiss it and start
        // nothing.
        home = launchApp();
        offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(offer.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void loggedOutMenuOpensLoginRegisterAndHome() {
        MainActivityHome home = launchApp();
        Menu menu = menu(home);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // Logged out, the menu lists Login and Register twice and then Home; the two arrays below
        // pair each of the five item ids with the activity it must open, index by index.
        assertEquals(List.of("Login", "Register", "Login", "Register", "Home"), titles);
        int[] items = {R.id.action_login, R.id.action_regi, R.id.Login, R.id.Register, R.id.Home_login_back};
        Class<?>[] screens = {LoginMain.class, RegisterMain.class, LoginMain.class, RegisterMain.class, MainActivity.class};
        for (int i = 0; i < items.length; i++) {
            // choose() returns the opened screen, so item i is checked against screens[i].
            assertEquals(screens[i], choose(home, items[i]).getClass());
        }
    }

    @Test
    public void loggedInMenuWelcomesAndOpensItsScreens() {
        // Logging in before the launch makes home build its logged-in menu.
        logIn("BM1001", "Asha Rao", "asha@example.com");
        MainActivityHome home = launchApp();
        Menu menu = menu(home);
        // The viewusername item's action view must read Welcome followed by the partner's name.
        assertEquals("Welcome Asha Rao", ((TextView) menu.findItem(R.id.viewusername).getActionView()).getText().toString());
        List<String> titles = new ArrayList<>();
        // Index 0 is left out of the title list; the items from index 1 on must be these seven, in
        // this order.
        for (int i = 1; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(List.of("My Dashboard", "Upload", "Invite", "About us", "Help", "Logout", "Home"), titles);
        // Only four items are followed to a screen here; Invite, About us and Logout are checked
        // in the tests below.
        int[] items = {R.id.my_dashboard, R.id.upload_bonus, R.id.Help, R.id.Home_back};
        Class<?>[] screens = {MyDashboard.class, UploadBonus.class, store_webview.class, MainActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], choose(home, items[i]).getClass());
        }
    }

    @Test
    public void inviteSharesReferralLink() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        MainActivityHome home = launchApp();
        // Invite must start an ACTION_CHOOSER whose EXTRA_INTENT is an ACTION_SEND; its text must
        // hold the referrer query with the partner id, ending that line.
        shadowOf(home).clickMenuItem(R.id.invite_friend);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/mobileapp/playstore.php?referrer=BM1001\n"));
    }

    @Test
    public void aboutUsOpensAndLogoutReturnsHomeLoggedOut() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        MainActivityHome home = launchApp();
        Activity about = choose(home, R.id.AboutUs);
        assertTrue(about instanceof about_us);
        // The walk assumes about_us's content root's first child is a group whose own first child
        // is the TextView holding about_text; another nesting breaks this lookup.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_text), text(((ViewGroup) scroll.getChildAt(0)).getChildAt(0), View.NO_ID));

        // LogOut chosen from the about screen must open MainActivity and clear both the login flag
        // and the partner id.
        Activity main = choose(about, R.id.LogOut);
        assertTrue(main instanceof MainActivity);
        assertFalse(global_class.checkLogin(app()));
        assertEquals("", global_class.getPartnerId(app()));
        // Following MainActivity reaches home again, which must now offer the logged-out
        // action_login item.
        home = (MainActivityHome) stopSlider(follow(main));
        assertTrue(menu(home).findItem(R.id.action_login) != null);
    }
}
