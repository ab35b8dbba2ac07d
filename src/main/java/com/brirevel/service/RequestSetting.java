/*
 * Holds the app's shared constants: SharedPreferences file names and keys, and the request
 * addresses that every request thread reads. The nested classes only group strings. The only
 * computing is the string joins in HttpHandleAddress, which run once when that class initialises.
 */
package com.brirevel.service;

public class RequestSetting {

	/**
	 * Preference file name and keys for the personal profile fields.
	 */
	public static class PersonalDataSP {
		public static final String SP_NAME = "PersonalDataSP";
		public static final String NAME = "name";
		
		public static final String SEX = "sex";
		public static final String AGE = "age";
		
		public static final String NATIVE_PLACE = "native_place";
		public static final String EDUCATION = "education";
		/**
		 * The stored key is "edit_company", which differs from the constant's name.
		 */
		public static final String COMPANY = "edit_company";
		
		public static final String EMAIL = "email";
		public static final String PHONE =  "phone";
	}
	
	/**
	 * Login preference file name and keys, with the trailing comments giving each key's meaning.
	 * Further down, each service variant has three keys: URL, version and size.
	 */
	public static class LoginSPKey{
		
		public static final String LOGIN_SP = "loginSp";//SP的名字
		public static final String USER_TYPE = "userType";//用户类型
		public static final String USER_ID = "userId";//用户ID
		public static final String USER_NAME = "userName";//用户名
		public static final String MAC = "mac";//手机MAC
		public static final String MACS = "macs";
		public static final String PASSWORD = "password";//用户密码
		public static final String IS_PUSH = "ispush";//是否支持推送
		public static final String CHANNEL_ID = "channel_id";//推送ID
		public static final String IS_LOGIN = "isLogin";//是否登录成功
		/**
		 * This is a preference key, not an address, even though HttpHandleAddress has a field with
		 * the same name.
		 */
		public static final String RemoteServiceIP = "remoteserviceip";
		public static final String REMEMBER_PASSWORD = "rememberPassword";
		public static final String SKINID = "pifu_id";
		public static final String SHIQU_POSION = "shiqu";
		public static final String SHIQU_POSION_MINIUTES="shiqumin";
		public static final String SHOW_PASSWORD="showpassword";

		
		public static final String SERVICE_URL_CHINA = "service_url_china";
		public static final String SERVICE_VERSION_CHINA = "service_version_china";
		public static final String SERVICE_SIZE_CHINA = "service_size_china";
		
		public static final String SERVICE_URL_XMX = "service_url_xmx";
		public static final String SERVICE_VERSION_XMX = "service_version_xmx";
		public static final String SERVICE_SIZE_XMX = "service_size_xmx";
		
		public static final String SERVICE_URL_KM01 = "service_url_km01";
		public static final String SERVICE_VERSION_KM01 = "service_version_km01";
		public static final String SERVICE_SIZE_KM01 = "service_size_km01";
		
		public static final String SERVICE_URL_s031 = "service_url_s031";
		public static final String SERVICE_VERSION_s031 = "service_version_s031";
		public static final String SERVICE_SIZE_s031 = "service_size_s031";
		
		public static final String SERVICE_URL_s055 = "service_url_s055";
		public static final String SERVICE_VERSION_s055 = "service_version_s055";
		public static final String SERVICE_SIZE_s055 = "service_size_s055";
		
		public static final String SERVICE_URL_OTHER = "service_url_other";
		public static final String SERVICE_VERSION_OTHER = "service_version_other";
		public static final String SERVICE_SIZE_OTHER = "service_size_other";
		
		/**
		 * FAIL is an int result value, not a preference key.
		 */
		public static final int FAIL=0;
	}
		
	public static class SPPara {
		/**
		 * These fields are not final, so code elsewhere can reassign them at run time.
		 */
		public static String USER_PREFERENCES_NAME = "USER_PREFERENCES_NAME";
		public static String ISFIRSTUSE = "ISFIRSTUSE";
    }
	/**
	 * 请求地址
	 *
	 */
	public static class HttpHandleAddress {

		public static String IP = "main.device-cloud.example";
		public static String RemoteServiceIP = "remote.device-cloud.example";

		/**
		 * IP_PORT and PROJECT_DIR are built from IP when the class initialises. Reassigning IP
		 * later changes neither them nor any address built from them.
		 */
		public static String IP_PORT = "http://" + IP +	"/";
		/**
		 * Most endpoints append a path to PROJECT_DIR, so they share its host and the
		 * CommSocket/rest/ prefix.
		 */
		public static String PROJECT_DIR = IP_PORT + "CommSocket/rest/";

		public static String REGISTER = PROJECT_DIR + "appUserRegister";// 注册接口--校验验证码
		public static String GETREGISTER=PROJECT_DIR+"getRegisterSMS";//注册接口获取验证码
		public static String  GETPASSWORD= PROJECT_DIR + "getPasswordSMS";//获取密码接口
		public static String CHANGEPASSWORD=PROJECT_DIR+"resetPassword";//找回密码重置密码
		
		/**
		 * 登录接口
		 */
		public static String LOGIN = PROJECT_DIR + "applogin";

		public static String FAQ = PROJECT_DIR+"commonProblemList";//常见问题列表
		public static String FEEDBACK=PROJECT_DIR+"newProblem";//反馈新问题

		/**
		 * POWER, ON_OFF, HARDWARE and firmwareSave write out their host, port and Socket/rest
		 * prefix in full instead of using IP, so they must be edited separately.
		 */
		public static String POWER = "http://" +  "main.device-cloud.example:8080/Socket/rest/powerStatistics";
		public static String BACKUP=PROJECT_DIR+"dataBackups";
		public static String RESTORE=PROJECT_DIR+"dataBackupsList";
		public static String RESTOREDELETE=PROJECT_DIR+"delBackups";
		public static String ON_OFF = "http://"+"main.device-cloud.example:8080/Socket/rest/openOrCloseSocket";
		public static String HARDWARE = "http://"+ "main.device-cloud.example:8080/Socket/rest/firmwareUpdate";
		public static String firmwareSave = "http://"+  "main.device-cloud.example:8080/Socket/rest/firmwareSave";
		/**
		 * AppUpdateLog points to a separate host; UpdateLogThread reads it.
		 */
		public static String AppUpdateLog="http://update-portal.example/appstore/download/updateLog.mob";
		
	}

}
