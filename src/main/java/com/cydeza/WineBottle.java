/*
 * Holds one wine bottle's attributes as a plain mutable record, filled by the constructor and
 * changed field by field through setters. Bottles are placed in the cellar grid and are written to
 * and read back from file with it by Java object serialization, so every field must stay
 * serializable.
 */
package com.cydeza;

import java.io.Serializable;

/*
    WineBottle Implement the wines with attributes and get/set methods
 */
public class WineBottle implements Serializable {
    /**
     * Changing this value makes cellar files saved earlier fail to deserialize, and loadState only
     * prints a message when that happens.
     */
    private static final long serialVersionUID = 1L;
    private String wineName;
    private String typeOfColor;
    private double size;
    private String origin;
    /**
     * Vintage is kept as text and yearOfProduction as a number, and nothing ties the two together.
     */
    private String vintage;
    private String pictureOfWine;
    private double vol;
    private int yearOfProduction;

    /**
     * No argument is checked, so null strings and zero or negative numbers are stored as given.
     */
    public WineBottle(String wineName, String typeOfColor, double size, String origin, String vintage, String pictureOfWine, double vol, int yearOfProduction) {
        this.wineName = wineName;
        this.typeOfColor = typeOfColor;
        this.size = size;
        this.origin = origin;
        this.vintage = vintage;
        this.pictureOfWine = pictureOfWine;
        this.vol = vol;
        this.yearOfProduction = yearOfProduction;
    }

    public String getWineName() {
        return wineName;
    }

    public void setWineName(String wineName) {
        this.wineName = wineName;
    }

    public String getTypeOfColor() {
        return typeOfColor;
    }

    public void setTypeOfColor(String typeOfColor) {
        this.typeOfColor = typeOfColor;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getVintage() {
        return vintage;
    }

    public void setVintage(String vintage) {
        this.vintage = vintage;
    }

    public double getVol() {
        return vol;
    }

    public void setVol(double vol) {
        this.vol = vol;
    }

    public int getYearOfProduction() {
        return yearOfProduction;
    }

    public void setYearOfProduction(int yearOfProduction) {
        this.yearOfProduction = yearOfProduction;
    }

    public String getPictureOfWine() {
        return pictureOfWine;
    }

    public void setPictureOfWine(String pictureOfWine) {
        this.pictureOfWine = pictureOfWine;
    }
}
