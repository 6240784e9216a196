/*
 * Holds a flat table of named int constants and nothing else: there are no methods and no state
 * beyond these fields, so the values themselves are the whole contract. Other code reads a field
 * by name and passes the number on. Every value shares the high bits 0x7f07. The fields are listed
 * in strictly rising value order, which also proves that no two names share a number. Names are
 * sorted by their text within runs, but the runs themselves are placed by value.
 */
package app.resources.drawable;

/**
 * Declared final, so it cannot be subclassed. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance carries no state and callers read the fields statically.
 * Each field is a compile-time constant, which javac copies into every class that reads it. After
 * changing a value here, every caller must be recompiled or it keeps the old number.
 */
public final class DrawableRes {

	/**
	 * Worked value: 0x7f070006 is 2131165190 in decimal (0x7f070000 is 2130706432, plus 6). The
	 * top byte 0x7f is below 0x80, so every id in this table is a positive int. Because the values
	 * are constant and distinct, they can serve as switch case labels.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha =  0x7f070006;

	public static final int abc_action_bar_item_background_material =  0x7f070007;

	public static final int abc_btn_borderless_material =  0x7f070008;

	public static final int abc_btn_check_material =  0x7f070009;

	/**
	 * The _000 and _015 pair sits on adjacent values, 0x7f07000a and 0x7f07000b. Nothing in this
	 * class promises a step of one between related names, so callers should name each field rather
	 * than compute one from another.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 =  0x7f07000a;

	public static final int abc_btn_check_to_on_mtrl_015 =  0x7f07000b;

	public static final int abc_btn_colored_material =  0x7f07000c;

	public static final int abc_btn_default_mtrl_shape =  0x7f07000d;

	public static final int abc_btn_radio_material =  0x7f07000e;

	public static final int abc_btn_radio_to_on_mtrl_000 =  0x7f07000f;

	public static final int abc_btn_radio_to_on_mtrl_015 =  0x7f070010;

	public static final int abc_btn_switch_to_on_mtrl_00001 =  0x7f070011;

	public static final int abc_btn_switch_to_on_mtrl_00012 =  0x7f070012;

	public static final int abc_cab_background_internal_bg =  0x7f070013;

	public static final int abc_cab_background_top_material =  0x7f070014;

	public static final int abc_cab_background_top_mtrl_alpha =  0x7f070015;

	public static final int abc_control_background_material =  0x7f070016;

	public static final int abc_dialog_material_background =  0x7f070017;

	public static final int abc_edit_text_material =  0x7f070018;

	public static final int abc_ic_ab_back_material =  0x7f070019;

	public static final int abc_ic_arrow_drop_right_black_24dp =  0x7f07001a;

	public static final int abc_ic_clear_material =  0x7f07001b;

	public static final int abc_ic_commit_search_api_mtrl_alpha =  0x7f07001c;

	public static final int abc_ic_go_search_api_material =  0x7f07001d;

	public static final int abc_ic_menu_copy_mtrl_am_alpha =  0x7f07001e;

	public static final int abc_ic_menu_cut_mtrl_alpha =  0x7f07001f;

	public static final int abc_ic_menu_overflow_material =  0x7f070020;

	public static final int abc_ic_menu_paste_mtrl_am_alpha =  0x7f070021;

	public static final int abc_ic_menu_selectall_mtrl_alpha =  0x7f070022;

	public static final int abc_ic_menu_share_mtrl_alpha =  0x7f070023;

	public static final int abc_ic_search_api_material =  0x7f070024;

	/**
	 * The 16dp, 36dp and 48dp variants of star and star_half each take three consecutive values,
	 * 0x7f070025 to 0x7f070027 and 0x7f070028 to 0x7f07002a. The size appears only in the name, so
	 * nothing here maps a size number to an id.
	 */
	public static final int abc_ic_star_black_16dp =  0x7f070025;

	public static final int abc_ic_star_black_36dp =  0x7f070026;

	public static final int abc_ic_star_black_48dp =  0x7f070027;

	public static final int abc_ic_star_half_black_16dp =  0x7f070028;

	public static final int abc_ic_star_half_black_36dp =  0x7f070029;

	public static final int abc_ic_star_half_black_48dp =  0x7f07002a;

	public static final int abc_ic_voice_search_api_material =  0x7f07002b;

	public static final int abc_item_background_holo_dark =  0x7f07002c;

	public static final int abc_item_background_holo_light =  0x7f07002d;

