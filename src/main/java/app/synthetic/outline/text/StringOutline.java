package app.synthetic.outline.text;

import app.stark.common.base.util.StarkUtils;

import android.content.Context;

public final class StringOutline {
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /** Appends the string resource and logs the whole line at info level. */
    public static void appendAndLog(Context context, int resId, StringBuilder builder, String tag) {
        // An unknown id throws Resources.NotFoundException before anything is logged.
        builder.append(context.getString(resId));
        StarkUtils.info(tag, builder.toString());
    }

    /**
     * A null part becomes the text null.
     */
    public static String concat(String a, String b) {
        return a + b;
    }
}
