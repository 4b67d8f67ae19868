/*
 * A custom title bar that shows one of three mutually exclusive layouts, View, Edit or Search, all
 * inflated once from a single layout into this FrameLayout. Construction reads colors and
 * elevation from styled attributes, binds each mode's subviews into holder objects, then calls
 * refresh(), which shows the current mode's root, applies colors and rebuilds the titles, left
 * button and right buttons. Callers change state through the Configurator and call apply() to
 * repaint, or call setTitleMode(), which repaints and also moves focus and the soft keyboard.
 * Right buttons that don't fit are moved into an overflow popup menu.
 */
package com.welvelix.common.ui.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ui.ThemeAttributes;
import com.welvelix.common.ui.UiResources;
import com.welvelix.common.util.DeviceUtils;
import com.welvelix.common.util.DimensionUtils;

import java.util.List;

public class TitleBar extends android.widget.FrameLayout {
    /**
     * Builder-style facade whose setters only change fields of this bar; nothing is redrawn until
     * apply() calls refresh().
     */
    private Configurator configure;

    /**
     * Resolved once in initAttributes from XML attributes or resource defaults; later changes go
     * through the Configurator and show up on the next refresh().
     */
    private int titleBgColor;
    private int titleButtonColor;
    private int titleTextColor;
    private int subTitleTextColor;
    private int editTitleTextColor;
    private int editTitleButtonColor;
    private int editTitleBgColor;
    /**
     * Applied in refresh() through ViewCompat.setElevation, so changing it has no visible effect
     * until the next refresh().
     */
    private float elevation;

    /**
     * Unfiltered lists for View and Edit mode; getButtonItems() picks one by mode and drops items
     * whose showInTitleBar is false before any button is built.
     */
    private List<TitleButtonItem> titleButtonItems;
    private List<TitleButtonItem> editButtonItems;

    /**
     * Holders for the subviews of each mode's root, filled in initViews(); refresh() and its
     * helpers read and write views only through these.
     */
    private ModeViews viewMode;
    private ModeViews editMode;
    private SearchModeViews searchMode;

    private android.view.View rootView;
    /**
     * Starts in View mode; previousMode stays null until the first real mode change, and the Edit
     * close button falls back to View while it is null.
     */
    private TitleMode titleMode = TitleMode.View;
    private TitleMode previousMode = null;
    /**
     * When null, the View-mode left button is hidden and the title gets a 15dp start padding in
     * its place.
     */
    private LeftButtonInfo leftButtonInfo;
    private android.view.View.OnClickListener titleClickListener;
    private android.view.View.OnClickListener onEditCloseClickListener;
    private android.view.View.OnClickListener onSearchClearClickListener;
    private OnSearchTextChangeListener searchTextChangeListener;
    TitleBarCallback titleBarCallback;
    private android.content.Context context;
    /**
     * The overflow popup currently shown, if any; a menu item click dismisses it and clears this
     * field before running the item's listener.
     */
    android.widget.PopupWindow popupWindow;
    private android.view.View moreButton;

    /**
     * Rebuilt on every updateRightButtons() call; it maps each positive buttonId to its item, but
     * only for buttons placed directly in the bar, never for overflow entries.
     */
    private android.util.SparseArray<TitleButtonItem> buttonItemsById = new android.util.SparseArray<>();

    public static ModeViews getViewMode(TitleBar bar) {
        return bar.viewMode;
    }

    public static ModeViews getEditMode(TitleBar bar) {
        return bar.editMode;
    }

    /**
     * Sets the stored elevation to zero and returns it; the bar's real elevation changes only when
     * refresh() runs next.
     */
    public static float resetElevation(TitleBar bar) {
        bar.elevation = 0;
        return 0;
    }

