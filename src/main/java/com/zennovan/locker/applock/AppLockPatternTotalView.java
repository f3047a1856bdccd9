/*
 * A finished drawing reaches onPatternDrawn only when the finger lifts. The grid turns the joined
 * cells into a digit string and clears itself first. onPatternDrawn then decides whether to
 * refuse, reject or report the pattern. Theme setters only recolour the grid's paint and the tip
 * text, so they can be called at any time.
 */
package com.zennovan.locker.applock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.ScreenUtils;

import java.util.ArrayList;

/**
 * A tip line over a 3x3 pattern grid. A pattern is the dots it joins, numbered 1 to 9 row by row ("1235").
 * With a password set, a pattern of 4 dots or more is checked; five wrong tries in a row report
 * onAttemptsExceeded, and no pattern is taken while its listener reports a lockout. With no password set,
 * the pattern is only reported through onInputChanged.
 */
public class AppLockPatternTotalView extends LinearLayout {
    /**
     * A shorter pattern only gets a tip; it is neither reported nor counted as a wrong try.
     */
    private static final int MIN_DOTS = 4;
    private static final int MAX_WRONG_TRIES = 5;
    /**
     * Indexed by theme id; setStyleByThemeId sends any id outside 0 to 3 to index 0.
     */
    private static final int[] LINE_COLORS = {Color.WHITE, Color.WHITE, Color.rgb(79, 195, 247), Color.rgb(255, 183, 77)};
    private static final int[] TIP_COLORS = {Color.WHITE, Color.WHITE, Color.rgb(179, 229, 252), Color.rgb(255, 224, 178)};

    TextView tipView;
    private PatternGridView gridView;
    private String validatePassword;
    private OnPasswordListener listener;
    /**
     * Counts failed checks in a row; a match resets it, and so does reaching MAX_WRONG_TRIES.
     */
    private int wrongTries = 0;

