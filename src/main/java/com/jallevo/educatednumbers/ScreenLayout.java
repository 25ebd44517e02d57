package com.jallevo.educatednumbers;

import android.view.View;

/** Applies a ScreenConfiguration's display properties to the root view of a screen. */
public class ScreenLayout {
    private final int background;

    private ScreenLayout(ScreenConfiguration configuration) {
        // a faint tint of the game's first colour, so that text stays readable on it
        background = (configuration.colors[0] & 0xFFFFFF) | 0x1A000000;
    }

    public static ScreenLayout create(ScreenConfiguration configuration) {
        return new ScreenLayout(configuration);
    }

    /** Does nothing when there is no layout. */
    public static void apply(boolean isFreeVersion, ScreenLayout layout, View rootView) {
        if (layout != null) {
            rootView.setBackgroundColor(layout.background);
        }
    }
}
