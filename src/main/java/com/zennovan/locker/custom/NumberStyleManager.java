/*
 * A lazily created singleton holding four fixed styles, built once in the private constructor.
 * getStyle searches them by id.
 */
package com.zennovan.locker.custom;

import android.graphics.Color;

import com.zennovan.locker.R;

import java.util.ArrayList;

/**
 * The number-pad styles the app offers.
 */
public class NumberStyleManager {
    private static NumberStyleManager instance;

    public ArrayList<NumberStyleModel> numberStyles = new ArrayList<>();

    public static synchronized NumberStyleManager getInstance() {
        if (instance == null) {
            instance = new NumberStyleManager();
        }
        return instance;
    }

    private NumberStyleManager() {
        // The ids 0 to 3 match the list order and the four entries of AppLockThemeManager's colour
        // tables.
        numberStyles.add(new NumberStyleModel(0, R.drawable.num_key_glass, Color.WHITE));
        numberStyles.add(new NumberStyleModel(1, R.drawable.num_key_dark, Color.WHITE));
        numberStyles.add(new NumberStyleModel(2, R.drawable.num_key_light, Color.rgb(20, 40, 80)));
        numberStyles.add(new NumberStyleModel(3, R.drawable.num_key_orange, Color.WHITE));
    }

    /**
     * The style with this id, or the first one for an id no style has.
     */
    public NumberStyleModel getStyle(int styleId) {
        for (NumberStyleModel model : numberStyles) {
            if (model.styleId == styleId) {
                return model;
            }
        }
        // Example: getStyle(-1) or getStyle(9) returns style 0, so the result is never null.
        return numberStyles.get(0);
    }
}
