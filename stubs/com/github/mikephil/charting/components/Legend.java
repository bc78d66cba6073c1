// Stand-in for the MPAndroidChart 2.x chart library, which is not served to this build. Written from
// the app code that uses it: only the classes and members that code calls.
package com.github.mikephil.charting.components;

/**
 * The legend below the chart; it lists each data set's label in its colour.
 */
public class Legend extends ComponentBase {
}
