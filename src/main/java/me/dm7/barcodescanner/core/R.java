package me.dm7.barcodescanner.core;

@SuppressWarnings("all")
public final class R {

	private R() {}

	public static final class id {

		private id() {}

		public static final int camera_preview = 2131296500;
		public static final int view_finder_view = 2131297263;
	}

	public static final class color {

		private color() {}

		public static final int viewfinder_border = 2131100291;
		public static final int viewfinder_laser = 2131100292;
		public static final int viewfinder_mask = 2131100293;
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

	public static final class styleable {

		private styleable() {}

		public static final int[] BarcodeScannerView = com.pelbeno.siiopa.R.styleable.BarcodeScannerView;
		public static final int BarcodeScannerView_borderAlpha = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_borderAlpha;
		public static final int BarcodeScannerView_borderColor = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_borderColor;
		public static final int BarcodeScannerView_borderLength = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_borderLength;
		public static final int BarcodeScannerView_borderWidth = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_borderWidth;
		public static final int BarcodeScannerView_cornerRadius = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_cornerRadius;
		public static final int BarcodeScannerView_finderOffset = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_finderOffset;
		public static final int BarcodeScannerView_laserColor = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_laserColor;
		public static final int BarcodeScannerView_laserEnabled = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_laserEnabled;
		public static final int BarcodeScannerView_maskColor = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_maskColor;
		public static final int BarcodeScannerView_roundedCorner = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_roundedCorner;
		public static final int BarcodeScannerView_shouldScaleToFill = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_shouldScaleToFill;
		public static final int BarcodeScannerView_squaredFinder = com.pelbeno.siiopa.R.styleable.BarcodeScannerView_squaredFinder;
	}
}
