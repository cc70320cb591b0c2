/*
 * Holds only compile-time int constants in nested holder classes with no methods or state, so
 * other code reads them by name, such as a_2.d.title or a_2.h.FontFamily. Class h pairs two int
 * arrays with index constants that name a position in each array, and every other class holds
 * single values. The scalar constants are static final primitives, so they are inlined into the
 * code that reads them, and a changed value only takes effect once that code is rebuilt.
 */
package android.support.a;

public final class a_2 {

  /**
   * Index constants come in two families, FontFamily_ and FontFamilyFont_. Each runs from 0 to 5
   * for the six-element array of the same name below, so an index must be read against its own
   * family's array, because the same number points at different entries in the two arrays.
   */
  public static final class h {
    /**
     * Positions do not follow declaration order: android_font is 0, android_fontWeight is 1 and
     * android_fontStyle is 2. FontFamilyFont[FontFamilyFont_android_fontWeight] is therefore the
     * second entry, 16844083, and adding or reordering array entries means renumbering these
     * constants to match.
     */
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    /**
     * final fixes only the array reference, not its contents: the entries stay writable, and every
     * reader shares this one array instance.
     */
    public static final int[] FontFamily =
      {
        2130903236, 2130903237, 2130903238, 2130903239, 2130903240, 2130903241
      };
    /**
     * Indices 0 to 2, the android_-prefixed names, reach the three smaller values, while indices 3
     * to 5 reach 2130903233, 2130903242 and 2130903243.
     */
    public static final int[] FontFamilyFont =
      {
        16844082, 16844083, 16844095, 2130903233, 2130903242, 2130903243
      };
  }

  public static final class g {
    public static final int status_bar_notification_info_overflow = 2131558568;
  }

  public static final class f {
    public static final int notification_action = 2131361868;
    public static final int notification_action_tombstone = 2131361869;
    public static final int notification_template_custom_big = 2131361878;
    public static final int notification_template_icon_group = 2131361879;
    public static final int notification_template_part_chronometer = 2131361883;
    public static final int notification_template_part_time = 2131361884;
  }

  public static final class e {
    public static final int status_bar_notification_info_maxnum = 2131296266;
  }

  /**
   * Values increase down the list but are not consecutive, for example 2131230740 followed by
   * 2131230746, so no value can be worked out by counting from the first one.
   */
  public static final class d {
    public static final int action_container = 2131230737;
    public static final int action_divider = 2131230739;
    public static final int action_image = 2131230740;
    public static final int action_text = 2131230746;
    public static final int actions = 2131230747;
    public static final int async = 2131230759;
    public static final int blocking = 2131230762;
    public static final int chronometer = 2131230786;
    public static final int forever = 2131230820;
    public static final int icon = 2131230829;
    public static final int icon_group = 2131230831;
    public static final int info = 2131230875;
    public static final int italic = 2131230876;
    public static final int line1 = 2131230906;
    public static final int line3 = 2131230907;
    public static final int normal = 2131230942;
    public static final int notification_background = 2131230943;
    public static final int notification_main_column = 2131230944;
    public static final int notification_main_column_container = 2131230945;
    public static final int right_icon = 2131230971;
    public static final int right_side = 2131230972;
    public static final int tag_transition_group = 2131231019;
    public static final int text = 2131231020;
    public static final int text2 = 2131231021;
    public static final int time = 2131231027;
    public static final int title = 2131231028;
  }

  /**
   * The twelve values run consecutively from 2131165401 to 2131165412, in the order listed.
   */
  public static final class c_2 {
    public static final int notification_action_background = 2131165401;
    public static final int notification_bg = 2131165402;
    public static final int notification_bg_low = 2131165403;
    public static final int notification_bg_low_normal = 2131165404;
    public static final int notification_bg_low_pressed = 2131165405;
    public static final int notification_bg_normal = 2131165406;
    public static final int notification_bg_normal_pressed = 2131165407;
    public static final int notification_icon_background = 2131165408;
    public static final int notification_template_icon_bg = 2131165409;
    public static final int notification_template_icon_low_bg = 2131165410;
    public static final int notification_tile_bg = 2131165411;
    public static final int notify_panel_notification_icon_bg = 2131165412;
  }

  /**
   * Values are consecutive within two runs: 2131099735 to 2131099739 for the compat_ names and
   * 2131099802 to 2131099816 for the notification_ names, with a gap between the runs.
   */
  public static final class b_2 {
    public static final int compat_button_inset_horizontal_material = 2131099735;
    public static final int compat_button_inset_vertical_material = 2131099736;
    public static final int compat_button_padding_horizontal_material = 2131099737;
    public static final int compat_button_padding_vertical_material = 2131099738;
    public static final int compat_control_corner_material = 2131099739;
    public static final int notification_action_icon_size = 2131099802;
    public static final int notification_action_text_size = 2131099803;
    public static final int notification_big_circle_margin = 2131099804;
    public static final int notification_content_margin_start = 2131099805;
    public static final int notification_large_icon_height = 2131099806;
    public static final int notification_large_icon_width = 2131099807;
    public static final int notification_main_column_padding_top = 2131099808;
    public static final int notification_media_narrow_margin = 2131099809;
    public static final int notification_right_icon_size = 2131099810;
    public static final int notification_right_side_padding_top = 2131099811;
    public static final int notification_small_icon_background_padding = 2131099812;
    public static final int notification_small_icon_size_as_large = 2131099813;
    public static final int notification_subtext_size = 2131099814;
    public static final int notification_top_pad = 2131099815;
    public static final int notification_top_pad_large_text = 2131099816;
  }

  public static final class a_3 {
    public static final int notification_action_color_filter = 2131034206;
    public static final int notification_icon_bg_color = 2131034207;
    public static final int ripple_material_light = 2131034218;
    public static final int secondary_text_default_material_light = 2131034220;
  }

}
