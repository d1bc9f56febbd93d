/*
 * Shows a column of letters beside a list and scrolls the list to the first row of the letter
 * under the finger. The constructor fills the column with every entry of ALL_LETTERS.
 * setmSourceDatas swaps in the distinct letters of the rows, but only if setNeedRealIndex(true)
 * was called before it. onDraw and onTouchEvent both use letterHeight and top, so a letter's drawn
 * cell and its touch area always agree. pressedIndex links the two: touch sets it and drawing
 * highlights it.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter column at the side of a sorted list: touching a letter scrolls the list to the first
 * row of that letter. With needRealIndex only the letters that rows have are shown.
 */
public class IndexBar extends View {

    /** A row that the index knows by its name; a null or empty name is not indexed. */
    public interface IndexItem {
        String getIndexName();
    }

    /**
     * These 27 entries are the column until setmSourceDatas runs with needRealIndex set.
     */
    private static final String[] ALL_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<String> letters = new ArrayList<>();
    /**
     * Only setmSourceDatas reads this flag, so setting it after the rows are passed changes
     * nothing until the next setmSourceDatas call.
     */
    private boolean needRealIndex;
    private LinearLayoutManager layoutManager;
    private List<? extends IndexItem> sourceDatas;
    /**
     * Holds the cell under the finger, or -1 for none; onTouchEvent scrolls only when this
     * changes.
     */
    private int pressedIndex = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(AndroidUtilities.dp(11));
        paint.setColor(0xff666666);
        paint.setTextAlign(Paint.Align.CENTER);
        for (String letter : ALL_LETTERS) {
            letters.add(letter);
        }
    }

    public IndexBar setNeedRealIndex(boolean value) {
        needRealIndex = value;
        return this;
    }

    /**
     * With no manager, touches still highlight letters but the list never scrolls.
     */
    public IndexBar setmLayoutManager(LinearLayoutManager manager) {
        layoutManager = manager;
        return this;
    }

    /** The rows, in list order; the shown letters follow them when needRealIndex is set. */
    public IndexBar setmSourceDatas(List<? extends IndexItem> datas) {
        sourceDatas = datas;
        // When the flag is off, the letters stay as they are, but the rows are still kept for
        // getPositionForLetter.
        if (needRealIndex) {
            letters.clear();
            if (datas != null) {
                for (IndexItem item : datas) {
                    String letter = letterOf(item);
                    // contains keeps each letter once, in the order first met; rows whose letters
                    // are A, B, A give the column A, B.
                    if (letter != null && !letters.contains(letter)) {
                        letters.add(letter);
                    }
                }
            }
        }
        requestLayout();
        return this;
    }

    private static String letterOf(IndexItem item) {
        String name = item.getIndexName();
        // A null or empty name gives null, so that row never matches a letter.
        return name == null || name.length() == 0 ? null : Utilities.gainFirstLetter(name);
    }

    /** The position of the first row of letter, or -1. */
    public int getPositionForLetter(String letter) {
        // Scans from the top, and the first match wins. The touch path passes only entries of
        // letters, which never holds null.
        if (sourceDatas != null) {
            for (int i = 0; i < sourceDatas.size(); i++) {
                if (letter.equals(letterOf(sourceDatas.get(i)))) {
                    return i;
                }
            }
        }
        return -1;
    }

    private float letterHeight() {
        // Each cell is at most 16 dp and shrinks when the view is too short for all letters. An
        // empty column gives 0, which avoids dividing by zero.
        return letters.isEmpty() ? 0 : Math.min(AndroidUtilities.dp(16), getHeight() / (float) letters.size());
    }

    private float top() {
        // Centres the block of letters by splitting the unused height evenly above and below it.
        return (getHeight() - letterHeight() * letters.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = letterHeight();
        float y = top();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == pressedIndex ? 0xff2b8ff2 : 0xff666666);
            // The baseline is the bottom of cell i, raised by half the gap between the cell height
            // and the text size. The text is centred horizontally because the paint aligns CENTER.
            canvas.drawText(letters.get(i), getWidth() / 2f, y + h * (i + 1) - (h - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = letterHeight();
        // A cell height of 0 means there are no letters. Casting truncates toward zero, so a touch
        // up to one cell above the block still maps to index 0.
        int index = h == 0 ? -1 : (int) ((event.getY() - top()) / h);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Checking against pressedIndex means a finger resting in one cell scrolls only
                // once.
                if (index >= 0 && index < letters.size() && index != pressedIndex) {
                    pressedIndex = index;
                    int position = getPositionForLetter(letters.get(index));
                    // A letter with no rows, which is possible in the full A–Z column, is
                    // highlighted but does not scroll.
                    if (position >= 0 && layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                    invalidate();
                }
                return true;
            default:
                // Any other action, such as UP or CANCEL, clears the highlight.
                pressedIndex = -1;
                invalidate();
                return true;
        }
    }
}
