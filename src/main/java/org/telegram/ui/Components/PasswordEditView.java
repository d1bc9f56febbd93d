/*
 * A numeric EditText that draws six boxes and one dot per typed digit instead of its own text. The
 * length filter keeps the text at most LENGTH long. afterTextChanged redraws on every edit and
 * passes the text to the listener once it reaches LENGTH. onMeasure sizes the height so that each
 * box is roughly square.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import org.telegram.messenger.AndroidUtilities;

/**
 * The six-digit pay password field: six boxes that fill with dots; when the sixth digit is typed
 * the listener gets the whole password.
 */
public class PasswordEditView extends AppCompatEditText {

    public interface OnInputFinishListener {
        void onFinish(String text);
    }

    /**
     * The filter, the finish check and the number of cells all use this value.
     */
    public static final int LENGTH = 6;

    private OnInputFinishListener onInputFinishListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PasswordEditView(Context context) {
        this(context, null);
    }

    public PasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter rejects a seventh character, so the text never exceeds LENGTH.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setLongClickable(false);
        // With a transparent background, the boxes drawn in onDraw are the only frame.
        setBackgroundColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(AndroidUtilities.dp(1));
        borderPaint.setColor(0xffd9d9d9);
        dotPaint.setColor(0xff131313);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change redraws, because the number of dots follows the text length.
                invalidate();
                // This fires each time the length reaches LENGTH, so deleting the sixth digit and
                // typing it again fires a second time. clear() empties the text and does not fire.
                if (s.length() == LENGTH && onInputFinishListener != null) {
                    onInputFinishListener.onFinish(s.toString());
                }
            }
        });
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        onInputFinishListener = listener;
    }

    /** Empties the field. */
    public void clear() {
        setText("");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height aims at width / LENGTH with a floor of 40 dp; a width of 360 asks for 60.
        // resolveSize lets the parent's spec cap the result.
        setMeasuredDimension(width, resolveSize(Math.max(width / LENGTH, AndroidUtilities.dp(40)), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the typed characters are never shown, only dots.
        float cell = (float) getWidth() / LENGTH;
        float half = borderPaint.getStrokeWidth() / 2;
        // The rectangle is inset by half the stroke width so that the border's outer edge stays
        // inside the view.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRect(rect, borderPaint);
        // Five inner lines divide the frame into six cells.
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, getHeight(), borderPaint);
        }
        int typed = getText() == null ? 0 : getText().length();
        for (int i = 0; i < typed; i++) {
            // Dot i is centred in cell i.
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, AndroidUtilities.dp(5), dotPaint);
        }
    }
}
