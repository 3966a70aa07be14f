package com.cydeza.ui.notifications;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.cydeza.MainActivity;
import com.cydeza.R;
import com.cydeza.WineBottle;
import com.cydeza.ui.dashboard.CellarFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Form for a new bottle and its cell, which Add stores in MainActivity.myCellar and shows
 * highlighted in the cellar.
 */
public class AddWineFragment extends Fragment {

    /**
     * Cell preset by CellarFragment, 1-based and 0 for none.
     */
    public static int column;
    public static int row;
    final int REQUEST_IMAGE_CAPTURE = 1;

    private View root;
    private String pictureOfWine = ""; // path of the photo file, empty until one is taken

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState
    ) {
        root = inflater.inflate(R.layout.fragment_add_wine, container, false);
        if (row > 0) {
            ((EditText) root.findViewById(R.id.edit_row)).setText("" + row);
            ((EditText) root.findViewById(R.id.edit_column)).setText("" + column);
        }

        root.findViewById(R.id.button_photo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
            }
        });
        root.findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addWine();
            }
        });
        return root;
    }

    /*
        Save the camera's picture as a file in the app's storage
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File file = new File(getContext().getFilesDir(),
                    new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_wine.png");
            try {
                FileOutputStream saveStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, saveStream);
                saveStream.close();
                pictureOfWine = file.getAbsolutePath();
            } catch (IOException e) {
                System.out.println("Error saving the picture" + e.toString());
            }
        }
    }

    /*
        Store the bottle in the cell of the form. Empty fields take the defaults that
        CellarFragment shows as a photo-only bottle.
     */
    private void addWine() {
        String rowText = getInput(R.id.edit_row);
        String columnText = getInput(R.id.edit_column);
        // Both position fields must be filled, and empty input changes nothing.
        if (rowText.equals("") || columnText.equals("")) {
            return;
        }
        int rowIndex = Integer.parseInt(rowText) - 1;
        int position = Integer.parseInt(columnText) - 1;

        String name = getInput(R.id.edit_name);
        RadioGroup radioColor = root.findViewById(R.id.radio_color);
        String color = "neutral";
        if (radioColor.getCheckedRadioButtonId() != View.NO_ID) {
            RadioButton checked = root.findViewById(radioColor.getCheckedRadioButtonId());
            color = checked.getText().toString();
        }
        WineBottle bottle = new WineBottle(name.equals("") ? "No Name" : name, color,
                getInputNumber(R.id.edit_size), getInput(R.id.edit_origin), getInput(R.id.edit_vintage),
                pictureOfWine, getInputNumber(R.id.edit_vol), (int) getInputNumber(R.id.edit_year));

        try {
            MainActivity.myCellar.addNewBottle(bottle, rowIndex, position);
        } catch (IndexOutOfBoundsException e) {
            return; // a cell outside the cellar changes nothing
        }
        // addNewBottle reloads MainActivity.myCellar, and the highlight is matched by reference.
        CellarFragment.highlitedWine = MainActivity.myCellar.findBottle(position, rowIndex);
        MainActivity.switchTabs(R.id.navigation_dashboard);
    }

    private String getInput(int id) {
        return ((EditText) root.findViewById(id)).getText().toString();
    }

    private double getInputNumber(int id) {
        String text = getInput(id);
        return text.equals("") ? 0 : Double.parseDouble(text);
    }
}
