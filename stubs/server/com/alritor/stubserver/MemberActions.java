// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import static com.alritor.stubserver.Store.obj;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Session, member, shop, organisation and discover actions. Each answers the shape that the app's
 * RequestActivityPorvider parser for it reads (field names of the domain beans).
 */
public class MemberActions {

	/**
	 * Fills the store's action table with lambdas keyed by action name. Each reads its parameters
	 * through Req, refuses a request by throwing Fail, and returns the reply's data, or null for
	 * none, as Action describes. Changes to members or to the store's collections happen inside
	 * synchronized (s), the same lock that Ledger's callers hold, so two requests never edit one
	 * member at the same time.
	 */
	public static void register(final Store s) {
		// ------------------------------------------------------------ session and members
		s.actions.put("authDlp", r -> authDlp(s, r));
		s.actions.put("verifyCodeDlp", r -> {
			String phone = r.s("phone").trim();
			// Only 11 digits with a leading 1 pass, such as 13800000001. The text is trimmed
			// first, so surrounding spaces are accepted.
			if (!phone.matches("1\\d{10}"))
				throw new Fail("1001", "请输入正确的手机号码");
			s.newCode(phone);
			return null;
		});
		s.actions.put("registDlp", r -> registDlp(s, r));
		s.actions.put("queryPersonalInfoNew", r -> personalInfo(s, r));
		s.actions.put("modifyNickName", r -> {
			Member m = r.me();
			String name = r.s("nickName").trim();
			// The name is checked after trimming, so a name of spaces counts as empty.
			if (name.length() == 0)
				throw new Fail("1001", "昵称不能为空");
			// Length counts Java chars, so 16 Chinese characters pass and 17 fail.
			if (name.length() > 16)
				throw new Fail("1001", "昵称不能超过16个字");
			synchronized (s) {
				m.nickName = name;
			}
			return null;
		});
		s.actions.put("uploadPic", r -> uploadPic(s, r));
		s.actions.put("configHeadUrl", r -> {
			Member m = r.me();
			synchronized (s) {
				// Big and small heads of one picture sit at the same index. Moving that entry to
				// index 0 in both lists keeps them paired and makes it the picture that headPic
				// returns.
				int i = headIndex(m, r.s("picName"));
				if (i < 0)
					throw new Fail("1006", "头像不存在");
				m.bigHeads.add(0, m.bigHeads.remove(i));
				m.smallHeads.add(0, m.smallHeads.remove(i));
			}
			return null;
		});
		s.actions.put("deletePic", r -> {
			Member m = r.me();
			synchronized (s) {
				int i = headIndex(m, r.s("picName"));
				if (i < 0)
					throw new Fail("1006", "头像不存在");
				// Removing the same index from both lists keeps the remaining pairs aligned. Each
				// removed name is also handed to removePic.
				s.removePic(m.bigHeads.remove(i));
				s.removePic(m.smallHeads.remove(i));
			}
			return null;
		});
		s.actions.put("pswdSwitch", r -> pswdSwitch(s, r));
		s.actions.put("checkUpgrade", r -> checkUpgrade(s, r));

		// ------------------------------------------------------------ shops
		s.actions.put("queryDlpIndexShop", r -> {
			Member m = r.me();
			JsonArray list = new JsonArray();
			// Shops come sorted by distance from the request's position and are paged after
			// sorting, so page 1 holds the nearest ones.
			for (Shop shop : r.pageOf(s.shopsByDistance(r.lat(), r.lng())))
				// the app adds the member's tickets (ticketsDetail of the balance reply) itself
				list.add(indexShop(s, r, m, shop, false));
			return list;
		});
		// The keyword is matched as a case-sensitive substring of name, address or brand. Paging
		// happens after filtering, so pages count only matches. Unlike the index list, the
		// member's ticket count is filled in here.
		s.actions.put("queryIndexShopByKeyword", r -> {
			Member m = r.me();
			String kw = r.need("keyword", "请输入搜索内容");
			List<Shop> found = new ArrayList<Shop>();
			for (Shop shop : s.shopsByDistance(r.lat(), r.lng()))
				if (shop.name.contains(kw) || shop.address.contains(kw) || shop.brand.contains(kw))
					found.add(shop);
			JsonArray list = new JsonArray();
			for (Shop shop : r.pageOf(found))
				list.add(indexShop(s, r, m, shop, true));
			return list;
		});
		s.actions.put("queryShopDetail", r -> shopDetail(s, r));
		// shop() throws Fail 1007 for an unknown shop number before the lock is taken. subscribed
		// is a set, so subscribing twice keeps one entry.
		s.actions.put("shopSubscribe", r -> {
			Member m = r.me();
			Shop shop = shop(s, r.s("shopId"));
			synchronized (s) {
				m.subscribed.add(shop.shopNo);
			}
			return null;
		});
		// Unfollowing a shop that is not followed changes nothing and still answers success.
		s.actions.put("shopUnsubscribe", r -> {
			Member m = r.me();
			Shop shop = shop(s, r.s("shopId"));
			synchronized (s) {
				m.subscribed.remove(shop.shopNo);
			}
			return null;
		});
		// Answers the first four entries of s.spenders with what each spent at this shop, plus the
		// full count. The Math.min bound lets a shop with fewer than four spenders return them
		// all.
		s.actions.put("wealthLeaders", r -> {
			r.me();
			Shop shop = shop(s, r.s("shopNo"));
			List<Member> spenders = s.spenders(shop.shopNo);
			JsonArray rank = new JsonArray();
			for (Member m : spenders.subList(0, Math.min(4, spenders.size())))
				rank.add(friend(s, r, m, s.spending(m, shop.shopNo)));
			return obj("rank", rank, "count", String.valueOf(spenders.size()));
		});
		s.actions.put("wealthRank", r -> {
			r.me();
			Shop shop = shop(s, r.s("shopNo"));
			JsonArray rank = new JsonArray();
			for (Member m : r.pageOf(s.spenders(shop.shopNo)))
				rank.add(friend(s, r, m, s.spending(m, shop.shopNo)));
			return obj("rank", rank);
		});
		s.actions.put("dlpCardBuyingMember", r -> cardBuyingMember(s, r));

		// ------------------------------------------------------------ organisations
		s.actions.put("dlpOrganizationList", r -> organizationList(s, r));
		// Fails with 1009 only when the member already has BUILD status in this same organisation.
		// A member of another organisation, or one with an application pending, is moved straight
		// into this one.
		s.actions.put("dlpOrganizationJoin", r -> {
			Member m = r.me();
			String code = r.need("inviteCode", "请输入组织邀请码");
			Organization o = s.organizationByInviteCode(code);
			if (o == null)
				throw new Fail("1008", "没有搜索到组织");
			synchronized (s) {
				if (o.code.equals(m.organizationCode) && "BUILD".equals(m.organizationStatus))
					throw new Fail("1009", "您已经加入该组织");
				m.organizationCode = o.code;
				m.organizationStatus = "BUILD";
			}
			return null;
		});
		// A blank organizationCode falls back to the member's current code. The code is tried
		// first as an organisation code, then as an invite code.
		s.actions.put("dlpUploadIdentityFile", r -> {
			Member m = r.me();
			String code = r.s("organizationCode").trim();
			if (code.length() == 0)
				code = m.organizationCode;
			Organization o = s.organization(code);
			if (o == null)
				o = s.organizationByInviteCode(code);
			if (o == null)
				throw new Fail("1008", "没有找到该组织");
			byte[] file = r.file("file");
			if (file == null || file.length == 0)
				throw new Fail("1001", "请选择证件照片");
			// The picture is stored before the lock is taken. Under the lock, any earlier identity
			// picture is removed and the status becomes INIT, which marks the application as under
			// review.
			String name = s.putPic(file, r.fileName("file"));
			synchronized (s) {
				if (m.identityPic.length() > 0)
					s.removePic(m.identityPic);
				m.identityPic = name;
				m.organizationCode = o.code;
				m.organizationStatus = "INIT";
			}
			// The one stored picture is answered as both the big and the small URL.
			return obj("bigHeadUrl", r.picUrl(name), "smallHeadUrl", r.picUrl(name));
		});
		s.actions.put("dlpMyOrganization", r -> myOrganization(s, r));
		s.actions.put("dlpOrganizationShopList", r -> {
			Member m = r.me();
			Organization o = myOrganizationOf(s, m);
			JsonArray list = new JsonArray();
			for (Shop shop : r.pageOf(organizationShops(s, o)))
				list.add(obj("shopNo", shop.shopNo, "name", shop.name, "logoName", r.picUrl(shop.logo),
						"saleCost", num(shop.organizationDiscount.signum() > 0 ? shop.organizationDiscount : shop.discount).toPlainString(),
						"preCost", num(shop.discount).toPlainString()));
			return obj("shopList", list);
		});
		s.actions.put("dlpOrganizationMemberList", r -> {
			Member me = r.me();
			Organization o = myOrganizationOf(s, me);
			JsonArray list = new JsonArray();
			for (Member m : r.pageOf(rankedMembers(s, o)))
				list.add(obj("name", m.nickName, "headUrl", r.picUrl(m.headPic()), "mobile", m.phone,
						"totalAmount", Store.money(s.totalSpending(m))));
			return obj("memberList", list);
		});
		// Scans all members under the lock for those whose invitedBy is this member. An invitee
		// whose reward is still zero shows 已注册, and one with a reward shows 已奖励. totalReward is
		// the sum of all rewards.
		s.actions.put("dlpMyInviteCode", r -> {
			Member me = r.me();
			JsonArray list = new JsonArray();
			BigDecimal total = BigDecimal.ZERO;
			synchronized (s) {
				for (Member m : s.members)
					if (me.id.equals(m.invitedBy)) {
						total = total.add(m.inviteReward);
						list.add(obj("mobile", m.maskedPhone(), "status", m.inviteReward.signum() > 0 ? "已奖励" : "已注册",
								"reward", Store.money(m.inviteReward) + "元"));
					}
			}
			return obj("myInviteCode", me.inviteCode, "totalReward", Store.money(total), "myInviteList", list);
		});

		// ------------------------------------------------------------ discover
		s.actions.put("discover", r -> {
			r.me();
			List<DiscoverItem> all;
			// The feed is copied under the lock and sorted outside it. Sorting compares createTime
			// as text, newest first, which follows time order only when every createTime has the
			// same fixed-width format.
			synchronized (s) {
				all = new ArrayList<DiscoverItem>(s.discover);
			}
			Collections.sort(all, (a, b) -> b.createTime.compareTo(a.createTime));
			JsonArray list = new JsonArray();
			for (DiscoverItem d : r.pageOf(all))
				list.add(obj("id", d.id, "title", d.title, "desc", d.desc,
						"contentUrl", d.contentUrl.length() > 0 ? d.contentUrl : r.baseUrl() + "/page/discover/" + d.id + ".html",
						"picUrl", r.picUrl(d.imageUrl), "count", String.valueOf(d.forwardCount)));
			return list;
		});
		s.actions.put("discoverForwardCount", r -> {
			r.me();
			// The item is looked up outside the lock, and only the increment runs under it.
			DiscoverItem d = s.discoverItem(r.need("id", "缺少发现编号"));
			if (d == null)
				throw new Fail("1011", "该内容不存在");
			synchronized (s) {
				d.forwardCount++;
			}
			return null;
		});
	}

