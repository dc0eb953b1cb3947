/*
 * Sets CompetitionActivity's tabLayout and viewPager from the given root view, failing with a
 * message naming the field if either id is missing or has the wrong type; unbind clears both
 * fields and the stored target.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import bn.gov.egnc.jpke_smartconsumer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class CompetitionActivity_ViewBinding implements Unbinder {
  private CompetitionActivity target;

  public CompetitionActivity_ViewBinding(CompetitionActivity target, View source) {
    this.target = target;
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    target.tabLayout = null;
    target.viewPager = null;
    target = null;
  }
}
