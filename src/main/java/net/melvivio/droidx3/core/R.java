package net.melvivio.droidx3.core;

public final class R {
    private R() {}

    public static final class drawable {
        public static int aboutdx3_ci = 2131165303;
        public static int aboutdx3_logo = 2131165304;
        public static int btn_close_normal = 2131165311;
        public static int btn_close_pressed = 2131165312;
        public static int dx_image_dialog_intro = 2131165326;
        public static int dx_notification_icon = 2131165327;
        public static int dx_notification_icon_w = 2131165328;
        public static int dx_notification_info_bg = 2131165329;
        public static int web_selector_btn_quit = 2131165441;

        private drawable() {}
    }

    public static final class id {
        public static int img_intro_ci = 2131230965;
        public static int img_intro_logo = 2131230966;
        public static int iv_dx_intro = 2131230977;
        public static int rl_droidx_noti_info = 2131231115;
        public static int tv_droidx_noti_info = 2131231230;

        private id() {}
    }

    public static final class layout {
        public static int activity_notification_info = 2131427357;
        public static int dialog_intro = 2131427375;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131755038;
        public static int droidx_img_description = 2131755063;

        private string() {}
    }
}
