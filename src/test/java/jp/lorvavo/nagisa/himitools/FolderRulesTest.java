package jp.lorvavo.nagisa.himitools;

import android.content.Context;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.model.photo.PhotoListWrapper;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.ChancellorFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.LeonardFolderActivity;
import jp.lorvavo.nagisa.himitools.ui.folder.impl.YoshidaFolderActivity;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under the folder jobs: day grouping, photo order and equality, the database's queries, folder look-ups. */
@RunWith(RobolectricTestRunner.class)
public class FolderRulesTest {

    /** 2026-03-01 at noon UTC. */
    static final long DAY = 1772366400000L, ONE_DAY = 86400000L, HOUR = 3600000L;

    private final Context app = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
	TestSupport.resetProcessState();
	zone = TimeZone.getDefault();
	TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
	TimeZone.setDefault(zone);
    }

    static Photo photo(String name, long created) {
	return new Photo("yoshida", name, created);
    }

    /** The flat list as "header count", file names and "-" for padding. */
    static List<String> flat(PhotoListWrapper wrapper) {
	List<String> cells = new ArrayList<String>();
	for (Photo cell : wrapper.getPhotoList()) {
	    cells.add(cell.isHeader() ? cell.getHeaderDateMonthText() + " " + cell.getPhotoNumText(RuntimeEnvironment.getApplication())
		    : cell.isEmpty() ? "-" : cell.getFileName());
	}
	return cells;
    }

    @Test
    public void wrapperGroupsDaysNewestFirstPadsRowsAndDropsRemovedPhotosAndEmptyDays() {
	PhotoListWrapper wrapper = new PhotoListWrapper();
	wrapper.put(new Photo(DAY, 0), new ArrayList<Photo>(Arrays.asList(photo("a2", DAY + HOUR), photo("a1", DAY))));
	wrapper.put(new Photo(DAY + 2 * ONE_DAY, 0), new ArrayList<Photo>(Arrays.asList(photo("c1", DAY + 2 * ONE_DAY))));
	wrapper.put(new Photo(DAY + ONE_DAY, 0), new ArrayList<Photo>(Arrays.asList(
		photo("b5", DAY + ONE_DAY + 5), photo("b4", DAY + ONE_DAY + 4), photo("b3", DAY + ONE_DAY + 3), photo("b2", DAY + ONE_DAY + 2), photo("b1", DAY + ONE_DAY + 1))));
	assertEquals(Arrays.asList("03.03 1枚", "c1", "-", "-", "-", "03.02 5枚", "b5", "b4", "b3", "b2", "b1", "-", "-", "-",
		"03.01 2枚", "a2", "a1", "-", "-"), flat(wrapper));

	// The same day again (another hour) replaces that day's list; add puts a photo first in its day.
	wrapper.put(new Photo(DAY + 2 * ONE_DAY + HOUR, 9), new ArrayList<Photo>(Arrays.asList(photo("c2", DAY + 2 * ONE_DAY + HOUR))));
	wrapper.add(new Photo(DAY, 0), photo("a3", DAY + 2 * HOUR));
	wrapper.add(new Photo(DAY - ONE_DAY, 0), photo("z", DAY - ONE_DAY));
	assertEquals(Arrays.asList("03.03 1枚", "c2", "-", "-", "-"), flat(wrapper).subList(0, 5));
	assertEquals(Arrays.asList("03.01 3枚", "a3", "a2", "a1", "-"), flat(wrapper).subList(14, 19));

	wrapper.remove("b3");
	wrapper.remove("c2");
	wrapper.remove("nothing");
	assertEquals(Arrays.asList("03.02 4枚", "b5", "b4", "b2", "b1", "03.01 3枚", "a3", "a2", "a1", "-"), flat(wrapper));
	assertEquals(4, wrapper.getList(new Photo(DAY + ONE_DAY, 0)).size());
	assertNull(wrapper.getList(new Photo(DAY + 2 * ONE_DAY, 0)));
    }

    @Test
    public void photosOrderByTimeThenNameAndEqualByFileNameOrHeaderDay() {
	Photo early = photo("2.jpg", DAY), late = photo("1.jpg", DAY + 1), twin = photo("3.jpg", DAY);
	List<Photo> photos = new ArrayList<Photo>(Arrays.asList(late, twin, early));
	Collections.sort(photos, new Photo.PhotoComparator());
	assertEquals(Arrays.asList(early, twin, late), photos);
	// Times further apart than an int holds still order by sign.
	assertTrue(photo("x", 0L).compareTo(photo("y", 1L << 40)) < 0);
	assertEquals(0, new Photo(DAY, 1).compareTo(new Photo(DAY + HOUR, 2)));
	assertTrue(new Photo(DAY, 1).compareTo(new Photo(DAY + ONE_DAY, 2)) < 0);

	assertEquals(photo("1.jpg", DAY), new Photo("soutou", "1.jpg", DAY + 5));
	assertFalse(early.equals(late));
	assertFalse(new Photo().equals(new Photo()));
	assertEquals(new Photo(DAY, 1), new Photo(DAY + HOUR, 7));
	assertEquals(new Photo(DAY, 1).hashCode(), new Photo(DAY + HOUR, 7).hashCode());
	assertFalse(new Photo(DAY, 1).equals(new Photo(DAY + ONE_DAY, 1)));

	// The detail screen gets its photo through a Parcel.
	Parcel parcel = Parcel.obtain();
	Photo selected = photo("p.jpg", DAY);
	selected.setSelected(true);
	selected.writeToParcel(parcel, 0);
	parcel.setDataPosition(0);
	Photo read = Photo.CREATOR.createFromParcel(parcel);
	assertEquals(selected.getBodyFilePath(app), read.getBodyFilePath(app));
	assertTrue(read.isSelected() && !read.isHeader() && !read.isEmpty());
    }

    @Test
    public void databaseKeepsEachFolderApartNewestFirstGroupedByDayAndDeletesOneRow() {
	DatabaseManager db = DatabaseManager.getInstance(app);
	Photo a1 = photo("a1.jpg", DAY), a2 = photo("a2.jpg", DAY + HOUR), b1 = photo("b1.jpg", DAY + ONE_DAY);
	Photo other = new Photo("leonard", "l.jpg", DAY + 2 * ONE_DAY);
	assertTrue(db.save(Arrays.asList(a2, b1, a1, other)));
	assertFalse(db.save(Arrays.asList(photo("c.jpg", DAY), photo(null, DAY))));

	assertEquals(Arrays.asList(b1, a2, a1), db.findListByFolder(FolderType.YOSHIDA));
	assertEquals(Arrays.asList(other), db.findListByFolder(FolderType.LEONARD));
	assertEquals(Arrays.asList(), db.findListByFolder(FolderType.CHANCELLOR));
	assertEquals(b1, db.findLatestByFolder(FolderType.YOSHIDA));
	assertNull(db.findLatestByFolder(FolderType.CHANCELLOR));

	Map<Photo, List<Photo>> days = db.findMapByFolder(FolderType.YOSHIDA);
	assertEquals(2, days.size());
	assertEquals(Arrays.asList(a2, a1), days.get(new Photo(DAY, 0)));
	assertEquals(Arrays.asList(b1), days.get(new Photo(DAY + ONE_DAY, 0)));
	for (Photo header : days.keySet()) {
	    assertEquals(app.getString(R.string.folder_photo_num, days.get(header).size()), header.getPhotoNumText(app));
	}

	assertTrue(db.delete(photo("a2.jpg", DAY)));
	assertTrue(db.delete(new Photo("soutou", "a2.jpg", DAY + HOUR)));
	assertEquals(3, db.findListByFolder(FolderType.YOSHIDA).size());
	assertTrue(db.delete(a2));
	assertEquals(Arrays.asList(b1, a1), db.findListByFolder(FolderType.YOSHIDA));
    }

    @Test
    public void folderTypesAreFoundByNumberAndByStoredName() {
	FolderType[] types = {FolderType.YOSHIDA, FolderType.CHANCELLOR, FolderType.LEONARD};
	Class<?>[] screens = {YoshidaFolderActivity.class, ChancellorFolderActivity.class, LeonardFolderActivity.class};
	String[] names = {"yoshida", "soutou", "leonard"};
	for (int i = 0; i < 3; i++) {
	    assertEquals(types[i], FolderType.valueOf(i));
	    assertEquals(types[i], FolderType.find(names[i]));
	    assertEquals(screens[i], types[i].folderClass);
	}
	assertNull(FolderType.valueOf(3));
	assertNull(FolderType.valueOf(-1));
	assertNull(FolderType.find(null));
	assertNull(FolderType.find("Yoshida"));
	assertEquals(FolderType.CHANCELLOR, FolderType.valueOf("CHANCELLOR"));
    }
}
