package com.belsaro.android.lib;

public final class R {

    public static final class anim {

        public static int grow_from_bottom = 0x7f040002;

        public static int grow_from_bottomleft_to_topright = 0x7f040003;

        public static int grow_from_bottomright_to_topleft = 0x7f040004;

        public static int grow_from_top = 0x7f040005;

        public static int grow_from_topleft_to_bottomright = 0x7f040006;

        public static int grow_from_topright_to_bottomleft = 0x7f040007;

        public static int rail = 0x7f04000a;

        public static int shrink_from_bottom = 0x7f04000b;

        public static int shrink_from_bottomleft_to_topright = 0x7f04000c;

        public static int shrink_from_bottomright_to_topleft = 0x7f04000d;

        public static int shrink_from_top = 0x7f04000e;

        public static int shrink_from_topleft_to_bottomright = 0x7f04000f;

        public static int shrink_from_topright_to_bottomleft = 0x7f040010;
    }


    public static final class attr {

        public static int collapsible=0x7f010004;

        public static int flingable=0x7f010011;

        public static int handle_trackball_press=0x7f010008;

        public static int indent_width=0x7f010007;

        public static int indicator_background=0x7f01000a;

        public static int indicator_gravity=0x7f010009;

        public static int label=0x7f010002;

        public static int name=0x7f010001;

        public static int numberPickerDownButtonStyle=0x7f01000e;

        public static int numberPickerInputTextStyle=0x7f01000f;

        public static int numberPickerStyle=0x7f01000c;

        public static int numberPickerUpButtonStyle=0x7f01000d;

        public static int row_background=0x7f01000b;

        public static int selectionDivider=0x7f010012;

        public static int selectionDividerHeight=0x7f010013;

        public static int shelfBackground=0x7f010000;

        public static int solidColor=0x7f010010;

        public static int src_collapsed=0x7f010006;

        public static int src_expanded=0x7f010005;

        public static int storeClass=0x7f010003;
    }


    public static final class bool {

        public static int agenda_show_event_info_full_screen=0x7f0c0004;

        public static int multiple_pane_config=0x7f0c0007;

        public static int show_agenda_with_month=0x7f0c0001;

        public static int show_calendar_controls=0x7f0c0000;

        public static int show_details_in_month=0x7f0c0002;

        public static int show_event_details_with_agenda=0x7f0c0003;

        public static int show_event_info_full_screen=0x7f0c0005;

        public static int tablet_config=0x7f0c0006;
    }


    public static final class color {

        public static int agenda_day_bar_background_color=0x7f08004f;

        public static int agenda_day_item_text_color=0x7f080053;

        public static int agenda_general_background_color=0x7f080052;

        public static int agenda_item_declined_color=0x7f08004d;

        public static int agenda_item_not_selected=0x7f08004c;

        public static int agenda_item_standard_color=0x7f08004e;

        public static int agenda_item_where_declined_text_color=0x7f080055;

        public static int agenda_item_where_text_color=0x7f080054;

        public static int agenda_list_separator_color=0x7f080058;

        public static int agenda_past_days_bar_background_color=0x7f080050;

        public static int agenda_past_present_separator_color=0x7f080051;

        public static int agenda_selected_background_color=0x7f080059;

        public static int agenda_selected_text_color=0x7f08005a;

        public static int alert_event_other=0x7f080069;

        public static int alert_event_title=0x7f080068;

        public static int alert_past_event=0x7f08006a;

        public static int appwidget_date=0x7f08006c;

        public static int appwidget_item_allday_color=0x7f080071;

        public static int appwidget_item_declined_color=0x7f08006f;

        public static int appwidget_item_standard_color=0x7f080070;

        public static int appwidget_month=0x7f08006e;

        public static int appwidget_no_events=0x7f080075;

        public static int appwidget_row_in_progress=0x7f08006b;

        public static int appwidget_title=0x7f080072;

        public static int appwidget_week=0x7f08006d;

        public static int appwidget_when=0x7f080073;

        public static int appwidget_where=0x7f080074;

        public static int background2=0x7f080012;

        public static int background3=0x7f080013;

        public static int background_color=0x7f08001e;

        public static int black=0x7f08000c;

        public static int blue=0x7f08000e;

        public static int calendar_ampm_label=0x7f080028;

        public static int calendar_date_banner_background=0x7f08002a;

        public static int calendar_date_banner_text_color=0x7f08002b;

        public static int calendar_date_range_color=0x7f080023;

        public static int calendar_event_text_color=0x7f080021;

        public static int calendar_future_bg_color=0x7f080026;

        public static int calendar_grid_area_selected=0x7f08002c;

        public static int calendar_grid_line_highlight_color=0x7f08002f;

        public static int calendar_grid_line_inner_horizontal_color=0x7f08002d;

        public static int calendar_grid_line_inner_vertical_color=0x7f08002e;

        public static int calendar_hidden=0x7f080049;

        public static int calendar_hour_background=0x7f080029;

        public static int calendar_hour_label=0x7f080027;

        public static int calendar_owner_text_color=0x7f080022;

        public static int calendar_secondary_hidden=0x7f08004b;

        public static int calendar_secondary_visible=0x7f08004a;

        public static int calendar_view_switch_menu_text_color=0x7f080056;

        public static int calendar_view_switch_menu_text_color_light=0x7f080057;