	// ---------------------------------------------------------------- session and members

	private static Object authDlp(Store s, Req r) {
		// Both userId and authToken must be non-blank, but the token's value is not checked beyond
		// that.
		String uid = r.s("userId").trim();
		String from = r.s("memberFrom").trim();
		if (uid.length() == 0 || r.s("authToken").trim().length() == 0)
			throw new Fail("702", "授权信息已过期,请重新登录!");
		// An unknown platform user gets a pending session, which registDlp later reads through
		// pendingOf. A known user gets a fresh member session and the login reply.
		Member m = s.memberByPlatform(from, uid);
		if (m == null) {
			// a new platform user: a session that registDlp binds to the member it makes
			return obj("isNewUser", "true", "sessionId", s.newPendingSession(from, uid));
		}
		return memberLogin(s, r, m, s.newSession(m), "false");
	}

	/**
	 * After registDlp the caller's existing session is bound to the new member instead, so
	 * sessionId is passed as null and left out of the reply.
	 */
	private static JsonObject memberLogin(Store s, Req r, Member m, String sessionId, String isNewUser) {
		JsonObject o;
		synchronized (s) {
			o = obj("isNewUser", isNewUser, "phone", m.phone, "needPswd", m.needPswd(), "pswdSetted", m.pswdSetted(),
					"name", m.nickName, "headUrl", r.picUrl(m.headPic()), "weixinUrl", r.picUrl("weixin.png"), "oldRefundAmount", "0");
		}
		if (sessionId != null)
			o.addProperty("sessionId", sessionId);
		return o;
	}

