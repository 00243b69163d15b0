/*
 * Holds integer resource ids for strings as static final fields of the nested Strings class. Most
 * fields are initialised where they are declared, which makes them compile-time constants that the
 * Java compiler copies into every class that reads them. The six fields assigned in the static
 * block are not constants, so readers load them from this class after it is initialised.
 */
package com.eldabex.ads;

public final class Resources {
    /**
     * Values rise in declaration order, with gaps that the six block-assigned ids partly fill. For
     * example, 2131427376 sits between 2131427375 and 2131427389, and the three invitation ids run
     * from 2131427386 to 2131427388.
     */
    public static final class Strings {
        /**
         * Blank final: Java requires exactly one assignment in the static initializer below, and a
         * read of this field from another class is not inlined at compile time.
         */
        public static final int consent_pub_id;
        public static final int firebase_client_id;
        public static final int interstitial_ad_unit_id;
        public static final int invitation_host;
        public static final int invitation_path_prefix;
        public static final int invitation_scheme;
        /**
         * A changed literal here takes effect in other classes only after they are recompiled,
         * because the old value was copied into them.
         */
        public static final int abc_action_bar_home_description = 2131427328;
        public static final int abc_action_bar_up_description = 2131427329;
        public static final int abc_action_menu_overflow_description = 2131427330;
        public static final int abc_action_mode_done = 2131427331;
        public static final int abc_activity_chooser_view_see_all = 2131427332;
        public static final int abc_activitychooserview_choose_application = 2131427333;
        public static final int abc_capital_off = 2131427334;
        public static final int abc_capital_on = 2131427335;
        public static final int abc_menu_alt_shortcut_label = 2131427336;
        public static final int abc_menu_ctrl_shortcut_label = 2131427337;
        public static final int abc_menu_delete_shortcut_label = 2131427338;
        public static final int abc_menu_enter_shortcut_label = 2131427339;
        public static final int abc_menu_function_shortcut_label = 2131427340;
        public static final int abc_menu_meta_shortcut_label = 2131427341;
        public static final int abc_menu_shift_shortcut_label = 2131427342;
        public static final int abc_menu_space_shortcut_label = 2131427343;
        public static final int abc_menu_sym_shortcut_label = 2131427344;
        public static final int abc_prepend_shortcut_label = 2131427345;
        public static final int abc_search_hint = 2131427346;
        public static final int abc_searchview_description_clear = 2131427347;
        public static final int abc_searchview_description_query = 2131427348;
        public static final int abc_searchview_description_search = 2131427349;
        public static final int abc_searchview_description_submit = 2131427350;
        public static final int abc_searchview_description_voice = 2131427351;
        public static final int abc_shareactionprovider_share_with = 2131427352;
        public static final int abc_shareactionprovider_share_with_application = 2131427353;
        public static final int abc_toolbar_collapse_description = 2131427354;
        /**
         * The sequence jumps from 2131427355 to 2131427358 here; neither skipped value belongs to
         * any field of this class.
         */
        public static final int admob_app_id = 2131427355;
        public static final int common_google_play_services_enable_button = 2131427358;
        public static final int common_google_play_services_enable_text = 2131427359;
        public static final int common_google_play_services_enable_title = 2131427360;
        public static final int common_google_play_services_install_button = 2131427361;
        public static final int common_google_play_services_install_text = 2131427362;
        public static final int common_google_play_services_install_title = 2131427363;
        public static final int common_google_play_services_notification_channel_name = 2131427364;
        public static final int common_google_play_services_notification_ticker = 2131427365;
        public static final int common_google_play_services_unknown_issue = 2131427366;
        public static final int common_google_play_services_unsupported_text = 2131427367;
        public static final int common_google_play_services_update_button = 2131427368;
        public static final int common_google_play_services_update_text = 2131427369;
        public static final int common_google_play_services_update_title = 2131427370;
        public static final int common_google_play_services_updating_text = 2131427371;
        public static final int common_google_play_services_wear_update_text = 2131427372;
        public static final int common_open_on_phone = 2131427373;
        public static final int common_signin_button_text = 2131427374;
        public static final int common_signin_button_text_long = 2131427375;
        /**
         * Ids 2131427377 and 2131427379 through 2131427384 appear nowhere in this class, so the
         * sequence has holes before this field.
         */
        public static final int offline_notification_text = 2131427389;
        public static final int offline_notification_title = 2131427390;
        public static final int offline_opt_in_confirm = 2131427391;
        public static final int offline_opt_in_confirmation = 2131427392;
        public static final int offline_opt_in_decline = 2131427393;
        public static final int offline_opt_in_message = 2131427394;
        public static final int offline_opt_in_title = 2131427395;
        /**
         * s1 to s7 take seven consecutive ids, 2131427397 to 2131427403, and 2131427396 is skipped
         * just before them.
         */
        public static final int s1 = 2131427397;
        public static final int s2 = 2131427398;
        public static final int s3 = 2131427399;
        public static final int s4 = 2131427400;
        public static final int s5 = 2131427401;
        public static final int s6 = 2131427402;
        public static final int s7 = 2131427403;
        public static final int search_menu_title = 2131427404;
        public static final int status_bar_notification_info_overflow = 2131427405;

        static {
            // Each assignment runs once, in this order, when Strings is initialised, before any of
            // these six fields can be read from outside.
            consent_pub_id = 2131427376;
            firebase_client_id = 2131427378;
            interstitial_ad_unit_id = 2131427385;
            invitation_host = 2131427386;
            invitation_path_prefix = 2131427387;
            invitation_scheme = 2131427388;
        }
    }
}
