package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for support-v4's ContextCompat, which the r7 release on the class path predates. On
 * the platform levels this app runs on, the context itself answers both calls.
 */
public class ContextCompat {

    public static int getColor(Context context, int id) {
        // Context.getColor needs API 23; support-v4 falls back below it.
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
