package com.dorridex.generali.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calsator.investigation.InvestigationActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opening a case's form, waiting for the app's background work and finding a form's field by its label, shared by the tests. */
public final class Ui {

    private Ui() {
    }

    /** Runs the main looper until the condition gives a value other than null or false (up to 20 s). */
    public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Opens the current case's form (an inbox case of a private car) and waits for its last page's view. */
    public static InvestigationActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestigationActivity.class);
        intent.putExtra("responseProductType", "Private Car");
        intent.putExtra("intentFrom", "inbox");
        InvestigationActivity activity = Robolectric.buildActivity(InvestigationActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && (activity.pagerAdapter == null || activity.pagerAdapter.fragments.size() < activity.pageForms.size()
                || activity.pagerAdapter.fragments.get(activity.pageForms.size() - 1).getView() == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return activity;
    }

    /** Lets background threads and 100 ms of the main looper run. */
    public static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** The view under v showing the label (a TextInputLayout's hint or a TextView's text), as a user finds it. */
    public static View find(View v, String label) {
        if (v instanceof TextInputLayout && label.equals(String.valueOf(((TextInputLayout) v).getHint()))) return v;
        if (v instanceof TextView && !(v instanceof EditText) && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), label);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The field's row: the container's child that holds the view showing the label. */
    public static View field(ViewGroup container, String label) {
        View found = find(container, label);
        while (found.getParent() != container) found = (View) found.getParent();
        return found;
    }
}
