// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** All state of the server, in memory, seeded from seed.json. */
public class Store {
	/** action name (without ".action") → action; MemberActions and TradeActions register here */
	public final Map<String, Action> actions = new LinkedHashMap<String, Action>();

	public final List<Member> members = new ArrayList<Member>();
	public final List<Shop> shops = new ArrayList<Shop>();
	public final List<Organization> organizations = new ArrayList<Organization>();
	public final List<DiscoverItem> discover = new ArrayList<DiscoverItem>();
	/** the app's current version and the newer ones */
	public final List<Version> versions = new ArrayList<Version>();
	/** the recharge denominations as in seed.json */
	public JsonArray rechargeConfig = new JsonArray();
	/** orders, trade records, balance history, ticket shares, bank cards (TradeActions) */
	public final Ledger ledger = new Ledger();
	/** session id → member id */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** session id → "PLATFORM uid" of a platform user not yet registered */
	private final Map<String, String> pending = new HashMap<String, String>();
	/** phone → last SMS code */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** shopNo → member id → amount spent */
	private final Map<String, Map<String, BigDecimal>> spending = new HashMap<String, Map<String, BigDecimal>>();
	/** picture name → bytes (served at /pic/name) */
	private final Map<String, byte[]> pics = new HashMap<String, byte[]>();
	private final Random random = new SecureRandom();
	private int nextId = 100;

	public Store() {
	}

	// ---------------------------------------------------------------- seed

