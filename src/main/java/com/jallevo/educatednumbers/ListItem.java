package com.jallevo.educatednumbers;

/** One line of a popup's list and whether the user has it. */
public class ListItem {
    public final String text;
    public final boolean available;

    public ListItem(String text, boolean available) {
        this.text = text;
        this.available = available;
    }
}
