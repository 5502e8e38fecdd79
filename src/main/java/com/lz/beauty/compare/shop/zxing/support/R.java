package com.lz.beauty.compare.shop.zxing.support;

public final class R {
	public static final class array {
		public static final int country_codes = 2131296256;
		public static final int preferences_front_light_options = 2131296257;
		public static final int preferences_front_light_values = 2131296258;
	}

	public static final class color {
		public static final int possible_result_points = 2131361816;
		public static final int result_points = 2131361820;
		public static final int viewfinder_mask = 2131361828;
		public static final int result_view = 2131361822;
		public static final int viewfinder_laser = 2131361827;
		public static final int contents_text = 2131361810;
		public static final int result_minor_text = 2131361819;
		public static final int status_text = 2131361824;
		public static final int transparent = 2131361826;
		public static final int encode_view = 2131361811;
		public static final int mingmo = 2131361813;
		public static final int mokeniuzai = 2131361814;
		public static final int shaxian = 2131361823;
		public static final int result_text = 2131361821;
		public static final int xiaoqu = 2131361829;
	}

	public static final class dimen {
		public static final int standard_padding = 2131230917;
		public static final int half_padding = 2131230753;
	}

	public static final class drawable {
		public static final int sdsr = 2130837750;
		public static final int sgd = 2130837754;
		public static final int sgd_a = 2130837755;
		public static final int smx = 2130837765;
		public static final int xt_ico44 = 2130837871;
		public static final int xt_ico44b = 2130837872;
	}

	public static final class id {
		public static final int contents_text_view = 2131428050;
		public static final int image_view = 2131428049;
		public static final int ivFlashlight = 2131428046;
		public static final int tvFlashlight = 2131428047;
		public static final int tvWithHands = 2131428048;
		public static final int llFlashlight = 2131428045;
		public static final int llAction = 2131428044;
		public static final int preview_view = 2131428042;
		public static final int viewfinder_view = 2131428043;
		public static final int restart_preview = 2131427333;
		public static final int return_scan_result = 2131427334;
		public static final int launch_product_query = 2131427331;
		public static final int quit = 2131427332;
		public static final int decode_succeeded = 2131427330;
		public static final int decode_failed = 2131427329;
		public static final int decode = 2131427328;
		public static final int result_list_view = 2131428000;
		public static final int title = 2131427341;
		public static final int actionRight = 2131427345;
		public static final int actionLeft = 2131427339;
		public static final int query_text_view = 2131427998;
		public static final int query_button = 2131427999;
		public static final int page_number_view = 2131428001;
		public static final int snippet_view = 2131428002;
		public static final int llChoose = 2131428018;
		public static final int menu_settings = 2131428052;
	}

	public static final class layout {
		public static final int search_book_contents = 2130903228;
		public static final int search_book_contents_header = 2130903229;
		public static final int search_book_contents_list_item = 2130903230;
		public static final int zxing_capture_activity = 2130903249;
		public static final int zxing_encode_activity = 2130903250;
	}

	public static final class menu {
		public static final int zxing_capture_menu = 2131558401;
		public static final int zxing_encode_menu = 2131558402;
	}

	public static final class raw {
		public static final int beep = 2131099648;
	}