	/** The seed from the file stubs/data/seed.json (run from the repo root) or else the class path. */
	public static Store seeded() {
		try {
			File f = new File("stubs/data/seed.json");
			if (f.isFile())
				return fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			InputStream in = Store.class.getResourceAsStream("/seed.json");
			if (in == null)
				throw new IllegalStateException("seed.json not found");
			try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				int n;
				while ((n = r.read(buf)) > 0)
					sb.append(buf, 0, n);
				return fromJson(sb.toString());
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static class Seed {
		List<Member> members;
		List<Shop> shops;
		List<Organization> organizations;
		List<DiscoverItem> discover;
		List<Version> versions;
		JsonArray rechargeConfig;
		Map<String, Map<String, BigDecimal>> spending;
	}

	public static Store fromJson(String json) {
		Seed seed = new Gson().fromJson(json, Seed.class);
		Store s = new Store();
		s.ledger.seed(json);
		if (seed.members != null)
			for (Member m : seed.members) {
				// fields missing in the seed keep the defaults of a fresh member
				Member d = new Member();
				if (m.bigHeads == null) m.bigHeads = d.bigHeads;
				if (m.smallHeads == null) m.smallHeads = d.smallHeads;
				if (m.balance == null) m.balance = d.balance;
				if (m.tickets == null) m.tickets = d.tickets;
				if (m.subscribed == null) m.subscribed = d.subscribed;
				if (m.organizationCode == null) m.organizationCode = "";
				if (m.organizationStatus == null) m.organizationStatus = "";
				if (m.inviteCode == null || m.inviteCode.length() == 0) m.inviteCode = "M" + m.id;
				if (m.nickName == null) m.nickName = "";
				if (m.phone == null) m.phone = "";
				if (m.platformUid == null) m.platformUid = "";
				if (m.memberFrom == null) m.memberFrom = "";
				if (m.identityPic == null) m.identityPic = "";
				if (m.createTime == null || m.createTime.length() == 0) m.createTime = now();
				if (m.inviteReward == null) m.inviteReward = BigDecimal.ZERO;
				if (m.payPassword != null && m.payPasswordSet == null) m.payPasswordSet = m.payPassword;
				for (String p : m.bigHeads) s.placeholder(p);
				for (String p : m.smallHeads) s.placeholder(p);
				s.members.add(m);
			}
		if (seed.shops != null)
			for (Shop sh : seed.shops) {
				Shop d = new Shop();
				if (sh.organizations == null) sh.organizations = d.organizations;
				if (sh.ticketRules == null) sh.ticketRules = d.ticketRules;
				if (sh.limitedDiscounts == null) sh.limitedDiscounts = d.limitedDiscounts;
				if (sh.discount == null) sh.discount = d.discount;
				if (sh.organizationDiscount == null) sh.organizationDiscount = d.organizationDiscount;
				s.placeholder(sh.logo);
				for (TicketRule t : sh.ticketRules) {
					s.placeholder(t.logo);
					t.shopNo = sh.shopNo;
					if (t.shops == null) t.shops = new ArrayList<String>();
					if (!t.shops.contains(sh.shopNo)) t.shops.add(0, sh.shopNo);
				}
				s.shops.add(sh);
			}
		if (seed.organizations != null)
			for (Organization o : seed.organizations) {
				if (o.shops == null) o.shops = new ArrayList<String>();
				s.placeholder(o.logo);
				s.organizations.add(o);
			}
		if (seed.discover != null)
			for (DiscoverItem d : seed.discover) {
				s.placeholder(d.imageUrl);
				s.discover.add(d);
			}
		if (seed.versions != null)
			s.versions.addAll(seed.versions);
		// the picture of the feedback screen (weixinUrl of the sign-in reply)
		s.placeholder("weixin.png");
		if (seed.rechargeConfig != null)
			s.rechargeConfig = seed.rechargeConfig;
		if (seed.spending != null)
			for (Map.Entry<String, Map<String, BigDecimal>> e : seed.spending.entrySet())
				s.spending.put(e.getKey(), new HashMap<String, BigDecimal>(e.getValue()));
		return s;
	}

	// ---------------------------------------------------------------- ids, time

	public synchronized String newId(String prefix) {
		return prefix + (nextId++);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---------------------------------------------------------------- members, sessions

	public synchronized Member member(String id) {
		for (Member m : members)
			if (m.id.equals(id))
				return m;
		return null;
	}

	public synchronized Member memberByPhone(String phone) {
		if (phone == null || phone.length() == 0)
			return null;
		for (Member m : members)
			if (phone.equals(m.phone))
				return m;
		return null;
	}

	public synchronized Member memberByPlatform(String memberFrom, String uid) {
		if (uid == null || uid.length() == 0)
			return null;
		for (Member m : members)
			if (uid.equals(m.platformUid) && (memberFrom == null || memberFrom.length() == 0 || memberFrom.equalsIgnoreCase(m.memberFrom)))
				return m;
		return null;
	}

	public synchronized Member memberByInviteCode(String code) {
		for (Member m : members)
			if (m.inviteCode.equalsIgnoreCase(code))
				return m;
		return null;
	}

	/** The member of a session, or null. */
	public synchronized Member memberBySession(String sessionId) {
		if (sessionId == null)
			return null;
		String id = sessions.get(sessionId);
		return id == null ? null : member(id);
	}

	/** A new session for the member (its older sessions stay valid). */
	public synchronized String newSession(Member m) {
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(sid, m.id);
		return sid;
	}

	/** Binds a session id (e.g. the pending one of a new platform user) to the member. */
	public synchronized void bindSession(String sessionId, Member m) {
		pending.remove(sessionId);
		sessions.put(sessionId, m.id);
	}

	/** Ends a session (for tests of session loss). */
	public synchronized void endSession(String sessionId) {
		sessions.remove(sessionId);
	}

	/** Ends every session of the member (for tests of session loss). */
	public synchronized void endSessions(Member m) {
		sessions.values().removeAll(Collections.singleton(m.id));
	}

	/** A session for a platform user not yet registered, remembering the user. */
	public synchronized String newPendingSession(String memberFrom, String uid) {
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		pending.put(sid, memberFrom + " " + uid);
		return sid;
	}

	/** "PLATFORM uid" pending for a session, or null. */
	public synchronized String pendingOf(String sessionId) {
		return sessionId == null ? null : pending.get(sessionId);
	}

	/** Makes a member. */
	public synchronized Member addMember(String phone, String memberFrom, String platformUid) {
		Member m = new Member();
		m.id = newId("");
		m.phone = phone;
		m.memberFrom = memberFrom == null ? "" : memberFrom;
		m.platformUid = platformUid == null ? "" : platformUid;
		m.nickName = phone.length() >= 4 ? "哆主" + phone.substring(phone.length() - 4) : "哆主";
		m.inviteCode = "M" + m.id;
		m.createTime = now();
		members.add(m);
		System.out.println("[stub-server] new member " + m.id + " " + phone + " " + m.memberFrom + " " + m.platformUid);
		return m;
	}

	// ---------------------------------------------------------------- SMS codes

	/** Makes a 6-digit code for the phone, keeps it and writes it to stdout. */
	public synchronized String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[stub-server] SMS code for " + phone + ": " + code);
		return code;
	}

	/** The last code made for the phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** Checks a code, and forgets it when it is right. */
	public synchronized boolean useCode(String phone, String code) {
		String c = codes.get(phone);
		if (c == null || !c.equals(code))
			return false;
		codes.remove(phone);
		return true;
	}

	// ---------------------------------------------------------------- shops

	public synchronized Shop shop(String shopNo) {
		for (Shop s : shops)
			if (s.shopNo.equals(shopNo))
				return s;
		return null;
	}

	public synchronized TicketRule ticketRule(String ruleId) {
		for (Shop s : shops)
			for (TicketRule t : s.ticketRules)
				if (t.ruleId.equals(ruleId))
					return t;
		return null;
	}

	/** Records what a member spent at a shop (for wealthLeaders and wealthRank). */
	public synchronized void addSpending(Member m, String shopNo, BigDecimal amount) {
		Map<String, BigDecimal> byMember = spending.get(shopNo);
		if (byMember == null) {
			byMember = new HashMap<String, BigDecimal>();
			spending.put(shopNo, byMember);
		}
		BigDecimal old = byMember.get(m.id);
		byMember.put(m.id, old == null ? amount : old.add(amount));
	}

	/** What a member spent at a shop. */
	public synchronized BigDecimal spending(Member m, String shopNo) {
		Map<String, BigDecimal> byMember = spending.get(shopNo);
		BigDecimal v = byMember == null ? null : byMember.get(m.id);
		return v == null ? BigDecimal.ZERO : v;
	}

	/** Members who spent at the shop, the most first. */
	public synchronized List<Member> spenders(String shopNo) {
		final Map<String, BigDecimal> byMember = spending.get(shopNo);
		List<Member> list = new ArrayList<Member>();
		if (byMember == null)
			return list;
		for (Member m : members)
			if (byMember.containsKey(m.id) && byMember.get(m.id).signum() > 0)
				list.add(m);
		Collections.sort(list, (a, b) -> byMember.get(b.id).compareTo(byMember.get(a.id)));
		return list;
	}

	/** What a member spent at all shops. */
	public synchronized BigDecimal totalSpending(Member m) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, BigDecimal> byMember : spending.values()) {
			BigDecimal v = byMember.get(m.id);
			if (v != null)
				sum = sum.add(v);
		}
		return sum;
	}