	public static final int abc_list_divider_material =  0x7f07002e;

	public static final int abc_list_divider_mtrl_alpha =  0x7f07002f;

	public static final int abc_list_focused_holo =  0x7f070030;

	public static final int abc_list_longpressed_holo =  0x7f070031;

	public static final int abc_list_pressed_holo_dark =  0x7f070032;

	public static final int abc_list_pressed_holo_light =  0x7f070033;

	public static final int abc_list_selector_background_transition_holo_dark =  0x7f070034;

	public static final int abc_list_selector_background_transition_holo_light =  0x7f070035;

	public static final int abc_list_selector_disabled_holo_dark =  0x7f070036;

	public static final int abc_list_selector_disabled_holo_light =  0x7f070037;

	public static final int abc_list_selector_holo_dark =  0x7f070038;

	public static final int abc_list_selector_holo_light =  0x7f070039;

	public static final int abc_menu_hardkey_panel_mtrl_mult =  0x7f07003a;

	public static final int abc_popup_background_mtrl_mult =  0x7f07003b;

	public static final int abc_ratingbar_indicator_material =  0x7f07003c;

	public static final int abc_ratingbar_material =  0x7f07003d;

	public static final int abc_ratingbar_small_material =  0x7f07003e;

	public static final int abc_scrubber_control_off_mtrl_alpha =  0x7f07003f;

	public static final int abc_scrubber_control_to_pressed_mtrl_000 =  0x7f070040;

	public static final int abc_scrubber_control_to_pressed_mtrl_005 =  0x7f070041;

	public static final int abc_scrubber_primary_mtrl_alpha =  0x7f070042;

	public static final int abc_scrubber_track_mtrl_alpha =  0x7f070043;

	public static final int abc_seekbar_thumb_material =  0x7f070044;

	public static final int abc_seekbar_tick_mark_material =  0x7f070045;

	public static final int abc_seekbar_track_material =  0x7f070046;

	public static final int abc_spinner_mtrl_am_alpha =  0x7f070047;

	public static final int abc_spinner_textfield_background_material =  0x7f070048;

	public static final int abc_switch_thumb_material =  0x7f070049;

	public static final int abc_switch_track_mtrl_alpha =  0x7f07004a;

	public static final int abc_tab_indicator_material =  0x7f07004b;

	public static final int abc_tab_indicator_mtrl_alpha =  0x7f07004c;

	public static final int abc_text_cursor_material =  0x7f07004d;

	public static final int abc_text_select_handle_left_mtrl_dark =  0x7f07004e;

	public static final int abc_text_select_handle_left_mtrl_light =  0x7f07004f;

	public static final int abc_text_select_handle_middle_mtrl_dark =  0x7f070050;

	public static final int abc_text_select_handle_middle_mtrl_light =  0x7f070051;

	public static final int abc_text_select_handle_right_mtrl_dark =  0x7f070052;

	public static final int abc_text_select_handle_right_mtrl_light =  0x7f070053;

	public static final int abc_textfield_activated_mtrl_alpha =  0x7f070054;

	public static final int abc_textfield_default_mtrl_alpha =  0x7f070055;

	public static final int abc_textfield_search_activated_mtrl_alpha =  0x7f070056;

	public static final int abc_textfield_search_default_mtrl_alpha =  0x7f070057;

	public static final int abc_textfield_search_material =  0x7f070058;

	public static final int abc_vector_test =  0x7f070059;

	/**
	 * Values jump from 0x7f070059 on the previous field to 0x7f070061 here, leaving seven numbers
	 * with no field in this class. A reverse lookup from an id to a name must allow for ids that
	 * match nothing here.
	 */
	public static final int avd_hide_password =  0x7f070061;

	public static final int avd_show_password =  0x7f070062;

	/**
	 * Another gap: 0x7f070063 through 0x7f070074, eighteen values, have no field between
	 * avd_show_password and this one.
	 */
	public static final int design_bottom_navigation_item_background =  0x7f070075;

	public static final int design_fab_background =  0x7f070076;

	public static final int design_ic_visibility =  0x7f070077;

	public static final int design_ic_visibility_off =  0x7f070078;

	public static final int design_password_eye =  0x7f070079;

	public static final int design_snackbar_background =  0x7f07007a;

	public static final int ic_mtrl_chip_checked_black =  0x7f070096;

	public static final int ic_mtrl_chip_checked_circle =  0x7f070097;

	public static final int ic_mtrl_chip_close_circle =  0x7f070098;

