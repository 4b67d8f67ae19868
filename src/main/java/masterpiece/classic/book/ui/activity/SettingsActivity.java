/*
 * Reading settings screen with close, stamp and about entries, day and night mode buttons, a font
 * size slider, and a choice between the Songti typeface and the system font. Choices are read from
 * MainPrefs and applied through DisplaySettings. A font size change is stored and then announced
 * with a DisplayChangedEvent on the default EventBus. The two check icons mirror the stored Songti
 * flag and are redrawn after each typeface change.
 */
package masterpiece.classic.book.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import book.classic.literature.shuihuzhuan.R;

import org.greenrobot.eventbus.EventBus;

import masterpiece.classic.book.display.DisplaySettings;
import masterpiece.classic.book.model.DisplayChangedEvent;
import masterpiece.classic.book.ui.view.FontSizeSliderView;
import masterpiece.classic.book.util.MainPrefs;
import masterpiece.classic.book.util.activity.EventBusActivity;

public class SettingsActivity extends EventBusActivity {
    /**
     * These are kept as fields so updateCheckIcons can redraw them after onCreate, from the
     * typeface click handlers.
     */
    private ImageView chooseSongtiIcon;
    private ImageView followSystemIcon;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ImageView closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(this::onCloseClicked);

        // The stamp and the about entry behave the same way: each opens AboutActivity and closes
        // settings.
        View v = findViewById(R.id.iv_stamp);
        v.setOnClickListener(this::onStampClicked);

        v = findViewById(R.id.v_about);
        v.setOnClickListener(this::onAboutClicked);

        ImageView dayMode = findViewById(R.id.iv_day_mode);
        ImageView nightMode = findViewById(R.id.iv_night_mode);

        dayMode.setOnClickListener(this::onDayModeClicked);
        nightMode.setOnClickListener(this::onNightModeClicked);

        FontSizeSliderView fontSizeSliderView = findViewById(R.id.v_font_size_slide);
        fontSizeSliderView.setFontSizeSliderListener(this::onFontSizeChanged);
        // The slider starts at the stored font size, and onFontSizeChanged writes slider values
        // back to the same preference.
        fontSizeSliderView.setSliderImageViewPosition(MainPrefs.getFontSize(this));

        chooseSongtiIcon = findViewById(R.id.iv_choose_songti);
        followSystemIcon = findViewById(R.id.iv_follow_system);
        // Both icons must be looked up before this call, since updateCheckIcons sets images on
        // them directly.
        updateCheckIcons();

        v = findViewById(R.id.v_choose_songti);
        v.setOnClickListener(this::onChooseSongtiClicked);

        v = findViewById(R.id.v_follow_system);
        v.setOnClickListener(this::onFollowSystemClicked);

        TextView contentView = findViewById(R.id.tv_font_songti);
        // The Songti row's label is drawn in the typeface held by DisplaySettings as a preview of
        // that option.
        Typeface songTypeface = DisplaySettings.getInstance(this).typeface;
        contentView.setTypeface(songTypeface);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onStampClicked(View v) {
        startActivity(new Intent(this, AboutActivity.class));
        finish();
    }

    private void onAboutClicked(View v) {
        startActivity(new Intent(this, AboutActivity.class));
        finish();
    }

    /**
     * The check is against the stored night-mode flag, so tapping Day while already in day mode
     * does nothing; the night handler below mirrors this.
     */
    private void onDayModeClicked(View v) {
        // click Day Mode
        if (MainPrefs.isNightModeEnabled(this)) {
            // change night to day mode
            DisplaySettings.getInstance(this).setNightModeApplied(false);
        }
    }

    private void onNightModeClicked(View v) {
        // click Night Mode
        if (!MainPrefs.isNightModeEnabled(this)) {
            // change day to night mode
            DisplaySettings.getInstance(this).setNightModeApplied(true);
        }
    }

    private void onFontSizeChanged(int newSize) {
        MainPrefs.setFontSize(this, newSize);
        // Posts a DisplayChangedEvent on the event bus after the new font size is stored.
        EventBus.getDefault().post(new DisplayChangedEvent());
    }

    private void onChooseSongtiClicked(View v) {
        // The guard skips re-applying and re-notifying when Songti is already on. updateCheckIcons
        // then re-reads MainPrefs to redraw.
        if (!MainPrefs.isSongtiEnabled(this)) {
            DisplaySettings.getInstance(this).setSongtiEnabledAndNotify(true);
            updateCheckIcons();
        }
    }

    private void onFollowSystemClicked(View v) {
        if (MainPrefs.isSongtiEnabled(this)) {
            DisplaySettings.getInstance(this).setSongtiEnabledAndNotify(false);
            updateCheckIcons();
        }
    }

    /**
     * The partial-checked drawable marks the active choice, and exactly one of the two rows is
     * marked at a time.
     */
    private void updateCheckIcons() {
        if (MainPrefs.isSongtiEnabled(this)) {
            chooseSongtiIcon.setImageResource(R.drawable.th_ic_vector_partial_checked);
            followSystemIcon.setImageResource(R.drawable.th_ic_vector_unchecked);
        } else {
            chooseSongtiIcon.setImageResource(R.drawable.th_ic_vector_unchecked);
            followSystemIcon.setImageResource(R.drawable.th_ic_vector_partial_checked);
        }
    }
}