	/** The limited discount of the shop that runs now, or null. */
	public LimitedDiscount runningLimited(Shop s) {
		for (LimitedDiscount l : s.limitedDiscounts)
			if (l.isInTime(new Date()))
				return l;
		return null;
	}

	/** "1": a limited discount runs now, "0": one is set up but not running, "-1": none set up. */
	public String isTimeLimited(Shop s) {
		if (s.limitedDiscounts.isEmpty())
			return "-1";
		return runningLimited(s) != null ? "1" : "0";
	}

	/** The organisation discount that the member gets at the shop (member of a built organisation the shop belongs to), else 0. */
	public synchronized BigDecimal organizationDiscount(Member m, Shop s) {
		if (m != null && "BUILD".equals(m.organizationStatus) && s.organizations.contains(m.organizationCode)
				&& s.organizationDiscount != null && s.organizationDiscount.signum() > 0)
			return s.organizationDiscount;
		return BigDecimal.ZERO;
	}

	/** The discount (e.g. 8.5 = 85 %) that the member pays at the shop now: the lowest of the card, organisation and running limited discounts. */
	public synchronized BigDecimal discountFor(Member m, Shop s) {
		BigDecimal d = s.discount;
		BigDecimal o = organizationDiscount(m, s);
		if (o.signum() > 0 && o.compareTo(d) < 0)
			d = o;
		LimitedDiscount l = runningLimited(s);
		if (l != null && l.discount.compareTo(d) < 0)
			d = l.discount;
		return d;
	}

