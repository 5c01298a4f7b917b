package com.example.stickyheadergridview;

public final class R {
	public static final class menu {
		public static final int activity_main = 2131755008;
	}
	public static final class mipmap {
		public static final int ic_launcher = 2130903248;
	}
	public static final class id {
		public static final int asset_grid = 2131624332;
		public static final int date_text = 2131624664;
		public static final int grid_item = 2131624638;

		public static final int lly_content = 2131624331;

		public static final int menu_settings = 2131625157;

		public static final int rly_content = 2131624639;



		public static final int rly_myrel = 2131624330;

		public static final int tv_price = 2131624641;

		public static final int tv_profile = 2131624640;
		public static final int week_text = 2131624665;

	}
	public static final class drawable {
		public static final int friends_sends_pictures_no = 2130837677;
		public static final int ic_launcher = 2130837682;
		public static final int lly_background = 2130837692;
	}
	public static final class layout {
		public static final int activity_main = 2130968655;
		public static final int grid_item = 2130968739;
		public static final int header = 2130968746;
	}
	public static final class string {
		public static final int app_name = 2131230772;
		public static final int hello_world = 2131230780;
		public static final int menu_settings = 2131231294;

	}
	public static final class style {
		public static final int AppBaseTheme = 2131361803;

		public static final int AppTheme = 2131361946;

	}
}
