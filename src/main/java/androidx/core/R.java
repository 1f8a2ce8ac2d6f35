package androidx.core;

public final class R {
  private R() {}

  public static final class attr {
    public static final int alpha = 2130903043;

    public static final int font = 2130903056;

    public static final int fontProviderAuthority = 2130903057;

    public static final int fontProviderCerts = 2130903058;

    public static final int fontProviderFetchStrategy = 2130903059;

    public static final int fontProviderFetchTimeout = 2130903060;

    public static final int fontProviderPackage = 2130903061;

    public static final int fontProviderQuery = 2130903062;

    public static final int fontStyle = 2130903063;

    public static final int fontVariationSettings = 2130903064;

    public static final int fontWeight = 2130903065;

    public static final int ttcIndex = 2130903083;

    private attr() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 2130968598;

    public static final int notification_icon_bg_color = 2130968599;

    public static final int ripple_material_light = 2130968601;

    public static final int secondary_text_default_material_light = 2130968602;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131034114;

    public static final int compat_button_inset_vertical_material = 2131034115;

    public static final int compat_button_padding_horizontal_material = 2131034116;

    public static final int compat_button_padding_vertical_material = 2131034117;

    public static final int compat_control_corner_material = 2131034118;

    public static final int compat_notification_large_icon_max_height = 2131034119;

    public static final int compat_notification_large_icon_max_width = 2131034120;

    public static final int notification_action_icon_size = 2131034121;

    public static final int notification_action_text_size = 2131034122;

    public static final int notification_big_circle_margin = 2131034123;

    public static final int notification_content_margin_start = 2131034124;

    public static final int notification_large_icon_height = 2131034125;

    public static final int notification_large_icon_width = 2131034126;

    public static final int notification_main_column_padding_top = 2131034127;

    public static final int notification_media_narrow_margin = 2131034128;

    public static final int notification_right_icon_size = 2131034129;

    public static final int notification_right_side_padding_top = 2131034130;

    public static final int notification_small_icon_background_padding = 2131034131;

    public static final int notification_small_icon_size_as_large = 2131034132;

    public static final int notification_subtext_size = 2131034133;

    public static final int notification_top_pad = 2131034134;

    public static final int notification_top_pad_large_text = 2131034135;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 2131099794;

    public static final int notification_bg = 2131099795;

    public static final int notification_bg_low = 2131099796;

    public static final int notification_bg_low_normal = 2131099797;

    public static final int notification_bg_low_pressed = 2131099798;

    public static final int notification_bg_normal = 2131099799;

    public static final int notification_bg_normal_pressed = 2131099800;

    public static final int notification_icon_background = 2131099801;

    public static final int notification_template_icon_bg = 2131099802;

    public static final int notification_template_icon_low_bg = 2131099803;

    public static final int notification_tile_bg = 2131099804;

    public static final int notify_panel_notification_icon_bg = 2131099805;

    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 2131165192;

    public static final int action_divider = 2131165193;

    public static final int action_image = 2131165194;

    public static final int action_text = 2131165195;

    public static final int actions = 2131165199;

    public static final int async = 2131165207;

    public static final int blocking = 2131165218;

    public static final int chronometer = 2131165260;

    public static final int forever = 2131165333;

    public static final int icon = 2131165343;

    public static final int icon_group = 2131165344;

    public static final int info = 2131165353;

    public static final int italic = 2131165362;

    public static final int line1 = 2131165384;

    public static final int line3 = 2131165385;

    public static final int normal = 2131165464;

    public static final int notification_background = 2131165467;

    public static final int notification_main_column = 2131165468;

    public static final int notification_main_column_container = 2131165469;

    public static final int right_icon = 2131165498;

    public static final int right_side = 2131165499;

    public static final int tag_transition_group = 2131165557;

    public static final int tag_unhandled_key_event_manager = 2131165558;

    public static final int tag_unhandled_key_listeners = 2131165559;

    public static final int text = 2131165562;

    public static final int text2 = 2131165564;

    public static final int time = 2131165581;

    public static final int title = 2131165582;

    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131230721;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 2131296353;

    public static final int notification_action_tombstone = 2131296354;

    public static final int notification_template_custom_big = 2131296355;

    public static final int notification_template_icon_group = 2131296356;

    public static final int notification_template_part_chronometer = 2131296357;

    public static final int notification_template_part_time = 2131296358;

    private layout() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131493772;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131558415;

    public static final int TextAppearance_Compat_Notification_Info = 2131558416;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131558417;

    public static final int TextAppearance_Compat_Notification_Time = 2131558418;

    public static final int TextAppearance_Compat_Notification_Title = 2131558419;

    public static final int Widget_Compat_NotificationActionContainer = 2131558421;

    public static final int Widget_Compat_NotificationActionText = 2131558422;

    private style() {}
  }

  public static final class styleable {
    public static final int[] ColorStateListItem = { 16843173, 16843551, 2130903043 };

    public static final int ColorStateListItem_alpha = 2;

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_android_color = 0;

    public static final int[] FontFamily = {
      2130903057,
      2130903058,
      2130903059,
      2130903060,
      2130903061,
      2130903062
    };

    public static final int[] FontFamilyFont = {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130903056,
      2130903063,
      2130903064,
      2130903065,
      2130903083
    };

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] GradientColor = {
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051
    };

    public static final int[] GradientColorItem = { 16843173, 16844052 };

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_type = 2;

    private styleable() {}
  }
}