        public static int calendar_visible=0x7f080048;

        public static int contentBackground=0x7f08000f;

        public static int day_clicked_background_color=0x7f08005d;

        public static int day_event_clicked_background_color=0x7f08005c;

        public static int day_past_background_color=0x7f08005e;

        public static int dialogTextColor=0x7f080018;

        public static int edit_event_separator=0x7f080047;

        public static int event_background=0x7f08001f;

        public static int event_center=0x7f080046;

        public static int event_info_body_color=0x7f080064;

        public static int event_info_description_color=0x7f080063;

        public static int event_info_headline_color=0x7f08005f;

        public static int event_info_headline_link_color=0x7f080061;

        public static int event_info_headline_transparent_color=0x7f080060;

        public static int event_info_label_background_color=0x7f080066;

        public static int event_info_label_color=0x7f080065;

        public static int event_info_organizer_color=0x7f080062;

        public static int foreground1=0x7f080010;

        public static int foreground2=0x7f080011;

        public static int gray=0x7f08000d;

        public static int gridAmountColor=0x7f080017;

        public static int list_item_separator=0x7f080015;

        public static int mini_month_bg_color=0x7f080030;

        public static int mini_month_today_outline_color=0x7f080031;

        public static int month_bgcolor=0x7f080043;

        public static int month_day_names_color=0x7f080036;

        public static int month_day_number=0x7f080032;

        public static int month_day_number_other=0x7f080034;

        public static int month_dna_conflict_time_color=0x7f080045;

        public static int month_event_color=0x7f080038;

        public static int month_event_extra_color=0x7f080039;

        public static int month_event_extra_other_color=0x7f08003b;

        public static int month_event_other_color=0x7f08003a;

        public static int month_grid_lines=0x7f08003e;

        public static int month_header_bgcolor=0x7f080044;

        public static int month_mini_day_number=0x7f080033;

        public static int month_other_bgcolor=0x7f080040;

        public static int month_other_month_day_number=0x7f08003f;

        public static int month_saturday=0x7f08003c;

        public static int month_selected_week_bgcolor=0x7f080041;

        public static int month_sunday=0x7f08003d;

        public static int month_today_bgcolor=0x7f080042;

        public static int month_today_number=0x7f080037;

        public static int month_week_num_color=0x7f080035;

        public static int new_event_hint_text_color=0x7f08005b;

        public static int panel_text_foreground=0x7f080020;

        public static int possible_result_points=0x7f080002;

        public static int pressed=0x7f08001c;

        public static int record_detail_text=0x7f080016;

        public static int result_minor_text=0x7f080003;

        public static int result_text=0x7f080005;

        public static int result_view=0x7f080006;

        public static int separatorBar=0x7f080019;

        public static int status_text=0x7f080007;

        public static int text_shadow_color=0x7f080067;

        public static int title_separator=0x7f080014;

        public static int today_highlight_color=0x7f08001d;

        public static int transparent=0x7f080008;

        public static int vf_separatorBar=0x7f08001a;

        public static int viewfinder_frame=0x7f08001b;

        public static int viewfinder_laser=0x7f080009;

        public static int viewfinder_mask=0x7f08000a;

        public static int week_saturday=0x7f080024;

        public static int week_sunday=0x7f080025;

        public static int white=0x7f08000b;
    }


    public static final class dimen {

        public static int action_bar_date_text_size = 0x7f0900c7;

        public static int action_bar_switch_padding = 0x7f09004c;

        public static int action_confirm_button_margin = 0x7f09006c;

        public static int activity_horizontal_margin = 0x7f0900d7;

        public static int activity_vertical_margin = 0x7f0900d8;

        public static int agenda_item_right_margin = 0x7f0900d5;

        public static int all_day_bottom_margin = 0x7f0900b5;

        public static int allday_text_size = 0x7f0900ba;

        public static int ampm_text_size = 0x7f0900bb;

        public static int app_icon_area_height = 0x7f090087;

        public static int app_icon_area_width = 0x7f090086;

        public static int at_place_card_content_height = 0x7f09002f;

        public static int auto_scroll_padding = 0x7f090033;

        public static int calendar_controls_height = 0x7f0900d4;

        public static int calendar_controls_width = 0x7f0900d1;

        public static int card_action_button_height = 0x7f0900a8;

        public static int card_action_small_text = 0x7f09009f;

        public static int card_action_text = 0x7f0900a0;

        public static int card_grid_font_size = 0x7f090099;

        public static int card_horizontal_map_height = 0x7f0900a6;

        public static int card_large_text = 0x7f09009c;

        public static int card_medium_text = 0x7f09009d;

        public static int card_minimum_padding = 0x7f09006e;

        public static int card_padding = 0x7f0900a1;

        public static int card_small_padding = 0x7f0900a9;

        public static int card_small_text = 0x7f09009e;

        public static int card_spacer_margin = 0x7f0900aa;

        public static int card_temperature_size = 0x7f09009a;

        public static int card_xl_text = 0x7f09009b;

        public static int cards_max_column_width = 0x7f09002e;

        public static int cards_padding_inbetween = 0x7f09002c;

        public static int cards_padding_inbetween_adjusted = 0x7f09002d;

        public static int contact_avatar_height = 0x7f090088;

        public static int contact_avatar_width = 0x7f090089;

