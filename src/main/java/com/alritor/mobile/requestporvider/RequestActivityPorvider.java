/*
 * Sends the app's POST calls to named server actions and turns each reply into domain objects or
 * plain values for one shared HttpActionHandle. Each request method fills a header map (from
 * addHeader, except requestLogin, which builds its own) and a JSONObject body holding a
 * millisecond "time" string plus the call's own parameters. It then hands both, with an action
 * name appended to AppConfig.mInterface, to a new HttpRequestProvider keyed by httpFlag. The reply
 * comes back through a DataParse callback, which calls handleActionSuccess or an error path with
 * that same httpFlag so the caller can tell replies apart. Session id, IMEI, location and profile
 * values are read from and written to static fields in MSystem and AppConfig and to
 * SystemPreferences.
 */
package com.alritor.mobile.requestporvider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.android.volley.Request;
import com.alritor.mobile.AppConfig;
import com.alritor.mobile.MSystem;
import com.alritor.mobile.domain.AccountBalanceAndVouchers;
import com.alritor.mobile.domain.CardType;
import com.alritor.mobile.domain.ConfigArray;
import com.alritor.mobile.domain.Details;
import com.alritor.mobile.domain.Discover;
import com.alritor.mobile.domain.Friend;
import com.alritor.mobile.domain.History;
import com.alritor.mobile.domain.IndexShop;
import com.alritor.mobile.domain.InviteShop;
import com.alritor.mobile.domain.MyInvite;
import com.alritor.mobile.domain.MyOrganization;
import com.alritor.mobile.domain.MyTicket;
import com.alritor.mobile.domain.Organization;
import com.alritor.mobile.domain.OrganizationMember;
import com.alritor.mobile.domain.OrganizationShop;
import com.alritor.mobile.domain.PurchaseTicketDetail;
import com.alritor.mobile.domain.Record;
import com.alritor.mobile.domain.ShopDetails;
import com.alritor.mobile.domain.ShopTicketList;
import com.alritor.mobile.domain.TicketCount;
import com.alritor.mobile.domain.UseSuccess;
import com.alritor.mobile.domain.Version;
import com.alritor.mobile.http.HttpActionHandle;
import com.alritor.mobile.http.HttpRequestProvider;
import com.alritor.mobile.http.HttpRequestProvider.DataParse;
import com.alritor.mobile.http.MyGsonBuilder;
import com.alritor.mobile.util.LogUtils;
import com.alritor.mobile.util.SystemPreferences;
import com.alritor.mobile.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Context and one HttpActionHandle for all calls. Each request method builds its own
 * HttpRequestProvider and DataParse, so nothing from one request's parse is kept on this object;
 * replies are told apart only by the httpFlag each caller passes in.
 */
public class RequestActivityPorvider {

	/**
	 * Receives every success and error callback from the parsers below. Each callback repeats the
	 * httpFlag the request was started with, and the extra arguments differ per call: lists,
	 * arrays, single objects, counts or nothing.
	 */
	private HttpActionHandle actionHandle;
	/**
	 * Used for the package manager and telephony lookups in initAppInfo, for each
	 * HttpRequestProvider, and for the broadcast sent after a ticket is used.
	 */
	private Context context;

	public RequestActivityPorvider(Context context, HttpActionHandle actionHandle) {
		super();
		this.context = context;
		this.actionHandle = actionHandle;
	}

	/**
	 * Builds the header map for every call except requestLogin. Before building it, a null or
	 * empty MSystem.sessionId triggers MSystem.restData() and a null or empty AppConfig.IMEI
	 * triggers initAppInfo. Request methods call this before filling their body, which matters for
	 * those that put AppConfig.IMEI or AppConfig.version in it. The Cookie carries JSESSIONID with
	 * whatever MSystem.sessionId holds after that refresh.
	 */
	private Map<String, String> addHeader() {
		if (MSystem.sessionId == null || MSystem.sessionId.equals("")) {
			MSystem.restData();
		}
		if(AppConfig.IMEI == null || AppConfig.IMEI.equals("") ){
			initAppInfo();
		}
		Map<String, String> postHeader = new HashMap<String, String>();
		postHeader.put("Content-Type", "application/x-www-form-urlencoded");
		postHeader.put("Cookie", "JSESSIONID=" + MSystem.sessionId);
		postHeader.put("charset", "UTF-8");
		return postHeader;
	}

