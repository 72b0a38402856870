package jp.lorvavo.nagisa.himitools.view.image;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** One button checked among buttons at any depth, by tap or by check(), each change heard once. */
@RunWith(RobolectricTestRunner.class)
public class DeepRadioGroupTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DeepRadioGroup group = new DeepRadioGroup(context);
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
	inner.addView(button(2));

	group.check(0);
	assertChecked(0);
	group.check(0);
	button(group, 1).performClick();
	assertChecked(1);
	button(group, 1).performClick();
	button(group, 2).performClick();
	assertChecked(2);
	assertEquals(Arrays.asList(0, 1, 2), heard);

	// the screen rebuilds its cells: check() of the old id checks the new button
	group.removeAllViews();
	group.addView(wrapped(0));
	group.addView(wrapped(2));
	group.check(2);
	assertChecked(2);
	group.check(View.NO_ID);
	assertChecked(-1);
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

    private static RadioButton button(DeepRadioGroup group, int id) {
	return (RadioButton) group.findViewById(id);
    }

    private void assertChecked(int id) {
	for (int other : new int[] {0, 1, 2}) {
	    RadioButton button = button(group, other);
	    if (button != null) {
		assertEquals("button " + other, other == id, button.isChecked());
	    }
	}
    }
}