        public static int contact_select_fragment_padding = 0x7f09008a;

        public static int context_header_padding = 0x7f090055;

        public static int control_size = 0x7f090037;

        public static int corpus_bar_left_padding = 0x7f090026;

        public static int corpus_bar_more_padding = 0x7f090027;

        public static int corpus_bar_vertical_padding = 0x7f090025;

        public static int corpus_selector_element_margin = 0x7f09002a;

        public static int corpus_selector_horizontal_margin = 0x7f090028;

        public static int corpus_selector_text_size = 0x7f090029;

        public static int correction_popup_width_1buttons = 0x7f090059;

        public static int correction_popup_width_2buttons = 0x7f09005a;

        public static int correction_popup_width_3buttons = 0x7f09005b;

        public static int date_header_text_size = 0x7f0900b8;

        public static int day_header_bottom_margin = 0x7f0900b7;

        public static int day_header_height = 0x7f0900c4;

        public static int day_label_text_size = 0x7f0900b4;

        public static int day_view_event_text_size = 0x7f0900bc;

        public static int dialog_corner_radius = 0x7f09005e;

        public static int dialog_height = 0x7f090060;

        public static int dialog_pos_left = 0x7f090062;

        public static int dialog_pos_top = 0x7f090063;

        public static int dialog_text_size = 0x7f090068;

        public static int dialog_width = 0x7f09005f;

        public static int divider_height = 0x7f090066;

        public static int edit_event_view_padding_left = 0x7f0900ca;

        public static int edit_event_view_padding_right = 0x7f0900cb;

        public static int edit_event_view_width = 0x7f0900c9;

        public static int edit_reminder_min_size = 0x7f0900cc;

        public static int event_info_desc_margin_left = 0x7f0900ce;

        public static int event_info_desc_margin_right = 0x7f0900cf;

        public static int event_info_padding = 0x7f0900d0;

        public static int event_info_text_size = 0x7f0900cd;

        public static int event_min_height = 0x7f0900c0;

        public static int event_text_horizontal_margin = 0x7f0900bf;

        public static int event_text_vertical_margin = 0x7f0900be;

        public static int extra_height_to_account_for_system_space_in_landscape = 0x7f09001d;

        public static int first_run_context_image_height = 0x7f09002b;

        public static int first_run_padding = 0x7f0900a2;

        public static int footer_height = 0x7f090023;

        public static int gmail_card_button_height = 0x7f090024;

        public static int google_header_margin_bottom = 0x7f09001e;

        public static int google_logo_margin_left = 0x7f09003b;

        public static int google_logo_margin_right = 0x7f09003c;

        public static int half_unit = 0x7f090078;

        public static int hands_free_padding = 0x7f09008e;

        public static int hands_free_small_padding = 0x7f09008d;

        public static int header_footer_size = 0x7f090067;

        public static int high_confidence_answer_card_image_height = 0x7f090073;

        public static int high_confidence_answer_card_image_width = 0x7f090074;

        public static int high_confidence_answer_card_min_spacing = 0x7f090072;

        public static int hint_bubble_offset = 0x7f09005d;

        public static int histogram_bar_padding = 0x7f0900b2;

        public static int histogram_bar_size = 0x7f0900b1;

        public static int histogram_width = 0x7f0900b3;

        public static int horizontal_static_map_height = 0x7f0900a7;

        public static int hours_left_margin = 0x7f0900c2;

        public static int hours_right_margin = 0x7f0900c3;

        public static int hours_text_size = 0x7f0900b9;

        public static int image_result_carousel_height = 0x7f09004b;

        public static int image_result_height = 0x7f09004a;

        public static int image_view_padding = 0x7f09003f;

        public static int ime_button_text_size = 0x7f090094;

        public static int ime_land_height = 0x7f090090;

        public static int ime_mic_size = 0x7f090095;

        public static int ime_padding_bottom = 0x7f090096;

        public static int ime_padding_top = 0x7f090097;

        public static int ime_port_height = 0x7f09008f;

        public static int ime_spinner_text = 0x7f090091;

        public static int ime_state_text_size = 0x7f090093;

        public static int ime_title_text_size = 0x7f090092;

        public static int indicator_size = 0x7f090064;

        public static int indicator_stroke = 0x7f090065;

        public static int intent_api_mic_area_size = 0x7f090098;

        public static int large_preview_width = 0x7f090030;

        public static int load_more_button_margin = 0x7f0900ab;

        public static int local_result_vertical_divider_height = 0x7f090075;

        public static int local_results_item_margin = 0x7f090076;

        public static int local_results_map_height = 0x7f090077;

        public static int main_fragment_top_padding = 0x7f09001b;

        public static int map_preview_image_height = 0x7f090071;

        public static int map_preview_image_width = 0x7f090070;

        public static int max_height_for_fullscreen = 0x7f090061;

        public static int max_portrait_calendar_controls_width = 0x7f0900d3;

        public static int max_preview_area_width = 0x7f090035;

        public static int max_waveform_height = 0x7f090069;

        public static int menu_header_line = 0x7f090004;

        public static int menu_header_padding_top = 0x7f090003;

        public static int menu_icon_side = 0x7f090005;

        public static int menu_item_padding = 0x7f090002;

        public static int mic_height = 0x7f09006b;

        public static int min_height_background_image = 0x7f090054;

        public static int min_hours_width = 0x7f0900c1;

