package com.galravan.photon.push.thirdparty.huawei;

public final class R {

    private R() {
    }

    public static final class string {
        public final static int hms_abort = 2131755283;
        public final static int hms_abort_message = 2131755284;
        public final static int hms_bindfaildlg_message = 2131755285;
        public final static int hms_bindfaildlg_title = 2131755286;
        public final static int hms_cancel = 2131755287;
        public final static int hms_check_failure = 2131755288;
        public final static int hms_check_no_update = 2131755289;
        public final static int hms_checking = 2131755290;
        public final static int hms_confirm = 2131755291;
        public final static int hms_download_failure = 2131755292;
        public final static int hms_download_no_space = 2131755293;
        public final static int hms_download_retry = 2131755294;
        public final static int hms_downloading = 2131755295;
        public final static int hms_downloading_loading = 2131755296;
        public final static int hms_downloading_new = 2131755297;
        public final static int hms_gamebox_name = 2131755298;
        public final static int hms_install = 2131755299;
        public final static int hms_install_message = 2131755300;
        public final static int hms_push_channel = 2131755301;
        public final static int hms_retry = 2131755302;
        public final static int hms_update = 2131755303;
        public final static int hms_update_message = 2131755304;
        public final static int hms_update_message_new = 2131755305;
        public final static int hms_update_title = 2131755306;

        public final static int no_available_network_prompt_toast = 2131755558;
        public final static int getting_message_fail_prompt_toast = 2131755280;
        public final static int connect_server_fail_prompt_toast = 2131755120;

        public final static int third_app_dl_cancel_download_prompt_ex = 2131755711;
        public final static int third_app_dl_install_failed = 2131755712;
        public final static int third_app_dl_sure_cancel_download = 2131755713;


        public final static int upsdk_app_dl_installing = 2131755750;
        public final static int upsdk_app_download_info_new = 2131755751;
        public final static int upsdk_app_size = 2131755752;
        public final static int upsdk_app_version = 2131755753;
        public final static int upsdk_cancel = 2131755754;
        public final static int upsdk_checking_update_prompt = 2131755755;
        public final static int upsdk_choice_update = 2131755756;
        public final static int upsdk_detail = 2131755757;
        public final static int upsdk_install = 2131755758;
        public final static int upsdk_ota_app_name = 2131755759;
        public final static int upsdk_ota_cancel = 2131755760;
        public final static int upsdk_ota_force_cancel_new = 2131755761;
        public final static int upsdk_ota_notify_updatebtn = 2131755762;
        public final static int upsdk_ota_title = 2131755763;
        public final static int upsdk_update_check_no_new_version = 2131755764;
        public final static int upsdk_updating = 2131755765;

        private string() {
        }
    }

    public static final class layout {
        public final static int hms_download_progress = 2131493071;

        public final static int upsdk_app_dl_progress_dialog = 2131493398;
        public final static int upsdk_ota_update_view = 2131493399;

        public final static int hwpush_buttons_layout = 2131493074;
        public final static int hwpush_icons_layout = 2131493075;
        public final static int hwpush_layout2 = 2131493076;
        public final static int hwpush_layout4 = 2131493077;
        public final static int hwpush_layout7 = 2131493078;
        public final static int hwpush_layout8 = 2131493079;

        private layout() {
        }
    }

    public static final class id {
        public final static int action = 2131296309;
        public final static int hms_progress_bar = 2131297024;
        public final static int hms_progress_text = 2131297025;
        public final static int hms_message_text = 2131297023;

        public final static int icon = 2131297043;
        public final static int status_bar_latest_event_content = 2131298253;
        public final static int title = 2131298391;


        public final static int third_app_dl_progress_text = 2131298371;
        public final static int third_app_dl_progressbar = 2131298372;
        public final static int third_app_warn_text = 2131298373;

        public final static int appsize_textview = 2131296398;
        public final static int cancel_imageview = 2131296589;
        public final static int content_layout = 2131296685;
        public final static int divider = 2131296797;
        public final static int right_btn = 2131297945;
        public final static int version_textview = 2131298545;
        public final static int download_info_progress = 2131296800;
        public final static int version = 2131298543;
        public final static int text = 2131298334;
        public final static int version_layout = 2131298544;
        public final static int name_layout = 2131297445;
        public final static int content_textview = 2131296686;
        public final static int line1 = 2131297227;
        public final static int name_textview = 2131297446;
        public final static int smallicon = 2131298191;

        public final static int line3 = 2131297228;
        public final static int big_pic = 2131296549;
        public final static int name = 2131297443;
        public final static int small_btn = 2131298190;
        public final static int linear_buttons = 2131297230;
        public final static int linear_icons = 2131297231;
        public final static int size = 2131298184;
        public final static int size_layout = 2131298185;

        private id() {
        }
    }

    public static final class drawable {
        public final static int upsdk_cancel_normal = 2131231753;
        public final static int upsdk_cancel_pressed = 2131231754;
        public final static int upsdk_btn_emphasis_normal_layer = 2131231752;
        public final static int upsdk_third_download_bg = 2131231755;
        public final static int upsdk_update_all_button = 2131231756;

        private drawable() {
        }
    }

    public static final class dimen {
        public final static int upsdk_dialog_content_size = 2131165535;
        public final static int upsdk_dialog_subtitle_size = 2131165536;

        private dimen() {
        }
    }

    public static final class style {
        public final static int upsdkDlDialog = 2131821141;

        private style() {
        }
    }

    public static final class color {
        public final static int upsdk_category_button_select_pressed = 2131099981;
        public final static int upsdk_category_button_select_stroke = 2131099982;

        public final static int upsdk_blue_text_007dff = 2131099980;
        public final static int upsdk_black = 2131099979;
        public final static int upsdk_white = 2131099983;

        private color() {
        }
    }

}
