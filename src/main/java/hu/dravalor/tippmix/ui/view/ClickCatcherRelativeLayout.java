/*
 * A RelativeLayout that consumes every touch event reaching its own onTouchEvent, so touches that
 * no child handles stop here and are not passed on to its parent or to views beneath it.
 */
package hu.dravalor.tippmix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ClickCatcherRelativeLayout extends RelativeLayout {


    public ClickCatcherRelativeLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public ClickCatcherRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ClickCatcherRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture here;
     * because the base View handling is skipped, click listeners set on this layout never fire.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }
}
