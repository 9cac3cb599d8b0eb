package com.zaltetia.android.maps.paint;

/**
 * One freehand stroke, handed to PaintManager with the screen points drawn between finger down
 * and up.
 */
public class PaintStroke {
}
