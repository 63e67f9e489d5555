/*
 * Defines the life cycle of a form section. bindToolbar stores the toolbar and loads fields, then
 * subsections. bindContainer stores the layout and adds field views, then subsection views.
 * Subclasses fill the fields and subsections maps keyed by id, so bindToolbar has to run before
 * bindContainer, or there is nothing to add.
 */
package com.calsator.section;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.example.model.CaseEntry;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.database.DatabaseQueries;

import java.util.LinkedHashMap;

/**
 * A form section: loads its field widgets and nested subsections, adds their views to a container
 * and validates and saves them.
 */
public abstract class BaseSection {
    public DatabaseQueries dataHelper;
    public Context context;
    public LinkedHashMap<Integer,BaseSection> subsections;
    public LinkedHashMap<Integer , FieldWidget> fields;
    public CaseEntry formData;
    protected Toolbar toolbar;
    protected LinearLayout container;
    public int selectedItem;

    protected abstract void loadFields();
    protected abstract void loadSubsections();
    protected abstract void addFieldViews();
    protected abstract void addSubsectionViews();
    public abstract boolean isValid();
    protected abstract boolean saveFields();

    public final void bindContainer(LinearLayout layout){
        this.container=layout;
        addFieldViews();
        addSubsectionViews();
    }

    public final void bindToolbar(Toolbar toolbar){
        this.toolbar=toolbar;
        loadFields();
        loadSubsections();
    }

    public final boolean validateAndSave(){
        // The && short-circuits, so saveFields runs only after isValid returns true.
        return isValid()&&saveFields();
    }

}
