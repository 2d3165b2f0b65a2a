// Stand-in for MPAndroidChart's Description: the chart's caption (the screens turn it off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