	private static Object registDlp(Store s, Req r) {
		String phone = r.s("phone").trim();
		String code = r.s("code").trim();
		if (!phone.matches("1\\d{10}"))
			throw new Fail("1001", "请输入正确的手机号码");
		if (code.length() == 0)
			throw new Fail("1001", "请输入验证码");
		String uid = r.s("userId").trim();
		String from = r.s("memberFrom").trim();
		// An explicit userId wins over the pending session. Otherwise the pending text is split at
		// its first space into platform and uid: "WEIXIN weixin-user-1" gives WEIXIN and
		// weixin-user-1.
		String pending = s.pendingOf(r.sessionId);
		if (uid.length() == 0 && pending != null) {
			from = pending.substring(0, pending.indexOf(' '));
			uid = pending.substring(pending.indexOf(' ') + 1);
		}
		if (uid.length() == 0)
			throw new Fail("702", "授权信息已过期,请重新登录!");
		Member m;
		synchronized (s) {
			// Checks run in this order: platform account already taken, then phone already taken,
			// then the code. So a taken phone is reported even when the code is also wrong, and
			// useCode is reached only when both are free.
			if (s.memberByPlatform(from, uid) != null)
				throw new Fail("1004", "该账号已经注册");
			if (s.memberByPhone(phone) != null)
				throw new Fail("1004", "该手机号已经注册");
			if (!s.useCode(phone, code))
				throw new Fail("1003", "验证码错误");
			m = s.addMember(phone, from, uid);
			// A session that already belongs to a member is left untouched. Only an unbound or
			// pending one is tied to the new member.
			if (r.sessionId.length() > 0 && s.memberBySession(r.sessionId) == null)
				s.bindSession(r.sessionId, m);
		}
		return memberLogin(s, r, m, null, "false");
	}

