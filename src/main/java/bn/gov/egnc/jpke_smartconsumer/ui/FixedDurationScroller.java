package bn.gov.egnc.jpke_smartconsumer.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that makes every scroll take the same time, whatever the distance or the duration the
 * caller asks for.
 */
public class FixedDurationScroller extends Scroller {

    /** The duration that this Scroller takes to scroll a given route (milliseconds) */
    private int duration = 500;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * The four-argument form would otherwise use Scroller's default duration, so it is routed
     * through the fixed one as well.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored in favour of the fixed one
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}
