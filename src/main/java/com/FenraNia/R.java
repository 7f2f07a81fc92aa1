package com.FenraNia;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050000;
        public static final int lgn_bg_logo=0x7f050001;
    }
    public static final class dimen {
        public static final int action_bar_height=0x7f060002;
        public static final int action_bar_padding=0x7f060003;
        public static final int action_bar_text_size=0x7f060004;
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int lgn_=0x7f060005;
        public static final int lgn_et_radius=0x7f060006;
        public static final int lgn_et_shadow_radius=0x7f060007;
        public static final int lgn_info_text_size=0x7f060009;
        public static final int lgn_text_size=0x7f060008;
        public static final int settings_text_size=0x7f06000a;
        public static final int device_title_text_size=0x7f06000b;
        public static final int device_level_text_size=0x7f06000c;
        public static final int device_prognosis_text_size=0x7f06000d;
        public static final int device_charging_text_size=0x7f06000e;
        public static final int device_timeago_text_size=0x7f06000f;
        public static final int device_timeago_padding=0x7f060010;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int battery_0=0x7f020001;
        public static final int battery_0_gray=0x7f020002;
        public static final int battery_0_plugged=0x7f020003;
        public static final int battery_0_plugged_gray=0x7f020004;
        public static final int battery_100=0x7f020005;
        public static final int battery_100_gray=0x7f020006;
        public static final int battery_100_plugged=0x7f020007;
        public static final int battery_100_plugged_gray=0x7f020008;
        public static final int battery_50=0x7f020009;
        public static final int battery_50_gray=0x7f02000a;
        public static final int battery_50_plugged=0x7f02000b;
        public static final int battery_50_plugged_gray=0x7f02000c;
        public static final int bg_action_bar=0x7f02000d;
        public static final int bg_btn_call_menu=0x7f02000e;
        public static final int bg_btn_highlighted=0x7f02000f;
        public static final int bg_btn_normal=0x7f020010;
        public static final int bg_btn_pressed=0x7f020011;
        public static final int bg_button=0x7f020012;
        public static final int bg_login_field=0x7f020013;
        public static final int bg_login_field_active=0x7f020014;
        public static final int bg_login_field_normal=0x7f020015;
        public static final int ic_alarm=0x7f020016;
        public static final int ic_launcher=0x7f020017;
        public static final int ic_logo=0x7f020018;
        public static final int lgn_bg_logo=0x7f020019;
        public static final int lgn_bg_main=0x7f02001a;
    }
    public static final class id {
        public static final int menu_button=0x7f0b0000;
        public static final int ab_title=0x7f0b0001;
        public static final int list=0x7f0b0002;
        public static final int device_name=0x7f0b0003;
        public static final int table1=0x7f0b0004;
        public static final int image=0x7f0b0005;
        public static final int device_level=0x7f0b0006;
        public static final int device_prognosis=0x7f0b0007;
        public static final int device_charging=0x7f0b0008;
        public static final int device_timeago=0x7f0b0009;
        public static final int textView1=0x7f0b000a;
        public static final int close=0x7f0b000b;
        public static final int stop_and_exit=0x7f0b000c;
        public static final int login_status=0x7f0b000d;
        public static final int login_status_message=0x7f0b000e;
        public static final int login_form=0x7f0b000f;
        public static final int lgn_iv_logo=0x7f0b0010;
        public static final int email=0x7f0b0011;
        public static final int password=0x7f0b0012;
        public static final int sign_in_button=0x7f0b0013;
        public static final int ab_login_text=0x7f0b0014;
        public static final int your_device_name=0x7f0b0015;
        public static final int device_title=0x7f0b0016;
        public static final int settings_save=0x7f0b0017;
        public static final int text1=0x7f0b0018;
        public static final int text2=0x7f0b0019;
        public static final int text3=0x7f0b001a;
        public static final int menu_settings=0x7f0b001b;
        public static final int action_settings=0x7f0b001c;
        public static final int action_exit=0x7f0b001d;
    }
    public static final class integer {
        public static final int num_cols=0x7f070000;
    }
    public static final class layout {
        public static final int activity_batteries=0x7f030000;
        public static final int activity_device=0x7f030001;
        public static final int activity_exit=0x7f030002;
        public static final int activity_login=0x7f030003;
        public static final int activity_settings=0x7f030004;
        public static final int battery_item=0x7f030005;
    }
    public static final class menu {
        public static final int activity_main=0x7f0a0000;
        public static final int batteries=0x7f0a0001;
        public static final int exit=0x7f0a0002;
    }
    public static final class string {
        public static final int action_exit=0x7f080005;
        public static final int action_settings=0x7f080004;
        public static final int action_sign_in_register=0x7f08000e;
        public static final int action_sign_in_short=0x7f08000f;
        public static final int app_name=0x7f080000;
        public static final int battaries_activity_pognosis_hours=0x7f080009;
        public static final int charging=0x7f08001e;
        public static final int device_activity_title=0x7f08001c;
        public static final int do_charge_device=0x7f080026;
        public static final int error_field_required=0x7f080014;
        public static final int error_incorrect_password=0x7f080012;
        public static final int error_invalid_email=0x7f080011;
        public static final int error_short_password=0x7f080013;
        public static final int exit_close=0x7f080007;
        public static final int exit_explanation_text=0x7f080006;
        public static final int exit_stop_and_exit=0x7f080008;
        public static final int hello_world=0x7f080002;
        public static final int last_report=0x7f08001d;
        public static final int login_progress_signing_in=0x7f080010;
        public static final int login_text=0x7f08000b;
        public static final int menu_settings=0x7f080003;
        public static final int not_internet_dlg_text=0x7f080016;
        public static final int not_internet_dlg_title=0x7f080015;
        public static final int prognosis_about=0x7f08001f;
        public static final int prognosis_hours=0x7f080020;
        public static final int prompt_email=0x7f08000c;
        public static final int prompt_password=0x7f08000d;
        public static final int settings_save=0x7f080019;
        public static final int timeago_days_ago=0x7f080024;
        public static final int timeago_hours_ago=0x7f080023;
        public static final int timeago_just_now=0x7f080021;
        public static final int timeago_long_time_ago=0x7f080025;
        public static final int timeago_minutes_ago=0x7f080022;
        public static final int title_activity_batteries=0x7f080001;
        public static final int title_activity_exit=0x7f08001a;
        public static final int title_activity_login=0x7f08000a;
        public static final int title_activity_settings=0x7f080017;
        public static final int your_device_name=0x7f080018;
        public static final int your_device_name_2=0x7f08001b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int LoginFormContainer=0x7f090002;
    }
    public static final class xml {
        public static final int accessoryservices=0x7f040000;
    }
}
