/*
 * Shows three tabs in a ViewPager, each a new PageOneFragment with its own title. ButterKnife.bind
 * runs after setContentView, so the annotated fields are looked up in the inflated layout.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.adapter.FragmentTabAdapter;
import bn.gov.egnc.jpke_smartconsumer.fragments.PageOneFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

public class CompetitionActivity extends AppCompatActivity {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    FragmentTabAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);
        ButterKnife.bind(this);

        getSupportActionBar().setTitle(getString(R.string.competition));

        // All three pages are added before the adapter is attached; setupWithViewPager then builds
        // one tab per page, labelled with the title passed to addFragment.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new PageOneFragment(), "About");
        pagerAdapter.addFragment(new PageOneFragment(), "FAQ");
        pagerAdapter.addFragment(new PageOneFragment(), "CompetitionActivity");

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
