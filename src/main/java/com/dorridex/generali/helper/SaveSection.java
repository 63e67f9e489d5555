/*
 * Saves the widget values of every tab that belongs to a section and to all sections nested under
 * it. updateData takes the tab container from the held view and gathers tab ids from the section's
 * images and its direct subsections' images. Through the recursive getDescendantSubsections it
 * also gathers the images of deeper sections, then validates and persists each field in order.
 * Both methods log failures through EvidensFramework.logger and return an empty list or false
 * instead of throwing. With the no-argument constructor, view and section stay null and updateData
 * returns false.
 */
package com.dorridex.generali.helper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.example.model.CaseEntry;
import com.example.model.EntryRef;
import com.example.model.FieldDefinition;
import com.example.model.SectionRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * SaveSection is responsible for saving all the tabs in a section
 */
public class SaveSection {
    View view;
    CaseEntry section;
    Context context;
    /**
     * Holds the text of the most recently logged exception.
     */
    private String errorMessage = "";

    /* Default local constructor */
    public SaveSection() {
    }

    /**
     * Creates a new instance of SaveSection
     *
     * @param vw      the reference view
     * @param section the section entry
     * @param context the source context
     */
    public SaveSection(View vw, CaseEntry section, Context context) {
        this.view = vw;
        this.section = section;
        this.context = context;
    }

    /**
     * Collects the tab ids of all sections nested below the given section.
     *
     * @param sectionId the parent section id
     * @return the collected tab ids
     */
    public List<Integer> getDescendantSubsections(int sectionId) {
        // Tab ids here are the field ids of each descendant section's images; the images of the
        // given section itself are not included.
        List<Integer> descendantSubsectionList = new ArrayList<>();
        try {
            DatabaseQueries databaseQueries = new DatabaseQueries(context);
            List<EntryRef> imageList = null;
            List<Integer> nestedSubSectionIdList = new ArrayList<>();
            List<Integer> subSectionIdList = new ArrayList<>();
            List<SectionRecord> sectionList = new ArrayList<>();
            sectionList = databaseQueries.getSubSectionMappings(sectionId);
            if (sectionList != null && sectionList.size() > 0) {
                for (SectionRecord rel : sectionList) {
                    // Direct children of sectionId.
                    subSectionIdList.add(rel.getSubSectionId());
                }
            }

            for (int section : subSectionIdList) {
                // This child's images go in first, followed by anything found deeper below it.
                imageList = databaseQueries.getImagesOfSection(section);
                if (imageList != null && imageList.size() > 0) {
                    for (EntryRef ent : imageList) {
                        descendantSubsectionList.add(ent.getFieldId());
                    }
                }


                if (sectionList != null) {
                    sectionList.clear();
                }
                sectionList = databaseQueries.getSubSectionMappings(section);
                if (sectionList != null && sectionList.size() > 0) {
                    for (SectionRecord rel : sectionList) {
                        nestedSubSectionIdList.add(rel.getSubSectionId());
                    }
                }
                // nestedSubSectionIdList is never cleared between children, so once any child has
                // subsections every later child is recursed into too. A childless child then adds
                // nothing from the recursion. The mappings must form a tree, because a cycle would
                // recurse without end.
                if (nestedSubSectionIdList.size() > 0) {
                    // Example: section 1 has child 2, and child 2 has child 3 holding image field
                    // 7. The call for 1 adds 2's images, then the recursion for 2 adds 7. A tab
                    // reachable along two paths is added once per path.
                    descendantSubsectionList.addAll(getDescendantSubsections(section));
                }
            }
        } catch (Exception e) {
            // Ids collected before the exception are still returned.
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "SaveSection : getDescendentSubsection", null, "Error");
        }
        return descendantSubsectionList;
    }

    /**
     * Update the local data with for the currently selected subsection
     *
     * @return success status
     */
    public boolean updateData() {

        try {
            // A null view or section, or an exception, gives false without saving anything.
            if (view != null) {
                LinearLayout tabContainer = (LinearLayout) view
                        .findViewById(R.id.tabcontainer);
                if (section != null) {
                    boolean save = false;
                    List<Integer> tabIdList = new ArrayList<>();
                    try {
                        DatabaseQueries databaseQueries = new DatabaseQueries(context);
                        // Tab id order: the section's own images first, then for each direct
                        // subsection its images followed by all of its deeper descendants.
                        List<EntryRef> imageList = databaseQueries.getImagesOfSection(section.getId());
                        if (imageList != null && imageList.size() > 0) {
                            for (EntryRef ent : imageList) {
                                tabIdList.add(ent.getFieldId());
                            }
                        }
                        List<Integer> subSectionIdList = new ArrayList<>();
                        List<SectionRecord> subSectionIds = databaseQueries.getSubSectionMappings(section.getId());
                        if (subSectionIds != null && subSectionIds.size() > 0) {
                            for (SectionRecord subSectionId : subSectionIds) {
                                subSectionIdList.add(subSectionId.getSubSectionId());
                            }
                        }
                        for (int subSectionId : subSectionIdList) {
                            imageList = databaseQueries.getImagesOfSection(subSectionId);
                            if (imageList != null && imageList.size() > 0) {
                                for (EntryRef ent : imageList) {
                                    tabIdList.add(ent.getFieldId());
                                }
                            }
                            tabIdList.addAll(getDescendantSubsections(subSectionId));
                        }
                        save = false;

                        for (int i = 0; i < tabIdList.size(); i++) {
                            // Each tab is handled in its own try, so an exception is logged and
                            // the loop moves to the next tab. This includes a tab with no field
                            // definition, whose null field throws.
                            try {
                                List<FieldDefinition> fields = new ArrayList<>();
                                // Only the first definition returned for the id is used.
                                fields = new DatabaseQueries(context).getFieldsById(tabIdList.get(i));
                                FieldDefinition field = null;
                                if (fields != null && fields.size() > 0) {
                                    field = fields.get(0);
                                }
                                if (field.isMandatory()) {
                                    FieldValidators validator = new FieldValidators(context);
                                    boolean valid = validator.validateField(
                                            tabContainer, field,
                                            null);
                                    if (valid) {
                                        // A true result from validateField stops the loop at once
                                        // and returns false. Tabs already persisted stay saved and
                                        // the remaining ones are not persisted.
                                        return false;
                                    } else {
                                        new ResponseSaver(context).persistWidget(field,
                                                tabContainer);
                                    }
                                } else {
                                    new ResponseSaver(context).persistWidget(field, tabContainer);
                                }
                                // save becomes true once any tab is persisted without an
                                // exception, so the method returns true even if later tabs fail;
                                // an empty tab list returns false.
                                save = true;
                            }catch (Exception exServerity) {
                                // log the exception and stack trace.
                                Logger.logException(exServerity);

                            }
                        }
                        return save;
                    } catch (Exception e) {
                        errorMessage = ExceptionFormatter.format(e);
                        EvidensFramework.logger.logEvent(errorMessage, "SaveSection : updateData", null, "Error");
                    }
                }
            }
        } catch (Exception e) {
            errorMessage = ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(errorMessage, "SaveSection : updateData", null, "Error");
        }
        return false;
    }
}
