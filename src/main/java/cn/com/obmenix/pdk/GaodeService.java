package cn.com.obmenix.pdk;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obmenix.models.gaode.AddressQueryResult;
import cn.com.obmenix.models.gaode.CellLocationQueryResult;
import cn.com.obmenix.models.gaode.CoordinateConversionResult;
import cn.com.obmenix.models.gaode.CoordinateResult;
import cn.com.obmenix.pdk.utils.HttpUtils;
import cn.com.obmenix.pdk.utils.TelephonyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps three HTTP endpoints whose URL templates come from LocationInfo. Each call runs the GET
 * inside an AsyncTask and reports the outcome to its listener from onPostExecute.
 */
public class GaodeService {

    private static final String TAG = GaodeService.class.getSimpleName();

    private Context mContext;
    private String mCoordinateConversionUrl;
    private String mAddressQueryUrl;
    private String mCellLocationUrl;

    public interface OnCoordinateConversionListener {
        void onSuccessful(CoordinateConversionResult result, String raw);

        void onFailed(String erro);
    }

    public interface OnAddressQueryListener {
        void onSuccessful(AddressQueryResult result, String raw);

        void onFailed(String erro);
    }

    public interface OnCellLocationQueryListener {

        void onSuccessful(CellLocationQueryResult result, String raw);

        void onFailed(String erro);
    }

    /**
     * Throws RuntimeException when the URL map or any of the three templates is missing or empty,
     * so a constructed instance always holds all three.
     */
    public GaodeService(Context context) {
        mContext = context;

        Map<String, String> gaodeServiceUrls = LocationInfo.getGaodeServiceUrls(context);
        if (gaodeServiceUrls == null) {
            throw new RuntimeException("Error: get gaode service urls failed.");
        }
        mCoordinateConversionUrl = gaodeServiceUrls.get("coordinate_conversion_url");
        if (TextUtils.isEmpty(mCoordinateConversionUrl)) {
            throw new RuntimeException("Error: coordinate conversion url is empty.");
        }

        mAddressQueryUrl = gaodeServiceUrls.get("address_query_url");
        if (TextUtils.isEmpty(mAddressQueryUrl)) {
            throw new RuntimeException("Error: address query url is empty.");
        }

        mCellLocationUrl = gaodeServiceUrls.get("cell_location_url");
        if (TextUtils.isEmpty(mCellLocationUrl)) {
            throw new RuntimeException("Error: cell location url is empty.");
        }
    }

    /**
     * API: Coordinate Conversion
     *
     * @param coordinateResultList  the list of location coordinate result
     * @param onCoordinateConversionListener  listener for location coordinate conversion
     */
    public void convertCoordinate(
            List<CoordinateResult> coordinateResultList,
            final OnCoordinateConversionListener onCoordinateConversionListener
    ) {
        // An empty list is rejected here because substring(1) below needs at least one leading ";"
        // to strip.
        if (coordinateResultList == null || coordinateResultList.isEmpty()) {
            onCoordinateConversionListener.onFailed("Error: parameter 'coordinateList' can not be null or empty.");
            return;
        }

        StringBuilder coordinates = new StringBuilder();
        for (CoordinateResult coordinate : coordinateResultList) {
            // Each pair gets a leading ";" and the first one is dropped by substring(1). For
            // example, (116.48, 39.99) and (116.5, 40.0) join to "116.48,39.99;116.5,40.0".
            coordinates.append(";");

            coordinates.append(coordinate.getLongitude());
            coordinates.append(",");
            coordinates.append(coordinate.getLatitude());
        }

        // The conversion template must take the whole joined list as its single format argument.
        String myUrl = String.format(mCoordinateConversionUrl, coordinates.substring(1));
        Log.w(TAG, "convertCoordinate: " + myUrl);
        // HttpUtils.get runs in doInBackground, and the listener is only called from
        // onPostExecute.
        new AsyncTask<String, Void, HttpUtils.Result>() {

            @Override
            protected HttpUtils.Result doInBackground(String... params) {
                return HttpUtils.get(params[0]);
            }

            @Override
            protected void onPostExecute(HttpUtils.Result result) {
                // With a null listener the response is dropped without any callback.
                if (onCoordinateConversionListener != null) {
                    if (result == null || !result.isOK()) {
                        onCoordinateConversionListener.onFailed(result == null ? "Error: no response." : result.getStatusCode() + ":" + result.getStatusMessage());
                    } else {
                        String responseContent = result.getContent();
                        Log.i(TAG, "convertCoordinate: " + responseContent);
                        CoordinateConversionResult coordinateConversionResult =
                                CoordinateConversionResult.newInstance(responseContent);
                        // An OK HTTP response is not enough; the parsed body carries its own
                        // status, and that status is sent to onFailed when conversion did not
                        // succeed.
                        if (coordinateConversionResult.isConvertSuccessful()) {
                            onCoordinateConversionListener.onSuccessful(coordinateConversionResult, responseContent);
                        } else {
                            onCoordinateConversionListener.onFailed("Convert failed, status code: " + coordinateConversionResult.getStatus());
                        }
                    }
                }
            }
        }.execute(myUrl);
    }