        public static int min_portrait_calendar_controls_width = 0x7f0900d2;

        public static int min_preview_area_width = 0x7f090034;

        public static int negative_unit = 0x7f09007d;

        public static int new_event_hint_text_size = 0x7f0900c8;

        public static int now_playing_height = 0x7f0900da;

        public static int one_day_header_height = 0x7f0900b6;

        public static int photo_crop_stroke_width = 0x7f09000a;

        public static int photo_crop_width = 0x7f090009;

        public static int photo_preview_size = 0x7f09000b;

        public static int playpausebutton_size = 0x7f090039;

        public static int preview_image_height = 0x7f090032;

        public static int preview_image_size = 0x7f09006f;

        public static int preview_image_width = 0x7f090031;

        public static int question_grid_number_txt_field_width = 0x7f0900df;

        public static int recording_popup_size = 0x7f09005c;

        public static int retry_button_size = 0x7f09000c;

        public static int sample_card_width = 0x7f0900ac;

        public static int searchResultListItemHeight = 0x7f090058;

        public static int search_bar_padding = 0x7f090040;

        public static int search_bar_text_size = 0x7f09003d;

        public static int search_box_width = 0x7f09003e;

        public static int search_device_footer_bottom_margin = 0x7f090010;

        public static int search_plate_expand_threshold = 0x7f090082;

        public static int search_plate_height = 0x7f09003a;

        public static int search_plate_icon_height = 0x7f090085;

        public static int search_plate_icon_width = 0x7f090084;

        public static int search_plate_minimum_padding = 0x7f090083;

        public static int shadow_width = 0x7f090006;

        public static int slidingmenu_offset = 0x7f090007;

        public static int small_unit = 0x7f09007e;

        public static int small_units_2 = 0x7f09007f;

        public static int small_units_3 = 0x7f090080;

        public static int small_units_4 = 0x7f090081;

        public static int speak_now_speech_height = 0x7f090053;

        public static int sports_card_image_height = 0x7f09008c;

        public static int sports_card_image_width = 0x7f09008b;

        public static int sticky_height = 0x7f090008;

        public static int stock_chart_height = 0x7f0900af;

        public static int stock_chart_width = 0x7f0900b0;

        public static int stock_price_padding = 0x7f0900ae;

        public static int suggest_summons_area_padding = 0x7f090041;

        public static int suggest_web_height = 0x7f090042;

        public static int suggest_web_padding = 0x7f090043;

        public static int suggestion_footer_view_height = 0x7f09000f;

        public static int suggestion_icon1_left_padding = 0x7f090017;

        public static int suggestion_icon_size = 0x7f090013;

        public static int suggestion_large_image_max_height = 0x7f090015;

        public static int suggestion_large_image_max_width = 0x7f090014;

        public static int suggestion_text2_height = 0x7f090016;

        public static int suggestion_text_padding = 0x7f090018;

        public static int suggestion_view_height = 0x7f090011;

        public static int suggestion_view_height_large = 0x7f090012;

        public static int suggestions_divider_margin_left_right = 0x7f09001a;

        public static int suggestions_padding = 0x7f090019;

        public static int summons_height = 0x7f090044;

        public static int summons_inter_source_padding = 0x7f090047;

        public static int summons_padding = 0x7f090045;

        public static int summons_width = 0x7f090046;

        public static int suppressed_web_results_min_visible_height = 0x7f090048;

        public static int table_row_vertical_padding = 0x7f0900ad;

        public static int text_block_bottom_padding = 0x7f0900a4;

        public static int text_block_side_padding = 0x7f0900a5;

        public static int text_block_top_padding = 0x7f0900a3;

        public static int text_size_large = 0x7f0900de;

        public static int text_size_medium = 0x7f0900dd;

        public static int text_size_message_bar = 0x7f0900db;

        public static int text_size_small = 0x7f0900dc;

        public static int tidbit_padding = 0x7f090036;

        public static int title_height = 0x7f0900d9;

        public static int today_icon_text_size = 0x7f0900d6;

        public static int unit = 0x7f090079;

        public static int unit_small_caps = 0x7f09006d;

        public static int units_2 = 0x7f09007a;

        public static int units_3 = 0x7f09007b;

        public static int units_4 = 0x7f09007c;

        public static int voice_popup_margin = 0x7f09006a;

        public static int weather_current_icon_height = 0x7f090057;

        public static int weather_forecast_icon_height = 0x7f090056;

        public static int web_snapshots_default_visible_width = 0x7f09004e;

        public static int web_snapshots_dismiss_from_offset = 0x7f090052;

        public static int web_snapshots_just_added_extra_height = 0x7f090050;

        public static int web_snapshots_launch_browser_from_offset = 0x7f090051;

        public static int web_snapshots_text_size = 0x7f09004f;

        public static int web_snapshots_width = 0x7f09004d;

        public static int web_suggestion_icon_size = 0x7f09000e;

        public static int web_suggestion_view_height = 0x7f09000d;

        public static int websearch_card_top_margin = 0x7f09001c;

        public static int websearch_collapse_card_padding_offscreen_leeway = 0x7f090049;

        public static int websearch_fragment_inbetween_padding = 0x7f09001f;

        public static int websearch_header_left_padding = 0x7f090020;

        public static int webview_margin_left = 0x7f090038;

