/*
 * Exercises the photo model and the database under the folder screens, with every test run in UTC
 * so that day boundaries and path dates are fixed. Photos are built with created times relative to
 * DAY. PhotoListWrapper is checked through flat, which renders its cell list, and DatabaseManager
 * is reopened fresh in each test because process state is reset around it. Equality by file name,
 * and by day for headers, lets results be compared with newly built photos.
 */
package jp.lorvavo.nagisa.himitools;

import android.content.Context;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import jp.lorvavo.nagisa.himitools.model.photo.*;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** Rules under the folder screens: day grouping, photo order and equality, queries, folder look-ups. */
@RunWith(RobolectricTestRunner.class)
public class FolderRulesTest {

    /** 2026-03-01 at noon UTC. */
    static final long DAY = 1772366400000L, ONE_DAY = 86400000L, HOUR = 3600000L;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Switches the default zone to UTC around each test and then restores it, so day grouping and
     * the yyyyMMdd folders follow the UTC clock.
     */
    @Rule
    public final TestRule utc = Screens.utc();

    @Before
    @After
    public void freshProcess() throws Exception {
	TestSupport.resetProcessState();
    }

    static Photo photo(String name, long created) {
	return new Photo("yoshida", name, created);
    }

    static List<Photo> photos(long day, String... names) {
	List<Photo> photos = new ArrayList<Photo>();
	for (int i = 0; i < names.length; i++) {
	    // Created times count down from day plus the number of names, so the first name is the
	    // newest. For "a2", "a1", a2 is at DAY + 2 and a1 at DAY + 1, both on the same day.
	    photos.add(photo(names[i], day + names.length - i));
	}
	return photos;
    }

    /** The flat list as "MM.dd count" for a header, file names, "-" for padding. */
    List<String> flat(PhotoListWrapper wrapper) {
	List<String> cells = new ArrayList<String>();
	for (Photo cell : wrapper.getPhotoList()) {
	    cells.add(cell.isHeader() ? cell.getHeaderDateMonthText() + " " + cell.getPhotoNumText(app) : cell.isEmpty() ? "-" : cell.getFileName());
	}
	return cells;
    }

    @Test
    public void wrapperGroupsDaysNewestFirstPadsRowsAndDropsRemovedPhotosAndEmptyDays() {
	PhotoListWrapper wrapper = new PhotoListWrapper();
	wrapper.put(new Photo(DAY, 0), photos(DAY, "a2", "a1"));
	wrapper.put(new Photo(DAY + 2 * ONE_DAY, 0), photos(DAY + 2 * ONE_DAY, "c1"));
	wrapper.put(new Photo(DAY + ONE_DAY, 0), photos(DAY + ONE_DAY, "b5", "b4", "b3", "b2", "b1"));
	// Days come newest first, and each header takes its own cell. Photo cells are padded to a
	// multiple of four: one photo gets three blanks, five photos get three, and two photos get
	// two.
	assertEquals(asList("03.03 1枚", "c1", "-", "-", "-", "03.02 5枚", "b5", "b4", "b3", "b2", "b1", "-", "-", "-",
		"03.01 2枚", "a2", "a1", "-", "-"), flat(wrapper));

	// The same day again (another hour) replaces its list; add puts a photo first in its day.
	wrapper.put(new Photo(DAY + 2 * ONE_DAY + HOUR, 9), photos(DAY + 2 * ONE_DAY, "c2"));
	wrapper.add(new Photo(DAY, 0), photo("a3", DAY + HOUR));
	// Cells 14 to 18 belong to March 1. Before them come 5 cells for March 3 and 9 for March 2 (a
	// header, five photos and three blanks).
	assertEquals(asList("03.03 1枚", "c2", "-", "-", "-"), flat(wrapper).subList(0, 5));
	assertEquals(asList("03.01 3枚", "a3", "a2", "a1", "-"), flat(wrapper).subList(14, 19));

	wrapper.remove("b3");
	wrapper.remove("c2");
	// Removing a name that no day holds changes nothing. Removing c2 empties March 3, whose header
	// and list then go away, so getList for that day gives null.
	wrapper.remove("nothing");
	assertEquals(asList("03.02 4枚", "b5", "b4", "b2", "b1", "03.01 3枚", "a3", "a2", "a1", "-"), flat(wrapper));
	assertNull(wrapper.getList(new Photo(DAY + 2 * ONE_DAY, 0)));
    }

