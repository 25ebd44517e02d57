/*
 * Builds the AppConfig that drives the shared lottery screens for this game and applies its layout
 * to fragment views. buildScreen assembles the settings from createConfig, which holds pick
 * counts, number ranges, prize tiers and version codes. It then asks ScreenFactory for the screen
 * and decides whether to create a ScreenLayout. Each fragment calls applyLayout from onCreateView
 * with the static config and layout held by MainActivityFragment. isActive is a static flag that
 * the fragments pass on to data and draw loading helpers.
 */
package com.jallevo.eumillions;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.PrizeTier;
import com.jallevo.educatednumbers.ScreenConfiguration;

import java.util.HashMap;

public class ScreenHelper {

    protected static final float[] layoutWeights =
            new float[]{0.7f, 0.8f, 0.8f, 0.8f, 0.8f, 0.85f, 0.75f, 0.85f};
    /**
     * This flag is shared by all fragments, which read it and pass it on, but this class never
     * writes it.
     */
    public static boolean isActive = false;

    ScreenHelper() {
    }

    /**
     * Every draw has 5 main numbers up to maxNumber 50 and 2 bonus numbers up to 12. The minimum,
     * maximum and exact pick counts all hold the same value, so a ticket is always exactly 5 plus
     * 2.
     */
    private com.jallevo.educatednumbers.AppConfig.Settings createConfig() {

        com.jallevo.educatednumbers.AppConfig.Settings c = new com.jallevo.educatednumbers.AppConfig.Settings();

        c.defaults = com.jallevo.educatednumbers.CommonUtils.loadDefaults(null);

        c.active = true;
        c.mainLayout = com.jallevo.educatednumbers.ScreenFactory.resolveLayout(R.layout.generate_main_container_ver_1e);
        c.gameId = 1148;
        c.firstDrawId = 0;
        c.drawsPerPage = 30;
        c.numbersToPick = 5;
        c.numbersPerDraw = 5;
        c.maxNumbersToPick = 5;
        c.minNumbersToPick = 5;
        c.bonusPerDraw = 2;
        c.maxBonusToPick = 2;
        c.minBonusToPick = 2;
        c.maxNumber = 50;

        c.maxBonusNumber = 12;
        c.hasBonusNumbers = true;
        c.hasJoker = false;
        c.showStatistics = true;

        c.prizeTiers = createPrizeTiers();

        c.extraConfig = null;
        // A new map is built for each config, keyed by version name strings.
        c.versionCodes = new HashMap<>();
        c.versionCodes.put("1.0",333);
        c.versionCodes.put("9.1",9999);

        return c;
    }

    /**
     * Returns four colors in a fixed order: the first from jockerColor2 and the other three all
     * numbersTitleColor.
     */
    static int[] getColors(Context context) {

        return new int[]{context.getResources().getColor(R.color.jockerColor2),
                context.getResources().getColor(R.color.numbersTitleColor),
                context.getResources().getColor(R.color.numbersTitleColor),
                context.getResources().getColor(R.color.numbersTitleColor)};

    }

    /**
     * Tiers run from the lowest at index 0 (2 numbers, 0 bonus) to the highest at index 12 (5
     * numbers, 2 bonus), the opposite of the 13th to 1st names. Order is not by main-number count
     * alone. For example, 4+0 at index 6 sits above 2+2 at index 5.
     */
    private PrizeTier[] createPrizeTiers() {

        PrizeTier[] t;

        t = new PrizeTier[13];

        t[12] = new PrizeTier();
        t[12].name = "1st";
        t[12].matchedNumbers = 5;
        t[12].matchedBonus = 2;

        t[11] = new PrizeTier();
        t[11].name = "2nd";
        t[11].matchedNumbers = 5;
        t[11].matchedBonus = 1;

        t[10] = new PrizeTier();
        t[10].name = "3rd";
        t[10].matchedNumbers = 5;
        t[10].matchedBonus = 0;

        t[9] = new PrizeTier();
        t[9].name = "4th";
        t[9].matchedNumbers = 4;
        t[9].matchedBonus = 2;

        t[8] = new PrizeTier();
        t[8].name = "5th";
        t[8].matchedNumbers = 4;
        t[8].matchedBonus = 1;

        t[7] = new PrizeTier();
        t[7].name = "6th";
        t[7].matchedNumbers = 3;
        t[7].matchedBonus = 2;

        t[6] = new PrizeTier();
        t[6].name = "7th";
        t[6].matchedNumbers = 4;
        t[6].matchedBonus = 0;

        t[5] = new PrizeTier();
        t[5].name = "8th";
        t[5].matchedNumbers = 2;
        t[5].matchedBonus = 2;

        t[4] = new PrizeTier();
        t[4].name = "9th";
        t[4].matchedNumbers = 3;
        t[4].matchedBonus = 1;

        t[3] = new PrizeTier();
        t[3].name = "10th";
        t[3].matchedNumbers = 3;
        t[3].matchedBonus = 0;

        t[2] = new PrizeTier();
        t[2].name = "11th";
        t[2].matchedNumbers = 1;
        t[2].matchedBonus = 2;

        t[1] = new PrizeTier();
        t[1].name = "12th";
        t[1].matchedNumbers = 2;
        t[1].matchedBonus = 1;

        t[0] = new PrizeTier();
        t[0].name = "13th";
        t[0].matchedNumbers = 2;
        t[0].matchedBonus = 0;

        return t;
    }

    /**
     * Delegates to ScreenLayout.apply, passing the screen's free-version flag along with the given
     * layout and view.
     */
    static void applyLayout(com.jallevo.educatednumbers.AppConfig config, com.jallevo.educatednumbers.ScreenLayout layout, View rootView, int menuID){

        com.jallevo.educatednumbers.ScreenLayout.apply(config.screen.isFreeVersion, layout, rootView);

    }

    /**
     * The order matters here. Settings must exist before createScreen reads them, and the screen
     * must exist before its isFreeVersion decides the layout. With savedUserLevel unset, the
     * default 1 gives a layout. A non-free screen at level 4 gets null, and a free screen always
     * gets one.
     */
    com.jallevo.educatednumbers.AppConfig buildScreen(int mainMenuID, Context context, ScreenConfiguration screenConfiguration){

        com.jallevo.educatednumbers.AppConfig config = new com.jallevo.educatednumbers.AppConfig();

        config.settings = createConfig();

        config.screen = com.jallevo.educatednumbers.ScreenFactory.createScreen(mainMenuID, config.settings);

        // no layout for a non-free version once the user level reaches 4
        config.layout = !config.screen.isFreeVersion
                && com.jallevo.educatednumbers.CommonUtils.getPreferences(context).getInt("savedUserLevel", 1) >= 4
                ? null : com.jallevo.educatednumbers.ScreenLayout.create(screenConfiguration);

        return config;


    }

}