        public static int week_view_event_text_size = 0x7f0900bd;

        public static int widget_day_num_size = 0x7f0900c5;

        public static int widget_day_num_top_padding = 0x7f0900c6;

        public static int widget_margin_left_right = 0x7f090021;

        public static int widget_margin_top_bottom = 0x7f090022;
    }


    public static final class drawable {

        public static int balloon_disclosure=0x7f020034;

        public static int balloon_overlay_bg_selector=0x7f020035;

        public static int balloon_overlay_close=0x7f020036;

        public static int balloon_overlay_focused=0x7f020037;

        public static int balloon_overlay_unfocused=0x7f020038;

        public static int border=0x7f02003a;

        public static int border_both=0x7f02003b;

        public static int border_bottom=0x7f02003c;

        public static int border_land=0x7f02003d;

        public static int border_land_separator=0x7f02003e;

        public static int btn_both=0x7f020042;

        public static int btn_calendar=0x7f020043;

        public static int btn_content_edit=0x7f020044;

        public static int btn_content_edit_default=0x7f020045;

        public static int btn_list=0x7f020046;

        public static int btn_new_event=0x7f020047;

        public static int btn_new_event_default=0x7f020048;

        public static int calendar_events_selector_background=0x7f02004f;

        public static int dayline_minical_holo_light=0x7f020050;

        public static int ic_add_event=0x7f02005b;

        public static int ic_alarm_white=0x7f02005c;

        public static int ic_palette=0x7f020061;

        public static int ic_repeat_white=0x7f020062;

        public static int loading=0x7f020068;

        public static int np_numberpicker_down_btn_holo_dark=0x7f020071;

        public static int np_numberpicker_down_btn_holo_light=0x7f020072;

        public static int np_numberpicker_down_disabled_focused_holo_dark=0x7f020073;

        public static int np_numberpicker_down_disabled_focused_holo_light=0x7f020074;

        public static int np_numberpicker_down_disabled_holo_dark=0x7f020075;

        public static int np_numberpicker_down_disabled_holo_light=0x7f020076;

        public static int np_numberpicker_down_focused_holo_dark=0x7f020077;

        public static int np_numberpicker_down_focused_holo_light=0x7f020078;

        public static int np_numberpicker_down_longpressed_holo_dark=0x7f020079;

        public static int np_numberpicker_down_longpressed_holo_light=0x7f02007a;

        public static int np_numberpicker_down_normal_holo_dark=0x7f02007b;

        public static int np_numberpicker_down_normal_holo_light=0x7f02007c;

        public static int np_numberpicker_down_pressed_holo_dark=0x7f02007d;

        public static int np_numberpicker_down_pressed_holo_light=0x7f02007e;

        public static int np_numberpicker_selection_divider=0x7f02007f;

        public static int np_numberpicker_up_btn_holo_dark=0x7f020080;

        public static int np_numberpicker_up_btn_holo_light=0x7f020081;

        public static int np_numberpicker_up_disabled_focused_holo_dark=0x7f020082;

        public static int np_numberpicker_up_disabled_focused_holo_light=0x7f020083;

        public static int np_numberpicker_up_disabled_holo_dark=0x7f020084;

        public static int np_numberpicker_up_disabled_holo_light=0x7f020085;

        public static int np_numberpicker_up_focused_holo_dark=0x7f020086;

        public static int np_numberpicker_up_focused_holo_light=0x7f020087;

        public static int np_numberpicker_up_longpressed_holo_dark=0x7f020088;

        public static int np_numberpicker_up_longpressed_holo_light=0x7f020089;

        public static int np_numberpicker_up_normal_holo_dark=0x7f02008a;

        public static int np_numberpicker_up_normal_holo_light=0x7f02008b;

        public static int np_numberpicker_up_pressed_holo_dark=0x7f02008c;

        public static int np_numberpicker_up_pressed_holo_light=0x7f02008d;

        public static int panel_btn_barcode=0x7f0200a0;

        public static int panel_btn_barcode_default=0x7f0200a1;

        public static int panel_btn_barcode_pressed=0x7f0200a2;

        public static int panel_btn_barcode_selected=0x7f0200a3;

        public static int panel_btn_detail=0x7f0200a4;

        public static int panel_btn_detail_default=0x7f0200a5;

        public static int panel_btn_detail_pressed=0x7f0200a6;

        public static int panel_btn_detail_selected=0x7f0200a7;

        public static int panel_btn_event=0x7f0200b0;

        public static int panel_btn_search=0x7f0200c6;

        public static int panel_btn_search_default=0x7f0200c7;

        public static int panel_btn_search_pressed=0x7f0200c8;

        public static int panel_btn_search_selected=0x7f0200c9;

        public static int panel_btn_tick=0x7f0200ce;

        public static int panel_month_event_holo_light=0x7f0200e1;

        public static int quickaction_arrow_down=0x7f0200e2;

        public static int quickaction_arrow_up=0x7f0200e3;

        public static int quickaction_bottom_frame=0x7f0200e4;

        public static int quickaction_slider_background=0x7f0200e5;

        public static int quickaction_slider_btn=0x7f0200e6;

        public static int quickaction_slider_btn_normal=0x7f0200e7;

        public static int quickaction_slider_btn_on=0x7f0200e8;

        public static int quickaction_slider_btn_pressed=0x7f0200e9;