	/** Metres between two positions. */
	public static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** A distance as the app shows it: "350m" or "1.2km". */
	public static String distanceText(double metres) {
		if (metres < 1000)
			return Math.round(metres) + "m";
		return String.format(java.util.Locale.US, "%.1fkm", metres / 1000);
	}

	/** The shops, nearest first from the position. */
	public synchronized List<Shop> shopsByDistance(final double lat, final double lng) {
		List<Shop> list = new ArrayList<Shop>(shops);
		Collections.sort(list, (a, b) -> Double.compare(metres(lat, lng, a.lat, a.lng), metres(lat, lng, b.lat, b.lng)));
		return list;
	}

	// ---------------------------------------------------------------- organisations, discover

	public synchronized Organization organization(String code) {
		for (Organization o : organizations)
			if (o.code.equals(code))
				return o;
		return null;
	}

	public synchronized Organization organizationByInviteCode(String inviteCode) {
		for (Organization o : organizations)
			if (o.inviteCode.equalsIgnoreCase(inviteCode))
				return o;
		return null;
	}

	/** Members who joined the organisation (status BUILD). */
	public synchronized List<Member> membersOf(Organization o) {
		List<Member> list = new ArrayList<Member>();
		for (Member m : members)
			if (o.code.equals(m.organizationCode) && "BUILD".equals(m.organizationStatus))
				list.add(m);
		return list;
	}

	/** The review of a member's application (status INIT): approved → BUILD, refused → CANCEL. */
	public synchronized void reviewOrganization(Member m, boolean approved) {
		if ("INIT".equals(m.organizationStatus))
			m.organizationStatus = approved ? "BUILD" : "CANCEL";
	}

	public synchronized DiscoverItem discoverItem(String id) {
		for (DiscoverItem d : discover)
			if (d.id.equals(id))
				return d;
		return null;
	}

	// ---------------------------------------------------------------- pictures

	/** Keeps a picture; returns its name under /pic/. */
	public synchronized String putPic(byte[] bytes, String fileName) {
		String ext = ".jpg";
		if (fileName != null && fileName.lastIndexOf('.') > 0)
			ext = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
		String name = newId("p") + ext;
		pics.put(name, bytes);
		return name;
	}

	public synchronized byte[] pic(String name) {
		return pics.get(name);
	}

	public synchronized void removePic(String name) {
		pics.remove(name);
	}

	/** A plain placeholder picture under the name, unless one is kept already. */
	public synchronized void placeholder(String name) {
		if (name != null && name.length() > 0 && !name.contains("/") && !pics.containsKey(name))
			pics.put(name, Png.square(64, Png.colorOf(name)));
	}

	// ---------------------------------------------------------------- helpers

	/** A JSON object from alternating keys and values. */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			String k = String.valueOf(kv[i]);
			if (v == null)
				o.add(k, com.google.gson.JsonNull.INSTANCE);
			else if (v instanceof com.google.gson.JsonElement)
				o.add(k, (com.google.gson.JsonElement) v);
			else if (v instanceof Number)
				o.addProperty(k, (Number) v);
			else if (v instanceof Boolean)
				o.addProperty(k, (Boolean) v);
			else
				o.addProperty(k, String.valueOf(v));
		}
		return o;
	}

	/** A money amount as text with two decimals. */
	public static String money(BigDecimal v) {
		return v == null ? "0.00" : v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}
}
