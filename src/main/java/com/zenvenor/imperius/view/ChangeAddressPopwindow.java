/*
 * A popup with three linked wheels, filled from static arrays that every instance shares. The
 * arrays are parallel: CITIES[p] lists province p's cities in file order, and AREAS[p][c] lists
 * city c's areas, so one index per wheel addresses every name. When the province or city wheel
 * changes, onChanged swaps the adapters below it and resets them to their first item. Sure reports
 * the three names, and both buttons dismiss the popup.
 */
package com.zenvenor.imperius.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvenor.imperius.R;
import com.zenvenor.imperius.datewheelview.ArrayWheelAdapter;
import com.zenvenor.imperius.datewheelview.OnWheelChangedListener;
import com.zenvenor.imperius.datewheelview.WheelView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 省、市、区三个滚轮的地址选择，确定后交给 OnAddressCListener。
 * The places come from assets/address.json ({"province": {"city": ["area", ...]}}), read once.
 */
public class ChangeAddressPopwindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Index p names a province; load fills the array once and nothing clears it.
     */
    private static String[] PROVINCES;
    /**
     * CITIES[p][c] is city c of PROVINCES[p].
     */
    private static String[][] CITIES;
    /**
     * AREAS[p][c][a] uses the same p and c as CITIES.
     */
    private static String[][][] AREAS;

    private WheelView province;
    private WheelView city;
    private WheelView area;
    private OnAddressCListener listener;

    public ChangeAddressPopwindow(Context context) {
        super(context);
        // Only the first popup reads the asset; later ones reuse the static arrays.
        if (PROVINCES == null) {
            load(context);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.popup_change_address, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        province = (WheelView) view.findViewById(R.id.wheel_province);
        city = (WheelView) view.findViewById(R.id.wheel_city);
        area = (WheelView) view.findViewById(R.id.wheel_area);
        // Starts on the first province, its first city and that city's first area, matching each
        // wheel's initial item 0.
        province.setAdapter(new ArrayWheelAdapter(PROVINCES));
        city.setAdapter(new ArrayWheelAdapter(CITIES[0]));
        area.setAdapter(new ArrayWheelAdapter(AREAS[0][0]));
        // Only the province and city wheels are listened to, since turning the area wheel changes
        // nothing else.
        province.addChangingListener(this);
        city.addChangingListener(this);
        view.findViewById(R.id.address_sure).setOnClickListener(this);
        view.findViewById(R.id.address_cancel).setOnClickListener(this);
    }

    private static void load(Context context) {
        try {
            Reader in = new InputStreamReader(context.getAssets().open("address.json"), "UTF-8");
            // LinkedHashMap keeps the JSON's key order, so the wheels list places as the file does
            // and keys and values line up by position.
            Map<String, Map<String, String[]>> all = new Gson().fromJson(in,
                    new TypeToken<LinkedHashMap<String, LinkedHashMap<String, String[]>>>() {}.getType());
            in.close();
            PROVINCES = all.keySet().toArray(new String[0]);
            CITIES = new String[PROVINCES.length][];
            AREAS = new String[PROVINCES.length][][];
            for (int p = 0; p < PROVINCES.length; p++) {
                CITIES[p] = all.get(PROVINCES[p]).keySet().toArray(new String[0]);
                // values() iterates in the same order as keySet(), so AREAS[p][c] belongs to
                // CITIES[p][c].
                AREAS[p] = all.get(PROVINCES[p]).values().toArray(new String[0][]);
            }
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, so the constructor
            // fails instead of showing empty wheels.
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns the wheels to the given names; a name not in the list leaves its wheel where it is.
     */
    public void setAddress(String provinceName, String cityName, String areaName) {
        // indexOf gives -1 for an unknown name, which setCurrentItem ignores. Each move fires
        // onChanged, which resets the lower wheels, so city and area are set only after the wheel
        // above them has settled.
        province.setCurrentItem(Arrays.asList(PROVINCES).indexOf(provinceName));
        // The city is looked up under the province now shown, so with an unknown province it is
        // searched in the current one.
        city.setCurrentItem(Arrays.asList(CITIES[province.getCurrentItem()]).indexOf(cityName));
        area.setCurrentItem(Arrays.asList(AREAS[province.getCurrentItem()][city.getCurrentItem()]).indexOf(areaName));
    }

    public void setAddresskListener(OnAddressCListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == province) {
            // newValue is the new province index, used directly as the row of CITIES.
            city.setAdapter(new ArrayWheelAdapter(CITIES[newValue]));
            // If the city was not already 0 this fires onChanged for the city wheel, which
            // rebuilds the area list as well.
            city.setCurrentItem(0);
        }
        // Runs for both wheels and after any nested city callback, so the area list always matches
        // the current province and city; one province change can rebuild it twice.
        area.setAdapter(new ArrayWheelAdapter(AREAS[province.getCurrentItem()][city.getCurrentItem()]));
        area.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.address_sure) {
            int p = province.getCurrentItem();
            int c = city.getCurrentItem();
            // The three indexes are read at click time, so they match what the wheels show.
            // listener is called without a null check and must be set first.
            listener.onClick(PROVINCES[p], CITIES[p][c], AREAS[p][c][area.getCurrentItem()]);
        }
        // Reached for both sure and cancel, so either one closes the popup.
        dismiss();
    }

    public interface OnAddressCListener {
        void onClick(String province, String city, String area);
    }
}
