package com.dorridex.generali.utils;

import android.content.ContentValues;
import android.content.Context;

import com.example.model.CaseRecord;
import com.example.model.Transaction;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.database.DbSchema;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;

/**
 * Works out a turnaround status for each case from the hours elapsed since it was received. All
 * state is static and shared. updateTatStatus sets targetHours, the office-hour calendars and
 * recordCalendar before creating each instance, and the constructor and methods read them. The
 * order of those steps therefore matters, and calls must not interleave.
 */
public class TatCalculator {

    public static final String tag = "t";

    public static Calendar recordCalendar;
    public static final Calendar startCalendar = Calendar.getInstance();
    public static final Calendar endCalendar = Calendar.getInstance();
    public static final Calendar nextDayCalendar = Calendar.getInstance();
    public static final Calendar scratchCalendar = Calendar.getInstance();
    public static int targetHours = 0;
    public static long overnightHours = 0;
    public static long workdayHours = 0;

    /**
     * Derives the working-day length and the next opening time from startCalendar and endCalendar,
     * so those must be set first. With 9:00 and 18:00, workdayHours is 9 and nextDayCalendar is
     * 9:00 on the following day.
     */
    public TatCalculator() {
        nextDayCalendar.setTimeInMillis(System.currentTimeMillis());
        nextDayCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + (24 * 60 * 60 * 1000));
        workdayHours = (endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / (1000 * 60 * 60);
    }

    public long computeTatStatus() {
        long tatStatus;
        long diffDays = 0;
        long currentTime = 0;
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        // This is the gap from closing to the next opening: 18:00 to 9:00 the next day gives 15.
        overnightHours = (nextDayCalendar.getTimeInMillis() - endCalendar.getTimeInMillis()) / (1000 * 60 * 60);
        long differenceWithWeekend = countWeekendHours(recordCalendar, currentCalendar);
        // Elapsed time is truncated to whole hours, then 24 is subtracted for each weekend day
        // counted. For example, 70 hours with one Saturday counted leaves 46.
        currentTime = currentCalendar.getTimeInMillis() - recordCalendar.getTimeInMillis();
        diffDays = ((currentTime / 1000) / 60) / 60;
        diffDays -= differenceWithWeekend;
        long workingHours = countWorkingHours(diffDays);
        // Status is 3 when over target, 2 within the last hour below it, and 1 otherwise. With a
        // target of 24, 25 gives 3, 23 gives 2, and both 24 and 10 give 1.
        if (workingHours > targetHours) {
            tatStatus = 3;
        } else if (workingHours < targetHours && workingHours >= (targetHours - 1)) {
            tatStatus = 2;
        } else {
            tatStatus = 1;
        }

        return tatStatus;
    }

