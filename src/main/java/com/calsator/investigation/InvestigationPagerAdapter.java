/*
 * Serves the section views to the ViewPager as one InvestigationFragment per map entry, in the
 * map's insertion order. getItem builds a fresh fragment for position i from the i-th key and
 * appends it to fragments, which getFragment then reads by index.
 */
package com.calsator.investigation;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calsator.section.BaseSection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class InvestigationPagerAdapter extends FragmentStatePagerAdapter {

    LinkedHashMap<Integer, BaseSection> pageData;
    List<Integer> keys;
    Context context;

    public List<InvestigationFragment> fragments = new ArrayList<>();

    public InvestigationPagerAdapter(FragmentManager fm,LinkedHashMap<Integer, BaseSection> pageData, Context context) {
        super(fm);
        this.pageData = pageData;
        this.context = context;
        keys = new ArrayList(pageData.keySet());
    }

    @Override
    public Fragment getItem(int i) {
        InvestigationFragment cs = new InvestigationFragment();
        cs.setAdapter(pageData.get(keys.get(i)),i);
        // Appended in creation order, so a list index matches a pager position only while pages
        // are created in order, once each.
        fragments.add(cs);
        return cs;
    }

    @Override
    public int getCount() {
        return pageData.size();
    }

    public InvestigationFragment getFragment(int position) {
        return fragments.get(position);
    }

}
