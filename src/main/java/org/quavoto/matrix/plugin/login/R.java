package org.quavoto.matrix.plugin.login;

public final class R {
	public static final class attr {
	}
	public static final class color {
		public static final int black = 0x7f030000;
		public static final int red_talk_color = 0x7f030001;
	}
	public static final class dimen {
		public static final int common_text_size_42 = 0x7f040000;
	}
	public static final class drawable {
		public static final int icon = 0x7f020000;
	}
	public static final class string {
		public static final int app_name = 0x7f050000;
	}
	public static final class style {
		public static final int LargeButton = 0x7f060000;
	}
}
