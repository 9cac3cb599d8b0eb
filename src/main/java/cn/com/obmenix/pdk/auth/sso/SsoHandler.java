/*
 * Runs single sign-on by starting a companion app's SSO activity for a result, then turning the
 * returned Intent into an access token or an error for a PstoreAuthListener. authorize stores the
 * request code and listener, checks that the app is installed and logged in, and starts the
 * activity through whichever host the handler was built with. The host must forward
 * onActivityResult to authorizeCallBack, which acts only when the request code matches the one
 * stored by the last authorize call.
 */
package cn.com.obmenix.pdk.auth.sso;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import cn.com.obmenix.pdk.auth.Oauth2AccessToken;
import cn.com.obmenix.pdk.auth.PstoreAuth;
import cn.com.obmenix.pdk.auth.PstoreAuthListener;
import cn.com.obmenix.pdk.constant.PSConstants;
import cn.com.obmenix.pdk.exception.PstoreAuthException;
import cn.com.obmenix.pdk.utils.LogUtil;
import cn.com.obmenix.pdk.utils.PlatformUtils;

public class SsoHandler {
	private static final String TAG = SsoHandler.class.getSimpleName();
	
	/**
	 * 10000 sends COMMAND_SSO to the SSO activity; 10001, or any other code passed to authorize,
	 * sends COMMAND_SSO_NEW.
	 */
	private static final int REQUEST_CODE_SSO_AUTH = 10000;
	private static final int REQUEST_CODE_SSO_AUTH_NEW = 10001;
	private static final String DEFAULT_PLATFORM_PACKAGE_NAME = PSConstants.PSTORE_PACKAGE_NAME;
	private static final String DEFAULT_PSTORE_SSO_ACTIVITY = "cn.com.obmenix.activity.SsoActivity";
	
	/**
	 * Set by authorize and compared in authorizeCallBack, so results carrying any other request
	 * code are ignored.
	 */
	private int mSSOAuthRequestCode;
	private android.support.v4.app.Fragment mFragmentV4;
	private Fragment mFragment;
	private Activity mAuthActivity;
	private PstoreAuthListener mAuthListener;
	private PstoreAuth mPstoreAuth;

	public SsoHandler(Fragment fragment, PstoreAuth pstoreAuth) {
		mFragment = fragment;
		mAuthActivity = fragment.getActivity();
		mPstoreAuth = pstoreAuth;
	}
	
	public SsoHandler(android.support.v4.app.Fragment fragmentV4, PstoreAuth pstoreAuth) {
		mFragmentV4 = fragmentV4;
		mAuthActivity = fragmentV4.getActivity();
		mPstoreAuth = pstoreAuth;
	}
	
	public SsoHandler(Activity activity, PstoreAuth pstoreAuth) {
		mAuthActivity = activity;
		mPstoreAuth = pstoreAuth;
	}
	
	public void authorize(PstoreAuthListener listener) {
		authorize(REQUEST_CODE_SSO_AUTH, listener);
	}
	
	public void authorizeRefresh(PstoreAuthListener listener) {
		authorize(REQUEST_CODE_SSO_AUTH_NEW, listener);
	}
	