	/**
	 * The twelve touxiang ids are ordered by the text of their names, not by the number suffix.
	 * For example, touxiang0 + 2 gives 0x7f07009e, which is touxiang10, not touxiang2. To turn an
	 * index from 0 to 11 into an id, list these names explicitly in an array or switch rather than
	 * adding to touxiang0.
	 */
	public static final int ksdk_personal_touxiang0 =  0x7f07009c;

	public static final int ksdk_personal_touxiang1 =  0x7f07009d;

	public static final int ksdk_personal_touxiang10 =  0x7f07009e;

	public static final int ksdk_personal_touxiang11 =  0x7f07009f;

	public static final int ksdk_personal_touxiang2 =  0x7f0700a0;

	public static final int ksdk_personal_touxiang3 =  0x7f0700a1;

	public static final int ksdk_personal_touxiang4 =  0x7f0700a2;

	public static final int ksdk_personal_touxiang5 =  0x7f0700a3;

	public static final int ksdk_personal_touxiang6 =  0x7f0700a4;

	public static final int ksdk_personal_touxiang7 =  0x7f0700a5;

	public static final int ksdk_personal_touxiang8 =  0x7f0700a6;

	public static final int ksdk_personal_touxiang9 =  0x7f0700a7;

	/**
	 * Values resume at 0x7f0700b1 after touxiang9 at 0x7f0700a7, so the nine numbers in between
	 * belong to no field here.
	 */
	public static final int mtrl_snackbar_background =  0x7f0700b1;

	public static final int mtrl_tabs_default_indicator =  0x7f0700b2;

	public static final int navigation_empty_icon =  0x7f0700b4;

	public static final int notification_action_background =  0x7f0700b5;

	public static final int notification_bg =  0x7f0700b6;

	public static final int notification_bg_low =  0x7f0700b7;

	public static final int notification_bg_low_normal =  0x7f0700b8;

	public static final int notification_bg_low_pressed =  0x7f0700b9;

	public static final int notification_bg_normal =  0x7f0700ba;

	public static final int notification_bg_normal_pressed =  0x7f0700bb;

	public static final int notification_icon_background =  0x7f0700bc;

	public static final int notification_template_icon_bg =  0x7f0700bd;

	public static final int notification_template_icon_low_bg =  0x7f0700be;

	public static final int notification_tile_bg =  0x7f0700bf;

	public static final int notify_panel_notification_icon_bg =  0x7f0700c0;

	public static final int splash =  0x7f0700d1;

	public static final int tooltip_frame_dark =  0x7f0700d2;

	public static final int tooltip_frame_light =  0x7f0700d3;

	/**
	 * Between tooltip_frame_light (0x7f0700d3) and v2_bg (0x7f0701e3) lie 271 values with no field
	 * in this class. The v2_ fields take lower values than the rentebex_ fields below them, even
	 * though v sorts after r, which confirms that field order follows value, not name.
	 */
	public static final int v2_bg =  0x7f0701e3;

	public static final int v2_listview_scrollbar =  0x7f0701e4;

	public static final int v2_scrollbar =  0x7f0701e5;

	public static final int v2_selected =  0x7f0701e6;

	public static final int v2_unselect =  0x7f0701e7;

	public static final int v2_rentebex_button_cheakbox =  0x7f0701e8;

	public static final int v2_rentebex_button_green =  0x7f0701e9;

	public static final int v2_rentebex_button_orange =  0x7f0701ea;

	public static final int v2_rentebex_dialog_bg =  0x7f0701eb;

	public static final int v2_rentebex_dialog_idauth_bg =  0x7f0701ec;

	public static final int v2_rentebex_dialog_idauth_bg_000000 =  0x7f0701ed;

	/**
	 * The alert button family runs on consecutive values: btn, left, left_sel, right, right2,
	 * right3, then right_sel, right_sel2, right_sel3, then btn_sel. A numbered variant therefore
	 * sits next to its siblings in text order, not at a fixed offset from its base name.
	 */
	public static final int rentebex_alert_btn =  0x7f0701ee;

	public static final int rentebex_alert_btn_left =  0x7f0701ef;

	public static final int rentebex_alert_btn_left_sel =  0x7f0701f0;

	public static final int rentebex_alert_btn_right =  0x7f0701f1;

	public static final int rentebex_alert_btn_right2 =  0x7f0701f2;

	public static final int rentebex_alert_btn_right3 =  0x7f0701f3;

