package me.dm7.barcodescanner.zxing;

@SuppressWarnings("all")
public final class R {

	private R() {}

	public static final class color {

		private color() {}

		public static final int viewfinder_border = 2131100291;
		public static final int viewfinder_laser = 2131100292;
		public static final int viewfinder_mask = 2131100293;
	}

	public static final class id {

		private id() {}

		public static final int camera_preview = 2131296500;
		public static final int view_finder_view = 2131297263;
	}

	public static final class integer {

		private integer() {}

		public static final int viewfinder_border_length = 2131361816;
		public static final int viewfinder_border_width = 2131361817;
	}

	public static final class layout {

		private layout() {}

		public static final int merge_camera_preview_view_finder = 2131492977;
	}
}
