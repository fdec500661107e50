/*
 * Lists the .schematic files in the schematic folder on external storage. Tapping one saves its
 * path and a flag to preferences and opens ChooseMapFragment so a world can be picked.
 * loadSchematics rebuilds the list and the empty-or-not text when the view is created and on every
 * resume. On API 30 and up a tap first needs a stored, writable tree; otherwise MainActivity's
 * permission dialog is shown and nothing is saved.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.SharedPreference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SchematicFragment extends Fragment {

	public View rootView;
	public TextView empty_tv;
	/**
	 * Full path of the last tapped schematic, also written to the "schematic_dir" preference.
	 */
	public String filepath;

	/**
	 * Row maps for the adapter, rebuilt on every loadSchematics call.
	 */
	public ArrayList<HashMap< String, Object>> list;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_choose_schematic, container, false);
		((MainActivity) getActivity()).toolbarTitle.setText(getActivity().getString(R.string.pro_function_4));

		empty_tv = rootView.findViewById(R.id.schematic_tv);

		loadSchematics();

		return rootView;
	}

	@Override
	public void onResume() {
		// Relisting on each resume picks up files added or removed while the user was away.
		loadSchematics();
		super.onResume();
	}

	public void loadSchematics() {

		File f = new File(Environment.getExternalStorageDirectory().toString() +"/games/com.mojang/Schematic/");
		if(f.exists() || f.mkdir()) { // create the schematic folder when it is missing
			File files = new File(Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/Schematic");
			File[] listFiles = files.listFiles();

			// Any file at all selects the non-empty text. If none of them are schematics, the
			// check further down resets it. An unreadable folder lists as null and counts as empty.
			if (listFiles != null && listFiles.length != 0) {
				empty_tv.setText(getString(R.string.pro_function_2));
			} else {
				empty_tv.setText(getString(R.string.pro_function_3));
				// No rows are left from an earlier listing either.
				((ListView) rootView.findViewById(R.id.frag_schematic_lv)).setAdapter(null);
				return;
			}

			// The first pass only counts .schematic names, so names can be sized exactly. Other
			// files are skipped in both passes.
			String[] paths = new String[listFiles.length];
			int schematicCount = 0;
			for (int l = 0; l < listFiles.length; l++) {
				paths[l] = listFiles[l].toString();
				// The file name is the last "/"-separated token of the path.
				String[] tokens = paths[l].split("/");
				String actualName = tokens[tokens.length - 1];
				if (actualName.endsWith(".schematic")) {
					schematicCount = schematicCount + 1;
				}
			}

			// names is filled in the same order as list, so a row's position indexes its name in
			// the click handler.
			String[] names = new String[schematicCount];

			list = new ArrayList<>();
			HashMap<String, Object> item;
			// modifyDate is indexed by file position, not row position, and holds only the text
			// for the row being built.
			String[] modifyDate = new String[listFiles.length];
			int count_schematic = 0;
			for (int i = 0; i < listFiles.length; i++) {
				paths[i] = listFiles[i].toString();
				String[] tokens = paths[i].split("/");
				String actualName = tokens[tokens.length - 1];
				if (actualName.endsWith(".schematic")) {
					// The name is the file name without its final ".schematic", so
					// "my.house.schematic" gives "my.house".
					names[count_schematic] = actualName.substring(0, actualName.length() - ".schematic".length());
					System.out.println("Final List Of Names: " + names[count_schematic]);
					String schematic_folder = Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/Schematic/";
					String schematic_name = names[count_schematic];
					String schematic_path = schematic_folder + schematic_name + ".schematic";
					File file = new File(schematic_path);
					// The last-modified time is shown as day/month/two-digit year with 24-hour
					// time, in the device's default time zone.
					SimpleDateFormat _simpleDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
					String date = _simpleDateFormat.format(new Date(file.lastModified()));
					modifyDate[i] = date;
					item = new HashMap<>();
					item.put("name", names[count_schematic]);
					item.put("description", getString(R.string.last_backup) + " " + modifyDate[i]);
					item.put("thumbnail", "");
					list.add(item);
					count_schematic++;
				}
			}
			if (schematicCount == 0) {
				empty_tv.setText(getString(R.string.pro_function_3));
			}
			// The adapter is bound even when no schematics were found, so an empty list replaces
			// any earlier rows.
			MapListAdapter adapter = new MapListAdapter(
					getContext(),
					list,
					R.layout.fragment_choose_map_item,
					new String[]{},
					new int[]{});
			ListView lv = rootView.findViewById(R.id.frag_schematic_lv);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
					// As in the catalogue: on API 30 and up the world list needs a stored, writable
					// tree, else only the permission dialog is shown.
					Uri mojangUri = new SharedPreference().getMojangUri(getActivity());
					// The empty-URI test runs before fromTreeUri, so no tree is built from an
					// empty URI. Below API 30 the && skips both tests.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (mojangUri.toString().isEmpty() || !DocumentFile.fromTreeUri(getActivity(), mojangUri).canWrite())) {
						((MainActivity) getActivity()).showPermissionDialog();
						return;
					}
					// The path is rebuilt from the folder and the tapped name, so it equals the
					// listed file's path.
					filepath = Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/Schematic/" + names[position] + ".schematic";

					// apply saves in the background, but reads of these preferences see the new
					// values at once.
					SharedPreferences prefs = getActivity().getSharedPreferences("schematic_dir", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("schematic_dir", filepath);
					editor.apply();

					SharedPreferences prefs_flag = getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE);
					SharedPreferences.Editor flag_editor = prefs_flag.edit();
					flag_editor.putString("flag", "1");
					flag_editor.apply();


					System.out.println("SAVED DIR: " + filepath);
					Bundle bundle = new Bundle();
					// The transaction is added to the back stack, so back returns to this list,
					// and its onResume relists the files.
					Fragment selectMapFragment = new ChooseMapFragment();
					selectMapFragment.setArguments(bundle);
					getFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
							.replace(R.id.content_frame, selectMapFragment)
							.addToBackStack(null)
							.commit();
				}
			});
		}
	}
}
