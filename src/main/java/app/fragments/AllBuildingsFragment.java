/*
 * Loads building entries from the document.json asset into per-pack lists and shows seven of them
 * as tabs of grids in a ViewPager with a SmartTabLayout strip. onCreateView fills buildingsByPack
 * before onViewCreated attaches the pager, so the adapter's pages read lists that already exist.
 * Tapping a grid cell checks storage access on Android 11 and later, writes the chosen building
 * and its pack and index to shared preferences, and opens PickBuildingFragment. Favourite flags
 * come from a comma-separated string in the fav_pack preferences, and the ready flag on
 * MainActivity makes the next page built re-read that string.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.builder.AdsManager;
import com.rallevik.builderformcpe.data.model.Building;
import com.rallevik.builderformcpe.data.model.SharedPreference;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllBuildingsFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0;
    public Context appContext;
    public View rootView;
    public SmartTabLayout tabLayout;
    public ViewPager viewPager;
    public View pageView;
    public GridView gridView;
    /**
     * Grid position of the last tapped cell. The next page that instantiateItem builds scrolls to
     * it and then resets it to 0, so it takes effect once, on whichever page is built first.
     */
    public int scrollPosition;
    /**
     * After onCreateView, indices 0 to packCount-1 hold the pack_0 to pack_10 lists and the last
     * index holds the favourites, so with packCount 11 there are 12 lists. A failure outside the
     * per-pack catch leaves fewer.
     */
    public ArrayList<ArrayList<Building>> buildingsByPack =
            new ArrayList<>();
        /**
         * Number of pack_N arrays read. A key missing from document.json is logged and still added
         * as an empty list, so list indices stay aligned with pack numbers.
         */
        public int packCount = 11;

    /**
     * Handles taps on every tab's grid. The position is an index into the list shown on the
     * current tab, and that list is found again through toPackIndex of the pager's current item.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
            AdsManager.showONLY(getActivity());
            MainActivity activity = (MainActivity) getActivity();
            boolean perm = true;
            // From API level R, the stored tree URI must be non-null, non-empty and writable
            // through DocumentFile. Otherwise the permission dialog is shown and the tap does
            // nothing more. Below R, perm stays true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                SharedPreference sharedPreferences = new SharedPreference();
                perm = false;
                if (sharedPreferences.getMojangUri(activity) != null && !sharedPreferences.getMojangUri(activity).toString().isEmpty() && DocumentFile.fromTreeUri(activity, sharedPreferences.getMojangUri(activity)).canWrite()) {
                    perm = true;
                }
                if (!perm) {
                    activity.showPermissionDialog();
                }
            }
            if (perm) {
                // Remembered so that the grid scrolls back to this cell when the page is rebuilt
                // after returning from the back stack.
                scrollPosition = position;
                Building building = buildingsByPack.get(toPackIndex(viewPager.getCurrentItem())).get(position);
                // The building is serialised with Gson under the key building_obj in the
                // building_obj preferences file.
                SharedPreferences pref_building = getActivity().getSharedPreferences("building_obj", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref_building.edit();
                String building_obj = new com.google.gson.Gson().toJson(building);
                editor.putString("building_obj", building_obj);
                editor.apply();
                //--
                Building buildingObject = buildingsByPack.get(toPackIndex(viewPager.getCurrentItem())).get(position);
                SharedPreferences prefPack = getActivity().getSharedPreferences("last_pack", Context.MODE_PRIVATE);
                SharedPreferences prefGridPosition = getActivity().getSharedPreferences("last_position", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefPack.edit();
                editor1.putString("last_pack", String.valueOf(buildingObject.getPack()));
                editor1.apply();
                SharedPreferences.Editor editor2 = prefGridPosition.edit();
                editor2.putString("last_position", String.valueOf(buildingObject.getPosition()));
                editor2.apply();
                //--

                try {
                    // startCount is incremented on each opening. The transaction replaces
                    // content_frame under the tag pick and is added to the back stack, so Back
                    // returns to this fragment.
                    MainActivity.startCount += 1;
                    PickBuildingFragment fragmentPickBuilding = new PickBuildingFragment();
                    Bundle args = new Bundle();
                    fragmentPickBuilding.setArguments(args);
                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right).replace(R.id.content_frame, fragmentPickBuilding, "pick").addToBackStack(null).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_buildings, container, false);
        appContext = getActivity().getApplicationContext();
        if(getActivity() != null) ((MainActivity) getActivity()).toolbarTitle.setText(getActivity().getString(R.string.interface_main_page));
        SharedPreferences pref = appContext.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        AdsManager.load(getActivity());

        // The fragment instance and this list survive while the fragment sits on the back stack,
        // and onCreateView runs again on return. Without clearing, a second set of packs would be
        // appended and the favourites index would shift.
        buildingsByPack.clear();
        try {
            String json = null;
            try {
                // The whole asset is read in one call into a buffer sized by available(). An
                // IOException is only logged and leaves json null, so the parse below throws and
                // the outer catch ends loading.
                InputStream is = getActivity().getAssets().open("document.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            JSONObject objects = new JSONObject(json);
            String favourites = getFavourites();
            ArrayList<Building> favs = new ArrayList<>();
            // Each pack_k array becomes one list. A missing key or malformed entry throws
            // JSONException, which is logged, and the entries built so far are still added, so
            // list index k matches pack k.
            for (int k = 0; k < packCount; k++) {
                ArrayList<Building> buildings = new ArrayList<>();
                try {
                    JSONArray jsonArray = objects.getJSONArray("pack_" + k);
                    for (int m = 0; m < jsonArray.length(); m++) {
                        JSONObject building = jsonArray.getJSONObject(m);
                        // Pack and JSON index are fixed here, before sorting, and these two
                        // numbers form the favourite key and the stored last position.
                        Building newBuilding = new Building(k, m);
                        String nameKey;
                        // The Russian name is used only when the default locale is exactly ru_RU
                        // and the entry's translatable flag is true. Otherwise name is read.
                        nameKey = ("ru_RU".equals(Locale.getDefault().toString()) && building.getBoolean("translatable")) ? "name_ru" : "name";
                        newBuilding.setName(building.getString(nameKey));
                        newBuilding.setId(building.getString("id"));

                        // size is expected to hold at most three entries. Fewer entries leave
                        // trailing nulls. A fourth entry throws an exception the inner
                        // JSONException catch does not handle, and the outer catch then stops
                        // loading the remaining packs.
                        JSONArray sizeJsonArray = building.getJSONArray("size");
                        Integer[] size = new Integer[3];
                        for(int n = 0; n < sizeJsonArray.length(); n++){
                            size[n] = sizeJsonArray.getInt(n);
                        }
                        newBuilding.setSize(size);
                        // An entry counts as a favourite when the stored string contains
                        // ,pack-position, with commas on both sides. So 2-5 matches ",1-0,2-5,"
                        // but not ",12-5,". getFavourites supplies the leading comma needed for
                        // the first entry.
                        newBuilding.setFavourite(favourites.matches(".*" +  "," +newBuilding.getPack() + "-" + newBuilding.getPosition() + "," + ".*"));
                        newBuilding.setPriority(building.getInt("priority"));
                        buildings.add(newBuilding);
                        if(newBuilding.getFavourite()) favs.add(newBuilding);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                buildingsByPack.add(buildings);
                Log.i("Fragment_All_Buildings", "ADDED: " + k);
            }
            // Favourites go at index packCount, in pack then JSON order, because this list is
            // never sorted.
            buildingsByPack.add(favs);
            Log.i("Fragment_All_Buildings", "ADDED LAST, array size: " + buildingsByPack.size());
            //сортируем отдельные произведения по приоритету
            Collections.sort(buildingsByPack.get(0), new Pack0PriorityComparator(this));
            Collections.sort(buildingsByPack.get(1), new Pack1PriorityComparator(this));
            Collections.sort(buildingsByPack.get(2), new Pack2PriorityComparator(this));
            Collections.sort(buildingsByPack.get(3), new Pack3PriorityComparator(this));
            Collections.sort(buildingsByPack.get(4), new Pack4PriorityComparator(this));
            Collections.sort(buildingsByPack.get(5), new Pack5PriorityComparator(this));
            Collections.sort(buildingsByPack.get(6), new BuildingPriorityComparator(this));
            Collections.sort(buildingsByPack.get(7), new Pack7PriorityComparator(this));
            Collections.sort(buildingsByPack.get(8), new BuildingPriorityComparator(this));
            Collections.sort(buildingsByPack.get(9), new Pack9PriorityComparator(this));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Returns the fav_pack string with a leading comma so that its first entry can match the
     * ,pack-position, pattern. An unset or empty value gives ",", and "2-5,3-1," becomes
     * ",2-5,3-1,".
     */
    public String getFavourites(){
        SharedPreferences pref = getActivity().getSharedPreferences("fav_pack", Context.MODE_PRIVATE);
        String favourites = pref.getString("fav_pack", ",");
        if(favourites.equals("")) return ("," + favourites);
        if(favourites.charAt(0) != ',') return ("," + favourites);
        return favourites;
    }

    /**
     * Recomputes the favourite flag of every building in the list at the given index, which is a
     * list index as returned by toPackIndex. Any exception stops the loop and leaves the later
     * entries with their old flags.
     */
    public void refreshFavourites(int pack){
        String favourites = getFavourites();
        Log.i("Fragment_All_Buildings","refresh_fav: " + favourites);
        int i = 0;
        while(i < buildingsByPack.get(pack).size()) {
            try {
                Building building = buildingsByPack.get(pack).get(i);
                String id = "," + building.getPack() + "-" + building.getPosition() + ",";
                Log.i("Fragment_All_Buildings","New fav: " + id);
                building.setFavourite(favourites.matches(".*" + id + ".*"));
                i++;
            } catch(Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onCreateView has already filled buildingsByPack when this runs. setViewPager builds the
        // tabs from the adapter's titles, so the adapter is set first.
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new BuildingPagerAdapter());
        tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    /**
     * Seven pages, each a grid over one list. The tab-to-list mapping here (0→2, 1→0, 2→4, 3→5,
     * 4→6, 5→9, 6→8) must match toPackIndex and the titles in getPageTitle, or taps open the wrong
     * building. Lists 1, 3, 7 and 10 and the favourites have no tab.
     */
    public class BuildingPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            // pageView and gridView are overwritten for each page built. They refer to the last
            // page instantiated, which may be a neighbouring tab rather than the visible one.
            pageView = getActivity().getLayoutInflater().inflate(R.layout.fragment_all_buildings_item, collection, false);
            collection.addView(pageView);

            gridView = pageView.findViewById(R.id.gridview);
            try {
                switch (position) {
                    case 0: {
                        // While MainActivity.ready is set, this page's list re-reads favourites
                        // before its grid is built, and the flag is then cleared. Only the first
                        // page built afterwards is refreshed.
                        if (((MainActivity) getActivity()).ready) {
                            refreshFavourites(2);

                            ((MainActivity) getActivity()).ready = false;
                        }
                        gridView.setAdapter(new BuildingGridAdapter(getActivity(), buildingsByPack.get(2)));
                        gridView.setOnItemClickListener(itemClickListener);
                        // Scrolls to the last tapped cell and then resets it, so pages built later
                        // start at the top.
                        gridView.setSelection(scrollPosition);
                        scrollPosition = 0;

                        break;
                    }
                    case 1: {
                        if (((MainActivity) getActivity()).ready) {
                            refreshFavourites(0);

                            ((MainActivity) getActivity()).ready = false;
                        }
                        gridView.setAdapter(new BuildingGridAdapter(getActivity(), buildingsByPack.get(0)));
                        gridView.setOnItemClickListener(itemClickListener);
                        gridView.setSelection(scrollPosition);
                        scrollPosition = 0;

                        break;
                    }
                    case 2: {
                        if (((MainActivity) getActivity()).ready) {
                            refreshFavourites(4);

                            ((MainActivity) getActivity()).ready = false;
                        }
                        gridView.setAdapter(new BuildingGridAdapter(getActivity(), buildingsByPack.get(4)));
                        gridView.setOnItemClickListener(itemClickListener);
                        gridView.setSelection(scrollPosition);
                        scrollPosition = 0;

                        break;
                    }
                    case 3: {
                        if (((MainActivity) getActivity()).ready) {
                            refreshFavourites(5);

                            ((MainActivity) getActivity()).ready = false;
                        }
                        gridView.setAdapter(new BuildingGridAdapter(getActivity(), buildingsByPack.get(5)));
                        gridView.setOnItemClickListener(itemClickListener);
                        gridView.setSelection(scrollPosition);
                        scrollPosition = 0;

                        break;
                    }
                    case 4: {
                        if (((MainActivity) getActivity()).ready) {
                            refreshFavourites(6);

                            ((MainActivity) getActivity()).ready = false;
                        }
                        gridView.setAdapter(new BuildingGridAdapter(getActivity(), buildingsByPack.get(6)));
                        gridView.setOnItemClickListener(itemClickListener);
                        gridView.setSelection(scrollPosition);
                        scrollPosition = 0;

                        break;
                    }
                    case 5: {
                        if (((MainActivity) getActivity()).ready) {
                            refreshFavourites(9);

                            ((MainActivity) getActivity()).ready = false;
                        }
                        gridView.setAdapter(new BuildingGridAdapter(getActivity(), buildingsByPack.get(9)));
                        gridView.setOnItemClickListener(itemClickListener);
                        gridView.setSelection(scrollPosition);
                        scrollPosition = 0;

                        break;
                    }
                    case 6: {
                        if (((MainActivity) getActivity()).ready) {
                            refreshFavourites(8);

                            ((MainActivity) getActivity()).ready = false;
                        }
                        gridView.setAdapter(new BuildingGridAdapter(getActivity(), buildingsByPack.get(8)));
                        gridView.setOnItemClickListener(itemClickListener);
                        gridView.setSelection(scrollPosition);
                        scrollPosition = 0;

                        break;
                    }
                    default:
                        // Not reached while getCount returns 7.
                        return null;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // The page view serves as the key object, and isViewFromObject relies on that
            // identity.
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            // Must equal the number of positions handled in instantiateItem and getPageTitle.
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each title's number is the shown list index plus one. For example, tab 0 shows list
            // 2 under pack_name_3, and tab 5 shows list 9 under pack_name_10.
            switch (position) {
                case 0: {
                    return getString(R.string.pack_name_3);
                }
                case 1: {
                    return getString(R.string.pack_name_1);
                }
                case 2: {
                    return getString(R.string.pack_name_5);
                }
                case 3: {
                    return getString(R.string.pack_name_6);
                }
                case 4: {
                    return getString(R.string.pack_name_7);
                }
                case 5: {
                    return getString(R.string.pack_name_10);
                }
                case 6: {
                    return getString(R.string.pack_name_9);
                }
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }

    // Maps a tab position to its list index in buildingsByPack.
    public static int toPackIndex(int tab) {
        // Tab 1 and any unlisted tab fall through to list 0. For example, tab 5 returns 9, the
        // list built on that page.
        switch (tab) {
            case 0: {
                return 2;
            }
            case 2: {
                return 4;
            }
            case 3: {
                return 5;
            }
            case 4: {
                return 6;
            }
            case 5: {
                return 9;
            }
            case 6: {
                return 8;
            }
        }
        return 0;
    }
}
