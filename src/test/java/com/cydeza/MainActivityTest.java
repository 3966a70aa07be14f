/*
 * Robolectric tests of how the app starts, how the Setup popup sizes and saves the cellar in
 * fileWinCellar.dat, and how a later start reloads that file. The class also holds static helpers
 * that the cellar and add-wine tests import to drive the same screens. Most helpers either act on
 * a view and then run the main looper, or read the newest popup or the current navigation
 * destination. Because MainActivity.myCellar is static, a second start() in the same test acts as
 * an app restart that reloads whatever the first activity saved.
 */
package com.cydeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** The app as Robolectric starts it, and the helpers the other tests drive it with. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes a new activity through create, start, resume and visible, so each call gives a
     * fresh instance that runs the start-up code again.
     */
    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks that post work, such as tab switches and dialog button handlers, only take effect
     * once the queued main-looper tasks run, so helpers call this before tests assert.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the most recent popup is returned, so tests compare it with an earlier one to prove
     * that a new popup opened.
     */
    public static PopupWindow latestPopup(MainActivity activity) {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    /** The Setup item's views in the action bar. */
    static ArrayList<View> setupItems(MainActivity activity) {
        ArrayList<View> items = new ArrayList<>();
        // This collects every view whose text contains "Setup", and the start test expects exactly
        // one.
        activity.getWindow().getDecorView().findViewsWithText(items, "Setup", View.FIND_VIEWS_WITH_TEXT);
        return items;
    }

    public static View openSetup(MainActivity activity) {
        // There is no idle between the click and the read, so this relies on the click showing the
        // popup at once.
        setupItems(activity).get(0).performClick();
        return latestPopup(activity).getContentView();
    }

    public static void fillSetup(View popup, String columns, String rows) {
        ((EditText) popup.findViewById(R.id.EditTextColumns)).setText(columns);
        ((EditText) popup.findViewById(R.id.EditTextRows)).setText(rows);
        // The button with id ButtonSendFeedback acts as the popup's confirm button. An empty field
        // leaves the popup open, as the empty-field test shows.
        popup.findViewById(R.id.ButtonSendFeedback).performClick();
        idle();
    }

    public static int destination(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** The cell button at a 0-based row index and position in that row. */
    public static ImageButton cell(MainActivity activity, int row, int position) {
        // Each child of the grid is one row's LinearLayout of ImageButtons. For example,
        // cell(activity, 1, 2) is the third button of the second row, which the form shows as Row
        // 2, Column 3.
        LinearLayout grid = activity.findViewById(R.id.layout_main_cellar);
        return (ImageButton) ((LinearLayout) grid.getChildAt(row)).getChildAt(position);
    }

    @Test
    public void startShowsSetupTabsAndEmptyCellar() {
        MainActivity activity = start();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(1, setupItems(activity).size());
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        assertEquals("Home", navView.getMenu().getItem(0).getTitle());
        assertEquals("Cellar", navView.getMenu().getItem(1).getTitle());
        assertEquals("Add wine", navView.getMenu().getItem(2).getTitle());
        assertEquals(R.id.navigation_home, destination(activity));
        // Each Robolectric test starts with an empty files directory, so no save exists yet and
        // the cellar has zero rows.
        assertEquals(0, MainActivity.myCellar.getCellar().size());
        // The setup alert only appears once a saved cellar turns out to be empty (see the next
        // test), not on a first start.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedEmptyCellarAsksForSetupOnHomeTab() {
        // A 0 x 0 setup writes a save file with no cells, so the start that follows loads an empty
        // cellar and shows the alert.
        fillSetup(openSetup(start()), "0", "0");
        MainActivity activity = start();
        assertEquals(R.id.navigation_home, destination(activity));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        PopupWindow before = latestPopup(activity);
        // The alert's neutral button opens a Setup popup, and the popup that was latest before the
        // click is kept so the new one can be told apart.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(alert.isShowing());
        assertNotSame(before, latestPopup(activity));
        assertTrue(latestPopup(activity).isShowing());
    }

    @Test
    public void setupSavesNewCellarAndShowsIt() {
        MainActivity activity = start();
        View popup = openSetup(activity);
        String recommendation = ((TextView) popup.findViewById(R.id.text_setup_recommendation)).getText().toString();
        // Passing the text as the message makes a failed match print what was actually shown.
        assertTrue(recommendation, recommendation.matches("Recommended size: \\d+ X \\d+"));
        // Three columns and two rows give two row layouts of three buttons each, as checked below.
        fillSetup(popup, "3", "2");

        assertFalse(latestPopup(activity).isShowing());
        assertTrue(new File(activity.getFilesDir(), "fileWinCellar.dat").exists());
        assertEquals(R.id.navigation_dashboard, destination(activity));
        LinearLayout grid = activity.findViewById(R.id.layout_main_cellar);
        assertEquals(2, grid.getChildCount());
        assertEquals(3, ((LinearLayout) grid.getChildAt(1)).getChildCount());
        // A filled cellar warns instead of recommending.
        TextView text = openSetup(activity).findViewById(R.id.text_setup_recommendation);
        // Once a cellar has cells, a second Setup shows this warning string instead of a
        // recommended size.
        assertEquals(activity.getString(R.string.setup_popup_varning_new_cellar), text.getText().toString());
    }

    @Test
    public void setupWithEmptyFieldOrBackgroundTouchChangesNothing() {
        MainActivity activity = start();
        View popup = openSetup(activity);
        fillSetup(popup, "3", "");
        assertTrue(latestPopup(activity).isShowing());
        assertEquals(0, MainActivity.myCellar.getCellar().size());

        // An ACTION_DOWN at (1, 1) on the popup's content counts as a touch on the background and
        // dismisses the popup without saving.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(latestPopup(activity).isShowing());
        assertEquals(0, MainActivity.myCellar.getCellar().size());
        assertFalse(new File(activity.getFilesDir(), "fileWinCellar.dat").exists());
    }

    @Test
    public void restartLoadsSavedCellarWithBottles() {
        fillSetup(openSetup(start()), "3", "2");
        // addNewBottle takes the row index and then the position, while findBottle takes the
        // position and then the row, so this Rioja is read back below as findBottle(2, 1).
        MainActivity.myCellar.addNewBottle(new WineBottle("Rioja", "Red", 0.75, "Spain", "", "", 13, 2015), 1, 2);
        start();
        // getCellar().size() counts rows, which is 2 for the 3 x 2 setup.
        assertEquals(2, MainActivity.myCellar.getCellar().size());
        assertEquals("Rioja", MainActivity.myCellar.findBottle(2, 1).getWineName());
        assertEquals(null, MainActivity.myCellar.findBottle(1, 1));

        // A save that fails is reported.
        File save = new File(start().getFilesDir(), "fileWinCellar.dat");
        // Replacing the save file with a directory of the same name makes the next write fail, and
        // addNewBottle reports this by returning false.
        assertTrue(save.delete() && save.mkdir());
        assertFalse(MainActivity.myCellar.addNewBottle(null, 1, 2));
    }

    @Test
    public void backClosesApp() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
