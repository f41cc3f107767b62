// Stand-in for achartengine's MultipleCategorySeries (chart library): categories of values; titles are not kept.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class MultipleCategorySeries {
    private final List<double[]> values = new ArrayList<>();

    public MultipleCategorySeries(String title) {
    }

    public void add(String[] titles, double[] values) {
        this.values.add(values);
    }

    public int getCategoriesCount() {
        return values.size();
    }

    public double[] getValues(int category) {
        return values.get(category);
    }
}
