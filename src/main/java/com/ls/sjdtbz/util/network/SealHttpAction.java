/*
 * Wraps each backend call the app makes as a method that builds a URL or a JSON body, sends it
 * through the inherited httpManager and returns the raw response text for the caller to parse.
 * There are two groups of endpoints. Wallpaper and video listing endpoints are fetched by GET with
 * skip/limit paging parameters. Account, payment and config endpoints live under BXC_PRE_BASE_URL
 * and are sent by POST, mostly as UTF-8 JSON bodies. Image-list responses are URL-decoded before
 * they are returned, while video responses come back as received. Most methods let HttpException
 * propagate, but startPay and queryOrder catch it and return null instead.
 */
package com.ls.sjdtbz.util.network;

import android.content.Context;

import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.AES;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.log.Logger;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.util.network.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * httpManager is not declared in this class, so it is inherited from BaseAction, whose constructor
 * receives the same Context that is kept in mContext and passed to the Context-taking get and post
 * calls.
 */
public class SealHttpAction extends BaseAction {

	/**
	 * Request codes are distinct integers that no method here reads, so they exist for callers to
	 * tag and dispatch results; new codes must not reuse an existing value.
	 */
	public static final int REQUEST_CODE_IMAGE_HOME = 1;
	public static final int REQUEST_CODE_IMAGE_CATEGORY = 2;
	public static final int REQUEST_CODE_VIDEO = 3;
	public static final int REQUEST_CODE_IMAGE_CATEGORY_IMAGE_LIST = 4;
	public static final int REQUEST_CODE_VIDEO_SEARCH = 5;
	public static final int REQUEST_CODE_IMAGE_HORIZONTAL = 6;
	
	public static final int REQUEST_CODE_UPDATE = 7;
	public static final int REQUEST_CODE_AD = 8;
	public static final int REQUEST_CODE_ONE_KEY_LOGIN = 9;
	public static final int REQUEST_CODE_CUSTOMER_AD = 25;
	
	/**
	 * Base for the account, payment and config endpoints; each method appends its own path, for
	 * example "/user/register".
	 */
	public static final String BXC_PRE_BASE_URL   = "http://api.wallpaper.example:8092";
	public static final int REQUEST_CODE_SEND_SMS = 16;
	public static final int REQUEST_CODE_REGISTER = 17;
	public static final int REQUEST_CODE_LOGIN    = 18;
	public static final int REQUEST_CODE_USER_INFO = 19;
	public static final int REQUEST_CODE_USER_CHANGE_INFO = 20;
	public static final int REQUEST_CODE_RECHARGES = 21;
	public static final int REQUEST_CODE_PAYWAYS = 22;
	public static final int REQUEST_CODE_PAY = 23;
	public static final int REQUEST_CODE_QUERY = 24;
	public static final int REQUEST_CODE_DICT_LIST = 32;

	/**
	 * Used twice per JSON request: once as the entity's content type and once as the explicit
	 * argument to httpManager.post.
	 */
	private final String CONTENT_TYPE = "application/json";
	/**
	 * Charset handed to StringEntity, so non-ASCII text in the JSON body, such as Chinese user
	 * names, is sent as UTF-8 bytes.
	 */
	private final String ENCODING = "utf-8";
	
	private Context mContext;
	private SharedPreferencesSettings sps;
	public SealHttpAction(Context context) {
		super(context);
		this.mContext = context;
		sps = new SharedPreferencesSettings(context);
	}