	private static Object personalInfo(Store s, Req r) {
		Member me = r.me();
		String mobile = r.s("mobile").trim();
		// A blank mobile means the caller's own profile. A phone with no member behind it gets an
		// empty profile rather than a Fail.
		Member m = mobile.length() == 0 ? me : s.memberByPhone(mobile);
		if (m == null) // not a member yet: shown as "未注册用户" (sharing a ticket with a contact)
			return obj("id", "", "nickName", "", "mobile", mobile, "bigHeadUrl", new JsonArray(),
					"smallHeadUrl", new JsonArray(), "distance", "");
		synchronized (s) {
			JsonArray big = new JsonArray(), small = new JsonArray();
			for (String p : m.bigHeads)
				big.add(r.picUrl(p));
			for (String p : m.smallHeads)
				small.add(r.picUrl(p));
			String distance = "";
			// Distance is only given for another member who has a known position. A coordinate of
			// 0 means unknown, as Member's lat and lng say.
			if (m != me && m.lat != 0 && m.lng != 0)
				distance = Store.distanceText(Store.metres(r.lat(), r.lng(), m.lat, m.lng));
			return obj("id", m.id, "nickName", m.nickName, "mobile", m.phone, "bigHeadUrl", big, "smallHeadUrl", small,
					"distance", distance);
		}
	}

