/*
 * Holds Android resource ids grouped by resource type in nested classes, so library code writes
 * UiResources.StringIds.cancel and the like instead of R references. Nothing is computed here:
 * each field is a static final copy of one generated R field. Adding a resource that a view or
 * dialog needs means adding a field to the group of the matching type, referencing R of that same
 * type, or the id will point into the wrong table.
 */
package com.welvelix.common.ui;

/**
 * The resource ids the library's views, dialogs and market helpers read, each the id of the
 * resource of the same name.
 */
public final class UiResources {
    /**
     * String resource ids, not text: they go through Context.getString or Resources.getString,
     * with format arguments passed wherever the string resource has placeholders. A dialog that
     * takes an id resolves it in the current locale.
     */
    public static final class StringIds {
        public static final int cancel = R.string.cancel;
        public static final int more = R.string.more;
        public static final int no = R.string.no;
        public static final int th_cancel_confirm = R.string.th_cancel_confirm;
        public static final int th_dialog_content_no_android_market = R.string.th_dialog_content_no_android_market;
        public static final int th_dialog_content_open_android_market_failed = R.string.th_dialog_content_open_android_market_failed;
        public static final int th_percentage_text = R.string.th_percentage_text;
        public static final int yes = R.string.yes;
    }

    /**
     * Layout resource ids, given to LayoutInflater.inflate or setContentView to build the dialogs,
     * popups and title bar views; inflating attaches the views that IdRes refers to.
     */
    public static final class LayoutIds {
        public static final int dialog_market_url_redirect = R.layout.dialog_market_url_redirect;
        public static final int th_alert_dialog = R.layout.th_alert_dialog;
        public static final int th_alert_dialog_list_item = R.layout.th_alert_dialog_list_item;
        public static final int th_dialog_progress = R.layout.th_dialog_progress;
        public static final int th_popup_action_menu_item = R.layout.th_popup_action_menu_item;
        public static final int th_popup_actionbar = R.layout.th_popup_actionbar;
        public static final int th_title_bar = R.layout.th_title_bar;
        public static final int th_title_button = R.layout.th_title_button;
    }

    /**
     * View ids looked up with findViewById in an inflated layout. One resolves only if that layout
     * contains a view with the same id; otherwise the lookup returns null, so an id removed from a
     * layout must be removed from the code that looks it up.
     */
    public static final class IdRes {
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_done = R.id.btn_done;
        public static final int btn_second_button = R.id.btn_second_button;
        public static final int cb_select = R.id.cb_select;
        public static final int checkbox = R.id.checkbox;
        public static final int cpb_line = R.id.cpb_line;
        public static final int ib_right_button = R.id.ib_right_button;
        public static final int iv_highlight_dot = R.id.iv_highlight_dot;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_image_title = R.id.iv_image_title;
        public static final int iv_menu_item_icon = R.id.iv_menu_item_icon;
        public static final int iv_result = R.id.iv_result;
        public static final int iv_title_icon = R.id.iv_title_icon;
        public static final int iv_title_icon_2 = R.id.iv_title_icon_2;
        public static final int ll_content = R.id.ll_content;
        public static final int ll_right_button_container = R.id.ll_right_button_container;
        public static final int lv_list = R.id.lv_list;
        public static final int mode_edit = R.id.mode_edit;
        public static final int mode_search = R.id.mode_search;
        public static final int mode_view = R.id.mode_view;
        public static final int popup_view_cont = R.id.popup_view_cont;
        public static final int rb_select = R.id.rb_select;
        public static final int th_btn_clear_search = R.id.th_btn_clear_search;
        public static final int th_btn_exit = R.id.th_btn_exit;
        public static final int th_btn_title_left_button = R.id.th_btn_title_left_button;
        public static final int th_et_search = R.id.th_et_search;
        public static final int th_iv_left_button_highlight_dot = R.id.th_iv_left_button_highlight_dot;
        public static final int th_iv_title_end_icon = R.id.th_iv_title_end_icon;
        public static final int th_progress_bar = R.id.th_progress_bar;
        public static final int th_tv_subtitle = R.id.th_tv_subtitle;
        public static final int th_tv_title = R.id.th_tv_title;
        public static final int th_v_title = R.id.th_v_title;
        public static final int tv_comment = R.id.tv_comment;
        public static final int tv_desc = R.id.tv_desc;
        public static final int tv_highlight_text = R.id.tv_highlight_text;
        public static final int tv_link_button = R.id.tv_link_button;
        public static final int tv_menu_item_name = R.id.tv_menu_item_name;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_message_2 = R.id.tv_message_2;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_percentage = R.id.tv_percentage;
        public static final int tv_progress_value = R.id.tv_progress_value;
        public static final int tv_sub_message = R.id.tv_sub_message;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_title_2 = R.id.tv_title_2;
        public static final int v_extend_area_bottom = R.id.v_extend_area_bottom;
        public static final int v_extend_area_top = R.id.v_extend_area_top;
        public static final int v_title_and_icon_1 = R.id.v_title_and_icon_1;
        public static final int v_title_and_icon_2 = R.id.v_title_and_icon_2;
        public static final int v_title_area = R.id.v_title_area;
    }

