/*
 * Named codes for the shape types PaintManager stores and reports.
 */
package com.zaltetia.android.maps.paint;

public class PaintType
{
    public static final int LINESTRING = 22;
    public static final int POINT = 11;
    public static final int POLYGON = 33;
}
