/*
 * Robolectric tests for a home tile's store grid, a store's detail screen with its Go to store
 * button, and the screen for a store that is not available. The helpers chain launchApp, a tile
 * click and follow, then find the grid inside the fragment tagged ImageGridActivity; most tests
 * start from the Fashion grid behind tile 1. tapStore scans the cells laid out on screen by store
 * name and opens the first match. Thumbnails are read back as bitmaps so the tests can check their
 * size and that the detail screen reuses the grid's bitmap object.
 */
package com.bm.slider.bonmontev1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.slider.bonmontev1.bonmontemain.BonRcMain;
import com.bm.slider.bonmontev1.bonmontemain.Login;
import com.bm.slider.bonmontev1.bonmontemain.MainActivityHome;
import com.bm.slider.bonmontev1.displayingbitmaps.ui.ImageGridActivity;
import com.bm.slider.bonmontev1.displayingbitmaps.ui.StoreDetailActivity;
import com.bm.slider.bonmontev1.displayingbitmaps.ui.StoreNotAvailable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A home tile's store grid, a store's detail with Go to store, a store not available. */
@Config(qualifiers = "w480dp-h1600dp")
public class StoreGridTest extends AppTestBase {

    private ImageGridActivity openFashionGrid() {
        return openGrid(1);
    }

    /** Launches the app to home and taps the given category tile. */
    private ImageGridActivity openGrid(int tile) {
        MainActivityHome screen = launchApp();
        ((GridView) screen.findViewById(R.id.grid)).getChildAt(tile).performClick();
        // The tile's click starts the grid; follow's result is cast, so a click that opens another
        // screen fails with ClassCastException.
        return (ImageGridActivity) follow(screen);
    }

    private static GridView storeGrid(ImageGridActivity activity) {
        // The store grid sits in a fragment found by tag, not in the activity's own layout, so the
        // fragment and its view must already exist when this runs.
        return (GridView) activity.getSupportFragmentManager().findFragmentByTag("ImageGridActivity")
                .getView().findViewById(R.id.gridView);
    }

