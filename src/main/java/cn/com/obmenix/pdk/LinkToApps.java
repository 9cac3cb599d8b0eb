/*
 * Builds custom-scheme URIs from a Scheme constant, a target package name and an optional id and
 * title, and opens them with ACTION_VIEW through startActivityForResult from an Activity, a
 * platform Fragment or a support Fragment. Each public shortcut hands its scheme's value and
 * requestCode to a linkToApps overload, which calls generateLinkUri and then a private launcher;
 * if the launch throws, the launcher reports the failure to the listener's onError and returns
 * false. The host must forward its onActivityResult calls to LinkToApps.onActivityResult so that
 * results carrying one of the nine request codes reach doActivityResult and become onComplete,
 * onError or onCancel. On the receiving side, ParseInApps.parseParams checks the action and scheme
 * and reads id and title back out of the URI query into a Bundle.
 */
package cn.com.obmenix.pdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.com.obmenix.pdk.exception.PstoreException;

/**
 * <p/>
 * 用于其他应用跳转到工作宝应用
 */
public class LinkToApps {

    /**
     * 判断其他应用跳转到工作宝应用支持的专用协议
     */
    public enum Scheme {
        WARNING("warning", 2000, "warning", "预警"),
        NOTIFICATION("notification", 2001, "notification", "通知"),
        TODO("todo", 2002, "todo", "待办"),
        OTHER("other", 2003, "other", "其他"),

        RICH_SCAN("rich_scan", 3001, "rich scan", "扫一扫"),

        SEARCH("search", 3002, "search", "搜一搜"),

        SHOT("shot", 3003, "shot", "拍一拍"),

        ADD_FRIEND("add_friend", 3004, "add friend", "添加朋友"),

        NEARBY("nearby", 3005, "nearby", "附近的人");

        /**
         * These fields are set once by the constructor and have no setters. The code in this class
         * reads them directly rather than through the getters.
         */
        private String value;
        /**
         * Each requestCode must differ from the others and from any request codes the host uses
         * itself, because onActivityResult decides which scheme a result belongs to by this number
         * alone.
         */
        private int requestCode;
        private String desc;
        private String cnDesc;

        Scheme(String value, int requestCode, String desc, String cnDesc) {
            this.value = value;
            this.requestCode = requestCode;
            this.desc = desc;
            this.cnDesc = cnDesc;
        }

        public String getValue() {
            return value;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String getDesc() {
            return desc;
        }

        public String getCnDesc() {
            return cnDesc;
        }
    }

