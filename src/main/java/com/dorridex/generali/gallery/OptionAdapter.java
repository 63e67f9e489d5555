/*
 * Lists Record names in a dropdown-style view and filters them by typed text. The list passed in
 * is the one shown, and resetFilter and applyFilter change it in place. allItems is a separate
 * snapshot of its contents taken in the constructor, so both methods rebuild from the full set.
 */
package com.dorridex.generali.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorridex.generali.R;
import com.dorridex.generali.model.Record;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("InflateParams")
public class OptionAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<Record> filtered = new ArrayList<Record>();
    ArrayList<Record> allItems;

    public OptionAdapter(Context context, ArrayList<Record> inputRecords) {
        this.context = context;
        filtered = inputRecords;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        allItems = new ArrayList<Record>();
        allItems.addAll(filtered);
    }

    public Record getEntry(int position) {
        return filtered.get(position);
    }

    public void resetFilter() {
        filtered.clear();
        filtered.addAll(allItems);
        notifyDataSetChanged();
    }

    public void applyFilter(String charText) {
        // Matching is a case-insensitive substring test in the default locale, e.g. "ab" keeps
        // "Cable" but not "Bat"; empty text restores everything.
        String search = charText.toLowerCase(Locale.getDefault());
        filtered.clear();
        if (search.length() == 0) {
            filtered.addAll(allItems);
        } else {
            for (Record record : allItems) {
                if (record.getName().toLowerCase(Locale.getDefault()).contains(search)) {
                    filtered.add(record);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's count value, not its position.
        return filtered.get(position).getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled row is offered; a recycled row just gets new text.
        if (view == null) {
            view = inflater.inflate(R.layout.template_spinner_data, null);
        }

        Record record = filtered.get(position);

        TextView textView = (TextView) view.findViewById(R.id.data);
        textView.setText(record.getName());

        return view;
    }
}
