package com.jallevo.educatednumbers;

import java.util.HashMap;
import java.util.Map;

/**
 * One game's configuration: its settings, the screen (free or bought version) it runs as and the
 * layout that is applied to its views (null when none is applied).
 */
public class AppConfig {

    public Settings settings;
    public Screen screen;
    public ScreenLayout layout;

    /** Pick counts, number ranges, prize tiers and version codes of a game. */
    public static class Settings {
        public Map<String, Object> defaults;
        public boolean active, hasBonusNumbers, hasJoker, showStatistics;
        public int mainLayout, gameId, firstDrawId, drawsPerPage, numbersToPick, numbersPerDraw,
                maxNumbersToPick, minNumbersToPick, bonusPerDraw, maxBonusToPick, minBonusToPick,
                maxNumber, maxBonusNumber;
        public PrizeTier[] prizeTiers;
        public Object extraConfig;
        public HashMap<String, Integer> versionCodes;
    }

    /** The version the app runs as, the version it can be upgraded to and the views it hides. */
    public static class Screen {
        public boolean isFreeVersion;
        public int upgradeVersion;
        public int[] hiddenViewIds;
    }
}
