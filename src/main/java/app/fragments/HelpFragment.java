package app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.backup.OptionsFileEditor;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

/**
 * Help screen with a settings switch that toggles an expandable layout, and a radio pair that
 * chooses the storage location. Changing the radio asks for confirmation before the options file
 * is written.
 */
public class HelpFragment extends Fragment {

	public ExpandableRelativeLayout expandableLayout;
	public Switch settingsSwitch;
	public Switch tipsSwitch;
	public RadioButton radioExternal;
	public RadioButton radioApplication;

	// The radio listener only reacts while this is true; cleared during programmatic changes
	public boolean radioListenerEnabled = true;

	/**
	 * The fragment must be hosted by MainActivity, because the activity is cast to it for the
	 * toolbar title and the balance refresh.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_help, container, false);

		// title
		((MainActivity) getActivity()).toolbarTitle.setText(getActivity().getString(R.string.interface_help));

		Context context = getActivity().getApplicationContext();

		// data
		context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
		// Get the preferences
		PreferenceManager.getDefaultSharedPreferences(context);

		// call update balance method
		((MainActivity) getActivity()).updateBalance();

		// expandable layout
		expandableLayout = view.findViewById(R.id.expandableLayout);
		expandableLayout.collapse();

		// settings switch
		settingsSwitch = view.findViewById(R.id.settings_switch);
		tipsSwitch = view.findViewById(R.id.tips_switch);
		// The tips switch always starts unchecked each time the view is created.
		tipsSwitch.setChecked(false);

		// settings switch drives the expandable layout
		settingsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> expandableLayout.toggle());

		radioExternal = view.findViewById(R.id.radio_external);
		radioApplication = view.findViewById(R.id.radio_application);

		// If the options file cannot be read, option falls back to 1. That value matches neither
		// branch, so both radio buttons keep the state the layout gives them.
		try {
			int option;
			try {
				OptionsFileEditor options = new OptionsFileEditor(getContext());
				option = options.getOptionValue();
			} catch (Exception e) {
				e.printStackTrace();
				option = 1;
			}
			// A stored 2 means External and a stored 3 means Application. Any other value leaves
			// the selection as it is.
			if (option == 2) {
				radioExternal.setChecked(true);
				radioApplication.setChecked(false);
			} else if (option == 3) {
				radioApplication.setChecked(true);
				radioExternal.setChecked(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		RadioGroup radioGroup = view.findViewById(R.id.radio_group);
		// Set up the listener
		radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
			// RadioGroup reports -1 when the check is cleared.
			if (checkedId == -1) {
				// Nothing selected
				return; // No action taken
			}
			// The dialog opens only for user changes. The No handler clears radioListenerEnabled
			// while it reverts the selection, so that revert does not reopen the dialog.
			if (checkedId == R.id.radio_application) {
				// Application storage selected
				if (radioListenerEnabled) {
					showStorageDialog(2); // 2 corresponds to Application storage
				}
				return;
			}
			if (checkedId == R.id.radio_external) {
				// External storage selected
				if (radioListenerEnabled) {
					showStorageDialog(1); // 1 corresponds to External storage
				}
				return;
			}
		});

		return view;
	}

	/**
	 * Shows a dialog to confirm storage selection change.
	 *
	 * @param option 1 for External, 2 for Application
	 */
	public void showStorageDialog(int option) {
		// getActivity() is null once the fragment is detached, which would leave the dialog
		// without a context.
		if (getActivity() == null) {
			return; // Safety check if the activity is not available
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.storage_alert_1_d));

		// Determine the choice text based on the option
		final String choiceText = (option == 1) ?
		  getString(R.string.storage_help_1) :
		  getString(R.string.storage_help_2);

		// Set the title with the selected choice
		builder.setTitle(getString(R.string.storage_help_3) + " " + choiceText + " ?");

		// Make the dialog cancellable
		builder.setCancelable(true);

		// Positive Button: "Yes"
		builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					OptionsFileEditor options = new OptionsFileEditor(getContext());
					// Dialog option 1 (External) is stored as 2 and option 2 (Application) as 3,
					// matching the values read in onCreateView.
					options.setOptionValue(option == 1 ? 2 : 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Negative Button: "No"
		DialogInterface.OnClickListener revert = new DialogInterface.OnClickListener() {
			// Checking the other button lets the RadioGroup uncheck the chosen one.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Suppress listener to avoid recursive calls
				radioListenerEnabled = false;

				// Revert the radio button selection to previous state
				if (option == 1) {
					// Revert to "Application" if dialog was for "External"
					radioApplication.setChecked(true);
				} else {
					// Revert to "External" if dialog was for "Application"
					radioExternal.setChecked(true);
				}

				// Re-enable listener
				radioListenerEnabled = true;

				// Dismiss the dialog
				dialog.dismiss();
			}
		};
		builder.setNegativeButton(getString(android.R.string.no), revert);
		// Back or a tap outside stores nothing either, so the radio goes back as on "No".
		builder.setOnCancelListener(dialog -> revert.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));

		// Create and display the dialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
