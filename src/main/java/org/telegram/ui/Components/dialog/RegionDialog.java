/*
 * Bottom dialog with three linked wheels for province, city and area, taken from a
 * RegionHelper.Region, that reports the choice through a RegionInfo. The three adapters read
 * currentProvince and currentCity. When a higher wheel changes, its listener first moves those
 * fields and then resets the lower wheels' adapters to their first entry. Each listener also
 * writes the new names and indices into the single info object, which Sure hands to the
 * OnSelectListener. Both buttons close the dialog.
 */
package org.telegram.ui.Components.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.legocity.longchat.R;

import org.telegram.util.RegionHelper;

public class RegionDialog extends BaseBottomDialog implements View.OnClickListener {
    private WheelView province, city, region;
    private TextView sure, cancel;
    private View root;
    private RegionHelper.Region regions;
    private RegionHelper.Province currentProvince;
    private RegionHelper.City currentCity;
    private RegionHelper.Area currentArea;

    public interface OnSelectListener {
        void onSelected(RegionHelper.RegionInfo info);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private OnSelectListener onSelectListener;

    /**
     * One instance for the dialog's whole life, updated in place by the wheel listeners and
     * initView(), so the listener receives the same object on each Sure.
     */
    private RegionHelper.RegionInfo info = new RegionHelper.RegionInfo();

    public RegionDialog(Context context, RegionHelper.Region region) {
        super(context);
        this.regions = region;
    }

    private OnItemSelectedListener onProvinceSelectListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            // Takes the first city of the new province and that city's first area, so every
            // province needs at least one city and every city at least one area.
            currentProvince = regions.province.get(index);
            currentCity = currentProvince.city.get(0);
            currentArea = currentCity.area.get(0);

            // Setting the same adapter again makes the wheel reread its count and names, which now
            // come from the new currentProvince.
            city.setAdapter(cityWheelAdapter);
            city.setCurrentItem(0);

            region.setAdapter(areaAdapter);
            region.setCurrentItem(0);

            info.setCurrentProvinceIndex(index);
            info.setCurrentProvince(currentProvince.name);
            info.setCurrentCity(currentCity.name);
            info.setCurrentCityIndex(0);
            // The region index holds the area's id, not its position on the wheel, unlike the
            // province and city indices.
            info.setCurrentRegionIndex(currentArea.id);
            info.setCurrentRegion(currentArea.name);
        }
    };

    private OnItemSelectedListener onCitySelectListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            currentCity = currentProvince.city.get(index);
            currentArea = currentCity.area.get(0);

            region.setAdapter(areaAdapter);
            region.setCurrentItem(0);

            info.setCurrentCity(currentCity.name);
            // The city index is the position of the city on the wheel.
            info.setCurrentCityIndex(index);
            info.setCurrentRegion(currentArea.name);
            info.setCurrentRegionIndex(currentArea.id);
        }
    };

    private OnItemSelectedListener onRegionSelectListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            // The index is a position within currentCity's areas, which the city listener has
            // already set.
            currentArea = currentCity.area.get(index);

            info.setCurrentRegion(currentArea.name);
            info.setCurrentRegionIndex(currentArea.id);
        }
    };

    /**
     * indexOf compares by reference, so it only finds the exact Province objects held in regions.
     */
    private WheelAdapter provinceWheelAdapter = new WheelAdapter() {
        @Override
        public int getItemsCount() {
            return regions.province.size();
        }

        @Override
        public String getItem(int i) {
            return regions.province.get(i).name;
        }

        public int indexOf(Object o) {
            for (int i=0; i<regions.province.size(); i++) {
                if (o == regions.province.get(i)) {
                    return i;
                }
            }
            return -1;
        }
    };

    /**
     * Reads currentProvince on every call, so the wheel shows the cities of whichever province was
     * picked last.
     */
    private WheelAdapter cityWheelAdapter = new WheelAdapter() {
        @Override
        public int getItemsCount() {
            return currentProvince.city.size();
        }

        @Override
        public String getItem(int i) {
            return currentProvince.city.get(i).name;
        }

        public int indexOf(Object o) {
            for (int i=0; i<currentProvince.city.size(); i++) {
                if (o == currentProvince.city.get(i)) {
                    return i;
                }
            }
            return -1;
        }
    };

    private WheelAdapter areaAdapter = new WheelAdapter() {
        @Override
        public int getItemsCount() {
            return currentCity.area.size();
        }

        @Override
        public String getItem(int i) {
            return currentCity.area.get(i).name;
        }

        public int indexOf(Object o) {
            for (int i=0; i<currentCity.area.size(); i++) {
                if (o == currentCity.area.get(i)) {
                    return i;
                }
            }
            return -1;
        }
    };


    /**
     * Every call resets the current province, city and area to the first entries, so each opening
     * starts at the top of all three wheels. Only the view lookup and the listener setup happen
     * once.
     */
    @Override
    protected View initView() {
        // 第一个级联选择器
        currentProvince = regions.province.get(0);
        // 第二个级联选择器
        currentCity = currentProvince.city.get(0);
        // 第三个级联选择器
        currentArea = currentCity.area.get(0);
        if (root == null) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_region, null);
            province = root.findViewById(R.id.province);
            province.setCyclic(false);
            province.setOnItemSelectedListener(onProvinceSelectListener);
            city = root.findViewById(R.id.city);
            city.setCyclic(false);
            city.setOnItemSelectedListener(onCitySelectListener);
            region = root.findViewById(R.id.region);
            region.setCyclic(false);
            region.setOnItemSelectedListener(onRegionSelectListener);
            sure = root.findViewById(R.id.sure);
            sure.setOnClickListener(this);
            cancel = root.findViewById(R.id.cancel);
            cancel.setOnClickListener(this);
        }
        province.setAdapter(provinceWheelAdapter);
        city.setAdapter(cityWheelAdapter);
        region.setAdapter(areaAdapter);

        province.setCurrentItem(0);
        city.setCurrentItem(0);
        region.setCurrentItem(0);

        info.setCurrentProvince(currentProvince.name);
        info.setCurrentProvinceIndex(0);
        info.setCurrentCity(currentCity.name);
        info.setCurrentCityIndex(0);
        info.setCurrentRegion(currentArea.name);
        info.setCurrentRegionIndex(currentArea.id);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure) {
            // Sure passes on the info built up by the listeners; cancel skips it, and both dismiss
            // the dialog.
            onSelectListener.onSelected(info);
        }
        dismiss();
    }
}
