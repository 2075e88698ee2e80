package com.briritor.kernel.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the app's own font, lanting.TTF from the assets, on text views.
 */
public class FontUtils {
    private static final String FONT_ASSET = "lanting.TTF";
    /**
     * Created once and shared by every call.
     */
    private static Typeface typeface;

    /** Gives the font to each text view, and to every text view inside each view group. */
    public static void applyFont(AssetManager assets, View... views) {
        Typeface font = getTypeface(assets);
        for (View view : views) {
            apply(font, view);
        }
    }

    private static void apply(Typeface font, View view) {
        // Subclasses such as Button and EditText get the font too; other views are passed over.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only the children present now are reached; views added later keep their font.
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(font, group.getChildAt(i));
            }
        }
    }

    /**
     * Synchronized so two threads can't both load the font from the assets.
     */
    private static synchronized Typeface getTypeface(AssetManager assets) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, FONT_ASSET);
        }
        return typeface;
    }
}
