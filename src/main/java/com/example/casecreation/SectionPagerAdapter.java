/*
 * Pages a map of sections, one CaseFragment per section. Page i shows the i-th section in the
 * map's insertion order. Fragments are kept so CaseFragment can reach every page when submitting.
 */
package com.example.casecreation;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calsator.section.BaseSection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SectionPagerAdapter extends FragmentPagerAdapter {

	public ArrayList<View> views = new ArrayList<View>();
	public List<CaseFragment> fragments = new ArrayList<CaseFragment>();
	LinkedHashMap<Integer, BaseSection> sections;
	List<Integer> sectionIds;

	public SectionPagerAdapter(FragmentManager fm,
			LinkedHashMap<Integer, BaseSection> sections) {
		super(fm);
		this.sections = sections;
		// Key order is copied once here; getCount still reads the live map size.
		sectionIds = new ArrayList<>(sections.keySet());
	}

	@Override
	public int getItemPosition(Object object) {
		// An object not found in views reports POSITION_NONE, which makes the pager drop and
		// recreate that page.
		int index = views.indexOf(object);
		if (index == -1)
			return POSITION_NONE;
		else
			return index;
	}

	@Override
	public Fragment getItem(int i) {
		CaseFragment lft = new CaseFragment(sections.get(sectionIds.get(i)), i);
		// The list grows once per call, in call order, so its index matches the page position only
		// when pages are created in order.
		fragments.add(lft);
			return lft;
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	/**
	 * The argument is an index into fragments, so it is valid only for pages getItem(int) has already
	 * created.
	 */
	public CaseFragment getFragment(int sectionId) {
		return fragments.get(sectionId);
	}
}
