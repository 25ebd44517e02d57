package com.jallevo.educatednumbers;

/** Builds a screen title such as "Shared numbers - draw 40". */
public class TitleFormatter {

    public static String format(String title, String label, String value, String note,
                                boolean withValue, boolean compact, Object style) {
        return title + (withValue ? " - " + label + " " + value : "") + (note == null ? "" : " " + note);
    }
}
