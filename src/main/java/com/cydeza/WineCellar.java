package com.cydeza;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/*
    Implementation of wine cellar, with attributes and methods.
 */
public class WineCellar implements Serializable {
    /**
     * The save file holds this class's fields. A different value makes loading fail, and the
     * cellar loaded before stays.
     */
    private static final long serialVersionUID = 1L;
    private String CellarName;
    /**
     * The outer list is rows and the inner lists are columns, with null in each empty slot. A 0 x
     * 0 cellar has an empty outer list, which MainActivity treats as not yet set up.
     */
    private ArrayList<ArrayList<WineBottle>> cellar;

    public WineCellar(String cellarName, int columns, int rows) {
        this.CellarName = cellarName;
        this.cellar = new ArrayList<ArrayList<WineBottle>>(columns);
        initializeTheSizeOfCellar(columns, rows);
    }

    //Implement initialize cellar
    private void initializeTheSizeOfCellar(int columns, int rows){

        // Example: 3 columns and 2 rows give two lists of three nulls each.
        for (int i = 0; i < rows; i++) {
            ArrayList<WineBottle> rowInOurMatrix = new ArrayList<WineBottle>();
            for (int j = 0; j < columns; j++){
                rowInOurMatrix.add(null);
            }
            cellar.add(rowInOurMatrix);
        }
    }

    //Implement add new wine to cellar
    public boolean addNewBottle(WineBottle bottle, int row, int col){
        // row and col must lie within the size given at construction, or an
        // IndexOutOfBoundsException is thrown. An occupied slot is overwritten, and the method
        // returns false when the save fails.
        cellar.get(row).set(col, bottle);
        // Save file

        try {
            // This writes MainActivity.myCellar rather than this, so the new bottle is saved only
            // when this object is that static cellar.
            if (!this.saveState()) {
                // The file still holds the old cellar, so it is not read back over the new bottle.
                return false;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Afterwards MainActivity.myCellar is a freshly read copy, not this object, so fetch the
        // cellar again before making further changes.
        this.loadState();
        return true;
    }

    /*
        Find a bottle from the matrix
     */
    public WineBottle findBottle(int col, int row){
        // Arguments are col then row, the reverse of addNewBottle. An empty slot returns null.
        return cellar.get(row).get(col);
    }
    /*
        To string method
     */
    @Override
    public String toString() {
        return "WineCellar{" +
                "cellar=" + cellar +
                '}';
    }
    /*
    get methods
     */
    public String getCellarName() {
        return CellarName;
    }

    public ArrayList<ArrayList<WineBottle>> getCellar() {
        return cellar;
    }

    /*
    Save file
     */
    public boolean saveState() throws ClassNotFoundException
    {
        File file = new File(MainActivity.context.getFilesDir(), MainActivity.storageFile);
        try (FileOutputStream saveStream = new FileOutputStream(file);
             ObjectOutputStream os = new ObjectOutputStream(saveStream))
        {
            // Writes the static cellar, not this instance.
            os.writeObject(MainActivity.myCellar);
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
        Load file
     */
    public void loadState(){
        File file = new File((MainActivity.context).getApplicationContext().getFilesDir(), MainActivity.storageFile);
        try (FileInputStream recreateStream = new FileInputStream(file); // Restore
             ObjectInputStream is = new ObjectInputStream(recreateStream)) {
            // Replaces the static cellar, not this instance. On any failure the static cellar is
            // left unchanged.
            MainActivity.myCellar = (WineCellar) is.readObject();
        } catch (FileNotFoundException e) {
            System.out.println("File not found to load from");
        } catch (IOException e) {
            System.out.println("Error initializing stream to load from");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
