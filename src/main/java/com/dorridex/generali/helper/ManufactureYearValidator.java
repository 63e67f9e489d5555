/*
 * Validates and reads year and date values held by form fields of an InvestigationActivity,
 * reaching each field through pageCallbacks by its integer id. Every public method first resolves
 * that map from the context. When the context is another kind of activity or the id has no entry,
 * the method falls back to 0, false or no change. Labels are treated as plain year text and parsed
 * with Integer.parseInt.
 */
package com.dorridex.generali.helper;

import android.content.Context;

import com.calsator.investigation.InvestigationActivity;
import com.dorridex.generali.utils.Logger;

import java.util.Calendar;
import java.util.HashMap;

public class ManufactureYearValidator {

    public static final Integer validationCode1=22400;
    public static final Integer validationCode2=663111;
    public static final Integer validationCode3=663113;
    public static final Integer validationCode4=174559;

    private int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Builds January 1 of the given year in the default time zone, keeping the current time of day
     * because only year, month and day are set. A non-numeric year throws NumberFormatException.
     */
    private long yearStartMillis(String year) {
        int yr = Integer.parseInt(year);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, yr);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }
    public long getYearMillis(Context context, int id) {
        HashMap<Integer, InvestigationActivity.Callback2> pageCallbacks=null;

        if(context instanceof InvestigationActivity) {
            InvestigationActivity activity=(InvestigationActivity) context;
            pageCallbacks=activity.pageCallbacks;
        }
        if(pageCallbacks!=null) {
            if(pageCallbacks.get(id)!=null) {
                String label = pageCallbacks.get(id).getLabel();
                // This call is not wrapped in a try, so a non-numeric label passes the parse
                // exception up to the caller.
                return yearStartMillis(label);
            }
        }
        return 0;
    }

    public void setFieldValue(Context context, int id, String value) {
        HashMap<Integer, InvestigationActivity.Callback2> pageCallbacks=null;

        if(context instanceof InvestigationActivity) {
            InvestigationActivity activity=(InvestigationActivity) context;
            pageCallbacks=activity.pageCallbacks;
        }
        if(pageCallbacks!=null) {
            if(pageCallbacks.get(id)!=null) {
                // Only a field that already has text is overwritten; an empty label stays empty.
                if(!pageCallbacks.get(id).getLabel().isEmpty())
                    pageCallbacks.get(id).setLabel(value);
            }
        }
    }

    public boolean isManufactureYearValid(Context context, int targetId, int id)
    {
    	try {
            HashMap<Integer, InvestigationActivity.Callback2> pageCallbacks = null;
            if (context instanceof InvestigationActivity) {
                InvestigationActivity activity = (InvestigationActivity) context;
                pageCallbacks = activity.pageCallbacks;
            }
            if (pageCallbacks != null) {
                if (pageCallbacks.get(id) != null) {
                    // A label of "2015" passes when the current year is 2015 or later. An empty
                    // label or a later year fails, and non-numeric text fails through an exception
                    // caught below.
                    if (!pageCallbacks.get(id).getLabel().isEmpty()
                            && Integer.parseInt(pageCallbacks.get(id).getLabel()) <= currentYear()) {
                        return true;
                    } else {
                        String message = "Manufacture year is incorrect.";
                        // The message goes into the targetId field. If targetId has no entry, get
                        // returns null, the call throws, and the catch below logs it and returns
                        // false.
                        pageCallbacks.get(targetId).setLabel(message);
                    }
                }
            }
        }catch (Exception ex){
            Logger.logException(ex);
        }
        return false;
    }

    public boolean isDateNotBefore(String enteredDate, Context context, int id)
    {
        try {
            HashMap<Integer, InvestigationActivity.Callback2> pageCallbacks = null;
            if (context instanceof InvestigationActivity) {
                InvestigationActivity activity = (InvestigationActivity) context;
                pageCallbacks = activity.pageCallbacks;
            }
            if (pageCallbacks != null) {
                if (pageCallbacks.get(id) != null) {
                    String year = pageCallbacks.get(id).getLabel();
                    // Only a value with exactly three "-"-separated parts is checked, and its
                    // third part is read as the year. For example, "15-06-2018" against a label of
                    // "2015" gives 2018 >= 2015, so the result is true. Any other part count
                    // returns false.
                    String[] splitData=enteredDate.split("-");
                    if(splitData.length==3) {
                        int yr=Integer.parseInt(splitData[2]);
                        int manufactureYear=Integer.parseInt(year);
                        return (yr>=manufactureYear);
                    }
                }
            }
        }catch (Exception ex){
            Logger.logException(ex);
        }
        return false;
    }
}