	private static Object uploadPic(Store s, Req r) {
		Member m = r.me();
		byte[] file = r.file("file");
		if (file == null || file.length == 0)
			throw new Fail("1001", "请选择图片");
		// The same uploaded bytes are stored twice, under two names. One goes to bigHeads and one
		// to smallHeads at the same index, so the pairing holds.
		String big = s.putPic(file, r.fileName("file"));
		String small = s.putPic(file, r.fileName("file"));
		synchronized (s) {
			m.bigHeads.add(big);
			m.smallHeads.add(small);
		}
		return obj("bigHeadUrl", r.picUrl(big), "smallHeadUrl", r.picUrl(small));
	}

	/** The index of a head picture given by URL or name (big or small), or -1. */
	private static int headIndex(Member m, String picName) {
		// The big list is searched first, then the small one. Because pairs share an index, either
		// name finds the same position.
		String name = Req.picName(picName);
		if (name.length() == 0)
			return -1;
		int i = m.bigHeads.indexOf(name);
		return i >= 0 ? i : m.smallHeads.indexOf(name);
	}

	/**
	 * switchCode "true" with a password: on with that password (set or changed); "true" with "":
	 * on again with the password set before; "false": off, checked against the password when one
	 * is sent.
	 */
	private static Object pswdSwitch(Store s, Req r) {
		// For example: "true" with abc sets both fields to abc. "false" with "" clears payPassword
		// but keeps payPasswordSet as abc. "true" with "" then restores abc. Any switchCode other
		// than true or false fails with 1001.
		Member m = r.me();
		String sw = r.s("switchCode").trim();
		String password = r.s("password").trim();
		synchronized (s) {
			if (sw.equals("true")) {
				if (password.length() == 0) {
					if (m.payPasswordSet == null)
						throw new Fail("1012", "请先设置支付密码");
					m.payPassword = m.payPasswordSet;
				} else {
					m.payPassword = password;
					m.payPasswordSet = password;
				}
			} else if (sw.equals("false")) {
				// The password is compared with the current one, or with the last one set while
				// switched off. A blank password skips the check entirely.
				String current = m.payPassword != null ? m.payPassword : m.payPasswordSet;
				if (password.length() > 0 && current != null && !current.equals(password))
					throw new Fail("1013", "支付密码错误");
				m.payPassword = null;
			} else {
				throw new Fail("1001", "参数错误");
			}
		}
		return null;
	}

	private static Object checkUpgrade(Store s, Req r) {
		String version = r.s("version").trim();
		Version newest = null;
		synchronized (s) {
			// Picks the highest of the store's versions. It is answered only when it is newer than
			// the version the client sent.
			for (Version v : s.versions)
				if (newest == null || compareVersions(v.version, newest.version) > 0)
					newest = v;
		}
		if (newest != null && compareVersions(newest.version, version) > 0) {
			// A URL beginning with "/" is made absolute with the request's base URL.
			String url = newest.url.startsWith("/") ? r.baseUrl() + newest.url : newest.url;
			return obj("version", newest.version, "url", url, "force", false, "message", newest.message);
		}
		// With nothing newer, the client's own version is echoed back with an empty url. force is
		// false in both replies.
		return obj("version", version, "url", "", "force", false, "message", "");
	}