    public TitleBar(android.content.Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public TitleBar(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public TitleBar(android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        this.context = context;
        configure = new Configurator();
        // The same defStyle value is passed as both default style attribute and default style
        // resource; the TypedArray must be recycled, which happens after all reads.
        android.content.res.TypedArray ta = context.obtainStyledAttributes(attrs, UiResources.Styleable.TitleBar, defStyle, defStyle);
        // The background default is a color resource resolved from a theme attribute, with a fixed
        // color resource used when the theme doesn't define it; the other colors fall back
        // straight to color resources.
        titleBgColor = ta.getColor(UiResources.Styleable.TitleBar_tb_titleBgColor,
                ContextCompat.getColor(getContext(), ThemeAttributes.getStyledResourceId(context,
                        UiResources.Attr.colorThTitleBarBgPrimary, UiResources.ColorIds.th_title_bar_title_bg)));
        titleButtonColor = ta.getColor(UiResources.Styleable.TitleBar_tb_titleButtonColor,
                ContextCompat.getColor(context, UiResources.ColorIds.th_title_bar_title_button));
        titleTextColor = ta.getColor(UiResources.Styleable.TitleBar_tb_titleTextColor,
                ContextCompat.getColor(context, UiResources.ColorIds.th_title_bar_title_text));
        subTitleTextColor = ta.getColor(UiResources.Styleable.TitleBar_tb_subTitleTextColor,
                ContextCompat.getColor(context, UiResources.ColorIds.th_title_bar_subtitle_text));
        editTitleButtonColor = ta.getColor(UiResources.Styleable.TitleBar_tb_editTitleButtonColor,
                ContextCompat.getColor(context, UiResources.ColorIds.th_title_bar_edit_title_button));
        editTitleBgColor = ta.getColor(UiResources.Styleable.TitleBar_tb_editTitleBgColor,
                ContextCompat.getColor(context, UiResources.ColorIds.th_title_bar_edit_title_bg));
        editTitleTextColor = ta.getColor(UiResources.Styleable.TitleBar_tb_editTitleTextColor,
                ContextCompat.getColor(context, UiResources.ColorIds.th_title_bar_edit_title_button));

        // Elevation comes in pixels from the attribute, or from a dimension resource when the
        // attribute is missing.
        elevation = ta.getDimension(UiResources.Styleable.TitleBar_tb_elevation, getResources().getDimension(UiResources.DimenRes.th_title_elevation));

        // Recycling comes after every read because the TypedArray can't be used once recycled; the
        // views are created only afterwards.
        ta.recycle();
        initViews();
        // refresh() needs the holders filled by initViews(), so this order is required; the
        // default maxRightButtonCount of 2 keeps the first refresh from throwing.
        refresh();
    }

    private void initViews() {
        // Passing this as the parent attaches the inflated layout to the bar and returns the bar
        // itself, so the mode roots are looked up inside it.
        rootView = LayoutInflater.from(context).inflate(UiResources.LayoutIds.th_title_bar, this);
        viewMode = new ModeViews();
        android.view.View viewModeRoot = rootView.findViewById(UiResources.IdRes.mode_view);
        // View and Edit mode share one binder and holder type, so both layouts must use the same
        // child ids; bindViewMode tolerates a missing progress bar or title text.
        bindViewMode(viewMode, viewModeRoot);

        editMode = new ModeViews();
        android.view.View editModeRoot = rootView.findViewById(UiResources.IdRes.mode_edit);
        bindViewMode(editMode, editModeRoot);

        searchMode = new SearchModeViews();
        android.view.View searchModeRoot = rootView.findViewById(UiResources.IdRes.mode_search);
        bindSearchMode(searchMode, searchModeRoot);
    }

    /**
     * Repaints everything from the current fields: it shows only the active mode's root with that
     * mode's background and title color, then updates the titles and buttons, and finally
     * reapplies the outline and elevation. Every Configurator change and every mode switch depends
     * on this method to become visible.
     */
    public final void refresh() {
        // Any mode other than View and Edit, that is Search, takes the last branch; Search reuses
        // the View-mode background and title text colors.
        if (titleMode == TitleMode.View) {
            viewMode.root.setVisibility(android.view.View.VISIBLE);
            editMode.root.setVisibility(android.view.View.GONE);
            searchMode.root.setVisibility(android.view.View.GONE);
            viewMode.root.setBackgroundColor(titleBgColor);
            viewMode.titleText.setTextColor(titleTextColor);
        } else if (titleMode == TitleMode.Edit) {
            viewMode.root.setVisibility(android.view.View.GONE);
            editMode.root.setVisibility(android.view.View.VISIBLE);
            searchMode.root.setVisibility(android.view.View.GONE);
            editMode.root.setBackgroundColor(editTitleBgColor);
            editMode.titleText.setTextColor(editTitleTextColor);
        } else {
            viewMode.root.setVisibility(android.view.View.GONE);
            editMode.root.setVisibility(android.view.View.GONE);
            searchMode.root.setVisibility(android.view.View.VISIBLE);
            searchMode.root.setBackgroundColor(titleBgColor);
            searchMode.searchEditText.setTextColor(titleTextColor);
        }
        // Titles come before buttons, but neither depends on the other; both read titleMode, which
        // must already hold the new mode.
        updateTitles();
        refreshButtons();

        // A bounds-based outline lets the elevation cast a shadow on API 21 and later; on older
        // versions ViewCompat.setElevation has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(android.view.ViewOutlineProvider.BOUNDS);
        }

        ViewCompat.setElevation(this, elevation);
    }

    /**
     * Fills the title area of the active mode: View mode gets title, subtitle, sizes, padding, end
     * icon and click handling, Edit mode only title and subtitle, and Search mode nothing.
     */
    private void updateTitles() {
        ModeViews modeView;
        if (titleMode == TitleMode.View) {
            modeView = viewMode;

            // An empty or null title hides both text lines and returns early, so the end icon,
            // padding and title click state keep whatever the last non-empty refresh set.
            if (android.text.TextUtils.isEmpty(viewMode.title)) {
                viewMode.titleText.setVisibility(android.view.View.GONE);
                viewMode.subtitleText.setVisibility(android.view.View.GONE);
                return;
            } else {
                viewMode.titleText.setVisibility(android.view.View.VISIBLE);
            }
            viewMode.titleText.setText(viewMode.title);
            viewMode.titleText.setTextColor(titleTextColor);
            viewMode.titleEndIcon.setColorFilter(titleTextColor);
            if (android.text.TextUtils.isEmpty(viewMode.subtitle)) {
                viewMode.subtitleText.setVisibility(android.view.View.GONE);
                // Two dimension resources size the title in pixels: one for a title alone and one
                // for a title with a subtitle under it.
                viewMode.titleText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(UiResources.DimenRes.title_bar_title_text_size));
            } else {
                viewMode.subtitleText.setVisibility(android.view.View.VISIBLE);
                viewMode.subtitleText.setText(viewMode.subtitle);
                viewMode.subtitleText.setTextColor(subTitleTextColor);
                viewMode.titleText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(UiResources.DimenRes.title_bar_title_text_size_with_subtitle));
            }
            // Without a left button the title would touch the edge, so 15dp is added on the start
            // side, on the right in RTL layouts and on the left otherwise.
            if (leftButtonInfo == null) {
                if (DeviceUtils.isRtlLayout(getContext())) {
                    viewMode.titleText.setPadding(0, 0, DimensionUtils.dpToPx(getContext(), 15.0F), 0);
                    viewMode.subtitleText.setPadding(0, 0, DimensionUtils.dpToPx(getContext(), 15.0F), 0);
                } else {
                    viewMode.titleText.setPadding(DimensionUtils.dpToPx(getContext(), 15.0F), 0, 0, 0);
                    viewMode.subtitleText.setPadding(DimensionUtils.dpToPx(getContext(), 15.0F), 0, 0, 0);
                }
            } else {
                viewMode.titleText.setPadding(0, 0, 0, 0);
                viewMode.subtitleText.setPadding(0, 0, 0, 0);
            }
            // modeView is viewMode in this branch, so the end icon comes from the View-mode
            // holder.
            if (modeView.endIconDrawable == null) {
                viewMode.titleEndIcon.setImageDrawable(null);
                viewMode.titleEndIcon.setVisibility(android.view.View.GONE);
            } else {
                viewMode.titleEndIcon.setImageDrawable(modeView.endIconDrawable);
                viewMode.titleEndIcon.setVisibility(android.view.View.VISIBLE);
            }
            // The title area is clickable only when titleClickListener is set; the selector
            // background gives press feedback only in that case.
            if (titleClickListener == null) {
                viewMode.titleLayout.setBackground(null);
                viewMode.titleLayout.setClickable(false);
                viewMode.titleLayout.setOnClickListener(null);
            } else {
                viewMode.titleLayout.setBackgroundResource(UiResources.DrawableIds.th_title_button_bg_selector);
                viewMode.titleLayout.setClickable(true);
                viewMode.titleLayout.setOnClickListener(titleClickListener);
            }
        } else if (titleMode == TitleMode.Edit) {
            // Edit mode shows the title even when it is empty and doesn't change padding, end icon
            // or click handling.
            modeView = editMode;

            editMode.titleText.setText(editMode.title);
            // The edit title text size is set only the first time the title goes from GONE to
            // visible; after that, later refreshes keep whatever size it has.
            if (editMode.titleText.getVisibility() == android.view.View.GONE) {
                editMode.titleText.setVisibility(android.view.View.VISIBLE);
                editMode.titleText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(UiResources.DimenRes.title_bar_title_text_size_with_subtitle));
            }
            if (android.text.TextUtils.isEmpty(editMode.subtitle)) {
                editMode.subtitleText.setVisibility(android.view.View.GONE);
            } else {
                editMode.subtitleText.setVisibility(android.view.View.VISIBLE);
                editMode.subtitleText.setText(editMode.subtitle);
            }
        }
    }

    /**
     * Rebuilds the left button, the right buttons and the search button tints, always in that
     * order; it runs inside every refresh().
     */
    public final void refreshButtons() {
        updateLeftButton();
        updateRightButtons();
        updateSearchColors();
    }

    /**
     * The search exit and clear icons are tinted even when Search mode isn't showing, so they
     * already match when the mode switches.
     */
    private void updateSearchColors() {
        searchMode.exitButton.setColorFilter(titleButtonColor);
        searchMode.clearButton.setColorFilter(titleButtonColor);
    }

    /**
     * Clears the active mode's button container and inflates a fresh button view for each visible
     * item, followed by an overflow button when items remain; nothing is done in Search mode. Item
     * listeners get the item's index within the filtered list.
     */
    private void updateRightButtons() {
        // Cleared before the branch, so in Search mode the id map stays empty.
        buttonItemsById.clear();
        if (titleMode == TitleMode.View) {
            // A limit of zero or less throws here before any view is touched, for example after
            // setRightButtonCount(0) while in View mode.
            if (viewMode.maxRightButtonCount <= 0) {
                throw new IllegalArgumentException("");
            }

            ModeViews modeView = viewMode;
            modeView.rightButtonContainer.removeAllViews();
            // getButtonItems() returns a new list that is never null and holds only items marked
            // showInTitleBar.
            List<TitleButtonItem> titleButtonInfos = getButtonItems();

            if (titleButtonInfos != null && titleButtonInfos.size() > 0) {
                // Indexes below this count become bar buttons and the rest go into the overflow
                // menu; see getVisibleButtonCount for worked numbers.
                int alwaysVisibleCount = getVisibleButtonCount(modeView, titleButtonInfos.size());
                for (int index = 0; index < alwaysVisibleCount; ++index) {
                    android.view.View buttonView = android.view.View.inflate(getContext(), UiResources.LayoutIds.th_title_button, null);
                    TitleButtonItem titleButtonInfo = titleButtonInfos.get(index);
                    bindButton(buttonView, titleButtonInfo, index, titleButtonColor);
                    modeView.rightButtonContainer.addView(buttonView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    if (titleButtonInfo.animation != null) {
                        startButtonAnimation(buttonView, titleButtonInfo.animation);
                    }
                    // Ids of zero or below are left out, so zero, the default, means the item
                    // can't be looked up by id.
                    if (titleButtonInfo.buttonId > 0) {
                        buttonItemsById.append(titleButtonInfo.buttonId, titleButtonInfo);
                    }
                }

                // Only in this case does an overflow button exist and get stored in moreButton.
                if (titleButtonInfos.size() > alwaysVisibleCount) {
                    android.view.View moreButtonView = android.view.View.inflate(getContext(), UiResources.LayoutIds.th_title_button, null);
                    bindMoreButton(moreButtonView, titleButtonInfos, alwaysVisibleCount, titleButtonColor);
                    modeView.rightButtonContainer.addView(moreButtonView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        } else if (titleMode == TitleMode.Edit) {
            if (editMode.maxRightButtonCount <= 0) {
                throw new IllegalArgumentException("");
            }

            ModeViews modeView = editMode;
            modeView.rightButtonContainer.removeAllViews();

            List<TitleButtonItem> titleButtonInfos = getButtonItems();
            // With no visible items the container stays empty and the id map stays cleared.
            if (titleButtonInfos == null || titleButtonInfos.size() <= 0) return;

            int alwaysVisibleCount = getVisibleButtonCount(modeView, titleButtonInfos.size());
            for (int index = 0; index < alwaysVisibleCount; ++index) {
                android.view.View buttonView = android.view.View.inflate(getContext(), UiResources.LayoutIds.th_title_button, null);
                TitleButtonItem titleButtonInfo = titleButtonInfos.get(index);
                // Edit mode tints buttons, the overflow icon too, with the edit color.
                bindButton(buttonView, titleButtonInfo, index, editTitleButtonColor);
                modeView.rightButtonContainer.addView(buttonView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                if (titleButtonInfo.buttonId > 0) {
                    buttonItemsById.append(titleButtonInfo.buttonId, titleButtonInfo);
                }
            }

            if (titleButtonInfos.size() > alwaysVisibleCount) {
                android.view.View moreButtonView = android.view.View.inflate(getContext(), UiResources.LayoutIds.th_title_button, null);
                bindMoreButton(moreButtonView, titleButtonInfos, alwaysVisibleCount, editTitleButtonColor);
                modeView.rightButtonContainer.addView(moreButtonView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    // One slot is given up for the overflow button when the items don't all fit or space is reserved for it.
    private static int getVisibleButtonCount(ModeViews modeView, int buttonCount) {
        // Worked cases: with a limit of 2 and 3 items, 2 become fixed, and since 2 < 3 this drops
        // to 1, giving one button plus an overflow with two entries. With a limit of 3 and 3
        // items, all 3 show and there is no overflow. With reserveMoreSpace, a limit of 2 and 2
        // items, the count drops to 1 and the second item moves into the overflow. A limit of 1
        // with 2 items gives 0 fixed buttons and only the overflow.
        final int maxRightButtonCount = modeView.maxRightButtonCount;
        final boolean reserveMoreSpace = modeView.reserveMoreSpace;

        int fixedCount;
        if (buttonCount <= maxRightButtonCount) {
            fixedCount = buttonCount;
        } else {
            fixedCount = maxRightButtonCount;
        }

        // When the count drops, the caller always finds more items than fixed buttons, so an
        // overflow button always takes the freed slot.
        if (reserveMoreSpace || fixedCount < buttonCount) {
            --fixedCount;
        }

        return fixedCount;
    }

    /**
     * Turns an inflated button view into the overflow control: a tinted "more" icon whose click
     * builds and shows a popup listing items from firstOverflowIndex to the end, plus a long-press
     * toast and a dot set from the overflow items.
     */
    private void bindMoreButton(android.view.View layout, final List<TitleButtonItem> buttonItems, final int firstOverflowIndex, int buttonColor) {
        // An index equal to the list size is allowed and would produce an empty menu; only a
        // larger index throws.
        if (firstOverflowIndex > buttonItems.size()) {
            throw new IllegalArgumentException("alwaysVisibleButtonCount should not be great than titleButtonInfo count");
        }
        android.widget.ImageView ibRightButton = layout.findViewById(UiResources.IdRes.ib_right_button);
        android.widget.ImageView ivHighlightDot = layout.findViewById(UiResources.IdRes.iv_highlight_dot);
        ibRightButton.setImageResource(UiResources.DrawableIds.th_ic_vector_more);
        ibRightButton.setColorFilter(buttonColor);
        // The popup content is built again on each click, so the menu always reflects the list
        // captured when the button was bound, not any later change to the item fields' visibility
        // filter.
        ibRightButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                android.widget.FrameLayout popupLayout = (android.widget.FrameLayout) android.widget.FrameLayout.inflate(getContext(), UiResources.LayoutIds.th_popup_actionbar, null);
                android.widget.LinearLayout popupViewCont = popupLayout.findViewById(UiResources.IdRes.popup_view_cont);
                popupViewCont.removeAllViewsInLayout();
                int size = buttonItems.size();
                // Each entry's position is its index in the filtered list, the same numbering the
                // bar buttons use, so listeners see one continuous index across bar and overflow.
                for (int i = firstOverflowIndex; i < size; i++) {
                    final TitleButtonItem item = buttonItems.get(i);
                    final int position = i;
                    android.widget.LinearLayout menuItem = (android.widget.LinearLayout) android.widget.LinearLayout.inflate(getContext(), UiResources.LayoutIds.th_popup_action_menu_item, null);
                    android.widget.ImageView menuIcon = menuItem.findViewById(UiResources.IdRes.iv_menu_item_icon);

                    TitleBar.IconInfo iconInfo = item.icon;
                    if (iconInfo != null) {
                        android.graphics.drawable.Drawable iconDrawable = iconInfo.getDrawable(getContext());
                        if (iconDrawable != null) {
                            menuIcon.setImageDrawable(iconDrawable);
                        } else {
                            menuIcon.setVisibility(android.view.View.GONE);
                        }
                    } else {
                        menuIcon.setVisibility(android.view.View.GONE);
                    }
                    // Every menu icon gets the menu foreground tint, whatever the item's tintIcon
                    // flag is, unlike bar buttons.
                    menuIcon.setColorFilter(getResources().getColor(UiResources.ColorIds.th_menu_front_color));

                    android.widget.TextView menuItemName = menuItem.findViewById(UiResources.IdRes.tv_menu_item_name);
                    menuItemName.setText(item.text.getText(getContext()));
                    // The popup is dismissed before the item listener runs, so a listener that
                    // opens new UI doesn't have this popup left on top.
                    menuItem.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                            if (item.clickListener != null) {
                                item.clickListener.onTitleButtonClick(v, item, position);
                            }
                        }
                    });

                    // Highlight text has priority over the dot; an item with both shows only the
                    // text.
                    if (!android.text.TextUtils.isEmpty(item.highlightText)) {
                        android.widget.TextView tvHighlightText = menuItem.findViewById(UiResources.IdRes.tv_highlight_text);
                        tvHighlightText.setVisibility(android.view.View.VISIBLE);
                        tvHighlightText.setText(item.highlightText);
                    } else if (item.showHighlightDot) {
                        menuItem.findViewById(UiResources.IdRes.iv_highlight_dot).setVisibility(android.view.View.VISIBLE);
                    }

                    popupViewCont.addView(menuItem);
                }
                // Measured without constraints so the popup width matches its widest menu row; the
                // height is left to wrap content.
                popupLayout.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
                int popupWidth = popupLayout.getMeasuredWidth();
                popupWindow = new android.widget.PopupWindow(popupLayout, popupWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable());
                // When exactly one item overflows, a separate single-item animation style is used;
                // two or more use the normal popup animation.
                if (size - firstOverflowIndex <= 1) {
                    popupWindow.setAnimationStyle(UiResources.StyleRes.th_title_bar_menu_popup_animation_single);
                } else {
                    popupWindow.setAnimationStyle(UiResources.StyleRes.th_title_bar_menu_popup_animation);
                }

                // showAsDropDown places the popup below the anchor, so shifting it up by the
                // anchor's height makes it start level with the button's top.
                int offsetY = -v.getHeight();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    popupWindow.showAsDropDown(v, 0, offsetY, android.view.Gravity.BOTTOM | android.view.Gravity.END);
                } else {
                    popupWindow.showAsDropDown(v, 0, offsetY);
                }
                // These flags are set after showing, and update() applies them to the open window
                // so outside touches dismiss it and the menu rows get input.
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.update();
                popupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });
        // Holds the overflow button from the latest rebuild; if a later rebuild has no overflow,
        // the old view stays referenced here.
        moreButton = ibRightButton;
        setToastOnLongClick(ibRightButton, getContext().getString(UiResources.StringIds.more));

        // The overflow button shows a dot when any hidden item asks for one; for example, with
        // items 2 to 4 overflowing and only item 3 flagged, the dot is visible.
        boolean showDot = false;
        for (int i = firstOverflowIndex, size = buttonItems.size(); i < size; i++) {
            TitleButtonItem button = buttonItems.get(i);
            if (button.showHighlightDot) {
                showDot = true;
                break;
            }
        }
        ivHighlightDot.setVisibility(showDot ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /**
     * Binds one item to a bar button view: the icon, an optional tint, a long-press toast with the
     * item's text, the click listener with the item's position, and its highlight badge.
     */
    private void bindButton(android.view.View layout, final TitleButtonItem buttonItem, final int position, int buttonColor) {
        android.widget.ImageView ibRightButton = layout.findViewById(UiResources.IdRes.ib_right_button);
        android.widget.ImageView ivHighlightDot = layout.findViewById(UiResources.IdRes.iv_highlight_dot);
        android.widget.TextView tvHighlightText = layout.findViewById(UiResources.IdRes.tv_highlight_text);
        TitleBar.IconInfo iconInfo = buttonItem.icon;
        if (iconInfo != null) {
            android.graphics.drawable.Drawable drawable = iconInfo.getDrawable(getContext());

            if (drawable != null) {
                ibRightButton.setImageDrawable(drawable);
                // Animated drawables are started at bind time because an AnimationDrawable stays
                // on its first frame until start() is called.
                if (drawable instanceof android.graphics.drawable.AnimationDrawable) {
                    ((android.graphics.drawable.AnimationDrawable) drawable).start();
                }
            }
        }
        // When tintIcon is false the icon keeps its own colors, which suits multi-colored icons.
        if (buttonItem.tintIcon) {
            ibRightButton.setColorFilter(buttonColor);
        }
        // item.text must be non-null, since its label is read eagerly here for the long-press
        // toast.
        setToastOnLongClick(ibRightButton, buttonItem.text.getText(getContext()));

        // Without a listener no click handler is set, so tapping the button does nothing, while a
        // long press still shows the toast.
        final OnTitleButtonClickListener listener = buttonItem.clickListener;
        if (listener != null) {
            ibRightButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    listener.onTitleButtonClick(v, buttonItem, position);
                }
            });
        }

        // Highlight text hides the dot; the dot appears only when no text is set and
        // showHighlightDot is true.
        if (!android.text.TextUtils.isEmpty(buttonItem.highlightText)) {
            tvHighlightText.setText(buttonItem.highlightText);
            tvHighlightText.setVisibility(android.view.View.VISIBLE);
            ivHighlightDot.setVisibility(android.view.View.GONE);
        } else {
            ivHighlightDot.setVisibility(buttonItem.showHighlightDot ? android.view.View.VISIBLE : android.view.View.GONE);
            tvHighlightText.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * In View mode the left button mirrors leftButtonInfo or is hidden; in Edit mode it is always
     * a close button that leaves Edit mode. Search mode has its own exit button and isn't handled
     * here.
     */
    private void updateLeftButton() {
        if (titleMode == TitleMode.View) {
            if (leftButtonInfo != null) {
                // leftButtonInfo.icon is dereferenced directly; Configurator.setLeftButton always
                // supplies a non-null IconInfo.
                viewMode.leftButton.setImageDrawable(leftButtonInfo.icon.getDrawable(getContext()));
                viewMode.leftButton.setColorFilter(titleButtonColor);
                viewMode.leftButton.setOnClickListener(leftButtonInfo.clickListener);
                viewMode.leftButton.setVisibility(android.view.View.VISIBLE);
                viewMode.leftHighlightDot.setVisibility(leftButtonInfo.showDot ? android.view.View.VISIBLE : android.view.View.GONE);
            } else {
                viewMode.leftButton.setVisibility(android.view.View.GONE);
            }
        } else if (titleMode == TitleMode.Edit) {
            // The Edit close icon, tint and listener are set again on every refresh, replacing any
            // earlier listener on this view.
            editMode.leftButton.setImageResource(UiResources.DrawableIds.th_ic_vector_title_close);
            editMode.leftButton.setColorFilter(editTitleButtonColor);
            editMode.leftButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // previousMode is the mode active before Edit was entered, so closing returns
                    // there, for example to Search if Edit was opened from Search; the edit-close
                    // listener runs after the mode has already switched.
                    if (previousMode != null) {
                        setTitleMode(previousMode);
                    } else {
                        setTitleMode(TitleMode.View);
                    }
                    if (onEditCloseClickListener != null) {
                        onEditCloseClickListener.onClick(v);
                    }
                }
            });
            if (editMode.leftButton.getVisibility() == android.view.View.GONE) {
                editMode.leftButton.setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    /**
     * Installs a long-press handler that shows a short toast with the label just below the pressed
     * view, shifted left by a dimension offset and clamped to the screen's left edge, then
     * vibrates.
     */
    private void setToastOnLongClick(android.view.View v, final CharSequence label) {
        v.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                int[] pos = new int[2];
                v.getLocationOnScreen(pos);
                int x = pos[0];
                int y = pos[1];

                int xOffset = getResources().getDimensionPixelOffset(UiResources.DimenRes.th_menu_toast_offset_x);
                // For example, a view at screen x 20 with an offset of 30 gives 20 - 30 < 0, so
                // the toast sits at x 0; at x 100 it would sit at 70.
                if (x - xOffset < 0) {
                    x = 0;
                } else {
                    x = x - xOffset;
                }
                int yOffset = getResources().getDimensionPixelOffset(UiResources.DimenRes.th_menu_toast_offset_y);
                // y places the toast below the view's bottom edge: the view's top on screen plus
                // its height plus the vertical offset.
                y = y + v.getHeight() + yOffset;

                android.widget.Toast toast = android.widget.Toast.makeText(getContext(), label, android.widget.Toast.LENGTH_SHORT);
                toast.setGravity(android.view.Gravity.TOP | android.view.Gravity.LEFT, x, y);
                toast.show();
                DeviceUtils.vibrate(getContext());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Chooses the edit list in Edit mode and the title list otherwise, which includes Search, and
     * copies over only items whose showInTitleBar is true. The result is always a new list, empty
     * when the source is null.
     */
    private java.util.List<TitleButtonItem> getButtonItems() {
        List<TitleButtonItem> buttonItems;
        if (titleMode == TitleMode.Edit) {
            buttonItems = editButtonItems;
        } else {
            buttonItems = titleButtonItems;
        }
        List<TitleButtonItem> visibleItems = new java.util.ArrayList<>();
        if (buttonItems != null) {
            for (TitleButtonItem item : buttonItems) {
                if (item.showInTitleBar) {
                    visibleItems.add(item);
                }
            }
        }

        return visibleItems;
    }

    /**
     * Fills a holder from a mode root; lookups may return null where a layout lacks a view, which
     * is why the progress bar and title text are checked.
     */
    private static void bindViewMode(ModeViews modeView, android.view.View root) {
        modeView.root = root;

        modeView.leftButton = root.findViewById(UiResources.IdRes.th_btn_title_left_button);
        modeView.leftHighlightDot = root.findViewById(UiResources.IdRes.th_iv_left_button_highlight_dot);

        modeView.progressBar = root.findViewById(UiResources.IdRes.th_progress_bar);

        // On API 21 and later the indeterminate spinner is recolored with a fixed color using
        // SRC_IN, which replaces the drawable's color and keeps its alpha shape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (modeView.progressBar != null) {
                modeView.progressBar.getIndeterminateDrawable().setColorFilter(android.graphics.Color.parseColor("#AAffffff"), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }

        modeView.titleLayout = root.findViewById(UiResources.IdRes.th_v_title);
        modeView.titleText = root.findViewById(UiResources.IdRes.th_tv_title);
        // The holder's default ellipsize, END, is applied at bind time; setTitleTextEllipsize
        // changes it later for View mode only.
        if (modeView.titleText != null) {
            modeView.titleText.setEllipsize(modeView.titleEllipsize);
        }
        modeView.subtitleText = root.findViewById(UiResources.IdRes.th_tv_subtitle);
        modeView.titleEndIcon = root.findViewById(UiResources.IdRes.th_iv_title_end_icon);
        modeView.rightButtonContainer = root.findViewById(UiResources.IdRes.ll_right_button_container);
    }

    /**
     * Wires the search row: exit returns to View mode, clear empties the field and then notifies
     * onSearchClearClickListener, and the search or Enter key drops focus and hides the keyboard.
     */
    private void bindSearchMode(final SearchModeViews modeView, android.view.View root) {
        modeView.root = root;
        modeView.exitButton = root.findViewById(UiResources.IdRes.th_btn_exit);
        modeView.searchEditText = root.findViewById(UiResources.IdRes.th_et_search);
        modeView.clearButton = root.findViewById(UiResources.IdRes.th_btn_clear_search);
        // Exit always goes to View, not to previousMode, unlike the Edit close button.
        modeView.exitButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                setTitleMode(TitleMode.View);
            }
        });
        modeView.clearButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Setting null text empties the field before the clear listener runs, so the
                // listener sees an empty field.
                modeView.searchEditText.setText(null);
                if (onSearchClearClickListener != null) {
                    onSearchClearClickListener.onClick(v);
                }
            }
        });
        modeView.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        modeView.searchEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event) {
                // event is null for most soft-keyboard actions, so the null check comes before
                // reading the key code; hardware Enter arrives with a KeyEvent.
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH ||
                        event != null && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER) {
                    modeView.searchEditText.clearFocus();
                    android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                            getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
                        // The action counts as handled only when the input method service is
                        // present; otherwise false lets the default handling continue.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public interface OnSearchTextChangeListener {
    }

    public interface TitleBarCallback {
    }

    /**
     * Loads the animation from its resource and runs it on the button view, at once or after
     * delayMillis through a Handler bound to the calling thread's looper.
     */
    private void startButtonAnimation(final android.view.View view, final AnimationInfo animationInfo) {
        if (animationInfo == null) {
            return;
        }

        final android.view.animation.Animation animation = android.view.animation.AnimationUtils.loadAnimation(context, animationInfo.animationResId);
        // A delay of zero or less starts the animation at once.
        if (animationInfo.delayMillis > 0) {
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(animation);
                }
            }, animationInfo.delayMillis);
        } else {
            view.startAnimation(animation);
        }
    }

    /**
     * Returns the single Configurator made at construction; its setters act on this bar.
     */
    public Configurator getConfigure() {
        return configure;
    }

    public TitleMode getTitleMode() {
        return titleMode;
    }

    /**
     * Overrides View.isInEditMode, so any code that calls it on this view gets true exactly while
     * the bar is in Edit mode.
     */
    @Override
    public boolean isInEditMode() {
        return titleMode == TitleMode.Edit;
    }

    /**
     * Does nothing when the mode doesn't change; otherwise it records the old mode, repaints, then
     * gives the search field focus and shows the keyboard when entering Search, or clears focus
     * and hides the keyboard for any other mode.
     */
    public void setTitleMode(TitleMode titleMode) {
        if (this.titleMode != titleMode) {
            TitleMode oldMode = this.titleMode;
            this.titleMode = titleMode;
            // previousMode always holds the mode just left; the Edit close button reads it to
            // decide where to return.
            this.previousMode = oldMode;
            // refresh() runs before the focus change so the search root is already visible when
            // the field asks for focus.
            refresh();
            final android.view.View oldModeView = getModeView(oldMode);
            final android.view.View currentModeView = getModeView(this.titleMode);

            if (this.titleMode == TitleMode.Search) {
                this.searchMode.searchEditText.requestFocus();
                android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                        getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(this.searchMode.searchEditText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
                }
            } else {
                // Hiding by the window token closes the keyboard whichever view in the window
                // opened it.
                this.searchMode.searchEditText.clearFocus();
                android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                        getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Replaces the search field's text directly; the bar doesn't need to be in Search mode.
     */
    public void setSearchText(String searchText) {
        this.searchMode.searchEditText.setText(searchText);
    }

    /**
     * Maps a mode to its root view; the default branch returns null for a value outside the three
     * modes.
     */
    private android.view.View getModeView(TitleMode titleMode) {
        switch (titleMode) {
            case View:
                return viewMode.root;
            case Edit:
                return editMode.root;
            case Search:
                return searchMode.root;
            default:
                return null;
        }
    }

    /**
     * Affects only the View-mode title, and takes effect at once because it acts on the TextView
     * itself.
     */
    public void setTitleTextEllipsize(android.text.TextUtils.TruncateAt where) {
        viewMode.titleText.setEllipsize(where);
    }

    /**
     * Changes only the View-mode limit and takes effect on the next refresh; a value of zero or
     * less makes that refresh throw while in View mode.
     */
    public void setRightButtonCount(int count) {
        viewMode.maxRightButtonCount = count;
    }

    public LeftButtonInfo getLeftButtonInfo() {
        return leftButtonInfo;
    }

    private int getNavigationBarLandscapeWidth() {
        android.content.res.Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");

        int width = 0;
        if (resourceId > 0) {
            width = resources.getDimensionPixelSize(resourceId);
        }
        return width;
    }

    /**
     * Every setter returns this so calls can chain, ending in apply(); several methods are aliases
     * that forward to setTitleColor, setLeftButton or setTitle.
     */
    public final class Configurator {
        public final Configurator setBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public final Configurator setDefaultBgColor() {
            return setBgColor(ContextCompat.getColor(getContext(), R.color.main_titlebar));
        }

        /**
         * Takes a color resource id and resolves it here, unlike setBgColor, which takes a color
         * value.
         */
        public final Configurator setButtonColor(int colorResId) {
            titleButtonColor = ContextCompat.getColor(getContext(), colorResId);
            return this;
        }

        /**
         * Only View and Edit titles are stored; a Search mode argument is ignored, since the
         * search row has no title.
         */
        public final Configurator setTitle(TitleMode mode, String title) {
            if (mode == TitleMode.View) {
                viewMode.title = title;
            } else if (mode == TitleMode.Edit) {
                editMode.title = title;
            }
            return this;
        }

        public final Configurator setTitle(TitleMode mode, int titleResId) {
            return setTitle(mode, getContext().getString(titleResId));
        }

        public final Configurator setButtonItems(List<TitleButtonItem> titleButtonItems) {
            TitleBar.this.titleButtonItems = titleButtonItems;
            return this;
        }

        /**
         * Sets the limit to exactly 3 for the given mode; Search is ignored.
         */
        public final Configurator setMaxRightButtonCount(TitleMode mode) {
            if (mode == TitleMode.View) {
                viewMode.maxRightButtonCount = 3;
            } else if (mode == TitleMode.Edit) {
                editMode.maxRightButtonCount = 3;
            }
            return this;
        }

        /**
         * Uses the standard back-arrow icon; the same listener becomes the left button's click
         * handler.
         */
        public final Configurator setBackButton(final OnClickListener backListener) {
            return setLeftButton(UiResources.DrawableIds.th_ic_vector_arrow_back, backListener);
        }

        private Configurator setLeftButtonInfo(LeftButtonInfo leftButtonInfo) {
            TitleBar.this.leftButtonInfo = leftButtonInfo;
            return this;
        }

        /**
         * Always wraps the icon resource in a new LeftButtonInfo, so any earlier showDot setting
         * is reset to false.
         */
        public final Configurator setLeftButton(int iconRes, OnClickListener listener) {
            setLeftButtonInfo(new LeftButtonInfo(new IconInfo(iconRes), listener));
            return this;
        }

        /**
         * Despite the name, this sets the bar background from a color resource, not the title text
         * color.
         */
        public final Configurator setTitleColor(int colorResId) {
            return setBgColor(ContextCompat.getColor(getContext(), colorResId));
        }

        public final Configurator setTitleBarColor(int colorResId) {
            return setTitleColor(colorResId);
        }

        public final Configurator setBackgroundColor(int colorResId) {
            return setTitleColor(colorResId);
        }

        public final Configurator setBackgroundColorRes(int colorResId) {
            return setTitleColor(colorResId);
        }

        public final Configurator useDefaultStyle() {
            return setDefaultBgColor();
        }

        public final Configurator setBackButton(int iconRes, OnClickListener listener) {
            return setLeftButton(iconRes, listener);
        }

        public final Configurator showBackButton(int iconRes, OnClickListener listener) {
            return setLeftButton(iconRes, listener);
        }

        /**
         * Clearing leftButtonInfo hides the left button and restores the title's start padding on
         * the next refresh.
         */
        public final Configurator hideBackButton() {
            return setLeftButtonInfo(null);
        }

        /**
         * Same as setBackButton with the default back-arrow icon.
         */
        public final Configurator setBackListener(OnClickListener listener) {
            return setBackButton(listener);
        }

        /**
         * Forwards to the bar, which repaints on its own when the mode changes, so apply() isn't
         * needed for a mode switch alone.
         */
        public final Configurator setTitleMode(TitleMode mode) {
            TitleBar.this.setTitleMode(mode);
            return this;
        }

        public final Configurator setTitleText(TitleMode mode, String title) {
            return setTitle(mode, title);
        }

        public final Configurator setTitleTextRes(TitleMode mode, int titleResId) {
            return setTitle(mode, titleResId);
        }

        public final Configurator setRightButtons(List<TitleButtonItem> titleButtonItems) {
            return setButtonItems(titleButtonItems);
        }

        /**
         * The single point where Configurator changes become visible; returns the bar for further
         * use.
         */
        public final TitleBar apply() {
            refresh();
            return TitleBar.this;
        }
    }

    /**
     * Left button description for View mode; showDot is false after construction and controls the
     * small dot next to the icon.
     */
    public static final class LeftButtonInfo {
        public IconInfo icon;
        android.view.View.OnClickListener clickListener;
        public boolean showDot;

        public LeftButtonInfo(IconInfo icon, android.view.View.OnClickListener clickListener) {
            this.icon = icon;
            this.clickListener = clickListener;
            this.showDot = false;
        }
    }

    public enum TitleMode {
        View,
        Edit,
        Search
    }

    public interface OnTitleButtonClickListener {
        void onTitleButtonClick(android.view.View view, TitleButtonItem titleButtonItem, int position);
    }

    /**
     * An icon given by a drawable or a drawable resource id; getDrawable prefers the drawable,
     * then loads the resource through AppCompatResources, and returns null when neither is set.
     */
    public static final class IconInfo {
        private int drawableResId = 0;
        private Drawable drawable;

        public IconInfo(int resId) {
            this.drawableResId = resId;
        }

        /**
         * The null result for an unset icon matters: bindButton then leaves the button image as
         * inflated, and the overflow menu hides the icon.
         */
        final android.graphics.drawable.Drawable getDrawable(android.content.Context context) {
            if (drawable != null) {
                return drawable;
            }

            if (drawableResId != 0) {
                return AppCompatResources.getDrawable(context, drawableResId);
            }

            return null;
        }
    }

    /**
     * A label given as a string or a string resource id; the string wins when both are set.
     */
    public static final class TextInfo {
        private int textResId;
        private String text;

        public TextInfo(int textResId) {
            this.textResId = textResId;
        }

        /**
         * With no string, the resource id must be valid, since Context.getString throws for an
         * unknown id.
         */
        final String getText(android.content.Context context) {
            return (text != null) ? text : context.getString(textResId);
        }
    }

    public static final class ButtonStyle {
        public static final int STYLE_NORMAL = 1;
        public static final int STYLE_HIGHLIGHT = 2;
        public static final int STYLE_ACCENT = 3;

        private static final int[] STYLES = new int[]{STYLE_NORMAL, STYLE_HIGHLIGHT, STYLE_ACCENT};
    }

    /**
     * One right-side action: icon, label, listener and display flags; text must be set because bar
     * buttons and menu rows read its label.
     */
    public static final class TitleButtonItem {
        public IconInfo icon;
        public TextInfo text;
        public int style = ButtonStyle.STYLE_NORMAL;
        public boolean showHighlightDot;
        /**
         * Items with this set to false are left out entirely, neither shown in the bar nor listed
         * in the overflow menu.
         */
        public boolean showInTitleBar = true;
        OnTitleButtonClickListener clickListener;
        /**
         * Only ids greater than zero are registered in buttonItemsById when the button lands in
         * the bar.
         */
        public int buttonId = 0;
        /**
         * Applies only to bar buttons; overflow menu icons are always tinted.
         */
        public boolean tintIcon = true;
        public AnimationInfo animation;
        public String highlightText;

        public TitleButtonItem() {
        }

        public TitleButtonItem(TitleBar.IconInfo icon, TitleBar.TextInfo text, OnTitleButtonClickListener clickListener) {
            this(icon, text, ButtonStyle.STYLE_NORMAL, clickListener);
        }

        /**
         * Used by the public three-argument constructor with the normal style; the highlight dot
         * is off and there is no animation.
         */
        private TitleButtonItem(TitleBar.IconInfo icon, TitleBar.TextInfo text, int style, OnTitleButtonClickListener clickListener) {
            this.text = text;
            this.icon = icon;
            this.clickListener = clickListener;
            this.style = style;
            this.showHighlightDot = false;
            this.animation = null;
        }
    }

    /**
     * Animation resource plus delay in milliseconds; only View-mode bar buttons run it, once per
     * rebuild.
     */
    public static final class AnimationInfo {
        int animationResId;
        long delayMillis;
    }

    /**
     * Holds the subviews and settings for View or Edit mode; view fields are filled by
     * bindViewMode, while title, subtitle, limits and the end icon are read at each refresh.
     */
    public final class ModeViews {
        android.view.View root;
        android.widget.ImageView leftButton;
        android.widget.ImageView leftHighlightDot;
        android.view.View titleLayout;
        android.widget.TextView titleText;
        android.widget.TextView subtitleText;
        android.widget.ImageView titleEndIcon;
        android.widget.ProgressBar progressBar;
        android.widget.LinearLayout rightButtonContainer;
        /**
         * When true, one button slot is always kept for the overflow button, even when all items
         * would fit.
         */
        public boolean reserveMoreSpace;
        /**
         * At most this many slots in the bar, overflow button included; 2 by default, and it must
         * stay above zero.
         */
        int maxRightButtonCount = 2;
        /**
         * Applied to the title once, when the holder is bound.
         */
        android.text.TextUtils.TruncateAt titleEllipsize = android.text.TextUtils.TruncateAt.END;
        String title;
        String subtitle;
        android.graphics.drawable.Drawable endIconDrawable;

        private ModeViews() {
        }
    }

    /**
     * Holds the three views of the search row, filled by bindSearchMode.
     */
    final class SearchModeViews {
        android.view.View root;
        android.widget.ImageView exitButton;
        android.widget.EditText searchEditText;
        android.widget.ImageView clearButton;

        private SearchModeViews() {
        }
    }
}