	public static final int rentebex_alert_btn_right_sel =  0x7f0701f4;

	public static final int rentebex_alert_btn_right_sel2 =  0x7f0701f5;

	public static final int rentebex_alert_btn_right_sel3 =  0x7f0701f6;

	public static final int rentebex_alert_btn_sel =  0x7f0701f7;

	public static final int rentebex_alert_dialog_left_selector =  0x7f0701f8;

	public static final int rentebex_alert_dialog_right_selector_bule =  0x7f0701f9;

	public static final int rentebex_alert_dialog_right_selector_green =  0x7f0701fa;

	public static final int rentebex_alert_dialog_right_selector_red =  0x7f0701fb;

	public static final int rentebex_alert_dialog_selector =  0x7f0701fc;

	public static final int rentebex_boy =  0x7f0701fd;

	public static final int rentebex_common_closebtn =  0x7f0701fe;

	/**
	 * rentebex_cv_4 is 0x7f070202 and rentebex_cv_6 is 0x7f070203, with no rentebex_cv_5 between
	 * them. As a result, rentebex_cv_1 + (n - 1) gives the matching id only for n from 1 to 4. For
	 * example, rentebex_cv_1 + 4 yields 0x7f070203, which is rentebex_cv_6.
	 */
	public static final int rentebex_cv_1 =  0x7f0701ff;

	public static final int rentebex_cv_2 =  0x7f070200;

	public static final int rentebex_cv_3 =  0x7f070201;

	public static final int rentebex_cv_4 =  0x7f070202;

	public static final int rentebex_cv_6 =  0x7f070203;

	public static final int rentebex_cv_7 =  0x7f070204;

	public static final int rentebex_cv_8 =  0x7f070205;

	public static final int rentebex_dialog_bg =  0x7f070206;

	public static final int rentebex_dialog_bg2 =  0x7f070207;

	public static final int rentebex_dialog_edittext =  0x7f070208;

	public static final int rentebex_dot =  0x7f070209;

	public static final int rentebex_dot_dark =  0x7f07020a;

	public static final int rentebex_dot_white =  0x7f07020b;

	public static final int rentebex_editviewbg =  0x7f07020c;

	public static final int rentebex_girl =  0x7f07020d;

	public static final int rentebex_listview_divider =  0x7f07020e;

	public static final int rentebex_listview_divider2 =  0x7f07020f;

	public static final int rentebex_listview_scrollbar =  0x7f070210;

	public static final int rentebex_loading =  0x7f070211;

	public static final int rentebex_nextgame =  0x7f070212;

	public static final int rentebex_onclickbtu =  0x7f070213;

	public static final int rentebex_payorder_textbg =  0x7f070214;

	public static final int rentebex_scrollbar_style =  0x7f070215;

	public static final int rentebex_start =  0x7f070216;

	public static final int rentebex_start_page =  0x7f070217;

	/**
	 * rentebex_testbg through rentebex_testbg4 occupy five consecutive values, 0x7f070218 to
	 * 0x7f07021c. rentebex_testicon through rentebex_testicon3 take the next four. The unsuffixed
	 * name comes first in each run, so base + n currently reaches the name ending in n, but only
	 * because these values happen to line up.
	 */
	public static final int rentebex_testbg =  0x7f070218;

	public static final int rentebex_testbg1 =  0x7f070219;

	public static final int rentebex_testbg2 =  0x7f07021a;

	public static final int rentebex_testbg3 =  0x7f07021b;

	public static final int rentebex_testbg4 =  0x7f07021c;

	public static final int rentebex_testicon =  0x7f07021d;

	public static final int rentebex_testicon1 =  0x7f07021e;

	public static final int rentebex_testicon2 =  0x7f07021f;

	public static final int rentebex_testicon3 =  0x7f070220;

	public static final int rentebex_testnullicon =  0x7f070221;

	public static final int rentebex_texticon2 =  0x7f070222;

	public static final int rentebex_tips =  0x7f070223;

	public static final int rentebex_toast_bg =  0x7f070224;

	public static final int rentebex_unclickbtu =  0x7f070225;

	public static final int rentebex_web_view_close_normal =  0x7f070226;

	public static final int rentebex_web_view_close_pressed =  0x7f070227;

	/**
	 * Highest value in the table, 0x7f070228. Since the fields rise in order, any int above this
	 * or below 0x7f070006 matches no field in this class.
	 */
	public static final int rentebex_webview_close_button =  0x7f070228;

}
