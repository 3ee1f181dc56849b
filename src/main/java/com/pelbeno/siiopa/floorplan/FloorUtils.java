/*
 * Builds and rearranges floor plans stored through the DAO singletons. createFloor saves a floor,
 * places up to 14 numbered tables at preset coordinates and can add four chairs around each.
 * rearrageChairs trims or extends a table's chair list to its capacity, then rendererPositions
 * spaces those chairs along the table's sides and saves or deletes each one. Chairs are ShopTable
 * rows with state type 10 whose global id holds the parent table's id. alignComponents snaps
 * tagged views and their tables to one shared edge coordinate.
 */
package com.pelbeno.siiopa.floorplan;

import android.content.Context;
import android.view.View;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.model.ShopFloor;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.dao.ImageResourceDAO;
import com.pelbeno.siiopa.model.dao.ShopFloorDAO;
import com.pelbeno.siiopa.model.dao.ShopTableDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.AppUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FloorUtils {

	/**
	 * Preset table x coordinates, paired by index with getTablePositionY. Each list holds 14
	 * entries, so createFloor can place at most 14 tables.
	 */
	private static List<Integer> getTablePositionX() {
		List<Integer> xTableList = new ArrayList<>();
		xTableList.add(19);
		xTableList.add(161);
		xTableList.add(309);

		xTableList.add(17);

		xTableList.add(162);
		xTableList.add(318);

		xTableList.add(18);

		xTableList.add(161);
		xTableList.add(330);

		xTableList.add(22);

		xTableList.add(169);
		xTableList.add(329);
		xTableList.add(487);
		xTableList.add(661);

		return xTableList;
	}

	/**
	 * The y values group the tables into four rows near 12, 136, 258 and 386, holding 3, 3, 3 and
	 * 5 tables.
	 */
	private static List<Integer> getTablePositionY() {
		List<Integer> yTableList = new ArrayList<>();
		yTableList.add(12);
		yTableList.add(12);

		yTableList.add(14);

		yTableList.add(132);
		yTableList.add(136);
		yTableList.add(140);

		yTableList.add(258);
		yTableList.add(258);

		yTableList.add(260);
		yTableList.add(382);
		yTableList.add(381);
		yTableList.add(387);
		yTableList.add(391);
		yTableList.add(390);

		return yTableList;
	}

	/**
	 * Places chairs around a table and persists them. Up to fitX chairs go along the top edge,
	 * spaced 45 apart and facing 0 degrees, then the same number along the bottom at 180. Then up
	 * to fitY chairs go down the left at 270 and the right at 90. Placement stops once capacity
	 * positions exist. A null list returns null.
	 */
	private static List<ShopTable> rendererPositions(Context context,
			ShopTable table, List<ShopTable> tables) throws SQLException {
		if (tables == null) {
			return null;
		}
		int maxPixel = table.getWidth();
		int maxHPixel = table.getHeight();
		int unitSize = 45;
		int fitX = maxPixel / unitSize;
		int fitY = maxHPixel / unitSize;
		int marginSize = 5;
		int sz = table.getCapacity();
		// Capacities 2 and 4 get one chair per side. For 5 to 8, a count under 2 becomes 1, a
		// height count of 2 or more becomes 2, and the width count is capped at 2 only when the
		// height also fits two. Other capacities keep the raw counts, which may be 0.
		switch (sz) {
		case 2:
		case 4:
			fitX = 1;
			fitY = 1;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			if (fitX < 2) {
				fitX = 1;
			} else if (fitY >= 2) {
				fitX = 2;
			}
			if (fitY < 2) {
				fitY = 1;
			} else if (fitX >= 1) {
				fitY = 2;
			}
			break;
		}
		// Centres the row on the width with 40 extra slack. For a 120-wide table with one chair
		// per side this gives (120 + 40 - 45) / 2 = 57. Negative results clamp to 0.
		int startPosition = maxPixel + marginSize*8 - (unitSize * fitX);
		startPosition = startPosition / 2;
		if (startPosition < 0) {
			startPosition = 0;
		}

		List<Integer> xTableListTop = new ArrayList<>();
		List<Integer> yTableListTop = new ArrayList<>();
		List<Integer> angleTableList = new ArrayList<>();
		int nIndex = 0;
		// Top and left chairs sit at 13, while the bottom row sits at height - 18 and the right
		// column at width - 18.
		final int range = 13;
		int x = startPosition;
		for (int i = 0; i < fitX; i++) {
			if (nIndex == sz) {
				break;
			}
			xTableListTop.add(x);
			yTableListTop.add(marginSize+ 8);
			angleTableList.add(0);
			nIndex++;
			x += unitSize;
		}
		// bottom
		int y = maxHPixel - marginSize - range;
		for (int i = 0; i < fitX; i++) {
			if (nIndex == sz) {
				break;
			}
			xTableListTop.add(startPosition);
			yTableListTop.add(y);
			angleTableList.add(180);
			nIndex++;
			startPosition += unitSize;
		}
		int startYPosition = (maxHPixel + marginSize*8 - (unitSize * fitY));
		startYPosition = startYPosition / 2;
		if (startYPosition < 0) {
			startYPosition = 0;
		}

		y = startYPosition;
		for (int i = 0; i < fitY; i++) {
			if (nIndex == sz) {
				break;
			}
			yTableListTop.add(y);
			xTableListTop.add(marginSize+ 8);
			angleTableList.add(270);
			nIndex++;
			y += unitSize;
		}
		// right
		int rightX = maxPixel - marginSize - range;
		for (int i = 0; i < fitY; i++) {
			if (nIndex == sz) {
				break;
			}
			yTableListTop.add(startYPosition);
			xTableListTop.add(rightX);
			angleTableList.add(90);
			nIndex++;
			startYPosition += unitSize;
		}

		// Counts the chairs that received a slot: all side slots, capped at capacity. For example,
		// capacity 6 on a 120 by 120 table gives 2*2 + 2*2 = 8, capped to 6.
		int largerCHairNum = fitX * 2 + fitY * 2;
		if (largerCHairNum > sz) {
			largerCHairNum = sz;
		}
		List<ShopTable> chairs = new ArrayList<>();
		for (int j = 0; j < tables.size(); j++) {
			ShopTable chair = tables.get(j);
			// Chairs with a slot are sized 45 by 45 and saved. The rest are deleted, any delete
			// failure is ignored, and they are left out of the result.
			if (j < largerCHairNum) {
				chair.setX(xTableListTop.get(j));
				chair.setY(yTableListTop.get(j));
				chair.setRotateValue(angleTableList.get(j));
				chair.setWidth(unitSize);
				chair.setHeight(unitSize);
				ShopTableDAO.getInstance().saveOrUpdateShopTable(chair);
				chairs.add(chair);
			} else {
				try {
					ShopTableDAO.getInstance().delete(ShopTable.class, chair);
				} catch (Exception e) {
				}
			}
		}
		return chairs;
	}

	/**
	 * Fixed slots for the four chairs createFloor adds, in the order top, right, bottom, left. The
	 * index matches getChairPositionY and getChairRotation.
	 */
	private static List<Integer> getChairPositionX() {
		List<Integer> xTableList = new ArrayList<>();
		xTableList.add(53);
		xTableList.add(97);
		xTableList.add(55);
		xTableList.add(18);

		return xTableList;
	}

	private static List<Integer> getChairPositionY() {
		List<Integer> yTableList = new ArrayList<>();
		yTableList.add(18);
		yTableList.add(54);
		yTableList.add(96);
		yTableList.add(54);
		return yTableList;
	}

	private static List<Integer> getChairRotation() {
		List<Integer> yTableList = new ArrayList<>();
		yTableList.add(0);
		yTableList.add(90);
		yTableList.add(180);
		yTableList.add(270);
		return yTableList;
	}

	/**
	 * Creates a chair only when chair is null, with a millisecond id plus 10 + i narrowed to int
	 * and the parent table's id as its global id. With allProperty, i (0 to 3) picks a fixed slot.
	 */
	private static ShopTable createOrUpdateChair(String floorId, ShopTable table, ShopTable chair, int i, boolean allProperty) {
		if (chair == null) {
			chair = new ShopTable();
			chair.setId((int) (Calendar.getInstance().getTimeInMillis() + 10 + i));
			chair.setDescription("chair");
			chair.setStateTableType(10);
			chair.setFloorId(floorId);
			chair.setDeleted(false);
			chair.setGlobalId(String.valueOf(table.getId()));
		}
		if (allProperty) {
			chair.setX(FloorUtils.getChairPositionX().get(i));
			chair.setY(FloorUtils.getChairPositionY().get(i));
			chair.setRotateValue(FloorUtils.getChairRotation().get(i));
			chair.setWidth(45);
			chair.setHeight(45);
		}
		return chair;
	}



	/**
	 * Keeps at most capacity chairs, since the loop breaks after index capacity - 1. It then
	 * appends unplaced new chairs, each with the current time plus its index as id, until the
	 * count reaches capacity. Surplus chairs are only dropped from the list passed on.
	 */
	public static List<ShopTable> rearrageChairs ( Context context, ShopTable table, List<ShopTable> chairs) throws SQLException {
		List<ShopTable> rst = new ArrayList<>();
		if ( chairs != null ) {
			if ( !chairs.isEmpty() ) {
				for (int i = 0; i < chairs.size(); i++) {
					rst.add(chairs.get(i));
					if (i == table.getCapacity() - 1) {
						break;
					}
				}
			}
		}
		int size = table.getCapacity() - rst.size();
		if ( size > 0 ) {
			for ( int i = 0; i < size; ++i ) {
				ShopTable st = createOrUpdateChair(table.getFloorId(), table, null, i, false);
				st.setDescription("chair");
				st.setId((int) (Calendar.getInstance().getTimeInMillis() + i));
				rst.add(st);
			}
		}

		return rendererPositions(context,table, rst);
	}

	// kMode: 0 = largest y, 1 = smallest y, 4 = smallest x, 8 = largest x
	public static void  alignComponents (Context context, List<ShopTable> shopTables, List listToBeAligned, int kMode)
			throws SQLException {
		int kTop = 0;
		int kBottom = 0;
		int kLeft = 0;
		int kRight = 0;
		// A value of 0 doubles as "not found yet", so a table at 0 is replaced by the next one
		// seen. A mode other than 0, 1, 4 or 8 leaves all four values at 0.
		for (ShopTable table : shopTables) {
			switch ( kMode ) {
				case 0:
					if ( kTop == 0 || kTop < table.getY() ){
						kTop = table.getY();
					}
					break;
				case 1:
					if ( kBottom == 0 || kBottom > table.getY() ){
						kBottom = table.getY();
					}
					break;
				case 4:
					if ( kRight == 0 || kRight > table.getX() ){
						kRight = table.getX();
					}
					break;
				case 8:
					if ( kLeft == 0 || kLeft < table.getX() ){
						kLeft = table.getX();
					}
					break;
			}
		}

		// Only one value can be nonzero, so each tagged view and its table move along a single
		// axis. A result of 0 moves nothing, but the table is still saved.
		for (int j = 0; j < listToBeAligned.size(); ++j ) {
			View rl = (View) listToBeAligned.get(j);
			ShopTable tbl = (ShopTable) rl.getTag();
			if ( tbl != null ) {
				if (kBottom > 0) {
					rl.setY(kBottom);
					tbl.setY(kBottom);
				}
				if (kTop > 0) {
					rl.setY(kTop);
					tbl.setY(kTop);
				}
				if (kRight > 0) {
					rl.setX(kRight);
					tbl.setX(kRight);
				}
				if (kLeft > 0) {
					rl.setX(kLeft);
					tbl.setX(kLeft);
				}
				ShopTableDAO.getInstance().saveOrUpdateShopTable(tbl);
			}
		}
	}


	/**
	 * Returns an unsaved 120 by 120 table with capacity 4; the caller must persist it.
	 */
	public static ShopTable createNewTable (Context context, ShopFloor floor, String n, int ix, int iy ) {

		ShopTable shopTable = new ShopTable();

		shopTable.setFloorId(floor.getId());
		shopTable.setName(n);
		shopTable.setDeleted(false);
		shopTable.setDescription("");
		shopTable.setFloor(floor);
		shopTable.setCapacity(4);
		shopTable.setMinCapacity(1);
		shopTable.setWidth(120);
		shopTable.setX(ix);
		shopTable.setY(iy);
		shopTable.setHeight(120);
		shopTable.setRotateValue(0);
		return shopTable;
	}


	public static void saveSampleImages (Context context) throws SQLException {
		createImageResource(context, "tbl_1_2", R.drawable.tbl_1_2);
		createImageResource(context, "tbl_1_4", R.drawable.tbl_1_4);
		createImageResource(context, "tbl_1_6", R.drawable.tbl_1_6);
		createImageResource(context, "tbl_1_8", R.drawable.tbl_1_8);
		createImageResource(context, "tbl_2_2", R.drawable.tbl_2_2);
		createImageResource(context, "tbl_2_4", R.drawable.tbl_2_4);
		createImageResource(context, "tbl_2_6", R.drawable.tbl_2_6);
		createImageResource(context, "tbl_2_8", R.drawable.tbl_2_8);
	}

	private static void createImageResource ( Context context, String n, int resource ) throws SQLException {
		ImageResource image = new ImageResource();
		image.setImageCategoryNum( ImageResource.IMAGE_CATEGORY.SHOP_TABLE.getType());
		image.setImageDataAsByteArray(AppUtil.getImageData(context,resource));
		image.setId(n);
		ImageResourceDAO.getInstance().saveOrUpdateImageResource(image);
	}

	/**
	 * Saves the floor before its tables. Tables are named 1 to capacity and get ids counting up
	 * from the value getMaxTable returns.
	 */
	public static ShopFloor createFloor (Context context, String name, Integer capacity, boolean createChair) throws SQLException {
		ShopFloor floor = new ShopFloor();
		floor.setId(GlobalIdGenerator.generateGlobalId());
		floor.setName(name);
		DataProvider.get(context);
		ShopFloorDAO.getInstance().saveOrUpdateShopFloor(floor);

		int startId = ShopTableDAO.getInstance().getMaxTable();
		ShopTable shopTable;
		if ( capacity > 0 ) {
			for (int i = 0; i < capacity; i++) {
				shopTable = new ShopTable(floor,
						getTablePositionX().get(i),
						getTablePositionY().get(i),
						i+1);
				shopTable.setId(startId++);
				shopTable.setName(String.valueOf(i+1));
				shopTable.setWidth(120);
				shopTable.setStateTableType(1);
				shopTable.setHeight(120);
				shopTable.setFloorId(floor.getId());
				shopTable.setDeleted(false);
				ShopTableDAO.getInstance().saveOrUpdateShopTable(shopTable);
				if ( createChair ) {
					for (int j = 0; j <= FloorUtils.getChairPositionX().size() - 1; j++) {
						ShopTable chair = createOrUpdateChair(floor.getId(), shopTable, null, j, true);
						// Spreads chair ids by table index: chair j of table i gets time + 10 + j
						// + 4i. For example, chair 1 of table 2 gets time + 19.
						chair.setId(chair.getId() + i * FloorUtils.getChairPositionX().size());
						ShopTableDAO.getInstance().saveOrUpdateShopTable(chair);
					}
				}
			}
		}

		return floor;
	}

}
