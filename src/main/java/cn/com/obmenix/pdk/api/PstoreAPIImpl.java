/*
 * Fetches a user's profile over HTTP for a client id and access token and passes the result to a
 * caller-supplied callback. Both requestUserInfo variants build the same URI, run HttpUtils.get on
 * an AsyncTask's background thread, and report the outcome in onPostExecute on the main thread.
 * The deprecated variant returns a Bundle built from a UserObject, while the newer one gives an
 * OnQueryUserListener either the raw body or a User.
 */
package cn.com.obmenix.pdk.api;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.obmenix.models.User;
import cn.com.obmenix.pdk.LinkInfo;
import cn.com.obmenix.pdk.constant.PSConstants;
import cn.com.obmenix.pdk.exception.PstoreUserException;
import cn.com.obmenix.pdk.utils.HttpUtils;

public class PstoreAPIImpl implements IPstoreAPI {
	private static final String TAG = PstoreAPIImpl.class.getSimpleName();

	public PstoreAPIImpl() {
	}

	/**
	 * @deprecated Use {@link #requestUserInfo(Context, String, String, boolean, cn.com.obmenix.pdk.api.IPstoreAPI.OnQueryUserListener)} API
	 **/
	@Deprecated
	@Override
	public void requestUserInfo(Context context, final IPstoreHandler.Response res, String clientId,
			String accessToken) {
		// Arguments fill %1$s (host from LinkInfo), %2$s (client id) and %3$s (access token) in
		// that order, inserted as given with no URL encoding.
		final String userInfoUri = String.format(PSConstants.URI.USERINFO_REQUEST_URI,
				getHost(context),
				clientId,
				accessToken);
		
		new AsyncTask<Void, Void, HttpUtils.Result>() {
			protected cn.com.obmenix.pdk.utils.HttpUtils.Result doInBackground(Void[] params) {
				return HttpUtils.get(userInfoUri);
			};
			
			protected void onPostExecute(HttpUtils.Result result) {
				if (result.isOK()) {
					// A body that is not a JSON object makes parse return null, reported as code
					// -1 with the raw body as description.
					UserObject user = UserObject.parse(result.getContent());
					if (user == null) {
						res.onPstoreException(new PstoreUserException(-1, "JSON FORMAT ERROR", result.getContent()));
					}
					else {
						res.onResponse(user.toBundle());
					}
				}
				else {
					res.onPstoreException(new PstoreUserException(result.getStatusCode(), "", result.getStatusMessage()));
				}
			};
		}.execute();
	}

	@Override
	public void requestUserInfo(Context context, String clientId, String accessToken, final boolean isGetRawData, final OnQueryUserListener onQueryUserListener) {
		final String userInfoUri = String.format(PSConstants.URI.USERINFO_REQUEST_URI,
				getHost(context),
				clientId,
				accessToken);
		
		new AsyncTask<Void, Void, HttpUtils.Result>() {
			@Override
			protected cn.com.obmenix.pdk.utils.HttpUtils.Result doInBackground(Void[] params) {
				return HttpUtils.get(userInfoUri);
			}
			
			@Override
			protected void onPostExecute(HttpUtils.Result result) {
				// With a null listener the request still runs, but its result is dropped.
				if (onQueryUserListener != null) {
					if (result != null && result.isOK()) {
						if (isGetRawData) {
							onQueryUserListener.onSuccessful(result.getContent());
						}
						else {
							onQueryUserListener.onSuccessful(User.newInstance(result.getContent()));
						}
					}
					else {
						// A null result gives a fixed message; otherwise the status code and
						// message are joined by a colon, e.g. 404 and "Not Found" give "404:Not
						// Found".
						onQueryUserListener.onFailed(result == null ? "HTTP REQUEST FAILED" : result.getStatusCode() + ":" + result.getStatusMessage());
					}
				}
			}
		}.execute();
	}
	
	private String getHost(Context context) {
		return LinkInfo.getHost(context);
	}
}
