/*
 * Adds a save action to a toolbar instead of a form view, and runs a save when it is tapped. At
 * index 0 a background task calls validateAndSave on the current pager page's adapter, while a
 * progress dialog is shown. Afterwards the task dismisses the dialog, shows a toast and, on
 * success, updates the tab status. Any other index hands the save to a validation task on the
 * CreateCase activity.
 */
package com.calsator.widgets;

import android.content.Context;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.example.casecreation.CreateCase;
import com.example.model.FieldDefinition;
import com.calsator.base.FieldWidget;
import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.ProgressDialogFragment;
import com.dorridex.generali.helper.ToastHelper;

import java.util.Calendar;

public class SaveWidget extends FieldWidget implements MenuItem.OnMenuItemClickListener {

    private String caseStatus;
    /**
     * Static, so it holds the most recent error across all SaveWidget instances.
     */
    private static String lastErrorMessage="";
    private Toolbar toolbar;
    private MenuItem saveMenuItem;

    /**
     * Failed preference reads are logged and construction continues.
     */
    public SaveWidget(FieldDefinition record, Context context, Toolbar toolbar, int indexOfCase) {
        this.toolbar = toolbar;
        this.caseRecord = record;
        this.index = indexOfCase;
        this.context = context;
        this.database = new DatabaseQueries(this.context);

        try {
            this.tabRefNumber = (String) getPreference(this.context.getString(R.string.uniqueIdentifier), 3);
        } catch(Exception e) {
            lastErrorMessage= ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastErrorMessage,"WidgetSave : WidgetSave : Constructor",null,"Error");
        }

        try {
            this.caseStatus = (String) getPreference(this.context.getString(R.string.caseStatus), 3);
        } catch(Exception e) {
            lastErrorMessage= ExceptionFormatter.format(e);
            EvidensFramework.logger.logEvent(lastErrorMessage,"WidgetSave :  WidgetSave : Constructor",null,"Error");
        }
        try {
            itemIndex = (int)getPreference(context.getString(R.string.nav_drawer_selected_item),1);
        }catch (Exception exception){
            EvidensFramework.logger.logEvent(exception.getMessage(),"WidgetSave",exception.getMessage(),"error");
        }

    }

    @Override
    public View createView() {
        // With no toolbar, no menu item is created.
        if (this.toolbar!= null) {
            this.toolbar.inflateMenu(R.menu.menu_section_card_save);
            this.saveMenuItem = this.toolbar.getMenu().findItem(R.id.action_section_save);
            this.saveMenuItem.setVisible(true);
            this.saveMenuItem.setOnMenuItemClickListener(this);
        }
        // itemIndex 2 hides the save action for every widget whose index is not 1.
        if(itemIndex == 2){
            if(index != 1){
                setIndex(View.GONE);
            }
        }
        // Returns null because the widget only adds a toolbar item and has no form view.
        return null;
    }

    @Override
    public void populate() {
    }

    @Override
    public void setIndex(int indexValue) {
        // Relies on saveMenuItem from createView; only View.VISIBLE shows the item, and any other
        // value hides it.
        this.saveMenuItem.setVisible( (indexValue == View.VISIBLE) ? true : false );
    }

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() ==  R.id.action_section_save) {
            // Index 0 casts context to InvestigationActivity inside SaveTask; any other index
            // casts it to CreateCase.
            if(index ==0){
                SaveTask saveTask = new SaveTask();
                saveTask.execute();
            } else {
                ((CreateCase)context).new ValidateTask(context,1,"Saving the data... ").execute(new Void[0]);
            }

        }
        // Returns true, so the click counts as handled.
        return true;
    }
    /**
     * The three steps run in order: onPreExecute shows the dialog on the UI thread, doInBackground
     * saves, onPostExecute reports the result on the UI thread.
     */
    private  class SaveTask extends AsyncTask<Void, Integer, Boolean> {
        DialogFragment progressDialog = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean completed;
            try {
                // Only the page currently shown in the view pager is validated and saved.
                int currentItem = ((InvestigationActivity)context).viewPager.getCurrentItem();
                // The result is the current page's validate-and-save, and any exception counts as
                // failure.
                completed = ((InvestigationActivity)context).pagerAdapter.getFragment(currentItem).adapter.validateAndSave();
            }catch(Exception exception){
                lastErrorMessage= ExceptionFormatter.format(exception);
                EvidensFramework.logger.logEvent(lastErrorMessage,"WidgetSave : doInBackground",null,"Error");
                completed = false;
            }
            return completed;
        }

        @Override
        protected void onPostExecute(Boolean completed) {
            super.onPostExecute(completed);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (completed) {
                long lastUpdated = Calendar.getInstance().getTimeInMillis();
                ToastHelper.showToast(context, "Save Successful");
                // Records the tab as status 2 with the current time, keyed by the tab reference
                // from the constructor.
                database.updateTabStatus(2, tabRefNumber, lastUpdated, null, null);
            } else {
                ToastHelper.showToast(context, "Save Failed");
            }
        }

        @Override
        protected void onPreExecute() {
            //this method will be running on UI thread

            super.onPreExecute();
            // The dialog cannot be dismissed by the user, so it stays until onPostExecute closes
            // it.
            FragmentTransaction transaction = (((FragmentActivity) context).getSupportFragmentManager()).beginTransaction();
            progressDialog = ProgressDialogFragment.newInstance("" + context.getResources().getString(R.string.save_in_progress));
            progressDialog.setCancelable(false);
            progressDialog.show(transaction, "Dialog");
        }
    }
}
