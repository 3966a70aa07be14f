package com.cydeza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps the one cellar in static fields so WineCellar can save and load through the same file and
 * context without holding this activity.
 */
public class MainActivity extends AppCompatActivity {
    public static WineCellar myCellar;
    public static Context context; // Context of the application in order to work with files (saves/load)
    /**
     * This class and WineCellar both read and write this one file in the app's files directory, so
     * renaming it leaves any saved cellar behind.
     */
    public static String storageFile = "fileWinCellar.dat"; // the file used to save/restore the data from

    private static NavController navController; // Navigation controller for automatic Tab switching
    /**
     * Built as yyyyMMdd_HHmmss followed by _cellar. It is fixed once per onCreate and reused by
     * modifyCellarSize for every new cellar, even after a cellar with another name was loaded.
     */
    private String timeStampCellarName; // Initial holding place for name of cellar, used until initialized
    private Menu mMenu;
    private PopupWindow setupPopupWindow; // Popup window for setup

        /*
           On startup. Initialize the bottom navbar, and check for the savefile. If check is true
           then it loads it and, if the loaded cellar is empty, asks the user to set it up.
        */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        //get the context
        context = getApplicationContext();

        // Create date stamp for file name
        timeStampCellarName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+"_cellar";
        // Initialize cellar
        myCellar = new WineCellar(timeStampCellarName, 0, 0);

