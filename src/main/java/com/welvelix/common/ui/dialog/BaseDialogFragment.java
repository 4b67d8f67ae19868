/*
 * A dialog fragment base class plus a builder for AppCompat alert dialogs with a custom content
 * layout. The fragment sets its no-frame style in onCreate and routes show and dismiss calls
 * through BaseActivity helpers when the host is a BaseActivity. DialogBuilder stores settings in
 * fields until create(), which adds the buttons, creates the dialog and then sets a content view
 * built from those fields. The content view picks a title and message slot, then shows one kind of
 * body content. List bodies use ChoiceAdapter, whose selectItem changes the checked flags on
 * ListItem before the list redraws and the click listeners are told.
 */
package com.welvelix.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.ui.ThemeAttributes;
import com.welvelix.common.ui.UiResources;

import java.util.List;

/**
 * Base for the app's dialog fragments; subclasses cannot override onCreate, showDialog,
 * dismissSafely or createAlertDialog because they are final.
 */
public class BaseDialogFragment<HOST_ACTIVITY extends FragmentActivity> extends DialogFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run, so a fragment that is not attached to an activity keeps
        // the default style instead of the no-frame one.
        Context context = getActivity();
        if (null == context) {
            return;
        }
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true the attribute is followed through references, so resourceId
        // holds the final style; it stays 0 when the theme does not define the attribute, which
        // triggers the fallback below.
        context.getTheme().resolveAttribute(UiResources.Attr.thNoFrameDialogTheme, typedValue, true);
        int dialogTheme = typedValue.resourceId;
        if (dialogTheme == 0) {
            dialogTheme = UiResources.StyleRes.ThDialogFragment;
        }
        // No-frame style, themed with the resolved dialog theme
        setStyle(STYLE_NO_FRAME, dialogTheme);
    }

    /**
     * Only the activity's null-ness and type are used; the dismissal itself acts on this fragment.
     * A null activity makes the call do nothing.
     */
    public final void dismissSafely(FragmentActivity activity) {
        if (null == activity) {
            return;
        }
        if (activity instanceof BaseActivity) {
            // BaseActivity's static helper takes the fragment itself; other hosts use
            // dismissAllowingStateLoss, which does not throw when the activity state has already
            // been saved.
            BaseActivity.dismissDialogFragmentSafely(this);
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Shows this fragment under the given tag. The BaseActivity route goes through its
     * showDialogFragmentSafely; other hosts get a plain show, which is subject to the
     * FragmentManager's normal saved-state check.
     */
    public final void showDialog(FragmentActivity activity, String tag) {
        if (null == activity) {
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialogFragmentSafely(this, tag);
        } else {
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    /**
     * Caches the row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
        RadioButton radioButton;
        CheckBox checkBox;

        private ViewHolder() {
        }
    }

    /**
     * Handler() binds to the calling thread's looper, so the dismissal runs only after the current
     * message, including this call, has finished. The returned dialog comes from a builder with no
     * settings: it has no buttons, no title text and a hidden message slot.
     */
    public final Dialog createAlertDialog() {
        // Posts a dismissal of this fragment and returns an empty alert dialog
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        });

        return new DialogBuilder(getActivity()).create();
    }

    /**
     * Backs every list body built by DialogBuilder. It keeps the caller's list reference, so
     * checked flags written by selectItem show up in that same list.
     */
    static final class ChoiceAdapter extends BaseAdapter {

        private List<ListItem> items;
        private int choiceMode;
        /**
         * Only read in getView, where a non-null callback keeps the icon view visible for items
         * that have no icon.
         */
        private ListItemCallback callback;

        public ChoiceAdapter(List<ListItem> items, int choiceMode) {
            this.items = items;
            this.choiceMode = choiceMode;
        }

        public ChoiceAdapter(List<ListItem> items, int choiceMode, ListItemCallback callback) {
            this.items = items;
            this.choiceMode = choiceMode;
            this.callback = callback;
        }

        /**
         * Example in single choice with A checked and B unchecked: selectItem(1) clears both, then
         * sets B to true. In multi choice, B false becomes true, and a second call turns it back
         * to false. In NORMAL mode nothing is cleared and the item is set to true.
         */
        public final void selectItem(int position) {
            if (items == null) {
                return;
            }
            if (choiceMode == ListMode.SINGLE_CHOICE) {
                // getCount equals items.size here because items was null-checked above.
                for (int i = 0; i < getCount(); i++) {
                    items.get(i).checked = false;
                }
            }
            // Single choice always checks the tapped item; multi choice toggles it. A position
            // outside the list throws from List.get.
            items.get(position).checked = choiceMode != ListMode.MULTI_CHOICE || !items.get(position).checked;
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Every row reports id 0; the click listeners in buildContentView work from position
            // instead.
            return 0;
        }

        /**
         * Each branch below sets visibility in both directions, so a recycled row does not keep
         * the state of the item it showed before.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(UiResources.LayoutIds.th_alert_dialog_list_item, parent, false);
                viewHolder.title = convertView.findViewById(UiResources.IdRes.tv_name);
                viewHolder.description = convertView.findViewById(UiResources.IdRes.tv_desc);
                viewHolder.radioButton = convertView.findViewById(UiResources.IdRes.rb_select);
                viewHolder.checkBox = convertView.findViewById(UiResources.IdRes.cb_select);
                viewHolder.icon = convertView.findViewById(UiResources.IdRes.iv_icon);
                convertView.setTag(viewHolder);
            }

            // A ListView only asks for positions below getCount, so when items is null no rows are
            // requested and this line is not reached.
            ListItem item = items.get(position);
            if (item.icon != null) {
                viewHolder.icon.setImageDrawable(item.icon);
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                if (callback != null) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.icon.setVisibility(View.GONE);
                }
            }

            viewHolder.title.setText(item.title);

            if (!TextUtils.isEmpty(item.description)) {
                viewHolder.description.setText(item.description);
                viewHolder.description.setVisibility(View.VISIBLE);
            } else {
                viewHolder.description.setVisibility(View.GONE);
            }

            // The choice mode decides which selector control is visible: none, a radio button or a
            // check box. A mode outside the three constants leaves both controls as they were.
            if (choiceMode == ListMode.NORMAL) {
                viewHolder.radioButton.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.GONE);
            } else if (choiceMode == ListMode.SINGLE_CHOICE) {
                viewHolder.radioButton.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.radioButton.setChecked(item.checked);
            } else if (choiceMode == ListMode.MULTI_CHOICE) {
                viewHolder.radioButton.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(item.checked);
            }
            return convertView;
        }
    }

    public interface ListItemCallback {
    }

    /**
     * Title area height presets compared against DialogBuilder.titleAreaStyle. Any other value
     * leaves the layout's own height unchanged.
     */
    protected static final class TitleAreaStyle {
        public static final int NORMAL = 1;
        public static final int BIG = 2;

        private static final int[] VALUES = new int[]{NORMAL, BIG};

        protected TitleAreaStyle() {
        }
    }

    /**
     * Mutable row data shared between the caller and ChoiceAdapter. checked is written by
     * selectItem and read by getView and the multi-choice listener.
     */
    public static final class ListItem {
        public int type;
        public CharSequence title;
        public CharSequence description;
        public boolean checked;
        public Drawable icon;

        public ListItem() {
        }

        public ListItem(int type, CharSequence title) {
            this.type = type;
            this.title = title;
        }
    }

    /**
     * Public and package-private fields can be set directly, while the private ones have their
     * defaults set here or in the constructor. create() reads all of them once, so changes made
     * after that do not affect the dialog already built.
     */
    public static final class DialogBuilder {
        public CharSequence title = null;
        public int titleVisibility = View.VISIBLE;
        public View customView;
        public int messageResId = 0;
        public CharSequence message = null;
        public boolean singleLineTitle;
        /**
         * The choice and item listeners are called with the created dialog and the clicked
         * position.
         */
        DialogInterface.OnClickListener singleChoiceListener;
        DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        DialogInterface.OnClickListener itemClickListener;
        ChoiceAdapter adapter;

        private Context context;

        private int titleAreaStyle;
        private int customTitleLayoutResId;
        private Drawable titleIcon;
        private int[] titlePadding;

        private boolean hideTitle = false;

        private Drawable titleImage;
        /**
         * -1 means unset; buildContentView applies these fades only when they are positive.
         */
        private int enterFadeDuration = -1;
        private int exitFadeDuration = -1;

        private CharSequence comment = null;
        private CharSequence positiveText = null;
        private CharSequence negativeText = null;
        private CharSequence neutralText = null;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private List<ListItem> items;
        private List<ListItem> singleChoiceItems;
        private List<ListItem> multiChoiceItems;
        private ListItemCallback itemCallback;

        private int titleBackgroundResId;

        private boolean hasCheckBox = false;
        private CharSequence checkBoxText = null;
        private boolean checkBoxChecked = true;

        private int themeResId;

        public DialogBuilder(Context context) {
            titleAreaStyle = TitleAreaStyle.NORMAL;
            this.context = context;
            // The title background is resolved when the builder is created, with th_primary passed
            // as the fallback; it is applied only to image or custom titles.
            titleBackgroundResId = ThemeAttributes.getStyledResourceId(this.context,
                    UiResources.Attr.colorThDialogTitleBgPrimary,
                    UiResources.ColorIds.th_primary);
        }

        /**
         * The string is resolved at once with the builder's context.
         */
        public final DialogBuilder setTitle(int resId) {
            title = context.getString(resId);
            return this;
        }

        public final DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            positiveText = context.getString(resId);
            positiveListener = listener;
            return this;
        }

        public final DialogBuilder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
            neutralText = context.getString(resId);
            neutralListener = listener;
            return this;
        }

        /**
         * Clears itemCallback, so the NORMAL-mode adapter gets a null callback and hides the icon
         * view for items without an icon.
         */
        public final DialogBuilder setItems(List<ListItem> items, DialogInterface.OnClickListener listener) {
            this.items = items;
            itemClickListener = listener;
            itemCallback = null;
            return this;
        }

        /**
         * A positive themeResId wraps the context in that theme; 0 or a negative value uses the
         * context's own theme. Each button is added only when its text is non-null, so a listener
         * set without text is ignored.
         */
        public final androidx.appcompat.app.AlertDialog create() {
            androidx.appcompat.app.AlertDialog.Builder builder;
            if (themeResId > 0) {
                builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(context, themeResId));
            } else {
                builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            }

            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, neutralListener);
            }

            // Title visibility
            boolean hasTitle = titleVisibility == View.VISIBLE;

            // Init dialog
            final androidx.appcompat.app.AlertDialog dialog = builder.create();

            // Set custom content view
            dialog.setView(buildContentView(dialog, hasTitle));

            return dialog;
        }

        /**
         * Inflates the dialog layout without a parent; the dialog attaches it through setView.
         * Whether an image or custom title is present decides which of the paired title and
         * message views are used.
         */
        private View buildContentView(Dialog dialog, boolean hasTitle) {
            ListView listView = null;
            View contentView = View.inflate(this.context, UiResources.LayoutIds.th_alert_dialog, null);

            // Title
            boolean hasImageTitle = false;
            final FrameLayout titleAreaLayout = contentView.findViewById(UiResources.IdRes
                    .v_title_area);
            // Any titleVisibility other than VISIBLE hides the whole title area, and hasImageTitle
            // then stays false.
            if (hasTitle) {
                // Custom title
                if (customTitleLayoutResId != 0) {
                    // A custom title layout is inflated into the title area and counts as an image
                    // title, so it gets the same height, background and second-slot handling.
                    LayoutInflater.from(this.context).inflate(customTitleLayoutResId, titleAreaLayout);
                    hasImageTitle = true;
                }
                // Image title
                if (titleImage != null) {
                    hasImageTitle = true;
                    ImageView titleImageIv = contentView.findViewById(UiResources.IdRes.iv_image_title);
                    titleImageIv.setVisibility(View.VISIBLE);
                    titleImageIv.setImageDrawable(titleImage);
                    // Fades are set only when positive, so the default of -1 keeps the drawable's
                    // own fades. The animation starts here, before the dialog is shown.
                    if (titleImage instanceof AnimationDrawable) {
                        AnimationDrawable animation = (AnimationDrawable) titleImage;
                        if (enterFadeDuration > 0) {
                            animation.setEnterFadeDuration(enterFadeDuration);
                        }
                        if (exitFadeDuration > 0) {
                            animation.setExitFadeDuration(exitFadeDuration);
                        }
                        animation.start();
                    }
                }

                // Image title area height
                if (hasImageTitle) {
                    // Only an image or custom title resizes the title area: BIG uses the
                    // big-height dimension and NORMAL the normal-height one.
                    if (titleAreaStyle == TitleAreaStyle.BIG) {
                        ViewGroup.LayoutParams layoutParams = titleAreaLayout.getLayoutParams();
                        layoutParams.height = this.context.getResources().getDimensionPixelSize(UiResources.DimenRes
                                .th_image_title_area_big_height);
                        titleAreaLayout.setLayoutParams(layoutParams);
                    } else if (titleAreaStyle == TitleAreaStyle.NORMAL) {
                        ViewGroup.LayoutParams layoutParams = titleAreaLayout.getLayoutParams();
                        layoutParams.height = this.context.getResources().getDimensionPixelSize(UiResources.DimenRes
                                .th_image_title_area_normal_height);
                        titleAreaLayout.setLayoutParams(layoutParams);
                    }

                    // Title area background & padding
                    titleAreaLayout.setBackgroundResource(titleBackgroundResId);
                    // The padding array is read as left, top, right, bottom and needs at least
                    // four entries.
                    if (titlePadding != null) {
                        titleAreaLayout.setPadding(titlePadding[0], titlePadding[1], titlePadding[2], titlePadding[3]);
                    }
                }

                TextView titleTv;
                ImageView titleIconIv;
                // The title slot that is not used is hidden: image titles use the second title and
                // icon pair, and plain titles use the first.
                if (hasImageTitle) {
                    titleIconIv = contentView.findViewById(UiResources.IdRes
                            .iv_title_icon_2);
                    titleTv = contentView.findViewById(UiResources.IdRes.tv_title_2);
                    contentView.findViewById(UiResources.IdRes.v_title_and_icon_1).setVisibility(View.GONE);
                } else {
                    titleIconIv = contentView.findViewById(UiResources.IdRes.iv_title_icon);
                    titleTv = contentView.findViewById(UiResources.IdRes.tv_title);
                    contentView.findViewById(UiResources.IdRes.v_title_and_icon_2).setVisibility(View.GONE);
                }

                // Title Tv
                if (!hideTitle && title != null) {
                    titleTv.setText(title);
                    titleTv.setVisibility(View.VISIBLE);
                } else {
                    titleTv.setVisibility(View.GONE);
                }

                // Title icon
                if (titleIcon != null) {
                    titleIconIv.setImageDrawable(titleIcon);
                    titleIconIv.setVisibility(View.VISIBLE);
                } else {
                    titleIconIv.setVisibility(View.GONE);
                }

                // Is single line title
                if (singleLineTitle) {
                    // A single-line title is shortened in the middle with an ellipsis instead of
                    // wrapping.
                    titleTv.setSingleLine(true);
                    titleTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            } else {
                titleAreaLayout.setVisibility(View.GONE);
            }


            // Message
            TextView messageTv;
            // The message slot follows the same choice as the title, so a hidden title always uses
            // the first message view.
            if (hasImageTitle) {
                messageTv = contentView.findViewById(UiResources.IdRes.tv_message_2);
                contentView.findViewById(UiResources.IdRes.tv_message).setVisibility(View.GONE);
            } else {
                messageTv = contentView.findViewById(UiResources.IdRes.tv_message);
                contentView.findViewById(UiResources.IdRes.tv_message_2).setVisibility(View.GONE);
            }
            messageTv.setVisibility(View.VISIBLE);
            // Message text
            if (messageResId > 0) {
                messageTv.setText(messageResId);
            } else if (message != null) {
                messageTv.setText(message);
            }
            // Message view
            else if (customView != null) {
                messageTv.setVisibility(View.GONE);
                LinearLayout contentLl = contentView.findViewById(UiResources.IdRes.ll_content);
                // Removes every existing child of the content container before adding the custom
                // view. addView throws if customView already has a parent.
                contentLl.removeAllViews();
                contentLl.addView(customView);
            }
            // Single choice list view
            else if (singleChoiceItems != null) {
                messageTv.setVisibility(View.GONE);
                ListView singleSelectLv = contentView.findViewById(UiResources.IdRes.lv_list);
                singleSelectLv.setVisibility(View.VISIBLE);
                // The adapter is stored in the field, and the click listener reads that field when
                // a row is clicked. A single-choice click updates the selection and redraws the
                // list, then reports the position while the dialog stays open.
                adapter = new ChoiceAdapter(singleChoiceItems, ListMode.SINGLE_CHOICE);
                singleSelectLv.setAdapter(adapter);
                singleSelectLv.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.selectItem(position);
                        adapter.notifyDataSetChanged();
                        if (singleChoiceListener != null) {
                            singleChoiceListener.onClick(dialog, position);
                        }
                    }
                });
                listView = singleSelectLv;
            }
            // Items list view
            else if (items != null) {
                messageTv.setVisibility(View.GONE);
                ListView itemsLv = contentView.findViewById(UiResources.IdRes.lv_list);
                itemsLv.setVisibility(View.VISIBLE);
                adapter = new ChoiceAdapter(items, ListMode.NORMAL, itemCallback);
                itemsLv.setAdapter(adapter);
                itemsLv.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A plain item click reports the position and then dismisses the dialog.
                        // With no listener set, a click does nothing and the dialog stays open.
                        if (itemClickListener != null) {
                            itemClickListener.onClick(dialog, position);
                            dialog.dismiss();
                        }
                    }
                });
                listView = itemsLv;
            }
            // Multi choice list view
            else if (multiChoiceItems != null) {
                messageTv.setVisibility(View.GONE);
                ListView multiSelectLv = contentView.findViewById(UiResources.IdRes.lv_list);
                multiSelectLv.setVisibility(View.VISIBLE);
                // Multi-choice rows toggle independently; the listener receives the position and
                // the row's new checked value.
                adapter = new ChoiceAdapter(multiChoiceItems, ListMode.MULTI_CHOICE);
                multiSelectLv.setAdapter(adapter);
                multiSelectLv.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.selectItem(position);
                        adapter.notifyDataSetChanged();
                        if (multiChoiceListener != null) {
                            // The reported checked flag is read after selectItem ran, so it is
                            // the item's new state; the null check covers a null item list.
                            multiChoiceListener.onClick(dialog,
                                    position,
                                    adapter.getItem(position) != null && ((ListItem) adapter.getItem(position)).checked);
                        }
                    }
                });
                listView = multiSelectLv;
            } else {
                // With no body content set, both message slots end up hidden.
                messageTv.setVisibility(View.GONE);
            }

            // Comment
            if (comment != null) {
                TextView commentTv = contentView.findViewById(UiResources.IdRes.tv_comment);
                // Null when the inflated layout has no comment view, in which case the comment is
                // skipped.
                if (commentTv != null) {
                    commentTv.setVisibility(View.VISIBLE);
                    commentTv.setText(comment);
                }
            }

            // No list dividers on Lollipop and later
            if (listView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listView.setDividerHeight(0);
            }
            // Check Box
            if (hasCheckBox) {
                CheckBox checkBox = contentView.findViewById(UiResources.IdRes.checkbox);
                checkBox.setText(checkBoxText);
                checkBox.setChecked(checkBoxChecked);
                checkBox.setVisibility(View.VISIBLE);
            }

            return contentView;
        }
    }

    /**
     * Choice modes compared by ChoiceAdapter; buildContentView uses NORMAL for item lists and the
     * other two for choice lists.
     */
    static final class ListMode {
        public static final int NORMAL = 1;
        public static final int SINGLE_CHOICE = 2;
        public static final int MULTI_CHOICE = 3;

        private static final int[] VALUES = new int[]{NORMAL, SINGLE_CHOICE, MULTI_CHOICE};

        protected ListMode() {
        }
    }
}
