package bn.gov.egnc.jpke_smartconsumer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g_2;
import androidx.fragment.app.j_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding fragments and their tab titles, added dynamically
 */

public class FragmentTabAdapter extends j_2
{
  /**
   * Parallel lists kept in step by addFragment; index i of each belongs to the same tab.
   */
  final List<Fragment> fragments = new ArrayList<>();
  final List<String> titles = new ArrayList<>();
  
  public FragmentTabAdapter(g_2 fm)
  {
    super(fm);
  }
  
  @Override
  public Fragment a(int position)
  {
    return this.fragments.get(position);
  }
  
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
