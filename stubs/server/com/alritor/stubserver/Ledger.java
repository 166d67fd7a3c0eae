// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The money side of the store: orders (paid at once or left to online pay), trade records
 * (queryPersonalTradeDlp), balance history (memberAccountInfo), ticket shares, bank cards, shop cards
 * and invite claims. Callers hold the store's lock (synchronized on the Store) while they use it.
 */
public class Ledger {

	/** An order: a ticket purchase, a card payment at a shop, a recharge or a shop card purchase. */
	public static class Order {
		public String requestId;
		public String bankOrderNo;
		public String memberId;
		/** TICKET, CONSUMPTION, RECHARGE or CARD */
		public String type;
		/** 1002001 Alipay, 1002002 Yeepay */
		public String frpId = "";
		public String shopNo = "";
		public String ruleId = "";
		public int count;
		/** the whole price (after discount) */
		public BigDecimal total = BigDecimal.ZERO;
		/** the part paid from the balance when the order was made */
		public BigDecimal accountAmount = BigDecimal.ZERO;
		/** the part left to online pay */
		public BigDecimal bankAmount = BigDecimal.ZERO;
		/** a card payment: the amount before discount */
		public BigDecimal fullAmount = BigDecimal.ZERO;
		/** a recharge: the bonus credited with it */
		public BigDecimal award = BigDecimal.ZERO;
		/** PAYING or PAID */
		public String status = "PAYING";
		public String createTime = "";
		public String paidTime = "";
		/** how the online part was paid: ALIPAY, YEEPAY or "" */
		public String paidBy = "";
		/** the ticket account credited (TICKET) */
		public String accountId = "";
		/** the trade record written for it */
		public Trade trade;

		public boolean paid() {
			return "PAID".equals(status);
		}
	}

	/** A trade record as Record reads it, with what UseSuccess reads. */
	public static class Trade {
		public String requestId = "";
		public String memberId = "";
		/** SPONSOR_PURCHASE, SELF_CONSUME, FRIEND_CONSUME, FULL_PURCHASE, GIVE, RECHARGE, WITHDRAW, REFUND, RED_PACKET */
		public String tradeType = "";
		/** TICKET, ACCOUNT or CARD */
		public String productType = "";
		/** SUCCESS or PAYING */
		public String trxStatus = "SUCCESS";
		public String createTime = "";
		public String tradeTypeDesc = "";
		public String name = "";
		/** money (元) or a number of tickets (张), as the app shows it for the trade type */
		public String amount = "";
		public String shopNo = "";
		public String shopName = "";
		public String ruleId = "";
		public String ticketAccountId = "";
		public String cardId = "";
		public String cardType = "";
		/** card payment: before discount, and paid */
		public BigDecimal fullAmount = BigDecimal.ZERO;
		public BigDecimal realAmount = BigDecimal.ZERO;
		public String ticketName = "";
		public int ticketCount;
		/** the red packet of the trade: null until getDlpRedpacket asks */
		public BigDecimal redPacket;
	}

	/** A line of the balance history. */
	public static class History {
		public String historyId = "";
		public String memberId = "";
		/** RECHARGE, RECHARGE_AWARD, CONSUME, PURCHASE_TICKET, PURCHASE_CARD, TICKET_BALANCE_REFUND, WITHDRAW, RED_PACKET */
		public String type = "";
		public String desc = "";
		/** signed: + income, - spending */
		public BigDecimal amount = BigDecimal.ZERO;
		public String createTime = "";
		public String requestId = "";
		public BigDecimal returnFee = BigDecimal.ZERO;
		public BigDecimal ticketAmount = BigDecimal.ZERO;
		public BigDecimal cardBalance = BigDecimal.ZERO;
	}

	/** Tickets that an owner shares with a phone (a member, or not yet one). */
	public static class Share {
		public String id = "";
		public String ownerId = "";
		public String ruleId = "";
		public String phone = "";
		public int count;
		public String createTime = "";
	}

