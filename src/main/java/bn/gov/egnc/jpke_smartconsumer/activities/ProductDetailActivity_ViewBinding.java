/*
 * Connects ProductDetailActivity to its views. The constructor finds the sorting text view and the
 * sort layout under the given root, stores them in the activity's fields and sends clicks on the
 * layout to the activity's onClick through a debouncing listener. unbind clears those fields and
 * removes the listener.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bn.gov.egnc.jpke_smartconsumer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProductDetailActivity_ViewBinding implements Unbinder {
  private ProductDetailActivity target;
  /**
   * Kept so that unbind can remove its click listener.
   */
  private View sortLayoutView;

  public ProductDetailActivity_ViewBinding(ProductDetailActivity target, View source) {
    this.target = target;
    target.sorting = Utils.findRequiredViewAsType(source, R.id.sorting, "field 'sorting'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.sort_layout, "field 'sort_layout' and method 'onClick'");
    target.sort_layout = Utils.castView(view, R.id.sort_layout, "field 'sort_layout'", LinearLayout.class);
    sortLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      } });
  }

  @Override
  public void unbind() {
    target.sorting = null;
    target.sort_layout = null;
    target = null;
    sortLayoutView.setOnClickListener(null);
    sortLayoutView = null;
  }
}