    /**
     * The argument is a count of hours. Each full 24 hours adds one working day through recursion,
     * so the depth is hours/24, and the remainder is then measured once against office hours. With
     * workdayHours of 9, 50 hours gives 9 + 9 + the result for 2. Zero or negative input returns
     * 0.
     */
    public static long countWorkingHours(long a_DaysElapsed) {
        long totalHours = 0;
        if (a_DaysElapsed >= 24) { //Each full day elapsed counts as one working day
            totalHours = countWorkingHours(a_DaysElapsed - 24);
            totalHours += workdayHours;
        } else if (a_DaysElapsed > 0) { //Less than a day has elapsed

            Calendar finalCalendar = Calendar.getInstance();
            finalCalendar.setTimeInMillis(System.currentTimeMillis());

            if (a_DaysElapsed <= workdayHours) { //If the time elapsed fits within one working day

                //If the case was received within office hours
                if (recordCalendar.get(Calendar.HOUR_OF_DAY) >= startCalendar.get(HOUR_OF_DAY) && recordCalendar.get(Calendar.HOUR_OF_DAY) <= endCalendar.get(HOUR_OF_DAY)) {
                    return Math.min(a_DaysElapsed, endCalendar.get(HOUR_OF_DAY) - recordCalendar.get(HOUR_OF_DAY));
                } else {
                    //If the case was received before office hours
                    if (recordCalendar.get(HOUR_OF_DAY) < startCalendar.get(HOUR_OF_DAY)) {
                        if (recordCalendar.get(HOUR_OF_DAY) > startCalendar.get(HOUR_OF_DAY)) {
                            return totalHours;
                        } else {
                            //Count from the start of office hours
                            return finalCalendar.get(HOUR_OF_DAY) - startCalendar.get(HOUR_OF_DAY);
                        }
                    } else if (finalCalendar.after(endCalendar)) {
                        //If the case was received after office hours
                        //totalHours is the time since office hours ended today
                        totalHours = (finalCalendar.getTimeInMillis() - endCalendar.getTimeInMillis()) / (1000 * 60 * 60);
                    }
                }

                //Remove the hours past office hours from the elapsed time
                totalHours = a_DaysElapsed - totalHours;
            } else if ((a_DaysElapsed > workdayHours) && (a_DaysElapsed < overnightHours)) {
                //Elapsed time is longer than a working day but shorter than the overnight gap
                if (recordCalendar.get(HOUR_OF_DAY) >= startCalendar.get(HOUR_OF_DAY) && recordCalendar.get(HOUR_OF_DAY) <= endCalendar.get(HOUR_OF_DAY)) {
                    //If the case was received within office hours
                    return endCalendar.get(HOUR_OF_DAY) - recordCalendar.get(HOUR_OF_DAY);
                } else if (recordCalendar.get(HOUR_OF_DAY) >= endCalendar.get(HOUR_OF_DAY) || recordCalendar.get(HOUR_OF_DAY) <= startCalendar.get(HOUR_OF_DAY)) {
                    //Remove the hours from receipt up to the start of office hours, within one working day
                    totalHours = Math.min(workdayHours, Math.max(0, a_DaysElapsed - (startCalendar.get(HOUR_OF_DAY) - recordCalendar.get(HOUR_OF_DAY) + 24) % 24));
                } else if (recordCalendar.get(HOUR_OF_DAY) > startCalendar.get(HOUR_OF_DAY)) {
                    if (recordCalendar.get(HOUR_OF_DAY) < endCalendar.get(HOUR_OF_DAY)) {
                        return totalHours;
                    } else {
                        //Count from the start of office hours
                        return finalCalendar.get(HOUR_OF_DAY) - startCalendar.get(HOUR_OF_DAY);
                    }
                } else {
                    //Hours since the start of office hours today
                    int startHours = finalCalendar.get(HOUR_OF_DAY) - startCalendar.get(HOUR_OF_DAY);
                    //Hours the receipt lies past the end of office hours, if any
                    int recordHours = recordCalendar.get(HOUR_OF_DAY) >= endCalendar.get(HOUR_OF_DAY) ? recordCalendar.get(HOUR_OF_DAY) - endCalendar.get(HOUR_OF_DAY) : 0;

                    totalHours = startHours;
                    totalHours -= recordHours;
                }
            } else if (a_DaysElapsed >= overnightHours) {
                //Elapsed time covers at least the overnight gap: remove the non-working hours
                if (recordCalendar.get(HOUR_OF_DAY) >= startCalendar.get(HOUR_OF_DAY) && recordCalendar.get(HOUR_OF_DAY) <= endCalendar.get(HOUR_OF_DAY)) {
                    totalHours = Math.min(overnightHours, a_DaysElapsed - (endCalendar.get(HOUR_OF_DAY) - recordCalendar.get(HOUR_OF_DAY)));
                } else if (recordCalendar.get(HOUR_OF_DAY) >= endCalendar.get(HOUR_OF_DAY)) {
                    // For example, a case received at 20:00 with opening at 9 gives 24 - 20 + 9 =
                    // 13 off-hours, so 20 elapsed hours leave 7.
                    totalHours = 24 - recordCalendar.get(HOUR_OF_DAY) + startCalendar.get(HOUR_OF_DAY);
                } else if (recordCalendar.get(HOUR_OF_DAY) <= startCalendar.get(HOUR_OF_DAY)) {
                    totalHours = startCalendar.get(HOUR_OF_DAY) - recordCalendar.get(HOUR_OF_DAY);
                }
                totalHours = a_DaysElapsed - totalHours;
            } else {
                totalHours = workdayHours;
            }
        }
        return totalHours;
    }