	/** The bank card that withdrawals go to. */
	public static class BankCard {
		public String card = "";
		public String bank = "";
		public String name = "";
	}

	public final List<Order> orders = new ArrayList<Order>();
	public final List<Trade> trades = new ArrayList<Trade>();
	public final List<History> history = new ArrayList<History>();
	public final List<Share> shares = new ArrayList<Share>();
	/** member id → bank card */
	public final Map<String, BankCard> bankCards = new HashMap<String, BankCard>();
	/** member id → rule id → tickets bought (refundable while held) */
	public final Map<String, Map<String, Integer>> paid = new HashMap<String, Map<String, Integer>>();
	/** member id + "/" + shopNo → shop card balance (purchaseCardDlp) */
	public final Map<String, BigDecimal> shopCards = new LinkedHashMap<String, BigDecimal>();
	/** member id → the member whose invite code dlpInviteShopList was last asked with */
	public final Map<String, String> pendingInvite = new HashMap<String, String>();
	/** member id + "/" + rule id: tickets claimed through an invite */
	public final Set<String> inviteClaims = new HashSet<String>();
	private int nextId = 1000;

	public String newId(String prefix) {
		return prefix + (nextId++);
	}

	// ---------------------------------------------------------------- seed

	static class Seed {
		List<History> history;
		List<Trade> trades;
		Map<String, Map<String, Integer>> paid;
		Map<String, BankCard> bankCards;
	}

	/** Reads the "ledger" part of seed.json, if any. */
	public void seed(String seedJson) {
		JsonElement root = JsonParser.parseString(seedJson);
		if (!root.isJsonObject() || !root.getAsJsonObject().has("ledger"))
			return;
		Seed seed = new Gson().fromJson(root.getAsJsonObject().get("ledger"), Seed.class);
		if (seed.history != null)
			for (History h : seed.history) {
				if (h.historyId == null || h.historyId.length() == 0)
					h.historyId = newId("H");
				history.add(h);
			}
		if (seed.trades != null)
			for (Trade t : seed.trades) {
				if (t.requestId == null || t.requestId.length() == 0)
					t.requestId = newId("R");
				trades.add(t);
			}
		if (seed.paid != null)
			for (Map.Entry<String, Map<String, Integer>> e : seed.paid.entrySet())
				paid.put(e.getKey(), new HashMap<String, Integer>(e.getValue()));
		if (seed.bankCards != null)
			bankCards.putAll(seed.bankCards);
	}

	// ---------------------------------------------------------------- records

	/** Writes a line of the balance history. */
	public History addHistory(Member m, String type, String desc, BigDecimal signedAmount, String requestId) {
		History h = new History();
		h.historyId = newId("H");
		h.memberId = m.id;
		h.type = type;
		h.desc = desc;
		h.amount = money(signedAmount);
		h.createTime = Store.now();
		h.requestId = requestId == null ? "" : requestId;
		history.add(h);
		return h;
	}

	/** Writes a trade record. */
	public Trade addTrade(Member m, String requestId, String tradeType, String productType, String desc, String name,
			String amount) {
		Trade t = new Trade();
		t.requestId = requestId;
		t.memberId = m.id;
		t.tradeType = tradeType;
		t.productType = productType;
		t.tradeTypeDesc = desc;
		t.name = name;
		t.amount = amount;
		t.createTime = Store.now();
		trades.add(t);
		return t;
	}

	/** The member's history, newest first. */
	public List<History> historyOf(Member m) {
		List<History> list = new ArrayList<History>();
		for (int i = history.size() - 1; i >= 0; i--)
			if (history.get(i).memberId.equals(m.id))
				list.add(history.get(i));
		return list;
	}

	/** The member's trade records, newest first. */
	public List<Trade> tradesOf(Member m) {
		List<Trade> list = new ArrayList<Trade>();
		for (int i = trades.size() - 1; i >= 0; i--)
			if (trades.get(i).memberId.equals(m.id))
				list.add(trades.get(i));
		return list;
	}

