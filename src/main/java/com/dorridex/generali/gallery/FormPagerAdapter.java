/*
 * Feeds a ViewPager one TabFragment per CaseEntry, each built with its entry and index.
 * instantiateItem records whichever fragment the pager actually uses at each index in pages, so
 * getPage can hand callers the live fragment, or null for an index not yet instantiated.
 */
package com.dorridex.generali.gallery;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.model.CaseEntry;
import com.dorridex.generali.fragments.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class FormPagerAdapter extends FragmentPagerAdapter {

    public List<TabFragment> pages =  new ArrayList<> ();
    public List<CaseEntry> items =   new ArrayList<> ();
    Context context;

    public FormPagerAdapter(FragmentManager fragmentManager, List<CaseEntry> items,Context context) {
        super(fragmentManager);
        this.items = items;
        this.context=context;

    }

    @Override
    public Fragment getItem(int position) {
        TabFragment tabFragment=new TabFragment(items.get(position),position);
        // pages is filled by pager index in instantiateItem, which also covers restored fragments.
        return tabFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // Pads with nulls so set works when positions arrive out of order, e.g. an empty list and
        // position 2 gives three nulls, then index 2 is filled.
        while (pages.size() <= position) {
            pages.add(null);
        }
        pages.set(position, (TabFragment) item);
        return item;
    }

    @Override
    public int getCount() {
        return items.size();
    }
    public TabFragment getPage(int position) {
        return  position < pages.size() ? pages.get(position) : null;
    }
}
