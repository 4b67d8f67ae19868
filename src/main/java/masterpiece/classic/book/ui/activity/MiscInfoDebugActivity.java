/*
 * Shows a debug screen that lists build and device values and lets some of them be copied or
 * edited. loadInfoItems builds the whole list and a fresh adapter every time it runs, and the
 * numeric ids given to the items (1, 7, 9, 10) are the values itemClickListener switches on. The
 * advertising id is read on a background thread and written into its item afterwards, while the
 * push token is read directly during the build. LaunchCountDialog and VersionCodeDialog write new
 * values to MainPrefs and then call loadInfoItems on their host activity to redraw the list, so
 * both must be shown from this activity.
 */
package masterpiece.classic.book.ui.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import book.classic.literature.shuihuzhuan.R;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.KeyValueItem;
import com.welvelix.common.ui.thinklist.TextOperationItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListBaseItem;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import masterpiece.classic.book.util.MainPrefs;
import masterpiece.classic.book.util.activity.EventBusActivity;

public class MiscInfoDebugActivity
        extends EventBusActivity {
    /**
     * Kept as a field so the background fetch can set its comment after the list has been built.
     */
    private TextOperationItem advertisingIdItem;
    /**
     * Written by the background fetch and read when item 7 is clicked; stays null if the fetch
     * fails.
     */
    private String advertisingId;
    /**
     * Null when no token could be read; clicking item 9 then shows a not-found toast.
     */
    private String pushInstanceToken;
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("2A061C07160910082B0A062A0037041B061236130F"));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_info_debug);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitleText(TitleBar.TitleMode.View, "BatteryDrainApp Misc Info")
                .setBackgroundColorRes(R.color.text_article)
                .setBackButton(R.drawable.ic_vector_arrow_back, this::onCloseClick)
                .apply();

        loadInfoItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void loadInfoItems() {
        // A new list and adapter are built on every call. The dialogs call this after each change,
        // which also starts another advertising-id fetch and reads the token again.
        List<ThinkListItem> thinkListItems = new LinkedList<>();
        // Build Type is the fixed text Release here, not read from the build.
        thinkListItems.add(new KeyValueItem(this, "Build Type", "Release"));
        thinkListItems.add(new KeyValueItem(this, "Android Id", DeviceUtils.getAndroidId(this)));

        // Id 1 opens LaunchCountDialog; the value is the stored launch count as text.
        TextOperationItem launchCountItem = new TextOperationItem(this, 1, "Launch Count");
        launchCountItem.setValue(MainPrefs.getLaunchTimes(this) + "");
        launchCountItem.setThinkItemClickListener(itemClickListener);
        thinkListItems.add(launchCountItem);

        // Id 10 opens VersionCodeDialog with the stored fresh-install version code.
        TextOperationItem updateVersionCodeItem = new TextOperationItem(this, 10, "Fresh Install Version Code");
        updateVersionCodeItem.setValue(String.valueOf(MainPrefs.getFreshInstallVersionCode(this)));
        updateVersionCodeItem.setThinkItemClickListener(itemClickListener);
        thinkListItems.add(updateVersionCodeItem);


        // Item 7 starts empty; fetchAdvertisingId fills its comment once the id arrives.
        advertisingIdItem = new TextOperationItem(this, 7, "Google Advertising Id");
        advertisingIdItem.setThinkItemClickListener(itemClickListener);
        thinkListItems.add(advertisingIdItem);
        fetchAdvertisingId();

            // Item 9 shows the token as a comment, not as a value, and clicking it copies the
            // token.
            TextOperationItem pushInstanceTokenItem = new TextOperationItem(this, 9, "Push Instance Token");
            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();

            // When getInstance gives null, the token field keeps its earlier value, which is null
            // on the first build.
            if (firebaseInstanceId != null) {
                String token = firebaseInstanceId.getToken();
                log.debug("Refreshed token: " + token);
                pushInstanceToken = token;
            } else {
                log.error("firebaseInstanceId is null");
            }
            // A missing token is shown as the text null, while the field itself stays null so a
            // click reports it as not found.
            pushInstanceTokenItem.setComment(pushInstanceToken == null ? "null" : pushInstanceToken);
            pushInstanceTokenItem.setThinkItemClickListener(itemClickListener);
            thinkListItems.add(pushInstanceTokenItem);

        ThinkList infoList = findViewById(R.id.tlv_infos);
        infoList.setAdapter(new ThinkListAdapter(thinkListItems));
    }

    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on AsyncTask's
     * executor and only the item update is posted back with runOnUiThread.
     */
    private void fetchAdvertisingId() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MiscInfoDebugActivity.this);
                    // A null Info gives a null id, so the item's comment is set to null.
                    advertisingId = adInfo != null ? adInfo.getId() : null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            advertisingIdItem.setComment(advertisingId);
                        }
                    });

                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    // The advertising id could not be read; the item stays without a comment.
                }
            }
        });
    }

    /**
     * Routes clicks by the id given to each item in loadInfoItems; items with other ids do
     * nothing.
     */
    private ThinkListBaseItem.OnItemClickListener itemClickListener = new ThinkListBaseItem.OnItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int position, int id) {
            switch (id) {
                case 1:
                    LaunchCountDialog.newInstance().show(getSupportFragmentManager(), "LaunchCountDialogFragment");
                    break;

                case 7: {
                    // An empty or missing id does nothing at all, not even a toast, unlike item 9.
                    if (!TextUtils.isEmpty(advertisingId)) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText(null, advertisingId);
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(MiscInfoDebugActivity.this, "Already copied to ClipBoard.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 10: {
                    VersionCodeDialog.newInstance(MainPrefs.getFreshInstallVersionCode(MiscInfoDebugActivity.this)).showDialog(MiscInfoDebugActivity.this, "UpdateVersionCodeDialogFragment");
                    break;
                }
                case 9: {
                    // The token is read once into a local so the check and the copy use the same
                    // value.
                    String instanceToken = pushInstanceToken;
                    if (!TextUtils.isEmpty(instanceToken)) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText(null, instanceToken);
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(MiscInfoDebugActivity.this, "Already copied to ClipBoard.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MiscInfoDebugActivity.this, "PushInstanceToken is not found", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            }
        }
    };

    /**
     * Offers two actions on the stored launch count; the list refreshes through the host activity
     * after each change.
     */
    public static final class LaunchCountDialog
            extends BaseDialogFragment {
        public static LaunchCountDialog newInstance() {
            return new LaunchCountDialog();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            List<ListItem> listItems = new ArrayList<>();
            listItems.add(new ListItem(0, "Reset to 0"));
            listItems.add(new ListItem(1, "Increase"));
            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "Launch Count";
            return builder
                    .setItems(listItems, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // which is the row position in listItems: 0 resets the count and 1
                            // adds one, so a count of 4 becomes 5. The host is then cast to
                            // MiscInfoDebugActivity to rebuild the list.
                            switch (which) {
                                case 0:
                                    MainPrefs.setLaunchTimes(getActivity(), 0);
                                    ((MiscInfoDebugActivity) getActivity()).loadInfoItems();
                                    break;
                                case 1:
                                    MainPrefs.setLaunchTimes(getActivity(), MainPrefs.getLaunchTimes(getActivity()) + 1);
                                    ((MiscInfoDebugActivity) getActivity()).loadInfoItems();
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }

    /**
     * Edits the stored fresh-install version code with a numeric text field.
     */
    public static final class VersionCodeDialog
            extends BaseDialogFragment<MiscInfoDebugActivity> {
        public static VersionCodeDialog newInstance(long versionCode) {
            VersionCodeDialog fragment = new VersionCodeDialog();

            Bundle args = new Bundle();
            // The value travels in the fragment arguments under version_code, so it is still there
            // if the fragment is recreated.
            args.putLong("version_code", versionCode);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            // Bundle.getLong returns 0 when the key is absent.
            long versionCode = arguments.getLong("version_code");

            final MaterialEditText editText = new MaterialEditText(getActivity());

            editText.setMetTextColor(ContextCompat.getColor(getActivity(), R.color.th_dialog_content_text));

            editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            editText.setHint("Version Code");
            editText.setText(String.valueOf(versionCode));
            editText.setFloatingLabelText(null);
            editText.setSingleLine(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(requireContext().getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical));

            editText.setLayoutParams(lp);
            // The number input type limits typing to digits, so parsing fails mostly on values too
            // large for an int.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = "Update Version Code";
            builder.customView = editText;
            // The positive button gets no listener here; its real click handler is attached once
            // the dialog is shown.
            final AlertDialog dialog = builder
                    .setPositiveButton(R.string.ok, null)
                    .create();

            // getButton returns the button only after the dialog is shown. Setting its click
            // listener directly keeps the dialog open on bad input instead of letting the button
            // close it.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String versionCode = editText.getText().toString();
                            // Empty input returns early and the dialog stays open.
                            if (TextUtils.isEmpty(versionCode)) {
                                return;
                            }
                            log.debug("version code: " + versionCode);
                            try {
                                // A value above Integer.MAX_VALUE, such as 2147483648, fails to
                                // parse; the exception is caught, nothing is saved and the dialog
                                // stays open.
                                int newVersionCode = Integer.parseInt(versionCode);
                                MainPrefs.setFreshInstallVersionCode(getActivity(), newVersionCode);
                                ((MiscInfoDebugActivity) getActivity()).loadInfoItems();
                                dialog.dismiss();
                            } catch (NumberFormatException e) {

                            }
                        }
                    });
                }
            });
            return dialog;
        }
    }
}