	public Trade trade(Member m, String requestId) {
		for (int i = trades.size() - 1; i >= 0; i--) {
			Trade t = trades.get(i);
			if (t.memberId.equals(m.id) && t.requestId.equals(requestId))
				return t;
		}
		return null;
	}

	/** An order by its requestId or its bankOrderNo. */
	public Order order(String number) {
		if (number == null || number.length() == 0)
			return null;
		for (Order o : orders)
			if (number.equals(o.requestId) || number.equals(o.bankOrderNo))
				return o;
		return null;
	}

	// ---------------------------------------------------------------- tickets

	/** The account id of the member's own tickets of a rule. */
	public static String ownAccount(Member m, String ruleId) {
		return "A" + m.id + "-" + ruleId;
	}

	public static String shareAccount(Share sh) {
		return "S" + sh.id;
	}

	public Share share(String id) {
		for (Share sh : shares)
			if (sh.id.equals(id))
				return sh;
		return null;
	}

	/** The shares that the owner has made of a rule. */
	public List<Share> sharesOf(Member owner, String ruleId) {
		List<Share> list = new ArrayList<Share>();
		for (Share sh : shares)
			if (sh.ownerId.equals(owner.id) && sh.ruleId.equals(ruleId))
				list.add(sh);
		return list;
	}

	/** The shares made to a phone. */
	public List<Share> sharesTo(String phone) {
		List<Share> list = new ArrayList<Share>();
		for (Share sh : shares)
			if (sh.phone.equals(phone) && sh.count > 0)
				list.add(sh);
		return list;
	}

	public int paidCount(Member m, String ruleId) {
		Map<String, Integer> byRule = paid.get(m.id);
		Integer n = byRule == null ? null : byRule.get(ruleId);
		return n == null ? 0 : n;
	}

	public void addPaid(Member m, String ruleId, int n) {
		Map<String, Integer> byRule = paid.get(m.id);
		if (byRule == null) {
			byRule = new HashMap<String, Integer>();
			paid.put(m.id, byRule);
		}
		int v = Math.max(0, paidCount(m, ruleId) + n);
		byRule.put(ruleId, v);
	}

	/** Adds (or with n < 0 takes) tickets of a rule to the member's own account. */
	public static void addTickets(Member m, String ruleId, int n) {
		Integer c = m.tickets.get(ruleId);
		int v = (c == null ? 0 : c) + n;
		if (v > 0)
			m.tickets.put(ruleId, v);
		else
			m.tickets.remove(ruleId);
	}

	public static int tickets(Member m, String ruleId) {
		Integer c = m.tickets.get(ruleId);
		return c == null ? 0 : c;
	}

	// ---------------------------------------------------------------- money

	/** Two decimals, half up. */
	public static BigDecimal money(BigDecimal v) {
		return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP);
	}

	/** An amount as the app sends it ("12.5", "12.50元", "0.0"); null when there is no number. */
	public static BigDecimal parse(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : text.trim().toCharArray())
			if ((c >= '0' && c <= '9') || c == '.' || c == '-')
				sb.append(c);
		if (sb.length() == 0)
			return null;
		try {
			return new BigDecimal(sb.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Whether two amounts differ by at most a cent. */
	public static boolean near(BigDecimal a, BigDecimal b) {
		return a.subtract(b).abs().compareTo(new BigDecimal("0.01")) <= 0;
	}

	/** A history line as History (the app's bean) reads it. */
	public static JsonObject historyJson(History h) {
		return Store.obj("historyId", h.historyId, "desc", h.desc, "amount", signed(h.amount), "createTime", h.createTime,
				"type", h.type, "returnFee", Store.money(h.returnFee), "tickekAmount", Store.money(h.ticketAmount),
				"cardBalance", Store.money(h.cardBalance));
	}

	/** "-12.50" or "12.50" */
	public static String signed(BigDecimal v) {
		return Store.money(v);
	}
}
