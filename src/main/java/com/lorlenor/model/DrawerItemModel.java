/*
 * Holds one drawer row's label text and icon value, set once in the constructor and only read
 * afterwards.
 */
package com.lorlenor.model;

/**
 * One drawer row: its label and icon.
 */
public class DrawerItemModel {
    private String names;
    private int icons;

    public DrawerItemModel(String names, int icons) {
        this.names = names;
        this.icons = icons;
    }

    public String getNames() {
        return names;
    }

    public int getIcons() {
        return icons;
    }
}
