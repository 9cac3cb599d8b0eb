package cn.com.obmenix.pdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.amap.restapi.GaodeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

import cn.com.obmenix.models.gaode.AddressQueryResult;
import cn.com.obmenix.models.gaode.CellLocationQueryResult;
import cn.com.obmenix.models.gaode.CoordinateConversionResult;
import cn.com.obmenix.models.gaode.CoordinateResult;
import cn.com.obmenix.provider.PstoreContract;

@RunWith(RobolectricTestRunner.class)
public class GaodeServiceTest {
    private final Context ctx = Pstore.context();
    private final List<Object> got = new ArrayList<>();
    private GaodeServer gaode;
    private GaodeService service;

    private final GaodeService.OnCoordinateConversionListener onConverted = new GaodeService.OnCoordinateConversionListener() {
        public void onSuccessful(CoordinateConversionResult result, String raw) { got.add(result); }
        public void onFailed(String erro) { got.add(erro); }
    };
    private final GaodeService.OnAddressQueryListener onAddress = new GaodeService.OnAddressQueryListener() {
        public void onSuccessful(AddressQueryResult result, String raw) { got.add(result.getFormattedAddress()); }
        public void onFailed(String erro) { got.add(erro); }
    };
    private final GaodeService.OnCellLocationQueryListener onCell = new GaodeService.OnCellLocationQueryListener() {
        public void onSuccessful(CellLocationQueryResult result, String raw) { got.add(result); }
        public void onFailed(String erro) { got.add(erro); }
    };

    @Before
    public void setUp() throws Exception {
        gaode = new GaodeServer();
        String[] urls = gaode.urlTemplates();
        Pstore.registerProvider();
        Pstore.row(PstoreContract.LocationInfo.CONTENT_URI, "longitude", "118.7969", "latitude", "32.0603",
                "coordinate_conversion_url", urls[0], "address_query_url", urls[1], "cell_location_url", urls[2]);
        service = new GaodeService(ctx);
    }

    @After
    public void tearDown() {
        gaode.stop();
    }

    private Object next() throws InterruptedException {
        Pstore.await(() -> !got.isEmpty());
        return got.remove(0);
    }

    @Test
    public void convertsCoordinatesAndQueriesTheAddressOfTheStoredLocation() throws Exception {
        List<CoordinateResult> points = new ArrayList<>();
        points.add(CoordinateResult.newInstance(116.3974, 39.9093));
        points.add(CoordinateResult.newInstance(118.7969, 32.0603));
        service.convertCoordinate(points, onConverted);
        List<CoordinateResult> converted = ((CoordinateConversionResult) next()).getCoordinateResultList();
        assertEquals(2, converted.size());
        double[] expected = GaodeServer.wgsToGcj(118.7969, 32.0603);
        assertEquals(expected[0], Double.parseDouble(converted.get(1).getLongitude()), 1e-6);
        assertEquals(expected[1], Double.parseDouble(converted.get(1).getLatitude()), 1e-6);

        gaode.addAddress(118.7969, 32.0603, "not converted");
        gaode.addAddress(expected[0], expected[1], "江苏省南京市玄武区中山路");
        service.getAddressByCurrentLocationCoordinate(onAddress);
        assertEquals("江苏省南京市玄武区中山路", next());
    }

    @Test
    public void locatesByBaseStationsAndReportsFailures() throws Exception {
        shadowOf(Pstore.context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setDeviceId("861234567890123");
        tm.setNetworkOperator("46000");
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);

        // no SIM: no cell location, the service is still asked and finds nothing
        service.locateByBaseStations(onCell);
        CellLocationQueryResult none = (CellLocationQueryResult) next();
        assertTrue(none.isOK());
        assertEquals("", none.getCellLocationResult().getLocation());

        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4113, 26702);
        tm.setCellLocation(cell);
        gaode.addCell("460,00,4113,26702", 118.8021, 32.0585, "江苏省南京市玄武区");
        service.locateByBaseStations(onCell);
        CellLocationQueryResult found = (CellLocationQueryResult) next();
        assertEquals("118.802100,32.058500", found.getCellLocationResult().getLocation());
        assertEquals("江苏省南京市玄武区", found.getCellLocationResult().getDesc());

        gaode.stop();
        service.locateByBaseStations(onCell);
        assertTrue(((String) next()).startsWith("-1:"));
        service.getAddressByOriginalCoordinate(118.7969, 32.0603, onAddress);
        assertTrue(((String) next()).startsWith("-1:"));
    }
}