    /**
     * Animation resource ids; AnimationUtils.loadAnimation turns one into an Animation object that
     * can then be started on a view.
     */
    public static final class AnimIds {
        public static final int breath = R.anim.breath;
    }

    /**
     * Theme attribute ids rather than resources: the value they stand for depends on the current
     * theme and is found by resolving the attribute, for example with Theme.resolveAttribute. That
     * yields the color or style the theme assigns, and a theme that defines none leaves the lookup
     * unresolved.
     */
    public static final class Attr {
        public static final int colorThDialogTitleBgPrimary = R.attr.colorThDialogTitleBgPrimary;
        public static final int colorThSecondary = R.attr.colorThSecondary;
        public static final int colorThTitleBarBgPrimary = R.attr.colorThTitleBarBgPrimary;
        public static final int thNoFrameDialogTheme = R.attr.thNoFrameDialogTheme;
    }

    /**
     * Color resource ids, not color values; they must be turned into an int color through
     * ContextCompat.getColor or Resources before they can be drawn, and a color state list
     * resource needs getColorStateList instead.
     */
    public static final class ColorIds {
        public static final int th_clickable_span = R.color.th_clickable_span;
        public static final int th_menu_front_color = R.color.th_menu_front_color;
        public static final int th_primary = R.color.th_primary;
        public static final int th_title_bar_edit_title_bg = R.color.th_title_bar_edit_title_bg;
        public static final int th_title_bar_edit_title_button = R.color.th_title_bar_edit_title_button;
        public static final int th_title_bar_subtitle_text = R.color.th_title_bar_subtitle_text;
        public static final int th_title_bar_title_bg = R.color.th_title_bar_title_bg;
        public static final int th_title_bar_title_button = R.color.th_title_bar_title_button;
        public static final int th_title_bar_title_text = R.color.th_title_bar_title_text;
        public static final int transparent = R.color.transparent;
    }

    /**
     * Dimension ids; Resources.getDimensionPixelSize or getDimension converts each to pixels for
     * the current display, so values defined in dp scale with screen density.
     */
    public static final class DimenRes {
        public static final int th_image_title_area_big_height = R.dimen.th_image_title_area_big_height;
        public static final int th_image_title_area_normal_height = R.dimen.th_image_title_area_normal_height;
        public static final int th_menu_toast_offset_x = R.dimen.th_menu_toast_offset_x;
        public static final int th_menu_toast_offset_y = R.dimen.th_menu_toast_offset_y;
        public static final int th_title_elevation = R.dimen.th_title_elevation;
        public static final int title_bar_title_text_size = R.dimen.title_bar_title_text_size;
        public static final int title_bar_title_text_size_with_subtitle = R.dimen.title_bar_title_text_size_with_subtitle;
    }

    /**
     * Drawable resource ids, loaded through Resources or ContextCompat.getDrawable into a Drawable
     * before being set on a view.
     */
    public static final class DrawableIds {
        public static final int th_ic_vector_arrow_back = R.drawable.th_ic_vector_arrow_back;
        public static final int th_ic_vector_failed = R.drawable.th_ic_vector_failed;
        public static final int th_ic_vector_more = R.drawable.th_ic_vector_more;
        public static final int th_ic_vector_success = R.drawable.th_ic_vector_success;
        public static final int th_ic_vector_title_close = R.drawable.th_ic_vector_title_close;
        public static final int th_ic_vector_warning = R.drawable.th_ic_vector_warning;
        public static final int th_title_button_bg_selector = R.drawable.th_title_button_bg_selector;
    }

    /**
     * Style resource ids; each names a set of attribute values applied as a whole wherever an API
     * accepts a style id.
     */
    public static final class StyleRes {
        public static final int ThDialogFragment = R.style.ThDialogFragment;
        public static final int th_title_bar_menu_popup_animation = R.style.th_title_bar_menu_popup_animation;
        public static final int th_title_bar_menu_popup_animation_single = R.style.th_title_bar_menu_popup_animation_single;
    }

    /**
     * TitleBar is the int array of attribute ids passed to obtainStyledAttributes. Each TitleBar_
     * field is an index into the TypedArray that call returns, not an attribute id, so the array
     * and its indices must come from the same generated R.
     */
    public static final class Styleable {
        public static final int[] TitleBar = R.styleable.TitleBar;
        /**
         * Passing this index to a TypedArray getter such as getColor reads the attribute's value,
         * or the given default when the XML left it unset.
         */
        public static final int TitleBar_tb_editTitleBgColor = R.styleable.TitleBar_tb_editTitleBgColor;
        public static final int TitleBar_tb_editTitleButtonColor = R.styleable.TitleBar_tb_editTitleButtonColor;
        public static final int TitleBar_tb_editTitleTextColor = R.styleable.TitleBar_tb_editTitleTextColor;
        public static final int TitleBar_tb_elevation = R.styleable.TitleBar_tb_elevation;
        public static final int TitleBar_tb_subTitleTextColor = R.styleable.TitleBar_tb_subTitleTextColor;
        public static final int TitleBar_tb_titleBgColor = R.styleable.TitleBar_tb_titleBgColor;
        public static final int TitleBar_tb_titleButtonColor = R.styleable.TitleBar_tb_titleButtonColor;
        public static final int TitleBar_tb_titleTextColor = R.styleable.TitleBar_tb_titleTextColor;
    }
}
