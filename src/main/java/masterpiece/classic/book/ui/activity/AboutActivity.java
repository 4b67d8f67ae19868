package masterpiece.classic.book.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import book.classic.literature.shuihuzhuan.R;

import androidx.core.content.ContextCompat;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

import masterpiece.classic.book.util.HashUtils;
import masterpiece.classic.book.util.MainPrefs;
import masterpiece.classic.book.util.activity.EventBusActivity;
import masterpiece.classic.book.util.AppInfo;

public class AboutActivity extends EventBusActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // title bar
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure().setTitleColor(R.color.text_article)
                .setTitle(TitleBar.TitleMode.View, R.string.about)
                .setBackButton(R.drawable.ic_vector_arrow_back, v -> onBackClick(v))
                .apply();

        TextView versionView = findViewById(R.id.tv_version);
        String versionName = AppInfo.getVersionName();
        // The label's layout text is kept as a prefix, then the version name is appended, plus a
        // fixed suffix only while debug is enabled; e.g. prefix "Version" and name "1.2" give
        // "Version 1.2", or "Version 1.2-6" with debug on.
        String version = String.format("%s %s%s", versionView.getText(), versionName, MainPrefs.isDebugEnabled(this) ?  "-6" : "");
        versionView.setText(version);

        View iconView = findViewById(R.id.v_icon);
        // The icon is only made clickable; no listener is attached to it here.
        iconView.setClickable(true);
        TextView copyRightView = findViewById(R.id.tv_copy_right);
        copyRightView.setClickable(true);
        // onCopyrightLongClick returns true, so the long press counts as handled and no normal
        // click follows it.
        copyRightView.setOnLongClickListener(view1 -> onCopyrightLongClick(view1));

        TextView privacyPolicyView = findViewById(R.id.tv_privacy_policy);
        privacyPolicyView.setOnClickListener(view1 -> onPrivacyPolicyClick(view1));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Both branches return true. When the door is already open the About screen finishes after
     * starting the panel, so Back from the panel does not return here.
     */
    private boolean onCopyrightLongClick(View v) {
        if (MainPrefs.isDeveloperDoorOpened(getApplicationContext())) {
            Intent intent = new Intent(this, DeveloperActivity.class);
            this.startActivity(intent);
            finish();

        } else {
            DeveloperPasswordDialog
                    .newInstance()
                    .showDialog(this, "developerPanelConfirmDialog");
        }
        return true;
    }

    private void onPrivacyPolicyClick(View v) {

        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        this.startActivity(intent);
    }

    /**
     * 输入一串密码开启开发者面板
     */
    public static final class DeveloperPasswordDialog extends BaseDialogFragment {

        /**
         * Takes no arguments; each call builds a fresh dialog with no saved state.
         */
        public static DeveloperPasswordDialog newInstance() {
            return new DeveloperPasswordDialog();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
                MaterialEditText editText =
                        new MaterialEditText(getActivity());
                editText.setMetTextColor(ContextCompat.getColor(getContext(),
                        R.color.th_dialog_content_text));
                editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
                editText.setHint("Hello?");
                editText.setFloatingLabelText(null);
                editText.setSingleLine(true);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(
                        requireContext().getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                        requireContext().getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical),
                        requireContext().getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                        requireContext().getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical));



                editText.setLayoutParams(layoutParams);
                // The password variation masks the typed characters.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // 创建对话框
                DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
                dialogBuilder.title = "Should I open the door for you?";
                dialogBuilder.customView = editText;
                final AlertDialog dialog = dialogBuilder
                        .setPositiveButton(R.string.ok, /*listener*/null)
                        .create();

                dialog.setOnShowListener(dialogInterface -> onDialogShown(dialog, editText, dialogInterface));

                // 返回对话框
                return dialog;
            
        }

        private void onDialogShown(final AlertDialog dialog, final MaterialEditText editText, DialogInterface dialogInterface) {
            // getButton only returns the button after the dialog has been shown, which is why the
            // handler is attached from the show listener.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> onConfirmClicked(editText, dialog, view1));
        }

        private void onConfirmClicked(MaterialEditText editText, AlertDialog dialog, View view) {
            // Empty input skips the hash and falls through to the shake, the same as a wrong
            // entry.
            String password = editText.getText().toString();
            if (!TextUtils.isEmpty(password)) {
                // The comparison with the fixed hex digest is case-sensitive, so the hash output
                // must use the same letter case to match.
                String encryptedPassword = HashUtils.hashSha1AndMd5(password);
                if (encryptedPassword.equals("D21AB75A8624C360F210202EC2745B374A3E883C17506835F66CF1FF40EDC681FB585B44")) {
                    // 密码正确, 开启开发者模式
                    MainPrefs.setDeveloperDoorOpened(getActivity());
                    // 进入开发者面板
                    Intent intent = new Intent(getActivity(),  DeveloperActivity.class);
                    // startActivity below needs the fragment attached, and getActivity().finish()
                    // relies on the same host.
                    if (getHost() == null) {
                        throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                    }
                    startActivity(intent);
                    // The dialog is dismissed and the About screen finished, so Back from the
                    // developer panel skips both.
                    dialog.dismiss();
                    getActivity().finish();
                    return;
                }
            }
            // 密码错误
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.th_shake);
            // A wrong or empty entry only plays the shake animation; the dialog stays open with
            // the typed text in place.
            editText.startAnimation(animation);
        }
    }
}