	public static final class string {
		public static final int app_picker_name = 2131492890;
		public static final int bookmark_picker_name = 2131492913;
		public static final int button_add_calendar = 2131492914;
		public static final int button_add_contact = 2131492915;
		public static final int button_book_search = 2131492916;
		public static final int button_cancel = 2131492917;
		public static final int button_dial = 2131492919;
		public static final int button_email = 2131492920;
		public static final int button_get_directions = 2131492921;
		public static final int button_mms = 2131492922;
		public static final int button_open_browser = 2131492924;
		public static final int button_search_book_contents = 2131492927;
		public static final int button_share_app = 2131492929;
		public static final int button_share_bookmark = 2131492930;
		public static final int button_share_clipboard = 2131492933;
		public static final int button_share_contact = 2131492934;
		public static final int button_show_map = 2131492935;
		public static final int button_sms = 2131492936;
		public static final int button_wifi = 2131492938;
		public static final int contents_contact = 2131492987;
		public static final int history_clear_one_history_text = 2131493047;
		public static final int history_clear_text = 2131493048;
		public static final int history_email_title = 2131493049;
		public static final int history_empty = 2131493050;
		public static final int history_empty_detail = 2131493051;
		public static final int history_send = 2131493053;
		public static final int history_title = 2131493054;
		public static final int menu_encode_mecard = 2131493092;
		public static final int menu_encode_vcard = 2131493093;
		public static final int menu_help = 2131493094;
		public static final int menu_history = 2131493095;
		public static final int menu_settings = 2131493096;
		public static final int menu_share = 2131493097;
		public static final int msg_default_format = 2131493105;
		public static final int msg_default_meta = 2131493106;
		public static final int msg_default_status = 2131493108;
		public static final int msg_default_time = 2131493109;
		public static final int msg_default_type = 2131493110;
		public static final int msg_error = 2131493113;
		public static final int msg_google_books = 2131493114;
		public static final int msg_google_product = 2131493115;
		public static final int msg_invalid_value = 2131493117;
		public static final int msg_redirect = 2131493118;
		public static final int msg_sbc_book_not_searchable = 2131493119;
		public static final int msg_sbc_failed = 2131493120;
		public static final int msg_sbc_no_page_returned = 2131493121;
		public static final int msg_sbc_page = 2131493122;
		public static final int msg_sbc_results = 2131493123;
		public static final int msg_sbc_searching_book = 2131493124;
		public static final int msg_sbc_snippet_unavailable = 2131493125;
		public static final int msg_share_explanation = 2131493126;
		public static final int msg_share_text = 2131493127;
		public static final int msg_sure = 2131493128;
		public static final int preferences_actions_title = 2131493186;
		public static final int preferences_auto_focus_title = 2131493187;
		public static final int preferences_bulk_mode_summary = 2131493188;
		public static final int preferences_bulk_mode_title = 2131493189;
		public static final int preferences_copy_to_clipboard_title = 2131493190;
		public static final int preferences_custom_product_search_summary = 2131493191;
		public static final int preferences_custom_product_search_title = 2131493192;
		public static final int preferences_decode_1D_industrial_title = 2131493193;
		public static final int preferences_decode_1D_product_title = 2131493194;
		public static final int preferences_decode_Aztec_title = 2131493195;
		public static final int preferences_decode_Data_Matrix_title = 2131493196;
		public static final int preferences_decode_PDF417_title = 2131493197;
		public static final int preferences_decode_QR_title = 2131493198;
		public static final int preferences_device_bug_workarounds_title = 2131493199;
		public static final int preferences_disable_barcode_scene_mode_title = 2131493200;
		public static final int preferences_disable_continuous_focus_summary = 2131493201;
		public static final int preferences_disable_continuous_focus_title = 2131493202;
		public static final int preferences_disable_exposure_title = 2131493203;
		public static final int preferences_disable_metering_title = 2131493204;
		public static final int preferences_front_light_auto = 2131493205;
		public static final int preferences_front_light_off = 2131493206;
		public static final int preferences_front_light_on = 2131493207;
		public static final int preferences_front_light_summary = 2131493208;
		public static final int preferences_front_light_title = 2131493209;
		public static final int preferences_general_title = 2131493210;
		public static final int preferences_invert_scan_summary = 2131493211;
		public static final int preferences_invert_scan_title = 2131493212;
		public static final int preferences_name = 2131493213;
		public static final int preferences_orientation_title = 2131493214;
		public static final int preferences_play_beep_title = 2131493215;
		public static final int preferences_remember_duplicates_summary = 2131493216;
		public static final int preferences_remember_duplicates_title = 2131493217;
		public static final int preferences_result_title = 2131493218;
		public static final int preferences_scanning_title = 2131493219;
		public static final int preferences_search_country = 2131493220;
		public static final int preferences_supplemental_summary = 2131493221;
		public static final int preferences_supplemental_title = 2131493222;
		public static final int preferences_vibrate_title = 2131493223;
		public static final int result_address_book = 2131493248;
		public static final int result_calendar = 2131493249;
		public static final int result_email_address = 2131493250;
		public static final int result_geo = 2131493251;
		public static final int result_isbn = 2131493252;
		public static final int result_sms = 2131493254;
		public static final int result_tel = 2131493255;
		public static final int result_uri = 2131493257;
		public static final int result_wifi = 2131493258;
		public static final int wifi_changing_network = 2131493330;
		public static final int button_share_by_email = 2131492931;
		public static final int contents_location = 2131492989;
		public static final int contents_text = 2131492992;
		public static final int sbc_name = 2131493266;
		public static final int contents_sms = 2131492991;
		public static final int button_product_search = 2131492925;
		public static final int msg_default_mms_subject = 2131493107;
		public static final int contents_email = 2131492988;
		public static final int button_ok = 2131492923;
		public static final int result_product = 2131493253;
		public static final int contents_phone = 2131492990;
		public static final int msg_encode_contents_failed = 2131493112;
		public static final int result_text = 2131493256;
		public static final int msg_bulk_mode_scanned = 2131493103;
		public static final int msg_camera_framework_bug = 2131493104;
		public static final int button_custom_product_search = 2131492918;
		public static final int msg_intent_failed = 2131493116;
		public static final int msg_unmount_usb = 2131493129;
		public static final int app_name = 2131492889;
		public static final int saoyisao = 2131493264;
		public static final int button_share_by_sms = 2131492932;
		public static final int button_web_search = 2131492937;
	}

	public static final class style {
		public static final int ResultButton = 2131165193;
		public static final int CaptureTheme = 2131165185;
		public static final int CaptureThemeLight = 2131165186;
		public static final int ShareButton = 2131165194;
	}

	public static final class xml {
		public static final int preferences = 2131034112;
	}
}
