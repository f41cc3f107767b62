/*
 * Checks My stats for the stylist sam: four list rows, the first label and its value, a laid-out
 * doughnut chart and the yearly total.
 */
package com.norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.norvorix.activities.MyStatsActivity;

import org.achartengine.GraphicalView;
import org.junit.Test;

/** My stats. */
public class StatsTest extends AppTest {

    @Test
    public void statsListAndDoughnutChartShow() {
        login("sam", "sam123");
        MyStatsActivity stats = start(MyStatsActivity.class);
        ListView list = stats.findViewById(R.id.stats_list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Total number of bookings", text(stats, R.id.stat_label));
        assertEquals("500", text(stats, R.id.stat_value));
        ViewGroup chart = stats.findViewById(R.id.donut_chart_layout);
        // The chart's first child must be an achartengine GraphicalView with a nonzero width,
        // which shows it was added and measured.
        assertTrue(chart.getChildAt(0) instanceof GraphicalView && chart.getChildAt(0).getWidth() > 0);
        assertTrue(text(stats, R.id.this_year_txt).endsWith("5000\nThis Year"));
    }
}
