/*
 * Tests two data-layer pieces directly, with no engine involved. One is the generated ItemDao
 * queried by parent and type, sorted by MyOrder. The other is ResourceRegistry turning
 * "R.kind.name" strings into the generated resource ids.
 */
package com.dalrator.sdk.ormdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;

import com.dalrator.apps.meimeidejia.R;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ormdb.entities.CoreData.DaoMaster;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;

@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

	/**
	 * Sets only the fields the query filters and sorts on, plus a title that identifies the row in
	 * the asserts.
	 */
	private static Item item(long itemId, long parentId, String type, int order, String title) {
		Item item = new Item();
		item.setItemId(itemId);
		item.setParentId(parentId);
		item.setType(type);
		item.setMyOrder(order);
		item.setTitle(title);
		return item;
	}

	@Test
	public void itemsOfALevelComeBackByTypeInTheirOrder() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "test-db", null);
		ItemDao itemDao = new DaoMaster(helper.getWritableDatabase()).newSession().getItemDao();
		// Rows go in out of order, so the result order must come from MyOrder. Item 2 (type "27")
		// and item 4 (parent 200) must be filtered out, leaving "first" (order 0) and then "third"
		// (order 2).
		itemDao.insert(item(3, 100, "1", 2, "third"));
		itemDao.insert(item(1, 100, "1", 0, "first"));
		itemDao.insert(item(2, 100, "27", 1, "goods"));
		itemDao.insert(item(4, 200, "1", 0, "other level"));

		List<Item> level = itemDao.queryBuilder()
				.where(ItemDao.Properties.ParentId.eq(100L), ItemDao.Properties.Type.eq("1"))
				.orderAsc(ItemDao.Properties.MyOrder).list();

		assertEquals(2, level.size());
		assertEquals("first", level.get(0).getTitle());
		assertEquals("third", level.get(1).getTitle());
	}

	@Test
	public void registryResolvesTheGeneratedLayoutId() {
		// The registry resolves nothing until it is mounted with the R class name.
		ResourceRegistry.mountRessources("com.dalrator.apps.meimeidejia.R");

		// The name lookup must give the same int as the generated constant, and that id must
		// inflate a layout whose title view is also found by name.
		int layout = ResourceRegistry.getResourceId("R.layout.fast_order_menu_item");
		assertEquals(R.layout.fast_order_menu_item, layout);
		View view = View.inflate(RuntimeEnvironment.getApplication(), layout, null);
		assertNotNull(view.findViewById(ResourceRegistry.getResourceId("R.id.fast_order_menu_item_title")));
		// An unknown name yields 0, not an exception.
		assertEquals(0, ResourceRegistry.getResourceId("R.layout.no_such_layout"));
	}
}
