/*
 * Checks StickerManager's static tables against resource entry names. Category c's thumbnail is
 * stamp_thumbnail0(c+1), and its sticker i is stamp_<set><i+1 as two digits>, whose name starts
 * with "R.drawable." plus that entry. Indexes outside 0 to 5 must throw IllegalArgumentException.
 */
package jp.lorvavo.nagisa.himitools.ui.image.stamp;

import android.content.res.Resources;

import jp.lorvavo.nagisa.himitools.TestSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;

/** The six categories: each sticker's id and name at the same index, each category its thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class StickerManagerTest {

    @After // the next test's application opens its own database
    public void resetProcessState() throws Exception {
	TestSupport.resetProcessState();
    }

    /**
     * The set names are in category order, so SETS[c] is the middle part of every sticker entry in
     * category c.
     */
    private static final String[] SETS = {"default", "yoshida", "soutou", "leo", "dx", "bosatsu"};

    @Test
    public void categoriesPairEachStickerWithItsNameAndRejectOthers() {
	Resources res = RuntimeEnvironment.getApplication().getResources();
	for (int category = 0; category < SETS.length; category++) {
	    assertEquals("stamp_thumbnail0" + (category + 1), res.getResourceEntryName(StickerManager.getThumbnail(category)));
	    Integer[] stamps = StickerManager.getStamps(category);
	    assertEquals(category == 0 ? 16 : 12, stamps.length);
	    assertEquals(stamps.length, StickerManager.getStampNames(category).length);
	    for (int i = 0; i < stamps.length; i++) {
		// For example, category 4 and index 2 give "stamp_dx03".
		String entry = String.format("stamp_%s%02d", SETS[category], i + 1);
		assertEquals(entry, res.getResourceEntryName(StickerManager.getStamp(category, i)));
		assertTrue(StickerManager.getStampName(category, i).startsWith("R.drawable." + entry));
	    }
	}
	// -1 and 6 are the indexes just past each end of the six categories.
	for (int unknown : new int[] {-1, 6}) {
	    try {
		StickerManager.getStamps(unknown);
		fail("category " + unknown);
	    } catch (IllegalArgumentException expected) {
	    }
	    try {
		StickerManager.getStampNames(unknown);
		fail("category " + unknown);
	    } catch (IllegalArgumentException expected) {
	    }
	}
    }
}
