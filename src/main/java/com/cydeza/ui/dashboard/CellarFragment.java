/*
 * Draws the shared cellar as a grid of image buttons, with one horizontal row layout for each
 * inner list, and gives every cell two popups. A tap opens a detail popup filled from the bottle
 * at that position. A long press opens a popup with two buttons, and which two depends on whether
 * the cell is empty. Those buttons work through shared state: the row and column fields set by the
 * last press, static fields on AddWineFragment, the clipboard, and MainActivity.switchTabs. When
 * the cellar is null or has no rows, a setup dialog is shown and no grid is drawn.
 */
package com.cydeza.ui.dashboard;

import static android.content.ClipDescription.MIMETYPE_TEXT_PLAIN;
import static android.content.Context.CLIPBOARD_SERVICE;
import static android.content.Context.LAYOUT_INFLATER_SERVICE;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.cydeza.MainActivity;
import com.cydeza.R;
import com.cydeza.WineBottle;
import com.cydeza.WineCellar;
import com.cydeza.ui.notifications.AddWineFragment;

import java.io.File;
import java.util.ArrayList;

public class CellarFragment extends Fragment{


    private CellarViewModel cellarViewModel;

    /**
     * Outer layout from fragment_cellar that receives one row layout per cellar row; it is filled
     * only by createIBProgramatically.
     */
    private LinearLayout LLContainerDF;
    /**
     * Kept in a field, unlike the detail popup, so onPopupButtonsClickListener can dismiss it
     * after any button runs; each long press replaces it with a new popup.
     */
    private PopupWindow popupWindowAdditionalButtons;
    /**
     * Set from a cell's tag, the position inside the row.
     */
    private int column;
    /**
     * Set from a cell's view id, the index of the row. The popup buttons read this and the column
     * field, so they act on the cell last long-pressed.
     */
    private int row;
    /**
     * Taken from MainActivity.myCellar in onCreateView; every read (findBottle) and write
     * (addNewBottle) in this class goes through it.
     */
    private WineCellar myCellar;
    /**
     * Edge length in pixels of the square thumbnail built in addThumbnailToPopup.
     */
    final int THUMBSIZEPREVIEW = 256;
    /**
     * Bottle drawn with the _hl images, matched by reference, not equals; onCreateView clears it
     * right after drawing, so a value set before view creation affects only that one build of the
     * grid.
     */
    public static WineBottle highlitedWine;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState
    ) {
        cellarViewModel =
                ViewModelProviders.of(this).get(CellarViewModel.class);
        View root = inflater.inflate(R.layout.fragment_cellar, container, false);

        LLContainerDF = root.findViewById(R.id.layout_main_cellar);
        myCellar = MainActivity.myCellar;
        // A cellar with zero rows counts as not set up, and the container stays empty.
        if (myCellar == null || myCellar.getCellar().size() <= 0)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle(getString(R.string.setup_cellar_size));
            alertDialog.setMessage(getString(R.string.init_instruction));

            // The single neutral button only dismisses; nothing more is drawn until the view is
            // created again.
            alertDialog.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
        else
        {
            createIBProgramatically();
        }

        // Cleared on each view creation; 0 cannot come from the Add button, which stores 1-based
        // positions.
        AddWineFragment.column = 0;
        AddWineFragment.row = 0;
        highlitedWine = null;

        return root;
    }

    /**
     * Builds one centered horizontal row per inner list, in list order, so rowNumber equals the
     * list index that findBottle later gets back from a cell's id; myCellar must be non-null here.
     */
    public void createIBProgramatically() {
          int rowNumber = 0;

          for (ArrayList<WineBottle> bottlesInRow: myCellar.getCellar()){
            LinearLayout LLRow = new LinearLayout(getActivity());
            LLRow.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            );

            LLRow.setOrientation(LinearLayout.HORIZONTAL);
            LLRow.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These params replace the ones set above; the -40 pixel bottom margin pulls the next
            // row up so cell images overlap vertically.
            params.setMargins(0, 0, 0, -40);
            LLRow.setLayoutParams(params);

            createIButtons(bottlesInRow, LLRow, rowNumber);
            rowNumber++;
          }
    }

    /**
     * Adds one button for each list entry, null entries included, so every position stays
     * tappable: null gets the plain cell image, otherwise the color text is compared with the
     * localized red, white and rose strings and any other value gets the undefined image, using
     * the _hl variant for highlitedWine.
     */
    private void createIButtons(ArrayList<WineBottle> bottlesInRow, LinearLayout LLRow, int rowNumber) {
        int columnNumber = 0;
        for (WineBottle focusedBottle: bottlesInRow) {
            ImageButton iB = new ImageButton(getContext());
            if (focusedBottle != null)
            {
                if (highlitedWine == focusedBottle)
                {
                    if (focusedBottle.getTypeOfColor().equals(getString(R.string.red_color)))
                    {
                        iB.setImageResource(R.drawable.cell_red_wine_hl);
                    }
                    else if (focusedBottle.getTypeOfColor().equals(getString(R.string.white_color)))
                    {
                        iB.setImageResource(R.drawable.cell_white_wine_hl);
                    }
                    else if (focusedBottle.getTypeOfColor().equals(getString(R.string.rose_color)))
                    {
                        iB.setImageResource(R.drawable.cell_rose_wine_hl);
                    }
                    else
                    {
                        iB.setImageResource(R.drawable.cell_undefined_wine_hl);
                    }
                }
                else
                {
                    if (focusedBottle.getTypeOfColor().equals(getString(R.string.red_color)))
                    {
                        iB.setImageResource(R.drawable.cell_red_wine);
                    }
                    else if (focusedBottle.getTypeOfColor().equals(getString(R.string.white_color)))
                    {
                        iB.setImageResource(R.drawable.cell_white_wine);
                    }
                    else if (focusedBottle.getTypeOfColor().equals(getString(R.string.rose_color)))
                    {
                        iB.setImageResource(R.drawable.cell_rose_wine);
                    }
                    else
                    {
                        iB.setImageResource(R.drawable.cell_undefined_wine);
                    }
                }
            }
            else {
                iB.setImageResource(R.drawable.cell);
            }

            iB.setOnClickListener(onCellClickListener);
            iB.setOnLongClickListener(onCellClickListenerLong);
            iB.setBackgroundColor(Color.TRANSPARENT);
            // the tag holds the position inside the row, the id the index of the row
            iB.setTag(columnNumber);
            // All cells of one row therefore share an id; the listeners read it directly from the
            // pressed view.
            iB.setId(rowNumber);

            LLRow.addView(iB);

            columnNumber++;
        }
        // The row is attached only after all of its cells are added.
        LLContainerDF.addView(LLRow);
    }

    private View.OnClickListener onCellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PopupWindow popupWindow;
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.popup_window_wine_detail, null);
            popupWindow = new PopupWindow(
                    popupView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);

            // The cast relies on the int tag set in createIButtons; the long-press listener writes
            // these same fields.
            column = (Integer) v.getTag();
            row = v.getId();
            // findBottle takes the column before the row.
            WineBottle focusedBottle = myCellar.findBottle(column, row);
            // Positions are shown 1-based. For example, tag 2 with id 0 passes row 1 and column 3.
            popupDataFill(popupWindow, focusedBottle, row + 1, column + 1);

            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            // Any touch inside the popup closes it, and returning true consumes that touch.
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popupWindow.dismiss();
                    return true;
                }
            });
        }
    };


    /**
     * Fills the popup_2 layout with two action buttons for the pressed cell and stores the popup
     * in the field so a button press can close it.
     */
    private View.OnLongClickListener onCellClickListenerLong = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.popup_window_additional_buttons, null);

            popupWindowAdditionalButtons = new PopupWindow(popupView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);
            LinearLayout LLPopupButtons = popupWindowAdditionalButtons.getContentView().findViewById(R.id.popup_2);

            // These values become the target cell for whichever popup button is pressed next.
            column = (Integer) v.getTag();
            row = v.getId();
            WineBottle focusedBottle = myCellar.findBottle(column, row);
            createButtonsInPopup(LLPopupButtons, focusedBottle);

            popupWindowAdditionalButtons.showAtLocation(v, Gravity.CENTER, 0, 0);
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popupWindowAdditionalButtons.dismiss();
                    return true;
                }
            });
            // Returning true consumes the long press, so no click follows when the finger lifts.
            return true;
        }
    };


    /**
     * The row and column parameters are already 1-based.
     */
    private void popupDataFill(PopupWindow popupWindow, WineBottle focusedBottle, int row, int column)
    {
        // Three cases: no bottle shows the position and the empty-cell text; a bottle holding only
        // default values but with a picture path shows the position and a large rotated picture;
        // any other bottle shows the position, its details and, if the file exists, a thumbnail.
        if (focusedBottle != null)
        {
            String name = focusedBottle.getWineName();
            String type = focusedBottle.getTypeOfColor();
            double size = focusedBottle.getSize();
            String origin = focusedBottle.getOrigin();
            double vol = focusedBottle.getVol();
            int year = focusedBottle.getYearOfProduction();
            String imgPath = focusedBottle.getPictureOfWine();

            File imageFile = new File(imgPath);
            // Placeholder match: every field must equal these exact defaults and the picture path
            // must be non-empty; in this case the text omits the details.
            if (name.contentEquals("No Name") && type.contentEquals("neutral") && size == 0
                    && origin.contentEquals("") && vol == 0 && year == 0 && !imgPath.contentEquals(""))
            {
                TextView textView = popupWindow.getContentView().findViewById(R.id.popup);
                String rowPos = getString(R.string.rowPosition) + ": " + row + " ; ";
                String colPos = getString(R.string.columnPosition) + ": " + column + "\n";
                textView.setText(rowPos + colPos);
                if(imageFile.exists())
                {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    ImageView imageView = popupWindow.getContentView().findViewById(R.id.imageView2);
                    double height = bitmap.getHeight();
                    double width = bitmap.getWidth();
                    // Scales to 512 pixels wide and keeps the aspect ratio, then rotates 90
                    // degrees; e.g. 2048x1536 gives ratio 0.25 and height 384, and after rotation
                    // the image is 384 wide and 512 tall.
                    double ratio = 512/width;

                    double newHeight = height*ratio;

                    Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, 512, (int) newHeight, true);
                    bitmap = Bitmap.createBitmap(bitmapScaled, 0, 0, 512, (int) newHeight, matrix, true);
                    imageView.setImageBitmap(bitmap);
                }
            }
            else
            {
                TextView textView = popupWindow.getContentView().findViewById(R.id.popup);
                String rowPos = getString(R.string.rowPosition) + ": " + row + " ; ";
                String colPos = getString(R.string.columnPosition) + ": " + column + "\n";
                // Name, color and origin are cut to 10 characters, e.g. a 14-character name keeps
                // its first 10; Math.min leaves shorter strings whole.
                String wName = name.substring(0, Math.min(name.length(), 10)) + "\n";
                String wType = type.substring(0, Math.min(type.length(), 10)) + "\n";
                // size and vol are doubles, so they print with a decimal part, e.g. 0.75 liter or
                // 13.0 %.
                String wSize = size + " liter\n";
                String wOrigin = origin.substring(0, Math.min(origin.length(), 10)) + "\n";
                String wVol = vol + " %\n";
                String wYear = "" + year;

                String resultText = getString(R.string.wineName) + ": " + wName +
                        getString(R.string.wineColor) + ": " + wType +
                        getString(R.string.wineSize) + ": " + wSize +
                        getString(R.string.wineVol) + ": " + wVol +
                        getString(R.string.wineOrigin) + ": " + wOrigin +
                        getString(R.string.wineYear) + ": " + wYear;
                textView.setText(rowPos + colPos + resultText);

                // This path shows a square 256-pixel thumbnail instead of the 512-wide picture
                // used in the placeholder case.
                if (!imgPath.contentEquals("") && imageFile.exists()) {
                    addThumbnailToPopup(popupWindow, imgPath);
                }
            }
        }
        else
        {
            TextView textView = popupWindow.getContentView().findViewById(R.id.popup);
            String rowPos = getString(R.string.rowPosition) + ": " + row + " ; ";
            String colPos = getString(R.string.columnPosition) + ": " + column + "\n";
            String emptyCell = "\n" + getString(R.string.emptyCell);

            textView.setText(rowPos + colPos + emptyCell);
        }
    }

    /**
     * extractThumbnail center-crops and scales the image to 256x256, and the 90-degree rotation
     * keeps it square.
     */
    private void addThumbnailToPopup(PopupWindow popupWindow, String imgPath)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, THUMBSIZEPREVIEW, THUMBSIZEPREVIEW);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, THUMBSIZEPREVIEW, THUMBSIZEPREVIEW, matrix, true);
        ImageView imageView = popupWindow.getContentView().findViewById(R.id.imageView2);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Switches on the id set by getButton (1 Add, 2 Paste, 3 Delete, 4 Copy), all acting on the
     * row and column stored by the last press; the popup is dismissed after every case, including
     * the early breaks.
     */
    private View.OnClickListener onPopupButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(CLIPBOARD_SERVICE);
            switch (v.getId()){
                // Passes the cell 1-based, e.g. row index 2, column 0 becomes row 3, column 1,
                // then switches to the notifications tab.
                case 1:
                    AddWineFragment.column = column + 1;
                    AddWineFragment.row = row + 1;
                    MainActivity.switchTabs(R.id.navigation_notifications);
                    break;
                case 2:
                    // Does nothing when the clipboard is empty or holds no plain text.
                    if (!clipboard.hasPrimaryClip() || !clipboard.getPrimaryClipDescription().hasMimeType(MIMETYPE_TEXT_PLAIN)) {
                        break;
                    }

                    String clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    // Expects the "<row index>___<position in row>" text written by case 4. Other
                    // text, or a cell outside this cellar, is ignored.
                    String[] separatedClipboard = clip.split("___");
                    // The regex limits each part to nine digits, so parseInt cannot overflow; e.g.
                    // 1___3 names position 3 of row index 1.
                    if (clip.matches("\\d{1,9}___\\d{1,9}")) {
                        int oldRow = Integer.parseInt(separatedClipboard[0]);
                        int oldColumn = Integer.parseInt(separatedClipboard[1]);
                        if (oldRow >= myCellar.getCellar().size()
                                || oldColumn >= myCellar.getCellar().get(oldRow).size()) {
                            break;
                        }
                        WineBottle oldBottle = myCellar.findBottle(oldColumn, oldRow);

                        // Stores the source bottle object in the target cell, then switches to the
                        // dashboard tab.
                        myCellar.addNewBottle(oldBottle, row, column);
                        MainActivity.switchTabs(R.id.navigation_dashboard);
                    }
                    break;
                case 3:
                    // Deleting writes null into the cell, which createIButtons draws as an empty
                    // cell.
                    myCellar.addNewBottle(null, row, column);
                    MainActivity.switchTabs(R.id.navigation_dashboard);
                    break;
                case 4:
                    // Writes the 0-based row index and column in the format case 2 parses, e.g.
                    // row 0, column 2 gives 0___2; the clip label is never read back.
                    android.content.ClipData clip2 = android.content.ClipData.newPlainText("test", row + "___" + column);
                    clipboard.setPrimaryClip(clip2);
                    break;
            }
            popupWindowAdditionalButtons.dismiss();
        }
    };

    /**
     * An empty cell gets Add (id 1) and Paste (id 2), and a filled cell gets Delete (3) and Copy
     * (4), so paste only targets empty cells and copy only reads filled ones.
     */
    private void createButtonsInPopup(LinearLayout LLPopupButtons, WineBottle bottle)
    {
        Button button1;
        Button button2;
        if (bottle == null) {
            button1 = getButton(R.string.add_button, 1);
            button2 = getButton(R.string.past_button, 2);
        }
        else {
            button1 = getButton(R.string.delete_button, 3);
            button2 = getButton(R.string.copy_button, 4);
        }
        LLPopupButtons.addView(button1);
        LLPopupButtons.addView(button2);
    }

    /**
     * The id set here is the case value that onPopupButtonsClickListener switches on; ids 1 to 4
     * are plain numbers, not R resources.
     */
    private Button getButton(int textID, int buttonID){
        Button button = new Button(getContext());
        button.setText(getString(textID));
        button.setId(buttonID);
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(newParams);
        button.setOnClickListener(onPopupButtonsClickListener);
        return button;
    }
}
