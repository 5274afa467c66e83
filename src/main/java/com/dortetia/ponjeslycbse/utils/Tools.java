package com.dortetia.ponjeslycbse.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.dortetia.ponjeslycbse.R;

public class Tools {

    /**
     * Colours the status bar with the app's dark primary colour.
     */
    public static void systemBarLolipop(Activity act) {
        Window window = act.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(act, R.color.colorPrimaryDark));
    }

    /**
     * Turns the arrow view to point up (180) when show is true and back down (0) otherwise.
     */
    public static void toggleArrow(Boolean show, View view) {
        toggleArrow(show, view, true);
    }

    /**
     * Same as toggleArrow(show, view); with delay false the arrow is set at once, without the
     * 200 ms turn.
     */
    public static void toggleArrow(Boolean show, View view, boolean delay) {
        view.animate().setDuration(delay ? 200 : 0).rotation(show ? 180 : 0);
    }
}
