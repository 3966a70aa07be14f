/*
 * Robolectric tests of the add-wine form on a 3 x 2 cellar. A filled form is stored in the cell it
 * names and shown highlighted on the cellar tab. A camera result is saved as a photo file and
 * becomes a photo-only bottle. An empty or out-of-range position leaves both the cellar and the
 * tab unchanged. Each test types into the form's fields and then presses Add, which needs a
 * main-looper idle before the tab switch can be seen.
 */
package com.cydeza.ui.notifications;

import static com.cydeza.MainActivityTest.cell;
import static com.cydeza.MainActivityTest.destination;
import static com.cydeza.MainActivityTest.fillSetup;
import static com.cydeza.MainActivityTest.idle;
import static com.cydeza.MainActivityTest.openSetup;
import static com.cydeza.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.EditText;

import com.cydeza.MainActivity;
import com.cydeza.R;
import com.cydeza.WineBottle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddWineFragmentTest {

    private MainActivity activity;

    /** A 3 x 2 cellar, then the Add wine tab. */
    @Before
    public void setUp() {
        activity = start();
        fillSetup(openSetup(activity), "3", "2");
        // Clicking the bottom-navigation item with this id opens the Add wine tab, and idle lets
        // the fragment's views inflate.
        activity.findViewById(R.id.navigation_notifications).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void add() {
        activity.findViewById(R.id.button_add).performClick();
        idle();
    }

    @Test
    public void addStoresBottleAndShowsItHighlighted() {
        type(R.id.edit_name, "Rioja");
        // The checked radio button's text becomes the colour, so clicking radio_red stores "Red".
        activity.findViewById(R.id.radio_red).performClick();
        type(R.id.edit_size, "0.75");
        type(R.id.edit_year, "2015");
        type(R.id.edit_row, "2");
        // Row 2 and column 3 become row index 1 and position 2. The cell is cell(activity, 1, 2)
        // in the grid and findBottle(2, 1) in the cellar.
        type(R.id.edit_column, "3");
        add();
        assertEquals(R.id.navigation_dashboard, destination(activity));
        assertEquals(R.drawable.cell_red_wine_hl, shadowOf(cell(activity, 1, 2).getDrawable()).getCreatedFromResId());

        // The restart reloads the saved file, which shows that Add persisted the bottle and did
        // not only change memory.
        start();
        WineBottle bottle = MainActivity.myCellar.findBottle(2, 1);
        assertEquals("Rioja", bottle.getWineName());
        assertEquals("Red", bottle.getTypeOfColor());
        assertEquals(0.75, bottle.getSize(), 0);
        assertEquals(2015, bottle.getYearOfProduction());
    }

    @Test
    public void photoFromCameraBecomesPhotoOnlyBottle() {
        activity.findViewById(R.id.button_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The 160 x 120 bitmap goes in the result's "data" extra, where the fragment reads it and
        // saves it as a PNG in the files directory.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        type(R.id.edit_row, "1");
        type(R.id.edit_column, "1");
        add();

        WineBottle bottle = MainActivity.myCellar.findBottle(0, 0);
        assertEquals("No Name", bottle.getWineName());
        assertEquals("neutral", bottle.getTypeOfColor());
        assertEquals("", bottle.getOrigin());
        // Decoding the stored path gives width 160, so the file holds the camera bitmap.
        assertEquals(160, BitmapFactory.decodeFile(bottle.getPictureOfWine()).getWidth());
    }

    @Test
    public void emptyOrOutsidePositionDoesNothing() {
        type(R.id.edit_name, "Rioja");
        type(R.id.edit_row, "1");
        // With the column field still empty, Add returns before building a bottle.
        add();
        type(R.id.edit_column, "4");
        // Column 4 becomes position 3, which lies outside the three columns, so nothing is stored
        // and the tab stays the same.
        add();
        assertEquals(R.id.navigation_notifications, destination(activity));
        for (int position = 0; position < 3; position++) {
            // findBottle(position, 0) covers all three cells of row index 0, the row both attempts
            // targeted.
            assertNull(MainActivity.myCellar.findBottle(position, 0));
        }
    }
}
