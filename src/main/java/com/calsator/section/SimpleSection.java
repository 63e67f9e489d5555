/*
 * Builds a form section from database configuration. loadFields reads field configs and turns each
 * into a FieldDefinition and a widget: header-section mappings when formData.isActive(), section
 * mappings otherwise. loadSubsections creates a nested section for each mapped subsection. Both
 * LinkedHashMaps keep load order, and that order is copied into fieldOrder and subsectionOrder,
 * which every later loop indexes by position. addSubsectionViews binds each subsection in turn, so
 * nesting works at any depth. isValid checks every field, and saveFields asks every field and
 * every subsection to write itself.
 */
package com.calsator.section;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.example.model.CaseEntry;
import com.example.model.FieldConfig;
import com.example.model.FieldDefinition;
import com.example.model.SectionRecord;
import com.calsator.base.FieldWidget;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.factory.FieldWidgetFactory;
import com.dorridex.generali.factory.WidgetFactory;
import com.dorridex.generali.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Section that reads its fields from survey or section configuration, depending on
 * formData.isActive().
 */
public class SimpleSection extends BaseSection{
    private WidgetFactory subsectionFactory;
    List<Integer> subsectionOrder;
    List<Integer> fieldOrder;
    /**
     * Static, so all instances share it; it holds the most recent formatted exception text from
     * addFieldViews.
     */
    private static String errorMessage="";
    public SimpleSection(Context context,CaseEntry rec){
        this.context=context;
        this.formData=rec;
        subsectionFactory=new WidgetFactory(context);
        dataHelper=new DatabaseQueries(context);
        fields=new LinkedHashMap<>();
        subsections=new LinkedHashMap<>();

    }

    /**
     * Copies every attribute of the config into a new FieldDefinition. As a side effect, any field
     * of type ActionSave records its id in selectedItem.
     */
    private FieldDefinition buildField(FieldConfig cr){
        FieldDefinition nf=new FieldDefinition();
        nf.setFieldId(cr.getFieldId());
        nf.setLabel(cr.getLabel());
        nf.setFieldType(cr.getFieldType());
        nf.setMandatory(cr.isMandatory());
        nf.setHint(cr.getHint());
        nf.setHidden(cr.isHidden());
        nf.setErrorMessage(cr.getErrorMessage());
        nf.setFormId(cr.getFormId());
        nf.setReadOnly(cr.isReadOnly());
        nf.setSectionId(cr.getSectionId());
        nf.setHeader(cr.isHeader());
        nf.setDefaultValue(cr.getDefaultValue());
        nf.setActive(cr.isActive());
        nf.setDisplayOrder(cr.getDisplayOrder());
        // If several ActionSave fields are loaded, the last one in load order wins.
        if (cr.getFieldType().contentEquals("ActionSave")) {
            selectedItem = cr.getFieldId();
        }
        return nf;
    }

