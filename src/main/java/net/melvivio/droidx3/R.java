package net.melvivio.droidx3;

public final class R {
    
    private R() { }

    public static final class color {
        public static int colorAccent = 2131034159;
        public static int colorPrimary = 2131034160;
        public static int colorPrimaryDark = 2131034161;

        private color() { }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;

        private dimen() { }
    }

    public static final class drawable {
        public static int droidx_image_item_list_element = 2131165325;
        public static int dx_notification_icon = 2131165327;
        public static int dx_notification_icon_w = 2131165328;
        public static int icon_arrow_back_24 = 2131165348;
        public static int icon_remove_36 = 2131165352;

        private drawable() { }
    }

    public static final class id {
        public static int bottomSheet = 2131230817;
        public static int btn_intro_quit_droidx3_service = 2131230822;
        public static int droidx_permission_btn = 2131230892;
        public static int droidx_permission_dec = 2131230893;
        public static int droidx_permission_template = 2131230894;
        public static int droidx_permission_title = 2131230895;
        public static int dummyView = 2131230897;
        public static int dx_img_scanresult_bar_info = 2131230898;
        public static int dx_img_scanresult_row_handle = 2131230899;
        public static int dx_lresult_format = 2131230900;
        public static int dx_lview_detail_scanresult_vlist = 2131230901;
        public static int dx_rl_row_scanresult = 2131230902;
        public static int dx_tv_rl_root = 2131230903;
        public static int dx_tv_scanresult_bar_summary = 2131230904;
        public static int dx_tv_scanresult_bar_title = 2131230905;
        public static int dx_tv_scanresult_row_cause = 2131230906;
        public static int dx_tv_scanresult_row_filepath = 2131230907;
        public static int dx_tv_scanresult_row_inform = 2131230908;
        public static int img_intro_ci = 2131230965;
        public static int img_intro_logo = 2131230966;
        public static int img_scanresult_row_icon = 2131230967;
        public static int iv_client_app_icon = 2131230976;
        public static int rl_droidx_noti_info = 2131231115;
        public static int tv_client_app_name = 2131231229;
        public static int tv_droidx_noti_info = 2131231230;

        private id() { }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_notification_info = 2131427357;
        public static int activity_scanresult_notification = 2131427358;
        public static int droidx_permission_dec_layout = 2131427377;
        public static int droidx_row_scanresult = 2131427378;
        public static int item_connect_client = 2131427381;

        private layout() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() { }
    }

    public static final class string {
        public static int app_name = 2131755038;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131755057;
        public static int default_web_client_id = 2131755059;
        public static int droidx3_apkservice_notification_message = 2131755060;
        public static int droidx3_apkservice_scanresult_title = 2131755061;
        public static int droidx3_web_noti_desc = 2131755062;
        public static int droidx_msg_scanresult_remain_malware = 2131755064;
        public static int droidx_txt_scanresult_cause = 2131755068;
        public static int droidx_txt_scanresult_detected_number = 2131755069;
        public static int droidx_txt_scanresult_filepath = 2131755070;
        public static int droidx_txt_scanresult_inform = 2131755071;
        public static int drx_web_toast_msg_fail_txt = 2131755072;
        public static int dx_list_desc = 2131755082;
        public static int dx_list_package = 2131755083;
        public static int dx_list_path = 2131755084;
        public static int dx_list_type = 2131755085;
        public static int dx_list_type_value_mal = 2131755086;
        public static int dx_list_type_value_pua = 2131755087;
        public static int dx_notification_title = 2131755093;
        public static int firebase_database_url = 2131755116;
        public static int gcm_defaultSenderId = 2131755117;
        public static int google_api_key = 2131755118;
        public static int google_app_id = 2131755119;
        public static int google_crash_reporting_api_key = 2131755120;
        public static int google_storage_bucket = 2131755121;
        public static int project_id = 2131755230;

        private string() { }
    }

    public static final class style {
        public static int Theme_PermissionNoti = 2131821190;

        private style() { }
    }

    public static final class xml {
        public static int network_security_config = 2131951616;

        private xml() { }
    }
}
