package org.acra.http;

public final class R {
	private R() {
	}

	public static final class styleable {
		private styleable() {}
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
		public static final int[] FontFamily = {
		2130903260, 2130903261, 2130903262, 2130903263,
		2130903264, 2130903265
		};
		public static final int[] FontFamilyFont = {
		16844082, 16844083, 16844095, 16844143,
		16844144, 2130903258, 2130903266, 2130903267,
		2130903268, 2130903566
		};
	};
	public static final class style {
		private style() {}
		public static final int TextAppearance_Compat_Notification = 2131624220;
		public static final int TextAppearance_Compat_Notification_Info = 2131624221;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131624223;
		public static final int TextAppearance_Compat_Notification_Time = 2131624226;
		public static final int TextAppearance_Compat_Notification_Title = 2131624228;
		public static final int Widget_Compat_NotificationActionContainer = 2131624395;
		public static final int Widget_Compat_NotificationActionText = 2131624396;
	};
	public static final class string {
		private string() {}
		public static final int status_bar_notification_info_overflow = 2131558538;
	};
	public static final class layout {
		private layout() {}
		public static final int notification_action = 2131427383;
		public static final int notification_action_tombstone = 2131427384;
		public static final int notification_template_custom_big = 2131427391;
		public static final int notification_template_icon_group = 2131427392;
		public static final int notification_template_part_chronometer = 2131427396;
		public static final int notification_template_part_time = 2131427397;
	};
	public static final class integer {
		private integer() {}
		public static final int status_bar_notification_info_maxnum = 2131296271;
	};
	public static final class id {
		private id() {}
		public static final int action_container = 2131230734;
		public static final int action_divider = 2131230736;
		public static final int action_image = 2131230737;
		public static final int action_text = 2131230743;
		public static final int actions = 2131230744;
		public static final int async = 2131230757;
		public static final int blocking = 2131230761;
		public static final int chronometer = 2131230770;
		public static final int forever = 2131230806;
		public static final int icon = 2131230816;
		public static final int icon_group = 2131230817;
		public static final int info = 2131230822;
		public static final int italic = 2131230824;
		public static final int line1 = 2131230831;
		public static final int line3 = 2131230832;
		public static final int normal = 2131230849;
		public static final int notification_background = 2131230850;
		public static final int notification_main_column = 2131230851;
		public static final int notification_main_column_container = 2131230852;
		public static final int right_icon = 2131230872;
		public static final int right_side = 2131230873;
		public static final int tag_transition_group = 2131230919;
		public static final int text = 2131230922;
		public static final int text2 = 2131230923;
		public static final int time = 2131230931;
		public static final int title = 2131230932;
	};
	public static final class drawable {
		private drawable() {}
		public static final int notification_action_background = 2131165320;
		public static final int notification_bg = 2131165321;
		public static final int notification_bg_low = 2131165322;
		public static final int notification_bg_low_normal = 2131165323;
		public static final int notification_bg_low_pressed = 2131165324;
		public static final int notification_bg_normal = 2131165325;
		public static final int notification_bg_normal_pressed = 2131165326;
		public static final int notification_icon_background = 2131165327;
		public static final int notification_template_icon_bg = 2131165328;
		public static final int notification_template_icon_low_bg = 2131165329;
		public static final int notification_tile_bg = 2131165330;
		public static final int notify_panel_notification_icon_bg = 2131165331;
	};
	public static final class dimen {
		private dimen() {}
		public static final int compat_button_inset_horizontal_material = 2131099728;
		public static final int compat_button_inset_vertical_material = 2131099729;
		public static final int compat_button_padding_horizontal_material = 2131099730;
		public static final int compat_button_padding_vertical_material = 2131099731;
		public static final int compat_control_corner_material = 2131099732;
		public static final int notification_action_icon_size = 2131099850;
		public static final int notification_action_text_size = 2131099851;
		public static final int notification_big_circle_margin = 2131099852;
		public static final int notification_content_margin_start = 2131099853;
		public static final int notification_large_icon_height = 2131099854;
		public static final int notification_large_icon_width = 2131099855;
		public static final int notification_main_column_padding_top = 2131099856;
		public static final int notification_media_narrow_margin = 2131099857;
		public static final int notification_right_icon_size = 2131099858;
		public static final int notification_right_side_padding_top = 2131099859;
		public static final int notification_small_icon_background_padding = 2131099860;
		public static final int notification_small_icon_size_as_large = 2131099861;
		public static final int notification_subtext_size = 2131099862;
		public static final int notification_top_pad = 2131099863;
		public static final int notification_top_pad_large_text = 2131099864;
	};
	public static final class color {
		private color() {}
		public static final int notification_action_color_filter = 2131034258;
		public static final int notification_icon_bg_color = 2131034259;
		public static final int ripple_material_light = 2131034270;
		public static final int secondary_text_default_material_light = 2131034272;
	};
	public static final class bool {
		private bool() {}
		public static final int abc_action_bar_embed_tabs = 2130968576;
	};
	public static final class attr {
		private attr() {}
		public static final int font = 2130903258;
		public static final int fontProviderAuthority = 2130903260;
		public static final int fontProviderCerts = 2130903261;
		public static final int fontProviderFetchStrategy = 2130903262;
		public static final int fontProviderFetchTimeout = 2130903263;
		public static final int fontProviderPackage = 2130903264;
		public static final int fontProviderQuery = 2130903265;
		public static final int fontStyle = 2130903266;
		public static final int fontWeight = 2130903268;
	};
}
