package com.telraria.huntsman.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * An AppBarLayout that can be collapsed and expanded from code and reports how much of it shows.
 */
public class ControllableAppBarLayout extends AppBarLayout {

    public ControllableAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void collapseToolbar(boolean animate) {
        setExpanded(false, animate);
    }

    public void expandToolbar() {
        setExpanded(true, true);
    }

    public void setOnViewVisiblePartChangeListener(ControllableBehavior.OnViewVisiblePartChangeListener listener) {
        addOnOffsetChangedListener(new ControllableBehavior(listener));
    }

    /**
     * Turns the bar's offset into its visible part: 1.0 fully expanded, 0.0 collapsed.
     */
    public static class ControllableBehavior implements OnOffsetChangedListener {

        private OnViewVisiblePartChangeListener mListener;

        public ControllableBehavior(OnViewVisiblePartChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            int range = appBarLayout.getTotalScrollRange();
            // A bar that cannot scroll always shows whole.
            mListener.onVisiblePartChange(range == 0 ? 1.0f : 1.0f + (float) verticalOffset / range);
        }

        public interface OnViewVisiblePartChangeListener {
            void onVisiblePartChange(float visibilityPart);
        }
    }
}
