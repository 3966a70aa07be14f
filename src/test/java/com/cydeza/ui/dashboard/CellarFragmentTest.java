/*
 * Robolectric tests of the cellar tab: which drawable each cell gets for its colour and highlight,
 * the popup a tap opens, and the Delete, Copy, Add and Paste actions a long press offers. Each
 * test begins with a 3 x 2 cellar that holds one red bottle, then switches tabs and touches cells
 * through the shared helpers. The helpers read results from Robolectric shadows, such as the
 * resource id a cell's drawable was created from and the views inside the latest popup. Where a
 * test calls start() again, it reloads the saved file to check that an action was persisted.
 */
package com.cydeza.ui.dashboard;

import static com.cydeza.MainActivityTest.cell;
import static com.cydeza.MainActivityTest.destination;
import static com.cydeza.MainActivityTest.fillSetup;
import static com.cydeza.MainActivityTest.idle;
import static com.cydeza.MainActivityTest.latestPopup;
import static com.cydeza.MainActivityTest.openSetup;
import static com.cydeza.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydeza.MainActivity;
import com.cydeza.R;
import com.cydeza.WineBottle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CellarFragmentTest {

    /**
     * The activity that setUp starts. Cell lookups go through it, while bottle data goes through
     * the static MainActivity.myCellar.
     */
    private MainActivity activity;

    /** A 3 x 2 cellar (two rows of three) with a red bottle at row 1, column 2. */
    @Before
    public void setUp() {
        activity = start();
        fillSetup(openSetup(activity), "3", "2");
        // Row index 0 and position 1 are both 0-based, so the tap popup shows this cell as "Row: 1
        // ; Column: 2".
        MainActivity.myCellar.addNewBottle(bottle("Chateau Margaux", "Red", ""), 0, 1);
    }

    private static WineBottle bottle(String name, String color, String picture) {
        // Only the name, colour and photo path vary. The size (0.75), alcohol (13.5), origin,
        // vintage and year (2010) stay fixed, and the expected popup text relies on them.
        return new WineBottle(name, color, 0.75, "Bordeaux, France", "Grand Cru", picture, 13.5, 2010);
    }

    private void showCellar() {
        // Showing the tab again redraws the grid from myCellar. Without idle, the navigation has
        // not happened yet when the test reads the cells.
        MainActivity.switchTabs(R.id.navigation_dashboard);
        idle();
    }

    private int drawable(int row, int position) {
        // The shadow gives the R.drawable id the cell's image was inflated from, so colour and
        // highlight are checked as resource ids rather than pixels.
        return shadowOf(cell(activity, row, position).getDrawable()).getCreatedFromResId();
    }

    private String tapText(int row, int position) {
        cell(activity, row, position).performClick();
        // A tap opens a popup whose view with id popup holds the bottle's details, or the
        // empty-cell message.
        return ((TextView) latestPopup(activity).getContentView().findViewById(R.id.popup)).getText().toString();
    }

    private Bitmap tapImage(int row, int position) {
        cell(activity, row, position).performClick();
        ImageView image = latestPopup(activity).getContentView().findViewById(R.id.imageView2);
        // The cast assumes the popup sets its photo as a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Presses the cell past the long-press timeout, then lifts the finger. */
    private LinearLayout longPress(int row, int position) {
        ImageButton cell = cell(activity, row, position);
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper by one second lets the pending long-press callback fire while
        // the finger is still down. The up event at 1000 ms then ends the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // popup_2 is the row of action buttons: Delete and Copy for a filled cell, Add and Paste
        // for an empty one.
        return latestPopup(activity).getContentView().findViewById(R.id.popup_2);
    }

    private String photo(int width, int height) throws Exception {
        // Every call writes the same photo.png, so a later call replaces the earlier picture. The
        // returned absolute path is what a bottle stores as its photo.
        File file = new File(activity.getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void gridDrawsEachColourAndHighlightsOnce() {
        MainActivity.myCellar.addNewBottle(bottle("B", "White", ""), 0, 2);
        MainActivity.myCellar.addNewBottle(bottle("C", "Rose", ""), 1, 0);
        MainActivity.myCellar.addNewBottle(bottle("D", "Orange", ""), 1, 1);
        // findBottle(1, 0) means position 1 in row 0, which is the red bottle from setUp. That is
        // why only cell (0, 1) gets the _hl drawable.
        CellarFragment.highlitedWine = MainActivity.myCellar.findBottle(1, 0);
        showCellar();
        assertEquals(R.drawable.cell, drawable(0, 0));
        assertEquals(R.drawable.cell_red_wine_hl, drawable(0, 1));
        assertEquals(R.drawable.cell_white_wine, drawable(0, 2));
        assertEquals(R.drawable.cell_rose_wine, drawable(1, 0));
        // "Orange" matches none of the drawn colours, so it falls back to the undefined-wine
        // drawable.
        assertEquals(R.drawable.cell_undefined_wine, drawable(1, 1));
        assertEquals(R.drawable.cell, drawable(1, 2));

        // The second redraw shows the same bottle without _hl, so a highlight lasts for a single
        // display.
        showCellar();
        assertEquals(R.drawable.cell_red_wine, drawable(0, 1));
    }

    @Test
    public void emptyCellarShowsSetupAlert() {
        // Saving a 0 x 0 cellar while the cellar tab is showing keeps that tab, shows the setup
        // alert and leaves the grid with no rows.
        fillSetup(openSetup(activity), "0", "0");
        assertEquals(R.id.navigation_dashboard, destination(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.layout_main_cellar)).getChildCount());
    }

    @Test
    public void tapShowsDetailsPositionAndThumbnail() throws Exception {
        MainActivity.myCellar.addNewBottle(bottle("Rioja", "Red", photo(400, 300)), 1, 2);
        showCellar();
        // Row and column are 1-based. Name and origin are cut to their first ten characters
        // ("Chateau Ma", "Bordeaux, "), and the vintage "Grand Cru" is not shown.
        assertEquals("Row: 1 ; Column: 2\nName: Chateau Ma\nColour: Red\nSize: 0.75 liter\n"
                + "Alcohol: 13.5 %\nOrigin: Bordeaux, \nYear: 2010", tapText(0, 1));
        Bitmap thumbnail = tapImage(1, 2);
        // A 400 x 300 photo comes back as a 256 x 256 thumbnail in the detail popup.
        assertEquals(256, thumbnail.getWidth());
        assertEquals(256, thumbnail.getHeight());
        assertEquals("Row: 1 ; Column: 1\n\nThis cell is empty.", tapText(0, 0));
    }

    @Test
    public void tapOnPhotoOnlyBottleShowsPositionAndScaledPhoto() throws Exception {
        // These are the values the add-wine form stores when every field except the photo is left
        // empty, and the popup then shows only the position line.
        MainActivity.myCellar.addNewBottle(new WineBottle("No Name", "neutral", 0, "", "", photo(1024, 768), 0, 0), 1, 0);
        showCellar();
        assertEquals("Row: 2 ; Column: 1\n", tapText(1, 0));
        Bitmap photo = tapImage(1, 0);
        // Each side of the 1024 x 768 photo is halved and the two are swapped: 768 / 2 = 384 wide
        // and 1024 / 2 = 512 tall.
        assertEquals(384, photo.getWidth());
        assertEquals(512, photo.getHeight());
    }

    @Test
    public void longPressOffersActionsAndAddFillsThatCell() {
        showCellar();
        LinearLayout filled = longPress(0, 1);
        assertEquals("Delete", ((Button) filled.getChildAt(0)).getText());
        assertEquals("Copy", ((Button) filled.getChildAt(1)).getText());
        LinearLayout empty = longPress(1, 2);
        assertEquals("Add", ((Button) empty.getChildAt(0)).getText());
        assertEquals("Paste", ((Button) empty.getChildAt(1)).getText());

        // Add on row index 1, position 2 opens the add-wine tab with the 1-based values 2 and 3
        // already in the row and column fields.
        empty.getChildAt(0).performClick();
        idle();
        assertEquals(R.id.navigation_notifications, destination(activity));
        assertEquals("2", ((EditText) activity.findViewById(R.id.edit_row)).getText().toString());
        assertEquals("3", ((EditText) activity.findViewById(R.id.edit_column)).getText().toString());
        // With only the position filled in, the stored bottle has the neutral default colour, so
        // it is drawn with the undefined drawable, highlighted.
        activity.findViewById(R.id.button_add).performClick();
        idle();
        assertEquals(R.drawable.cell_undefined_wine_hl, drawable(1, 2));
    }

    @Test
    public void copyThenPasteFillsCellAndSaves() {
        showCellar();
        longPress(0, 1).getChildAt(1).performClick();
        // Copy on the red bottle at (0, 1) puts it on the clipboard, and Paste on the empty cell
        // (1, 0) stores a copy there.
        longPress(1, 0).getChildAt(1).performClick();
        idle();
        assertEquals(R.drawable.cell_red_wine, drawable(1, 0));
        // After the restart, findBottle(1, 0) is the original at row 0 and findBottle(0, 1) is the
        // pasted copy at row 1, so both must come from the saved file.
        start();
        assertEquals("Chateau Margaux", MainActivity.myCellar.findBottle(1, 0).getWineName());
        assertEquals("Chateau Margaux", MainActivity.myCellar.findBottle(0, 1).getWineName());
    }

    @Test
    public void pasteIgnoresOtherClipboardText() {
        showCellar();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain text, and a cell copied from a larger cellar set up before this one.
        for (String text : new String[] {"Chateau Margaux", "5___5"}) {
            // Neither clip is taken as a bottle, so Paste leaves cell (1, 0) empty each time.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            longPress(1, 0).getChildAt(1).performClick();
            idle();
        }
        assertEquals(R.drawable.cell, drawable(1, 0));
        // findBottle(0, 1) is row 1, position 0, which is the cell the paste targeted.
        assertNull(MainActivity.myCellar.findBottle(0, 1));
    }

    @Test
    public void deleteEmptiesCellAndSaves() {
        showCellar();
        longPress(0, 1).getChildAt(0).performClick();
        idle();
        assertEquals(R.drawable.cell, drawable(0, 1));
        start();
        // findBottle(1, 0) is the setUp bottle's cell. Finding it empty after a restart shows that
        // the delete was saved.
        assertNull(MainActivity.myCellar.findBottle(1, 0));
    }
}
