/*
 * Finds a nested form section from its id. It rebuilds the id path in the shared
 * EvidensFramework.sectionMap, then walks down from the top-level section held by the current
 * activity.
 */
package com.calsator.base;

import android.content.Context;

import com.example.casecreation.CreateCase;
import com.calsator.investigation.InvestigationActivity;
import com.calsator.section.BaseSection;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;

public class SectionResolver {
	public static BaseSection getSection(Context context, int intentSectionId) {
		EvidensFramework.sectionMap.clear();
		new DatabaseQueries(context).loadSubSectionIds(intentSectionId);
		// The last id is treated as the top-level section and each earlier id as a child of the
		// next. For [7, 4, 2], section 2 comes from the activity's map, subsections 4 and 7 follow
		// in turn, and section 7 is returned.
		ArrayList<Integer> lstSectionIds = EvidensFramework.sectionMap.get(intentSectionId);
		BaseSection section = null;
		if(context instanceof InvestigationActivity) {
			section = ((InvestigationActivity)context).pageForms.
			get(lstSectionIds.get(lstSectionIds.size() - 1));
		} else if (context instanceof CreateCase) {
			section = ((CreateCase)context).formMap.get(lstSectionIds.get(lstSectionIds.size() - 1));
		}
		for (int i = lstSectionIds.size() - 2; i >= 0; i--) {
			Logger.logInfo("SectionId", "" + lstSectionIds.get(i));
			section = section.subsections.get(lstSectionIds.get(i));
		}
		return section;
	}
}
