package com.ixnovo.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsHomeWithTheReplacementsProducts() throws Exception {
		waitFor("promoted products", new Callable<Boolean>() {
			public Boolean call() {
				return screenTexts().contains("Smart TV LED 50\" 4K Vexa");
			}
		});
		assertTrue(visible(MainActivity.TAG_HOME_FRAGMENT));
		List<String> texts = screenTexts();
		assertTrue(texts.toString(), texts.contains("R$ 2.699,00"));
	}

	@Test
	public void leftMenuOpensEachScreen() throws Exception {
		int[] cells = { R.id.left_menu_departments_container, R.id.left_menu_wishlist_container,
				R.id.left_menu_my_orders_container, R.id.left_menu_my_extra_container,
				R.id.left_menu_customer_care_container, R.id.left_menu_teleshopping_container,
				R.id.left_menu_map_container, R.id.left_menu_configurations_container,
				R.id.left_menu_home_container };
		final String[] tags = { MainActivity.TAG_DEPARTMENTS_FRAGMENT, MainActivity.TAG_WISHLIST_FRAGMENT,
				MainActivity.TAG_MY_ORDERS_FRAGMENT, MainActivity.TAG_MY_EXTRA_FRAGMENT,
				MainActivity.TAG_CUSTOMER_CARE_FRAGMENT, MainActivity.TAG_TELESHOPPING_FRAGMENT,
				MainActivity.TAG_MAP_FRAGMENT, MainActivity.TAG_CONFIGURATIONS_FRAGMENT,
				MainActivity.TAG_HOME_FRAGMENT };
		for (int i = 0; i < cells.length; i++) {
			final String tag = tags[i];
			activity.findViewById(cells[i]).performClick();
			waitFor(tag, new Callable<Boolean>() {
				public Boolean call() {
					return visible(tag);
				}
			});
		}
		assertEquals(tags.length, cells.length);
	}
}
