/*
 * A text view that, in every constructor, takes its typeface from DisplaySettings, may take its
 * text size from a typographyStyle attribute, and drops font padding. All three constructors call
 * the same setup method after the superclass has finished.
 */
package masterpiece.classic.book.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import book.classic.literature.shuihuzhuan.R;
import masterpiece.classic.book.display.DisplaySettings;

public class StyleTextView extends AppCompatTextView {

    public StyleTextView(Context context) {
        super(context);
        applyStyleAttributes(context, null);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs);
    }

    public StyleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyleAttributes(context, attrs);
    }

    /**
     * Runs after the superclass constructor, so the typeface and size set here are applied after
     * any values set there.
     */
    private void applyStyleAttributes(final Context context, AttributeSet attrs) {

        DisplaySettings displaySettings = DisplaySettings.getInstance(context);
        // The typeface is applied to every instance, whether or not a style attribute is given.
        displaySettings.applyTypeface(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyleTextView);
        int typographyStyle = -1;
        if (a != null) {
            // A negative value means no style, so the text size stays unchanged.
            typographyStyle = a.getInt(R.styleable.StyleTextView_typographyStyle, -1);
            a.recycle();
        }

        // Example: typographyStyle 2 in XML is passed to applyTextSize as 2, while a missing
        // attribute keeps -1 and skips the call.
        if (typographyStyle >= 0) {
            DisplaySettings.getInstance(context).applyTextSize(this, typographyStyle);
        }

        // Drop the extra top padding above the ascent.
        setIncludeFontPadding(false);
    }

}