	/** Compares "4.0.1" style versions; a missing or odd part counts as 0. */
	static int compareVersions(String a, String b) {
		// Parts are compared as numbers. "4.0.10" against "4.0.9" gives 1, because 10 > 9. "4.0"
		// against "4.0.0" gives 0, because a missing part counts as 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? toInt(x[i]) : 0, q = i < y.length ? toInt(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	private static int toInt(String v) {
		try {
			// Non-digits are dropped first, so "1b" gives 1. "rc" leaves "", which makes parseInt
			// throw, and so does a digit run too large for an int; both give 0.
			return Integer.parseInt(v.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- shops

	static Shop shop(Store s, String shopNo) {
		// The number is trimmed here, so callers may pass raw parameters.
		Shop shop = s.shop(shopNo.trim());
		if (shop == null)
			throw new Fail("1007", "商户不存在");
		return shop;
	}

	/** A number as the app shows discounts: 8.5, 9 */
	static BigDecimal num(BigDecimal v) {
		// stripTrailingZeros turns 8.50 into 8.5, but it turns 10 into 1E+1 with scale -1.
		// setScale(0) brings that back to 10, so toPlainString prints "10" and not "1E+1".
		BigDecimal d = v.stripTrailingZeros();
		return d.scale() < 0 ? d.setScale(0) : d;
	}

	private static String limitedText(LimitedDiscount l) {
		// For example, a discount of 8.50 on weekdays "1,3" from 10:00-14:00 gives "限时8.5折: 周一、周三
		// 10:00-14:00".
		return "限时" + num(l.discount).toPlainString() + "折: " + l.weekdayText() + " " + l.time;
	}

	/** One shop as IndexShop reads it. */
	private static JsonObject indexShop(Store s, Req r, Member m, Shop shop, boolean countTickets) {
		synchronized (s) {
			// Builds the comma-joined rule ids of the shop and adds up the member's tickets across
			// those rules. The total is sent only when countTickets is set, and 0 otherwise.
			StringBuilder ruleIds = new StringBuilder();
			int mine = 0;
			for (TicketRule t : shop.ticketRules) {
				ruleIds.append(ruleIds.length() > 0 ? "," : "").append(t.ruleId);
				Integer c = m.tickets.get(t.ruleId);
				mine += c == null ? 0 : c;
			}
			String limited = s.isTimeLimited(shop);
			LimitedDiscount running = s.runningLimited(shop);
			LimitedDiscount first = shop.limitedDiscounts.isEmpty() ? null : shop.limitedDiscounts.get(0);
			BigDecimal org = s.organizationDiscount(m, shop);
			// The organisation type is filled in only when the member actually gets a positive
			// organisation discount at this shop.
			Organization o = org.signum() > 0 ? s.organization(m.organizationCode) : null;
			return obj("shopType", shop.shopType, "shopId", shop.shopNo, "shopNumber", shop.shopNo,
					"shopName", shop.name, "logoAddress", r.picUrl(shop.logo),
					"distance", Store.distanceText(Store.metres(r.lat(), r.lng(), shop.lat, shop.lng)),
					"favorite", m.subscribed.contains(shop.shopNo) ? "1" : "0", "discount", num(shop.discount),
					"type", o == null ? "" : o.type, "isTimeLimited", limited,
					"timeLimitedDiscount", running != null ? num(running.discount) : first != null ? num(first.discount) : BigDecimal.ZERO,
					"timeLimitedText", first == null ? "" : limitedText(running != null ? running : first),
					"organizationDiscount", num(org), "myTicketsNumebr", countTickets ? mine : 0,
					"ticketRulesNumber", shop.ticketRules.size(), "ticketId", "", "ruleIds", ruleIds.toString(),
					"consumerDiscount", num(s.discountFor(m, shop)).toPlainString());
		}
	}

	private static Object shopDetail(Store s, Req r) {
		Member m = r.me();
		Shop shop = shop(s, r.s("shopNumber"));
		synchronized (s) {
			int others = 0;
			// Counts other shops of the same brand. A shop with an empty brand counts 0.
			if (shop.brand.length() > 0)
				for (Shop o : s.shops)
					if (o != shop && shop.brand.equals(o.brand))
						others++;
			JsonArray tickets = new JsonArray();
			for (TicketRule t : shop.ticketRules)
				tickets.add(obj("ruleId", t.ruleId, "name", t.name, "logoName", r.picUrl(t.logo.length() > 0 ? t.logo : shop.logo),
						"balance", String.valueOf(t.stock), "saleCost", Store.money(t.saleCost), "preCost", Store.money(t.preCost)));
			JsonArray limited = new JsonArray();
			for (LimitedDiscount l : shop.limitedDiscounts)
				limited.add(obj("isInTime", l.isInTime(new java.util.Date()) ? "1" : "0", "date", l.date,
						"weekday", l.weekdayText(), "time", l.time, "timeLimitedDiscount", num(l.discount).toPlainString(),
						"costDiscount", num(shop.discount).toPlainString()));
			LimitedDiscount running = s.runningLimited(shop);
			LimitedDiscount first = shop.limitedDiscounts.isEmpty() ? null : shop.limitedDiscounts.get(0);
			// hasCard is "1" only when shopType is exactly "card".
			boolean card = "card".equals(shop.shopType);
			return obj("name", shop.name, "title", shop.title,
					"introduceAdress", r.baseUrl() + "/page/shop/" + shop.shopNo + ".html",
					"address", shop.address, "logo", r.picUrl(shop.logo), "phone", shop.phone,
					"distance", Store.distanceText(Store.metres(r.lat(), r.lng(), shop.lat, shop.lng)),
					"otherShopNumber", String.valueOf(others), "isFavorite", m.subscribed.contains(shop.shopNo) ? "1" : "0",
					"isTimeLimited", s.isTimeLimited(shop), "msg", shop.msg, "hasCard", card ? "1" : "0",
					"hasTicket", shop.ticketRules.isEmpty() ? "0" : "1",
					"consumerDiscount", num(s.discountFor(m, shop)).toPlainString(), "discount", num(shop.discount),
					"timeLimitedDiscount", running != null ? num(running.discount) : first != null ? num(first.discount) : BigDecimal.ZERO,
					"organizationDiscount", num(s.organizationDiscount(m, shop)), "tickets", tickets,
					"timeLimitedDiscounts", limited);
		}
	}

	/** A member as Friend reads it, with its wealth (what it spent). */
	private static JsonObject friend(Store s, Req r, Member m, BigDecimal wealth) {
		return obj("id", m.id, "nickName", m.nickName, "mobile", m.phone, "headUrl", r.picUrl(m.headPic()),
				"wealth", Store.money(wealth));
	}

	private static Object cardBuyingMember(Store s, Req r) {
		Member me = r.me();
		String cardId = r.s("cardId").trim();
		List<Member> buyers;
		// cardId is treated as a shop number. With one, the list is that shop's spenders with what
		// they spent there. Without one, it is every member whose total spending is positive.
		if (cardId.length() > 0) {
			buyers = s.spenders(shop(s, cardId).shopNo);
		} else {
			buyers = new ArrayList<Member>();
			synchronized (s) {
				for (Member m : s.members)
					if (s.totalSpending(m).signum() > 0)
						buyers.add(m);
			}
		}
		JsonArray list = new JsonArray();
		for (Member m : r.pageOf(buyers)) {
			JsonObject f = friend(s, r, m, cardId.length() > 0 ? s.spending(m, cardId) : s.totalSpending(m));
			// Every listed member is marked as purchased. The sponsor is the caller, with
			// countdown "0" and the cardId echoed back.
			f.addProperty("purchased", "1");
			list.add(f);
		}
		JsonObject sponsor = obj("id", me.id, "name", me.nickName, "headUrl", r.picUrl(me.headPic()), "countdown", "0",
				"cardNo", cardId);
		return obj("sponsorResult", sponsor, "buyingMemberList", list);
	}

	// ---------------------------------------------------------------- organisations

	private static JsonObject organization(Store s, Req r, Organization o) {
		return obj("code", o.code, "name", o.name, "type", o.type, "inviteCode", o.inviteCode,
				"logoName", r.picUrl(o.logo), "totalShop", String.valueOf(o.shops.size()),
				"totalMember", String.valueOf(s.membersOf(o).size()));
	}

	private static Object organizationList(Store s, Req r) {
		r.me();
		String query = r.s("queryParam").trim();
		// A query is looked up only as an invite code and answers a single organisation. A miss
		// fails with 1008.
		if (query.length() > 0) {
			Organization o = s.organizationByInviteCode(query);
			if (o == null)
				throw new Fail("1008", "没有搜索到组织");
			return obj("organization", organization(s, r, o));
		}
		List<Organization> all;
		synchronized (s) {
			all = new ArrayList<Organization>(s.organizations);
		}
		// Any non-empty orderby sorts by member count, largest first. The list is paged only when
		// the request asks for paging, and otherwise every organisation is returned.
		if (r.s("orderby").length() > 0)
			Collections.sort(all, (a, b) -> s.membersOf(b).size() - s.membersOf(a).size());
		JsonArray list = new JsonArray();
		for (Organization o : r.paged() ? r.pageOf(all) : all)
			list.add(organization(s, r, o));
		return obj("organizationList", list);
	}

	/** The member's organisation (joined: BUILD), or Fail. */
	private static Organization myOrganizationOf(Store s, Member m) {
		// Only BUILD status counts as membership. An unknown code also fails with 1010.
		Organization o = "BUILD".equals(m.organizationStatus) ? s.organization(m.organizationCode) : null;
		if (o == null)
			throw new Fail("1010", "您还没有加入组织");
		return o;
	}

	private static List<Shop> organizationShops(Store s, Organization o) {
		List<Shop> list = new ArrayList<Shop>();
		for (String no : o.shops) {
			// Shop numbers that no longer match a shop are skipped.
			Shop shop = s.shop(no);
			if (shop != null)
				list.add(shop);
		}
		return list;
	}

	/** The organisation's members, who spent the most first. */
	private static List<Member> rankedMembers(final Store s, Organization o) {
		List<Member> list = s.membersOf(o);
		// Sorted by total spending, highest first. The order decides myRank and the top four in
		// myOrganization.
		Collections.sort(list, (a, b) -> s.totalSpending(b).compareTo(s.totalSpending(a)));
		return list;
	}

	private static Object myOrganization(Store s, Req r) {
		Member me = r.me();
		// an applicant (INIT, CANCEL) is shown the organisation applied for
		Organization o = me.organizationStatus.length() > 0 ? s.organization(me.organizationCode) : null;
		if (o == null)
			o = myOrganizationOf(s, me);
		List<Member> ranked = rankedMembers(s, o);
		JsonArray top = new JsonArray();
		// Math.min keeps an organisation with fewer than four members from overrunning subList.
		for (Member m : ranked.subList(0, Math.min(4, ranked.size())))
			top.add(friend(s, r, m, s.totalSpending(m)));
		// totalAmount is shown as "企业消费总额": what all its members spent
		BigDecimal total = BigDecimal.ZERO;
		for (Member m : ranked)
			total = total.add(s.totalSpending(m));
		return obj("name", o.name, "inviteCode", o.inviteCode, "type", o.type, "logoName", r.picUrl(o.logo),
				"myRank", String.valueOf(ranked.indexOf(me) + 1), "totalAmount", Store.money(total),
				"totalMember", String.valueOf(ranked.size()), "totalShop", String.valueOf(o.shops.size()),
				"memberList", top);
	}
}
