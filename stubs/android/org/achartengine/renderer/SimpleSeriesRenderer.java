// Stand-in for achartengine's SimpleSeriesRenderer (chart library): how one series value is drawn.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
