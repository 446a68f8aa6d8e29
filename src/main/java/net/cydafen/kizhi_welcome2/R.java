package net.cydafen.kizhi_welcome2;

public final class R {
	public static final class attr {
	}
	public static final class color {
		public static final int background = 0x7f070002;
		public static final int game = 0x7f070007;
		public static final int gamebg = 0x7f070006;
		public static final int gohome_bg = 0x7f070003;
		public static final int hello = 0x7f070008;
		public static final int hello_bg = 0x7f070009;
		public static final int start = 0x7f070001;
		public static final int startbg = 0x7f070000;
		public static final int welcome = 0x7f070005;
		public static final int welcome_bg = 0x7f070004;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f040000;
		public static final int activity_vertical_margin = 0x7f040001;
		public static final int gohome_padding = 0x7f040003;
		public static final int padding = 0x7f040002;
		public static final int startfont = 0x7f040004;
		public static final int welcome = 0x7f040005;
	}
	public static final class drawable {
		public static final int ic_launcher = 0x7f020000;
		public static final int icon = 0x7f020001;
	}
	public static final class id {
		public static final int exe_layout = 0x7f080000;
		public static final int game_button = 0x7f080006;
		public static final int gohome_button = 0x7f080005;
		public static final int hello = 0x7f080003;
		public static final int start_button = 0x7f080007;
		public static final int webview = 0x7f080001;
		public static final int welcome_layout = 0x7f080002;
		public static final int welcome_webview = 0x7f080004;
	}
	public static final class layout {
		public static final int exe = 0x7f030000;
		public static final int welcome = 0x7f030001;
	}
	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int copyright = 0x7f050003;
		public static final int description = 0x7f050005;
		public static final int game = 0x7f050006;
		public static final int gohome_title = 0x7f050002;
		public static final int hello = 0x7f050004;
		public static final int start = 0x7f050001;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;
		public static final int AppTheme = 0x7f060001;
	}
}
