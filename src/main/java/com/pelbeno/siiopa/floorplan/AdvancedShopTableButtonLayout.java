/*
 * Renders one floor-plan table as a RelativeLayout that holds chair or tree image buttons, a table
 * image button and a text button laid over it, and passes clicks, long clicks and drags to
 * abstract callbacks that a subclass implements. The table's ShopTable is kept as this view's tag,
 * and each chair's ShopTable is kept as the tag of that chair's button. setShopTable(table,
 * chairs) sets the tag, attaches listeners, rebuilds the child views, then sizes, positions and
 * labels the table from DataProvider data. The maintenance flag must be set before that call,
 * because listeners are chosen while the buttons are built. The view can also align its chairs
 * through FloorUtils and export itself as a PNG.
 */
package com.pelbeno.siiopa.floorplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.ShopTableStatus;
import com.pelbeno.siiopa.model.TableStatus;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.AppUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the selection, drag and alignment behaviour; this class owns only the child
 * views and their layout.
 */
public abstract class AdvancedShopTableButtonLayout extends RelativeLayout {

	/**
	 * Pixel inset between this layout's edges and the table button; repaintTableView adds it to
	 * the image size and uses it as each margin of the table button.
	 */
	public static final int				TABLE_MARGIN	= 2;

	/**
	 * Width and height in pixels given to every chair button; the drag listener also subtracts
	 * four times this value from the drop area when it clamps a new chair.
	 */
	public static final int				CHAIR_SIZE		= 5;

	private ImageButton					btnShopTable;

	private Button						btnShopTableInfo;

	/**
	 * Chair models for this table; null means no chairs. The list passed in is kept by reference,
	 * so addedNewChair appends to the caller's list.
	 */
	private List<ShopTable>				chairs;

	/**
	 * Read only when listeners are attached and when availability is decided, so a change takes
	 * effect after the next rebuild or repaint.
	 */
	private boolean						maintenanceMode;

	/**
	 * Result of the last repaintTableView: true shows the plain name in black, false shows the
	 * status label in white.
	 */
	private boolean						available;

	public AdvancedShopTableButtonLayout(Context context) {
		super(context);
		init(context);
	}

	public AdvancedShopTableButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdvancedShopTableButtonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setMaintenanceMode(boolean mode) {
		maintenanceMode = mode;
	}