	/**
	 * The listener is stored and used without a null check, so it must be non-null; each failure
	 * below is reported through it and ends the call.
	 */
	public void authorize(int ssoAuthRequestCode, PstoreAuthListener listener) {
		mSSOAuthRequestCode = ssoAuthRequestCode;
		mAuthListener = listener;
		
		if (!PlatformUtils.isInstalled(mAuthActivity)) {
			mAuthListener.onPstoreException(new PstoreAuthException(16,
					"PLATFORM_NOT_INSTALLED", 
					String.format("平台<%1$s>未安装", DEFAULT_PLATFORM_PACKAGE_NAME)));
			return;
		}
		
		if (!PlatformUtils.isLogin(mAuthActivity)) {
			// The companion app is opened so the user can log in, yet error 17 is still reported,
			// and this call does not resume after login.
			PlatformUtils.launchPlatform(mAuthActivity);
			mAuthListener.onPstoreException(new PstoreAuthException(17,
					"PLATFORM_NOT_LOGIN", 
					String.format("平台<%1$s>未登录", DEFAULT_PLATFORM_PACKAGE_NAME)));
			return;
		}
		
		if (!startSingleSignOn(DEFAULT_PLATFORM_PACKAGE_NAME, DEFAULT_PSTORE_SSO_ACTIVITY)) {
			mAuthListener.onPstoreException(new PstoreAuthException(-100, "", "SSO activity not found"));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
		if (requestCode == mSSOAuthRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// A missing Intent is replaced by an empty one, so every extra falls back to its
				// default and control reaches the token branch.
				if (data == null) data = new Intent();
				int errorCode = data.getIntExtra(PSConstants.KEY_ERROR_CODE, -100);
				String errorType = data.getStringExtra(PSConstants.KEY_ERROR_TYPE);
				String errorDesc = data.getStringExtra(PSConstants.KEY_ERROR_DESC);
				// -100 is the default for an absent error code and so means "no error"; an
				// activity that explicitly sends -100 also reaches the token branch.
				if (errorCode != -100) {
					mAuthListener.onPstoreException(new PstoreAuthException(errorCode, errorType, errorDesc));
				}
				else {
					Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(data.getExtras());
					if (oauth2AccessToken != null) {
						LogUtil.d(TAG, "Login Success! " + oauth2AccessToken.toString());
						mAuthListener.onComplete(oauth2AccessToken);
					}
					else {
						LogUtil.d(TAG, "Failed to receive access token by SSO");
						mAuthListener.onPstoreException(new PstoreAuthException(-100, "", "Failed to receive access token by SSO"));
					}
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled result that carries data is reported as an error from the SSO
				// activity, and one without data goes to onCancel as a user cancel.
				if (data != null) {
					LogUtil.d(TAG, "Login failed: " + data.getStringExtra("error"));
					mAuthListener.onPstoreException(new PstoreAuthException(
							data.getIntExtra(PSConstants.KEY_ERROR_CODE, -100), data.getStringExtra(PSConstants.KEY_ERROR_TYPE), data.getStringExtra(PSConstants.KEY_ERROR_DESC)));
				}
				else {
					LogUtil.d(TAG, "Login canceled by user.");
					mAuthListener.onCancel();
				}
			}
		}
	}
	
	private boolean startSingleSignOn(String packageName, String activityName) {
		boolean bSucceed = true;
		Intent intent = new Intent();
		intent.setClassName(packageName, activityName);
		// The auth bundle from PstoreAuth is copied into the extras first, and the command type is
		// added after it.
		Bundle bundle = mPstoreAuth.getAuthInfo().getAuthBundle();
		intent.putExtras(bundle);
		int command;
		if (mSSOAuthRequestCode == REQUEST_CODE_SSO_AUTH) {
			command = PSConstants.COMMAND_SSO;
		}
		else {
			command = PSConstants.COMMAND_SSO_NEW;
		}
		intent.putExtra(PSConstants.KEY_COMMAND_TYPE, command);
		try {
			// A support fragment is tried first, then a framework fragment, then the activity, so
			// the result arrives at the component that must call authorizeCallBack.
			if (mFragmentV4 != null) {
				mFragmentV4.startActivityForResult(intent, mSSOAuthRequestCode);
			}
			else if (mFragment != null) {
				mFragment.startActivityForResult(intent, mSSOAuthRequestCode);
			}
			else {
				mAuthActivity.startActivityForResult(intent, mSSOAuthRequestCode);
			}
		}
		catch (ActivityNotFoundException e) {
			bSucceed = false;
			e.printStackTrace();
		}
		return bSucceed;
	}
}
