/*
 * Backs a tabbed ViewPager with two parallel lists, fragments and titles, filled by addFragment.
 * The pager reads the page count, each page's fragment and each tab title by the same index.
 */
package bn.gov.egnc.jpke_smartconsumer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding fragments and their tab titles, added dynamically
 */

public class FragmentTabAdapter extends FragmentPagerAdapter
{
  final List<Fragment> fragments = new ArrayList<>();
  final List<String> titles = new ArrayList<>();
  
  public FragmentTabAdapter(FragmentManager fm)
  {
    super(fm);
  }
  
  @Override
  public Fragment getItem(int position)
  {
    return this.fragments.get(position);
  }
  
  /**
   * Adding to both lists in one call keeps each fragment and its title at the same index, so
   * getItem and getPageTitle agree.
   */
  public void addFragment(Fragment fragment, String title)
  {
    this.fragments.add(fragment);
    this.titles.add(title);
  }
  
  @Override
  public int getCount()
  {
    return this.fragments.size();
  }
  
  @Override
  public CharSequence getPageTitle(int position)
  {
    return this.titles.get(position);
  }
}
