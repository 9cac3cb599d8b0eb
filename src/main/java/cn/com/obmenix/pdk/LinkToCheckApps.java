package cn.com.obmenix.pdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.obmenix.pdk.exception.PstoreException;

/**
 * 调用"核查宝"APP的人员/车辆核查
 */
public class LinkToCheckApps {
    // 调用APP的请求码
    public static final int REQUEST_CODE_PERSON_CHECK = 1000;
    public static final int REQUEST_CODE_VEHICLE_CHECK = 1001;

    /**
     * The two templates below copy this value once, when the class loads. A later change to it
     * alters only the scheme that parseParams accepts, not the URIs that are built.
     */
    public static String SCHEME_CHECK = "check";
    public static String URI_PERSON_CHECK = SCHEME_CHECK + "://person?idcard=%s";
    public static String URI_VEHICLE_CHECK = SCHEME_CHECK + "://vehicle?lpn=%s&lpt=%s&vin=%s";

    /**
     * Each value must match the host in the URI templates and the host checked in parseParams.
     */
    public static enum Host {
        PERSON("person", "person check", "人员核查"),
        VEHICLE("vehicle", "vehicle check", "车辆核查");

        private String value;
        private String desc;
        private String cnDesc;

        private Host(String value, String desc, String cnDesc) {
            this.value = value;
            this.desc = desc;
            this.cnDesc = cnDesc;
        }

        public String getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        public String getCnDesc() {
            return cnDesc;
        }
    }

    /**
     * Each value must match a query key in the URI templates, because parseParams reads the query
     * back by these keys.
     */
    public static enum Param {
        IDCARD("idcard", "idcard", "身份证号"),
        LPN("lpn", "license plate number", "车牌号"),
        LPT("lpt", "license plate type", "车牌种类"),
        VIN("vin", "vehicle identification number", "车架号");

        private String value;
        private String desc;
        private String cnDesc;

        private Param(String value, String desc, String cnDesc) {
            this.value = value;
            this.desc = desc;
            this.cnDesc = cnDesc;
        }

        public String getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        public String getCnDesc() {
            return cnDesc;
        }
    }

    /**
     * 生成人员核查的link uri
     * 示例：<code>String.format(LinkToCheckApps.URI_PERSON_CHECK, idcard)</code>
     *
     * @param idcard 身份证号
     * @return format no param: check://person?idcard=%s
     */
    private static String generatePersonCheckLinkUri(String idcard) {
        return String.format(URI_PERSON_CHECK, encodeParam(idcard));
    }

