package com.dorridex.generali.helper;

import android.content.Context;
import android.view.View;

import com.example.model.DependencyDetail;
import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.calsator.base.SectionResolver;
import com.calsator.section.BaseSection;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;

import java.util.List;

/**
 * Shows the fields that depend on the chosen option of a choice field and hides the fields that
 * depend on its other options (tableFieldDependency). With a view, the dependent fields are found
 * in it by their control-type tag; without one, through the section that holds their widget.
 */
public class CheckedChangeHelper {
    Context context;
    FieldDefinition field;
    View view;
    DatabaseQueries database;

    public CheckedChangeHelper(Context context, FieldDefinition field) {
        this(context, field, null);
    }

    public CheckedChangeHelper(Context context, FieldDefinition field, View view) {
        this.context = context;
        this.field = field;
        this.view = view;
        this.database = new DatabaseQueries(context);
    }

    /**
     * One option chosen (radio group, spinner): its dependents are shown, the rest hidden.
     */
    public void applySelection(int selectedId) {
        setVisibility(database.getAllDependencyDetails(field, selectedId), View.GONE);
        setVisibility(database.getDependencyDetails(field, selectedId), View.VISIBLE);
    }

    /**
     * One option of a check box group ticked or cleared: only its own dependents change.
     */
    public void handleChange(int optionId, boolean isChecked) {
        setVisibility(database.getDependencyDetails(field, optionId), isChecked ? View.VISIBLE : View.GONE);
    }

    private void setVisibility(List<DependencyDetail> details, int visibility) {
        if (details == null) {
            return;
        }
        for (DependencyDetail detail : details) {
            try {
                if (view != null) {
                    List<FieldDefinition> fields = database.getFieldsById(detail.getFieldId());
                    if (fields != null && fields.size() > 0) {
                        View target = view.findViewWithTag(ControlTypeRegistry.getControlPrefix(fields.get(0).getFieldType()) + detail.getFieldId());
                        if (target != null) {
                            target.setVisibility(visibility);
                        }
                    }
                } else {
                    BaseSection section = SectionResolver.getSection(context, detail.getSectionId());
                    FieldWidget widget = section != null ? section.fields.get(detail.getFieldId()) : null;
                    if (widget != null) {
                        widget.setIndex(visibility);
                    }
                }
            } catch (Exception e) {
                EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), "CheckedChangeHelper : setVisibility", null, "Error");
            }
        }
    }
}
