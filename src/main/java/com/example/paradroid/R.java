package com.example.paradroid;

/**
 * Central R class (usually in auto-generated file in gen folder)
 */
public final class R {

    private R() {

    }

    public static final class id {
        private id() {
        }

        public static int link_preview = 2131034196;
        public static int link_button = 2131034194;
        public static int copy_link_button = 2131034169;
        public static int let_macrodroid_handle_link_switch = 2131034190;
        public static int publish_link_switch = 2131034205;
        public static int link_name = 2131034195;
        public static int app_logo = 2131034154;

        public static int log_in_button = 2131034197;
        public static int sign_up_button = 2131034211;

        public static int settings_button = 2131034210;
        public static int title = 2131034230;
        public static int body = 2131034158;

        public static int history_button = 2131034182;
        public static int allow_button = 2131034152;
        public static int deny_button = 2131034171;
        public static int button_container = 2131034164;

        public static int editing_name = 2131034177;
        public static int editing_email = 2131034176;
        public static int editing_password = 2131034178;

        public static int tap = 2131034226;
        public static int double_tap = 2131034173;
        public static int long_vib = 2131034198;
        public static int vib_type_expl = 2131034231;
        public static int vibration_types_dropdown = 2131034232;

        public static int download_macros_text = 2131034174;
        public static int buzz_on_link_switch = 2131034165;

        public static int same_link_spam_switch = 2131034209;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int edit_background = 2130968597;
        public static int base_button_background = 2130968577;
        public static int ic_launcher_background = 2130968606;
        public static int ic_launcher_foreground = 2130968607;
    }

    public static final class color {
        private color() {
        }

        public static int white = 2130837536;
        public static int black = 2130837506;
        public static int red = 2130837531;
        public static int hyperlink_blue = 2130837525;
        public static int green = 2130837524;
        public static int purple_200 = 2130837528;
        public static int purple_500 = 2130837529;
        public static int purple_700 = 2130837530;
        public static int teal_200 = 2130837532;
        public static int teal_700 = 2130837533;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131427331;
        public static int gcm_defaultSenderId = 2131427367;
        public static int firebase_database_url = 2131427366;
        public static int google_api_key = 2131427368;
        public static int google_app_id = 2131427369;
        public static int google_crash_reporting_api_key = 2131427370;
        public static int google_storage_bucket = 2131427371;
        public static int project_id = 2131427434;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_link_page = 2131165184;
        public static int activity_main = 2131165187;
        public static int activity_log_in = 2131165186;
        public static int activity_sign_up = 2131165190;
        public static int activity_request_permission = 2131165188;
        public static int activity_loading_screen = 2131165185;
        public static int activity_settings_page = 2131165189;

        public static int dropdown_rv_item = 2131165194;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Paradroid = 2131492873;
        public static int Theme_Paradroid_Popup = 2131492874;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2131623936;
        public static int data_extraction_rules = 2131623937;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131296256;
        public static int ic_launcher_foreground = 2131296257;
        public static int ic_launcher_round = 2131296258;
    }

    public static final class menu {
        private menu() {
        }

        public static int menu_vibrate_options = 2131230720;
    }

}