    private static String encodeParam(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    /**
     * 生成车辆信息核查的link uri
     * 示例：<code>String.format(LinkToCheckApps.URI_VEHICLE_CHECK, lpn, lpt, vin)</code>
     *
     * @param lpn 车牌号
     * @param lpt 车牌种类
     * @param vin 车架号
     * @return format no param: check://vehicle?lpn=%s&lpt=%s&vin=%s
     */
    private static String generateVehicleCheckLinkUri(String lpn, String lpt, String vin) {
        return String.format(URI_VEHICLE_CHECK, encodeParam(lpn), encodeParam(lpt), encodeParam(vin));
    }

    /**
     * 链接至核查宝APP，执行人员信息核对
     *
     * @param activity         调用方Activity
     * @param idcard           身份证号
     * @param onCheckedListener 核查结果监听器
     * @return 是否成功调用核查宝APP
     */
    public static boolean linkToPersonCheckApps(Activity activity, String idcard, OnCheckedListener onCheckedListener) {
        // Returns true once the activity is started. The check result arrives later through
        // onActivityResult, not through the listener.
        return linkToCheckApps(activity, Uri.parse(generatePersonCheckLinkUri(idcard)),
                REQUEST_CODE_PERSON_CHECK, onCheckedListener);

    }

    /**
     * 链接至核查宝APP，执行人员信息核对
     *
     * @param fragment    调用方Fragment
     * @param idcard       身份证号
     * @param callback 回调
     * @return 是否成功调用核查宝APP
     */
    public static boolean linkToPersonCheckApps(Fragment fragment, String idcard, OnCheckedListener callback) {
        return linkToCheckApps(fragment, Uri.parse(generatePersonCheckLinkUri(idcard)),
                REQUEST_CODE_PERSON_CHECK, callback);
    }

    /**
     * 链接至核查宝APP，执行人员信息核对
     *
     * @param fragment    调用方Fragment
     * @param idcard       身份证号
     * @param callback 回调
     * @return 是否成功调用核查宝APP
     */
    public static boolean linkToPersonCheckApps(android.support.v4.app.Fragment fragment,
                                                String idcard, OnCheckedListener callback) {
        return linkToCheckApps(fragment, Uri.parse(generatePersonCheckLinkUri(idcard)),
                REQUEST_CODE_PERSON_CHECK, callback);
    }

    /**
     * 链接至核查宝APP，执行车辆信息核对
     *
     * @param activity         调用方Activity
     * @param lpn              车牌号
     * @param lpt              车牌种类
     * @param vin              车架号
     * @param onCheckedListener 核查结果监听器
     * @return 是否成功调用核查宝APP
     */
    public static boolean linkToVehicleCheckApps(Activity activity, String lpn, String lpt,
                                                 String vin, OnCheckedListener onCheckedListener) {
        return linkToCheckApps(activity, Uri.parse(generateVehicleCheckLinkUri(lpn, lpt, vin)),
                REQUEST_CODE_VEHICLE_CHECK, onCheckedListener);
    }

    /**
     * 链接至核查宝APP，执行车辆信息核对
     *
     * @param fragment    调用方Fragment
     * @param lpn          车牌号
     * @param lpt          车牌种类
     * @param vin          车架号
     * @param callback 回调
     * @return 是否成功调用核查宝APP
     */
    public static boolean linkToVehicleCheckApps(Fragment fragment, String lpn, String lpt, String vin,
                                                 OnCheckedListener callback) {
        return linkToCheckApps(fragment, Uri.parse(generateVehicleCheckLinkUri(lpn, lpt, vin)),
                REQUEST_CODE_VEHICLE_CHECK, callback);
    }

    /**
     * 链接至核查宝APP，执行车辆信息核对
     *
     * @param fragment    调用方Fragment
     * @param lpn          车牌号
     * @param lpt          车牌种类
     * @param vin          车架号
     * @param callback 回调
     * @return 是否成功调用核查宝APP
     */
    public static boolean linkToVehicleCheckApps(android.support.v4.app.Fragment fragment,
                                                 String lpn, String lpt, String vin, OnCheckedListener callback) {
        return linkToCheckApps(fragment, Uri.parse(generateVehicleCheckLinkUri(lpn, lpt, vin)),
                REQUEST_CODE_VEHICLE_CHECK, callback);
    }

    /**
     * 链接至核查宝APP
     *
     * @param activity         调用方Activity
     * @param uri              核查宝APP拥有的Schema的数据
     * @param requestCode      请求码，当有回调的时候需要，本类使用
     * @param onCheckedListener 核查结果回调监听
     * @return 是否成功调用核查宝APP
     */
    private static boolean linkToCheckApps(Activity activity, Uri uri, int requestCode, OnCheckedListener onCheckedListener) {
        // Any exception from building or starting the intent, for example
        // ActivityNotFoundException when no app handles the check scheme, becomes onError plus
        // false. The listener must be non-null here, or the catch block throws.
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(uri);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            onCheckedListener.onError(new PstoreException("终端中未注册任何\"核查\"应用", e));
            return false;
        }
    }

