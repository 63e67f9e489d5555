/*
 * Lists cases from the local database in a RecyclerView. newInstance stores a section number and a
 * fixed action mode of 4 as arguments. onCreateView builds the list, reads those arguments back
 * and calls loadRecords, which queries cases whose status equals the action mode for that section
 * and attaches an adapter. onCreateView then attaches a second adapter over the same records.
 * Failures are formatted into lastError and logged rather than thrown.
 */
package com.dorridex.generali.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.model.CaseRecord;
import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.DatabaseQueries;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.gallery.InboxAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubmittedFragment extends Fragment implements OnClickListener {


	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	

	private InboxAdapter adapter;
	View rootView;
	LayoutInflater inflater;
	String[] monthNames = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec" };
	List<CaseRecord> records=new ArrayList<CaseRecord>();
	/**
	 * The default matches the value the factory stores, so a missing argument still queries the
	 * same status.
	 */
	int actionMode=4;
	int sectionName=1;
	Calendar calendar;
	public static SubmittedFragment newInstance(int section) {
		SubmittedFragment fragment = new SubmittedFragment();
		Bundle args = new Bundle();
		args.putInt("section_name", section);
		args.putInt("section_name", section);
		args.putInt("actionmode", 4);
		fragment.setArguments(args);
		return fragment;
	}
	private String lastError="";
	/**
	 * Each step has its own try block, so a failed query still leaves an empty list and an adapter
	 * in place.
	 */
	public void loadRecords(int actionMode,int Section)
	 {
		try
		{
		 // Resetting first means a failed query yields an empty list, not records left from an
		 // earlier load.
		 records=new ArrayList<CaseRecord>();
		
		 try
			{
		DatabaseQueries db=new DatabaseQueries(getActivity());
		// The action mode is passed as text, so 4 becomes "4".
		records=db.getCasesByStatus(""+actionMode,Section);

			}catch (Exception ex) 
			{
				lastError=ExceptionFormatter.format(ex);
				EvidensFramework.logger.logEvent(lastError,"Submitted : getRecords", null, "Error");
			}
		 try
			{
			 adapter=new InboxAdapter(getActivity(),inflater, records,"sent");
			 recyclerView.setAdapter(adapter);
			}catch (Exception ex) 
			{
				lastError=ExceptionFormatter.format(ex);
				EvidensFramework.logger.logEvent(lastError,"Submitted : getRecords", null, "Error");
			}
	}catch (Exception ex) {
		lastError=ExceptionFormatter.format(ex);
		EvidensFramework.logger.logEvent(lastError,"Submitted : getRecords", null, "Error");
	}
		
	}
	@Override
	public void onClick(final View buttonView) 
	{}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container, final Bundle savedInstanceState)

	{
		// Kept in a field because loadRecords builds its adapter from it; it and recyclerView must
		// be set before loadRecords runs.
		this.inflater=inflater;
		rootView= inflater.inflate(R.layout.fragment_submitted,container,false);
		recyclerView=(RecyclerView) rootView.findViewById(R.id.sent_RecyclerView);
		recyclerView.setHasFixedSize(true);
		layoutManager=new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);


		
		calendar= Calendar.getInstance();

		
			
		
		try
		{
			
			// getArguments is null when the fragment was not made by newInstance; the resulting
			// exception is caught and the defaults of 4 and 1 are kept.
			final Bundle extras=this.getArguments();
			actionMode=extras.getInt("actionmode");
			sectionName=extras.getInt("section_name");
		
		}catch (Exception ex) 
		{
			lastError=ExceptionFormatter.format(ex);
			EvidensFramework.logger.logEvent(lastError,"Submitted : onCreateView", null, "Error");
		}

		loadRecords(actionMode,sectionName);
		// This adapter, tagged "submitted", replaces the "sent" one set inside loadRecords.
		adapter=new InboxAdapter(getActivity(),this.inflater, records, "submitted");
		recyclerView.setAdapter(adapter);
		
		return rootView;
	}


}
