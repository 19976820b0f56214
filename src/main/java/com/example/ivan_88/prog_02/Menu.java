/*
 * Holds one drawer entry: a drawable resource id and its title text.
 */
package com.example.ivan_88.prog_02;

public class Menu {
    public int icon;
    public String title;

    public Menu() {
        super();
    }

    public Menu(int icon, String title) {
        super();
        this.icon = icon;
        this.title = title;
    }

}