    /**
     * The three overloads of each shortcut differ only in which component's startActivityForResult
     * is called, so the result is delivered to that same component's onActivityResult.
     */
    public static boolean linkToWarningApp(Activity activity, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(activity, Scheme.WARNING.requestCode, Scheme.WARNING.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToWarningApp(Fragment fragment, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.WARNING.requestCode, Scheme.WARNING.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToWarningApp(android.support.v4.app.Fragment fragment, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.WARNING.requestCode, Scheme.WARNING.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToNotificationApp(Activity activity, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(activity, Scheme.NOTIFICATION.requestCode, Scheme.NOTIFICATION.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToNotificationApp(Fragment fragment, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.NOTIFICATION.requestCode, Scheme.NOTIFICATION.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToNotificationApp(android.support.v4.app.Fragment fragment, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.NOTIFICATION.requestCode, Scheme.NOTIFICATION.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToTodoApp(Activity activity, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(activity, Scheme.TODO.requestCode, Scheme.TODO.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToTodoApp(Fragment fragment, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.TODO.requestCode, Scheme.TODO.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToTodoApp(android.support.v4.app.Fragment fragment, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.TODO.requestCode, Scheme.TODO.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToOtherApp(Activity activity, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(activity, Scheme.OTHER.requestCode, Scheme.OTHER.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToOtherApp(Fragment fragment, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.OTHER.requestCode, Scheme.OTHER.value, packageName, id, title, onLinkAppReturnListener);
    }

    public static boolean linkToOtherApp(android.support.v4.app.Fragment fragment, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.OTHER.requestCode, Scheme.OTHER.value, packageName, id, title, onLinkAppReturnListener);
    }


    /**
     * 生成 linkUri
     */
    private static String generateLinkUri(String scheme, String packageName, String id, String title) {
        String linkUri;
        if (id != null) {
            String pattern = title != null ? "%1$s://%2$s?id=%3$s&title=%4$s" : "%1$s://%2$s?id=%3$s";
            // If title is null while id is set, the title parameter is left out of the URI.
            linkUri = String.format(pattern, scheme, packageName, Uri.encode(id), Uri.encode(title));
        } else {
            String pattern = "%1$s://%2$s";
            linkUri = String.format(pattern, scheme, packageName, id, title);
        }
        // The full URI, including the encoded id and title, is written to the info log each time
        // one is built.
        Log.i(LinkToApps.class.getSimpleName(), "generateLinkUri: " + linkUri);
        return linkUri;
    }

    public static boolean linkToRichScanApp(Activity activity, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(activity, Scheme.RICH_SCAN.requestCode, Scheme.RICH_SCAN.value, packageName, null, null, onLinkAppReturnListener);
    }

    public static boolean linkToRichScanApp(Fragment fragment, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.RICH_SCAN.requestCode, Scheme.RICH_SCAN.value, packageName, null, null, onLinkAppReturnListener);
    }

    public static boolean linkToRichScanApp(android.support.v4.app.Fragment fragment, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.RICH_SCAN.requestCode, Scheme.RICH_SCAN.value, packageName, null, null, onLinkAppReturnListener);
    }
    
 
    public static boolean linkToSearchApp(Activity activity, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(activity, Scheme.SEARCH.requestCode, Scheme.SEARCH.value, packageName, null, null, onLinkAppReturnListener);
    }
    
    public static boolean linkToSearchApp(Fragment fragment, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.SEARCH.requestCode, Scheme.SEARCH.value, packageName, null, null, onLinkAppReturnListener);
    }

    public static boolean linkToSearchApp(android.support.v4.app.Fragment fragment, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.SEARCH.requestCode, Scheme.SEARCH.value, packageName, null, null, onLinkAppReturnListener);
    }
    

    public static boolean linkToShotApp(Activity activity, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(activity, Scheme.SHOT.requestCode, Scheme.SHOT.value, packageName, null, null, onLinkAppReturnListener);
    }
    
    public static boolean linkToShotApp(Fragment fragment, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.SHOT.requestCode, Scheme.SHOT.value, packageName, null, null, onLinkAppReturnListener);
    }

    public static boolean linkToShotApp(android.support.v4.app.Fragment fragment, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.SHOT.requestCode, Scheme.SHOT.value, packageName, null, null, onLinkAppReturnListener);
    }
    

    public static boolean linkToAddFriendApp(Activity activity, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(activity, Scheme.ADD_FRIEND.requestCode, Scheme.ADD_FRIEND.value, packageName, null, null, onLinkAppReturnListener);
    }
    
    public static boolean linkToAddFriendApp(Fragment fragment, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.ADD_FRIEND.requestCode, Scheme.ADD_FRIEND.value, packageName, null, null, onLinkAppReturnListener);
    }


    public static boolean linkToAddFriendApp(android.support.v4.app.Fragment fragment, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.ADD_FRIEND.requestCode, Scheme.ADD_FRIEND.value, packageName, null, null, onLinkAppReturnListener);
    }
    
    public static boolean linkToNearbyApp(Activity activity, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(activity, Scheme.NEARBY.requestCode, Scheme.NEARBY.value, packageName, null, null, onLinkAppReturnListener);
    }
    
    public static boolean linkToNearbyApp(Fragment fragment, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.NEARBY.requestCode, Scheme.NEARBY.value, packageName, null, null, onLinkAppReturnListener);
    }

    public static boolean linkToNearbyApp(android.support.v4.app.Fragment fragment, String packageName, OnLinkAppReturnListener onLinkAppReturnListener) {
        return linkToApps(fragment, Scheme.NEARBY.requestCode, Scheme.NEARBY.value, packageName, null, null, onLinkAppReturnListener);
    }

    /**
     * 通过 ACTION_VIEW 打开生成的 Uri
     *
     * @return 启动是否成功
     */
    public static boolean linkToApps(Activity activity, int requestCode, String scheme, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        // Uri.parse does not validate its input. A URI that no app can handle only shows up as a
        // failure when the private overload tries to start the activity.
        String linkUri = generateLinkUri(scheme, packageName, id, title);
        return linkToApps(activity, Uri.parse(linkUri), requestCode, onLinkAppReturnListener);
    }

    /**
     * 通过 ACTION_VIEW 打开生成的 Uri
     *
     * @return 启动是否成功
     */
    public static boolean linkToApps(Fragment fragment, int requestCode, String scheme, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        // This is the same flow as the Activity overload, but the platform Fragment receives the
        // result.
        String linkUri = generateLinkUri(scheme, packageName, id, title);
        return linkToApps(fragment, Uri.parse(linkUri), requestCode, onLinkAppReturnListener);
    }

    /**
     * 通过 ACTION_VIEW 打开生成的 Uri
     *
     * @return 启动是否成功
     */
    public static boolean linkToApps(android.support.v4.app.Fragment fragment, int requestCode, String scheme, String packageName, String id, String title, OnLinkAppReturnListener onLinkAppReturnListener) {
        // This is the same flow as the Activity overload, but the support-library Fragment
        // receives the result.
        String linkUri = generateLinkUri(scheme, packageName, id, title);
        return linkToApps(fragment, Uri.parse(linkUri), requestCode, onLinkAppReturnListener);
    }

    private static String generateErrorMessage(String linkUri) {
        // The URI is placed between angle brackets inside a fixed message. This message becomes
        // the text of the PstoreException passed to onError.
        String pattern = "未找到匹配<%s>的页面";
        return String.format(pattern, linkUri);
    }

    private static boolean linkToApps(Activity activity, Uri uri, int requestCode, OnLinkAppReturnListener onLinkAppReturnListener) {
        // The whole build-and-start sequence sits inside one try block, so any exception is
        // caught, including ActivityNotFoundException when no installed app handles the scheme.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // On success, the outcome arrives later through the host's onActivityResult with this
            // requestCode, not through the return value.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            // onError runs synchronously before false is returned, so on a failed launch the
            // caller sees both the callback and the false result.
            onLinkAppReturnListener.onError(new PstoreException(generateErrorMessage(uri.toString()), e));
            return false;
        }
        return true;
    }

    private static boolean linkToApps(Fragment fragment, Uri uri, int requestCode, OnLinkAppReturnListener onLinkAppReturnListener) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Starting through the Fragment routes the result to the Fragment's own
            // onActivityResult, which must forward it to LinkToApps.onActivityResult.
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            onLinkAppReturnListener.onError(new PstoreException(generateErrorMessage(uri.toString()), e));
            return false;
        }
        return true;
    }

