/*
 * Feeds a ViewPager one SectionFragment per FormItem, each built with its item and index. Every
 * fragment that getItem creates is appended to the public fragments list, which getFragment reads
 * by index. A separate views list decides getItemPosition: an object found there reports its index
 * and anything else is reported as removed. insertView and appendView add to that list.
 */
package com.dorridex.generali.gallery;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.model.FormItem;
import com.dorridex.generali.fragments.SectionFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<View> views = new ArrayList<> ();
    List<FormItem> items;
    public List<SectionFragment> fragments = new ArrayList<> ();

    public SectionPagerAdapter(FragmentManager fragmentManager, List<FormItem> items) {
        super(fragmentManager);
        this.items = items;

    }

    @Override
    public Fragment getItem(int position) {

        SectionFragment sectionFragment=new SectionFragment(items.get(position),position);
        fragments.add(sectionFragment);
        return sectionFragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public SectionFragment getFragment(int position) {

        return  fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);

        // -2 tells the pager the item is no longer present
        if (index == -1)
            return -2;
        else
            return index;
    }

    /**
     * Inserts at the given index and returns it; ArrayList throws if the index exceeds the current
     * size.
     */
    public int insertView(View view, int position) {
        views.add(position, view);
        return position;
    }

    public int appendView(View view) {
        notifyDataSetChanged();
        return insertView(view, views.size());
    }

}
