/*
 * Makes nested RadioButtons act as one group. A hierarchy listener on this layout and on every
 * nested ViewGroup attaches mChildListener to each RadioButton as it is added. mCheckedId records
 * the single checked id: a tap runs mChildListener, which unchecks the previous button, and
 * check() does the same for calls from code. Both paths end in setCheckedId, which tells the
 * listener. mProtectFromCheckedChange stops the group's own setChecked calls from running
 * mChildListener again.
 */
package jp.lorvavo.nagisa.himitools.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * LinearLayout that keeps one RadioButton checked among the RadioButtons found at any depth
 * of its children, including children added later.
 */
public class DeepRadioGroup extends LinearLayout {

    /**
     * Hears every change of the checked button, by check() or by a tap.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(DeepRadioGroup group, int checkedId);
    }

    /** id of the checked button, View.NO_ID when none */
    private int mCheckedId = View.NO_ID;
    /** set while the group itself changes button states */
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    /** a tap that checks a button unchecks the previous one */
    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // An uncheck needs no work, and a change the group made itself is already recorded.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            mProtectFromCheckedChange = true;
            if (mCheckedId != View.NO_ID) {
                setCheckedStateForView(mCheckedId, false);
            }
            // The flag is cleared before setCheckedId, so a listener that calls check() can change
            // buttons again.
            mProtectFromCheckedChange = false;
            setCheckedId(buttonView.getId());
        }
    };

    /** tracks buttons added at any depth; set on this group and on every nested ViewGroup */
    private final OnHierarchyChangeListener mHierarchyListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // track walks the child's whole subtree, because a nested ViewGroup can arrive already
            // holding its children.
            track(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // the checked button is gone, so a later check() of its id checks the new one
            if (mCheckedId != View.NO_ID && findRadioButton(child, mCheckedId) != null) {
                // Only the id is cleared; the OnCheckedChangeListener is not told.
                mCheckedId = View.NO_ID;
            }
        }
    };

    public DeepRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnHierarchyChangeListener(mHierarchyListener);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * 指定IDのラジオボタンをチェックする (already checked: nothing happens)
     */
    public void check(int id) {
        // This also covers check(View.NO_ID) when nothing is checked, which then does nothing.
        if (id == mCheckedId) {
            return;
        }
        mProtectFromCheckedChange = true;
        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, false);
        }
        // With View.NO_ID, the current button is only unchecked, and the listener then receives
        // View.NO_ID.
        if (id != View.NO_ID) {
            setCheckedStateForView(id, true);
        }
        mProtectFromCheckedChange = false;
        // An id that matches no RadioButton is still stored and reported; setCheckedStateForView
        // simply finds nothing to check.
        setCheckedId(id);
    }

    /** the id is stored before the listener runs, so the listener may call check() again */
    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void setCheckedStateForView(int id, boolean checked) {
        // The search starts at the group itself, so when ids repeat, the first match in
        // depth-first order wins.
        RadioButton button = findRadioButton(this, id);
        if (button != null) {
            button.setChecked(checked);
        }
    }

    /** listens to each RadioButton in the view's tree and to each ViewGroup's later children */
    private void track(View view) {
        // This replaces any OnCheckedChangeListener the button had, and any hierarchy listener on
        // a nested group, so callers must listen through the group.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setOnHierarchyChangeListener(mHierarchyListener);
            for (int i = 0; i < group.getChildCount(); i++) {
                track(group.getChildAt(i));
            }
        }
    }

    /** the RadioButton with that id in the view's tree, or null */
    private static RadioButton findRadioButton(View view, int id) {
        if (view instanceof RadioButton) {
            // A RadioButton is a leaf here: either its id matches, or the search goes on with the
            // next sibling.
            return view.getId() == id ? (RadioButton) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioButton found = findRadioButton(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