    /**
     * Steps a copy of start forward one day at a time while it is before end, adding 24 for each
     * Saturday or Sunday it lands on. start itself is left untouched, and a start after end
     * gives 0. Friday 10:00 to Monday 09:00 lands on Friday, Saturday and Sunday, giving 48.
     */
    public static long countWeekendHours(Calendar start, Calendar end) {
        Calendar startdate = Calendar.getInstance();
        startdate.setTime(start.getTime());
        long count = 0;
        while (!startdate.after(end) && !startdate.equals(end)) {
            int day = startdate.get(Calendar.DAY_OF_WEEK);
            if ((day == Calendar.SUNDAY) || (day == Calendar.SATURDAY)) {
                count += 24; //Add 24 hours for weekend
            }
            startdate.add(Calendar.DATE, 1);
        }
        return count;
    }

    /**
     * Recomputes and stores the status for every case returned by getCasePriorityStatus. The
     * target and office hours come only from the first row of getInvestigatorDetails.
     */
    public static void updateTatStatus(final Context context) {
        DatabaseQueries databaseQueries = new DatabaseQueries(context);
        List<Transaction> invDetailsList = databaseQueries.getInvestigatorDetails();
        if (invDetailsList != null && invDetailsList.size() > 0) {
            Transaction queryResults = invDetailsList.get(0);
            // Expects text such as "24 Hours", which gives 24. Text that does not parse as a
            // number throws out of this method.
            targetHours = Integer.parseInt(queryResults.getInvestigatorTurnAroundTime().replace("Hours", "").trim());
            Date endDate;
            Date startDate;
            Calendar cal = Calendar.getInstance();
            startDate = new Date(queryResults.getInvestigatorFromDate());
            cal.setTime(startDate);
            // Opening and closing are placed on today's date at the fixed hours 9 and 18; only the
            // minutes come from the stored start and end times.
            startCalendar.setTimeInMillis(System.currentTimeMillis());
            startCalendar.set(HOUR_OF_DAY, 9);
            startCalendar.set(MINUTE, cal.get(MINUTE));

            endDate = new Date(queryResults.getInvestigatorToDate());
            cal.setTime(endDate);
            endCalendar.setTimeInMillis(System.currentTimeMillis());
            endCalendar.set(HOUR_OF_DAY, 18);
            endCalendar.set(MINUTE, cal.get(MINUTE));

            List<CaseRecord> caseData = databaseQueries.getCasePriorityStatus();
            if (caseData != null && caseData.size() > 0) {
                for (CaseRecord data : caseData) {

                    Date uri = new Date(data.getLastUpdatedOn());
                    cal.setTime(uri);

                    // A fresh calendar is built for each case. Its date and time fields are copied
                    // one by one from the received time.
                    recordCalendar = Calendar.getInstance();
                    recordCalendar.set(HOUR_OF_DAY, cal.get(HOUR_OF_DAY));
                    recordCalendar.set(MINUTE, cal.get(MINUTE));
                    recordCalendar.set(SECOND, cal.get(SECOND));
                    recordCalendar.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                    recordCalendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                    recordCalendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));

                    // The instance is created only after recordCalendar and the office calendars
                    // are set, because the constructor reads them.
                    TatCalculator tatCalculator = new TatCalculator();
                    long result = tatCalculator.computeTatStatus();
                    if (result != 0) {
                        ContentValues values = new ContentValues();
                        values.put(DbSchema.caseResponseTatStatus, result);

                        boolean success = databaseQueries.updateTatStatus(data.getTabReference(), values);
                        com.dorridex.generali.utils.Logger.logError(tag, "Success Result :" + success);
                        EvidensFramework.logger.logEvent(null, "TATRecursion : updateTATStatus", "" + result, "Error");
                    }
                }

            } else {
                EvidensFramework.logger.logEvent(null, "TATRecursion : run", context.getString(R.string.null_or_empty), "Error");
            }

        }
    }


}