    /**
     * Wraps a single point in a one-element list so it takes the same path as a batch.
     */
    public void convertCoordinate(
            double longitude,
            double latitude,
            final OnCoordinateConversionListener onCoordinateConversionListener
    ) {
        List<CoordinateResult> coordinateResultList = new ArrayList<>();
        coordinateResultList.add(CoordinateResult.newInstance(longitude, latitude));

        convertCoordinate(coordinateResultList, onCoordinateConversionListener);
    }

    /**
     * API: Address Query
     *
     * @param longitude   the longitude of location from Gaode
     * @param latitude    the latitude of location from Gaode
     * @param onAddressQueryListener  listener for address query
     */
    public void getAddressByGaodeCoordinate(
            double longitude,
            double latitude,
            final OnAddressQueryListener onAddressQueryListener
    ) {
        // The address template takes longitude first and latitude second, and expects coordinates
        // already in the Gaode system; no conversion is done here.
        String result_url = String.format(mAddressQueryUrl, longitude, latitude);
        Log.w(TAG, "getAddress: " + result_url);
        new AsyncTask<String, Void, HttpUtils.Result>() {

            @Override
            protected HttpUtils.Result doInBackground(String... params) {
                return HttpUtils.get(params[0]);
            }

            @Override
            protected void onPostExecute(HttpUtils.Result result) {
                if (onAddressQueryListener != null) {
                    if (result == null || !result.isOK()) {
                        onAddressQueryListener.onFailed(result == null ? "Error: no response." : result.getStatusCode() + ":" + result.getStatusMessage());
                    } else {
                        String responseContent = result.getContent();
                        Log.i(TAG, "getAddress: " + responseContent);
                        onAddressQueryListener.onSuccessful(AddressQueryResult.newInstance(responseContent), responseContent);
                    }
                }
            }
        }.execute(result_url);
    }

    /**
     * API: Address Query
     *
     * @param longitude   the longitude of location from mobile phone
     * @param latitude    the latitude of location from mobile phone
     * @param onAddressQueryListener  listener for address query
     */
    public void getAddressByOriginalCoordinate(
            double longitude,
            double latitude,
            final OnAddressQueryListener onAddressQueryListener
    ) {
        // Two chained requests: the device coordinate is converted first, and only the converted
        // point is then sent to the address query.
        convertCoordinate(longitude, latitude, new OnCoordinateConversionListener() {
            @Override
            public void onSuccessful(CoordinateConversionResult result, String raw) {
                if (result.isConvertSuccessful()) {
                    List<CoordinateResult> coordinateResultList = result.getCoordinateResultList();
                    if (coordinateResultList == null || coordinateResultList.isEmpty()) {
                        onAddressQueryListener.onFailed("Conversion result is empty.");
                    } else {
                        double longitude;
                        double latitude;
                        // Only one point was sent for conversion, so only the first result is
                        // used.
                        CoordinateResult coordinateResult = coordinateResultList.get(0);
                        try {
                            // Converted values come back as strings. If one does not parse, the
                            // failure is reported and the address request is never sent.
                            longitude = Double.parseDouble(coordinateResult.getLongitude());
                            latitude = Double.parseDouble(coordinateResult.getLatitude());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            onAddressQueryListener.onFailed("NumberFormatException: " +
                                    "longitude = " + coordinateResult.getLongitude() + ", " +
                                    "latitude = " + coordinateResult.getLatitude());
                            return;
                        }
                        getAddressByGaodeCoordinate(longitude, latitude, onAddressQueryListener);
                    }
                }
            }

            @Override
            public void onFailed(String erro) {
                onAddressQueryListener.onFailed(erro);
            }
        });
    }

