// Stand-in for jp.galsanix.android.view.ResizableGridView (galsanix's view library; no registry
// serves it, its R class is in the first commit): a GridView whose column count follows its width,
// kept between the layout's min_num_columns and max_num_columns. Those attrs are read by name from
// the AttributeSet, since aapt does not keep the attr ids of that R class.
package jp.galsanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ResizableGridView extends GridView {

    /** Told of pinch gestures on the grid. */
    public interface ResizableGridViewListener {
        void onPinchIn();

        void onPinchOut();
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_MIN_NUM_COLUMNS = 1;
    private static final int DEFAULT_MAX_NUM_COLUMNS = 6;
    /** Column width used when the layout sets no android:columnWidth. */
    private static final int DEFAULT_COLUMN_WIDTH_DP = 120;

    private int minNumColumns = DEFAULT_MIN_NUM_COLUMNS;
    private int maxNumColumns = DEFAULT_MAX_NUM_COLUMNS;

    public ResizableGridView(Context context) {
        this(context, null);
    }

    public ResizableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            minNumColumns = Math.max(1, readInt(attrs, "min_num_columns", DEFAULT_MIN_NUM_COLUMNS));
            maxNumColumns = Math.max(minNumColumns, readInt(attrs, "max_num_columns", DEFAULT_MAX_NUM_COLUMNS));
        }
    }

    /** The value of the app attribute (res-auto, whatever its namespace string) with this name. */
    private static int readInt(AttributeSet attrs, String name, int defaultValue) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i)) && !ANDROID_NS.equals(attrs.getAttributeNamespace(i))) {
                return attrs.getAttributeIntValue(i, defaultValue);
            }
        }
        return defaultValue;
    }

    /** As many columns of the requested width (and spacing) as fit, between min and max. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            int columnWidth = getRequestedColumnWidth();
            if (columnWidth <= 0) {
                columnWidth = Math.round(DEFAULT_COLUMN_WIDTH_DP * getResources().getDisplayMetrics().density);
            }
            int spacing = Math.max(0, getRequestedHorizontalSpacing());
            int columns = (width + spacing) / (columnWidth + spacing);
            setNumColumns(Math.max(minNumColumns, Math.min(maxNumColumns, columns)));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
