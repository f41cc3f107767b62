/*
 * Shows a stats screen built entirely from values set in code. initComponents fills a list of four
 * label-and-count Reviews and then passes parallel distribution and colors arrays to execute.
 * execute builds an achartengine doughnut chart, taking one series renderer per colour from
 * buildCategoryRenderer. Three currency-prefixed totals fill the month and year text views.
 */
package com.norvorix.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvorix.R;
import com.norvorix.adapters.StatsAdapter;
import com.norvorix.entities.Reviews;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class MyStatsActivity extends MainActivity {

    LinearLayout linearLayout;
    GraphicalView chartView;
    ListView statsList;
    TextView thisMonth, lastMonth, thisYear;
    /**
     * Slice values matched by index to the labels in code and to colors; all three arrays have
     * length 3.
     */
    double[] distribution;
    int colors[];

    ArrayList<Reviews> stats;
    StatsAdapter statsAdapter;
    /**
     * Slice labels, assigned inside execute.
     */
    String code[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_stats);
        CommonUtils.customizeActionBar(this, "My Stats", "RalewayRegular.ttf");
        CommonUtils.sendMenuArgument(this, R.id.dashboard_menu);

        initComponents();
    }

    private void initComponents() {
        linearLayout = (LinearLayout) findViewById(R.id.donut_chart_layout);
        statsList = (ListView) findViewById(R.id.stats_list);
        thisMonth = (TextView) findViewById(R.id.this_month_txt);
        lastMonth = (TextView) findViewById(R.id.last_month_txt);
        thisYear = (TextView) findViewById(R.id.this_year_txt);
        stats = new ArrayList<>();
        stats.add(new Reviews("Total number of bookings", 500));
        stats.add(new Reviews("Number of clients", 100));
        stats.add(new Reviews("Number of cancellations", 50));
        stats.add(new Reviews("Number of no shows", 50));

        statsAdapter = new StatsAdapter(stats, MyStatsActivity.this);
        statsList.setAdapter(statsAdapter);

        // Slices are drawn in proportion to these values: 100, 1000 and 90 make 1190, so the
        // second slice covers about 84% of the ring.
        distribution = new double[3];
        distribution[0] = 100;
        distribution[1] = 1000;
        distribution[2] = 90;

        colors = new int[3];
        colors[0] = getResources().getColor(R.color.color_primary);
        colors[1] = getResources().getColor(R.color.button_color);
        colors[2] = getResources().getColor(R.color.event_color_past);

        execute(MyStatsActivity.this, linearLayout, distribution, colors);

        // Data.currency is prefixed directly to the amount, and "\n" puts the period label on a
        // second line.
        thisYear.setText(Data.currency + "5000\nThis Year");
        thisMonth.setText(Data.currency + "500\nThis Month");
        lastMonth.setText(Data.currency + "600\nLast Month");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.home || id == android.R.id.home) {
            onBackPressed();

        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // Draws the doughnut chart; the chart is always added to the activity's chart layout
    public void execute(Context cntx, LinearLayout linLayout, double[] distribution, int[] colors) {
        // In this activity linLayout and the linearLayout field are the same view, so the clear
        // and the add below act on one layout and repeated calls leave a single chart.
        linLayout.removeAllViews();
        DefaultRenderer renderer = buildCategoryRenderer(colors);
        // setInScroll lets the chart sit inside scrolling content. Turning off pan and zoom keeps
        // touches from moving the drawing, and the start angle rotates the first slice by 30
        // degrees.
        renderer.setInScroll(true);
        renderer.setStartAngle(30);
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false);

        renderer.setScale(1);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setShowLabels(false);
        renderer.setShowLegend(false);
        code = new String[]{"Eclair & Older", "Froyo", "Gingerbread"};
        MultipleCategorySeries series = new MultipleCategorySeries("");
        // Labels and values are paired by index, so both arrays must have the same length.
        series.add(code, distribution);
        chartView = ChartFactory.getDoughnutChartView(cntx, series, renderer);
        chartView.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.addView(chartView, layoutParams);
    }

    protected DefaultRenderer buildCategoryRenderer(int[] colors) {
        DefaultRenderer renderer = new DefaultRenderer();
        // Renderers are added in colour order, and achartengine applies the nth renderer to the
        // nth category, so colors[0] paints distribution[0].
        for (int color : colors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

}