    /**
     * 链接至核查宝APP
     *
     * @param fragment         调用方Fragment
     * @param uri              核查宝APP拥有的Schema的数据
     * @param requestCode      请求码，当有回调的时候需要，本类使用
     * @param onCheckedListener 核查结果回调监听
     * @return 是否成功调用核查宝APP
     */
    private static boolean linkToCheckApps(Fragment fragment, Uri uri, int requestCode, OnCheckedListener onCheckedListener) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // The framework fragment must be attached to an activity. Any exception it throws is
            // reported with the same "no app" message.
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            onCheckedListener.onError(new PstoreException("终端中未注册任何\"核查\"应用", e));
            return false;
        }
    }

    /**
     * 链接至核查宝APP
     *
     * @param fragment         调用方Fragment，需要使用v4包中的Fragment
     * @param uri              核查宝APP拥有的Schema的数据
     * @param requestCode      请求码，当有回调的时候需要，本类使用
     * @param onCheckedListener 核查结果回调监听
     * @return 是否成功调用核查宝APP
     */
    private static boolean linkToCheckApps(android.support.v4.app.Fragment fragment, Uri uri,
                                           int requestCode, OnCheckedListener onCheckedListener) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(uri);
            // The support library changes the request code the host Activity sees. Forward results
            // from this fragment's own onActivityResult so that 1000 and 1001 match.
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            onCheckedListener.onError(new PstoreException("终端中未注册任何\"核查\"应用", e));
            return false;
        }
    }

    /**
     * 在调用方的OnActivityResult方法中调用对应的核查方法，以接收核查结果
     *
     * @param requestCode       请求码
     * @param resultCode        返回码
     * @param data              返回数据，核查异常时从"error"中获取{@link PstoreException}
     * @param onCheckedListener 核查结果回调监听
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data,
                                        OnCheckedListener onCheckedListener) {
        // Other request codes are ignored. So are result codes other than OK and CANCELED, so no
        // callback fires for them. On RESULT_OK, a missing Intent yields onComplete with null
        // values. An "error" extra takes precedence over success.
        if (requestCode == REQUEST_CODE_PERSON_CHECK) {
            if (resultCode == Activity.RESULT_OK) {
                PstoreException exception =
                        data != null ? (PstoreException) data.getSerializableExtra("error") : null;
                if (exception != null) {
                    onCheckedListener.onError(exception);
                } else {
                    onCheckedListener.onComplete(data != null ? data.getExtras() : null);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onCheckedListener.onCancel();
            }
        } else if (requestCode == REQUEST_CODE_VEHICLE_CHECK) {
            if (resultCode == Activity.RESULT_OK) {
                PstoreException exception =
                        data != null ? (PstoreException) data.getSerializableExtra("error") : null;
                if (exception != null) {
                    onCheckedListener.onError(exception);
                } else {
                    onCheckedListener.onComplete(data != null ? data.getExtras() : null);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onCheckedListener.onCancel();
            }
        }
    }

    /**
     * 用于解析从非核查宝客户端中调用本客户端的消息内容。
     */
    public static class ParseInCheckApps {
        /**
         * The intent must be non-null with a non-null data Uri. A missing query parameter is
         * stored as null. The bundle always holds "host" plus that host's parameter keys. The
         * action, scheme and host checks are exact, case-sensitive string matches.
         */
        public static Bundle parseParams(Intent intent) throws IllegalArgumentException {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (SCHEME_CHECK.equals(scheme)) {
                    // Reads the private enum field directly, which is allowed inside the enclosing
                    // class.
                    if (Host.PERSON.value.equals(host)) {
                        String idcard = uri.getQueryParameter(Param.IDCARD.value);
                        Bundle bundle = new Bundle();
                        bundle.putString("host", Host.PERSON.value);
                        bundle.putString(Param.IDCARD.value, idcard);
                        return bundle;
                    } else if (Host.VEHICLE.value.equals(host)) {
                        String lpn = uri.getQueryParameter(Param.LPN.value);
                        String lpt = uri.getQueryParameter(Param.LPT.value);
                        String vin = uri.getQueryParameter(Param.VIN.value);
                        Bundle bundle = new Bundle();
                        bundle.putString("host", Host.VEHICLE.value);
                        bundle.putString(Param.LPN.value, lpn);
                        bundle.putString(Param.LPT.value, lpt);
                        bundle.putString(Param.VIN.value, vin);
                        return bundle;
                    } else {
                        throw new IllegalArgumentException("Illegal host: " + host);
                    }
                } else {
                    throw new IllegalArgumentException("Illegal scheme: " + scheme);
                }
            } else {
                throw new IllegalArgumentException("Illegal action: " + intent.getAction());
            }
        }
    }

    /**
     * 核查结果回调接口，调用者需要实现的接口
     */
    public interface OnCheckedListener {
        /**
         * 操作取消，可能是身份证核查界面取消
         */
        public void onCancel();

        /**
         * 核查完成后获得的结果数据
         *
         * @param data {@code Bundle}类型数据
         */
        public void onComplete(Bundle data);

        /**
         * 核验异常回调
         *
         * @param exception 核验异常
         */
        public void onError(PstoreException exception);
    }
}