    public AppLockPatternTotalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(16);
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(R.string.draw_password);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 40)));

        // The grid is square, so cells laid out from its width and height are square too.
        int size = ScreenUtils.dpToPx(context, 270);
        gridView = new PatternGridView(context);
        addView(gridView, new LayoutParams(size, size));
    }

    public void setStyleByThemeId(int themeId) {
        // Example: themeId 7 or -1 both give index 0, so the line colour is white.
        gridView.paint.setColor(LINE_COLORS[themeId >= 0 && themeId < LINE_COLORS.length ? themeId : 0]);
        gridView.invalidate();
    }

    public void setTipsColorByThemeId(int themeId) {
        tipView.setTextColor(TIP_COLORS[themeId >= 0 && themeId < TIP_COLORS.length ? themeId : 0]);
    }

    public void setValidatePassWord(String password) {
        validatePassword = password;
    }

    public void setListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * The order matters. The lockout test comes first, so nothing is counted while locked out. The
     * length test comes next, so short patterns never count as wrong. With no password set,
     * patterns of four dots or more go to onInputChanged unchecked.
     */
    private void onPatternDrawn(String pattern) {
        boolean checking = !TextUtils.isEmpty(validatePassword);
        if (checking && listener != null && listener.isLockedOut()) {
            return;
        }
        if (pattern.length() < MIN_DOTS) {
            showTip(getResources().getString(R.string.pattern_too_short));
            return;
        }
        if (!checking) {
            if (listener != null) {
                listener.onInputChanged(pattern);
            }
            return;
        }
        // The comparison is exact string equality, so "1235" does not match "5321": the order in
        // which dots are joined counts.
        boolean match = pattern.equals(validatePassword);
        if (match) {
            wrongTries = 0;
        } else {
            wrongTries++;
            showTip(getResources().getString(R.string.wrong_pattern));
        }
        // onPasswordChecked is sent before onAttemptsExceeded, so a listener sees the fifth
        // failure first and only then the lockout.
        if (listener != null) {
            listener.onPasswordChecked(match);
        }
        // Example: four misses leave wrongTries at 4. A fifth makes it 5, so it is reset to 0 and
        // onAttemptsExceeded fires. Any match before that resets the count to 0.
        if (!match && wrongTries >= MAX_WRONG_TRIES) {
            wrongTries = 0;
            if (listener != null) {
                listener.onAttemptsExceeded();
            }
        }
    }

    /**
     * The tip is shown in the view and also sent to the listener, so a host can show it elsewhere.
     */
    private void showTip(String tip) {
        tipView.setText(tip);
        if (listener != null) {
            listener.onTipChanged(tip);
        }
    }

    public interface OnPasswordListener {
        void onPasswordChecked(boolean match);

        void onTipChanged(String tip);

        void onAttemptsExceeded();

        /** True while input is refused; only the app lock's lockout refuses it. */
        default boolean isLockedOut() {
            return false;
        }

        /** A pattern drawn while no password is set. */
        default void onInputChanged(String pattern) {
        }
    }

    /**
     * The grid: the finger joins the dots it passes near; lifting it ends the pattern.
     */
    class PatternGridView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ArrayList<Integer> cells = new ArrayList<>();
        private float touchX;
        private float touchY;

        PatternGridView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
        }

        private float centerX(int cell) {
            // Cells 0 to 8 run row by row, and the column is cell % 3. Example: width 300, cell 4
            // gives (1 + 0.5) * 100 = 150.
            return (cell % 3 + 0.5f) * getWidth() / 3f;
        }

        private float centerY(int cell) {
            // The row is cell / 3. Example: height 300, cell 7 gives row 2 and (2 + 0.5) * 100 =
            // 250.
            return (cell / 3 + 0.5f) * getHeight() / 3f;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Kept so onDraw can draw the trailing line from the last joined dot to the finger.
            touchX = event.getX();
            touchY = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // There is no break here: ACTION_DOWN clears the old pattern and then falls
                    // into the MOVE hit test, so the dot first touched joins at once.
                    cells.clear();
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < 9; i++) {
                        // A dot joins when the finger comes within width/8 of its centre (37.5 px
                        // at width 300). Each dot joins at most once, in the order it was reached.
                        // Dots the finger skips over are not added.
                        if (!cells.contains(i) && Math.hypot(touchX - centerX(i), touchY - centerY(i)) < getWidth() / 8f) {
                            cells.add(i);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    StringBuilder pattern = new StringBuilder();
                    for (int cell : cells) {
                        // Cells 0 to 8 become digits 1 to 9. Example: cells 0, 1, 2, 4 give
                        // "1235".
                        pattern.append(cell + 1);
                    }
                    // The grid is cleared before the callback, so it is already empty when the
                    // result is handled.
                    cells.clear();
                    onPatternDrawn(pattern.toString());
                    break;
                // Any other action, such as ACTION_CANCEL, drops the pattern without reporting it.
                default:
                    cells.clear();
                    break;
            }
            invalidate();
            // Returning true keeps the MOVE and UP events coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Example: width 300 gives radius 16.7 and stroke 5.6.
            float radius = getWidth() / 18f;
            paint.setStrokeWidth(radius / 3);
            for (int i = 0; i < 9; i++) {
                // Joined dots are filled; the others are drawn as outlines.
                paint.setStyle(cells.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(centerX(i), centerY(i), radius, paint);
            }
            for (int i = 0; i < cells.size(); i++) {
                // The last segment goes to the finger. After ACTION_UP the list is empty, so no
                // lines are drawn.
                float toX = i + 1 < cells.size() ? centerX(cells.get(i + 1)) : touchX;
                float toY = i + 1 < cells.size() ? centerY(cells.get(i + 1)) : touchY;
                canvas.drawLine(centerX(cells.get(i)), centerY(cells.get(i)), toX, toY, paint);
            }
        }
    }
}