        public static int quickaction_slider_btn_selected=0x7f0200ea;

        public static int quickaction_slider_grip_left=0x7f0200eb;

        public static int quickaction_slider_grip_right=0x7f0200ec;

        public static int quickaction_top_frame=0x7f0200ed;

        public static int quickcontact_drop_shadow=0x7f0200ee;

        public static int shelves_spotlight=0x7f0200f1;

        public static int shelves_spotlight_blue=0x7f0200f2;

        public static int timeline_indicator_activated_holo_light=0x7f0200f9;

        public static int timeline_indicator_holo_light=0x7f0200fa;

        public static int today_blue_week_holo_light=0x7f0200fc;

        public static int tree_collapsed=0x7f0200fd;

        public static int tree_divider=0x7f0200fe;

        public static int tree_expanded=0x7f0200ff;

        public static int tree_list_selector_background=0x7f020100;

        public static int tree_list_selector_background_disabled=0x7f020101;

        public static int tree_list_selector_background_focus=0x7f020102;

        public static int tree_list_selector_background_longpress=0x7f020103;

        public static int tree_list_selector_background_pressed=0x7f020104;

        public static int tree_list_selector_background_transition=0x7f020105;
    }


    public static final class id {

        public static int addEvent=0x7f0a0033;

        public static int arrow_down=0x7f0a0128;

        public static int arrow_up=0x7f0a0123;

        public static int balloon_close=0x7f0a0014;

        public static int balloon_disclosure=0x7f0a0026;

        public static int balloon_inner_layout=0x7f0a0013;

        public static int balloon_item_snippet=0x7f0a0025;

        public static int balloon_item_title=0x7f0a0024;

        public static int balloon_main_layout=0x7f0a0023;

        public static int bothPanelButton=0x7f0a0030;

        public static int bottom=0x7f0a0008;

        public static int btnEditEvent=0x7f0a0068;

        public static int btnSearch=0x7f0a00b9;

        public static int bubble_layout=0x7f0a0027;

        public static int cal_frame=0x7f0a0031;

        public static int calendarPanelButton=0x7f0a002e;

        public static int center=0x7f0a000f;

        public static int center_horizontal=0x7f0a000d;

        public static int center_vertical=0x7f0a000b;

        public static int clip_horizontal=0x7f0a0012;

        public static int clip_vertical=0x7f0a0011;

        public static int colorChooser=0x7f0a00f5;

        public static int colorTextView=0x7f0a0043;

        public static int confirm=0x7f0a00de;

        public static int conteiner=0x7f0a00f7;

        public static int currentMonth=0x7f0a002d;

        public static int d0_label=0x7f0a00eb;

        public static int d1_label=0x7f0a00ec;

        public static int d2_label=0x7f0a00ed;

        public static int d3_label=0x7f0a00ee;

        public static int d4_label=0x7f0a00ef;

        public static int d5_label=0x7f0a00f0;

        public static int d6_label=0x7f0a00f1;

        public static int date=0x7f0a0032;

        public static int day_names=0x7f0a00e9;

        public static int delete=0x7f0a00ff;

        public static int deleteEvent=0x7f0a0154;

        public static int detail=0x7f0a014b;

        public static int detailButton=0x7f0a0053;

        public static int endDate=0x7f0a00fb;

        public static int endTime=0x7f0a00fc;

        public static int eventColor=0x7f0a0069;

        public static int eventList=0x7f0a0035;

        public static int event_title=0x7f0a0028;

        public static int fill=0x7f0a0010;

        public static int fill_horizontal=0x7f0a000e;

        public static int fill_vertical=0x7f0a000c;

        public static int footer=0x7f0a0127;

        public static int from_viewdialog=0x7f0a0150;

        public static int header2=0x7f0a0124;

        public static int icon=0x7f0a0129;

        public static int itemButton=0x7f0a0130;

        public static int itemImage=0x7f0a0134;

        public static int itemValue=0x7f0a0061;

        public static int itemValueReported=0x7f0a0064;

        public static int iv_icon=0x7f0a0021;

        public static int layoutNotReported=0x7f0a0060;

        public static int layoutReported=0x7f0a0062;

        public static int left=0x7f0a0009;

        public static int linearLayout=0x7f0a004f;

        public static int linearLayout1=0x7f0a0048;

        public static int linearLayout2=0x7f0a0149;

        public static int linearLayout3=0x7f0a014c;

        public static int linearLayoutResult=0x7f0a00bb;

        public static int listConteiner=0x7f0a0034;

        public static int listPanelButton=0x7f0a002f;

        public static int lookupDialogTitle=0x7f0a00f2;

        public static int mainContainer=0x7f0a0125;

        public static int mainScrollView=0x7f0a00ba;

        public static int modifyEvent=0x7f0a0153;

        public static int month=0x7f0a00e7;

        public static int month_name=0x7f0a00e8;

        public static int nameColor=0x7f0a0044;

        public static int note=0x7f0a0067;

        public static int noteLabel=0x7f0a0066;

        public static int notes=0x7f0a00fe;

        public static int np_decrement=0x7f0a0102;

        public static int np_increment=0x7f0a0100;

        public static int np_numberpicker_input=0x7f0a0101;

        public static int other=0x7f0a0065;

        public static int reminder_icon=0x7f0a0029;

        public static int repeat_icon=0x7f0a002a;

