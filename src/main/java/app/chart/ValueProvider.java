package app.chart;

/**
 * Draws a value into a chart: setIndex picks the colour, setValue hands over the data, getScale
 * gives the largest value shown.
 */
public interface ValueProvider {
    void setIndex(int index);

    void setValue(Object value);

    long getScale();
}
