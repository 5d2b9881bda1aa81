/*
 * Matches a reported province and city name against a tree of areas read from a local database.
 * initialize opens the database and starts a background thread. After a one-second pause, that
 * thread reads the "areas" table and indexes it by parent id, setting areasLoaded only when
 * indexing ends. refresh reads the location names and matches them at once if any is present and
 * the index is ready; when both are empty it sends a LocationProtocol request, and
 * onProtocolSucceed then runs matchCity. A match sets cityArea, possibly districtArea, and
 * locationMatched, after which refresh does nothing.
 */
package net.wellenia.tools;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.baidu.model.LocationData;
import com.zalveno.appbase.prj.baidu.protocol.LocationProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;
import com.zalveno.appbase.prj.bmtv.model.GetAreaListData.Area;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.db.AreaDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoLocationManager implements IAppBaseCallback {
	private static AutoLocationManager instance;
	private volatile boolean areasLoaded;
	private String cityName;
	/**
	 * Key 0 holds the top-level areas; every other key is an area id mapped to that area's
	 * children.
	 */
	private Map<Integer, List<Area>> areasByParent = new HashMap<Integer, List<Area>>();
	private Area cityArea;
	private Area districtArea;
	private String districtName;
	private AppBaseHandler handler;
	private Context context;
	private AreaDb areaDb;
	private List<Area> rootAreas;
	private boolean locationMatched;

	public static AutoLocationManager getInstance() {
		if (instance == null) {
			instance = new AutoLocationManager();
		}
		return instance;
	}

	/**
	 * Picks the first child of the matched area whose name contains districtName; districtArea
	 * keeps its old value when no child matches or the name is empty.
	 */
	private void findDistrict(final Area area) {
		if (TextUtils.isEmpty(districtName)) {
			return;
		}
		List<Area> districtAreas = areasByParent.get(area.getId());
		for (Area temp : districtAreas) {
			if (temp.getName().contains(districtName)) {
				districtArea = temp;
				break;
			}
		}
	}

	/**
	 * Walks the flat list depth-first, collecting the areas whose parent is pid and recursing into
	 * each one whose level is under 3. Each call scans the whole list, so the cost grows with the
	 * list size times the number of parents visited.
	 */
	private void indexAreas(ArrayList<Area> areas, final int pid) {
		ArrayList<Area> seqList = new ArrayList<Area>();
		for (Area a : areas) {
			if (a.getParentId() == pid) {
				seqList.add(a);
				if (a.getLevel() < 3) {
					indexAreas(areas, a.getId());
				}
			}
			// This runs inside the loop, so an empty input list stores no entry for pid; for pid 0
			// that leaves the root list null, and matchCity answers that by reloading.
			areasByParent.put(pid, seqList);
		}
	}

	private void matchCity() {
		// While the index is still being built this call ends without a match. A null root list
		// after that starts a new load and this call ends without a match.
		if (!areasLoaded) {
			return;
		}
		rootAreas = areasByParent.get(0);
		if (rootAreas == null) {
			areasLoaded = false;
			loadAreasAsync();
			return;
		}
		for (Area a : rootAreas) {
			// A root area's name must be a substring of the reported province name, for example
			// "Sichuan" inside "Sichuan Province"; the first such root wins.
			if (cityName.contains(a.getName())) {
				// matched!
				cityArea = a;
				findDistrict(a);
				locationMatched = true;
				break;
			}
		}
	}

	private void loadAreasAsync() {
		new Thread() {
			public void run() {
				super.run();
				Log.d("AutoLocationManager", "load area db....");
				try {
					// During this pause the index is empty and areasLoaded is false, so matchCity
					// returns early and refresh does not match.
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Table dbTable = areaDb.getTable("areas");
				Log.d("AutoLocationManager", "load area db...query");
				@SuppressWarnings("unchecked")
				ArrayList<Area> areas = (ArrayList<Area>) dbTable.queryAll();
				Log.d("AutoLocationManager", "load area db...query...ok");
				indexAreas(areas, 0);
				Log.d("AutoLocationManager", "load area db...query...parse...complete..area size:" + areasByParent.size());
				// Set last, after indexing, so matchCity, which checks it first, reads the map
				// only once it is complete; volatile makes the write visible to other threads.
				areasLoaded = true;
			}

		}.start();

	}

	public AutoLocationManager() {
	}

	public void initialize(Context context) {
		this.context = context;
		
		areaDb = new AreaDb(context);
		handler = new AppBaseHandler(this);
		loadAreasAsync();
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		if (protocol instanceof LocationProtocol) {
			cityName = LocationData.getProvince();
			districtName = LocationData.getCity();
			matchCity();
		}
	}

	public Area getDistrictArea() {
		return districtArea;
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
	}

	public Area getCityArea() {
		return cityArea;
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
	}

	/**
	 * Caches the first root list it finds. If loading has not finished, it caches and returns a
	 * new empty list instead, and keeps returning that list until matchCity reassigns the field.
	 */
	public List<Area> getRootAreas() {
		if (rootAreas == null) {
			rootAreas = areasByParent.get(0);
		}
		if(rootAreas == null){
			rootAreas = new ArrayList<GetAreaListData.Area>();
		}
		return rootAreas;
	}

	public void refresh() {
		if(locationMatched){
			return;
		}

		cityName = LocationData.getProvince();
		districtName = LocationData.getCity();
		// Either name is enough to try a match. If the index is not ready, the call ends without a
		// match and a later refresh must try again.
		if (!TextUtils.isEmpty(districtName) || !TextUtils.isEmpty(cityName)) {
			if(areasLoaded){
				matchCity();
			}
		} else {
			new LocationProtocol(context).execute(handler);
		}
	}

	public Map<Integer, List<Area>> getAreasByParent() {
		return areasByParent;
	}
}
