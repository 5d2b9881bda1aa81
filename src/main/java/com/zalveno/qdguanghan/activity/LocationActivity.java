/*
 * Lets the user pick a province, city and district on three linked wheels built from the area tree
 * in AutoLocationManager, and returns the choice. restoreSelection first finds the positions of
 * the saved areas. initProvinces then fills the top wheel and cascades down through updateCities
 * and updateDistricts, and any later wheel change rebuilds the wheels below it through onChanged.
 * The finish button saves the three selections and returns them as extras.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;
import com.zalveno.appbase.prj.bmtv.model.GetAreaListData.Area;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.OnWheelChangedListener;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.WheelView;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.wellenia.tools.AutoLocationManager;

public class LocationActivity extends ActivityBase implements
		OnWheelChangedListener {
	/**
	 * Areas shown on each wheel; cities and districts are replaced whenever a higher wheel
	 * changes.
	 */
	List<Area> provinces;
	List<Area> cities;
	List<Area> districts;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private Area selectedProvince;
	private Area selectedCity;
	private Area selectedDistrict;
	/**
	 * Child areas keyed by the id of their parent area.
	 */
	private Map<Integer, List<Area>> cityMap;
	/**
	 * Starting positions set by restoreSelection and used only when the wheels are first built.
	 */
	private int provinceIndex = 0;
	private int cityIndex = 0;
	private int districtIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		AutoLocationManager.getInstance().refresh();
		cityMap = AutoLocationManager.getInstance().getAreasByParent();
		// provinces must be loaded before initWheels, because restoreSelection and initProvinces
		// read it.
		provinces = AutoLocationManager.getInstance().getRootAreas();
		initWheels();
	}

	/**
	 * Rebuilds the city wheel from the selected province, then cascades to districts. With isInit
	 * the restored cityIndex is selected, otherwise the first city.
	 */
	private void updateCities(boolean isInit) {
		int curProvinceIndex = provinceWheel.getCurrentItem();
		selectedProvince = (provinces.isEmpty() || provinces.size() <= curProvinceIndex) ? null
				: provinces.get(curProvinceIndex);
		if (selectedProvince != null) {
			cities = cityMap.get(selectedProvince.getId());
		}
		// A province with no entry in cityMap gets an empty city wheel that cannot take focus.
		if (cities == null) {
			cities = new ArrayList<Area>();
			cityWheel.setFocusable(false);
		} else {
			cityWheel.setFocusable(true);
		}
		ArrayWheelAdapter<Area> adapter = new ArrayWheelAdapter<Area>(
				getBaseContext(),
				cities.toArray(new GetAreaListData.Area[cities.size()]));
		adapter.setItemResource(R.layout.location_text_view);
		adapter.setItemTextResource(R.id.text_view);
		cityWheel.setViewAdapter(adapter);
		cityWheel.setCurrentItem(isInit ? cityIndex : 0);
		updateDistricts(isInit);
	}

	/**
	 * Rebuilds the district wheel for the selected city. A city position past the end of the list,
	 * or a city with no children, gives an empty, unfocusable wheel and a null selectedDistrict.
	 */
	private void updateDistricts(boolean isInit) {
		int curCityIndex = cityWheel.getCurrentItem();
		if (cities.size() > curCityIndex) {
			selectedCity = cities.get(curCityIndex);
		} else {
			selectedCity = null;
		}
		if (selectedCity != null) {
			districts = cityMap.get(selectedCity.getId());
		}
		if (districts == null || selectedCity == null) {
			districts = new ArrayList<Area>();
		}
		districtWheel.setFocusable(!districts.isEmpty());
		ArrayWheelAdapter<Area> adapter = new ArrayWheelAdapter<Area>(
				getBaseContext(),
				districts.toArray(new GetAreaListData.Area[districts.size()]));
		adapter.setItemResource(R.layout.location_text_view);
		adapter.setItemTextResource(R.id.text_view);
		districtWheel.setViewAdapter(adapter);
		// Keeps selectedDistrict matched to the wheel position, because onChanged updates it only
		// when the district wheel itself moves.
		if (!districts.isEmpty()) {
			if(isInit){
				districtWheel.setCurrentItem(districtIndex);
				selectedDistrict = districts.get(districtIndex);
			}else{
				districtWheel.setCurrentItem(0);

				selectedDistrict = districts.get(0);
			}
		} else {
			districtWheel.setCurrentItem(0);
			selectedDistrict = null;
		}
	}

	/**
	 * restoreSelection must run before initProvinces, because the first build uses the positions
	 * it computes.
	 */
	private void initWheels() {
		provinceWheel = (WheelView) findViewById(R.id.wheel_province);
		cityWheel = (WheelView) findViewById(R.id.wheel_city);
		districtWheel = (WheelView) findViewById(R.id.wheel_district);
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		districtWheel.addChangingListener(this);
		provinceWheel.setVisibleItems(3);
		cityWheel.setVisibleItems(3);
		districtWheel.setVisibleItems(3);
		restoreSelection();
		initProvinces();
		TextView locationOk = (TextView) findViewById(R.id.location_finish);
		locationOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Wellenia.getInstance().saveSelectedArea(selectedProvince, selectedCity, selectedDistrict);
				// A result is set only when a province or city is chosen; otherwise the activity
				// finishes without one, and Android reports RESULT_CANCELED to the caller.
				if (selectedProvince != null || selectedCity != null) {
					Intent data = new Intent();
					if (selectedProvince != null) {
						// The extras hold each area's toString text, not its id.
						data.putExtra("province", selectedProvince.toString());
					}
					if (selectedCity != null) {
						data.putExtra("city", selectedCity.toString());
					}
					
					if(selectedDistrict!=null){
						data.putExtra("district", selectedDistrict.toString());
					}
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});

		TextView locationCancel = (TextView) findViewById(R.id.location_cancel);
		locationCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Falls back to the first province when the restored index is past the end of the list.
	 */
	private void initProvinces() {
		ArrayWheelAdapter<Area> adapter = new ArrayWheelAdapter<Area>(
				getBaseContext(),
				provinces.toArray(new GetAreaListData.Area[provinces.size()]));
		adapter.setItemResource(R.layout.location_text_view);
		adapter.setItemTextResource(R.id.text_view);
		provinceWheel.setViewAdapter(adapter);
		provinceWheel.setCurrentItem(provinces.size() > provinceIndex ? provinceIndex : 0);
		updateCities(true);
	}

	/** 恢复上次记录的选择项 **/
	private void restoreSelection() {
        // Finds the positions of the saved areas: the province index in provinces, then the city
        // index among that province's children in cityMap. A saved id of 0 or less leaves that
        // index at 0.
        Area selectedProvince=AutoLocationManager.getInstance().getCityArea();
        Area selectedCity=AutoLocationManager.getInstance().getDistrictArea();
        int provinceId = 0;
        int cityId = 0;
        if (selectedProvince != null) {
            provinceId = selectedProvince.getId();
        }
        if (selectedCity != null) {
            cityId = selectedCity.getId();
        }
		if (provinces != null && !provinces.isEmpty()) {
			if (provinceId > 0) {
				provinceIndex = findAreaIndex(provinceId, provinces);
			}
			if (cityId > 0) {
				List<Area> districtArea = null;
				if (provinceIndex >= 0) {
					Area tmp1 = provinces.get(provinceIndex);
					districtArea = cityMap.get(tmp1.getId());
				}
				cityIndex = findAreaIndex(cityId, districtArea);
				// Clearing cities makes updateCities start from the map lookup rather than an old
				// list.
				cities = null;
			}
		}
	}

	/**
	 * Scans the list in order and returns the index of the first area whose id matches, skipping
	 * null entries; a null or empty list, or no match, gives -1. For ids 11, 12, 13 and id 13, the
	 * result is 2.
	 */
	public int findAreaIndex(int id, List<Area> list) {
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); ++i) {
				Area tmp = list.get(i);
				if (tmp != null) {
					if (tmp.getId() == id) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change rebuilds cities and districts, a city change rebuilds only districts,
		// and a district change records the new selection when newValue is within range.
		if (wheel == provinceWheel) {
			updateCities(false);
		} else if (wheel == cityWheel) {
			updateDistricts(false);
		} else if (wheel == districtWheel) {
			if (districts.size() > newValue) {
				selectedDistrict = districts.get(newValue);
			}
		}
	}

	@Override
	protected String getPageName() {
		return "LocationActivity";
	}

}