	/**
	 * type picks the feed: 0 is a fixed category with no order parameter; 1 is the general
	 * vertical feed ordered "new"; 2, 3 and 4 are fixed categories ordered "hot". For any other
	 * type, params stays empty and the base URL is requested without paging. For example, type 1
	 * with skip 30 and limit 30 sends skip=30, limit=30, adult=false and order=new.
	 */
	public String getImageHome(int type, int skip, int limit) throws HttpException {
		String url = "http://service.picasso.adesk.com/v1/vertical/vertical?";
		RequestParams params = new RequestParams();
		
		if(type == 0){
			params.put("skip", String.valueOf(skip));
			params.put("limit", String.valueOf(limit));
			params.put("adult", "false");
			url = "http://service.picasso.adesk.com/v1/vertical/category/4e4d610cdf714d2966000002/vertical?";
		} else if(1 == type){
			//最新
			params.put("skip", String.valueOf(skip));
			params.put("limit", String.valueOf(limit));
			params.put("adult", "false");
			params.put("order", "new");
		} else if(2 == type){
			params.put("skip", String.valueOf(skip));
			params.put("limit", String.valueOf(limit));
			params.put("adult", "false");
			params.put("order", "hot");
			url = "http://service.picasso.adesk.com/v1/vertical/category/5109e05248d5b9368bb559dc/vertical?";
		} else if(3 == type){
			params.put("skip", String.valueOf(skip));
			params.put("limit", String.valueOf(limit));
			// For types 3 and 4, adult is passed as a Boolean object rather than the "false"
			// string used above, so its rendering is left to RequestParams.
			params.put("adult", Boolean.valueOf(false));
			params.put("order", "hot");
			url = "http://service.picasso.adesk.com/v1/vertical/category/4e4d610cdf714d2966000000/vertical?";
		} else if(4 == type){
			params.put("skip", String.valueOf(skip));
			params.put("limit", String.valueOf(limit));
			params.put("adult", Boolean.valueOf(false));
			params.put("order", "hot");
			url = "http://service.picasso.adesk.com/v1/vertical/category/4e4d610cdf714d2966000006/vertical?";
		}
		
		Logger.e("xxx", "getImageHome skip:" + skip);
		Logger.e("xxx", "getImageHome limit:" + limit);
		
		// Headers are passed as null, and the paging values travel only in params.
		String output = httpManager.get(mContext, url, null, params);
		try {
			// Decodes the whole response body, so percent-escapes in the JSON become characters
			// and any literal '+' becomes a space. A malformed '%' sequence makes URLDecoder throw
			// IllegalArgumentException, which is not caught here. UnsupportedEncodingException
			// cannot occur for UTF-8, but if it did, the undecoded text would be returned.
			output = URLDecoder.decode(output, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.e("xxx", "getImageHome output:" + output);
		return output;
	}
	
	/**
	 * 图片分类接口
	 * @param skip
	 * @param limit
	 * @return
	 * @throws HttpException
	 */
	public String getImageCategory(int skip, int limit) throws HttpException {
		// Pages through the image category list with the same skip/limit/adult scheme as
		// getImageHome, and decodes the response in the same way.
		String url = "http://service.picasso.adesk.com/v1/vertical/category?";
		RequestParams params = new RequestParams();
		params.put("skip", String.valueOf(skip));
		params.put("limit", String.valueOf(limit));
		params.put("adult", "false");
		String output = httpManager.get(mContext, url, null, params);
		try {
			output = URLDecoder.decode(output, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.e("xxx", "category output:" + output);
		return output;
	}
	
	/**
	 * Featured video feed. Unlike the image calls, the response is returned without URL decoding.
	 */
	public String getVideos(int skip, int limit) throws HttpException {
		String url = "https://service.videowp.adesk.com/v1/videowp/featured?";
		RequestParams params = new RequestParams();
		params.put("skip", String.valueOf(skip));
		params.put("limit", String.valueOf(limit));
		params.put("adult", "false");
		Logger.e("xxx", "getVideos skip:" + skip);
		Logger.e("xxx", "getVideos limit:" + limit);
		String output = httpManager.get(mContext, url, null, params);
		Logger.e("xxx", "getVideos output:" + output);
		return output;
	}
	
	/**
	 * 获取最新的视频
	 * @param skip
	 * @param limit
	 * @return
	 * @throws HttpException
	 */
	public String getNewVideos(int skip, int limit) throws HttpException {
		// Shares its endpoint with getHotVideos; the two differ only in order "new" versus "hot".
		// The first parameter is passed as an Integer rather than a string.
		String url = "https://service.videowp.adesk.com/v1/videowp/videowp?";
		RequestParams params = new RequestParams();
		params.put("skip", String.valueOf(skip));
		params.put("limit", String.valueOf(limit));
		params.put("adult", "false");
		params.put("first", Integer.valueOf(1));
		params.put("order", "new");
		Logger.e("xxx", "getNewVideos skip:" + skip);
		Logger.e("xxx", "getNewVideos limit:" + limit);
		String output = httpManager.get(mContext, url, null, params);
		Logger.e("xxx", "getNewVideos output:" + output);
		return output;
	}
	
	/**
	 * 获取热门视频
	 * @param skip
	 * @param limit
	 * @return
	 * @throws HttpException
	 */
	public String getHotVideos(int skip, int limit) throws HttpException {
		// Same request as getNewVideos except for order=hot.
		String url = "https://service.videowp.adesk.com/v1/videowp/videowp?";
		RequestParams params = new RequestParams();
		params.put("skip", String.valueOf(skip));
		params.put("limit", String.valueOf(limit));
		params.put("adult", "false");
		params.put("first", Integer.valueOf(1));
		params.put("order", "hot");
		Logger.e("xxx", "getHotVideos skip:" + skip);
		Logger.e("xxx", "getHotVideos limit:" + limit);
		String output = httpManager.get(mContext, url, null, params);
		Logger.e("xxx", "getHotVideos output:" + output);
		return output;
	}
	
	/**
	 * The whole query is written into the URL, so params is null.
	 */
	public String getVideosCategory() throws HttpException {
		String url = "https://service.videowp.adesk.com/v1/videowp/category?adult=false&first=1";
		String output = httpManager.get(mContext, url, null, null);
		Logger.e("xxx", "getVideosCategory output:" + output);
		return output;
	}
	
	/**
	 * 获取某个分类的图片列表接口
	 * @param id
	 * @param skip
	 * @param limit
	 * @return
	 * @throws HttpException
	 */
	public String getImageCategoryImageList(String id, int skip, int limit) throws HttpException {
		// id is concatenated into the path without encoding, so an id containing '/' or '?' would
		// change the requested path. Paging and decoding follow getImageCategory.
		String url = "http://service.picasso.adesk.com/v1/vertical/category/"+id+"/vertical?";
		RequestParams params = new RequestParams();
		params.put("skip", String.valueOf(skip));
		params.put("limit", String.valueOf(limit));
		params.put("adult", "false");
		
		Logger.e("xxx", "getImageCategoryImageList skip:" + skip);
		Logger.e("xxx", "getImageCategoryImageList limit:" + limit);
		String output = httpManager.get(mContext, url, null, params);
		try {
			output = URLDecoder.decode(output, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.e("xxx", "getImageCategoryImageList output:" + output);
		return output;
	}
	
	/**
	 * Besides paging, sends a fixed version=2 and the caller's search key as request parameters;
	 * the response is not URL-decoded.
	 */
	public String searchVideos(String key, int skip, int limit) throws HttpException {
		String url = "https://service.videowp.adesk.com/v1/search?";
		RequestParams params = new RequestParams();
		params.put("skip", String.valueOf(skip));
		params.put("limit", String.valueOf(limit));
		params.put("adult", "false");
		params.put("version", "2");
		params.put("key", key);
		
		Logger.e("xxx", "searchVideos skip:" + skip);
		Logger.e("xxx", "searchVideos limit:" + limit);
		String output = httpManager.get(mContext, url, null, params);
		 Logger.e("xxx", "searchVideos output:" + output);
		return output;
	}
	
	/**
	 * 根据分类获取视频列表
	 * @return
	 * @throws HttpException
	 */
	public String getCategoryVideos(String category, int skip, int limit) throws HttpException {
		// category is placed into the path as given. The list is always ordered "new" with
		// first=1.
		String url = "https://service.videowp.adesk.com/v1/videowp/category/"+category+"?";
		RequestParams params = new RequestParams();
		params.put("first", Integer.valueOf(1));
		params.put("skip", String.valueOf(skip));
		params.put("limit", String.valueOf(limit));
		params.put("adult", "false");
		params.put("order", "new");
		
		Logger.e("xxx", "getCategoryVideos skip:" + skip);
		Logger.e("xxx", "getCategoryVideos limit:" + limit);
		String output = httpManager.get(mContext, url, null, params);
		 Logger.e("xxx", "getCategoryVideos output:" + output);
		return output;
	}
	
	public String updateAppVersion() throws HttpException {
		// Fixed query with no parameters; whatever update information the server returns is passed
		// back unparsed.
		String url = "http://api.wallpaper.example:8089/task/appUpdate?appId=YOUR_APP_ID&appType=android";
		String output = httpManager.get(mContext, url, null, null);
		Logger.e("xxx", "updateAppVersion output:" + output);
		return output;
	}
	
	public String getAppAd() throws HttpException {
		// The switch key is "sjdtbz_" followed by ZZApplication.qudao; if that field were null,
		// Java string concatenation would produce "sjdtbz_null".
		String url = "http://api.wallpaper.example:8089/task/appSwitch?switchKey=sjdtbz_"+ZZApplication.qudao;
		String output = httpManager.get(mContext, url, null, null);
		Logger.e("xxx", "getAppAd output:" + output);
		return output;
	}
	
	/**
	 * 横版图片接口
	 * @param page
	 * @param limit
	 * @return
	 * @throws HttpException
	 */
	public String getHorizontalImage(int page, int limit) throws HttpException {
		// page selects one of four fixed URLs that differ only in their page number: 0 gives
		// page=1, 1 gives page=2, 2 gives page=3, and every other value, negatives included, gives
		// page=4. pageSize is fixed at 100, and limit is only logged.
		String url = "";
		if(page == 0){
			url = "http://live.wallpaper.doupingit.com/live4wallpaper/categoryImage/detailNew.do?productId=YOUR_PRODUCT_ID&osType=android&channel=huawei&pageSize=100&vestId=YOUR_VEST_ID&page=1&udid=huawei&version=218&categoryId=55225490-da3c-4bea-9b63-458fb4fbe5f16&token=YOUR_TOKEN";
		} else if(1 == page){
			url = "http://live.wallpaper.doupingit.com/live4wallpaper/categoryImage/detailNew.do?productId=YOUR_PRODUCT_ID&osType=android&channel=huawei&pageSize=100&vestId=YOUR_VEST_ID&page=2&udid=huawei&version=218&categoryId=55225490-da3c-4bea-9b63-458fb4fbe5f16&token=YOUR_TOKEN";
		} else if(2 == page){
			url = "http://live.wallpaper.doupingit.com/live4wallpaper/categoryImage/detailNew.do?productId=YOUR_PRODUCT_ID&osType=android&channel=huawei&pageSize=100&vestId=YOUR_VEST_ID&page=3&udid=huawei&version=218&categoryId=55225490-da3c-4bea-9b63-458fb4fbe5f16&token=YOUR_TOKEN";
		} else {
			url = "http://live.wallpaper.doupingit.com/live4wallpaper/categoryImage/detailNew.do?productId=YOUR_PRODUCT_ID&osType=android&channel=huawei&pageSize=100&vestId=YOUR_VEST_ID&page=4&udid=huawei&version=218&categoryId=55225490-da3c-4bea-9b63-458fb4fbe5f16&token=YOUR_TOKEN";
		}
		
		Logger.e("xxx", "getHorizontalImage skip:" + page);
		Logger.e("xxx", "getHorizontalImage limit:" + limit);
		// The query is complete in the URL, so no params are passed. The response is then
		// URL-decoded like the other image calls.
		String output = httpManager.get(mContext, url, null, null);
		try {
			output = URLDecoder.decode(output, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.e("xxx", "getImageHome output:" + output);
		return output;
	}

	/**
	 * Posts {"code", "appNo"} as JSON to /user/weChatCodeLogin and returns the server's reply
	 * unparsed.
	 */
	public String weChatCodeLogin(String code, String appNo) throws HttpException{
		Logger.e("xxx", "weChatCodeLogin code:" + code);
		Logger.e("xxx", "weChatCodeLogin appNo:" + appNo );
		
		Logger.e("xxx", "weChatCodeLogin.url--->"+BXC_PRE_BASE_URL+"/user/weChatCodeLogin");
		JSONObject obj = new JSONObject();
		try {
			// Android's JSONObject.put removes the key when the value is null, so a null code or
			// appNo is left out of the body rather than sent as null.
			obj.put("code", code);
			obj.put("appNo", appNo);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		String output= null;
		String entityStr = obj.toString();
		StringEntity entity = null;
		try {
			// If building the entity throws, entity remains null and that null is what the post
			// call below receives.
			entity = new StringEntity(entityStr, ENCODING);
			entity.setContentType(CONTENT_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		output	= httpManager.post(mContext , BXC_PRE_BASE_URL+"/user/weChatCodeLogin", entity, CONTENT_TYPE);
		Logger.e("xxx", "weChatCodeLogin output:" + output);
		return output;
	}

	/**
	 * Unlike the other account calls, this one sends no body. The JSON {"userPhone", "msgNo"} is
	 * AES-encrypted to Base64 and carried in the data query parameter. msgNo is converted to a
	 * string before being stored.
	 */
	public String sendSms(String phone, int msgNo) throws HttpException{
		JSONObject obj = new JSONObject();
		try {
			obj.put("userPhone", phone);
			obj.put("msgNo", String.valueOf(msgNo));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Logger.e("xxx", "sendSms input:" + obj.toString());
		//加密
		String input = AES.encryptToBase64(obj.toString(), "YOUR_AES_KEY_16B");
		
		try {
			// Base64 output can contain '+', '/' and '='. Encoding it keeps '+' from being read
			// back as a space and '=' from being taken as a parameter separator.
			input = URLEncoder.encode(input, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Logger.e("xxx", "sendSms2 input:" + input);
		String url = BXC_PRE_BASE_URL+"/user/sendSms?"+"data="+input;
		// The one-argument post sends only the URL, with the encrypted payload in its query
		// string.
		String output = httpManager.post(url);
		Logger.e("xxx", "sendSms output:" + output);
		return output;
	}
	/**
	 * 微信登录+注册：accessToken，refreshToken，openid，expiresInTime，getAccessTime，
	 * apkNo，versionId，userPhone，smsLsh，code，birthDay，userPlat
	 * @throws HttpException
	 */
	public String wxLogin2Register(String accessToken, String refreshToken, String openid, String expiresInTime, String getAccessTime, String apkNo, String versionId,
			String userPhone, String smsLsh, String code, String birthDay, String userPlat)
			throws HttpException {
		// Each of the twelve arguments is stored under a key of the same name. Null arguments are
		// dropped from the JSON because of JSONObject.put.
		JSONObject obj = new JSONObject();
		try {
			obj.put("accessToken", accessToken);
			obj.put("refreshToken", refreshToken);
			obj.put("openid", openid);
			obj.put("expiresInTime", expiresInTime);
			obj.put("getAccessTime", getAccessTime);
			obj.put("apkNo", apkNo);
			obj.put("versionId", versionId);
			
			obj.put("userPhone", userPhone);
			obj.put("smsLsh", smsLsh);
			obj.put("code", code);
			obj.put("birthDay", birthDay);
			obj.put("userPlat", userPlat);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		String output= null;
		String entityStr = obj.toString();
		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, ENCODING);
			entity.setContentType(CONTENT_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		output	= httpManager.post(mContext , BXC_PRE_BASE_URL+"/user/wxLogin2Register", entity, CONTENT_TYPE);
		
		Logger.e("xxx", "wxLogin2Register output:" + output);
		return output;
	}
	
	/**
	 * 注册：userName，userPhone，userPassword，smsLsh，code，versionId，apkNo，gender，birthDay，userPlat
	 * @throws HttpException
	 */
	public String register(String userPhone, String userPassword, String userName, String code, String smsLsh, String gender, String apkNo, String versionId)
			throws HttpException {
		// The parameter order differs from the key order: callers pass userPhone, userPassword,
		// userName, code, smsLsh, gender, apkNo and versionId. birthDay is always sent as "" and
		// userPlat as "1", whatever the caller passes.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userName", userName);
			obj.put("userPhone", userPhone);
			obj.put("userPassword", userPassword);
			obj.put("smsLsh", smsLsh);
			obj.put("code", code);
			obj.put("versionId", versionId);	//	app版本号
			obj.put("apkNo", apkNo);
			obj.put("gender", gender);
			obj.put("birthDay", "");
			obj.put("userPlat", "1");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		String output= null;
		String entityStr = obj.toString();
		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, ENCODING);
			entity.setContentType(CONTENT_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		output	= httpManager.post(mContext , BXC_PRE_BASE_URL+"/user/register", entity, CONTENT_TYPE);
		
		Logger.e("xxx", "register output:" + output);
		return output;
	}
	
	/**
	 * 短信登录：userName，userPhone，userPassword，smsLsh，code，versionId，apkNo，gender，birthDay，userPlat
	 * @throws HttpException
	 */
	public String smsLogin(String userPhone, String userPassword, String userName, String code, String smsLsh, String gender, String apkNo, String versionId)
			throws HttpException {
		// Builds exactly the same body as register, with the same fixed birthDay and userPlat
		// values; only the endpoint path /user/smsLogin differs.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userName", userName);
			obj.put("userPhone", userPhone);
			obj.put("userPassword", userPassword);
			obj.put("smsLsh", smsLsh);
			obj.put("code", code);
			obj.put("versionId", versionId);	//	app版本号
			obj.put("apkNo", apkNo);
			obj.put("gender", gender);
			obj.put("birthDay", "");
			obj.put("userPlat", "1");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		String output= null;
		String entityStr = obj.toString();
		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, ENCODING);
			entity.setContentType(CONTENT_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		output	= httpManager.post(mContext , BXC_PRE_BASE_URL+"/user/smsLogin", entity, CONTENT_TYPE);
		
		Logger.e("xxx", "register output:" + output);
		return output;
	}
	
	/**
	 * 获取用户数据
	 * @return
	 * @throws HttpException
	 */
	public String getUserData() throws HttpException {
		// POST with no body or parameters. Nothing here identifies the user, so the request is
		// tied to a user only by whatever httpManager itself sends.
		String url = BXC_PRE_BASE_URL + "/user/getUserData";
		String output = httpManager.post(url);
		Logger.e("xxx", "getUserData output:" + output);
		return output;
	}

	/**
	 * 修改用户数据
	 * @param userName gender birthDay userUrl
	 * @return
	 *
	 */
	public String updateUserData(String userName, String gender, String birthDay, String userUrl)
			throws HttpException {
		// Sends the four editable profile fields as JSON, and any null argument is omitted from
		// the body. The method throws HttpException on request failure.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userName", userName);
			obj.put("gender", gender);
			obj.put("birthDay", birthDay);
			obj.put("userUrl", userUrl);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Logger.e("xxx", "updateUserData input:" + obj.toString());
		String output= null;
		String entityStr = obj.toString();
		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, ENCODING);
			entity.setContentType(CONTENT_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		output	= httpManager.post(mContext , BXC_PRE_BASE_URL+"/user/updateUserData", entity, CONTENT_TYPE);
		Logger.e("xxx", "updateUserData output:" + output);
		return output;
	}


	public String getPayTypeList() throws HttpException {

		// Bodiless POST that returns the list of payment types unparsed.
		String url = BXC_PRE_BASE_URL+"/pay/getPayTypeList";
		String output	= httpManager.post(url);
		Logger.e("xxx", "getPayTypeList output:" + output);
		return output;
	}

	/**
	 * 下单：specsId configId body returnUrl
	 * @return 下单结果，请求失败时为 null
	 */
	public String startPay(String specsId, String configId, String body, String returnUrl) {
		// thirdNo is always filled from ZZApplication.qudao rather than from an argument.
		// HttpException is caught, so on a failed request this returns null, and callers must test
		// for null instead of catching an exception.
		JSONObject obj = new JSONObject();
		try {
			obj.put("specsId", specsId);
			obj.put("configId", configId);
			obj.put("body", body);
			obj.put("returnUrl", returnUrl);
			obj.put("thirdNo", ZZApplication.qudao);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Logger.e("xxx", "startPay input:" + obj.toString());
		String output= null;
		String entityStr = obj.toString();
		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, ENCODING);
			entity.setContentType(CONTENT_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The order is created at /pay/unifiedOrder; the raw response is returned for the
			// caller to read.
			output	= httpManager.post(mContext , BXC_PRE_BASE_URL+"/pay/unifiedOrder", entity, CONTENT_TYPE);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		Logger.e("xxx", "startPay output:" + output);
		return output;
	}

	/**
	 * Looks up an order by outTradeNo. Like startPay, it catches HttpException and returns null
	 * when the request fails.
	 */
	public String queryOrder(String outTradeNo) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("outTradeNo", outTradeNo);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Logger.e("xxx", "queryOrder input:" + obj.toString());
		String output= null;
		String entityStr = obj.toString();
		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, ENCODING);
			entity.setContentType(CONTENT_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			output	= httpManager.post(mContext , BXC_PRE_BASE_URL+"/pay/queryOrder", entity, CONTENT_TYPE);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		Logger.e("xxx", "queryOrder output:" + output);
		return output;
	}

	public String getPaySpecs() throws HttpException {

		// Bodiless POST; the returned spec identifiers are what startPay expects as specsId.
		String url = BXC_PRE_BASE_URL+"/pay/getPaySpecs";
		String output	= httpManager.post(url);
		Logger.e("xxx", "getPaySpecs output:" + output);
		return output;
	}

	public String getBannerList() throws HttpException {

		// apkNo is fixed to "sjdtbz" in the query rather than sent as a body field.
		String url = BXC_PRE_BASE_URL+"/config/getBannerList?apkNo=sjdtbz";
		String output	= httpManager.post(url);
		Logger.e("xxx", "getBannerList output:" + output);
		return output;
	};

	public String getDictList() throws HttpException {
		// Requests a single dictionary, keyed "sjdtbz_vip", through the query string.
		String url = BXC_PRE_BASE_URL+"/config/getDictList?dictKey=sjdtbz_vip";
		String output	= httpManager.post(url);
		Logger.e("xxx", "getDictList output:" + output);
		return output;
	};


	/**
	 * Performs a GET on a complete URL supplied by the caller, with no parameters, headers or
	 * Context. The response is returned without URL decoding.
	 */
	public String getVipVideos(String url) throws HttpException {
		Logger.e("xxx", "getVipVideos url:" + url);
		String output	= httpManager.get(url);
		Logger.e("xxx", "getVipVideos output:" + output);
		return output;
	};


}
