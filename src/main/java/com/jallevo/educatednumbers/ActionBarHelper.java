package com.jallevo.educatednumbers;

import android.widget.TextView;

/** Sets the title the main layout shows above the screens. */
public class ActionBarHelper {

    public static void setTitle(TextView titleView, String title) {
        titleView.setText(title);
    }
}
