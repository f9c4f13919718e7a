/*
 * Draws a fixed number of digit cells on a plain View and collects the code from key events
 * instead of an EditText. initAttributes reads the XML attributes and builds both paints.
 * onMeasure derives the cell and glyph widths from the view width and textSize, then lays out
 * cellBounds. onDraw paints digits and lines from textBuilder using those bounds, so drawing
 * relies on a measure pass since textSize last changed. Soft-keyboard input reaches onKeyDown
 * through onCreateInputConnection, which adds or removes one digit, notifies the
 * OnTextChangListener and redraws.
 */
package com.peltavan.loan.base.lib.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorRes;

import com.elroza.andlib.x.utils.UIUtils;
import com.peltavan.loan.base.lib.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VerifyCodeView extends View {
    /**
     * Empty cells get a mid-height line and filled cells show only their digit, as drawn in
     * drawCode.
     */
    public static final int STYLE_UNDERLINE = 0;// 未输入的位置显示下划线
    /**
     * Every cell keeps a line just under the text baseline, with its digit drawn above it once
     * filled.
     */
    public static final int STYLE_BOX = 1;// 每一位下方都显示下划线

    private String TAG = "VerifyCodeView";

    private OnTextChangListener textChangeListener;// 文字内容发生改变时的回调
    /**
     * Digits entered so far, one character per cell; onKeyDown and setText never let its length
     * exceed textSize.
     */
    private StringBuilder textBuilder;
    /**
     * One entry per cell: x holds the cell's left edge and y its right edge, not a point.
     */
    private PointF[] cellBounds;
    private Paint textPaint;
    private Paint linePaint;
    private Typeface typeface = Typeface.DEFAULT;

    private int textColor = 0xff00ffff;
    /**
     * Number of digit cells, not a font size; XML and setTextSize both reject values below 2.
     */
    private int textSize = 4;
    private int lineWidth = 5;
    /**
     * Width of one digit cell, three times cellWidth, and also the text size in pixels.
     */
    private int charSize;
    /**
     * Gap between neighbouring cells, one third of a cell's width.
     */
    private int cellWidth;
    private int lineStyle = STYLE_UNDERLINE;
    private int measuredWidth, measuredHeight;
    private int lineY;// 下划线的y坐标

    @Retention(RetentionPolicy.SOURCE)
    public @interface LineStyle {

    }

    public VerifyCodeView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Shared by every constructor; with null attrs the field defaults stay and only the builder,
     * paints and touch focus are set up.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                    .VerifyCodeView);
            textColor = typedArray.getColor(R.styleable.VerifyCodeView_vcTextColor, textColor);
            textSize = typedArray.getInt(R.styleable.VerifyCodeView_vcTextSize, textSize);
            // Values below 2 make inflation fail with an exception.
            if (textSize < 2) {
                throw new IllegalArgumentException("Text size must more than 1!");
            }
            lineWidth = typedArray.getDimensionPixelSize(R.styleable.VerifyCodeView_vcLineWidth,
                    lineWidth);
            String fontPath = typedArray.getString(R.styleable.VerifyCodeView_vcFont);
            if (fontPath != null) {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            }
            int lineStyle = typedArray.getInt(R.styleable.VerifyCodeView_vcLineStyle,
                    STYLE_UNDERLINE);
            // Any value other than 0 or 1 leaves the current style, underline by default.
            switch (lineStyle) {
                case 0:
                    this.lineStyle = STYLE_UNDERLINE;
                    break;
                case 1:
                    this.lineStyle = STYLE_BOX;
                    break;
                default:
                    break;
            }

            typedArray.recycle();
        }

        if (textBuilder == null) {
            textBuilder = new StringBuilder();
        }

        // Paints are built after the attributes are read so they pick up textColor, lineWidth and
        // typeface. setFont and setTextColor update them later.
        linePaint = new Paint();
        linePaint.setColor(textColor);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(typeface);

        //将View设置为可编辑的
        setFocusableInTouchMode(true);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // fullEditor is false, so the connection keeps no editable buffer; deletions a keyboard
        // sends through deleteSurroundingText become a DEL down/up pair so onKeyDown still removes
        // a digit.
        InputConnection connection = new BaseInputConnection(this, false) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        };
        outAttrs.actionLabel = null;
        // Asks for a numeric keyboard; onKeyDown only acts on digit, DEL and ENTER keys.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;
        return connection;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Any touch focuses the view so the keyboard can attach to it; only ACTION_DOWN asks to
        // show the keyboard, and returning true consumes the whole gesture.
        requestFocus();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (textBuilder == null) {
            textBuilder = new StringBuilder();
        }

        // DEL on an empty code changes nothing and sends no callback.
        if (keyCode == KeyEvent.KEYCODE_DEL && textBuilder.length() > 0) {
            textBuilder.deleteCharAt(textBuilder.length() - 1);
            if (textChangeListener != null) {
                textChangeListener.onTextChanged(textBuilder.toString());
            }
            invalidate();
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digits typed once all cells are full are dropped without a callback.
            if (textBuilder.length() < textSize) {
                // keyCode - KEYCODE_0 is the digit's value, e.g. KEYCODE_7 gives 7, appended as
                // the text "7".
                textBuilder.append(keyCode - KeyEvent.KEYCODE_0);
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(textBuilder.toString());
                }
                invalidate();
            }
        }

        //如果输入字符个数已经满足textSize，则取消输入法面板
        if (textBuilder.length() >= textSize || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Checked after every key, so once the code is full any further key also hides the
            // keyboard.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }

        // The event still goes to View, so the result reflects default handling, not whether a
        // digit was taken.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCode(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // EXACTLY and UNSPECIFIED keep the spec sizes; AT_MOST (wrap_content) is replaced by sizes
        // based on the screen width.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = UIUtils.getScreenWidth(getContext()) * 2 / 3;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = UIUtils.getScreenWidth(getContext()) / 4;
        }

        // The row holds textSize cells of 3 units plus textSize - 1 gaps of 1 unit; with textSize
        // 4 and width 600, the divisor is 15 and cellWidth is 40.
        cellWidth = measuredWidth / (textSize * 4 - 1);
        // Dividing before multiplying keeps charSize exactly 3 * cellWidth (120 in that example);
        // any remainder of the division is left as slack on the right.
        charSize = measuredWidth / (textSize * 4 - 1) * 3;
        if (textPaint != null)
            textPaint.setTextSize(charSize);

        // drawCode indexes cellBounds up to textSize. This is the only place the array is sized.
        initPoints(textSize);
        // Reports the adjusted sizes, not those super.onMeasure set.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setFont(Typeface typeface) {
        this.typeface = typeface;
        textPaint.setTypeface(typeface);
    }

    /**
     * fontPath is an asset-relative path, in the same form as the vcFont attribute.
     */
    public void setFont(String fontPath) {
        typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        textPaint.setTypeface(typeface);
    }

    /**
     * Values other than STYLE_UNDERLINE or STYLE_BOX make drawCode draw nothing.
     */
    public void setLineStyle(@LineStyle int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setListener(OnTextChangListener listener) {
        textChangeListener = listener;
    }

    /**
     * Replaces the whole code; unlike onKeyDown it doesn't call the text change listener.
     */
    public void setText(String text) {
        if (text == null) throw new NullPointerException("Code must not null!");

        // A code exactly textSize long is accepted; only a longer one throws.
        if (text.length() > textSize) {
            throw new IllegalArgumentException(String.format("Code must less than %d letters!",
                    textSize));
        }

        textBuilder = new StringBuilder();
        textBuilder.append(text);
        invalidate();
    }

    /**
     * Takes a color resource id, not a color value; digits and lines both get the resolved color.
     */
    public void setTextColor(@ColorRes int textColor) {
        this.textColor = getResources().getColor(textColor);
        textPaint.setColor(this.textColor);
        linePaint.setColor(this.textColor);
    }

    public void setTextSize(int size) {
        if (size < 2) {
            throw new IllegalArgumentException("Text size must more than 1!");
        }

        this.textSize = size;
        // onMeasure sizes cellBounds to the new count before the next draw.
        requestLayout();
    }

    public String getText() {
        // Returns an empty string while no builder exists.
        return textBuilder != null ? textBuilder.toString() : "";
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    private void drawCode(Canvas canvas) {
        if (textBuilder == null) return;
        int len = textBuilder.length();
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the glyph box at mid-height: half the extent (bottom - top) goes below the
        // centre, then bottom is subtracted to reach the baseline. E.g. height 200, top -90,
        // bottom 20 gives 100 + 55 - 20 = 135.
        int baseline = measuredHeight / 2 + (fontMetricsInt.bottom - fontMetricsInt.top) / 2 -
                fontMetricsInt.bottom;
        switch (lineStyle) {
            case STYLE_UNDERLINE:
                lineY = measuredHeight / 2;
                for (int i = 0; i < textSize; i++) {
                    if (len > i) {
                        // The index range draws only character i, at the cell's midpoint y -
                        // charSize / 2, because textPaint centres its text.
                        canvas.drawText(textBuilder.toString(), i, i + 1, cellBounds[i].y -
                                charSize / 2, baseline, textPaint);
                    } else {
                        canvas.drawLine(cellBounds[i].x, lineY, cellBounds[i].y, lineY,
                                linePaint);
                    }
                }
                break;
            case STYLE_BOX:
                // The line sits lineWidth below the baseline, under the digits.
                lineY = baseline + lineWidth;
                for (int i = 0; i < textSize; i++) {
                    if (len > i) {
                        canvas.drawText(textBuilder.toString(), i, i + 1, cellBounds[i].y -
                                charSize / 2, baseline, textPaint);
                    }
                    canvas.drawLine(cellBounds[i].x, lineY, cellBounds[i].y, lineY, linePaint);
                }
                break;
            default:
                break;
        }
    }

    // 每一位的起止x坐标：x为起点，y为终点
    private void initPoints(int count) {
        // Cell i spans charSize with a cellWidth gap before it; with cellWidth 40 and charSize 120
        // the cells are 0-120, 160-280, 320-440 and 480-600.
        cellBounds = new PointF[count];
        for (int i = 1; i <= count; i++) {
            cellBounds[i - 1] = new PointF((i - 1) * cellWidth + (i - 1) * charSize, i * charSize +
                    cellWidth * (i - 1));
        }
    }

    /**
     * Receives the full code after each digit that key input adds or removes.
     */
    public interface OnTextChangListener {
        void onTextChanged(String text);
    }

}