    @Test
    public void photosOrderByTimeThenNameAndEqualByFileNameOrHeaderDay() {
	Photo early = photo("2.jpg", DAY), late = photo("1.jpg", DAY + 1), twin = photo("3.jpg", DAY);
	List<Photo> sorted = new ArrayList<Photo>(asList(late, twin, early));
	Collections.sort(sorted, new Photo.PhotoComparator());
	assertEquals(asList(early, twin, late), sorted);
	// A gap of 1L << 40 ms, wider than an int can hold, must still compare as less.
	assertTrue(photo("x", 0L).compareTo(photo("y", 1L << 40)) < 0);
	// Header photos, built from a time and a number, compare and are equal by day alone: DAY and
	// DAY + HOUR fall on one day, DAY + ONE_DAY on another.
	assertEquals(0, new Photo(DAY, 1).compareTo(new Photo(DAY + HOUR, 2)));
	assertTrue(new Photo(DAY, 1).compareTo(new Photo(DAY + ONE_DAY, 2)) < 0);

	// Regular photos are equal, and hash alike, by file name whatever their folder or time, so the
	// set keeps only one of the two. Empty photos are never equal, not even to each other.
	assertEquals(photo("1.jpg", DAY), new Photo("soutou", "1.jpg", DAY + 5));
	assertEquals(1, new HashSet<Photo>(asList(photo("1.jpg", DAY), new Photo("soutou", "1.jpg", DAY + 5))).size());
	assertFalse(early.equals(late) || new Photo().equals(new Photo()));
	assertEquals(new Photo(DAY, 1), new Photo(DAY + HOUR, 7));
	assertEquals(new Photo(DAY, 1).hashCode(), new Photo(DAY + HOUR, 7).hashCode());
	assertNotEquals(new Photo(DAY, 1), new Photo(DAY + ONE_DAY, 1));
    }

    @Test
    public void databaseKeepsFoldersApartNewestFirstGroupedByDayAndDeletesOneRow() {
	DatabaseManager db = DatabaseManager.getInstance(app);
	Photo a1 = photo("a1.jpg", DAY), a2 = photo("a2.jpg", DAY + HOUR), b1 = photo("b1.jpg", DAY + ONE_DAY);
	Photo other = new Photo("leonard", "l.jpg", DAY + 2 * ONE_DAY);
	assertTrue(db.save(asList(a2, b1, a1, other)));
	// A list that holds a photo without a file name makes save report false.
	assertFalse(db.save(asList(photo("c.jpg", DAY), photo(null, DAY))));

	// Each folder lists only its own rows, newest first. A folder with no rows has no latest
	// photo.
	assertEquals(asList(b1, a2, a1), db.findListByFolder(FolderType.YOSHIDA));
	assertEquals(asList(other), db.findListByFolder(FolderType.LEONARD));
	assertEquals(b1, db.findLatestByFolder(FolderType.YOSHIDA));
	assertNull(db.findLatestByFolder(FolderType.CHANCELLOR));

	// The keys are header photos, so a look-up needs only some time on the right day. Each day's
	// list is newest first.
	Map<Photo, List<Photo>> days = db.findMapByFolder(FolderType.YOSHIDA);
	assertEquals(2, days.size());
	assertEquals(asList(a2, a1), days.get(new Photo(DAY, 0)));
	assertEquals(asList(b1), days.get(new Photo(DAY + ONE_DAY, 0)));

	// delete reports true even when no row goes. A same-named photo with another time, or in
	// another folder, removes nothing; only a2 itself removes its row.
	assertTrue(db.delete(photo("a2.jpg", DAY)) && db.delete(new Photo("soutou", "a2.jpg", DAY + HOUR)));
	assertEquals(3, db.findListByFolder(FolderType.YOSHIDA).size());
	assertTrue(db.delete(a2));
	assertEquals(asList(b1, a1), db.findListByFolder(FolderType.YOSHIDA));
    }

    @Test
    public void pathsMadeOnTwoThreadsAtOnceAreThoseMadeAlone() throws Exception {
	final Photo today = new Photo("leonard", "t.jpg", DAY), old = photo("o.jpg", DAY - 40 * ONE_DAY);
	final String body = today.getBodyFilePath(app), thumb = old.getThumbFilePath(app);
	// Path dates are UTC days: DAY is 20260301, and 40 days earlier is 20260120.
	assertTrue(body.endsWith("/leonard/20260301/body/t.jpg") && thumb.endsWith("/yoshida/20260120/thumb/o.jpg"));
	final AtomicInteger wrong = new AtomicInteger();
	// Both threads build their paths 100000 times at once and count any result that differs from
	// the one built alone. Shared state in path building that mixed the two threads would show up
	// as a nonzero count.
	Thread other = new Thread() {
	    @Override
	    public void run() {
		for (int i = 0; i < 100000; i++) {
		    if (!body.equals(today.getBodyFilePath(app))) wrong.incrementAndGet();
		}
	    }
	};
	other.start();
	for (int i = 0; i < 100000; i++) {
	    if (!thumb.equals(old.getThumbFilePath(app))) wrong.incrementAndGet();
	}
	other.join();
	assertEquals("paths made wrong", 0, wrong.get());
    }

    @Test
    public void folderTypesAreFoundByNumberAndByStoredName() {
	String[] names = {"yoshida", "soutou", "leonard"};
	for (int i = 0; i < 3; i++) {
	    // Numbers follow the declaration order, and names are the stored folder names matched
	    // exactly. Past the last number, null, or a different case all give null.
	    assertEquals(FolderType.values()[i], FolderType.valueOf(i));
	    assertEquals(FolderType.values()[i], FolderType.find(names[i]));
	}
	assertNull(FolderType.valueOf(3));
	assertNull(FolderType.find(null));
	assertNull(FolderType.find("Yoshida"));
    }
}
