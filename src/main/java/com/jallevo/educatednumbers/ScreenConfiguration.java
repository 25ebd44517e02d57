package com.jallevo.educatednumbers;

/** The display properties the activity gives its screens: the game's colours. */
public class ScreenConfiguration {
    final int[] colors;

    public ScreenConfiguration(int[] colors) {
        this.colors = colors;
    }
}
