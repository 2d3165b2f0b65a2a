// Stand-in for MPAndroidChart's Legend: the data set key (the screens turn it off).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
