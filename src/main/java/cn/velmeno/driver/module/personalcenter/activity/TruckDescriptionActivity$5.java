package cn.velmeno.driver.module.personalcenter.activity;

import cn.velmeno.driver.db.entity.TruckDescription;

import java.util.Comparator;

/**
 * Orders local descriptions by ascending numeric id.
 */
class TruckDescriptionActivity$5 implements Comparator {
    final TruckDescriptionActivity activity;

    TruckDescriptionActivity$5(TruckDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareById((TruckDescription) lhs, (TruckDescription) rhs);
    }

    public int compareById(TruckDescription a, TruckDescription b) {
        // The id is turned into a string and parsed back. It is compared as an int, so 10 sorts
        // after 9.
        return Integer.valueOf(Integer.parseInt(a.getId() + "")).compareTo
                (Integer.valueOf(Integer.parseInt(b.getId() + "")));
    }
}
