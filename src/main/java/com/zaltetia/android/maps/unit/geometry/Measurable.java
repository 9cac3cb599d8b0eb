package com.zaltetia.android.maps.unit.geometry;

/**
 * Something distances can be measured to.
 */
public interface Measurable {
}