    private static boolean linkToApps(android.support.v4.app.Fragment fragment, Uri uri, int requestCode, OnLinkAppReturnListener onLinkAppReturnListener) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // The support-library Fragment accepts only request codes that fit in the lower 16
            // bits. All the codes from 2000 to 3005 fit, so any new code added to Scheme must stay
            // below 65536.
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            onLinkAppReturnListener.onError(new PstoreException(generateErrorMessage(uri.toString()), e));
            return false;
        }
        return true;
    }

    /**
     * intent 传递的请求参数
     */
    public enum Param {
        /**
         * These values are the query keys that parseParams reads and the keys of the Bundle it
         * returns. generateLinkUri writes "id" and "title" as literals in its patterns, so
         * renaming a value here alone would make the two sides disagree.
         */
        ID("id", "id", "id"),
        TITLE("title", "title", "标题");
        private String value;
        private String desc;
        private String cnDesc;

        Param(String value, String desc, String cnDesc) {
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
     * 在 <code>Activity.onActivityResult()</code>中调用此方法。 根据返回的 requestCode 来判断是哪个专用协议返回的Intent
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, OnLinkAppReturnListener onCheckedListener) {
        /**
         * 处理返回结果
         */
        // 预警应用返回的结果
        if (requestCode == Scheme.WARNING.requestCode) {
            // Every branch makes the same call, so the chain only filters out request codes that
            // do not belong to a Scheme. Example: requestCode 3001 matches RICH_SCAN and is handed
            // to doActivityResult unchanged.
            doActivityResult(requestCode, resultCode, data, onCheckedListener);
        }
        // 通知应用返回的结果
        else if (requestCode == Scheme.NOTIFICATION.requestCode) {
            doActivityResult(requestCode, resultCode, data, onCheckedListener);
        }
        // 待办应用返回的结果
        else if (requestCode == Scheme.TODO.requestCode) {
            doActivityResult(requestCode, resultCode, data, onCheckedListener);
        }
        // 其他应用返回的结果
        else if (requestCode == Scheme.OTHER.requestCode) {
            doActivityResult(requestCode, resultCode, data, onCheckedListener);
        }
        // 扫一扫应用返回的结果
        else if (requestCode == Scheme.RICH_SCAN.requestCode) {
            doActivityResult(requestCode, resultCode, data, onCheckedListener);
        }
        // 搜一搜应用返回的结果
        else if (requestCode == Scheme.SEARCH.requestCode) {
            doActivityResult(requestCode, resultCode, data, onCheckedListener);
        }
        // 拍一拍应用返回的结果
        else if (requestCode == Scheme.SHOT.requestCode) {
            doActivityResult(requestCode, resultCode, data, onCheckedListener);
        }
        // 添加朋友返回的结果
        else if (requestCode == Scheme.ADD_FRIEND.requestCode) {
            doActivityResult(requestCode, resultCode, data, onCheckedListener);
        }
        // 附近的人返回的结果
        else if (requestCode == Scheme.NEARBY.requestCode) {
            doActivityResult(requestCode, resultCode, data, onCheckedListener);
        }
        // other request codes belong to the host's own requests and are ignored
    }

    /**
     * Only RESULT_OK and RESULT_CANCELED lead to a callback. Any other result code, such as a
     * custom code of 1 or higher, is dropped without notifying the listener.
     */
    private static void doActivityResult(int requestCode, int resultCode, Intent data, OnLinkAppReturnListener onCheckedListener) {
        // 返回成功
        if (resultCode == Activity.RESULT_OK) {
            // On RESULT_OK, a missing Intent yields onComplete with null values. An "error" extra
            // holding a PstoreException takes priority over onComplete.
            Object error = data != null ? data.getSerializableExtra("error") : null;
            // Example: a target that calls setResult(RESULT_OK, intent) with an "error" extra
            // holding a PstoreException triggers onError. If the "error" extra is absent or of
            // another type, the full extras Bundle goes to onComplete.
            if (error instanceof PstoreException)
                onCheckedListener.onError((PstoreException) error);
            else
                // 将返回值传给 OnLinkAppReturnListener
                onCheckedListener.onComplete(data != null ? data.getExtras() : null);
        }
        // 用户取消
        else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel, any Intent the target returned is ignored, and onCancel receives no data.
            onCheckedListener.onCancel();
        }
    }

    /**
     * 工作宝解析专用协议的参数
     */
    public static class ParseInApps {
        /**
         * 解析请求参数
         *
         * @return 参数错误将抛出 IllegalArgumentException
         */
        public static Bundle parseParams(Intent intent) throws IllegalArgumentException {
            // 判断Action
            if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                // An Intent with a null action also fails here, because ACTION_VIEW.equals(null)
                // is false. The exception message then shows "null".
                throw new IllegalArgumentException("Illegal action: " + intent.getAction());
            } else {
                // 获取Scheme
                Uri uri = intent.getData();
                // Uri.getScheme returns the scheme as written in the URI.
                String scheme = uri.getScheme();

                // 判断Scheme
                if (!Scheme.WARNING.value.equals(scheme) && !Scheme.NOTIFICATION.value.equals(scheme)
                        && !Scheme.TODO.value.equals(scheme) && !Scheme.OTHER.value.equals(scheme)
                        && !Scheme.RICH_SCAN.value.equals(scheme) && !Scheme.SEARCH.value.equals(scheme)
                        && !Scheme.SHOT.value.equals(scheme) && !Scheme.ADD_FRIEND.value.equals(scheme)
                        && !Scheme.NEARBY.value.equals(scheme)) {
                    throw new IllegalArgumentException("Illegal scheme: " + scheme);
                }

                // 获取packageName
                String packageName = uri.getHost();
                // 获取其他参数
                String id = uri.getQueryParameter(Param.ID.value);
                // getQueryParameter decodes the percent escapes added by Uri.encode, so "a%20b"
                // comes back as "a b". A missing key yields null.
                String title = uri.getQueryParameter(Param.TITLE.value);

                // 返回参数
                Bundle bundle = new Bundle();
                bundle.putString(Param.ID.value, id);
                bundle.putString(Param.TITLE.value, title);
                return bundle;
            }
        }
    }

    /**
     * 接收其他应用跳转之后的返回结果
     */
    public interface OnLinkAppReturnListener {
        /**
         * 当操作成功的时候调用
         *
         * @param values 用于返回结果的 values
         */
        void onComplete(Bundle values);

        /**
         * 当用户取消返回时调用
         */
        void onCancel();

        /**
         * 当发生错误时调用
         */
        void onError(PstoreException error);
    }
}
