package jp.galsanix.android.view;

@SuppressWarnings("all")
public final class R {

	private R() {}

	public static final class attr {

		private attr() {}

		public static final int max_num_columns = 2130969200;
		public static final int min_num_columns = 2130969235;
		public static final int numColumns = 2130969257;
	}

	public static final class string {

		private string() {}

		public static final int app_name = 2131820888;
	}

	public static final class styleable {

		private styleable() {}

		public static final int ResizableGridView_max_num_columns = 0;
		public static final int ResizableGridView_min_num_columns = 1;
		public static final int ResizableGridView_numColumns = 2;
		public static final int[] ResizableGridView = { 0x7f040270, 0x7f040293, 0x7f0402a9 };
	}
}
