/*
 * WebView subclass that adjusts its construction on some API levels, answers JavaScript dialogs
 * and geolocation prompts with app dialogs, and clears extra references on destroy. Each
 * constructor passes the context through createCompatContext for the superclass. initWebView then
 * uses the caller's own context and installs a DialogWebChromeClient when that context is a
 * FragmentActivity. destroy runs a fixed teardown and then nulls the static BrowserFrame callback
 * field that the static block found by reflection.
 */
package com.welvelix.common.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ThLogger;
import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.dialog.BaseDialogFragment.DialogBuilder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 封装Android原生WebView组件，提供兼容性修复和弹出对话框的特性
 */
public class ThWebView extends WebView {
    private final static ThLogger LOG = ThLogger.forTag(ThLogger.decrypt("290001283A061D0E0108333A05200E0A18"));

    /**
     * Set only by the static block, only on API levels below KitKat and only if reflection
     * succeeds; otherwise it is null and destroy skips the clearing.
     */
    private static Field configCallbackField;

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> browserClass = Class.forName("android.webkit.BrowserFrame");
                // A private static field of the hidden BrowserFrame class; setAccessible lets
                // destroy write it later.
                configCallbackField = browserClass.getDeclaredField("sConfigCallback");
                configCallbackField.setAccessible(true);
            } catch (Exception e) {
                // Failure is only logged; the field stays null and the view works without the
                // destroy-time clearing.
                LOG.error(e);
            }
        }
    }

    private static Context createCompatContext(Context context) {
        // On these levels the WebView runs on a context derived from an empty Configuration rather
        // than on the caller's own; every other level passes the caller's context through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 在 API 21-22 上使用新的配置 Context
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }

    public ThWebView(Context context) {
        super(createCompatContext(context));
        // Receives the original context, so the FragmentActivity check below sees the caller's
        // activity rather than the derived context.
        initWebView(context);
    }

    public ThWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
        initWebView(context);
    }

    public ThWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createCompatContext(context), attrs, defStyleAttr);
        initWebView(context);
    }

    private void initWebView(Context context) {
        if (context instanceof FragmentActivity) {
            // Other contexts leave the WebView's default chrome client in place.
            this.setWebChromeClient(new DialogWebChromeClient((FragmentActivity) context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The view is made focusable, in touch mode as well, on API 21 and 22.
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void destroy() {
        // Teardown order: stop loading, detach from the parent, drop child views, then release the
        // WebView itself, and only after that clear the static reference.
        stopLoading();

        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        this.removeAllViews();

        super.destroy();

        // 清除静态的 BrowserFrame.sConfigCallback 引用
        try {
            if (configCallbackField != null) {
                configCallbackField.set(null, null);
            }
        } catch (Exception e) {
            // A reflection failure while clearing is rethrown unchecked, so destroy can throw
            // after super.destroy has already run.
            throw new RuntimeException(e);
        }

    }

    /**
     * WebChromeClient that shows page dialogs on the activity through DialogBuilder. Each
     * JavaScript dialog handler returns true, which tells the WebView the client has handled the
     * request, and answers the JsResult itself. It cancels when the activity is gone or its
     * safeModeEnabled flag is set, and otherwise answers as each handler describes.
     */
    public static final class DialogWebChromeClient extends WebChromeClient {
        /**
         * Holds the latest geolocation dialog so onGeolocationPermissionsHidePrompt can dismiss
         * it; a newer prompt replaces the reference.
         */
        private AlertDialog alertDialog;
        /**
         * Weak, so the chrome client held by the WebView does not keep the activity from being
         * collected; get() returns null once it has been.
         */
        WeakReference<FragmentActivity> activityRef;

        public DialogWebChromeClient(FragmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                // The activity is gone, so the alert is answered at once and the script resumes.
                result.cancel();
                return true;
            }
            if (activity instanceof BaseActivity && ((BaseActivity) activity).safeModeEnabled) {
                result.cancel();
                return true;
            }

            DialogBuilder builder = new DialogBuilder(activity);
            builder.titleVisibility = View.GONE;
            builder.message = message;
            AlertDialog dialog = builder
                    .setPositiveButton(R.string.ok, null)
                    .create();
            if (activity instanceof Activity) {
                dialog.setOwnerActivity(activity);
            }
            dialog.show();

            // Confirmed right after show(), not on OK, so the script continues while the dialog is
            // still on screen and OK only closes it.
            result.confirm();
            return true;
        }

        @Override
        public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }
            if (activity instanceof BaseActivity && ((BaseActivity) activity).safeModeEnabled) {
                result.cancel();
                return true;
            }

            DialogBuilder builder = new DialogBuilder(activity);
            // The page URL is shown as the dialog title.
            builder.title = url;
            builder.titleVisibility = View.VISIBLE;
            builder.message = message;
            AlertDialog dialog = builder
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            // OK makes the script's confirm() call return true, and Cancel makes
                            // it return false.
                            result.confirm();
                        }
                    })
                    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            result.cancel();
                        }
                    })
                    .create();
            // Back or an outside tap answers the page as Cancel does.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            dialog.setOwnerActivity(activity);
            dialog.show();

            return true;
        }

        @Override
        public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            final FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }
            if (activity instanceof BaseActivity && ((BaseActivity) activity).safeModeEnabled) {
                result.cancel();
                return true;
            }

            View content = View.inflate(activity, R.layout.dialog_prompt, null);
            TextView tvMessage = content.findViewById(R.id.tv_message);
            tvMessage.setText(message);
            final EditText etValue = content.findViewById(R.id.et_value);
            // The field starts with the page's default value; OK returns whatever text it holds at
            // that moment, while Cancel or dismissal makes prompt() return null.
            etValue.setText(defaultValue);
            DialogBuilder builder = new DialogBuilder(activity)
                    .setTitle(R.string.new_folder);
            builder.customView = content;
            AlertDialog dialog = builder
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            result.confirm(etValue.getText().toString());
                        }
                    })
                    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            result.cancel();
                        }
                    })
                    .create();
            // Back or an outside tap answers the page as Cancel does.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            dialog.setOwnerActivity(activity);
            dialog.show();

            return true;
        }

        @Override
        public final boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }
            if (activity instanceof BaseActivity && ((BaseActivity) activity).safeModeEnabled) {
                result.cancel();
                return true;
            }

            DialogBuilder builder = new DialogBuilder(activity);
            builder.titleVisibility = View.GONE;
            builder.message = message;
            AlertDialog dialog = builder
                    .setPositiveButton(R.string.ok, null)
                    .create();
            if (activity instanceof Activity) {
                dialog.setOwnerActivity(activity);
            }
            dialog.show();

            // Confirmed immediately, as in onJsAlert, which lets the page go ahead with unloading;
            // the dialog only shows the message.
            result.confirm();
            return true;
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            final FragmentActivity activity = activityRef.get();
            if (activity == null) {
                // Here and in safe mode the callback is not invoked, so no permission is granted
                // or stored.
                return;
            }
            if (activity instanceof BaseActivity && ((BaseActivity) activity).safeModeEnabled) {
                return;
            }

            DialogBuilder builder = new DialogBuilder(activity)
                    .setTitle(R.string.geo_location_title);
            builder.message = activity.getString(R.string.geo_location_message, origin);
            alertDialog = builder
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The third argument true asks the WebView to retain the decision for
                            // this origin, so both Accept and Decline are remembered.
                            callback.invoke(origin, true, true);
                        }
                    })
                    .setNeutralButton(R.string.decline, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, true);
                        }
                    })
                    .create();
            // Not cancelable, so Back or an outside tap cannot close it without an answer.
            alertDialog.setCancelable(false);
            alertDialog.setOwnerActivity(activity);
            alertDialog.show();
        }

        @Override
        public final void onGeolocationPermissionsHidePrompt() {
            // Called by the WebView when the pending prompt is no longer needed; only the most
            // recently created dialog can be dismissed here.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }

    }
}
