package com.zaltetia.android.mapupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltetia.android.maps.unit.LayerInfo;
import com.zaltetia.android.maps.unit.TileSourceType;
import com.zaltetia.ezmap.EzMapServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapUpdateManagerTest {
	private EzMapServer server;
	private File offline;
	private final List<String> events = new ArrayList<>();
	private List<UpdateInfoEntity> versions;

	private final MapUpdateListener listener = new MapUpdateListener() {
		@Override
		public void onIsUpdateVersion(boolean isUpdateVersion, List<UpdateInfoEntity> list) {
			versions = list;
			events.add("update " + isUpdateVersion + " " + list.size());
		}

		@Override
		public void onUpdateMap(boolean isComplete, String version) {
			events.add("done " + isComplete + " " + version);
		}

		@Override
		public void onException(String msg) {
			events.add("error " + msg);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new EzMapServer("road");
		offline = Files.createTempDirectory("ezmap").toFile();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(events.toString(), done.getAsBoolean());
	}

	private MapUpdateManager manager(String onlineUrl) throws MapUpdateException {
		LayerInfo layer = new LayerInfo("road", "GeogTdt(256)", 0, 18, TileSourceType.zaltetia, onlineUrl,
				offline.getPath(), null);
		// No trailing '/' on the base URL: both request URLs must add it.
		MapUpdateManager m = new MapUpdateManager(RuntimeEnvironment.getApplication(), layer, server.baseUrl());
		m.setMapUpdateListener(listener);
		return m;
	}

	@Test
	public void newerVersionsAreFoundAndTheirTilesStored() throws Exception {
		// Version 9 carries a region whose bounds are empty (zeros: tile 0/1 at zoom 1).
		server.addVersion(8, "old", "100,50,120,40", "3");
		server.addVersion(9, "nine", "", "1");
		server.addVersion(10, "ten", "100,50,120,40", "3");
		server.putTile(3, 0, 6, new byte[] { 1 });
		server.putTile(3, 1, 6, new byte[] { 2 });
		server.putTile(1, 0, 1, new byte[] { 3 });
		MapUpdateManager m = manager("http://tiles.example/maps/road");

		m.isUpdateVersion(8);
		await(() -> versions != null);
		assertEquals("update true 2", events.get(0));
		assertArrayEquals(new double[4], versions.get(0).getRegions()[0].getBounder(), 0);

		m.updateMap(versions);
		await(() -> events.size() > 1);
		assertEquals("[update true 2, done true 10]", events.toString());
		File store = new File(offline, "road");
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(new File(store, "3/0/6.png").toPath()));
		assertArrayEquals(new byte[] { 2 }, Files.readAllBytes(new File(store, "3/1/6.png").toPath()));
		assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(new File(store, "1/0/1.png").toPath()));
		assertNull(new UpdateRegionEntity().getZomms());
		// no pool thread outlives the work
		ThreadPoolExecutor pool = ReflectionHelpers.getField(m, "executor");
		await(() -> pool.getPoolSize() == 0);
	}

	@Test
	public void serverErrorsReachOnException() throws Exception {
		manager("http://tiles.example/maps/unknown").isUpdateVersion(1);
		await(() -> !events.isEmpty());
		assertEquals("error 地图unknown版本查询失败: HTTP 404", events.get(0));

		server.addVersion(2, "two", "100,50,120,40", "3");
		server.putTile(3, 0, 6, new byte[] { 1 });
		events.clear();
		MapUpdateManager m = manager("http://tiles.example/maps/road");
		m.isUpdateVersion(1);
		await(() -> versions != null);
		m.updateMap(versions);
		await(() -> events.size() > 2);
		assertTrue(events.get(1), events.get(1).startsWith("error 瓦片更新失败: road zoom 3 row 1 col 6: HTTP 404"));
		assertEquals("done false 2", events.get(2));
	}
}