	/**
	 * Forwards the selection so the table button's selected state matches the layout's.
	 */
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		btnShopTable.setSelected(selected);
	}

	/**
	 * Order matters: initShopTable creates the info button before populateCharis adds it as a
	 * child, and the tag must be set before repaintTableView reads it.
	 */
	public void setShopTable(ShopTable shopTable, List<ShopTable> charis) {
		setTag(shopTable);
		chairs = charis;
		initShopTable(shopTable);
		populateCharis();
		repaintTableView();
	}

	private void init(Context context) {
		// Only the table button is created here; the info button is created on each setShopTable
		// call, so methods that use it must not run before that call.
		btnShopTable = (ImageButton) inflate(getContext(), R.layout.image_table, null);
		
	}

	private void initShopTable(ShopTable shopTable) {
		setBackground(getResources().getDrawable(android.R.color.transparent));
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new info button replaces any earlier one each time; populateCharis then removes the
		// old one along with all other children.
		btnShopTableInfo = (Button) inflater.inflate(R.layout.shadow_button, null);
		setTag(shopTable);
		addTableListeners();
	}

	/**
	 * Add listeners to default Table button.
	 */
	private void addTableListeners() {
		// A long click starts a table drag only in maintenance mode, and otherwise any earlier
		// long-click listener is removed; a click selects the table in both modes.
		btnShopTable.setLongClickable(isMaintenanceMode());
		if (isMaintenanceMode()) {
			OnLongClickListener tableDrag = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					tableDragStarted(AdvancedShopTableButtonLayout.this);
					return true;
				}
			};
			btnShopTable.setOnLongClickListener(tableDrag);
			btnShopTableInfo.setOnLongClickListener(tableDrag);
		} else {
			btnShopTable.setOnLongClickListener(null);
			btnShopTableInfo.setOnLongClickListener(null);
		}

		OnClickListener tableClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is read at click time, so a later setShopTable(table) changes which
				// model is reported.
				tableSelected(AdvancedShopTableButtonLayout.this, (ShopTable) getTag());
			}
		};
		btnShopTable.setOnClickListener(tableClick);
		btnShopTableInfo.setOnClickListener(tableClick);
	}

	/**
	 * Repopulate Table Chairs.
	 */
	public void populateCharis() {
		// All children are removed and re-added; chairs go in first, so the table and its label
		// are drawn over them.
		removeAllViews();
		ImageButton btnChair;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (chairs != null) {
			for (ShopTable chair : chairs) {
				btnChair = (ImageButton) inflater.inflate(R.layout.chair, null);
				btnChair.setTag(chair);
				if (isMaintenanceMode()) {
					addChairListeners(btnChair);
				} else {
					removeChairListeners(btnChair);
				}
				
				btnChair.clearColorFilter();// default image need to clear color filter.
				repaintChairView(btnChair, chair);
				addChair(btnChair);
			}
		}
		addView(btnShopTable);
		addView(btnShopTableInfo);
	}

	public void addChair(View btnChair) {
		addView(btnChair);
	}

	/**
	 * Add listeners to change chair position
	 * 
	 * @param btnChair
	 */
	private void addChairListeners(ImageButton btnChair) {
		// A long click starts a chair drag; a plain click adds the chair to the subclass's
		// selection and ignores a button with no ShopTable tag.
		btnChair.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				chairDragStarted((ImageButton) view);
				return true;
			}
		});

		btnChair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton button = (ImageButton) v;
				ShopTable tc = (ShopTable) v.getTag();
				if( tc == null){
					return;
				}
				addChairToSelection(AdvancedShopTableButtonLayout.this, button);
			}
		});
	}

	/**
	 * get chair button from table using id
	 * 
	 * @param id
	 * @return the matching button, or null if none is found
	 */
	public ImageButton getView(Integer id) {
		// Checks ImageButton children in order and returns the first whose ShopTable tag has the
		// given id, e.g. id 7 matches a chair tagged with id 7; a null id matches a tag whose id
		// is null, and no match returns null.
		try {
			for (int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				if (view instanceof ImageButton) {
					ImageButton button = (ImageButton) view;
					ShopTable shopTable = (ShopTable) button.getTag();
					if (shopTable != null && (shopTable.getId() == null ? id == null : shopTable.getId().equals(id))) {
						return button;
					}
				}
			}
		} catch (Exception ex) {
			PosLog.error(getClass(), ex);
		}
		return null;
	}

	/**
	 * Clear Selection
	 */

	public void clearSelection() {
		// Clears the color filter on every ImageButton child, the table button included.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof ImageButton) {
				ImageButton button = (ImageButton) view;
				
				button.clearColorFilter();
			}
		}
	}

	/**
	 * Remove chair click or move listers
	 * 
	 * @param tableChair
	 */
	private void removeChairListeners(ImageButton tableChair) {
		tableChair.setOnClickListener(null);
		tableChair.setOnTouchListener(null);
	}

	/**
	 * Repaint the chair position and image based on data available in
	 * {@link ShopTable}
	 * 
	 * @param tableChair
	 * @param chair
	 */
	public static void repaintChairView(ImageButton tableChair, ShopTable chair) {
		// Chairs are placed absolutely: x and y become the left and top margins inside this
		// layout, in a fixed CHAIR_SIZE box. A description of exactly "tree" picks the tree image,
		// and any other or empty description picks the chair image.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(CHAIR_SIZE, CHAIR_SIZE);
		param.leftMargin = chair.getX();
		param.topMargin = chair.getY();
		if( StringUtils.isNotEmpty(chair.getDescription()) && chair.getDescription().equals("tree")){
			tableChair.setImageResource(R.drawable.tree);
		}else{
			tableChair.setImageResource(R.drawable.chair);
		}
		
		tableChair.setLayoutParams(param);
		// getRotateValue must be non-null, because it is unboxed; its int value is the rotation in
		// degrees.
		tableChair.setRotation(chair.getRotateValue().intValue());
	}

	public abstract void tableSelected(AdvancedShopTableButtonLayout view, ShopTable shopTable);

	protected abstract void addChairToSelection(AdvancedShopTableButtonLayout view, ImageButton button);

	/**
	 * Called when drag started on table.
	 * 
	 * @param view
	 */
	public abstract void tableDragStarted(AdvancedShopTableButtonLayout view);

	/**
	 * Called when drag started on chair
	 * 
	 * @param view
	 */
	public abstract void chairDragStarted(ImageButton view);

	/**
	 * Called when chair is selected.
	 * 
	 * @param view
	 */
	public abstract void chairSelected(ImageButton view);

	private boolean isMaintenanceMode() {
		return maintenanceMode;
	}

	/**
	 * Repaint entire table view
	 */
	public void repaintTableView() {
			Context ctx = getContext();
		LayoutParams layoutParam;
		LayoutParams param;
		ShopTable table = (ShopTable) getTag();
		// The table image is looked up by the table's global id. With no stored image, the layout
		// takes the table's own width and height and the button wraps its content.
		ImageResource img = DataProvider.get(ctx).getImageData(table.getGlobalId());
		
		BitmapDrawable resizedImg = img == null ? null : AppUtil.getFloorImage(ctx, img.getImageDataAsByteArray());

		if (resizedImg != null) {
			// With an image, the layout is the bitmap size plus TABLE_MARGIN, e.g. a 100x60 bitmap
			// gives a 102x62 layout, and the table button fills it.
			layoutParam = new LayoutParams(resizedImg.getBitmap().getWidth() + TABLE_MARGIN, resizedImg.getBitmap().getHeight() + TABLE_MARGIN);

			param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			btnShopTable.setImageDrawable(resizedImg);
			btnShopTable.setBackgroundResource(R.drawable.table_default);
		} else {
			layoutParam = new LayoutParams(table.getWidth(), table.getHeight());
			param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (isMaintenanceMode()) {
				btnShopTable.setBackgroundResource(R.drawable.table_rounded_normal);
			} else {
				btnShopTable.setBackgroundResource(R.drawable.table_rounded_normal);
			}
		}
		// The table's x and y become this layout's margins inside its parent.
		layoutParam.leftMargin = table.getX();
		layoutParam.topMargin = table.getY();
		setLayoutParams(layoutParam);

		param.setMargins(TABLE_MARGIN, TABLE_MARGIN, TABLE_MARGIN, TABLE_MARGIN);
		// -1 is RelativeLayout.TRUE, so the button is centred in this layout.
		param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		btnShopTable.setLayoutParams(param);
		// The 120-pixel minimum applies even when the stored width or height is smaller.
		btnShopTable.setMinimumWidth(120);
		btnShopTable.setMinimumHeight(120);		
		// Rotates the whole layout, chairs included; the label is turned back at the end so its
		// text stays level.
		setRotation(table.getRotateValue().intValue());

		ShopTableStatus shopTableStatus = DataProvider.get(ctx).getShopTableStatus(table.getId());
		// The table counts as available in maintenance mode, when it has no status row, when its
		// status is Available, or when it has no ticket information. Only an occupied table with
		// tickets gets the detailed label, and that also ensures shopTableStatus is non-null in
		// the branch below.
		available = isMaintenanceMode() || shopTableStatus == null || (shopTableStatus.getTableStatus() == TableStatus.Available || StringUtils.isEmpty(shopTableStatus.getTicketInformations()));
		if (!available) {
			btnShopTableInfo.setTextSize(14);			
			// The label is HTML: the name, or the table number when the name is empty, in big bold
			// text, followed by optional server and token lines.
			String info = "<big><b>" + (StringUtils.isEmpty(table.getName()) ? table.getTableNumber() : table.getName()) + "</b></big>";
			String username = shopTableStatus.getUserName();

			if (StringUtils.isNotEmpty(username)) {
				// Only the part before the first '@' is shown, e.g. "user@host" becomes "user".
				if (username.contains("@")) {
					username = username.substring(0, username.indexOf("@"));
				}
				info = info + "<br><small>Server: " + username + "</small>";
			}
			if (StringUtils.isNotEmpty(shopTableStatus.getTokenNo())) {
				info = info + "<br><small>Token#" + shopTableStatus.getTokenNo() + "</small>";
			}
			btnShopTableInfo.setText(Html.fromHtml(info));
			btnShopTableInfo.setBackgroundResource(R.drawable.table_shadow_text);
		} else {
			// image_available

			btnShopTableInfo.setTextSize(26);

			btnShopTableInfo.setBackgroundResource(R.drawable.table_shadow_transparent);
			// Adding an empty string turns the name or number into text, whatever its type.
			btnShopTableInfo.setText((StringUtils.isEmpty(table.getName()) ? table.getTableNumber() : table.getName()) + "");
		}
		LayoutParams btnLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnLayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		btnShopTableInfo.setLayoutParams(btnLayout);
		btnShopTableInfo.setTextColor(available ? Color.BLACK : Color.WHITE);
		btnShopTableInfo.setGravity(Gravity.CENTER);
		// Opposite of the layout's rotation, e.g. a table rotated 90 gives the label -90, so its
		// text reads level.
		btnShopTableInfo.setRotation((-1 * table.getRotateValue().intValue()));
	}

	public void updateShape(boolean shape) {
	}

	/**
	 * Selects the ImageButton child after selectedChair, and goes back to the first ImageButton
	 * when selectedChair is the last one; a null selection picks the first ImageButton. The table
	 * button is also an ImageButton child, so it takes part in the cycle, and a selectedChair that
	 * is not a child selects nothing.
	 */
	public void moveToNextChair(View selectedChair) {
		if (getChildCount() == 0) {
			return;
		}
		boolean moveToNext = false;
		ImageButton firstView = null;

		for (int i = 0; i <= getChildCount(); i++) {

			View chair = getChildAt(i);

			if (chair instanceof ImageButton) {
				ImageButton chairView = (ImageButton) chair;
				if (firstView == null) {
					firstView = chairView;
				}
				if (selectedChair == null) {
					this.chairSelected(chairView);
					return;
				}
				if (moveToNext) {
					this.chairSelected(chairView);
					return;
				}
				if (chairView == selectedChair) {
					moveToNext = true;
				}
			}
		}

		if (moveToNext && firstView != null) {
			this.chairSelected(firstView);
		}
	}

	public ShopTable getShopTable() {
		return (ShopTable) this.getTag();
	}

	public void setShopTable(ShopTable table) {
		this.setTag(table);
	}

	/**
	 * Appends the model, then rebuilds every chair button from the list instead of adding a single
	 * view.
	 */
	public void addedNewChair(ShopTable chair) {
		if (chairs == null) {
			chairs = new ArrayList<ShopTable>();
		}
		chairs.add(chair);

		populateCharis();
	}

	/**
	 * Replaces the list and rebuilds the child views; a null list leaves only the table and info
	 * buttons.
	 */
	public void setChairs(List<ShopTable> tchairs) {
		this.chairs = tchairs;
		populateCharis();
	}

	public List<ShopTable> getChairs() {
		return chairs;
	}

	/**
	 * Collects the ShopTable tag of each ImageButton child, skipping untagged ones, and passes the
	 * tags to FloorUtils.alignComponents together with allShops and alignTo.
	 */
	public void alignChairs(int alignTo, List allShops) throws SQLException {
		if (getChildCount() == 0) {
			return;
		}
		List<ShopTable> selectedShops = new ArrayList<ShopTable>();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof ImageButton) {
				ShopTable shop = (ShopTable) view.getTag();
				if (shop != null) {
					selectedShops.add(shop);
				}

			}
		}

		FloorUtils.alignComponents(getContext(), selectedShops, allShops, alignTo);
	}

	protected abstract boolean isValidSelection(AdvancedShopTableButtonLayout selectedTable);

	public abstract boolean isAlignMode();

	public void saveAsImage() {
		// Uses the view's current width and height, so the view must already be laid out.
		Bitmap map = getBitmap();
		saveImage(map, this.getWidth(), this.getHeight());
	}

	public Bitmap getBitmap() {
		// The drawing cache is turned on only for this capture, then turned off again.
		setDrawingCacheEnabled(true);
		buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
		setDrawingCacheEnabled(false);
		return bitmap;
	}

	public void saveImage(Bitmap bitmap, float width, float height) {
		// Files go in a floorplan folder under the public Pictures directory. The name joins the
		// table name (or number), the state table type and the chair count, e.g. T5, type 2 and 4
		// chairs give T5_2_4.png, and a file of that name is overwritten.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "floorplan");
		if (!folder.exists()) {
			folder.mkdirs();
		}

		String fileName = (StringUtils.isEmpty(getShopTable().getName()) ? getShopTable().getTableNumber() : getShopTable().getName()) + "" + "_"
				+ (getShopTable().getStateTableType()) + "_" + (chairs.size());
		File f = new File(folder.getPath() + File.separator + fileName + ".png");

		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}

		FileOutputStream output = null;
		try {
			output = new FileOutputStream(f);
			System.out.println(output);
			int destWidth = (int) width;
			int destHeight = (int) height;
			// The captured bitmap is scaled onto a new ARGB_8888 bitmap of the given size, then
			// written as a PNG at quality 100.
			Bitmap mappedbitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColor(Color.TRANSPARENT);

			Canvas canvas = new Canvas(mappedbitmap);
			Rect bgRect = new Rect(0, 0, destWidth, destHeight);
			canvas.drawRect(bgRect, paint);
			Rect fromRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect toRect = new Rect(0, 0, destWidth, destHeight);
			canvas.drawBitmap(bitmap, fromRect, toRect, null);

			mappedbitmap.compress(Bitmap.CompressFormat.PNG, 100, output);

		} catch (Exception e) {
			PosLog.error(getClass(), e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					PosLog.error(getClass(), e);
				}
			}
		}
	}

}
