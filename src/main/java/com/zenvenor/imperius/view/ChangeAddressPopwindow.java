package com.zenvenor.imperius.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.datewheelview.ArrayWheelAdapter;
import com.zenvenor.imperius.datewheelview.OnWheelChangedListener;
import com.zenvenor.imperius.datewheelview.WheelView;

import java.util.Arrays;

/**
 * 省、市、区三个滚轮的地址选择，确定后交给 OnAddressCListener。
 */
public class ChangeAddressPopwindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

    private static final String[] PROVINCES = {"河南", "北京", "上海", "广东", "浙江"};
    private static final String[][] CITIES = {{"郑州", "洛阳", "开封"}, {"北京"}, {"上海"}, {"广州", "深圳"},
            {"杭州", "宁波"}};
    private static final String[][][] AREAS = {
            {{"中原区", "二七区", "金水区", "惠济区"}, {"西工区", "老城区", "洛龙区"}, {"鼓楼区", "龙亭区"}},
            {{"东城区", "西城区", "朝阳区", "海淀区"}},
            {{"黄浦区", "徐汇区", "浦东新区"}},
            {{"天河区", "越秀区", "海珠区"}, {"福田区", "南山区", "罗湖区"}},
            {{"西湖区", "上城区", "拱墅区"}, {"海曙区", "江北区", "鄞州区"}}};

    private WheelView province;
    private WheelView city;
    private WheelView area;
    private OnAddressCListener listener;

    public ChangeAddressPopwindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_change_address, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        province = (WheelView) view.findViewById(R.id.wheel_province);
        city = (WheelView) view.findViewById(R.id.wheel_city);
        area = (WheelView) view.findViewById(R.id.wheel_area);
        province.setAdapter(new ArrayWheelAdapter(PROVINCES));
        city.setAdapter(new ArrayWheelAdapter(CITIES[0]));
        area.setAdapter(new ArrayWheelAdapter(AREAS[0][0]));
        province.addChangingListener(this);
        city.addChangingListener(this);
        view.findViewById(R.id.address_sure).setOnClickListener(this);
        view.findViewById(R.id.address_cancel).setOnClickListener(this);
    }

    /**
     * Turns the wheels to the given names; a name not in the list leaves its wheel where it is.
     */
    public void setAddress(String provinceName, String cityName, String areaName) {
        province.setCurrentItem(Arrays.asList(PROVINCES).indexOf(provinceName));
        city.setCurrentItem(Arrays.asList(CITIES[province.getCurrentItem()]).indexOf(cityName));
        area.setCurrentItem(Arrays.asList(AREAS[province.getCurrentItem()][city.getCurrentItem()]).indexOf(areaName));
    }

    public void setAddresskListener(OnAddressCListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == province) {
            city.setAdapter(new ArrayWheelAdapter(CITIES[newValue]));
            city.setCurrentItem(0);
        }
        area.setAdapter(new ArrayWheelAdapter(AREAS[province.getCurrentItem()][city.getCurrentItem()]));
        area.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.address_sure) {
            int p = province.getCurrentItem();
            int c = city.getCurrentItem();
            listener.onClick(PROVINCES[p], CITIES[p][c], AREAS[p][c][area.getCurrentItem()]);
        }
        dismiss();
    }

    public interface OnAddressCListener {
        void onClick(String province, String city, String area);
    }
}
