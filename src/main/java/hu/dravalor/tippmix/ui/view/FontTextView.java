/*
 * A TextView that draws its text with a typeface loaded from the app's assets. The file name comes
 * from the customFont XML attribute, a constructor argument or setFont, and falls back to
 * Roboto-Regular.ttf. Typefaces are kept in a shared static map keyed by file name, so a file is
 * read from assets only on its first request.
 */
package hu.dravalor.tippmix.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

public class FontTextView extends AppCompatTextView {

    private static final String DEFAULT_FONT = "Roboto-Regular.ttf";

    /**
     * Shared by all instances and by callers of getFont; the map is never cleared here.
     */
    public static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>(4);
    String ttfName;

    public FontTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In the layout editor no font is loaded and the default typeface stays in place.
        if (!isInEditMode()) {
            ttfName = attributeSet.getAttributeValue("http://schemas.android.com/apk/res-auto", "customFont");
            if (ttfName == null) {
                ttfName = DEFAULT_FONT;
            }
            init();
        }
    }

    public FontTextView(Context context, String ttfName) {
        super(context);
        this.ttfName = ttfName;
        init();
    }

    private void init() {
        setTypeface(getFont(getContext(), ttfName));
    }

    public static Typeface getFont(Context context, String ttfName) {
        // first search the cache
        Typeface font = fontCache.get(ttfName);

        if (font == null) {
            // if null, build up
            font = Typeface.createFromAsset(context.getAssets(), ttfName);
            fontCache.put(ttfName, font);
        }

        return font;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
    }

    /**
     * Applies a different asset font at runtime, going through the same cache.
     */
    public void setFont(String ttfName) {
        this.ttfName = ttfName;
        init();
    }
}
