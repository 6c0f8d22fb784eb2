/*
 * Lets the user choose a province, city and district on three linked wheels and hands the choice
 * back to the calling activity. loadAddressData flattens the location model from ShopApi into a
 * province array and two name-keyed maps. setupAdapters fills the wheels from these, and onChanged
 * refills the lower wheels whenever a higher one moves. Incoming "province", "city" and "district"
 * extras preselect matching items. The save button returns the three selected names as result
 * extras, or cancels when any of them is null or blank.
 */
package com.lorleria.linkeddesigner.activities.addresses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.LocModel;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.widgets.OnWheelChangedListener;
import com.lorleria.linkeddesigner.widgets.WheelView;
import com.lorleria.linkeddesigner.widgets.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NormalAddressActivity extends Activity implements View.OnClickListener,
        OnWheelChangedListener {
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private String[] provinces;
    /**
     * Maps each province name to its city names, in the order of the model's city key set; only
     * loadAddressData fills it.
     */
    private Map<String, String[]> citiesByProvince = new HashMap<String, String[]>();
    /**
     * Maps each city name to its district names, keyed by the city name alone without its
     * province.
     */
    private Map<String, String[]> districtsByCity = new HashMap<String, String[]>();
    private String selectedProvince;
    private String selectedCity;
    /**
     * Starts as an empty string rather than null; onClick cancels on either.
     */
    private String selectedDistrict = "";

    private LocModel locModel;

    /**
     * Order matters: the wheels must be found before listeners are attached, and setupAdapters
     * must run before the loops below because they read provinces and both maps, which it fills.
     */
    private void initViews() {
        Button button = (Button) findViewById(R.id.save_btn);
        button.setOnClickListener(this);

        findWheels();

        setWheelListeners();
        setupAdapters();

        // find default selected items
        for (int i = 0; i < provinces.length; i++) {
            // A "province" extra that matches no entry leaves the province wheel where
            // setupAdapters left it.
            if (provinces[i].equals(this.getIntent().getStringExtra("province"))) {
                provinceWheel.setCurrentItem(i);
                break;
            }
        }

        // A missing or unknown "province" extra gives no cities, so no city is preselected. The
        // same applies to districts with the "city" extra.
        String[] cities = citiesByProvince.get(this.getIntent().getStringExtra("province"));
        if (cities == null) cities = new String[0];
        for (int i = 0; i < cities.length; i++) {
            if (cities[i].equals(this.getIntent().getStringExtra("city"))) {
                cityWheel.setCurrentItem(i);
                break;
            }
        }

        // Districts are looked up by the "city" extra directly, not by the currently selected
        // city.
        String[] districts = districtsByCity.get(this.getIntent().getStringExtra("city"));
        if (districts == null) districts = new String[0];
        for (int i = 0; i < districts.length; i++) {
            if (districts[i].equals(this.getIntent().getStringExtra("district"))) {
                districtWheel.setCurrentItem(i);
                break;
            }
        }
    }

    private void findWheels() {
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);
    }

    private void setWheelListeners() {
        provinceWheel.addChangingListener(this);//设置省级滚轮滑动监听器
        cityWheel.addChangingListener(this);//设置市级滚轮滑动监听器
        districtWheel.addChangingListener(this);//设置区级滚轮滑动监听器
    }

    /**
     * loadAddressData must run first because the province adapter is built from provinces.
     * updateCities already ends by calling updateDistricts, so the district wheel is filled twice
     * here.
     */
    private void setupAdapters() {
        loadAddressData();
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
                provinces));
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        updateCities();
        updateDistricts();
    }

    /**
     * 根据当前的省，更新市WheelView的信息。
     */
    private void updateCities() {
        // Resets the city wheel to its first item and then refreshes districts, so moving the
        // province lands on the first city and its first district. A province without a map entry
        // shows one blank city item.
        int pCurrent = provinceWheel.getCurrentItem();//获取省级滚轮当前项的位子
        selectedProvince = provinces[pCurrent];//selectedProvince表示选中省份的名字
        String[] cities = citiesByProvince.get(selectedProvince);//获取所有城市列表
        if (cities == null) cities = new String[]{""};//避免后台数据没有对应城市
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        cityWheel.setCurrentItem(0);
        updateDistricts();
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateDistricts() {
        // The city name is read from citiesByProvince for selectedProvince, so updateCities must
        // have set selectedProvince first. selectedDistrict follows the wheel's reset to index 0,
        // and a city without a district entry gives a blank district.
        int cCurrent = cityWheel.getCurrentItem();
        selectedCity = citiesByProvince.get(selectedProvince)[cCurrent];
        String[] districts = districtsByCity.get(selectedCity);
        if (districts == null) districts = new String[]{""};
        districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, districts));
        districtWheel.setCurrentItem(0);
        selectedDistrict = districts[0];
    }


    /**
     * Converts each level's key set into arrays in iteration order, so the wheel order follows the
     * model maps' key order. The first province, its first city and that city's first district
     * become the default selection. Example: a model {A: {a1: {x, y}}} gives provinces [A], A →
     * [a1], a1 → [x, y] and selects A / a1 / x.
     */
    private void loadAddressData() {
        locModel = ShopApi.getLocation(getApplicationContext());

        Set<String> pSet = locModel.getProvinces().keySet();
        ArrayList<String> pList = new ArrayList<String>(pSet);
        // default values
        if (pList != null && !pList.isEmpty()) {
            selectedProvince = pList.get(0);

            Set<String> cSet = locModel.getProvinces().get(selectedProvince).getCities().keySet();
            ArrayList<String> cList = new ArrayList<String>(cSet);
            if (cList != null && !cList.isEmpty()) {
                selectedCity = cList.get(0);

                Set<String> dSet = locModel.getProvinces().get(selectedProvince).getCities().get(selectedCity).getDistricts().keySet();
                ArrayList<String> dList = new ArrayList<String>(dSet);
                selectedDistrict = dList.get(0);
            }
        }

        provinces = new String[pList.size()];
        for (int i = 0; i < pList.size(); i++) {
            provinces[i] = pList.get(i);

            Set<String> cSet = locModel.getProvinces().get(pList.get(i)).getCities().keySet();
            ArrayList<String> cList = new ArrayList<String>(cSet);
            String[] cities = new String[cList.size()];
            for (int j = 0; j < cList.size(); j++) {
                cities[j] = cList.get(j);

                Set<String> dSet = locModel.getProvinces().get(pList.get(i)).getCities().get(cities[j]).getDistricts().keySet();
                ArrayList<String> dList = new ArrayList<String>(dSet);
                String[] districts = new String[dList.size()];
                for (int k = 0; k < dList.size(); k++) {
                    districts[k] = dList.get(k);
                }
                districtsByCity.put(cities[j], districts);
            }
            citiesByProvince.put(pList.get(i), cities);
        }
    }

    /**
     * Dispatches on the wheel that fired: a province change cascades through cities to districts,
     * and a city change refreshes districts. A district change only records the name at newValue
     * in the current city's list; for example, newValue 2 takes
     * districtsByCity.get(selectedCity)[2].
     */
    @Override
    public void onChanged(WheelView wheel, final int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            selectedDistrict = districtsByCity.get(selectedCity)[newValue];
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_item_arrow_rl:
                setResult(RESULT_CANCELED);
                finish();
                break;
            // Sends the three names back only when all are non-null and non-empty; otherwise the
            // caller gets RESULT_CANCELED with no data.
            case R.id.save_btn:
                if (selectedProvince == null || selectedCity == null || selectedDistrict == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                }
                if (selectedProvince.equals("") || selectedCity.equals("") || selectedDistrict.equals("")) {
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                }
                Intent i = new Intent();
                i.putExtra("province", selectedProvince);
                i.putExtra("city", selectedCity);
                i.putExtra("district", selectedDistrict);
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The NO_DISTRICT extra, false when absent, picks the layout. initViews runs after
        // setContentView because it looks up views in whichever layout was set.
        if (getIntent().getBooleanExtra("NO_DISTRICT", false)) {
            setContentView(R.layout.activity_normal_address_no_district);
        } else {
            setContentView(R.layout.activity_normal_address);
        }

        initViews();
    }
}
