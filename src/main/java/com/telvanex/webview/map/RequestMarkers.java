/*
 * Fetches map overlay points inside a longitude/latitude box from the backend and hands them to a
 * Listener as Marker objects. start shows a progress dialog and passes the box and tier to a
 * JcRequest on the application-wide Volley queue. It then parses the JSON reply: resultCode 0
 * sends the data list to onSuccess, and every other outcome reaches onError with a message. The
 * dialog is dismissed on each of these paths.
 */
package com.telvanex.webview.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvanex.webview.JcApplication;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.web.JcRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取后台的markers数据
 */
public class RequestMarkers{
    private static final String TAG = "RequestMarkers";

    private Context context;
    private JcApplication jcApplication;
    private Listener listener;

    public RequestMarkers(Context context, Listener listener) {
        this.context = context;
        // The application context must be a JcApplication, which owns the shared request queue.
        this.jcApplication = (JcApplication)context.getApplicationContext();
        this.listener = listener;
    }

    public void start(String tier, String minLng, String minLat, String maxLng, String maxLat){
        final ProgressDialog loadingDialog = ProgressDialog.show(context, "提示", "正在获取坐标数据，请稍候...", false);

        final String postUrl = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + "/api/map/getOverlays";

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("minLng", minLng);
        paramsMap.put("minLat", minLat);
        paramsMap.put("maxLng", maxLng);
        paramsMap.put("maxLat", maxLat);
        paramsMap.put("tier", tier);
        // HashMap order is unspecified, and the logged text is the map's toString, not a real
        // query string.
        Log.i(TAG, "requestMarkerAndDraw: url=" + postUrl + "?" + paramsMap.toString());

        JcRequest request = new JcRequest(paramsMap, postUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                //无网络或超时时没有networkResponse
                String detail = error.networkResponse != null && error.networkResponse.data != null
                        ? new String(error.networkResponse.data) : String.valueOf(error.getMessage());
                // When a response body exists, it is decoded with the platform default charset.
                // Otherwise the error message is used, and String.valueOf turns a null message
                // into the text null.
                Log.e(TAG,"获取markers失败：" + detail);
                listener.onError("获取markers失败：" + detail);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("json",response);  // json是自定义的标记
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if(jsonObj.has("resultCode")){
                        // getInt, and the later getJSONArray or getString, throw JSONException on
                        // a missing or mistyped field, which the catch turns into an onError call.
                        int resultCode = jsonObj.getInt("resultCode");
                        if(resultCode == 0){
                            //返回成功
                            JSONArray dataArray = jsonObj.getJSONArray("data");
                            List<Marker> markers = jsonArrayToMarkers(dataArray);
                            listener.onSuccess(markers);
                        }else{
                            //返回失败
                            String message = jsonObj.getString("message");
                            Log.e(TAG,"获取markers失败：" + message);
                            listener.onError(message);
                        }
                    }else {
                        Log.e(TAG,"获取markers失败：返回的JSON字符串无法解析");
                        listener.onError("获取markers失败：返回的JSON字符串无法解析");
                    }
                } catch (JSONException e) {
                    Log.e(TAG,"获取markers失败：" + e.getMessage());
                    listener.onError( "获取markers失败：" + e.getMessage());
                }finally {
                    // Runs after whichever branch was taken, even when a listener callback throws.
                    loadingDialog.dismiss();
                }
            }
        });
        // The tag lets the queue's cancelAll("volley") drop this request together with any others
        // sharing the tag.
        request.setTag("volley");
        jcApplication.getRequestQueue().add(request);

    }

    /**
     * Each element needs lng, lat, overlayId, overlayType and overlayTitle. One bad element throws
     * and discards the whole list, while an empty array yields an empty list. For example,
     * [{lng:120.1, lat:30.2, overlayId:"a", overlayType:"t", overlayTitle:"x"}] gives one Marker
     * at 120.1, 30.2.
     */
    private List<Marker> jsonArrayToMarkers(JSONArray jsonArray) throws JSONException {
        List<Marker> markers = new ArrayList<>();
        for(int i=0; i<jsonArray.length(); i++){
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            Marker marker = new Marker();
            marker.setLng(jsonObj.getDouble("lng"));
            marker.setLat(jsonObj.getDouble("lat"));
            marker.setMarkerId(jsonObj.getString("overlayId"));
            marker.setMarkerType(jsonObj.getString("overlayType"));
            marker.setMarkerTitle(jsonObj.getString("overlayTitle"));
            markers.add(marker);
        }
        return markers;
    }

    /**
     * Callbacks arrive on the thread Volley delivers responses on, which is the main thread by
     * default.
     */
    public interface Listener{
        void onSuccess(List<Marker> markers);
        void onError(String msg);
    }
}