	/**
	 * 初始化版本号和IMEI
	 */
	private void initAppInfo() {
		// Fills AppConfig.version from the installed package's versionName, falling back to "1.0"
		// when the package can't be found. It fills AppConfig.IMEI from
		// TelephonyManager.getDeviceId. Any exception from the telephony lookup (getDeviceId
		// raises SecurityException without the phone-state permission) leaves IMEI as "", and a
		// null id is also turned into "", so IMEI is never null afterwards. Because an empty IMEI
		// is also the trigger in addHeader, a device that yields no id repeats this lookup, and
		// the version refresh with it, on every request.
		PackageManager packageManager = context.getPackageManager();
		try {
			AppConfig.version = packageManager.getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			AppConfig.version = "1.0";
		}
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			AppConfig.IMEI = mTelephonyManager.getDeviceId();
		} catch (Exception ex) {
			AppConfig.IMEI = "";
		}
		if (AppConfig.IMEI == null)
			AppConfig.IMEI = "";

	}

	/**
	 * 获取资金账户余额及券余额
	 */
	public void requestGetMyAccountBalance(final String httpFlag) {
		// Posts only the time stamp to queryAccountBalanceAndVouchers and builds one
		// AccountBalanceAndVouchers from the reply's top-level fields. Each field comes through
		// getSuccessData, so a missing key becomes "" rather than an error. ticketsDetail is
		// passed on twice: as raw JSON text and as a List<TicketCount> parsed by Gson.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			// Every call in this file sends the current epoch milliseconds as a string under
			// "time". A JSONException while filling the body is only printed, and the request
			// still goes out with whatever keys were put before the failure.
			postParam.put("time", System.currentTimeMillis() + "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A fresh HttpRequestProvider per call carries httpFlag. The DataParse passed to request()
		// is where the reply text arrives, and every handler call below repeats that flag.
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "queryAccountBalanceAndVouchers.action", new DataParse() {
					@Override
					public void onParse(String result) {
						// A null result is reported through sendActionError. So is any exception
						// thrown while mapping the reply, because the whole mapping sits inside
						// one try.
						if (result != null) {
							try {

								java.lang.reflect.Type gsontType_vouchers = new TypeToken<List<TicketCount>>() {
								}.getType();
								// Each parse asks MyGsonBuilder for a new Gson. Any settings made
								// there apply to every Gson mapping in this file.
								Gson gson = new MyGsonBuilder().createGson();
								// If ticketsDetail is absent, getSuccessData returns "". Gson
								// returns null for empty input, so the voucher list handed to
								// AccountBalanceAndVouchers can be null without any error being
								// reported.
								List<TicketCount> tickets_vouchers = gson
										.fromJson(getSuccessData(result,
												"ticketsDetail"),
												gsontType_vouchers);
								String balance = getSuccessData(result,
										"balance");
								String ticketBlance = getSuccessData(result,
										"ticketBlance");
								String name =  getSuccessData(result,
										"name");
								String type =  getSuccessData(result,
										"type");
								String status =  getSuccessData(result,
										"status");
								AccountBalanceAndVouchers accountBalanceAndVouchers =new AccountBalanceAndVouchers(balance, ticketBlance, name, type, status, getSuccessData(result,
										"ticketsDetail"),tickets_vouchers);
								
								actionHandle.handleActionSuccess(httpFlag,accountBalanceAndVouchers);

							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}
	/**
	 * 我的券列表
	 */
	public void requestTicketTypeList(final String httpFlag) {
		// Posts time, location and IMEI to dlpMyTicketList and maps each element of the reply's
		// "data" array into a CardType. Every per-element field is optional and defaults to "".
		// handleActionSuccess then receives the list together with the top-level upSmsNumber,
		// which is also "" when absent.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			// Location values are sent as their string form by concatenating with "", so the body
			// always carries text rather than JSON numbers.
			postParam.put("mapLat", MSystem.mapLat + "");
			postParam.put("mapLng", MSystem.mapLng + "");
			postParam.put("imei",AppConfig.IMEI + "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "dlpMyTicketList.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							List<CardType> cardTypeList = new ArrayList<CardType>();
							try {
								JSONObject jsonResult = new JSONObject(result);
								
								String upSmsNumber = "";
								if (jsonResult.has("upSmsNumber")) {
									upSmsNumber = jsonResult.getString("upSmsNumber");
								}
								// getString on an array value returns its JSON text, which is what
								// lets the JSONArray constructor below read it. A missing "data"
								// key leaves "", and new JSONArray("") throws, so the whole reply
								// is reported as an error rather than as an empty list.
								String  data = "";
								if (jsonResult.has("data")) {
									data = jsonResult.getString("data");
								}
								JSONArray jsonArray = new JSONArray(data);
								for (int i = 0; i < jsonArray.length(); i ++) {
									JSONObject jsonDatas = jsonArray.getJSONObject(i);
									String accountId = "";
									if (jsonDatas.has("id")) {
										accountId = jsonDatas.getString("id");
									}
									String customerName = "";
									if (jsonDatas.has("customerName")) {
										customerName = jsonDatas.getString("customerName");
									}
									String customerLogoName = "";
									if (jsonDatas.has("logoName")) {
										customerLogoName = jsonDatas.getString("logoName");
									}
									String name = "";
									if (jsonDatas.has("name")) {
										name = jsonDatas.getString("name");
									}

									String balance = "";
									if (jsonDatas.has("balance")) {
										balance = jsonDatas.getString("balance");
									}
									String isExpired = "";
									if (jsonDatas.has("isExpired")) {
										isExpired = jsonDatas.getString("isExpired");
									}

									String shareMsg = "";
									if (jsonDatas.has("shareMsg")) {
										shareMsg = jsonDatas.getString("shareMsg");
									}

									String shopMessage = "";
									if (jsonDatas.has("shopList")) {
										shopMessage = jsonDatas.getString("shopList");
									}
									String ownerMobile = "";
									if (jsonDatas.has("ownerMobile")) {
										ownerMobile = jsonDatas.getString("ownerMobile");
									}
									// CardType's constructor takes (id, isExpired, balance,
									// shareMsg, customerName, logoName, name), an order that
									// differs from the order the fields are read in, so edits here
									// must follow the constructor's signature. ownerMobile is set
									// afterwards because the constructor has no slot for it.
									CardType card = new CardType(accountId,isExpired, balance, shareMsg, customerName, customerLogoName, name);
									card.setOwnerMobile(ownerMobile);
									if (!shopMessage.equals("")) {
										JSONArray customerArray = new JSONArray(
												shopMessage);
										for (int j = 0; j < customerArray.length(); j ++) {
											JSONObject jsonMessageObject = customerArray.getJSONObject(j);

											String shopName= "";
											if (jsonMessageObject.has("shopName")) {
												shopName = jsonMessageObject.getString("shopName");
											}

											String discount= "";
											if (jsonMessageObject.has("discount")) {
												discount = jsonMessageObject.getString("discount");
											}
											String distance= "";
											if (jsonMessageObject.has("distance")) {
												distance = jsonMessageObject.getString("distance");
											}
											String shopNo= "";
											if (jsonMessageObject.has("shopNo")) {
												shopNo = jsonMessageObject.getString("shopNo");
											}
											String type = "";
											if (jsonMessageObject.has("type")) {
												type = jsonMessageObject.getString("type");
											}
											
										}
									}
									cardTypeList.add(card);
								}
								// The list keeps the reply's element order. upSmsNumber rides
								// along as a second argument rather than being stored anywhere
								// here.
								actionHandle.handleActionSuccess(httpFlag,
										cardTypeList, upSmsNumber);

							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}
	/**
	 * 商户券使用确认
	 * 
	 * @param httpFlag
	 * @param password
	 * @param ticketAccountId
	 * @param amount
	 */
	public void requestUseTicket(final String httpFlag,final String password,final String ticketAccountId, String amount,String shopNo, String requestId) {
		// Confirms use of a ticket at a shop by posting amount, ticketAccountId, password, an
		// empty remark, shopNo and requestId to dlpTicketConsume. Any non-null reply counts as
		// success and its body is not read.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {

			postParam.put("time", System.currentTimeMillis()
					+ "");
			postParam.put("amount", amount);
			postParam.put("ticketAccountId", ticketAccountId);
			postParam.put("password", password);
			postParam.put("remark", "");
			postParam.put("shopNo", shopNo);
			postParam.put("requestId", requestId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "dlpTicketConsume.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							actionHandle.handleActionSuccess(httpFlag); 
							// The data-change broadcast follows the success callback and is only
							// sent on a non-null reply. A failed call leaves other screens' ticket
							// counts unrefreshed.
							context.sendBroadcast(new Intent("com.alritor.datachange"));//发广播 更改我的券数量
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}

	/**
	 * 券详情
	 */
	public void requestAllDetail(final String httpFlag , String accountId) {
		// Posts location and accountId to dlpTicketInfo and maps the whole reply onto Details with
		// Gson. A null, empty or "{}" reply, or any parse exception, is reported as an error. A
		// bare "{}" therefore never produces a Details with no fields.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLng", MSystem.mapLng + "");
			postParam.put("mapLat", MSystem.mapLat + "");
			postParam.put("accountId", accountId);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "dlpTicketInfo.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							// The inner null check repeats the outer one; the branch that matters
							// is the empty or "{}" text, which goes to the error path.
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {

									Gson gson = new MyGsonBuilder().createGson();
									Details details = gson.fromJson(result, Details.class);
									actionHandle.handleActionSuccess(httpFlag,
											details);
								} catch (Exception e) {
									sendActionError(httpFlag);
									e.printStackTrace();
								}
							} else {
								sendActionError(httpFlag);
							}
						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}

	/**
	 * 检测更新
	 */
	public void requestCheckVersion(final String httpFlag) {
		// Sends AppConfig.version, fixed PHONE and ANDROID values, and IMEI to checkUpgrade.
		// Unlike the other calls here, it never reports an error. A null or empty reply, or any
		// exception while reading fields, still ends in handleActionSuccess carrying a Version
		// that may have none of its fields set.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis()+"");
			postParam.put("version", AppConfig.version);
			postParam.put("deviceType", "PHONE");
			postParam.put("systemType", "ANDROID");
			postParam.put("imei", AppConfig.IMEI);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(Request.Method.POST, getParam, postParam,postHeader,
				AppConfig.mInterface + "checkUpgrade.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						// Created before the reply is checked so the single success call at the
						// end always has an object to pass, filled or not.
						Version mVersion = new Version();
						if (result != null && !result.equals("")) {
							try {

								JSONObject jsonDatas = new JSONObject(result);
								if (!"".equals( jsonDatas.has("version"))) {
									// getString and getBoolean throw when a key is missing. All
									// four reads happen before any setter runs, so a reply lacking
									// url, force or message leaves the Version completely unset
									// rather than half filled.
									String code = jsonDatas.getString("version");
									String url = jsonDatas.getString("url");
									boolean force = jsonDatas.getBoolean("force");
									String message = jsonDatas.getString("message");
									mVersion.setCode(code);
									mVersion.setForce(force);
									mVersion.setMessage(message);
									mVersion.setUrl(url);
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs on every path, including a null result and a caught exception, so
						// callers must check the Version's fields rather than rely on the error
						// callback.
						actionHandle.handleActionSuccess(httpFlag, mVersion);
					}
				});
	}

	/**
	 * 单个好友信息
	 */
	public void requestPersonalInfo(final String httpFlag , final String phone ,final Friend friend,final  List<Friend> friendList) {
		// Looks up one friend by mobile at queryPersonalInfoNew and writes the reply into the
		// caller's Friend. It fills the head URL lists, nickname, distance and the phone that was
		// passed in, then appends that Friend to friendList when a list is given. Results travel
		// through those mutated objects, so handleActionSuccess carries only httpFlag.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLng", MSystem.mapLng + "");
			postParam.put("mapLat", MSystem.mapLat + "");
			postParam.put("mobile", phone);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "queryPersonalInfoNew.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							try {
								JSONObject jsonResult = new JSONObject(result);
								String bigHeadUrl="";
								if (jsonResult.has("bigHeadUrl")) {
									bigHeadUrl = jsonResult.getString("bigHeadUrl");
								}
								// bigHeadUrl must be JSON array text. If it is absent, new
								// JSONArray("") throws, the catch only prints, and success is
								// still reported with the Friend left unfilled and not added to
								// friendList.
								JSONArray bigHeadUrlArray = new JSONArray(bigHeadUrl);
								for (int j = 0; j < bigHeadUrlArray.length(); j ++) {
									friend.getBigheadUrlList().add(bigHeadUrlArray.getString(j));
								}
								String smallHeadUrl="";
								if (jsonResult.has("smallHeadUrl")) {
									smallHeadUrl = jsonResult.getString("smallHeadUrl");
								}
								JSONArray smallHeadUrlArray = new JSONArray(smallHeadUrl);
								for (int j = 0; j < smallHeadUrlArray.length(); j ++) {
									friend.getSmallheadUrlList().add(smallHeadUrlArray.getString(j));
									// The head URL is set once, while the first smallHeadUrl entry
									// is handled, but its value is taken from bigHeadUrlArray at
									// the same index. optString yields "" when the big list is
									// empty, so a reply with small URLs but no big ones gives an
									// empty head URL.
									if (j == 0) {
										friend.setHeadUrl(bigHeadUrlArray.optString(j));
									}
								}
								String nickName = "";
								if (jsonResult.has("nickName")) {
									nickName = jsonResult.getString("nickName");
								}
								String distance = "";
								if (jsonResult.has("distance")) {
									 distance = jsonResult.getString("distance");
								}
								friend.setNickName(nickName);
								friend.setMobile(phone);
								friend.setDistance(distance);
								if (friendList != null) {
									friendList.add(friend);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Reached after the catch as well, so a parse failure is reported as
							// success. Callers can tell only by inspecting the Friend and
							// friendList.
							actionHandle.handleActionSuccess(httpFlag);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}

	/**
	 * 持卡人分享好友
	 */
	public void requestShareFriend(final String httpFlag , String phone , final Details  details, String amount) {
		// Shares the account held in details with a phone number for amount at dlpShareTicket.
		// details must be non-null, because its account id is read while building the body and
		// only JSONException is caught there. Parse problems in the reply are printed and still
		// end in success.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("accountId", details.getAccountId());
			postParam.put("mobile", phone);
			postParam.put("amount", amount);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "dlpShareTicket.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							try {
								
								JSONObject jsonDatas = new JSONObject(result);
								String name = "";
								if (jsonDatas.has("name")) {
									name = jsonDatas.getString("name");
								}
								String headUrl = "";
								if (jsonDatas.has("headUrl")) {
									headUrl = jsonDatas.getString("headUrl");
								}
								String mobile = "";
								if (jsonDatas.has("mobile")) {
									mobile = jsonDatas.getString("mobile");
								}
								// The new member is appended to details.shareMemberList in place.
								// Its id is always the empty string because the reply's id is not
								// read, and missing name, mobile or headUrl keys give "".
								details.shareMemberList.add(new Friend("", name, mobile, headUrl));
							} catch (Exception e) {
								e.printStackTrace();
							}
							actionHandle.handleActionSuccess(httpFlag);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}

	/**
	 * 取消好友
	 */
	public void requestDeleteFriend(final String httpFlag ,  final Details  details,String phone) {
		// Cancels sharing of the account in details with phone at dlpCancelShareTicket. Only a
		// null reply is an error. details.shareMemberList is not touched here, unlike
		// requestShareFriend, which appends to it.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("accountId", details.getAccountId());
			postParam.put("mobile", phone);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "dlpCancelShareTicket.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							actionHandle.handleActionSuccess(httpFlag);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}
	/**
	 * 设置昵称
	 */
	public void requestSetNickName(final String httpFlag ,final String name) {
		// Sends the new nickname with MSystem.userId to modifyNickName. Unlike requestSetMyIcon,
		// the new value is not written to SystemPreferences here.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("nickName", name);
			postParam.put("id", MSystem.userId);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "modifyNickName.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							// MSystem.nickName only changes after a non-null reply, so a failed
							// call leaves the old name in place.
							MSystem.nickName = name;
							actionHandle.handleActionSuccess(httpFlag);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
		
	}
	/**
	 * 删除头像
	 */
	public void requestDelIcon(final String httpFlag ,final String path,final int id) {
		// Deletes the picture named by path for MSystem.userId at deletePic. The id argument is
		// not sent to the server; it is held by the callback only to be echoed back.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("picName", path);
			postParam.put("id", MSystem.userId);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "deletePic.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							// Passing id back lets the caller match this reply to the item it
							// started the delete for.
							actionHandle.handleActionSuccess(httpFlag,id);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
		
	}
	/**
	 * 设置自定义头像
	 */
	public void requestSetMyIcon(final String httpFlag ,final String path) {
		// Sets path as the user's head picture at configHeadUrl. On a non-null reply it stores
		// path both in MSystem.headUrl and in SystemPreferences under "headUrl", the same key that
		// requestLogin and requestRegistered write.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("picName", path );
			postParam.put("id", MSystem.userId);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "configHeadUrl.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							MSystem.headUrl = path;
							// Saved after MSystem is updated and before success is reported, so a
							// handler that reads preferences already sees the new path.
							SystemPreferences.getinstance().save("headUrl", path);
							actionHandle.handleActionSuccess(httpFlag);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}

	/**
	 * 获取记录
	 */
	public void requestGetRecord(final String httpFlag , String accountId ,final int nextPage) {
		// Fetches one page of trade records from queryPersonalTradeDlp. The reply must be a
		// top-level JSON array; each element becomes a Record with "" for any missing key. The
		// handler gets the list plus the element count.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			JSONObject jsonParamsSearch = new JSONObject();
			// page is sent as a string inside searchParam, and pageSize is fixed at "10", the same
			// value every paged call in this file uses. For nextPage 3 the body holds searchParam
			// {"page":"3","pageSize":"10"}.
			jsonParamsSearch.put("page", nextPage + "");
			jsonParamsSearch.put("pageSize", "10");
			postParam.put("searchParam", jsonParamsSearch);

			// accountId is optional. When it is null or empty the key is left out of the body
			// entirely instead of being sent blank.
			if (accountId != null && !accountId.equals("")) {
				postParam.put("accountId", accountId);

			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "queryPersonalTradeDlp.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							List<Record> recordList = new ArrayList<Record>();
							// An empty or "{}" reply is treated as a valid empty page: success
							// with an empty list and count 0, not an error.
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {
									int dataSize = 0;

									JSONArray jsonArray = new JSONArray(result);
									dataSize = jsonArray.length();

									for (int i = 0; i < jsonArray.length(); i ++) {
										JSONObject jsonDatas = jsonArray
												.getJSONObject(i);
										String tradeType = "";
										if (jsonDatas.has("tradeType")) {
											tradeType = jsonDatas.getString("tradeType");
										}
										String productType = "";
										if (jsonDatas.has("productType")) {
											productType = jsonDatas.getString("productType");
										}
										String trxStatus = "";
										if (jsonDatas.has("trxStatus")) {
											trxStatus = jsonDatas.getString("trxStatus");
										}
										String createTime = "";
										if (jsonDatas.has("createTime")) {
											createTime = jsonDatas.getString("createTime");
										}
										String tradeTypeDesc = "";
										if (jsonDatas.has("tradeTypeDesc")) {
											tradeTypeDesc = jsonDatas.getString("tradeTypeDesc");
										}
										String cardTypeDesc = "";
										if (jsonDatas.has("cardTypeDesc")) {
											cardTypeDesc = jsonDatas.getString("cardTypeDesc");
										}
										String cardType = "";
										if (jsonDatas.has("cardType")) {
											cardType = jsonDatas.getString("cardType");
										}
										String name = "";
										if (jsonDatas.has("name")) {
											name = jsonDatas.getString("name");
										}
										String amount = "";
										if (jsonDatas.has("amount")) {
											amount = jsonDatas.getString("amount");
										}
										String cardStatus = "";
										if (jsonDatas.has("cardStatus")) {
											cardStatus = jsonDatas.getString("cardStatus");
										}
										String ticketTypeStrDesc = "";
										if (jsonDatas.has("ticketTypeStrDesc")) {
											ticketTypeStrDesc = jsonDatas.getString("ticketTypeStrDesc");
										}
										String ticketType = "";
										if (jsonDatas.has("ticketType")) {
											ticketType = jsonDatas.getString("ticketType");
										}
										String ticketStatus = "";
										if (jsonDatas.has("ticketStatus")) {
											ticketStatus = jsonDatas.getString("ticketStatus");
										}
										String cardId = "";
										if (jsonDatas.has("cardId")) {
											cardId = jsonDatas.getString("cardId");
										}
										String requestId = "";
										if (jsonDatas.has("requestId")) {
											requestId = jsonDatas.getString("requestId");
										}
										String shopNo = "";
										if (jsonDatas.has("shopNo")) {
											shopNo = jsonDatas.getString("shopNo");
										}
										String ticketAccountId = "";
										if (jsonDatas.has("ticketAccountId")) {
											ticketAccountId = jsonDatas.getString("ticketAccountId");
										}
										String ruleId = "";
										if (jsonDatas.has("ruleId")) {
											ruleId = jsonDatas.getString("ruleId");
										}
										// Record's constructor order (cardType, tradeType,
										// productType, trxStatus, createTime, tradeTypeDesc,
										// ticketTypeStrDesc, ticketType, name, amount,
										// cardTypeDesc, cardStatus, ticketStatus) differs from the
										// read order. The remaining fields are filled by the
										// setters that follow.
										Record record =new Record(cardType, tradeType, productType, trxStatus, createTime,
												tradeTypeDesc, ticketTypeStrDesc, ticketType, name, amount, cardTypeDesc, cardStatus, ticketStatus);
										record.setCardId(cardId);
										record.setRequestId(requestId);
										record.setShopNo(shopNo);
										
										record.setTicketAccountId(ticketAccountId);
										record.setRuleId(ruleId);
										recordList.add(record);
									}
									// dataSize equals the array length read before the loop. A
									// failure part way through the loop sends an error instead,
									// and no partial list is passed on.
									actionHandle.handleActionSuccess(
											httpFlag, recordList, dataSize);
								} catch (Exception e) {
									sendActionError(httpFlag);
									e.printStackTrace();
								}
							} else {
								actionHandle.handleActionSuccess(httpFlag,
										recordList, 0);
							}
						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}
	/**
	 * 获取好友列表
	 */
	public void requestGetFriends(final String httpFlag , String cardId,String cardNo ,final int nextPage) {
		// Requests one page of buying members at dlpCardBuyingMember with a fixed cmd value, an
		// optional cardId (left out when null or empty), and location. Only buyingMemberList
		// entries become Friend objects, each with purchased and wealth set. dataSize is that
		// array's length, or 0 when the key is absent.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("cmd", "1027");
			if (cardId != null && !cardId.equals("")) {
				postParam.put("cardId", cardId);
			}
			postParam.put("mapLat", MSystem.mapLat + "");
			postParam.put("mapLng", MSystem.mapLng + "");
			JSONObject jsonParamsSearch = new JSONObject();
			jsonParamsSearch.put("page", nextPage + "");
			jsonParamsSearch.put("pageSize", "10");
			postParam.put("searchParam", jsonParamsSearch);
			

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "dlpCardBuyingMember.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							List<Friend> friends = new ArrayList<Friend>();
							// An empty or "{}" reply is a valid empty page and reports success
							// with an empty list and count 0.
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {
									int dataSize = 0;

									JSONObject jsonResult = new JSONObject(result);
									String sponsorResult = "";
									if (jsonResult.has("sponsorResult")) {
										sponsorResult = jsonResult.getString("sponsorResult");
									}
									String id = "";
									String name = "";
									String headUrl = "";
									String countdown = "";
									String cardNo = "";
									// A sponsorResult that is present but not JSON object text
									// makes the JSONObject constructor throw, which turns the
									// whole reply into an error even when buyingMemberList is
									// fine.
									if (!sponsorResult.equals("")) {
										JSONObject jsonDatas = new JSONObject(
												sponsorResult);

										if (jsonDatas.has("id")) {
											 id = jsonDatas.getString("id");
										}
										if (jsonDatas.has("name")) {
											 name = jsonDatas.getString("name");
										}
										if (jsonDatas.has("headUrl")) {
											 headUrl = jsonDatas.getString("headUrl");
										}
										if (jsonDatas.has("countdown")) {
											countdown = jsonDatas.getString("countdown");
										}
										if (jsonDatas.has("cardNo")) {
											cardNo = jsonDatas.getString("cardNo");
										}
									}
									String buyingMemberList = "";
									if (jsonResult.has("buyingMemberList")) {
										buyingMemberList = jsonResult.getString("buyingMemberList"); 
									}
									// A missing buyingMemberList leaves dataSize at 0 and the list
									// empty, yet still reports success.
									if (!buyingMemberList.equals("")) {
										JSONArray jsonArray = new JSONArray(
												buyingMemberList);
										 dataSize = jsonArray.length();

										
										for (int j = 0; j < jsonArray.length(); j ++) {
											JSONObject jsonMember = jsonArray
													.getJSONObject(j);

											String wealth ="";
											if (jsonMember.has("wealth")) {
												wealth = jsonMember.getString("wealth");
											}
											String memberHeadUrl ="";
											if (jsonMember.has("headUrl")) {
												memberHeadUrl = jsonMember.getString("headUrl");
											}
											String nickName ="";
											if (jsonMember.has("nickName")) {
												nickName = jsonMember.getString("nickName");
											}
											String memberId ="";
											if (jsonMember.has("id")) {
												memberId = jsonMember.getString("id");
											}
											String purchased ="";
											if (jsonMember.has("purchased")) {
												purchased =  jsonMember.getString("purchased");
											}
											String mobile ="";
											if (jsonMember.has("mobile")) {
												mobile= jsonMember.getString("mobile");
											}
											Friend friend =  new Friend(memberId, nickName, mobile, memberHeadUrl);
											friend.setPurchased(purchased);
											friend.setWealth(wealth);
											friends.add(friend);
											
										}
									}
									actionHandle.handleActionSuccess(httpFlag,friends,dataSize);
								} catch (Exception e) {
									sendActionError(httpFlag);
									e.printStackTrace();
								}
							} else {

								actionHandle.handleActionSuccess(httpFlag,
										friends, 0);
							}
						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}

	/**
	 * 好友排名
	 */
	public void requestGetMemberList(final String httpFlag ,final int nextPage, String shopNo) {
		// Fetches a page of the wealth ranking for shopNo at wealthRank with a fixed cmd value and
		// location, and parses the reply's rank field with Gson into Friend objects.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("cmd", "1039");
			postParam.put("shopNo", shopNo);

			postParam.put("mapLat", MSystem.mapLat + "");
			postParam.put("mapLng", MSystem.mapLng + "");
			JSONObject jsonParamsSearch = new JSONObject();
			jsonParamsSearch.put("page", nextPage + "");
			jsonParamsSearch.put("pageSize", "10");
			postParam.put("searchParam", jsonParamsSearch);

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "wealthRank.action",
				new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							List<Friend> friends = new ArrayList<Friend>();
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {
									java.lang.reflect.Type gsontType = new TypeToken<List<Friend>>() {
									}.getType();
									Gson gson = new MyGsonBuilder().createGson();
									List<Friend> friends_Member = gson.fromJson(
											getSuccessData(result, "rank"),
											gsontType);
									// If rank is missing, getSuccessData gives "", Gson returns
									// null, and size() throws. The catch then reports an error
									// rather than an empty ranking.
									int dataSize = friends_Member.size();
									actionHandle.handleActionSuccess(httpFlag,
											friends_Member, dataSize);
								} catch (Exception e) {
									sendActionError(httpFlag);
									e.printStackTrace();
								}
							} else {
								actionHandle.handleActionSuccess(httpFlag,
										friends, 0);
							}
						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}

	/**
	 * 交易详情/交易成功
	 */
	public void requestTransactionResult(final String httpFlag ,  String shopNo, String requestId , Boolean isRefresh, UseSuccess  useSuccess) {
		// Chooses the action by isRefresh: true posts to getDlpRedpacket, false to
		// queryPersonalTradeDetailDlp, both with requestId and shopNo. A non-empty reply is mapped
		// onto a new UseSuccess. An empty or "{}" reply reports success with no object.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		String url = null;
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			// isRefresh is a Boolean that is unboxed here, so it must be non-null. A null would
			// throw outside the JSONException catch before any request is made.
			if (isRefresh) {
				url = "getDlpRedpacket.action";
			}else {
				url = "queryPersonalTradeDetailDlp.action"; 
			}
			
			postParam.put("requestId", requestId);
			postParam.put("shopNo", shopNo);

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + url, new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {
									Gson gson = new MyGsonBuilder().createGson();
									// The object handed on is always the freshly parsed one; the
									// useSuccess argument is not filled from the reply.
									UseSuccess useSuccess = gson.fromJson(result, UseSuccess.class);
									actionHandle.handleActionSuccess(httpFlag, useSuccess);
								} catch (Exception e) {
									sendActionError(httpFlag);
									e.printStackTrace();
								}
							}else {
								actionHandle.handleActionSuccess(httpFlag);
							}
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}

	/**
	 * 余额转出初始化方法
	 */
	public void requestBalanceTransferOutInit(final String httpFlag ) {
		// Loads withdrawal set-up data from initMemberAccountWithdraw with a fixed cmd value, and
		// passes a four-element String array in the fixed order cardDesc, bankName, balance,
		// limitTip.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("cmd", "1026");

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "initMemberAccountWithdraw.action", new DataParse() {
					@Override
					public void onParse(String result) {
						// Pre-filled with four empty strings so the empty-reply branch can pass
						// the same array shape. Handlers can index 0 to 3 without length checks.
						String[] mResultString = { "", "", "", ""};
						if (result != null) {
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {

									JSONObject jsonObject = new JSONObject(result);
									String cardDesc ="";
									if (jsonObject.has("cardDesc")) {
										cardDesc = jsonObject.getString("cardDesc");
									}
									String bankName = "";
									if (jsonObject.has("bankName")) {
										bankName = jsonObject.getString("bankName");
									}
									String balance ="";
									if (jsonObject.has("balance")) {
										 balance = jsonObject.getString("balance");
									}
									String limitTip = "";
									if (jsonObject.has("limitTip")) {
										limitTip = jsonObject.getString("limitTip");
									}
									mResultString[0] = cardDesc;
									mResultString[1] = bankName;
									mResultString[2] = balance;
									mResultString[3] = limitTip;
									actionHandle
											.handleActionSuccess(httpFlag, mResultString);
								} catch (Exception e) {
									sendActionError(httpFlag);
									e.printStackTrace();
								}
							}else {
								// An empty or "{}" reply is success with all four entries "", so
								// the error callback only covers a null reply or a parse failure.
								actionHandle.handleActionSuccess(httpFlag, mResultString);
							}
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}

	/**
	 * 余额转出提交
	 */
	public void requestBalanceTransferOut(final String httpFlag , String  amount) {
		// Submits a withdrawal of amount to memberAccountWithdraw. Any non-null reply is success
		// and the body is not read.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("amount", amount);

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "memberAccountWithdraw.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							actionHandle.handleActionSuccess(httpFlag);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}

	/**
	 * 余额账户历史记录
	 */
	public void requestBalanceHistory(final String httpFlag , final List<History>  historyList, final int nextPage) {
		// Loads one page of balance history from memberAccountInfo. Each History is appended to
		// the caller's historyList rather than returned in a new list, then the page's entry count
		// and the balance text are reported. An empty or "{}" reply reports 0 and an empty
		// balance.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			JSONObject jsonParamsSearch = new JSONObject();
			jsonParamsSearch.put("page", nextPage + "");
			jsonParamsSearch.put("pageSize", "10");
			postParam.put("searchParam", jsonParamsSearch);

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "memberAccountInfo.action", new DataParse() {
					// These live on the anonymous parser, one instance per request, and are reset
					// at the start of each parse, so nothing carries over between requests.
					private String balanceString="",history="";
					@Override
					public void onParse(String result) {
						int dataSize = 0;
						if (result != null) {
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									history = "";
									
									if (jsonObject.has("history")) {
										history = jsonObject.getString("history");
									}
									balanceString = "";
									if (jsonObject.has("balance")) {
										balanceString = jsonObject.getString("balance");
									}
									// A missing or empty history key leaves historyList untouched
									// and reports count 0 with whatever balance was read.
									if (!history.equals("")) {
										JSONArray jsonArray = new JSONArray(
												history);
										dataSize = jsonArray.length();
										for (int i = 0; i < jsonArray.length(); i ++) {
											JSONObject jsonDatas = jsonArray
													.getJSONObject(i);
											String desc = "";
											if (jsonDatas.has("desc")) {
												desc= jsonDatas.getString("desc");
											}
											String amount = "";
											if (jsonDatas.has("amount")) {
												amount = jsonDatas.getString("amount");
											}
											String createTime = "";
											if (jsonDatas.has("createTime")) {
												createTime = jsonDatas.getString("createTime");
											}
											String historyId = "";
											if (jsonDatas.has("historyId")) {
												historyId= jsonDatas.getString("historyId");
											}

											History historyEntity = new History(desc, amount, createTime, historyId);

											// Entries are appended in reply order. If a later
											// element throws, the earlier ones stay in historyList
											// even though an error is reported for the page.
											historyList.add(historyEntity);
										}
									}
									// Success passes the count first and the balance second, which
									// is the reverse of the (balance, list) order used by
									// requestRechargeconfiglist.
									actionHandle.handleActionSuccess(httpFlag,
											dataSize, balanceString);
								} catch (Exception e) {
									e.printStackTrace();
									sendActionError(httpFlag);
								}
							}else {
								actionHandle.handleActionSuccess(httpFlag,
										dataSize, balanceString);
							}
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}

	/**
	 * 余额账户转出转入历史记录详情
	 */
	public void requestHistoryDetails(final String httpFlag , String historyId, final History history) {
		// Fetches one history entry by historyId from memberAccountTrxDetail and maps the whole
		// reply with Gson onto a new History. An empty or "{}" reply is success with no object.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("historyId", historyId);

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "memberAccountTrxDetail.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {

									Gson gson = new MyGsonBuilder().createGson();
									History historyObject = gson.fromJson(result,
											History.class);
									actionHandle
											.handleActionSuccess(httpFlag, historyObject);
								} catch (Exception e) {
									e.printStackTrace();
									sendActionError(httpFlag);
								}
							} else {
								actionHandle.handleActionSuccess(httpFlag);
							}
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}
	/**
	 * 绑卡
	 */
	public void requestBindCard(final String httpFlag , String card , String bank ,  String name) {
		// Binds a bank card by sending card, bank and name to memberBankAccountInfo. Any non-null
		// reply is success and the body is not read.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("card", card);
			postParam.put("bank", bank);
			postParam.put("name", name);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "memberBankAccountInfo.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							actionHandle.handleActionSuccess(httpFlag);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}

	/**
	 * 容量卡购买创建订单
	 */
	public void requestCreatCardOrder(final String httpFlag ,JSONArray jsonArray , String amount ,String cardType,String ticketed ,final int payType, final String bankAmount, String cardId,  String accountAmount) {
		// Creates a purchase order for a card at purchaseCardDlp, sending the card, bank and
		// account amounts, cardId, the customers array and cardType. The reply fields are handed
		// on as a four-element array.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis()+ "");
			postParam.put("cardAmount", amount);
			postParam.put("bankAmount", bankAmount);
			postParam.put("accountAmount", accountAmount);
			postParam.put("cardId", cardId);
			postParam.put("customers", jsonArray);
			postParam.put("cardType", cardType);
			// Any non-zero payType, negative values included, selects the first frpId, and only 0
			// selects the second. For example payType 2 and payType -1 both send the first value.
			if (payType != 0) {
				postParam.put("frpId", "1002002");
			}else {
				postParam.put("frpId", "1002001");
			}		
				} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "purchaseCardDlp.action", new DataParse() {
					@Override
					public void onParse(String result) {
						String[] mResultString = {"","","",""};
						if (result != null) {
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {
									JSONObject jsonDatas = new JSONObject(result);
									String requestId ="";
									if (jsonDatas.has("requestId")) {
										requestId = jsonDatas.getString("requestId");
									}
									String ifFull ="";
									if (jsonDatas.has("ifFull")) {
										ifFull  = jsonDatas.getString("ifFull");
									}
									String cardId ="";
									if (jsonDatas.has("cardId")) {
										cardId= jsonDatas.getString("cardId");
									}
									String bankOrderNo ="";
									if (jsonDatas.has("bankOrderNo")) {
										bankOrderNo= jsonDatas.getString("bankOrderNo");
									}

									// The array order differs from the read order: requestId 0,
									// ifFull 1, bankOrderNo 2, cardId 3. requestCreatTicketOrder
									// uses the same slots but puts accountId at index 3.
									mResultString[0] = requestId;
									mResultString[1] = ifFull;
									mResultString[2] = bankOrderNo;
									mResultString[3] = cardId;
									actionHandle.handleActionSuccess(httpFlag, mResultString);
								} catch (Exception e) {
									sendActionError(httpFlag);
									e.printStackTrace();
								}

							} else {
								actionHandle.handleActionSuccess(httpFlag,
										mResultString);
							}
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}
	/**
	 * 券购买下单
	 */
	public void requestCreatTicketOrder(final String httpFlag ,String amount ,String ruleId,String bankAmount ,final String frpId ,String cardType,String accountAmount) {
		// Places a ticket purchase order at purchaseDlpTicket with the amounts, ruleId, cardType
		// and the caller's frpId, which is sent as given. Unlike requestCreatCardOrder, it is not
		// derived from a payment type.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis()+ "");
			postParam.put("amount", amount);
			postParam.put("bankAmount", bankAmount);
			postParam.put("accountAmount", accountAmount);
			postParam.put("ruleId", ruleId);
			postParam.put("cardType", cardType);
			postParam.put("frpId", frpId);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "purchaseDlpTicket.action", new DataParse() {
					@Override
					public void onParse(String result) {
						String[] mResultString = {"","","",""};
						if (result != null) {
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {

									JSONObject jsonDatas = new JSONObject(result);
									String requestId ="";
									if (jsonDatas.has("requestId")) {
										 requestId = jsonDatas.getString("requestId");
									}
									
									String ifFull ="";
									if (jsonDatas.has("ifFull")) {
										 ifFull =jsonDatas.getString("ifFull");
									}
									String bankOrderNo ="";
									if (jsonDatas.has("bankOrderNo")) {
										bankOrderNo =jsonDatas.getString("bankOrderNo");
									}
									String accountId ="";
									if (jsonDatas.has("accountId")) {
										accountId =jsonDatas.getString("accountId");
									}
									// Slots match requestCreatCardOrder's array except index 3,
									// which holds accountId here. All four are "" when missing or
									// when the reply is empty.
									mResultString[0] = requestId;
									mResultString[1] = ifFull;
									mResultString[2] = bankOrderNo;
									mResultString[3] = accountId;
									actionHandle.handleActionSuccess(httpFlag, mResultString);
								} catch (Exception e) {
									sendActionError(httpFlag);
									e.printStackTrace();
								}
							} else {
								actionHandle.handleActionSuccess(httpFlag,
										mResultString);
							}
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}
	/**
	 * 支付返回结果
	 */
	public void requestPayResult(final String httpFlag, String orderId) {
		// Queries queryDlpPurchaseResult for orderId, which is sent under the requestId key. A
		// non-empty reply is mapped onto a Record. An empty or "{}" reply is success with no
		// object.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("requestId", orderId);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "queryDlpPurchaseResult.action", new DataParse() {

					@Override
					public void onParse(String result) {
						if (result != null) {
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {
									Gson gson = new MyGsonBuilder().createGson();
									// The purchase result reuses the Record type from the trade
									// history. Only fields whose names match the reply's keys are
									// filled by Gson.
									Record record = gson.fromJson(result,Record.class);
									actionHandle.handleActionSuccess(httpFlag, record);
								} catch (Exception e) {
									try {
										sendActionError(httpFlag);
									} catch (Exception e2) {
										sendActionError(httpFlag);
										e2.printStackTrace();
									}
								}
							} else {
								actionHandle.handleActionSuccess(httpFlag);
							}
						} else {
							sendActionError(httpFlag);
						}
					}
				});

	}

	/**
	 * 获取验证码
	 */
	public void requestCode(final String httpFlag, String phone) {
		// Asks verifyCodeDlp to send a verification code to phone, with a fixed codeType value.
		// Only a null reply is an error, and the body is not read.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("phone", phone);
			postParam.put("codeType","HMCARD_REGIST");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "verifyCodeDlp.action", new DataParse() {

					@Override
					public void onParse(String result) {
						if (result != null) {
							actionHandle.handleActionSuccess(httpFlag);
						}else {
							sendActionError(httpFlag);
						}
					}
				});

	}
	/**
	 * 使用注册码注册
	 */
	public void requestRegistered(final String httpFlag, final String phone , String code,
			String memberFrom) {

		// Registers with phone and code at registDlp, also sending the stored userId, authToken,
		// memberFrom and IMEI. On a non-empty reply it overwrites the MSystem profile fields and
		// saves each to SystemPreferences. The phone stored is the reply's value, not the
		// argument.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("userId", MSystem.userId);
			postParam.put("authToken", MSystem.authToken);
			postParam.put("memberFrom", memberFrom);
			postParam.put("code", code);
			postParam.put("phone", phone);
			postParam.put("imei", AppConfig.IMEI);

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "registDlp.action",
				new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							// An empty or "{}" reply reports success without touching MSystem or
							// preferences, so the previous profile values stay.
							if (result != null && !result.equals("") && !result.equals("{}")) {
								try {
									JSONObject jsonDatas = new JSONObject(result);
									MSystem.phone = jsonDatas.has("phone") ? jsonDatas.getString("phone"):"";
									// Missing strings default to "" and missing booleans to false.
									// A value getBoolean can't turn into a boolean throws after
									// MSystem.phone has already been replaced, and the reply is
									// then reported as an error.
									MSystem.needPswd = jsonDatas.has("needPswd") ?jsonDatas.getBoolean("needPswd"):false;
									MSystem.nickName =jsonDatas.has("name")? jsonDatas.getString("name"):"";
									MSystem.headUrl =jsonDatas.has("headUrl")? jsonDatas.getString("headUrl"): "";
									MSystem.pswdSetted = jsonDatas.has("pswdSetted") ? jsonDatas.getBoolean("pswdSetted") :false;
									MSystem.weixinUrl =jsonDatas.has("weixinUrl")? jsonDatas.getString("weixinUrl"): "";
									// Saving starts only after every MSystem field is set, so a
									// parse failure above leaves SystemPreferences unchanged even
									// if MSystem was partly updated.
									SystemPreferences.getinstance().save("phone", MSystem.phone);
									SystemPreferences.getinstance().save("needPswd", MSystem.needPswd);
									SystemPreferences.getinstance().save("pswdSetted", MSystem.pswdSetted);
									SystemPreferences.getinstance().save("nickName", MSystem.nickName);
									SystemPreferences.getinstance().save("headUrl", MSystem.headUrl);
									SystemPreferences.getinstance().save("weixinUrl", MSystem.weixinUrl);
									actionHandle.handleActionSuccess(httpFlag);
								} catch (Exception e) {
									sendActionError(httpFlag);
									e.printStackTrace();
								}
							}else {
								actionHandle.handleActionSuccess(httpFlag);
							}
						} else {
							sendActionError(httpFlag);
						}
					}
				});

	}
	/**
	 * 自动登录
	 */
	public void requestLogin(final String httpFlag , String memberFrom) {

		// Logs in with the stored userId and authToken at authDlp. It builds its own headers
		// instead of calling addHeader, so MSystem.restData is not run and the Cookie is sent only
		// when a session id already exists. A successful reply replaces the session id, the
		// profile fields and the old refund amount in MSystem and preferences, and passes
		// isNewUser on as a string.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = new HashMap<String, String>();
		if(AppConfig.IMEI == null || AppConfig.IMEI.equals("") ){
			initAppInfo();
		}
		postHeader.put("Content-Type", "application/x-www-form-urlencoded");
		// MSystem.sessionId must be non-null here because equals is called on it directly, without
		// the null check that addHeader makes.
		if (!MSystem.sessionId.equals("")) {
			postHeader.put("Cookie", "JSESSIONID=" + MSystem.sessionId);
		}

		postHeader.put("charset", "UTF-8");
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("userId", MSystem.userId);
			postParam.put("authToken", MSystem.authToken);
			postParam.put("memberFrom", memberFrom);
			postParam.put("imei", AppConfig.IMEI);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "authDlp.action",new DataParse() {
					@Override
					public void onParse(String result) {
						// Starts as "true", so an empty or "{}" reply is reported as a new user.
						// Once a reply object is parsed it becomes "" unless isNewUser is present,
						// so a parsed reply without the key reports "".
						String isNewUserString = "true";
						if (result != null) {
							if (result != null && !result.equals("") && !result.equals("{}")) {
							try {

								JSONObject jsonDatas = new JSONObject(result);

								 isNewUserString = ""; 
								if (jsonDatas.has("isNewUser")) {
									isNewUserString = jsonDatas.getString("isNewUser");
								}
								MSystem.phone = jsonDatas.has("phone") ? jsonDatas.getString("phone"):"";
								MSystem.needPswd = jsonDatas.has("needPswd") ?jsonDatas.getBoolean("needPswd"):false;
								MSystem.pswdSetted = jsonDatas.has("pswdSetted") ? jsonDatas.getBoolean("pswdSetted") :false;
								MSystem.nickName =jsonDatas.has("name")? jsonDatas.getString("name"):"";
								MSystem.headUrl =jsonDatas.has("headUrl")? jsonDatas.getString("headUrl"): "";
								MSystem.weixinUrl =jsonDatas.has("weixinUrl")? jsonDatas.getString("weixinUrl"): "";
								if (jsonDatas.has("list")) {
									
									String list = jsonDatas.getString("list");
								}
								// A reply without sessionId stores "" both in preferences and in
								// MSystem. The next addHeader call then sees an empty id and runs
								// MSystem.restData.
								String sessionId = "";
								if (jsonDatas.has("sessionId")) {

									sessionId = jsonDatas.getString("sessionId");
								}
								SystemPreferences.getinstance().save("sessionId", sessionId);
								MSystem.sessionId = sessionId;
								String oldRefundAmount ="";
								if (jsonDatas.has("oldRefundAmount")) {
									
									oldRefundAmount = jsonDatas.getString("oldRefundAmount");
								}
								// Written on every parsed reply, so a reply without
								// oldRefundAmount overwrites any earlier saved value with "".
								SystemPreferences.getinstance().save(SystemPreferences.OLDREFUNDAMOUNT, oldRefundAmount);
								SystemPreferences.getinstance().save("phone", MSystem.phone);
								SystemPreferences.getinstance().save("needPswd", MSystem.needPswd);
								SystemPreferences.getinstance().save("pswdSetted", MSystem.pswdSetted);
								SystemPreferences.getinstance().save("nickName", MSystem.nickName);
								SystemPreferences.getinstance().save("headUrl", MSystem.headUrl);
								SystemPreferences.getinstance().save("weixinUrl", MSystem.weixinUrl);
								actionHandle.handleActionSuccess(httpFlag,isNewUserString);
								} catch (Exception e) {
									sendActionError(httpFlag);
									e.printStackTrace();
								}

							} else {
								actionHandle.handleActionSuccess(httpFlag,isNewUserString);
							}
						} else {
							sendActionError(httpFlag);
						}

					}
				});

	}
	/**
	 * 设置密码
	 */
	public void requestSetPassWord(final String httpFlag , final  Boolean isSwitch,String password) {
		// Turns the password on or off at pswdSwitch. isSwitch is sent as text under switchCode
		// and echoed back in handleActionSuccess. password must be non-null, because equals is
		// called on it.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			// Concatenation gives the text "true" or "false" for the Boolean's value.
			postParam.put("switchCode", "" + isSwitch);
			if (password.equals("")) {
				postParam.put("password","");
			}else {
				// A non-empty password is passed through Util.Md5 before sending. An empty one
				// goes out as "", so the server receives either a transformed value or nothing.
				postParam.put("password", Util.Md5(password));
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context, actionHandle, httpFlag);
		
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "pswdSwitch.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							// Echoing isSwitch lets the handler know which state the server
							// accepted without reading the reply body.
							actionHandle.handleActionSuccess(httpFlag, isSwitch);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}

	/**
	 * 获取充值配置列表
	 */
	public void requestRechargeconfiglist(final String httpFlag) {
		// Loads the balance and the recharge options from rechargeConfigList. configArray is
		// parsed with Gson into ConfigArray objects and passed along with the balance text.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "rechargeConfigList.action", new DataParse() {

					@Override
					public void onParse(String result) {

						if (result != null) {
							try {
								JSONObject jsonDatas = new JSONObject(result);
								String balance ="";
								if (jsonDatas.has("balance")) {
									balance= jsonDatas.getString("balance");
								}
								// getString returns the array's JSON text, which is then handed to
								// Gson rather than to JSONArray.
								String configArray ="";
								if (jsonDatas.has("configArray")) {
									configArray = jsonDatas.getString("configArray");
								}

								java.lang.reflect.Type gsontType = new TypeToken<List<ConfigArray>>() {
								}.getType();
								// The list is parsed only when configArray is non-empty; else
								// the error is reported.
								if (!configArray.equals("")) {
									Gson gson = new MyGsonBuilder().createGson();
									List<ConfigArray> mconfigArray = gson.fromJson(configArray,gsontType);
									actionHandle.handleActionSuccess(httpFlag,
											balance, mconfigArray);
								} else {
									sendActionError(httpFlag);
								}

							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});

	}

	/**
	 * 网络异常
	 * 
	 * @param httpFlag
	 */
	public void sendActionError(String httpFlag) {
		// Shared failure report for this file; requestRefund writes the same code and message
		// inline. The handler sees code "100000" and the same fixed message whatever went wrong,
		// including a JSON parse failure.
		actionHandle.handleActionError(httpFlag, "100000", "哆主，您的网络不给力呀~");
	}
	/**
	 * 商户券列表
	 */
	public void  requestShopTicketList(final String httpFlag , String shopId ,final int nextPage) {
		// Fetches a page of tickets for shopId at dlpShopTicketList and maps the whole reply onto
		// ShopTicketList with Gson.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("shopId", shopId);
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
			JSONObject jsonParamsSearch = new JSONObject();
			jsonParamsSearch.put("page", nextPage + "");
			jsonParamsSearch.put("pageSize", "10");
			postParam.put("searchParam", jsonParamsSearch);
			
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpShopTicketList.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null) {
							try {
								if (!result.equals("") && !result.equals("{}")) {
									Gson gson = new MyGsonBuilder().createGson();
									ShopTicketList shopTicketList = gson.fromJson(result, ShopTicketList.class);
									actionHandle.handleActionSuccess(httpFlag, shopTicketList);
								}else {
									// An empty or "{}" reply yields a new ShopTicketList instead
									// of an error, so the handler always gets a non-null object on
									// this path.
									actionHandle.handleActionSuccess(httpFlag, new ShopTicketList());
								}

							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}
	/**
	 * 券详情
	 */

	public void requestPurchaseTicketDetail(final String httpFlag , String ruleId) {
		// Fetches purchase details for ruleId, with location, at dlpPurchaseTicketDetail and maps
		// the whole reply onto PurchaseTicketDetail.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("ruleId", ruleId);
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpPurchaseTicketDetail.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						// Unlike requestShopTicketList, an empty or "{}" reply is an error here,
						// not an empty success.
						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {

								Gson gson = new MyGsonBuilder().createGson();
								PurchaseTicketDetail purchaseTicketDetail = gson.fromJson(result, PurchaseTicketDetail.class);
								actionHandle.handleActionSuccess(httpFlag, purchaseTicketDetail);

							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}

	/**
	 * 获得我的券
	 */
	public void requestMyTicket(final String httpFlag) {
		// Loads the user's tickets from dlpMyTicket with location and IMEI. myTicketList is parsed
		// into MyTicket objects, and a non-empty upSmsNumber is saved to SystemPreferences.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
			postParam.put("imei", AppConfig.IMEI);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpMyTicket.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								// The reply is parsed as a JSONObject first, so a reply that is
								// not an object fails before any success is reported.
								JSONObject jsonDatas = new JSONObject(result);
								java.lang.reflect.Type gsontType = new TypeToken<List<MyTicket>>() {}.getType();
								Gson gson = new MyGsonBuilder().createGson();
								List<MyTicket> myTicketList = gson.fromJson(getSuccessData(result, "myTicketList"), gsontType);
								// Success is reported before upSmsNumber is read and saved, so the
								// handler runs before the preference is updated.
								actionHandle.handleActionSuccess(httpFlag, myTicketList);
								String upSmsNumber= "";
								if (jsonDatas.has("upSmsNumber")) {
									upSmsNumber = jsonDatas.getString("upSmsNumber");
								}
								// An absent or empty upSmsNumber leaves any earlier saved value in
								// place instead of clearing it.
								if (!upSmsNumber.equals("")) {
									SystemPreferences.getinstance().save(SystemPreferences.UPSMSNUMBER, upSmsNumber);
								}
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}

	/**
	 * 关注未关注商户
	 * @param httpFlag
	 * @param shopId
	 * @param state
	 */
	public void requestChangeCollect(final String httpFlag , String shopId,final Boolean state) {
		// Follows or unfollows shopId. state true posts to shopSubscribe, false to
		// shopUnsubscribe, and state is echoed back on success. state must be non-null because it
		// is unboxed in the if.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
			postParam.put("shopId", shopId);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		String url;
		if (state) {
			url = "shopSubscribe.action";
		}else {
			url = "shopUnsubscribe.action";
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + url,
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null ) {
							actionHandle.handleActionSuccess(httpFlag,state);
						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}

	/**
	 * 发现列表
	 */
	public void requestDiscoverList(final String httpFlag ,final int nextPage) {
		// Fetches a page of discover items for the current location and MSystem.city. The whole
		// reply is expected to be a JSON array of Discover objects.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat",  MSystem.mapLat+"");
			postParam.put("mapLng",  MSystem.mapLng+"");
			postParam.put("city", MSystem.city);
			JSONObject jsonParamsSearch = new JSONObject();
			jsonParamsSearch.put("page", nextPage + "");
			jsonParamsSearch.put("pageSize", "10");
			postParam.put("searchParam", jsonParamsSearch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
			actionHandle,httpFlag);
		client.request(Request.Method.POST, getParam, postParam,
				postHeader,
				AppConfig.mInterface + "discover.action",
				new DataParse() {
					@Override
					public void onParse(String result) {
						// A reply without a list is reported as an error. Parse failures are
						// reported as success with an empty list.
						try {
							java.lang.reflect.Type gsontType = new TypeToken<List<Discover>>() {
							}.getType();
							Gson gson = new MyGsonBuilder().createGson();
							List<Discover> discoverList = gson.fromJson(result,
									gsontType);
							// Gson returns null for empty input, which is how a reply with no list
							// reaches this branch instead of the catch.
							if (discoverList == null) {
								sendActionError(httpFlag);
								return;
							}

							actionHandle.handleActionSuccess(httpFlag,
									discoverList);

						} catch (Exception e) {
							actionHandle.handleActionSuccess(httpFlag, new ArrayList<Discover>());
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 退券/全退
	 */
	public void requestRefund(final String httpFlag , String accountId) {
		// Refunds the ticket account at productRefund, sending accountId, productType TICKET and a
		// fixed cmd value. A non-null reply is success and the body is not read.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("accountId", accountId);
			postParam.put("productType", "TICKET");
			postParam.put("cmd", "1033");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST,
				getParam,
				postParam,
				postHeader,
				AppConfig.mInterface + "productRefund.action", new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							actionHandle.handleActionSuccess(httpFlag);

						} else {
							// Same code and message that sendActionError sends, written out
							// inline.
							actionHandle.handleActionError(httpFlag, "100000", "哆主，您的网络不给力呀~");
						}
					}
				});
		
	}

	/**
	 * 获取我的邀请码
	 */
	public void requestDlpMyInviteCode(final String httpFlag) {
		// Fetches the user's invite data from dlpMyInviteCode with location and maps the whole
		// reply onto MyInvite. An empty or "{}" reply, or a parse error, is reported as an error.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpMyInviteCode.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								
								Gson gson = new MyGsonBuilder().createGson();
								MyInvite myinvite = gson.fromJson(result, MyInvite.class);

								actionHandle.handleActionSuccess(httpFlag, myinvite);
								
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}

	/**
	 * 查询所有的群组织结构列表
	 */
	public void requestDlpOrganizationList(final String httpFlag ,final String orderby,final int nextPage,final String queryParam) {
		// Lists organizations at dlpOrganizationList with optional filters. The handler receives
		// the organizationList array and the single organization object, each parsed from its own
		// reply field.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");		
			postParam.put("mapLng", MSystem.mapLng+"");		
			// queryParam and orderby are sent only when non-empty, and both must be non-null
			// because equals is called on them.
			if (!queryParam.equals("")) {
				postParam.put("queryParam",queryParam);
			}	
			if (!orderby.equals("")) {
				postParam.put("orderby",orderby);
			}	
			// nextPage 0 leaves searchParam out of the body entirely. Any other value sends a page
			// object of size ten, for example page "2".
			if (nextPage != 0) {
				JSONObject jsonParamsSearch = new JSONObject();
				 jsonParamsSearch.put("page", nextPage+"");
				 jsonParamsSearch.put("pageSize", "10");
				postParam.put("searchParam",jsonParamsSearch);
			}	
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpOrganizationList.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								java.lang.reflect.Type gsontType = new TypeToken<List<Organization>>() {}.getType();
								Gson gson = new MyGsonBuilder().createGson();
								List<Organization> organizationList = gson.fromJson(getSuccessData(result, "organizationList"), gsontType);
								// A missing organization key gives "", which Gson turns into null.
								// That null is passed on without an error.
								Organization  organization = gson.fromJson(getSuccessData(result, "organization"),Organization.class);
								actionHandle.handleActionSuccess(httpFlag, organizationList,organization);

							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}
	/**
	 * 从返回结果中读取指定字段，读取失败时返回空串
	 */
	public String getSuccessData(String result, String feild) {
		// Many parsers use this to pull one top-level field as text. Nested objects and arrays
		// come back as their JSON text, ready for Gson or JSONArray. A missing key or a result
		// that is not a JSON object gives "". For example ('{"rank":[1]}', "rank") gives "[1]",
		// while ('[]', "rank") gives "" after printing the exception.
		JSONObject oJsonObject;
		String feildResult = "";
		try {
			oJsonObject = new JSONObject(result);
			// optString with an explicit "" fallback means a missing field never throws here; only
			// a result that isn't a JSON object reaches the catch.
			feildResult = oJsonObject.optString(feild, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return feildResult;
	}

	/**
	 * 查询我的群组织架构
	 */
	public void requestMyorganization(final String httpFlag) {
		// Fetches the user's own organization from dlpMyOrganization with location and maps the
		// whole reply onto MyOrganization. Empty or "{}" replies and parse failures are reported
		// as errors.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpMyOrganization.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								Gson gson = new MyGsonBuilder().createGson();
								MyOrganization myOrganization = gson.fromJson(result, MyOrganization.class);

								actionHandle.handleActionSuccess(httpFlag, myOrganization);
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}
	
	/**
	 * 查询群组织结构商户列表
	 */
	public void requestOrganizationShopList(final String httpFlag, final int nextPage) {
		// Fetches a page of the organization's shops from dlpOrganizationShopList and parses the
		// reply's shopList field into OrganizationShop objects.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
			JSONObject jsonParamsSearch = new JSONObject();
			jsonParamsSearch.put("page", nextPage + "");
			jsonParamsSearch.put("pageSize", "10");
			postParam.put("searchParam", jsonParamsSearch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpOrganizationShopList.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								java.lang.reflect.Type gsontType = new TypeToken<List<OrganizationShop>>() {}.getType();
								Gson gson = new MyGsonBuilder().createGson();
								// A reply without shopList gives "", so Gson passes null on as the
								// list, reported as success.
								List<OrganizationShop> shopList = gson.fromJson(getSuccessData(result, "shopList"), gsontType);
								actionHandle.handleActionSuccess(httpFlag, shopList);
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}
	
	/**
	 * 查询群组织结构成员列表
	 */

	public void requestOrganizationMemberList(final String httpFlag, final int nextPage) {
		// Fetches a page of organization members from dlpOrganizationMemberList and parses the
		// memberList field into OrganizationMember objects. A missing field gives a null list
		// reported as success, as with the shop list.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
			JSONObject jsonParamsSearch = new JSONObject();
			jsonParamsSearch.put("page", nextPage + "");
			jsonParamsSearch.put("pageSize", "10");
			postParam.put("searchParam", jsonParamsSearch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpOrganizationMemberList.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								java.lang.reflect.Type gsontType = new TypeToken<List<OrganizationMember>>() {}.getType();
								Gson gson = new MyGsonBuilder().createGson();
								List<OrganizationMember> memberList = gson.fromJson(getSuccessData(result, "memberList"), gsontType);
								actionHandle.handleActionSuccess(httpFlag, memberList);
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}
	/**
	 * 获取邀请过的商户列表
	 */
	public void reqInviteShopList(final String httpFlag, String inviteCode) {
		// Fetches shops tied to inviteCode from dlpInviteShopList and parses shopList into
		// InviteShop objects. It reads the same field name as requestOrganizationShopList but maps
		// it to a different element type.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
			postParam.put("inviteCode", inviteCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpInviteShopList.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								java.lang.reflect.Type gsontType = new TypeToken<List<InviteShop>>() {}.getType();
								Gson gson = new MyGsonBuilder().createGson();
								List<InviteShop> inviteShopList = gson.fromJson(getSuccessData(result, "shopList"), gsontType);
								actionHandle.handleActionSuccess(httpFlag, inviteShopList);
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}
	/**
	 * 选择好友邀请商户加入该券
	 */
	public void requestInviteMembert(final String httpFlag, String ruleId) {
		// Sends ruleId to dlpInviteMember. Only a null reply is an error, and the body is not
		// read.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis()  + "");
			postParam.put("ruleId", ruleId);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpInviteMember.action",
				new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							// Success passes an explicit null as the second argument, since there
							// is no reply data to hand on.
							actionHandle.handleActionSuccess(httpFlag, null);
						} else {
							sendActionError(httpFlag);
						}
					}
				});

	}
	/**
	 * 创建充值订单
	 * @param httpFlag
	 */
	public void requestCreatOrder(final String httpFlag, String frpId,String key) {
		// Creates a recharge order for the chosen option key and frpId at createRechargeOrder. It
		// passes bankOrderNo then requestId, each "" if missing, which is the reverse of
		// requestCardConsumeCreateOrder, where requestId comes first.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("key", key);
			postParam.put("frpId", frpId);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "createRechargeOrder.action",
				new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							String bankOrderNo = getSuccessData(result, "bankOrderNo");
							String requestId = getSuccessData(result, "requestId");
							actionHandle.handleActionSuccess(httpFlag, bankOrderNo,requestId);
						} else {
							sendActionError(httpFlag);
						}
					}
				});

	}
	
	/***
	 * 关注的商户/卡商联盟探店列表获取
	 */
	public void queryDlpIndexShop(final String httpFlag , final int nextPage, final List<TicketCount> ticketCountList) {
		// Fetches a page of followed shops at queryDlpIndexShop; the whole reply is a JSON array
		// of IndexShop. When the caller supplies ticket counts, each shop of type "ticket" gets
		// its MyTicketsNumebr raised once for every match between a ruleId in its comma-separated
		// ruleIds and a TicketCount with that ruleId.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
			JSONObject jsonParamsSearch = new JSONObject();
			jsonParamsSearch.put("page", nextPage + "");
			jsonParamsSearch.put("pageSize", "10");
			postParam.put("searchParam", jsonParamsSearch);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "queryDlpIndexShop.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								java.lang.reflect.Type gsontType = new TypeToken<List<IndexShop>>() {}.getType();
								Gson gson = new MyGsonBuilder().createGson();
								List<IndexShop> indexShopList = gson.fromJson(result, gsontType);
								
								LogUtils.debug("ruleId", "---@@@---"+(ticketCountList == null ? 0 : ticketCountList.size()));
								// With a null or empty ticketCountList the shops are passed on
								// with their counts exactly as parsed.
								if (ticketCountList != null && ticketCountList.size() > 0) {
									// 统计每个券类商户下我持有的券数量
									for (IndexShop indexShop : indexShopList) {
										// A shop whose shopType or ruleIds is null throws here.
										// The catch then turns the whole page into an error.
										if (indexShop.getShopType().equals("ticket")) {
											String ruleIds = indexShop.getRuleIds();
											// For ruleIds "a,b" and TicketCounts with rule ids a,
											// a and c, the shop's count grows by 2: both a entries
											// match, b matches none and c is not listed. Repeats
											// in either list are each counted.
											String[] ruleIdArray = ruleIds.split(",");
											LogUtils.debug("ruleId", ruleIdArray.length+"---@@@---"+ticketCountList.size());
											for (String string : ruleIdArray) {
												for (TicketCount ticketCount : ticketCountList) {
													LogUtils.debug("ruleId", string+"------"+ ticketCount.getRuleId());
													// The match is exact string equality, so a ruleIds
													// value with spaces after the commas, such as "a,
													// b", would not match " b".
													if (ticketCount.getRuleId().equals(string)) {
														indexShop.setMyTicketsNumebr(indexShop.getMyTicketsNumebr()+1);
													}
												}
											}
										}										
									}
								}
								actionHandle.handleActionSuccess(httpFlag, indexShopList);
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}

	/**
	 * 根据唯一码查询商户详情
	 */
	public void queryShopDetail(final String httpFlag , String shopNo) {
		// Fetches one shop by its number, sent under the key shopNumber rather than shopNo, and
		// maps the reply onto ShopDetails.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
			postParam.put("shopNumber", shopNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "queryShopDetail.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								Gson gson = new MyGsonBuilder().createGson();
								ShopDetails shopDetails = gson.fromJson(result, ShopDetails.class);
								actionHandle.handleActionSuccess(httpFlag, shopDetails);
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}
	/**
	 * 获取指定商户财富榜
	 */
	public void requestWealthLeaders(final String httpFlag ,String shopNo) {
		// Fetches the wealth leaders for shopNo at wealthLeaders. It passes the rank list parsed
		// into Friend objects and the count field as text, "" if absent.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
			postParam.put("shopNo", shopNo);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "wealthLeaders.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								java.lang.reflect.Type gsontType = new TypeToken<List<Friend>>() {}.getType();
								Gson gson = new MyGsonBuilder().createGson();
								List<Friend> rankList = gson.fromJson(getSuccessData(result, "rank"), gsontType);
								// count stays text as given by getSuccessData; no number is parsed
								// here, so a missing count arrives as "" rather than 0.
								actionHandle.handleActionSuccess(httpFlag, rankList,getSuccessData(result, "count"));
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}

	/**
	 * 商户类型容量卡消费下单
	 */
	public void requestCardConsumeCreateOrder(final String httpFlag , String fullAmount ,final String amount,
			String accountAmount, final String frpId,final Double bankAmount, final String shopNo, String remark, String password, String requestId ,final String shopName) {
		// Creates a card-consume order at a shop, sending the full and paid amounts, account and
		// bank amounts, frpId, shopNo, remark, password and requestId. On a non-empty reply the
		// handler gets the reply's requestId and bankOrderNo, followed by bankAmount, frpId,
		// shopNo, shopName and amount echoed from the call.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("fullAmount", fullAmount);
			postParam.put("amount", amount);
			postParam.put("accountAmount", accountAmount);
			postParam.put("frpId", frpId);
			// bankAmount is a Double sent in its string form, so 12.5 becomes "12.5" and 10
			// becomes "10.0".
			postParam.put("bankAmount", bankAmount+"");
			postParam.put("shopNo", shopNo);
			postParam.put("remark", remark);
			postParam.put("password", password);
			postParam.put("requestId", requestId);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpCardConsumeCreateOrder.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {

								String requestId = getSuccessData(result, "requestId");
								String bankOrderNo = getSuccessData(result, "bankOrderNo");
								// The values after the first two come from this call's arguments,
								// not from the reply. shopName is never sent to the server and
								// only rides along for the handler.
								actionHandle.handleActionSuccess(httpFlag, requestId,bankOrderNo,bankAmount,frpId,shopNo,shopName,amount);
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}
	/**
	 * 搜索查询关注的商户/探店
	 */
	public void queryIndexShopByKeyword(final String httpFlag , final int nextPage,String keyword) {
		// Searches followed shops by keyword one page at a time at queryIndexShopByKeyword. The
		// reply shape matches queryDlpIndexShop, but no ticket counting is done.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("mapLat", MSystem.mapLat+"");
			postParam.put("mapLng", MSystem.mapLng+"");
			postParam.put("keyword", keyword);
			JSONObject jsonParamsSearch = new JSONObject();
			jsonParamsSearch.put("page", nextPage + "");
			jsonParamsSearch.put("pageSize", "10");
			postParam.put("searchParam", jsonParamsSearch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "queryIndexShopByKeyword.action",
				new DataParse() {
					@Override
					public void onParse(String result) {

						if (result != null && !result.equals("") && !result.equals("{}")) {
							try {
								java.lang.reflect.Type gsontType = new TypeToken<List<IndexShop>>() {}.getType();
								Gson gson = new MyGsonBuilder().createGson();
								List<IndexShop> indexShopList = gson.fromJson(result, gsontType);
								actionHandle.handleActionSuccess(httpFlag, indexShopList);
							} catch (Exception e) {
								sendActionError(httpFlag);
								e.printStackTrace();
							}

						} else {
							sendActionError(httpFlag);
						}

					}
				});
	}

	/**
	 * 输入组织结构邀请码加入组织结构
	 */
	public void requestDlporganizationjoin(final String httpFlag , String inviteCode) {
		// Joins an organization with an invite code at dlpOrganizationJoin. Success carries null,
		// and only a null reply is an error.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("inviteCode", inviteCode);
			
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "dlpOrganizationJoin.action",
				new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							actionHandle.handleActionSuccess(httpFlag, null);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}
	
	/**
	 * 发现商户转发或添加关注统计
	 * @param httpFlag
	 * @param discoverId
	 */
	public void requestDiscoverForwardCount(final String httpFlag , String discoverId) {
		// Records a forward or follow of the discover item, sending discoverId under the key id.
		// The reply body is ignored, and success carries null.
		Map<String, String> getParam = new HashMap<String, String>();
		Map<String, String> postHeader = addHeader();
		JSONObject postParam = new JSONObject();
		try {
			postParam.put("time", System.currentTimeMillis() + "");
			postParam.put("id", discoverId);
			
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpRequestProvider client = new HttpRequestProvider(context,
				actionHandle, httpFlag);
		client.request(
				Request.Method.POST, getParam, postParam,
				postHeader, AppConfig.mInterface + "discoverForwardCount.action",
				new DataParse() {
					@Override
					public void onParse(String result) {
						if (result != null) {
							actionHandle.handleActionSuccess(httpFlag, null);
						} else {
							sendActionError(httpFlag);
						}
					}
				});
	}
}
