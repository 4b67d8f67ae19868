/*
 * A touch strip that picks one of three font sizes, 0, 1 or 2, from where the finger is lifted,
 * reports the choice to a listener and moves a slider image to the matching stop. onTouchEvent
 * reads only the release point and maps its height to a size band; setSliderImageViewPosition then
 * shifts the image to 0, 55 or 110 dp below its layout position. The same positioning method is
 * public, so a caller can show a saved size without a touch.
 */
package masterpiece.classic.book.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.util.DimensionUtils;

public class FontSizeSliderView extends FrameLayout {

    /**
     * Taken from the inflated layout and moved only through its vertical translation.
     */
    private ImageView sliderImage;
    /**
     * Null until setFontSizeSliderListener is called; while null, a touch changes nothing.
     */
    private FontSizeSliderListener listener;

    public FontSizeSliderView(Context context) {
        this(context, null);
    }

    public FontSizeSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontSizeSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.view_font_size_slider, this);
        sliderImage = contentView.findViewById(R.id.iv_slider);
    }

    public void setFontSizeSliderListener(FontSizeSliderListener listener) {
        this.listener = listener;
    }

    /**
     * Any value other than 0, 1 or 2 leaves the image where it is.
     */
    public void setSliderImageViewPosition(int position) {
        if (position == 0) {
            sliderImage.setTranslationY(0);
        } else if (position == 1) {
            sliderImage.setTranslationY(DimensionUtils.dpToPx(getContext(), 55));
        } else if (position == 2) {
            sliderImage.setTranslationY(DimensionUtils.dpToPx(getContext(), 110));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is handled, yet every event returns true so the view keeps receiving the
        // gesture through to its release.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Map the release position to one of the three font sizes
                final float y = ev.getY();
                // Example: a release at y = 50 dp lies in the band from 38.75 dp up to but not
                // including 96.25 dp and selects size 1, moving the image to 55 dp.
                if (y < DimensionUtils.dpToPx(getContext(), 38.75f)) {
                    // The image moves only when a listener exists, so the slider and the reported
                    // size stay in step.
                    if (listener != null) {
                        listener.onFontSizeChanged(0);
                        setSliderImageViewPosition(0);
                    }
                } else if (y >= DimensionUtils.dpToPx(getContext(), 38.75f) && y < DimensionUtils.dpToPx(getContext(), 96.25f)) {
                    if (listener != null) {
                        listener.onFontSizeChanged(1);
                        setSliderImageViewPosition(1);
                    }
                } else if (y >= DimensionUtils.dpToPx(getContext(), 96.25f)) {
                    if (listener != null) {
                        listener.onFontSizeChanged(2);
                        setSliderImageViewPosition(2);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Receives the chosen size index, always 0, 1 or 2.
     */
    public interface FontSizeSliderListener {
        void onFontSizeChanged(int size);
    }
}
