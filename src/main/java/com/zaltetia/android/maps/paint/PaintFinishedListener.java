/*
 * Callback that receives the drawn shape's coordinate text when painting ends.
 */
package com.zaltetia.android.maps.paint;

public abstract class PaintFinishedListener
{
    public abstract void onPaintFinished(String coordinates);
}
