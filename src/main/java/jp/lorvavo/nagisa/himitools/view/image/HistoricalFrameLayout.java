/*
 * Holds the stamp views, keeps a list that decides their stacking and drawing order, and records
 * an undo stack of History entries. A recorded change first lifts its view to the top of that
 * order, and the History is then built from the view, a flag and the order list. undo pops the
 * latest entry, takes its order, renumbers the ranks and reverses the add, delete or update
 * according to the flag.
 */
package jp.lorvavo.nagisa.himitools.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import jp.lorvavo.nagisa.himitools.model.stamp.History;

public class HistoricalFrameLayout extends FrameLayout {

    /**
     * Latest change on top; undo consumes it.
     */
    private Stack<History> historyStack = new Stack<>();
    /**
     * Views sorted by zIndex, lowest first; getChildAt reads it.
     */
    private List<EditPhotoView> drawingOrder = new ArrayList<>();
    private EditPhotoView selectedView;
    public static final int VIEW_ADD = 0;
    public static final int VIEW_DELETE = 1;
    public static final int VIEW_UPDATE = 2;

    public HistoricalFrameLayout(Context context) {
        super(context);
        init();
    }

    public HistoricalFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoricalFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setChildrenDrawingOrderEnabled(true);
    }

    public void addHistory(EditPhotoView view, int flag) {
        // 対象のViewを最前面に並べる
        view.setzIndex(EditPhotoView.MAX_Z_INDEX);
        invalidateOrder();
        History history = new History(view, flag, drawingOrder);
        historyStack.push(history);
    }

    public void undo() {
        // Stack.pop throws EmptyStackException on an empty stack; isEmpty lets callers check
        // first.
        History history = historyStack.pop();
        drawingOrder = history.getDrawingOrder();
        // The restored order's zIndex values are renumbered, so the next re-sort keeps it.
        for (int i = 0; i < drawingOrder.size(); i++) {
            drawingOrder.get(i).setzIndex(i);
        }
        switch (history.getFlag()) {
            case VIEW_ADD:
                removeView(history.getView());
                // A view taken out by undo is no longer there to trash or flip.
                if (selectedView == history.getView()) selectedView = null;
                break;
            case VIEW_DELETE:
                // super.addView puts the view back without appending to drawingOrder or pushing a
                // new entry, as this class's addView would.
                super.addView(history.getView());
                history.getView().updateView(history);
                break;
            case VIEW_UPDATE:
                //対象のviewのみに行ってほしい処理
                history.getView().updateView(history);
                break;
        }
        this.requestLayout();
        this.invalidate();
    }

    public void addView(EditPhotoView view) {
        // The view joins the order list before addHistory, which then lifts it to the top.
        super.addView(view);
        addDrawingOrder(view);
        addHistory(view, VIEW_ADD);
    }

    public boolean isEmpty() {
        return historyStack.isEmpty();
    }

    public EditPhotoView getSelectedView() {
        return selectedView;
    }

    public void setSelectedView(EditPhotoView selectedView) {
        this.selectedView = selectedView;
    }

    public void removeSelectedView() {
        if (selectedView != null) {
            // Recorded before removal, while the view is still in the order list.
            addHistory(selectedView, VIEW_DELETE);
            removeView(selectedView);
            selectedView = null;
        }
    }

    public void removeView(View view) {
        super.removeView(view);
        if (view instanceof EditPhotoView) {
            removeDrawingOrder((EditPhotoView) view);
        }
    }

    private void addDrawingOrder(EditPhotoView view) {
        drawingOrder.add(view);
        invalidateOrder();
    }

    private void removeDrawingOrder(EditPhotoView view) {
        drawingOrder.remove(view);
        invalidateOrder();
    }

    public void invalidateOrder() {
        // Comparing by zIndex difference puts lower ranks first, so the view with the highest rank
        // ends up last.
        Collections.sort(drawingOrder, new Comparator<EditPhotoView>() {
            @Override
            public int compare(EditPhotoView editPhotoView, EditPhotoView editPhotoView2) {
                return editPhotoView.getzIndex() - editPhotoView2.getzIndex();
            }
        });

        // 並べ替えた順にzIndexを0, 1, 2...と振り直す
        for (int i = 0; i < drawingOrder.size(); i++) {
            drawingOrder.get(i).setzIndex(i);
        }
    }

    public View getOriginChildAt(int index) {
        return super.getChildAt(index);
    }

    /**
     * Called by the view group for each drawing step once init enables it; the step's view comes
     * from the overridden getChildAt, and its index among the children is returned.
     */
    protected int getChildDrawingOrder(int childCount, int i) {
        View draw = getChildAt(i);//indexを元にViewを取得
        int indexOfChild = indexOfChild(draw);//追加順でのindex
        return indexOfChild;
    }

    @Override
    public View getChildAt(int index) {
        // Index 0 gives the first child in add order; any other index gives entry index - 1 of
        // drawingOrder, or null past its end; with three entries, index 3 gives entry 2 and index
        // 4 gives null.
        return index == 0 ? getOriginChildAt(index) : drawingOrder.size() > 0 && drawingOrder.size() > index - 1 ? drawingOrder.get(index - 1) : null;
    }

}
