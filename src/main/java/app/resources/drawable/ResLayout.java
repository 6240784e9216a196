/*
 * Mirrors each layout resource id of the generated R class as a constant with the same name, so
 * code can refer to layouts through this class.
 */
package app.resources.drawable;

import rentebex.activitys.R;

/** Layout ids, as built into R. */
public final class ResLayout {
    /**
     * Each value is read from R, so the layout it names must exist in the build; removing or
     * renaming a layout file breaks compilation here.
     */
    public static final int rentebex_alertdialog_debug = R.layout.rentebex_alertdialog_debug;
    public static final int rentebex_authentication = R.layout.rentebex_authentication;
    public static final int rentebex_comment_view = R.layout.rentebex_comment_view;
    public static final int rentebex_comment_view_item = R.layout.rentebex_comment_view_item;
    public static final int rentebex_dialog = R.layout.rentebex_dialog;
    public static final int rentebex_editview = R.layout.rentebex_editview;
    public static final int rentebex_editview2 = R.layout.rentebex_editview2;
    public static final int rentebex_floatview = R.layout.rentebex_floatview;
    public static final int rentebex_notice_listview_item = R.layout.rentebex_notice_listview_item;
    public static final int rentebex_notice_view = R.layout.rentebex_notice_view;
    public static final int rentebex_panel = R.layout.rentebex_panel;
    /**
     * A view and its _listview_item layout are separate resources, and each field holds only its
     * own id.
     */
    public static final int rentebex_payorderexchange_listview_item = R.layout.rentebex_payorderexchange_listview_item;
    public static final int rentebex_payorderexchange_view = R.layout.rentebex_payorderexchange_view;
    public static final int rentebex_privacy_check = R.layout.rentebex_privacy_check;
    public static final int rentebex_start_vertical = R.layout.rentebex_start_vertical;
    public static final int rentebex_web_view = R.layout.rentebex_web_view;
    /**
     * The v2_ constants follow the same rule: v2_gamestart and v2_gamestart_hor are two distinct
     * layouts, each with its own id.
     */
    public static final int v2_gamestart = R.layout.v2_gamestart;
    public static final int v2_gamestart_hor = R.layout.v2_gamestart_hor;
    public static final int v2_login = R.layout.v2_login;
    public static final int v2_register = R.layout.v2_register;
    public static final int v2_webview = R.layout.v2_webview;
}
