package cn.velmeno.driver.module.personalcenter.activity;

import cn.velmeno.driver.model.TruckDescription;

import java.util.Comparator;

/**
 * Orders server items by ascending numeric id.
 */
class TruckDescriptionActivity$6 implements Comparator {
    final TruckDescriptionActivity activity;

    TruckDescriptionActivity$6(TruckDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareById((TruckDescription.Data.Item) lhs, (TruckDescription.Data.Item) rhs);
    }

    public int compareById(TruckDescription.Data.Item a, TruckDescription.Data.Item b) {
        // Compared as an int, so 10 sorts after 9. An id that is not numeric text throws
        // NumberFormatException from the sort.
        return Integer.valueOf(Integer.parseInt(a.id + "")).compareTo
                (Integer.valueOf(Integer.parseInt(b.id + "")));
    }
}