        public static int reported=0x7f0a0063;

        public static int right=0x7f0a000a;

        public static int scrollView=0x7f0a00f6;

        public static int secondDetail=0x7f0a014e;

        public static int secondDetailButton=0x7f0a014f;

        public static int secondType=0x7f0a014d;

        public static int selectDetailButton=0x7f0a0133;

        public static int selectedType=0x7f0a0132;

        public static int startDate=0x7f0a00f8;

        public static int startTime=0x7f0a00f9;

        public static int text=0x7f0a012a;

        public static int textView=0x7f0a0054;

        public static int textView1=0x7f0a00fd;

        public static int textView2=0x7f0a00fa;

        public static int textView3=0x7f0a0152;

        public static int time=0x7f0a002b;

        public static int title=0x7f0a0148;

        public static int to_viewdialog=0x7f0a0151;

        public static int top=0x7f0a0007;

        public static int tracks=0x7f0a0126;

        public static int treeview_list_item_frame=0x7f0a0147;

        public static int treeview_list_item_image=0x7f0a0146;

        public static int treeview_list_item_image_layout=0x7f0a0145;

        public static int tv_title=0x7f0a0022;

        public static int txtSearch=0x7f0a00b8;

        public static int type=0x7f0a014a;

        public static int where=0x7f0a002c;

        public static int wk_label=0x7f0a00ea;
    }


    public static final class integer {

        public static int calendar_controls_animation_time = 0x7f0d000a;

        public static int color_chip_all_day_height = 0x7f0d0006;

        public static int color_chip_height = 0x7f0d0007;

        public static int default_attendee_photo_alpha_level = 0x7f0d0004;

        public static int event_info_desc_line_num = 0x7f0d0002;

        public static int month_day_number_margin = 0x7f0d0005;

        public static int noresponse_attendee_photo_alpha_level = 0x7f0d0003;

        public static int np_config_longAnimTime = 0x7f0d000b;

        public static int text_size_event_title = 0x7f0d0000;

        public static int text_size_month_number = 0x7f0d0001;

        public static int work_end_minutes = 0x7f0d0009;

        public static int work_start_minutes = 0x7f0d0008;
    }


    public static final class layout {

        public static int action_item=0x7f030000;

        public static int balloon_overlay=0x7f030001;

        public static int bubble_event=0x7f030002;

        public static int cal_layout=0x7f030003;

        public static int color_spinner_row=0x7f030005;

        public static int event_list_row=0x7f030010;

        public static int full_month_by_week=0x7f030021;

        public static int full_month_header=0x7f030022;

        public static int lookup_dialog=0x7f030023;

        public static int newevent_dialog=0x7f030026;

        public static int number_picker=0x7f030027;

        public static int quickaction=0x7f030038;

        public static int row_action_bar=0x7f030039;

        public static int row_event_dialog=0x7f03003d;

        public static int row_question_radiobutton=0x7f030043;

        public static int tree_list_item_wrapper=0x7f03004a;

        public static int viewevent_dialog=0x7f03004b;
    }


    public static final class plurals {

        public static int N_remaining_events=0x7f0f0007;

        public static int Ndays=0x7f0f0003;

        public static int Nevents=0x7f0f0006;

        public static int Nhours=0x7f0f0002;

        public static int Nmins=0x7f0f0001;

        public static int Nminutes=0x7f0f0000;

        public static int month_more_events=0x7f0f0005;

        public static int weekN=0x7f0f0004;
    }


    public static final class string {

        public static int action_settings=0x7f0b0091;

        public static int agenda_today=0x7f0b0083;

        public static int agenda_tomorrow=0x7f0b0085;

        public static int agenda_yesterday=0x7f0b0084;

        public static int app_name=0x7f0b0000;

        public static int date_time_fmt=0x7f0b008a;

        public static int day_view_new_event_hint=0x7f0b008d;

        public static int event_create=0x7f0b008c;

        public static int hello_world=0x7f0b0082;

        public static int menu_settings=0x7f0b002e;

        public static int new_event_dialog_label=0x7f0b008e;

        public static int new_event_dialog_option=0x7f0b008f;

        public static int no_title_label=0x7f0b008b;

        public static int np_number_picker_decrement_button=0x7f0b0081;

        public static int np_number_picker_increment_button=0x7f0b0080;

        public static int np_number_picker_increment_scroll_action=0x7f0b007f;

        public static int np_number_picker_increment_scroll_mode=0x7f0b007e;

        public static int template_announce_item_index=0x7f0b0090;

        public static int today=0x7f0b0086;

        public static int today_at_time_fmt=0x7f0b0088;

        public static int tomorrow=0x7f0b0087;

        public static int tomorrow_at_time_fmt=0x7f0b0089;
    }


    public static final class style {

        public static int Animations = 0x7f0e0011;

        public static int Animations_PopDownMenu = 0x7f0e0012;

        public static int Animations_PopDownMenu_Center = 0x7f0e0015;

        public static int Animations_PopDownMenu_Left = 0x7f0e0013;

        public static int Animations_PopDownMenu_Right = 0x7f0e0014;

        public static int Animations_PopUpMenu = 0x7f0e0016;

        public static int Animations_PopUpMenu_Center = 0x7f0e0019;

        public static int Animations_PopUpMenu_Left = 0x7f0e0017;