    /**
     * Casts context to Activity and posts to its UI thread, so this can be called from any thread.
     * The message is the please_fill string followed by the quoted label.
     */
    private void showRequiredDialog(final String label){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.please_fill) +
                        " \"" + label + "\"");
                builder.setPositiveButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });
    }


    @Override
    protected void loadFields() {
        List<FieldConfig> _records;
        FieldWidgetFactory factory;
        // Active entries use the header map and pass mode 1 to the factory. Others use the section
        // map and pass mode 0.
        if (formData.isActive()){
            _records=dataHelper.getHeaderSectionFieldMap(formData.getId());
            factory=new FieldWidgetFactory(context, 1,toolbar,formData.getStatus());
        }
        else{
            _records=dataHelper.getAllMappedFieldsForSection(formData.getId());
            factory=new FieldWidgetFactory(context, 0,toolbar,formData.getStatus());
        }
        for (FieldConfig r:_records){
            FieldDefinition f2=buildField(r);
            FieldWidget b=factory.createField(f2);
            // A repeated field id replaces the earlier widget but keeps its original position,
            // because LinkedHashMap re-insertion does not change order.
            fields.put(f2.getFieldId(),b);
        }
        fieldOrder=new ArrayList<>(fields.keySet());
    }

    @Override
    protected void loadSubsections() {
        List<SectionRecord> subSectionRecords=dataHelper.getSubSectionMappings(formData.getId());
        for (SectionRecord r:subSectionRecords){
            List<CaseEntry> temp=dataHelper.getSectionUsingSectionId(r.getSubSectionId());
            // Subsections with no matching section entry are skipped. Only the first match is
            // used, keyed by that entry's id.
            if (temp!=null&&temp.size()>0) {
                BaseSection b = subsectionFactory.createWidget(temp.get(0));
                subsections.put(temp.get(0).getId(), b);
            }
        }
        subsectionOrder=new ArrayList<>(subsections.keySet());
    }

    @Override
    protected void addFieldViews() {
        // Each field is wrapped on its own, so a field whose view throws is logged and the
        // remaining fields are still added.
        for ( int i = 0;i < fields.size();i++ ) {
            try {
                if (fields.get( fieldOrder.get( i ) ) != null) {
                    container.addView( fields.get( fieldOrder.get( i ) ).createView() );
                }
            } catch (Exception e) {
                Logger.logException( e );
                errorMessage = ExceptionFormatter.format( e );
                EvidensFramework.logger.logEvent( errorMessage ,"SimpleSection : addFields", null,  "Error" );
            }
        }
        // Saved values are loaded only for non-active entries, and only after every view exists,
        // since populate writes into those views.
        if (!formData.isActive()) {
            for (int i = 0; i < fields.size(); i++) {
                try {
                    if (fields.get(fieldOrder.get(i)) != null) {
                        fields.get(fieldOrder.get(i)).populate();
                    }
                } catch (Exception e) {
                    errorMessage = ExceptionFormatter.format( e );
                    EvidensFramework.logger.logEvent( errorMessage ,"SimpleSection : addFields", null,  "Error" );
                }
            }

        }
    }

    @Override
    protected void addSubsectionViews() {

       // For each subsection, a template layout is added to this container first. The subsection
       // then loads its own fields through bindToolbar and adds its views into that template
       // through bindContainer.
       LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i=0;i<subsections.size();i++){
            LinearLayout tr=(LinearLayout)inflater.inflate(R.layout.template_subsection,null);

            container.addView(tr);
            subsections.get(subsectionOrder.get(i)).bindToolbar(toolbar);
            subsections.get(subsectionOrder.get(i)).bindContainer(tr);
        }
    }

    @Override
    public boolean isValid() {
        // Every field is checked even after one fails, so each widget can mark its own error. The
        // dialog appears only for the first empty field. A field that throws is logged and counted
        // as valid.
        boolean isValid=true;
        for (int i=0;i<fields.size();i++){
            try {
                if(!(fields.get(fieldOrder.get(i))).hasValue()) {
                    Logger.logInfo("Field Lable Valida=>  ",""+fields.get(fieldOrder.get(i)).caseRecord.getLabel());
                    if (isValid){
                        showRequiredDialog((fields.get(fieldOrder.get(i))).caseRecord.getLabel());
                    }
                    isValid = false;
                }
            }
            catch(Exception e){
                Logger.logException(e);
            }
        }
        return isValid;
    }

    @Override
    protected boolean saveFields() {
        // Calls isRequired on each widget; the shown widgets write their value there and return
        // whether the write worked. One failure sets isSaved to false but the remaining fields are
        // still written. Widgets without a caseRecord are skipped.
        boolean isSaved=true;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(fieldOrder.get(i)) != null) {
                if (fields.get(fieldOrder.get(i)).caseRecord != null) {
                    if (!fields.get( fieldOrder.get( i ) ).isRequired()) {
                        Logger.logInfo( "Field Lable=>  ", "" + fields.get( fieldOrder.get( i ) ).caseRecord.getLabel() );
                        isSaved = false;
                    } else {
                        Logger.logWarning( "SAVE!!", "Field " + fields.get( fieldOrder.get( i ) ).caseRecord.getLabel() + "Saved!!" );
                    }
                }
            }
        }

            // Each subsection validates and saves itself, and one that fails either step makes the
            // whole save report false.
            for ( int i=0;i < subsections.size();i++ ) {
                if (!subsections.get( subsectionOrder.get( i ) ).validateAndSave())
                    isSaved = false;

            }

            return isSaved;
    }
}