        // Setup is prompted only when a save file exists and holds an empty cellar. With no file,
        // the 0 x 0 cellar above stays and setup is reached through the menu. WineCellar's save
        // and load need context assigned first.
        if(new File(getApplicationContext().getFilesDir(), storageFile).exists()) {
            loadState();
            // Go to setup if cellar is empty
            if ((myCellar.equals(null))||(myCellar.getCellar().size()<=0)) {
                // The app goes to the home tab first, so the setup prompt opens over it.
                switchTabs(R.id.navigation_home);
                dialogInitSetupAlert(); // alert
            }
        }
    }

    /*
        Calculates how many columns are recommended during setup
        from the screen width in inches
     */

    private int maxNumberOfCellCoumns() {
        // Example: 1080 px wide at an xdpi of 400 is 2.7 inches. Times 2.4 that is 6.48, which
        // rounds to 6 columns.
        int recommendationWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        double screenWidthInch = recommendationWidth/Resources.getSystem().getDisplayMetrics().xdpi;
        // 2.4 columns per inch of screen width
        return (int)Math.round(screenWidthInch * (2.4));
    }
    /*
        Calculates how many rows are recommended during setup
        from the screen height in inches
    */
    private int maxNumberOfCellRows() {
        // Example: 2000 px high times 0.72 is 1440 px. At a ydpi of 400 that is 3.6 inches, and
        // times 2.4 it is 8.64, which rounds to 9 rows.
        int recommendationHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // only 72% of the screen height is used for the cellar
        double screenHeightInch = (recommendationHeight*0.72/Resources.getSystem().getDisplayMetrics().ydpi);

        return (int)Math.round(screenHeightInch * 2.4);
    }

    private void dialogInitSetupAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.setup_cellar_size));
        alertDialog.setMessage(getString(R.string.init_instruction));
        // The dialog is dismissed before the setup popup opens, so the two are never shown
        // together.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showSetupPopup();
                    }
                });
        alertDialog.show();
    }
    /*
        Inflate the menu holding the setup button
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept in a field, and returning true makes it show.
        mMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setup_menu, menu);
        return true;
    }
    /*
        On clicking the setup button in the navbar. Show the popup window
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Initialize popup
        switch(id) {
            case R.id.nav_setup: {
                // Show PopupWindow
                showSetupPopup();
                return true;
            } default: {
                // Back to system
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Back closes the activity outright instead of stepping back through the tabs.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private void showSetupPopup() {
        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new focusable window (last constructor argument true) is built on every call and
        // replaces the field, so its text fields can take keyboard input.
        View popupView = inflater.inflate(R.layout.setup_popup, null);
        // Initialize the PopupWindow and make the view in the xml the content
        setupPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // varning_new_cellar
        if(myCellar.getCellar().size()>0) {
            // A cellar that already has rows gets a warning instead of a size hint, because
            // applying setup replaces it with an empty one.
            TextView textView = setupPopupWindow.getContentView().findViewById(R.id.text_setup_recommendation);
            textView.setText(getString(R.string.setup_popup_varning_new_cellar));
        } else {
            // recommendation
            TextView textView = setupPopupWindow.getContentView().findViewById(R.id.text_setup_recommendation);
            // Shown as columns X rows, for example "6 X 9" with the numbers above.
            textView.setText((getString(R.string.setup_popup_recommendation) + " " + maxNumberOfCellCoumns() + " X " + maxNumberOfCellRows()));
        }

        TextView textViewLeft = setupPopupWindow.getContentView().findViewById(R.id.text_setup_left);
        textViewLeft.setText(getString(R.string.setup_popup_content_left));
        TextView textViewRight = setupPopupWindow.getContentView().findViewById(R.id.text_setup_right);
        textViewRight.setText((getString(R.string.setup_popup_content_right)));

        // Show the popup
        setupPopupWindow.showAtLocation(popupView, Gravity.CENTER,0,0);

        // Set up on button clik
        Button buttonSend = setupPopupWindow.getContentView().findViewById(R.id.ButtonSendFeedback);
        // When a field is empty, a click does nothing and the popup stays open. It closes itself
        // only after a new cellar has been saved.
        buttonSend.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                modifyCellarSize(getColumns(), getRows());
            }
        });


        // A touch on the popup's root view that no child handles closes it without applying the
        // input.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                    setupPopupWindow.dismiss();
                return true;
            }
        });
    }
    /*
        Input value columns
     */
    public String getColumns(){
        // Reads from the popup currently held in setupPopupWindow, so it works only after
        // showSetupPopup has run.
        EditText editText = setupPopupWindow.getContentView().findViewById(R.id.EditTextColumns);
        return editText.getText().toString();
    }
    /*
    Input value rows
     */
    public String getRows(){
        EditText editText = setupPopupWindow.getContentView().findViewById(R.id.EditTextRows);
        return editText.getText().toString();
    }
    /*
        Method for navigating between the different tabs
     */
    public static void switchTabs(int destinationId){
        // Static so other classes can switch tabs. It needs navController from onCreate, and the
        // id must be a destination of the navigation graph.
        navController.navigate(destinationId);
    }

    /*
    Method for loading the file
     */
    public void loadState(){
        File file = new File(getApplicationContext().getFilesDir(), storageFile);
        // Any failure is only printed and leaves myCellar as it was before the call.
        try (FileInputStream recreateStream = new FileInputStream(file); // Restore
             ObjectInputStream is = new ObjectInputStream(recreateStream)) {
            myCellar = (WineCellar) is.readObject();
        } catch (FileNotFoundException e) {
            System.out.println("File not found to load from");
        } catch (IOException e) {
            System.out.println("Error initializing stream to load from");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    /*
        Save the state in form of a .dat file called fileWinCellar
     */
    public boolean saveState() throws ClassNotFoundException
    {
        File file = new File(getApplicationContext().getFilesDir(), storageFile);
        // Opening the stream truncates the file, and the whole cellar is rewritten on every
        // save.
        try (FileOutputStream saveStream = new FileOutputStream(file);
             ObjectOutputStream os = new ObjectOutputStream(saveStream))
        {
            os.writeObject(myCellar);
            return true;
        }
        catch (FileNotFoundException e)
        {
            System.out.println("File not found for save in");
        }
        catch (IOException e)
        {
            System.out.println("Error initializing stream for save in" + e.toString());
        }
        return false;
    }
    /*
        Update cellar with matrix chosen from user
     */
    private void modifyCellarSize(String columns, String rows){
        // Both fields must be filled, and empty input changes nothing. A new cellar discards every
        // bottle of the old one.
        if((!columns.equals(""))&&(!rows.equals(""))){
            int numberOfColumns = Integer.parseInt(columns);
            int numberOfRows = Integer.parseInt(rows);

            // Initialize cellar again with the time stamp cellar name
            myCellar = new WineCellar(timeStampCellarName,numberOfColumns,numberOfRows);



            try {
                // Save the cellar. If that fails, the popup stays open and the old file is not read
                // back.
                if (!this.saveState()) {
                    return;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // Reloading makes myCellar the copy read back from the file, so memory matches what
            // was stored.
            this.loadState();

            // Close Popup
            setupPopupWindow.dismiss();
            // After setup the dashboard tab shows the new cellar.
            switchTabs(R.id.navigation_dashboard);
        }

    }
}