        public static int Animations_PopUpMenu_Right = 0x7f0e0018;

        public static int ListItemSeparator = 0x7f0e0021;

        public static int MonthView_DayLabel = 0x7f0e001d;

        public static int MonthView_MiniMonthLabel = 0x7f0e001c;


        public static int NPSampleTheme = 0x7f0e0000;

        public static int NPSampleTheme_Light = 0x7f0e0001;

        public static int NPWidget = 0x7f0e0002;

        public static int NPWidget_Holo_EditText_NumberPickerInputText = 0x7f0e0009;

        public static int NPWidget_Holo_EditText = 0x7f0e000a;

        public static int NPWidget_EditText = 0x7f0e000b;

        public static int NPWidget_Holo_ImageButton = 0x7f0e000e;

        public static int NPWidget_Holo_ImageButton_NumberPickerUpButton = 0x7f0e000c;

        public static int NPWidget_Holo_ImageButton_NumberPickerDownButton = 0x7f0e000d;

        public static int NPWidget_ImageButton = 0x7f0e000f;


        public static int NPWidget_Holo_Light_EditText_NumberPickerInputText = 0x7f0e0006;

        public static int NPWidget_Holo_Light_ImageButton_NumberPickerUpButton = 0x7f0e0007;

        public static int NPWidget_Holo_Light_ImageButton_NumberPickerDownButton = 0x7f0e0008;

        public static int NPWidget_Holo_Light_NumberPicker = 0x7f0e0005;

        public static int NPWidget_Holo_NumberPicker = 0x7f0e0004;

        public static int NPWidget_NumberPicker = 0x7f0e0003;

        public static int PanelButton = 0x7f0e0020;

        public static int TextAppearance = 0x7f0e001a;

        public static int TextAppearance_MonthView_DayLabel = 0x7f0e001e;

        public static int TextAppearance_MonthView_MiniDayLabel = 0x7f0e001b;

        public static int panelQuestionLabel = 0x7f0e001f;

        public static int treeViewListStyle=0x7f0e0010;
    }


    public static final class styleable {

        public static final int[] BookStore = { 0x7f010001, 0x7f010002, 0x7f010003 };

        public static int BookStore_label = 1;

        public static int BookStore_name = 0;

        public static int BookStore_storeClass = 2;

        /** Attributes that can be used with a NumberPicker.
    */
    public static final int[] NumberPicker = {
        0x010100c4, 0x010100e0, 0x0101011f, 0x01010120,
        0x0101013f, 0x01010140, 0x7f010010, 0x7f010011,
        0x7f010012, 0x7f010013
    };

        /** <p>This symbol is the offset where the {@link android.R.attr#fadingEdgeLength}
        attribute's value can be found.
    */
        public static int NumberPicker_android_fadingEdgeLength = 1;

        /** <p>This symbol is the offset where the {@link android.R.attr#maxHeight}
        attribute's value can be found.
    */
        public static int NumberPicker_android_maxHeight = 3;

        /** <p>This symbol is the offset where the {@link android.R.attr#maxWidth}
        attribute's value can be found.
    */
        public static int NumberPicker_android_maxWidth = 2;

        /** <p>This symbol is the offset where the {@link android.R.attr#minHeight}
        attribute's value can be found.
    */
        public static int NumberPicker_android_minHeight = 5;

        /** <p>This symbol is the offset where the {@link android.R.attr#minWidth}
        attribute's value can be found.
    */
        public static int NumberPicker_android_minWidth = 4;

        /** <p>This symbol is the offset where the {@link android.R.attr#orientation}
        attribute's value can be found.
    */
        public static int NumberPicker_android_orientation = 0;

        /**
          <p>This symbol is the offset where the {@link com.belsaro.android.lib.R.attr#flingable}
          attribute's value can be found.
          @attr com.belsaro.android.lib.R.attr#flingable
       */
        public static int NumberPicker_flingable = 7;

        /**
          <p>This symbol is the offset where the {@link com.belsaro.android.lib.R.attr#selectionDivider}
          attribute's value can be found.
          @attr com.belsaro.android.lib.R.attr#selectionDivider
       */
        public static int NumberPicker_selectionDivider = 8;

        /**
          <p>This symbol is the offset where the {@link com.belsaro.android.lib.R.attr#selectionDividerHeight}
          attribute's value can be found.
          @attr com.belsaro.android.lib.R.attr#selectionDividerHeight
       */
        public static int NumberPicker_selectionDividerHeight = 9;

        /** <p>This symbol is the offset where the {@link com.belsaro.android.lib.R.attr#solidColor}
        attribute's value can be found.
        @attr com.belsaro.android.lib.R.attr#solidColor
    */
        public static int NumberPicker_solidColor = 6;

        public static final int[] ShelvesView = {
            0x7f010000
        };

        public static int ShelvesView_shelfBackground = 0;

    public static final int[] TreeViewList = {
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
    };

        public static int TreeViewList_collapsible = 0;

        public static int TreeViewList_src_expanded = 1;

        public static int TreeViewList_src_collapsed = 2;

        public static int TreeViewList_indent_width = 3;

        public static int TreeViewList_handle_trackball_press = 4;

        public static int TreeViewList_indicator_gravity = 5;

        public static int TreeViewList_indicator_background = 6;

        public static int TreeViewList_row_background = 7;

    }

}
