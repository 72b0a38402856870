/*
 * Checks that DeepRadioGroup keeps one RadioButton checked among buttons nested at any depth,
 * including one added after its cell joined the group. A tap and check() both change the choice,
 * and the listener records each change once; repeating the current choice adds nothing. After the
 * cells are rebuilt with the same ids, check() reaches the new buttons, and View.NO_ID clears the
 * choice.
 */
package jp.lorvavo.nagisa.himitools.view.image;

import android.content.Context;
import android.view.View;
import android.widget.*;

import java.util.*;

import jp.lorvavo.nagisa.himitools.TestSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;

/** One button checked among buttons at any depth, by tap or by check(), each change heard once. */
@RunWith(RobolectricTestRunner.class)
public class DeepRadioGroupTest {

    @After // the next test's application opens its own database
    public void resetProcessState() throws Exception {
	TestSupport.resetProcessState();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final DeepRadioGroup group = new DeepRadioGroup(context, null);
    /**
     * Every listener call appends its id here, in order.
     */
    private final List<Integer> heard = new ArrayList<>();

    @Test
    public void keepsOneCheckedAtAnyDepthThroughTapsChecksAndReplacedButtons() {
	group.setOnCheckedChangeListener((g, id) -> heard.add(id));
	group.addView(wrapped(0));
	group.addView(wrapped(1));
	// a cell whose button comes later, two levels down
	FrameLayout late = new FrameLayout(context);
	FrameLayout inner = new FrameLayout(context);
	late.addView(inner);
	group.addView(late);
	// The button joins two levels down, after its cell is already in the group.
	inner.addView(button(2));

	group.check(0);
	assertChecked(0);
	// Checking or tapping the button already checked is not a change and is not heard.
	group.check(0);
	group.findViewById(1).performClick();
	assertChecked(1);
	group.findViewById(1).performClick();
	group.findViewById(2).performClick();
	assertChecked(2);
	assertEquals(Arrays.asList(0, 1, 2), heard);

	// the screen rebuilds its cells: check() of the old id checks the new button
	group.removeAllViews();
	group.addView(wrapped(0));
	group.addView(wrapped(2));
	// Heard again even though 2 was checked before, because the rebuilt button is a new one.
	group.check(2);
	assertChecked(2);
	group.check(View.NO_ID);
	assertChecked(-1);
	// Clearing is reported once, as View.NO_ID.
	assertEquals(Arrays.asList(0, 1, 2, 2, View.NO_ID), heard);
    }

    private RadioButton button(int id) {
	RadioButton button = new RadioButton(context);
	button.setId(id);
	return button;
    }

    private View wrapped(int id) {
	FrameLayout cell = new FrameLayout(context);
	cell.addView(button(id));
	return cell;
    }

    private void assertChecked(int id) {
	for (int other : new int[] {0, 1, 2}) {
	    RadioButton button = (RadioButton) group.findViewById(other);
	    // A missing button is allowed, such as 1 after the rebuild; an id of -1 expects no button
	    // to be checked.
	    assertTrue("button " + other, button == null || button.isChecked() == (other == id));
	}
    }
}
