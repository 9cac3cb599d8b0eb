/*
 * Lets a client app get an auth token for a pstore account through the Android AccountManager,
 * invalidate that token, and fetch the account's user profile over HTTP. The public getAuthToken
 * first requires the pstore package to be installed and its main activity to be running. It then
 * picks the account: no account leads to addAccount, one goes straight to the private token
 * request, and several show a picker dialog. Each AccountManager callback does one of three
 * things: it launches a returned login intent with REQUEST_CODE_AUTHENTICATOR, maps error keys in
 * the result bundle to listener codes, or hands the token to the listener given at construction.
 * getUserInfo is static, runs its HTTP request on an AsyncTask and reports to its own listener.
 */
package cn.com.obmenix.pdk.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import cn.com.obmenix.pdk.LinkInfo;
import cn.com.obmenix.pdk.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ObmenixAuth {
	
	protected static final String TAG = "ObmenixAuth";
	
	
	/**
	 * 错误代码的键名
	 */
	public static final String KEY_ERROR_CODE = "ERR_CODE";
	
	/**
	 * 错误摘要的键名
	 */
	public static final String KEY_ERROR_SUMMARY = "ERR_SMY";
	
	/**
	 * 错误描述的键名
	 */
	public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
	
	
	/**
	 * 请求码: 响应授权码
	 */
	public static final int REQUEST_CODE_AUTHENTICATOR = 100;
	
	public static final int REQUEST_CODE_PSTORE_LOGIN = 200;
	
	
	/**
	 * Intent-extra数据字段的键
	 */
	public static final String KEY_IS_OAUTH_AUTHENTICATE = "isOAuthAuthenticate";
	
	/**
	 * Serves as the AccountManager's context and the parent for dialogs and login screens, and it
	 * receives onActivityResult for REQUEST_CODE_AUTHENTICATOR.
	 */
	private Activity mActivity;
	
	private AccountManager mAccountManager;
	
	/**
	 * Receives every outcome of getAuthToken, and also the failures raised in
	 * invalidateAuthToken's callback.
	 */
	private OnGetAuthTokenListener mOnGetAuthTokenListener;
	
	private static final String USERINFO_REQUEST_URI = "http://%1$s" + "/pstore/service/user/userInfo"
			+ "?client_id=%2$s" + "&access_token=%3$s";
	
	
	/**
	 * The listener is called on every branch of getAuthToken without a null check, so it must be
	 * non-null.
	 */
	public ObmenixAuth(Activity activity, OnGetAuthTokenListener listener) {
		mActivity = activity;
		mAccountManager = AccountManager.get(mActivity);
		mOnGetAuthTokenListener = listener;
	}
	
	
	/**
	 * 授权码入口访问验证接口
	 */
	public interface OnGetAuthTokenListener {
		/**
		 * PSTORE未安装
		 */
		public static final int ERROR_PSTORE_NOT_INSTALLED = 0x10;
		/**
		 * PSTORE未登录
		 */
		public static final int ERROR_PSTORE_NOT_LOGGED = 0x11;
		/**
		 * authCode申请中的client_id非法
		 */
		public static final int ERROR_CLIENTID_ILLEGAL = 2;
		/**
		 * authCode申请中的client_id丢失
		 */
		public static final int ERROR_CLIENTID_NULL = 1;
		/**
		 * authToken申请中确认码非法
		 */
		public static final int ERROR_GRANT_CODE_ILLEGAL = 3;

		/**
		 * The token comes straight from the result bundle and can be null when the bundle carries
		 * none under the expected key.
		 */
		public void onGetAuthToken(String authToken);

		/**
		 * errorType is one of the constants above, or 0 for an exception or an OAuth error that is
		 * not recognised; errorSummary may be empty.
		 */
		public void onError(int errorType, String errorSummary,
				String errorMessage);
	}
	
	/**
	 * 获取授权码
	 */
	public void getAuthToken(final String accountType, final String clientId,
			final String clientSecret) {

		// 判断pstore是否安装
		if (!Utils.isPstoreInstalled(mActivity)) {
			// Reported synchronously, before any account query or dialog, because every later step
			// depends on the pstore package.
			mOnGetAuthTokenListener.onError(OnGetAuthTokenListener.ERROR_PSTORE_NOT_INSTALLED,
					"", "PSTORE未安装。");
			return;
		}
		
		// 判断pstore是否登录
		boolean pstoreMainRunning = isPstoreMainRunning(mActivity);
		// The request ends here; launching pstore does not queue it, so the caller has to call
		// getAuthToken again.
		if (!pstoreMainRunning) {
			launchPstore(mActivity);
			mOnGetAuthTokenListener.onError(OnGetAuthTokenListener.ERROR_PSTORE_NOT_LOGGED,
					"", "PSTORE未登录，启动PSTORE。");
			return;
		}
		
		// 获取账户
		final Account[] availableAccounts = mAccountManager
				.getAccountsByType(accountType);

		// 账户数
		if (availableAccounts.length == 0) {

			// 没有账户时-添加账户后获取授权码
			addAccount(accountType, AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY, clientId,
					clientSecret);

		} else if (availableAccounts.length == 1) {

			// 账户唯一时-直接下载授权码
			getAuthToken(availableAccounts[0], AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY, clientId,
					clientSecret);

		} else {

			// 多个账户时-选择账户后获取授权码
			String name[] = new String[availableAccounts.length];
			// Names keep the array order, so a row position in the picker maps back to the same
			// Account.
			for (int i = 0; i < availableAccounts.length; i++) {
				name[i] = availableAccounts[i].name;
			}
			Dialog mAlertDialog = new AlertDialog.Builder(mActivity)
					.setTitle("Pick Account")
					.setAdapter(
							new ArrayAdapter<String>(mActivity,
									android.R.layout.simple_list_item_1, name),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the index of the clicked row; for example, tapping
									// the second row requests a token for availableAccounts[1].
									getAuthToken(availableAccounts[which],
											AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY,
											clientId, clientSecret);
								}
							}).create();
			mAlertDialog.show();
		}
	}
	
	/**
	 * 使授权码失效，完成后回调onInvalidateAuthTokenListener。
	 */
	public void invalidateAuthToken(final String accountName, final String accountType,
			final OnInvalidateAuthTokenListener onInvalidateAuthTokenListener) {
		final Account authAccount = new Account(accountName, accountType);
		// Fetches the current read-only token first, because AccountManager.invalidateAuthToken
		// needs the token string itself.
		mAccountManager.getAuthToken(authAccount,
				AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY, null, mActivity,
				new AccountManagerCallback<Bundle>() {
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							Bundle bnd = future.getResult();
							String authToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
							mAccountManager.invalidateAuthToken(authAccount.type, authToken);
							// The listener runs only after invalidation; any failure goes to the
							// getAuthToken listener's onError with type 0.
							onInvalidateAuthTokenListener.onInvalidate();
							
							log(TAG, "invalidateAuthToken(): " + authAccount.name + "-" + authToken + ", invalidated");
						} catch (Exception e) {
							e.printStackTrace();
							mOnGetAuthTokenListener.onError(0, "", e.getMessage());
						}
					}
				}, null);
	}
	
	public interface OnInvalidateAuthTokenListener {
		public void onInvalidate();
	}

	
	/**
	 * 使授权码失效，并获取新的授权码
	 */
	@SuppressWarnings("deprecation")
	public void invalidateAndGetAuthToken(final String accountName, final String accountType, 
			final String clientId, final String clientSecret){
		final String at = accountType;
		// Afterwards it calls the public getAuthToken, so the install check, the running check and
		// the account choice all run again; if the token lookup fails, no new token is requested.
		invalidateAuthToken(accountName, accountType, new OnInvalidateAuthTokenListener() {
			@Override
			public void onInvalidate() {
				getAuthToken(at, clientId, clientSecret);
			}
		});
	}
	
	
	@SuppressWarnings("deprecation")
	private void addAccount(final String accountType, final String authTokenType,
			final String clientId, final String clientSecret) {
		// The options bundle carries client_id and client_secret to the authenticator for the
		// account type.
		Bundle options = new Bundle();
		options.putString("client_id", clientId);
		options.putString("client_secret", clientSecret);
		mAccountManager.addAccount(accountType, authTokenType, null, options,
				mActivity, new AccountManagerCallback<Bundle>() {
					public void run(AccountManagerFuture<Bundle> future) {
						Bundle bnd;
						try {
							bnd = future.getResult();
							// An intent means the authenticator still needs user input; the result
							// then goes to mActivity's onActivityResult under
							// REQUEST_CODE_AUTHENTICATOR, not to the listener.
							Intent launch = (Intent) bnd.get(AccountManager.KEY_INTENT);
							if (launch != null) {
								mActivity.startActivityForResult(launch, REQUEST_CODE_AUTHENTICATOR);
							} else {
								// Either error key marks failure; for example ERR_CODE "400" with
								// ERR_SMY "invalid_client" reaches onError as
								// ERROR_CLIENTID_ILLEGAL (2).
								if (bnd.containsKey(KEY_ERROR_SUMMARY)
										|| bnd.containsKey(KEY_ERROR_MESSAGE)) {
									String errorSummary = bnd.getString(KEY_ERROR_SUMMARY);
									mOnGetAuthTokenListener.onError(
											getOAuthErrorType(bnd.getString(KEY_ERROR_CODE),
													errorSummary), errorSummary, bnd.getString(KEY_ERROR_MESSAGE));
								} else {
									String authToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
									// Falls back to the "AUTH_TOKEN" key when the standard token
									// key is missing or empty; the token can still be null after
									// this.
									if (TextUtils.isEmpty(authToken)) {
										authToken = bnd.getString("AUTH_TOKEN");
									}
									mOnGetAuthTokenListener.onGetAuthToken(authToken);
								}
							}
						} catch (Exception e) {
							// Any exception, whether from getResult or from reading the bundle,
							// reaches the listener as type 0 with the exception message.
							e.printStackTrace();
							mOnGetAuthTokenListener.onError(0, "", e.getMessage());
						}
					}
				}, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Shows the Message's string form as a short toast.
						showMessage("" + msg.toString());
					}
				});

	}

	/**
	 * Handles the result the same three ways as addAccount, but for an existing account and
	 * without the AUTH_TOKEN fallback key.
	 */
	@SuppressWarnings("deprecation")
	private void getAuthToken(final Account account, final String authTokenType,
			final String clientId, final String clientSecret) {
		Bundle options = new Bundle();
		options.putString("client_id", clientId);
		options.putString("client_secret", clientSecret);
		mAccountManager.getAuthToken(account, authTokenType, options,
				mActivity, new AccountManagerCallback<Bundle>() {
					public void run(AccountManagerFuture<Bundle> future) {
						Bundle bnd;
						try {
							bnd = future.getResult();

							final Intent loginIntent = (Intent) bnd
									.get(AccountManager.KEY_INTENT);
							if (loginIntent != null) {
								mActivity.startActivityForResult(
										loginIntent, REQUEST_CODE_AUTHENTICATOR);
							} else {
								if (bnd.containsKey(KEY_ERROR_SUMMARY)
										|| bnd.containsKey(KEY_ERROR_MESSAGE)) {
									String errorSummary = bnd.getString(KEY_ERROR_SUMMARY);
									mOnGetAuthTokenListener
											.onError(
													getOAuthErrorType(
															bnd.getString(KEY_ERROR_CODE),
															errorSummary),
													errorSummary,
													bnd.getString(KEY_ERROR_MESSAGE));
								} else {
									String authToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
									mOnGetAuthTokenListener.onGetAuthToken(authToken);
									log("auth", "token=" + authToken);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							mOnGetAuthTokenListener.onError(0, "", e.getMessage());
						}
					}
				}, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						showMessage("" + msg.toString());
					}
				});

	}
	
	/**
	 * Posts to the UI thread so it can be called from the AccountManager's Handler thread; a null
	 * or empty message shows nothing.
	 */
	private void showMessage(final String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * Maps errors only when the trimmed code is 400, ignoring case; for example 400 with
	 * "invalid_grant" gives 3, while 401 or any other summary gives 0. Both arguments must be
	 * non-null.
	 */
	private int getOAuthErrorType(String errorCode, String errorSummary) {
		if ("400".equalsIgnoreCase(errorCode.trim())) {
			if ("invalid_request".equalsIgnoreCase(errorSummary.trim())) {
				return OnGetAuthTokenListener.ERROR_CLIENTID_NULL;
			} else if ("invalid_client".equalsIgnoreCase(errorSummary.trim())) {
				return OnGetAuthTokenListener.ERROR_CLIENTID_ILLEGAL;
			} else if ("invalid_grant".equalsIgnoreCase(errorSummary.trim())) {
				return OnGetAuthTokenListener.ERROR_GRANT_CODE_ILLEGAL;
			}
		}
		return 0;
	}
	
	/**
	 * The summary is the "ret" field of an HTTP error body: "401.1" gives 1, "401.2" gives 2,
	 * "400.1" gives 3, and anything else 0. summary must be non-null.
	 */
	private static int getUserInfoErrorType(String summary) {
		if ("401.1".equalsIgnoreCase(summary.trim())) {
			return OnGetUserInfoListener.ERROR_RES_UNAUTHORIZED;
		} else if ("401.2".equalsIgnoreCase(summary.trim())) {
			return OnGetUserInfoListener.ERROR_AUTH_TOKEN_EXPIRED;
		} else if ("400.1".equalsIgnoreCase(summary.trim())) {
			return OnGetUserInfoListener.ERROR_UNKONWN;
		} else {
			return 0;
		}
	}
	
	public interface OnGetUserInfoListener {

		public static final int ERROR_RES_UNAUTHORIZED = 1;
		public static final int ERROR_AUTH_TOKEN_EXPIRED = 2;
		public static final int ERROR_UNKONWN = 3;

		/**
		 * These are the keys of the map passed to onGeUserInfo; each is filled from a JSON field
		 * in requestUserInfo, for example FIELD_NAME from realname and FIELD_ACCOUNT from
		 * username.
		 */
		public static final String FIELD_ACCOUNT = "account";
		public static final String FIELD_NAME = "name";
		public static final String FIELD_PHONE = "phone";
		public static final String FIELD_DEPTID = "deptId";
		public static final String FIELD_DEPTNAME = "deptName";
		public static final String FIELD_DESCRIPTION = "description";

		/**
		 * Receives all six FIELD_ keys, with empty strings for JSON fields that are absent or
		 * null.
		 */
		public void onGeUserInfo(Map<String, String> userInfo);

		public void onError(int errorType, String errorSummary,
				String errorMessage);
	}

	/**
	 * 获取用户信息
	 */
	public static void getUserInfo(final Context c, final String cId,
			final String cSecret, final String token,
			final OnGetUserInfoListener listener) {
		// doInBackground runs the HTTP request off the main thread, and onPostExecute calls the
		// listener on the main thread.
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				Map<String, String> result;
				try {
					result = requestUserInfo(c, cId, cSecret, token);
					log(">>", "userinfo=" + result);
				} catch (Exception e) {
					// Failures become an error map, so onPostExecute decides by key alone; for
					// example an error body {"ret":"401.2","msg":"x"} gives summary 401.2 and
					// listener type 2.
					result = new HashMap<String, String>();
					String errMsg = e.getMessage();
					String[] err = parseErrorMsg(errMsg);
					if (err != null) {
						result.put(KEY_ERROR_SUMMARY, err[0]);
						result.put(KEY_ERROR_MESSAGE, err[1]);
					} else {
						result.put(KEY_ERROR_SUMMARY, "");
						result.put(KEY_ERROR_MESSAGE, e.getMessage());
					}
					e.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(Map<String, String> result) {
				// A success map never holds the error keys, so their presence alone selects the
				// error path.
				if (result.containsKey(KEY_ERROR_SUMMARY)
						|| result.containsKey(KEY_ERROR_MESSAGE)) {
					String es = result.get(KEY_ERROR_SUMMARY);
					listener.onError(getUserInfoErrorType(es), es,
							result.get(KEY_ERROR_MESSAGE));
				} else {
					listener.onGeUserInfo(result);
				}
			}

		}.execute();
	}
	
	
	/**
	 * Any status other than 200 throws, using the raw response body as the exception message,
	 * which getUserInfo then passes to parseErrorMsg.
	 */
	private static Map<String, String> requestUserInfo(Context c, String cId, String cSecret, String token) throws Exception {
		log(TAG, "> requestUserInfo: clientId=" + cId + ", clientSecret=" + cSecret);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String userinfo_request_uri = String.format(USERINFO_REQUEST_URI, 
				LinkInfo.getHost(c), cId, token);
		log(TAG, "> requestUserInfo uri=" + userinfo_request_uri);
		HttpGet httpGet = new HttpGet(userinfo_request_uri);
		HttpResponse response = httpclient.execute(httpGet);
		int statusCode = response.getStatusLine().getStatusCode();
		String responseString;
		if (statusCode != 200) {
			responseString = EntityUtils.toString(response.getEntity());
			log(TAG, "> Error: request-userinfo error [" + statusCode + "] - "
					+ responseString);
			throw new Exception(responseString);
		} else {
			responseString = EntityUtils.toString(response.getEntity());
			log(TAG, "_response: " + responseString);
			// A 200 body must be a JSON object; each field is copied as a string, and missing or
			// JSON-null values are stored as empty strings.
			JSONObject obj = new JSONObject(responseString);
			Map<String, String> resultMap = new HashMap<String, String>();
			resultMap.put(OnGetUserInfoListener.FIELD_ACCOUNT,
					obj.isNull("username") ? "" : obj.optString("username"));
			resultMap.put(OnGetUserInfoListener.FIELD_NAME,
					obj.isNull("realname") ? "" : obj.optString("realname"));
			resultMap.put(OnGetUserInfoListener.FIELD_PHONE,
					obj.isNull("phone") ? "" : obj.optString("phone"));
			resultMap.put(OnGetUserInfoListener.FIELD_DEPTID,
					obj.isNull("deptId") ? "" : obj.optString("deptId"));
			resultMap.put(OnGetUserInfoListener.FIELD_DEPTNAME,
					obj.isNull("deptName") ? "" : obj.optString("deptName"));
			resultMap.put(OnGetUserInfoListener.FIELD_DESCRIPTION,
					obj.isNull("description") ? "" : obj
							.optString("description"));
			log(TAG, "userinfo: " + resultMap);
			return resultMap;
		}
	}
	
	
	/**
	 * Returns {ret, msg} from a JSON error body, using empty strings for missing fields, or null
	 * when the text does not parse as a JSON object.
	 */
	private static String[] parseErrorMsg(String json) {
		String[] error_msg = null;
		try {
			JSONObject obj = new JSONObject(json);
			String summary = obj.optString("ret");
			String content = obj.optString("msg");
			error_msg = new String[2];
			error_msg[0] = summary;
			error_msg[1] = content;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error_msg;
	}
	
	
	/**
	 * Compares each running task's base activity, as ComponentName.toString() text, with pstore's
	 * MainActivity, ignoring case; a match is taken to mean pstore is logged in.
	 */
	private boolean isPstoreMainRunning(Context context) {
		String pstore_mainactivity_componentinfo = "ComponentInfo{cn.com.obmenix.pstore/cn.com.obmenix.activity.MainActivity}";
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);
		final int taskSize = tasks.size();
		for (int i = 0; i < taskSize; i++) {
			if (tasks.get(i).baseActivity.toString().equalsIgnoreCase(
					pstore_mainactivity_componentinfo)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Starts pstore in a new task with KEY_IS_OAUTH_AUTHENTICATE set to true; a missing launch
	 * intent shows a toast, and start failures are only printed.
	 */
	private void launchPstore(Context context) {
		String pkg = "cn.com.obmenix.pstore";
		if (!TextUtils.isEmpty(pkg)) {
			Intent i = context.getPackageManager()
					.getLaunchIntentForPackage(pkg);
			if (i == null) {
				Toast.makeText(context, "未安装应用<" + pkg + ">.", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(KEY_IS_OAUTH_AUTHENTICATE, true);
			try {
				context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Discards its arguments, so callers still build the strings they pass in, but those strings
	 * are never written anywhere.
	 */
	private static void log(String tag, String content) {
		// 日志输出已关闭
	}
}