    /** Taps the store of the given name in the Fashion grid and opens the screen it starts. */
    private Activity tapStore(String name) {
        ImageGridActivity grid = openFashionGrid();
        GridView cells = storeGrid(grid);
        // Only the attached children are scanned, so the store must be among the cells laid out at
        // this screen size.
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (name.equals(text(cells.getChildAt(i), R.id.store_grid_name))) {
                // The cell index i is passed as both position and id.
                cells.performItemClick(cells.getChildAt(i), i, i);
                return follow(grid);
            }
        }
        // Reached only when no attached cell shows that name.
        throw new AssertionError("no store " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Bitmap shown(View parent, int id) {
        Drawable d = ((ImageView) parent.findViewById(id)).getDrawable();
        // Exact class check: a BitmapDrawable subclass or any other drawable yields null, so an
        // image that is not a plain BitmapDrawable fails the width checks.
        return d.getClass() == BitmapDrawable.class ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void homeTileShowsCategoryStoresWithFetchedThumbnails() {
        GridView cells = storeGrid(openFashionGrid());
        List<String> cellTexts = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            // Each cell's name and bonus are joined with a space for the list compared below, and
            // every cell's picture must be 16 pixels wide.
            cellTexts.add(text(cell, R.id.store_grid_name) + " " + text(cell, R.id.store_grid_bonus));
            assertEquals(16, shown(cell, R.id.store_grid_image).getWidth()); // the stand-in's 16x16 PNG
        }
        // Jabong (AF 0) is left out; Amazon's new bonus and Zivame come from the launch's server delta.
        assertEquals(Arrays.asList("Amazon 7% Cashback+ Referral", "Myntra 8% Cashback", "Koovs 4% Cashback",
                "Zivame 9% Cashback+ Referral"),
                cellTexts);
    }

    @Test
    public void gridLeftBeforeItsThumbnailsArriveLoadsThemOnReturn() {
        MainActivityHome screen = launchApp();
        ((GridView) screen.findViewById(R.id.grid)).getChildAt(1).performClick();
        // Built with a controller so the grid can be paused while its thumbnail loads are queued
        // and resumed later.
        ActivityController<ImageGridActivity> grid =
                Robolectric.buildActivity(ImageGridActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle(); // the cells are laid out and their loads queued
        grid.pause();
        settle(); // the loads end without a picture while the grid is away
        grid.resume();
        settle();
        // After resume the first cell must show its bitmap even though its load ended while the
        // grid was paused.
        assertEquals(16, shown(storeGrid(grid.get()).getChildAt(0), R.id.store_grid_image).getWidth());
    }

    @Test
    public void storeDetailTakesTheGridsImageFromTheCache() {
        ImageGridActivity grid = openFashionGrid();
        // Cell 1's bitmap is kept so the detail screen's image can be compared against it by
        // identity.
        Bitmap thumb = shown(storeGrid(grid).getChildAt(1), R.id.store_grid_image);
        storeGrid(grid).performItemClick(storeGrid(grid).getChildAt(1), 1, 1);
        Activity detail = follow(grid);
        assertTrue(detail instanceof StoreDetailActivity);
        // The bonus text is compared with its leading spaces.
        assertEquals("   Bonus: 8% Cashback", text(detail.getWindow().getDecorView(), R.id.store_details_bonus));
        // assertSame requires the very same Bitmap object, so the detail must reuse the grid's
        // image instead of decoding a new one.
        assertSame(thumb, shown(detail.getWindow().getDecorView(), R.id.store_details_image));
    }

    @Test
    public void goToStoreLoggedInOpensTheStoreLink() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        // Logged in, the button must start a VIEW intent on the store's link with the partner id
        // as subid, from the application context, and toast Successfully Redirected.
        Activity detail = tapStore("Myntra");
        detail.findViewById(R.id.go_to_store_btn).performClick();
        settle();
        Intent view = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.myntra.example/?subid=BM1001", view.getDataString());
        assertEquals("Successfully Redirected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goToStoreLoggedOutLogsInThenOpensTheStoreLink() {
        Activity detail = tapStore("Myntra");
        ((TextView) detail.findViewById(R.id.promCode)).setText("SHOP10");
        detail.findViewById(R.id.go_to_store_btn).performClick();
        // Logged out, the button opens Login first; after logging in, the same link is opened, now
        // with the promo code typed on the detail screen appended.
        Activity login = follow(detail);
        assertTrue(login instanceof Login);
        ((TextView) login.findViewById(R.id.loginUserName)).setText("asha@example.com");
        ((TextView) login.findViewById(R.id.loginPassword)).setText("asha123");
        login.findViewById(R.id.loginBtn).performClick();
        settle();
        Intent view = shadowOf(login.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.myntra.example/?subid=BM1001&promo=SHOP10", view.getDataString());
        assertEquals("Successfully Redirected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bonRechargeStoreOpensTheRechargeHub() {
        ImageGridActivity grid = openGrid(2); // Recharge and Bills
        storeGrid(grid).performItemClick(storeGrid(grid).getChildAt(0), 0, 0); // BonRecharge
        Activity detail = follow(grid);
        // This store's detail screen starts the recharge hub instead of opening a store link.
        assertEquals(BonRcMain.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goToStoreToastsEachOutcome() {
        logIn("BM1001", "Asha Rao", "asha@example.com");
        Activity detail = tapStore("Amazon");
        // Each promo code is paired with the toast it must produce; the intent started by the
        // first case is the one read back below.
        String[][] cases = {{"SHOP10", "Successfully Redirected"}, {"NOPE", "Invalid Promo code"}};
        for (String[] c : cases) {
            ((TextView) detail.findViewById(R.id.promCode)).setText(c[0]);
            detail.findViewById(R.id.go_to_store_btn).performClick();
            settle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // the link is made from the store's URL, which the launch's server delta changed
        assertEquals("http://www.amazon.example/fashion/?subid=BM1001&promo=SHOP10",
                shadowOf(detail.getApplication()).getNextStartedActivity().getDataString());
        logIn("BM9999", "Nobody", "nobody@example.com"); // the server knows no such partner
        ((TextView) detail.findViewById(R.id.promCode)).setText("");
        detail.findViewById(R.id.go_to_store_btn).performClick();
        settle();
        assertEquals("Failed to connect to Store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockedStoreOpensStoreNotAvailable() {
        // A blocked store opens StoreNotAvailable, which still shows the store's description, a
        // text starting with the apology and the 16-pixel-wide thumbnail.
        Activity screen = tapStore("Koovs");
        assertTrue(screen instanceof StoreNotAvailable);
        View root = screen.getWindow().getDecorView();
        assertEquals("Shop at Koovs and earn 4% on every order.", text(root, R.id.store_details_text));
        assertTrue(text(root, R.id.store_bonus_status).startsWith("Sorry for inconvenience."));
        assertEquals(16, shown(root, R.id.store_details_image).getWidth());
    }
}
