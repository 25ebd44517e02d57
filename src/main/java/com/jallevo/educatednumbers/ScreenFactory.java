package com.jallevo.educatednumbers;

import java.util.Collections;

/** Makes the screen a game runs as and resolves its layouts. */
public class ScreenFactory {

    /**
     * The free version, shown while nothing is bought; it can be upgraded to the highest of the
     * game's version codes and hides no views.
     */
    public static AppConfig.Screen createScreen(int mainMenuID, AppConfig.Settings settings) {
        AppConfig.Screen screen = new AppConfig.Screen();
        screen.isFreeVersion = true;
        screen.upgradeVersion = Collections.max(settings.versionCodes.values());
        screen.hiddenViewIds = new int[0];
        return screen;
    }

    public static int resolveLayout(int layoutId) {
        return layoutId;
    }
}
