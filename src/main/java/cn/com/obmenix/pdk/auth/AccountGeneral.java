/*
 * String constants for the pstore account type, the two auth-token types with their display
 * labels, and the broadcast action name for a completed login.
 */
package cn.com.obmenix.pdk.auth;

/**
 * ObmenixAuth requests every token with AUTHTOKEN_TYPE_READ_ONLY and takes the account type from
 * its caller.
 */
@Deprecated
public class AccountGeneral {

	
	/**
	 * 帐号类型或账户类型
	 * @deprecated
	 */
	public static final String ACCOUNT_TYPE = "cn.com.obmenix.AUTH";
	
	/**
	 * 访问权限
	 * @deprecated
	 */
	public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
	
	/**
	 * 访问权限 - 描述
	 * @deprecated
	 */
	public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an obmenix account";
	
	/**
	 * 访问权限
	 * @deprecated
	 */
	public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";

	/**
	 * 访问权限 - 描述
	 * @deprecated
	 */
	public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an obmenix account";
	
	/**
	 * 登录成功后，由PSTORE发出该广播。
	 * @deprecated
	 */
	public static final String ACTION_PSTORE_AUTHENTICATOR_LOGGED = "obmenix.pstore.ACTION_PSTORE_AUTHENTICATOR_LOGGED";

}
