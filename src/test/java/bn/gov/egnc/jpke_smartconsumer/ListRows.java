/*
 * A test helper that measures and lays out a RecyclerView in a fixed 720 by 4000 pixel frame, lets
 * the main looper run, and turns each attached row into one string of its visible, non-empty texts
 * joined by " | ". texts runs layout and then collect on each child. find searches those strings
 * and returns the child at the same index, so it relies on getChildAt order matching the returned
 * list. rebound skips layout and drives the adapter directly to copy how the list reuses a holder.
 */
package bn.gov.egnc.jpke_smartconsumer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reads and finds the rows a RecyclerView shows, laid out on a phone-sized screen. */
final class ListRows {
    private ListRows() {
    }

    /** Lays the list out and lets its add and remove animations finish. */
    private static void layout(RecyclerView list) {
        // A second measure and layout after the first idle picks up changes that were posted while
        // the looper ran, so the children show their settled state.
        for (int pass = 0; pass < 2; pass++) {
            // The EXACTLY specs fix the size. Only rows that fit within 4000 pixels become
            // children, and rows below that are never read.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The texts of each shown row, joined by " | ". */
    static List<String> texts(RecyclerView list) {
        layout(list);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, and index i of the result matches getChildAt(i), which
        // find depends on.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(textsOf(list.getChildAt(i)));
        return rows;
    }

    /** The shown texts of one view and its children, joined by " | ". */
    static String textsOf(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    /** The row holding a shown text equal to the given one. */
    static View find(RecyclerView list, String text) {
        List<String> rows = texts(list);
        for (int i = 0; i < rows.size(); i++) {
            // The separator padding makes the match whole-text. For example, " | G | Groceries | "
            // contains " | Groceries | ", but " | Fragrant Rice 10kg | " does not contain " | Rice
            // | ".
            if ((" | " + rows.get(i) + " | ").contains(" | " + text + " | ")) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + " in " + rows);
    }

    /** The view of one row holder bound to the given positions in turn, as the list reuses it. */
    @SuppressWarnings("unchecked")
    static View rebound(RecyclerView list, int... positions) {
        // The unchecked cast lets bindViewHolder accept the plain ViewHolder that createViewHolder
        // returns.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One holder is made with the type of the first position, and every later position is
        // bound into it, so leftovers from earlier binds stay visible. positions must not be
        // empty.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Walks the tree depth first, text before children. A view that is not VISIBLE is skipped
     * along with its whole subtree, and empty TextViews add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
