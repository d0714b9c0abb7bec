package net.melvivio.droidx3.apk_service;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131034159;
        public static int colorPrimary = 2131034160;
        public static int colorPrimaryDark = 2131034161;
        public static int color_868e96 = 2131034162;
        public static int color_9CA3AF = 2131034163;
        public static int color_B0BEC5 = 2131034164;
        public static int color_D1D5DB = 2131034165;
        public static int color_F3F4F6 = 2131034166;
        public static int color_black = 2131034167;
        public static int color_error = 2131034168;
        public static int color_op50_B0BEC5 = 2131034169;
        public static int color_op50_black = 2131034170;
        public static int color_op_50_primary = 2131034171;
        public static int color_primary = 2131034172;
        public static int color_white = 2131034173;
        public static int selector_primary_white = 2131034892;

        private color() {
        }
    }

    public static final class drawable {
        public static int default_button_disable = 2131165317;
        public static int default_button_normal = 2131165318;
        public static int default_button_press = 2131165319;
        public static int icon_default_app_40 = 2131165349;
        public static int icon_file_40 = 2131165350;
        public static int icon_power_off_20 = 2131165351;
        public static int primary_button_disable = 2131165426;
        public static int primary_button_normal = 2131165427;
        public static int primary_button_press = 2131165428;
        public static int round_background = 2131165429;
        public static int round_button = 2131165430;
        public static int selector_default_button = 2131165431;
        public static int selector_primary_button = 2131165432;
        public static int shape_rect_r_12dp_s_white = 2131165433;
        public static int shape_rect_r_12dp_st_1dp_primary_s_white = 2131165434;
        public static int shape_rect_r_20dp = 2131165435;
        public static int shape_rect_r_50dp_s_primary = 2131165436;
        public static int shape_rect_tl_tr_20dp = 2131165437;

        private drawable() {
        }
    }

    public static final class id {
        public static int ab_scanresult = 2131231233;
        public static int ct_scanresult = 2131231234;
        public static int ctl_scanresult = 2131231235;
        public static int droidx_permission_btn = 2131230892;
        public static int droidx_permission_dec = 2131230893;
        public static int droidx_permission_template = 2131230894;
        public static int droidx_permission_title = 2131230895;
        public static int dummyView = 2131230897;
        public static int fcv_scanresult = 2131231236;
        public static int iv_bottom_logo = 2131231237;
        public static int nav_scanresult = 2131231238;
        public static int action_to_scan_result_detail = 2131231296;
        public static int btn_scanresult_remove = 2131231297;
        public static int iv_app_icon = 2131231298;
        public static int iv_scanresult_icon = 2131231299;
        public static int rv_scanresult_list = 2131231300;
        public static int tv_app_name = 2131231301;
        public static int tv_package_name = 2131231302;
        public static int tv_scanresult_description = 2131231303;
        public static int tv_scanresult_name = 2131231304;
        public static int tv_target_path = 2131231305;
        public static int tv_target_path_value = 2131231306;
        public static int tv_threat_type_value = 2131231307;
        public static int tv_virus_description = 2131231308;
        public static int tv_virus_type = 2131231309;
        public static int btn_two_button_dialog_negative = 2131230823;
        public static int btn_two_button_dialog_positive = 2131230824;
        public static int ll_two_button_dialog_bottom_sheet = 2131230990;
        public static int space_two_button_dialog = 2131231156;
        public static int tv_two_button_dialog_content = 2131231231;
        public static int tv_two_button_dialog_title = 2131231232;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_check_permission = 2131427382;
        public static int activity_new_scanresult_notification = 2131427383;
        public static int fragment_scanresult_detail = 2131427384;
        public static int fragment_scanresult_list = 2131427385;
        public static int item_scanresult = 2131427386;
        public static int dialog_two_button = 2131427376;

        private layout() {
        }
    }

    public static final class navigation {
        public static int nav_scanresult = 2131623936;

        private navigation() {
        }
    }

    public static final class raw {
        public static int virus_type_description = 2131689472;

        private raw() {
        }
    }

    public static final class string {
        public static int common_parentheses = 2131755244;
        public static int dx_detect_malware_already_deleted = 2131755245;
        public static int dx_detect_malware_app_location = 2131755246;
        public static int dx_detect_malware_file_location = 2131755247;
        public static int dx_detect_malware_package_not_found = 2131755248;
        public static int dx_trojan_description = 2131755249;
        public static int alert_no = 2131755035;
        public static int alert_yes = 2131755036;
        public static int app_name = 2131755038;
        public static int droidx3_apkservice_notification_message = 2131755060;
        public static int droidx3_web_noti_desc = 2131755062;
        public static int droidx_notification_perm_activity_Message = 2131755065;
        public static int droidx_notification_perm_dlg_Message = 2131755066;
        public static int droidx_notification_perm_dlg_title = 2131755067;
        public static int dx_app_version_label = 2131755073;
        public static int dx_connect_clients_all_content = 2131755074;
        public static int dx_connect_clients_app_title = 2131755075;
        public static int dx_connect_clients_web_content = 2131755076;
        public static int dx_connect_clients_web_title = 2131755077;
        public static int dx_connected_site_label = 2131755078;
        public static int dx_detect_malware_code = 2131755079;
        public static int dx_engine_version_label = 2131755080;
        public static int dx_guide_app_reinstall = 2131755081;
        public static int dx_notification_content_app_text = 2131755088;
        public static int dx_notification_msg = 2131755089;
        public static int dx_notification_permission = 2131755090;
        public static int dx_notification_ticker = 2131755091;
        public static int dx_notification_ticker2 = 2131755092;
        public static int dx_notification_title = 2131755093;
        public static int dx_pattern_version_label = 2131755094;
        public static int dx_permission_button = 2131755095;
        public static int dx_permission_desc = 2131755096;
        public static int dx_permission_desc_alert = 2131755097;
        public static int dx_powered_by_droidx = 2131755098;
        public static int dx_real_time_app_ticker = 2131755099;
        public static int dx_real_time_channel_name = 2131755100;
        public static int dx_real_time_confirm = 2131755101;
        public static int dx_real_time_content_app_text = 2131755102;
        public static int dx_real_time_content_file_text = 2131755103;
        public static int dx_real_time_content_file_title = 2131755104;
        public static int dx_real_time_delete = 2131755105;
        public static int dx_real_time_file_ticker = 2131755106;
        public static int dx_scanresult_channel_name = 2131755107;
        public static int dx_service_exit = 2131755108;
        public static int dx_storage_permission = 2131755109;
        public static int dx_version_label = 2131755110;
        public static int remove_file_message = 2131755231;
        public static int remove_file_title = 2131755232;
        public static int service_stop_message = 2131755237;
        public static int service_stop_title = 2131755238;
        public static int uninstall_message = 2131755242;
        public static int uninstall_title = 2131755243;

        private string() {
        }
    }

    public static final class style {
        public static int BaseTextStyle = 2131820831;
        public static int BodyB1Bold = 2131820832;
        public static int BodyB1Medium = 2131820833;
        public static int BodyB1Regular = 2131820834;
        public static int BodyB2Bold = 2131820835;
        public static int BodyB2Medium = 2131820836;
        public static int BodyB2Regular = 2131820837;
        public static int CaptionC1Bold = 2131820838;
        public static int CaptionC1Medium = 2131820839;
        public static int CaptionC1Regular = 2131820840;
        public static int CaptionC2Bold = 2131820841;
        public static int CaptionC2Medium = 2131820842;
        public static int StyleNormalButton = 2131820959;
        public static int StylePrimaryButton = 2131820960;
        public static int SubS1Bold = 2131820961;
        public static int SubS1Regular = 2131820962;
        public static int Theme_MaterialTheme = 2131821188;
        public static int Theme_NotiTransparent = 2131821189;
        public static int Theme_Transparent = 2131821191;
        public static int TitleH1Black = 2131821306;
        public static int TitleH2Black = 2131821307;
        public static int TitleH2Bold = 2131821308;
        public static int TitleH2Medium = 2131821309;
        public static int TitleH2Regular = 2131821310;
        public static int TitleH3Bold = 2131821311;
        public static int TitleH3Medium = 2131821312;
        public static int TitleH3Regular = 2131821313;

        private style() {
        }
    }
}
