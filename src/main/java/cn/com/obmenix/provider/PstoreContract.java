/*
 * Shared contract between the platform's content provider and its clients: the authority,
 * per-table paths and URIs, MIME types, permission names and column names. Each nested class
 * bundles one table's path, permissions, MIME types and content URI, and several pull in their
 * column names by implementing a fields interface. Every content URI is AUTHORITY_URI plus that
 * table's PATH, so changing AUTHORITY moves all tables at once. Both sides must use identical
 * strings, because provider lookup, permission checks and column lookup all match by exact text.
 */
package cn.com.obmenix.provider;

import android.net.Uri;

/**
 * 契约类。
 * 
 * 定义访问PSTORE数据所需的URI、权限与字段。
 */
public class PstoreContract {
    /**
     * The content resolver finds the provider by this authority, so it must equal the authority
     * the provider declares in its manifest.
     */
    public static final String AUTHORITY = "cn.com.obmenix.pstore.provider";

    public static final String PATH = "pstore";

    /**
     * Permission names are plain strings and take effect only if they match, character for
     * character, the names the provider and its clients declare.
     */
    public static final String PERMISSION = "obmenix.permission.PSTORE_PROVIDER";
    public static final String PERMISSION_R = "obmenix.permission.READ_PSTORE";
    public static final String PERMISSION_W = "obmenix.permission.WRITE_PSTORE";

    /**
     * Following the vnd.android.cursor convention, the dir type describes a result of many rows
     * and the item type describes a single row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.obmenix.pstore.pstore";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.obmenix.pstore.item";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

    /**
     * The private constructor prevents instances, since the class only holds constants.
     */
    private PstoreContract() {
    }

    /**
     * Implementing UserInfoFields makes the column names reachable as UserInfo.FIELD_ACCOUNT and
     * so on, even outside the package where the protected interface itself cannot be named.
     */
    public static class UserInfo implements UserInfoFields {
        /**
         * Inside this class PATH means this constant and hides the outer PATH, so CONTENT_URI
         * below ends in /userinfo, not /pstore. The same holds in every nested class.
         */
        public static final String PATH = "userinfo";

