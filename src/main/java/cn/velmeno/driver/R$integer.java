package cn.velmeno.driver;

/**
 * Each constant is an integer resource identifier, not the configured value itself; the duration,
 * count or alpha it names must be looked up through the platform resources.
 */
public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131427330;
    public static final int abc_config_activityShortDur = 2131427331;
    /**
     * Identifiers do not follow declaration order (this one is lower than the two above it), so
     * code should not depend on their ordering or on arithmetic between them.
     */
    public static final int abc_max_action_buttons = 2131427328;
    public static final int cancel_button_image_alpha = 2131427332;
    public static final int cpv_default_anim_duration = 2131427333;
    public static final int cpv_default_anim_steps = 2131427334;
    public static final int cpv_default_anim_swoop_duration = 2131427335;
    public static final int cpv_default_anim_sync_duration = 2131427336;
    public static final int cpv_default_max_progress = 2131427337;
    public static final int cpv_default_progress = 2131427338;
    public static final int cpv_default_start_angle = 2131427339;
    public static final int google_play_services_version = 2131427340;
    public static final int snackbar_text_max_lines = 2131427329;
    public static final int status_bar_notification_info_maxnum = 2131427341;
}
