/*
 * Shows one form section as a page of the CreateCase pager, using the host's adapter and pager.
 * The toolbar Save checks the current section and moves to the next page. Submit, shown only on
 * the last page, creates a reference number, stamps it on the fields of each page in turn, and
 * validates and saves each section. When all pass it starts CaseCreationTask with that number.
 * Both actions run a SaveTask whose onPostExecute does this work on the UI thread behind a
 * progress dialog.
 */
package com.example.casecreation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.ProgressDialogFragment;
import com.dorridex.generali.helper.CaseCreationTask;
import com.dorridex.generali.utils.Logger;
import com.calsator.base.FieldWidget;
import com.calsator.section.BaseSection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint({ "ValidFragment", "DefaultLocale", "InflateParams" })
public class CaseFragment extends Fragment implements OnClickListener {
	View rootView;
	ViewPager viewPager;
	int position = 0;
	int sectionCount = 0;
	SectionPagerAdapter adapter;
	BaseSection section;
	LinearLayout tabContainer;
	long savedId = -1;
	private String errorMessage = "";
	private String refNumber="";

	public CaseFragment() {
	}

	// The adapter passes the section and its page position; position + 1 is compared with the page
	// count to find the last page.
	public CaseFragment(BaseSection section, int position) {
		this.section = section;
		this.position = position;
	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Builds a new tab reference number, assigns it to the fields of every
	 * section and validates the sections, moving to the first invalid one.
	 */
	public boolean saveHeaderData() {
		boolean isValid = true;
		try {
			SharedPreferences sharedPreferences;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				sharedPreferences = getActivity().getSharedPreferences(
						getString(R.string.sharedpreference), Context.MODE_PRIVATE);
			} else {
				sharedPreferences = getActivity().getSharedPreferences(
						getString(R.string.sharedpreference), Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The counter starts at 1 and is incremented and committed before validation runs, so
			// every call consumes a number even when validation later fails.
			long autoNum = sharedPreferences.getLong(getString(R.string.autoNumber),
					1);
			// Zero-padded to at least four digits: 7 becomes "0007", while 12345 stays "12345".
			String suffix = String.format("%04d", autoNum);
			editor.putLong(getString(R.string.autoNumber), autoNum + 1);
			editor.commit();
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				// The number is "EV", then the logged-in investigator code (default "00"), a
				// 14-digit yyyyMMddHHmmss timestamp, and the suffix. With code "A1" and counter 7,
				// that is "EVA1" + timestamp + "0007".
				refNumber = "EV" + getActivity().getSharedPreferences(
						getString(R.string.sharedpreference), Context.MODE_PRIVATE)
						.getString(getString(R.string.loggedInInvCode), "00")
						+ sdf.format(d) + suffix;
			}
			else{
				refNumber = "EV" + getActivity().getSharedPreferences(
						getString(R.string.sharedpreference), Context.MODE_PRIVATE)
						.getString(getString(R.string.loggedInInvCode), "00")
						+ sdf.format(d) + suffix;
			}

			Logger.logError(this.getClass().getSimpleName(), "Tab Ref Number : " + refNumber);
			try {
				// Pages are handled in order, and a section's fields get the reference just before
				// validateAndSave. Sections before the first failure have therefore been saved
				// already, and later ones are left untouched.
				for (int i = 0; i < adapter.getCount(); i++) {
					CaseFragment fr = adapter.getFragment(i);
					// Snapshots the field keys so that position j can be turned into a key for
					// fields.get.
					List list = new ArrayList<>(fr.section.fields.keySet());
					for (int j = 0; j < fr.section.fields.size(); j++) {
						FieldWidget f = fr.section.fields.get(list.get(j));
						if (f != null)
							f.tabRefNumber = refNumber;
					}
					// On the first failing section the pager jumps to that page so the user sees
					// the error, and the loop stops.
					if (!fr.section.validateAndSave()) {
						viewPager.setCurrentItem(i);
						isValid = false;
						break;
					}
				}
			} catch (Exception e) {
				// Any exception in the loop, including one from getFragment, is logged and makes
				// the result false.
				this.errorMessage = ExceptionFormatter.format(e);
				EvidensFramework.logger.logEvent(errorMessage,
						"CaseFragment : saveHeaderData", null, "Error");
				isValid = false;
			}
		} catch (Exception e) {
			Logger.logException(e);
			isValid = false;
		}
		return isValid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setHasOptionsMenu(true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a CreateCase; the cast fails for any other host.
		adapter = ((CreateCase) getActivity()).pagerAdapter;
		viewPager = ((CreateCase) getActivity()).pager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_section, null);
		tabContainer = (LinearLayout) rootView.findViewById(R.id.tabcontainer);
		// Returning false leaves the touch unconsumed, so child views still get it after the
		// keyboard is hidden.
		tabContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(v);
				return false;
			}
		});
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.card_toolbar);
		toolbar.setTitle(section.formData.getTitle());
		toolbar.setTitleTextColor(Color.BLACK);
		section.bindToolbar(toolbar);
		section.bindContainer(tabContainer);
		// Applies only while the pager shows the last page and the section has a nonzero
		// selectedItem, which is used as a key into fields.
		if (viewPager.getCurrentItem() == adapter.getCount() - 1
				&& section.selectedItem != 0) {
			section.fields.get(section.selectedItem).setIndex(8);
		}
		sectionCount = adapter.getCount();
		if (toolbar != null) {
			toolbar.inflateMenu(R.menu.menu_section_card);
			// On the last page Submit replaces Save.
			if ((position + 1) == sectionCount) {
				toolbar.getMenu().findItem(R.id.action_section_submit).setVisible(true);
				toolbar.getMenu().findItem(R.id.action_section_save)
						.setVisible(false);
			}
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.action_section_save:
						CaseFragment.SaveTask t = new SaveTask(1, getResources()
								.getString(R.string.save_in_progress));
						t.execute();
						break;
					case R.id.action_section_submit:
						// Submit is disabled at once to block repeated taps; the task keeps the
						// item so every failure path can enable it again.
						item.setEnabled(false);
						SaveTask t1 = new SaveTask(2, getResources().getString(
								R.string.save_in_progress));
						t1.menuItem = item;
						t1.execute();
						break;
					default:
						break;
					}
					return true;
				}
			});
		}
		return rootView;
	}

	private class SaveTask extends AsyncTask<Void, Void, Void> {
		DialogFragment progressDialog = null;
		int mode;
		String message;
		MenuItem menuItem = null;

		public SaveTask(int mode, String message) {
			this.mode = mode;
			this.message = message;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only waits two seconds while the progress dialog is up; the saving and
				// validation happen afterwards in onPostExecute.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mode == 1) {
				// Mode 1 checks only this fragment's section with isValid before advancing;
				// nothing is saved here.
				if (section.isValid())
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				else
					Toast.makeText(getActivity(),
							getString(R.string.header_validate_error),
							Toast.LENGTH_LONG).show();
				if (progressDialog != null)
					progressDialog.dismissAllowingStateLoss();
			} else if (mode == 2) {
				// Mode 2 runs saveHeaderData, which also sets refNumber, the value handed to
				// CaseCreationTask.
				if (saveHeaderData()) {
					try {
						if (progressDialog != null) {
							progressDialog.dismissAllowingStateLoss();
						}
						CaseCreationTask task = new CaseCreationTask(
							getActivity(), refNumber) {
							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								// Offline, the screen stays open, so Submit can be tapped again.
								if (menuItem != null)
									menuItem.setEnabled(true);
							}
						};
						task.execute();
					} catch (Exception e) {
						Logger.logException(e);
						// Failing to start the creation task re-enables Submit, as failed
						// validation does below.
						if (menuItem != null)
							menuItem.setEnabled(true);
					}
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.header_validate_error),
							Toast.LENGTH_LONG).show();
					if (progressDialog != null)
						progressDialog.dismissAllowingStateLoss();
					if (menuItem != null)
						menuItem.setEnabled(true);
				}
			} else {
				// Only modes 1 and 2 are created in this class, so this branch just shows the
				// validation message.
				Toast.makeText(getActivity(),
						getString(R.string.header_validate_error),
						Toast.LENGTH_LONG).show();
				if (progressDialog != null)
					progressDialog.dismissAllowingStateLoss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialogFragment.newInstance(message);
			progressDialog.show(getFragmentManager(), "Async task");
			// The dialog cannot be cancelled, so only onPostExecute dismisses it.
			progressDialog.setCancelable(false);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
