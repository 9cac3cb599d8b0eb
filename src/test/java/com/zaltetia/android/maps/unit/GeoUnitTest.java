package com.zaltetia.android.maps.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class GeoUnitTest {

	@Test
	public void distancesAndArea() {
		GeoPoint beijing = new GeoPoint(116.3972, 39.9096);
		GeoPoint shanghai = new GeoPoint(121.4737, 31.2304);
		assertEquals(1069436, beijing.distanceTo(shanghai), 2);
		assertEquals(111319, new GeoPoint(0, 0).distanceTo(new GeoPoint(1, 0)), 1);
		assertEquals(10, new GeoPoint(0, 0).proj_distanceTo(new GeoPoint(6, 8)));
		assertEquals("39.9096,116.3972", beijing.toDoubleString());

		// One degree square at the equator on WGS84: 12,308.46 km2; the ring repeats its first point.
		double area = AreaCaculate.CalculateArea(Arrays.asList(new GeoPoint(0, 0), new GeoPoint(1, 0),
				new GeoPoint(1, 1), new GeoPoint(0, 1), new GeoPoint(0, 0)));
		assertEquals(12308463703.3, area, 1e3);
	}

	@Test
	public void layerInfoDefaultsAndTdtNotes() {
		LayerInfo plain = new LayerInfo(" ", null, -2, 18, null, null, null, null);
		assertEquals("defautName", plain.getLayerName());
		assertEquals("Geog2010(256)", plain.getCrs());
		assertEquals(TileSourceType.zaltetia, plain.getTileSourceType());
		assertEquals(2, plain.getOffsetLevel());
		plain.addTDTNotesInformation("notes", "http://h/notes", "/off");
		assertNull(plain.getTDTNotesLayerInfo());

		LayerInfo tdt = new LayerInfo("vec", "GeogTdt(256)", 1, 17, TileSourceType.OGCwmts, "http://h/vec", "/off", null);
		tdt.addTDTNotesInformation("notes", "http://h/notes", "/off");
		LayerInfo notes = tdt.getTDTNotesLayerInfo();
		assertNotNull(notes);
		assertEquals("GeogTdt(256)", notes.getCrs());
		assertEquals(17, notes.getMaxLevel());
		assertEquals(TileSourceType.OGCwmts, notes.getTileSourceType());
		assertEquals("http://h/notes", notes.getOnlineURL());
	}
}
