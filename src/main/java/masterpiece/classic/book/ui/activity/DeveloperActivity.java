/*
 * Builds a developer screen from two lists: an info list of values and links, and a common list of
 * toggles and actions. Each row is built with a view-type constant. One shared click listener and
 * one shared toggle listener dispatch on that constant alone. Adding a row therefore needs a new
 * constant, a list entry and a case in the matching dispatcher. The nested dialog fragments write
 * to MainPrefs and then call populateInfoList() or populateCommonList() on the host, which rebuild
 * the whole adapter so the new value shows.
 */
package masterpiece.classic.book.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.rengwuxian.materialedittext.MaterialEditText;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.common.remoteconfig.RemoteConfig;
import com.welvelix.common.remoteconfig.RemoteConfigController;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.KeyValueItem;
import com.welvelix.common.ui.thinklist.TextOperationItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListBaseItem;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;
import masterpiece.classic.book.util.MainPrefs;
import masterpiece.classic.book.util.AppInfo;
import masterpiece.classic.book.util.activity.EventBusActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeveloperActivity extends EventBusActivity {

    private static final ThLogger LOG = ThLogger.forTag("DeveloperActivity");

    /**
     * Set on every TextOperationItem in both lists and forwards to handleItemClick(), which tells
     * rows apart by the viewType they were built with, not by their position.
     */
    private ThinkListBaseItem.OnItemClickListener mItemClickListener
            = (view, position, viewType) -> {
          handleItemClick(view, position, viewType);
        };

    /**
     * Set on every ToggleItem. onToggleRequested() decides whether a switch may happen, and
     * onToggleChanged() applies one that was allowed.
     */
    private ToggleItem.OnToggleClickListener mToggleListener = new ToggleItem.OnToggleClickListener() {
        @Override
        public final boolean onToggleRequested(int viewType, boolean toToggleOn) {
            // A fake-region request with toToggleOn false is refused by returning false, and the
            // country-code dialog opens instead; every other request is allowed by returning true.
            if (viewType == ITEM_VIEW_TYPE_FAKE_REGION && !toToggleOn) {
                FakeRegionDialogFragment.newInstance().show(getSupportFragmentManager(), "UseFakeRegionDialogFragment");
                return false;
            }
            return true;
        }

        @Override
        public final void onToggleChanged(int viewType, boolean isOn) {
            switch (viewType) {
                case ITEM_VIEW_TYPE_ENABLE_DEBUG_LOG: {
                    // The stored flag is what populateCommonList() reads back as this toggle's
                    // initial state, while ThLogger is switched at once so the change applies
                    // without a restart.
                    MainPrefs.setDebugEnabled(DeveloperActivity.this, isOn);
                    if (isOn) {
                        ThLogger.enableLogging();
                    } else {
                        ThLogger.disableLogging();
                    }
                    break;
                }

                case ITEM_VIEW_TYPE_FAKE_REGION: {
                    // Storing null makes isFakeRegionEnabled false on the rebuild, and the rebuild
                    // also refreshes the region shown as the row's comment.
                    if (!isOn) {
                        MainPrefs.setFakeRegion(DeveloperActivity.this, null);
                        populateCommonList();
                    }
                    break;
                }

                case ITEM_VIEW_TYPE_USE_TEST_ADS: {
                    // AdPreferences.isTestAdEnabled() reads this back as the toggle's initial
                    // state whenever the common list is rebuilt.
                    AdPreferences.setTestAdEnabled(DeveloperActivity.this, isOn);
                    break;
                }
            }
        }
    };

    /**
     * View types below 100 belong to info-list rows and those above 100 to common-list rows; all
     * must stay distinct because both listeners switch on the value alone.
     */
    private static final int ITEM_VIEW_TYPE_INSTALL_TIME = 1;
    private static final int ITEM_VIEW_TYPE_USER_RANDOM_NUMBER = 2;
    private static final int ITEM_VIEW_TYPE_MISC_INFOS = 6;
    private static final int ITEM_VIEW_TYPE_FRC_VERSION_ID = 7;
    private static final int ITEM_VIEW_TYPE_ADS = 8;

    private static final int ITEM_VIEW_TYPE_ENABLE_DEBUG_LOG = 101;
    private static final int ITEM_VIEW_TYPE_FAKE_REGION = 102;
    private static final int ITEM_VIEW_TYPE_CLEAR_GLIDE_CACHE = 103;
    private static final int ITEM_VIEW_TYPE_MAKE_A_CRASH = 105;
    private static final int ITEM_VIEW_TYPE_USE_TEST_ADS = 106;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure().setTitleBarColor(R.color.text_article)
                .setBackButton(R.drawable.ic_vector_arrow_back, this::onBackClick)
                .setTitle(TitleBar.TitleMode.View, "Developer").apply();
        // Both lists are built after setContentView(), since each finds its ThinkList by id in
        // that layout.
        populateInfoList();
        populateCommonList();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Rebuilds the whole info list and sets a new adapter on each call, so callers re-run it after
     * changing a value instead of updating single rows.
     */
    private void populateInfoList() {
        List<ThinkListItem> thinkListItems = new ArrayList<>();

        // This row gets no view type or click listener, so it is display-only.
        thinkListItems.add(new KeyValueItem(this, "Build Time", formatBuildTime()));

        // The stored install time is epoch milliseconds; it is shown in the device's default time
        // zone with a fixed pattern and US locale, so digits do not depend on the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date installTime = new Date(MainPrefs.getInstallTime(this));

        TextOperationItem installTimeItem = new TextOperationItem(
                this, ITEM_VIEW_TYPE_INSTALL_TIME, "Install Time");
        installTimeItem.setValue(dateFormat.format(installTime));
        installTimeItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(installTimeItem);

        TextOperationItem userRandomNumberItem = new TextOperationItem(
                this, ITEM_VIEW_TYPE_USER_RANDOM_NUMBER, "User Random Number");
        userRandomNumberItem.setValue(String.valueOf(MainPrefs.getUserRandomNumber(this)));
        userRandomNumberItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(userRandomNumberItem);

        // The Misc Infos and Ads rows carry no value; they only navigate to another screen on
        // click.
        TextOperationItem miscInfoItem = new TextOperationItem(
                this, ITEM_VIEW_TYPE_MISC_INFOS, "Misc Infos");
        miscInfoItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(miscInfoItem);

        TextOperationItem frcVersionIdItem;
        frcVersionIdItem = new TextOperationItem(
                this, ITEM_VIEW_TYPE_FRC_VERSION_ID, "FRC Version ID");
        // Clicking this row asks ConfigManager for a refresh and re-reads this value two seconds
        // later through refreshInfoIfAlive().
        frcVersionIdItem.setValue(String.valueOf(ConfigManager.getInstance().getVersionId()));
        frcVersionIdItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(frcVersionIdItem);

        TextOperationItem adsItem = new TextOperationItem(
                this, ITEM_VIEW_TYPE_ADS, "Ads");
        adsItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(adsItem);

        ThinkList thinkList = findViewById(R.id.tlv_infos);
        thinkList.setAdapter(new ThinkListAdapter(thinkListItems));
    }

    /**
     * The build time is a fixed constant, so this row shows the same text on every run, in the
     * same pattern and locale as the install time.
     */
    private static String formatBuildTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return dateFormat.format(new Date(1587090829148L));
    }

    /**
     * Rebuilds the common list from the current stored settings. It runs at creation, when the
     * fake region is cleared and after the fake-region dialog saves a code, so each toggle's state
     * is read afresh rather than kept in fields.
     */
    private void populateCommonList() {
        List<ThinkListItem> thinkListItems = new ArrayList<>();

        ToggleItem debugLogItem = new ToggleItem(this, ITEM_VIEW_TYPE_ENABLE_DEBUG_LOG,
                "Enable Debug Log", MainPrefs.isDebugEnabled(this));
        debugLogItem.setToggleButtonClickListener(mToggleListener);
        thinkListItems.add(debugLogItem);

        TextOperationItem clearGlideCacheItem = new TextOperationItem(
                this, ITEM_VIEW_TYPE_CLEAR_GLIDE_CACHE, "Clear Glide Cache");
        clearGlideCacheItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(clearGlideCacheItem);

        // The toggle reads on only when a non-null, non-empty region is stored; the null written
        // on clear leaves it off.
        boolean isFakeRegionEnabled = !TextUtils.isEmpty(MainPrefs.getFakeRegion(this));
        ToggleItem fakeRegionItem = new ToggleItem(this, ITEM_VIEW_TYPE_FAKE_REGION,
                "Use Fake Region", isFakeRegionEnabled);
        // The row shows the region in use as its comment under the toggle.
        fakeRegionItem.setComment(AppInfo.getRegion(this));
        fakeRegionItem.setToggleButtonClickListener(mToggleListener);
        thinkListItems.add(fakeRegionItem);

        // The click handler for this row throws, and nothing here catches it.
        TextOperationItem makeACrashItem = new TextOperationItem(
                this, ITEM_VIEW_TYPE_MAKE_A_CRASH, "Make a Crash");
        makeACrashItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(makeACrashItem);

        ToggleItem useTestAdsItem = new ToggleItem(this, ITEM_VIEW_TYPE_USE_TEST_ADS,
                "Use Test Ads", AdPreferences.isTestAdEnabled(this));
        useTestAdsItem.setToggleButtonClickListener(mToggleListener);
        thinkListItems.add(useTestAdsItem);

        ThinkList thinkList = findViewById(R.id.tlv_common);
        thinkList.setAdapter(new ThinkListAdapter(thinkListItems));
    }

    /**
     * Dispatches on viewType only; view and position are not read, and a view type with no case,
     * such as a toggle's, does nothing.
     */
    private void handleItemClick(View view, int position, final int viewType) {
        switch (viewType) {
            case ITEM_VIEW_TYPE_INSTALL_TIME: {
                InstallTimeDialogFragment.newInstance().show(getSupportFragmentManager(), "InstallTimeDialogFragment");
                break;
            }

            case ITEM_VIEW_TYPE_MISC_INFOS: {
                startActivity(new Intent(this, MiscInfoDebugActivity.class));
                break;
            }

            case ITEM_VIEW_TYPE_USER_RANDOM_NUMBER: {
                // The current stored number is passed in so the picker opens at the saved value.
                UserRandomNumberDialogFragment.newInstance(MainPrefs.getUserRandomNumber(this))
                        .show(getSupportFragmentManager(), "UserRandomNumberDialogFragment");
                break;
            }

            // A refresh starts only when ConfigManager reports ready; otherwise a warning is
            // logged, yet the toast and the delayed re-read run in both cases.
            case ITEM_VIEW_TYPE_FRC_VERSION_ID: {
                ConfigManager remoteConfig = ConfigManager.getInstance();
                if (!remoteConfig.isReady()) {
                    RemoteConfigController.LOG.warn("Not ready. Skip refreshFromServer");
                } else {
                    remoteConfig.remoteSource.refresh();
                }
                Toast.makeText(this, "Refreshing Firebase Remote Config...", Toast.LENGTH_SHORT)
                        .show();

                // The info list is re-read once after 2000 ms; nothing here waits for the refresh
                // itself, and the callback checks first whether the activity still exists.
                new Handler().postDelayed(this::refreshInfoIfAlive, 2000);
                break;
            }
            case ITEM_VIEW_TYPE_CLEAR_GLIDE_CACHE: {
                // The memory cache is cleared here on the UI thread, while clearDiskCache() runs
                // on a new thread because Glide requires it off the main thread; the toast can
                // therefore show before the disk is cleared.
                final Glide glide = Glide.get(this);
                glide.clearMemory();
                new Thread(glide::clearDiskCache).start();
                Toast.makeText(this, "Glide cache cleared", Toast.LENGTH_SHORT).show();
                break;
            }
            case ITEM_VIEW_TYPE_ADS: {
                startActivity(new Intent(this, AdsDeveloperActivity.class));
                break;
            }

            case ITEM_VIEW_TYPE_MAKE_A_CRASH: {
                // The exception leaves the click callback uncaught, so the app crashes.
                throw new RuntimeException("Test Crash");
            }
        }
    }

    /**
     * Runs from the delayed post in handleItemClick(); if the user closed the screen within the
     * 2000 ms, the rebuild is skipped.
     */
    private void refreshInfoIfAlive() {
        if (isDestroyed()) {
            return;
        }

        populateInfoList();
    }

    /**
     * Offers two fixed choices for the stored install time; each writes it through MainPrefs and
     * then rebuilds the host's info list so the Install Time row shows the new value.
     */
    public static final class InstallTimeDialogFragment extends BaseDialogFragment {

        public static DeveloperActivity.InstallTimeDialogFragment newInstance() {
            return new DeveloperActivity.InstallTimeDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            List<ListItem> listItems = new ArrayList<>();
            listItems.add(new ListItem(0, "Reset to Show Ads"));
            listItems.add(new ListItem(1, "Set to Current"));

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "Change Install Time";
            return builder.setItems(listItems, this::onOptionSelected).create();
        }

        /**
         * "which" is the ListItem id given in onCreateDialog(): 0 or 1. Any other value does nothing.
         */
        private void onOptionSelected(DialogInterface dialog, int which) {
            switch (which) {
                case 0: {
                    // Writes a fixed timestamp constant; the host list is rebuilt only if the
                    // fragment is still attached to an activity.
                    MainPrefs.setInstallTime(getActivity(), 946684800000L);
                    if (getActivity() != null) {
                        ((DeveloperActivity) getActivity()).populateInfoList();
                    }
                    break;
                }

                case 1: {
                    // Uses the current wall-clock time in epoch milliseconds, the unit
                    // populateInfoList() turns back into a Date.
                    MainPrefs.setInstallTime(getActivity(), System.currentTimeMillis());
                    if (getActivity() != null) {
                        ((DeveloperActivity) getActivity()).populateInfoList();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Lets the user pick a number from 0 to 99 for the stored user random number; saving writes it
     * and then ends the app's own process instead of refreshing any list.
     */
    public static final class UserRandomNumberDialogFragment extends BaseDialogFragment {

        public static DeveloperActivity.UserRandomNumberDialogFragment newInstance(int currentNumber) {
            DeveloperActivity.UserRandomNumberDialogFragment dialogFragment = new DeveloperActivity.UserRandomNumberDialogFragment();

            Bundle args = new Bundle();
            // Passing the number through the arguments Bundle keeps it when the system recreates
            // the fragment, which a constructor field would not.
            args.putInt("currentNumber", currentNumber);
            dialogFragment.setArguments(args);

            return dialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a host activity or arguments, the plain dialog from createAlertDialog() is
            // returned, so the picker is only built with a real starting value.
            if (getActivity() == null || getArguments() == null) {
                return createAlertDialog();
            }

            FrameLayout frameLayout = new FrameLayout(getActivity());

            NumberPicker numberPicker = new NumberPicker(getActivity());
            // Wrapping is turned off before setValue(), so a stored number outside 0..99 is
            // clamped to the nearest bound, e.g. 150 shows as 99, instead of wrapping round.
            numberPicker.setMaxValue(99);
            numberPicker.setMinValue(0);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setValue(getArguments().getInt("currentNumber"));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            numberPicker.setLayoutParams(layoutParams);
            frameLayout.addView(numberPicker);

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "User Random Number";
            builder.customView = frameLayout;
            // Cancel has a null listener, so it only closes the dialog.
            return builder.setNeutralButton(R.string.cancel, null)
                    .setPositiveButton(R.string.save, (dialog, which) -> onSaveClick(numberPicker, dialog, which))
                    .create();
        }

        private void onSaveClick(NumberPicker numberPicker, DialogInterface dialog, int which) {
            // The save lambda captured this picker in onCreateDialog(), so the value read is the
            // one on screen when Save is pressed.
            int selectedNumber = numberPicker.getValue();
            MainPrefs.setUserRandomNumber(getContext(), selectedNumber);
            // Nothing after this line runs, so the write above must come first.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Asks for a country code, stores it trimmed and upper-cased as the fake region, and rebuilds
     * the host's common list.
     */
    public static final class FakeRegionDialogFragment extends BaseDialogFragment<DeveloperActivity> {

        /**
         * Created in onCreateDialog() and read in onConfirmClick(), so the confirm path relies on
         * onCreateDialog() having built it.
         */
        private MaterialEditText mCountryCodeInput;

        public static FakeRegionDialogFragment newInstance() {
            return new FakeRegionDialogFragment();
        }

        /**
         * The listener is installed here rather than in onCreateDialog(), because the dialog's buttons exist
         * only once it is shown.
         */
        @Override
        public final void onStart() {
            super.onStart();

            // Replace the positive button's handler so an empty input keeps the dialog open
            androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) getDialog();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onConfirmClick);
        }

        private void onConfirmClick(View v) {
            DeveloperActivity activity = (DeveloperActivity) getActivity();
            String countryCode = mCountryCodeInput.getText().toString();
            // The emptiness check runs on trimmed text, so whitespace-only input keeps the dialog
            // open like empty input.
            if (TextUtils.isEmpty(countryCode.trim())) {
                return;
            }
            // For example, input " us " is stored as "US".
            MainPrefs.setFakeRegion(activity, countryCode.trim().toUpperCase());
            // The rebuild turns the toggle on and refreshes its comment from AppInfo.getRegion();
            // dismiss() has to be called here because the replaced handler no longer closes the
            // dialog itself.
            activity.populateCommonList();
            dismiss();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // With no context no input can be built, so the plain dialog from createAlertDialog()
            // is returned.
            if (getContext() == null) {
                return createAlertDialog();
            }

            mCountryCodeInput = new MaterialEditText(getContext());
            mCountryCodeInput.setMetTextColor(ContextCompat.getColor(getContext(), R.color.th_dialog_content_text));
            mCountryCodeInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            mCountryCodeInput.setHint("Country Code");
            mCountryCodeInput.setFloatingLabelText(null);
            mCountryCodeInput.setSingleLine(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The dialog's horizontal content padding becomes the left and right margins and the
            // vertical padding becomes the top and bottom margins.
            layoutParams.setMargins(
                    requireContext().getResources()
                            .getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    requireContext().getResources()
                            .getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical),
                    requireContext().getResources()
                            .getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    requireContext().getResources()
                            .getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical));
            mCountryCodeInput.setLayoutParams(layoutParams);

            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getActivity());
            builder.title = "Fake Region";
            builder.customView = mCountryCodeInput;
            // This placeholder listener is replaced in onStart(). It exists only so the dialog creates a
            // positive button.
            return builder.setPositiveButton(R.string.ok, FakeRegionDialogFragment::ignoreClick).create();
        }

        private static void ignoreClick(DialogInterface dialog, int which) {
            // Just do nothing.
        }
    }
}