    /**
     * API: Address Query
     *
     * @param onAddressQueryListener  listener for address query
     */
    public void getAddressByCurrentLocationCoordinate(
            final OnAddressQueryListener onAddressQueryListener
    ) {
        // A null location map is reported through onFailed rather than thrown.
        Map<String, String> locationMap = LocationInfo.getLocationInfo(mContext);
        if (locationMap == null) {
            onAddressQueryListener.onFailed("Get location error: location info map is null.");
            return;
        }

        String longitudeStr = locationMap.get("longitude");
        String latitudeStr = locationMap.get("latitude");

        double longitude;
        double latitude;
        try {
            longitude = Double.parseDouble(longitudeStr);
            latitude = Double.parseDouble(latitudeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            onAddressQueryListener.onFailed("NumberFormatException: " +
                    "longitude=" + longitudeStr + "," +
                    "latitude=" + latitudeStr);
            return;
        }

        // Stored location values are device coordinates, so they go through conversion before the
        // address query.
        getAddressByOriginalCoordinate(longitude, latitude, onAddressQueryListener);
    }

    /**
     * API: Cell Location Query
     *
     * @param onCellLocationQueryListener  listener for cell location query
     */
    public void locateByBaseStations(final OnCellLocationQueryListener onCellLocationQueryListener) {
        // Always passed as 0 and used as the first template argument.
        int accesstype = 0;

        // 获得设备识别号
        String imei = TelephonyUtils.getDeviceId(mContext);
        // 获得网络标志：CDMA(1) GSM(0)
        int cdma = TelephonyUtils.isCDMA(mContext) ? 1 : 0;
        // 获得基站信息
        String bts = generateBTS(mContext);
        // 获得网络类型
        String network = TelephonyUtils.getNetworkTypeName(mContext);

        // The cell location template must consume five arguments in this order: accesstype, imei,
        // cdma flag, bts, network.
        String result_url = String.format(mCellLocationUrl, accesstype, imei, cdma, bts, network);
        Log.w(TAG, "getPosition: " + result_url);
        new AsyncTask<String, Void, HttpUtils.Result>() {

            @Override
            protected HttpUtils.Result doInBackground(String... params) {
                return HttpUtils.get(params[0]);
            }

            @Override
            protected void onPostExecute(HttpUtils.Result result) {
                if (onCellLocationQueryListener != null) {
                    if (result == null || !result.isOK()) {
                        onCellLocationQueryListener.onFailed(result == null ? "Error: no response." : result.getStatusCode() + ":" + result.getStatusMessage());
                    } else {
                        String responseContent = result.getContent();
                        Log.i(TAG, "locateByBaseStations: " + responseContent);
                        onCellLocationQueryListener.onSuccessful(CellLocationQueryResult.newInstance(responseContent), responseContent);
                    }
                }
            }
        }.execute(result_url);
    }

    /**
     * Generate BTS(Base Transceiver Station) information
     *
     * @param context Context
     * @return BTS(Base Transceiver Station) information
     */
    public String generateBTS(Context context) {
        // GSM produces five comma-separated fields and CDMA produces six. Any value that cannot be
        // read stays an empty string. For example, with no MCC/MNC, LAC 4113, CID 26702 and -85
        // dBm, the result is ",,4113,26702,-85".
        String bts = "";// 格式：MCC,MNC,LAC,CID,SignalStrength

        int signalStrength = TelephonyUtils.getMobileDbm(context);
        CellLocation cellLocation = TelephonyUtils.getCellLocation(context);
        // No cell location (no SIM) gives the GSM form with empty LAC and CID.
        if (cellLocation == null || cellLocation instanceof GsmCellLocation) {
            String mcc = "";
            String mnc = "";
            String lac = "";
            String cellid = "";
            // When the result is not null, it must hold at least two entries: MCC, then MNC.
            String[] mccmnc = TelephonyUtils.getMCCMNC(context);
            if (mccmnc != null) {
                mcc = mccmnc[0];
                mnc = mccmnc[1];
            }
            if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                lac = String.valueOf(gsmCellLocation.getLac());
                cellid = String.valueOf(gsmCellLocation.getCid());
            }
            bts = String.format("%s,%s,%s,%s,%s", mcc, mnc, lac, cellid, signalStrength);
        } else if (cellLocation instanceof CdmaCellLocation) {
            // 格式：SID, NID, BID, Longitude, Latitude, SignalStrength
            String sid = "";
            String nid = "";
            String bid = "";
            // These are never filled, so CDMA output always has two empty fields before the signal
            // strength, as in "sid,nid,bid,,,dbm".
            String longitude = "";
            String latitude = "";
            if (cellLocation != null && cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                sid = String.valueOf(cdmaCellLocation.getSystemId());
                nid = String.valueOf(cdmaCellLocation.getNetworkId());
                bid = String.valueOf(cdmaCellLocation.getBaseStationId());
            }
            bts = String.format("%s,%s,%s,%s,%s,%s", sid, nid, bid, longitude, latitude, signalStrength);
        } else {
            // Any other cell location type ends with a RuntimeException, which escapes generateBTS
            // and locateByBaseStations uncaught.
            throw new RuntimeException("Unknown type of cell location: " + cellLocation.getClass().getSimpleName());
        }

        return bts;
    }
}