        public static final String PERMISSION = "obmenix.permission.PSTORE_PROVIDER_USERINFO";
        public static final String PERMISSION_R = "obmenix.permission.READ_PSTORE_USERINFO";
        public static final String PERMISSION_W = "obmenix.permission.WRITE_PSTORE_USERINFO";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.obmenix.pstore.userinfo";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.obmenix.pstore.userinfo";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);
    }

    /**
     * Its columns come from LinkInfoFields, where is_internet is marked deprecated, leaving
     * pstore_address as the non-deprecated column.
     */
    public static class LinkInfo implements LinkInfoFields {
        public static final String PATH = "linkinfo";

        public static final String PERMISSION = "obmenix.permission.PSTORE_PROVIDER_LINKINFO";
        public static final String PERMISSION_R = "obmenix.permission.READ_PSTORE_LINKINFO";
        public static final String PERMISSION_W = "obmenix.permission.WRITE_PSTORE_LINKINFOO";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.obmenix.pstore.linkinfo";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.obmenix.pstore.linkinfo";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);
    }

    /**
     * Location columns are exposed through LocationInfoFields, so clients write
     * LocationInfo.FIELD_LATITUDE and the like.
     */
    public static class LocationInfo implements LocationInfoFields {
        public static final String PATH = "locationinfo";

        public static final String PERMISSION = "obmenix.permission.PSTORE_PROVIDER_LOCATIONINFO";
        public static final String PERMISSION_R = "obmenix.permission.READ_PSTORE_LOCATIONINFO";
        public static final String PERMISSION_W = "obmenix.permission.WRITE_PSTORE_LOCATIONINFO";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.obmenix.pstore.locationinfo";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.obmenix.pstore.locationinfo";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);
    }

    /**
     * No fields interface is implemented here, so this contract names no columns for the launcher
     * groups path.
     */
    public static class LauncherGroups {
        public static final String PATH = "launchergroups";

        public static final String PERMISSION = "obmenix.permission.PSTORE_PROVIDER_LAUNCHERGROUPS";
        public static final String PERMISSION_R = "obmenix.permission.READ_PSTORE_LAUNCHERGROUPS";
        public static final String PERMISSION_W = "obmenix.permission.WRITE_PSTORE_LAUNCHERGROUPS";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.obmenix.pstore.launchergroups";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.obmenix.pstore.launchergroups";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);
    }

    /**
     * Unlike the tables that use a fields interface, this one declares its two column names
     * directly in the class.
     */
    public static class AppStateMonitor {
        public static final String PATH = "appstatemonitor";

        public static final String PERMISSION = "obmenix.permission.PSTORE_PROVIDER_APP_STATE_MONITOR";
        public static final String PERMISSION_R = "obmenix.permission.READ_PSTORE_APP_STATE_MONITOR";
        public static final String PERMISSION_W = "obmenix.permission.WRITE_PSTORE_APP_STATE_MONITOR";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.obmenix.pstore.appstatemonitor";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.obmenix.pstore.appstatemonitor";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        public static final String FIELD_PACKAGE = "package";
        public static final String FIELD_STATE = "state";
    }

    /**
     * Its columns come from OperationLogFields and are reached as OperationLog.FIELD_LOG_TYPE_CODE
     * and so on.
     */
    public static class OperationLog implements OperationLogFields {
        public static final String PATH = "operationlog";

        public static final String PERMISSION = "obmenix.permission.PSTORE_PROVIDER_OPERATIONLOG";
        public static final String PERMISSION_R = "obmenix.permission.READ_PSTORE_OPERATIONLOG";
        public static final String PERMISSION_W = "obmenix.permission.WRITE_PSTORE_OPERATIONLOG";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.obmenix.pstore.operationlog";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.obmenix.pstore.operationlog";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);
    }
    
    /**
     * 服务器的同步时间。
     */
    public static class ServerSyncTime {
    	/**
    	 * Like LauncherGroups, this names no columns; clients get only its path, URI, MIME types
    	 * and permissions.
    	 */
    	public static final String PATH = "serversynctime";
    	
    	public static final String PERMISSION = "obmenix.permission.PSTORE_PROVIDER_SERVER_SYNC_TIME";
    	public static final String PERMISSION_R = "obmenix.permission.READ_PSTORE_SERVER_SYNC_TIME";
    	public static final String PERMISSION_W = "obmenix.permission.WRITE_PSTORE_SERVER_SYNC_TIME";
    	
    	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.obmenix.pstore.serversynctime";
    	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.obmenix.pstore.serversynctime";
    	
    	public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);
    }

    // 用户信息
    protected interface UserInfoFields {
        /**
         * These values are column names of the user info path; the interface is protected, so
         * outside code reads them through UserInfo.
         */
        public static final String FIELD_ACCOUNT = "account";
        public static final String FIELD_NAME = "name";
        public static final String FIELD_SEX = "sex";
        public static final String FIELD_AVATAR_URL = "avatar_url";
        public static final String FIELD_DEPT_ID = "dept_id";
        public static final String FIELD_DEPT_NAME = "dept_name";
        public static final String FIELD_COMPANY = "company";
        public static final String FIELD_POSITION = "position";
        public static final String FIELD_IDCARD = "idcard";
        public static final String FIELD_PHONE = "phone";
        public static final String FIELD_EMAIL = "email";
        public static final String FIELD_EXTRA_PREFIX = "extra_";
    }

    /**
     * Unlike the other field interfaces this one is public, so clients can name it directly. Its
     * column holds the text that isLogin parses with Boolean.valueOf.
     */
    public interface BaseFields {
        public static final String FIELD_IS_PSTORE_LOGGED = "isPstoreLogged";
    }

    // 链接信息
    protected interface LinkInfoFields {
        /**
         * 已废弃
         */
        @Deprecated
        public static final String FIELD_IS_INTERNET = "is_internet";
        public static final String FIELD_PSTORE_ADDRESS = "pstore_address";
    }

    protected interface LocationInfoFields {
        /**
         * Columns of the location path: GPS fix values, device brand, model and SDK level, cell
         * ids, device identifiers and three URL columns.
         */
        public static final String FIELD_LONGITUDE = "longitude";
        public static final String FIELD_LATITUDE = "latitude";
        public static final String FIELD_ALTITUDE = "altitude";
        public static final String FIELD_SPEED = "speed";
        public static final String FIELD_BEARING = "bearing";
        public static final String FIELD_GPS_TIME = "gps_time";
        public static final String FIELD_BRAND = "brand";
        public static final String FIELD_MODEL = "model";
        public static final String FIELD_SDK_INT = "sdk_int";
        public static final String FIELD_LAC = "lac";
        public static final String FIELD_CID = "cid";
        public static final String FIELD_IMEI = "imei";
        public static final String FIELD_IMSI = "imsi";
        public static final String FIELD_CELL_LOCATION_URL = "cell_location_url";
        public static final String FIELD_COORDINATE_CONVERSION_URL = "coordinate_conversion_url";
        public static final String FIELD_ADDRESS_QUERY_URL = "address_query_url";
    }

    protected interface OperationLogFields {
        /**
         * Names such as account, dept_id, longitude and imei repeat those of other paths, so a
         * query must pick its table by CONTENT_URI and never by column name alone.
         */
        public static final String FIELD_LOG_TYPE_CODE = "log_type_code";
        public static final String FIELD_OPERATE_TYPE_CODE = "operate_type_code";
        public static final String FIELD_OPERATE_RESULT_CODE = "operate_result_code";
        public static final String FIELD_OPERATE_CONDITION = "operate_condition";
        public static final String FIELD_OPERATE_TIME = "operate_time";
        public static final String FIELD_PACKAGE_NAME = "package_name";
        public static final String FIELD_NAME = "name";
        public static final String FIELD_APP_KEY = "app_key";
        public static final String FIELD_LONGITUDE = "longitude";
        public static final String FIELD_LATITUDE = "latitude";
        public static final String FIELD_IMEI = "imei";
        public static final String FIELD_DEPT_ID = "dept_id";
        public static final String FIELD_DEPT_NAME = "dept_name";
        public static final String FIELD_ACCOUNT = "account";
        public static final String FIELD_MODULE = "module";
        public static final String FIELD_DETAILS = "details";
        public static final String FIELD_UPLOAD_STATUS = "upload_status";
        public static final String FIELD_OPERATE_TYPE = "operate_type";
    }
}
