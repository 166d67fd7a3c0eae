// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import static com.alritor.stubserver.Store.obj;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.alritor.stubserver.Ledger.BankCard;
import com.alritor.stubserver.Ledger.History;
import com.alritor.stubserver.Ledger.Order;
import com.alritor.stubserver.Ledger.Share;
import com.alritor.stubserver.Ledger.Trade;

/**
 * Money, ticket and pay actions. Each answers the shape that the app's RequestActivityPorvider
 * parser for it reads. Every movement of money writes a trade record (queryPersonalTradeDlp) and a
 * line of the balance history (memberAccountInfo) when the balance moves.
 *
 * Orders: the part of an order that the balance covers is paid when the order is made; a part left
 * to online pay stays unpaid (queryDlpPurchaseResult answers "not found") until a pay notification
 * settles it: apfp_callbackdlp (form out_trade_no=&lt;bankOrderNo&gt;&amp;trade_status=TRADE_SUCCESS, as
 * the Alipay stand-in sends it) or yjzfNotify (orderNo=&lt;bankOrderNo or requestId&gt;, the Yeepay
 * page's notification). Only tests send these.
 *
 * Ticket accounts: "A&lt;memberId&gt;-&lt;ruleId&gt;" holds a member's own tickets of a rule (Member.tickets);
 * "S&lt;shareId&gt;" holds tickets that an owner shares with a phone (moved out of the owner's own count
 * until the share is cancelled or used).
 */
public class TradeActions {

	static final String ALIPAY = "1002001";
	static final String YEEPAY = "1002002";
	/** the red packet of a paid card payment: 1 % of what was paid */
	static final BigDecimal RED_PACKET_RATE = new BigDecimal("0.01");

	public static void register(final Store s) {
		// ------------------------------------------------------------ balance
		s.actions.put("queryAccountBalanceAndVouchers", r -> {
			Member m = r.me();
			synchronized (s) {
				JsonArray detail = new JsonArray();
				for (String ruleId : m.tickets.keySet())
					for (int i = 0; i < Ledger.tickets(m, ruleId); i++)
						detail.add(obj("ruleId", ruleId));
				for (Share sh : s.ledger.sharesTo(m.phone))
					for (int i = 0; i < sh.count; i++)
						detail.add(obj("ruleId", sh.ruleId));
				Organization o = m.organizationCode.length() > 0 ? s.organization(m.organizationCode) : null;
				return obj("balance", Store.money(m.balance), "ticketBlance", String.valueOf(detail.size()),
						"name", o == null ? "" : o.name, "type", o == null ? "" : o.type,
						"status", o == null ? "" : m.organizationStatus, "ticketsDetail", detail);
			}
		});
		s.actions.put("rechargeConfigList", r -> {
			Member m = r.me();
			synchronized (s) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.rechargeConfig) {
					JsonObject c = e.getAsJsonObject();
					list.add(obj("key", str(c, "key"), "rechargeAmount", str(c, "rechargeAmount"), "title", str(c, "title")));
				}
				return obj("balance", Store.money(m.balance), "configArray", list);
			}
		});
		s.actions.put("memberAccountInfo", r -> {
			Member m = r.me();
			synchronized (s) {
				JsonArray list = new JsonArray();
				for (History h : r.pageOf(s.ledger.historyOf(m)))
					list.add(Ledger.historyJson(h));
				return obj("balance", Store.money(m.balance), "history", list);
			}
		});
		s.actions.put("memberAccountTrxDetail", r -> {
			Member m = r.me();
			String id = r.need("historyId", "缺少记录编号");
			synchronized (s) {
				for (History h : s.ledger.history)
					if (h.historyId.equals(id) && h.memberId.equals(m.id))
						return Ledger.historyJson(h);
			}
			throw new Fail("1601", "该记录不存在");
		});

		// ------------------------------------------------------------ withdrawal and bank card
		s.actions.put("initMemberAccountWithdraw", r -> {
			Member m = r.me();
			synchronized (s) {
				BankCard c = s.ledger.bankCards.get(m.id);
				return obj("cardDesc", c == null ? "" : maskCard(c.card), "bankName", c == null ? "" : c.bank,
						"balance", Store.money(m.balance), "limitTip", "单笔转出金额不超过可转出余额，预计3个工作日内到账");
			}
		});
		s.actions.put("memberAccountWithdraw", r -> {
			Member m = r.me();
			BigDecimal amount = Ledger.parse(r.s("amount"));
			if (amount == null || amount.signum() <= 0)
				throw new Fail("1501", "请输入转出金额");
			amount = Ledger.money(amount);
			synchronized (s) {
				BankCard c = s.ledger.bankCards.get(m.id);
				if (c == null)
					throw new Fail("1502", "请添加银行卡");
				if (amount.compareTo(m.balance) > 0)
					throw new Fail("1503", "转出金额超过可转出余额");
				m.balance = m.balance.subtract(amount);
				String rid = s.ledger.newId("W");
				s.ledger.addHistory(m, "WITHDRAW", "提现到" + c.bank + "(" + tail(c.card) + ")", amount.negate(), rid);
				s.ledger.addTrade(m, rid, "WITHDRAW", "ACCOUNT", "提现", c.bank + "(" + tail(c.card) + ")", Store.money(amount));
			}
			return null;
		});
		s.actions.put("memberBankAccountInfo", r -> {
			Member m = r.me();
			String card = r.need("card", "请填写银行卡号!").replace(" ", "");
			String bank = r.need("bank", "请选择开户银行!");
			String name = r.need("name", "请填写开户行姓名!");
			synchronized (s) {
				BankCard old = s.ledger.bankCards.get(m.id);
				if (old != null && card.equals(maskCard(old.card)))
					card = old.card; // the masked number shown back, unchanged
				if (!card.matches("\\d{12,19}"))
					throw new Fail("1504", "请填写正确的银行卡号");
				BankCard c = new BankCard();
				c.card = card;
				c.bank = bank;
				c.name = name;
				s.ledger.bankCards.put(m.id, c);
			}
			return null;
		});

		// ------------------------------------------------------------ orders
		s.actions.put("createRechargeOrder", r -> {
			Member m = r.me();
			String frpId = r.need("frpId", "请选择支付方式");
			String key = r.need("key", "请选择充值金额");
			synchronized (s) {
				JsonObject c = null;
				for (JsonElement e : s.rechargeConfig)
					if (key.equals(str(e.getAsJsonObject(), "key")))
						c = e.getAsJsonObject();
				if (c == null)
					throw new Fail("1701", "充值金额不存在");
				Order o = newOrder(s, m, "RECHARGE", frpId, "");
				o.total = Ledger.money(Ledger.parse(str(c, "rechargeAmount")));
				BigDecimal award = Ledger.parse(str(c, "awardAmount"));
				o.award = Ledger.money(award == null ? BigDecimal.ZERO : award);
				o.bankAmount = o.total;
				return obj("bankOrderNo", o.bankOrderNo, "requestId", o.requestId);
			}
		});
		s.actions.put("purchaseDlpTicket", r -> {
			Member m = r.me();
			String ruleId = r.need("ruleId", "缺少券编号");
			int count = r.i("amount", 0);
			if (count < 1)
				throw new Fail("1001", "请选择购买张数");
			synchronized (s) {
				TicketRule t = rule(s, ruleId);
				if (count > t.stock)
					throw new Fail("1702", "哆主,该券库存不足,最多可购买" + t.stock + "张");
				BigDecimal total = Ledger.money(t.saleCost.multiply(new BigDecimal(count)));
				BigDecimal acc = balancePart(r, m, total);
				Order o = newOrder(s, m, "TICKET", r.s("frpId"), "");
				o.ruleId = t.ruleId;
				o.shopNo = t.shopNo;
				o.count = count;
				o.total = total;
				o.accountAmount = acc;
				o.bankAmount = total.subtract(acc);
				o.accountId = Ledger.ownAccount(m, t.ruleId);
				t.stock -= count; // kept for the order
				payFromBalance(s, m, o, "PURCHASE_TICKET", "购买" + shopName(s, t) + t.name);
				return obj("requestId", o.requestId, "ifFull", String.valueOf(o.paid()), "bankOrderNo", o.bankOrderNo,
						"accountId", o.paid() ? o.accountId : "");
			}
		});
		s.actions.put("purchaseCardDlp", r -> {
			Member m = r.me();
			BigDecimal cardAmount = Ledger.parse(r.s("cardAmount"));
			if (cardAmount == null || cardAmount.signum() <= 0)
				throw new Fail("1001", "请输入购卡金额");
			synchronized (s) {
				Shop shop = MemberActions.shop(s, r.need("cardId", "缺少卡编号"));
				BigDecimal total = Ledger.money(cardAmount);
				BigDecimal acc = balancePart(r, m, total);
				Order o = newOrder(s, m, "CARD", r.s("frpId"), "");
				o.shopNo = shop.shopNo;
				o.total = total;
				o.accountAmount = acc;
				o.bankAmount = total.subtract(acc);
				payFromBalance(s, m, o, "PURCHASE_CARD", "购买" + shop.name + "储值卡");
				return obj("requestId", o.requestId, "ifFull", String.valueOf(o.paid()), "bankOrderNo", o.bankOrderNo,
						"cardId", shop.shopNo);
			}
		});
		s.actions.put("dlpCardConsumeCreateOrder", r -> cardConsume(s, r));
		s.actions.put("queryDlpPurchaseResult", r -> {
			Member m = r.me();
			String id = r.need("requestId", "缺少订单编号");
			synchronized (s) {
				Order o = s.ledger.order(id);
				if (o == null || !o.memberId.equals(m.id))
					throw new Fail("1101", "未查询到该订单");
				if (!o.paid())
					throw new Fail("1102", "未查询到您的支付结果");
				JsonObject rec = tradeJson(o.trade);
				rec.addProperty("type", o.type);
				return rec;
			}
		});

		// ------------------------------------------------------------ pay notifications and the pay page
		s.actions.put("apfp_callbackdlp", r -> {
			String no = r.need("out_trade_no", "缺少订单号");
			String status = r.s("trade_status");
			synchronized (s) {
				Order o = s.ledger.order(no);
				if (o == null)
					throw new Fail("1101", "未查询到该订单");
				if (status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED"))
					settle(s, o, "ALIPAY");
				return "success";
			}
		});
		s.actions.put("yjzfNotify", r -> {
			String no = r.s("orderNo");
			if (no.length() == 0)
				no = r.need("requestId", "缺少订单号");
			String status = r.s("status");
			synchronized (s) {
				Order o = s.ledger.order(no);
				if (o == null)
					throw new Fail("1101", "未查询到该订单");
				if (status.length() == 0 || status.equals("SUCCESS"))
					settle(s, o, "YEEPAY");
				return obj("requestId", o.requestId, "bankOrderNo", o.bankOrderNo, "status", o.status);
			}
		});
		s.actions.put("purchaseByYJZFDlp", r -> payPage(s, r));

		// ------------------------------------------------------------ trade records
		s.actions.put("queryPersonalTradeDlp", r -> {
			Member m = r.me();
			String accountId = r.s("accountId").trim();
			synchronized (s) {
				List<Trade> all = new ArrayList<Trade>();
				// an order waiting for its pay notification is listed once paid
				for (Trade t : s.ledger.tradesOf(m))
					if (!t.trxStatus.equals("PAYING") && (accountId.length() == 0 || accountId.equals(t.ticketAccountId)))
						all.add(t);
				JsonArray list = new JsonArray();
				for (Trade t : r.pageOf(all))
					list.add(tradeJson(t));
				return list;
			}
		});
		s.actions.put("queryPersonalTradeDetailDlp", r -> {
			Member m = r.me();
			synchronized (s) {
				return useSuccess(s, trade(s, m, r));
			}
		});
		s.actions.put("getDlpRedpacket", r -> {
			Member m = r.me();
			synchronized (s) {
				Trade t = trade(s, m, r);
				if (t.redPacket == null && t.trxStatus.equals("SUCCESS")) {
					// once a paid trade: a card payment of 1 yuan or more gets 1 % back
					BigDecimal rp = BigDecimal.ZERO;
					if (t.tradeType.equals("SELF_CONSUME") && t.productType.equals("ACCOUNT")
							&& t.realAmount.compareTo(BigDecimal.ONE) >= 0)
						rp = t.realAmount.multiply(RED_PACKET_RATE).setScale(2, RoundingMode.DOWN).max(new BigDecimal("0.01"));
					t.redPacket = rp;
					if (rp.signum() > 0) {
						m.balance = m.balance.add(rp);
						s.ledger.addHistory(m, "RED_PACKET", t.shopName + "消费红包", rp, t.requestId);
						s.ledger.addTrade(m, s.ledger.newId("P"), "RED_PACKET", "ACCOUNT", "红包", t.shopName,
								Store.money(rp)).shopNo = t.shopNo;
					}
				}
				return useSuccess(s, t);
			}
		});

		// ------------------------------------------------------------ refund
		s.actions.put("productRefund", r -> {
			Member m = r.me();
			String accountId = r.need("accountId", "缺少券编号");
			synchronized (s) {
				if (!accountId.startsWith("A"))
					throw new Fail("1401", "好友共享的券不能退款");
				TicketRule t = ownRule(s, m, accountId);
				int n = Math.min(Ledger.tickets(m, t.ruleId), s.ledger.paidCount(m, t.ruleId));
				if (n < 1)
					throw new Fail("1402", "没有可退款的券");
				BigDecimal amount = Ledger.money(t.saleCost.multiply(new BigDecimal(n)));
				Ledger.addTickets(m, t.ruleId, -n);
				s.ledger.addPaid(m, t.ruleId, -n);
				t.stock += n;
				m.balance = m.balance.add(amount);
				String rid = s.ledger.newId("F");
				History h = s.ledger.addHistory(m, "TICKET_BALANCE_REFUND", "退款:" + t.name + n + "张", amount, rid);
				h.ticketAmount = amount;
				Trade tr = s.ledger.addTrade(m, rid, "REFUND", "TICKET", "退券", shopName(s, t) + t.name, Store.money(amount));
				tr.ruleId = t.ruleId;
				tr.shopNo = t.shopNo;
				tr.ticketAccountId = accountId;
			}
			return null;
		});

		// ------------------------------------------------------------ tickets
		s.actions.put("dlpMyTicket", r -> {
			Member m = r.me();
			synchronized (s) {
				JsonArray list = new JsonArray();
				for (String id : accountsOf(s, m))
					list.add(myTicket(s, r, m, id));
				return obj("myTicketList", list);
			}
		});
		s.actions.put("dlpMyTicketList", r -> {
			Member m = r.me();
			synchronized (s) {
				JsonArray list = new JsonArray();
				for (String id : accountsOf(s, m)) {
					Holding h = holding(s, m, id);
					JsonArray shops = new JsonArray();
					for (Shop shop : shopsOf(s, h.rule))
						shops.add(obj("shopName", shop.name, "discount", rate(shop), "distance", distance(r, shop),
								"shopNo", shop.shopNo, "type", shop.shopType));
					list.add(obj("id", id, "customerName", shopName(s, h.rule), "logoName", r.picUrl(h.rule.logo),
							"name", h.rule.name, "balance", String.valueOf(h.count), "isExpired", "false",
							"shareMsg", h.share == null ? "" : "来自" + h.owner.nickName + "的共享",
							"ownerMobile", h.owner.phone, "shopList", shops));
				}
				return obj("data", list, "upSmsNumber", "");
			}
		});
		s.actions.put("dlpShopTicketList", r -> {
			Member m = r.me();
			synchronized (s) {
				Shop shop = MemberActions.shop(s, r.need("shopId", "缺少商户编号"));
				List<TicketRule> rules = new ArrayList<TicketRule>();
				for (Shop sh : s.shops)
					for (TicketRule t : sh.ticketRules)
						if (t.shops.contains(shop.shopNo))
							rules.add(t);
				JsonArray onSale = new JsonArray();
				for (TicketRule t : r.pageOf(rules))
					onSale.add(obj("name", t.name, "logoName", r.picUrl(t.logo), "balance", String.valueOf(t.stock),
							"ruleId", t.ruleId, "preCost", Store.money(t.preCost), "saleCost", Store.money(t.saleCost)));
				JsonArray mine = new JsonArray();
				if (r.page() == 1)
					for (String id : accountsOf(s, m)) {
						Holding h = holding(s, m, id);
						if (h.count > 0 && h.rule.shops.contains(shop.shopNo))
							mine.add(myTicket(s, r, m, id));
					}
				return obj("shopTicketList", onSale, "myTicketList", mine);
			}
		});
		s.actions.put("dlpPurchaseTicketDetail", r -> {
			r.me();
			synchronized (s) {
				TicketRule t = rule(s, r.need("ruleId", "缺少券编号"));
				return obj("logoName", r.picUrl(t.logo), "name", t.name, "preCost", Store.money(t.preCost),
						"saleCost", Store.money(t.saleCost), "validTime", "长期有效", "newMsg", "",
						"balance", String.valueOf(t.stock), "customerName", shopName(s, t), "specialMsg", t.explanation,
						"shopList", shopList(s, r, t));
			}
		});
		s.actions.put("dlpTicketInfo", r -> {
			Member m = r.me();
			synchronized (s) {
				String id = r.need("accountId", "缺少券编号");
				Holding h = holding(s, m, id);
				JsonArray members = new JsonArray();
				if (h.share == null) {
					members.add(friend(r, m, m.phone, h.count));
					for (Share sh : s.ledger.sharesOf(m, h.rule.ruleId))
						members.add(friend(r, s.memberByPhone(sh.phone), sh.phone, sh.count));
				} else {
					members.add(friend(r, h.owner, h.owner.phone, Ledger.tickets(h.owner, h.rule.ruleId)));
					members.add(friend(r, m, m.phone, h.count));
				}
				return obj("balance", h.count, "customerName", shopName(s, h.rule), "name", h.rule.name,
						"saleCost", Store.money(h.rule.saleCost), "preCost", Store.money(h.rule.preCost),
						"resource", resource(h), "validTime", "长期有效", "logoName", r.picUrl(h.rule.logo),
						"specialMsg", h.rule.explanation, "isOwner", String.valueOf(h.share == null), "accountId", id,
						"shareMemberList", members, "shopList", shopList(s, r, h.rule));
			}
		});
		s.actions.put("dlpTicketConsume", r -> ticketConsume(s, r));
		s.actions.put("dlpShareTicket", r -> {
			Member m = r.me();
			String phone = r.s("mobile").replace(" ", "").replace("-", "").replace("+86", "");
			if (!phone.matches("1\\d{10}"))
				throw new Fail("1001", "请输入正确的手机号码");
			if (phone.equals(m.phone))
				throw new Fail("1303", "不能与自己共享");
			int n = r.i("amount", 0);
			if (n < 1)
				throw new Fail("1304", "最少需要共享1张");
			synchronized (s) {
				String id = r.need("accountId", "缺少券编号");
				if (!id.startsWith("A"))
					throw new Fail("1305", "好友共享的券不能再次共享");
				TicketRule t = ownRule(s, m, id);
				if (n > Ledger.tickets(m, t.ruleId))
					throw new Fail("1306", "可共享的券不足,最多可共享" + Ledger.tickets(m, t.ruleId) + "张");
				Share sh = null;
				for (Share x : s.ledger.sharesOf(m, t.ruleId))
					if (x.phone.equals(phone))
						sh = x;
				if (sh == null) {
					sh = new Share();
					sh.id = s.ledger.newId("");
					sh.ownerId = m.id;
					sh.ruleId = t.ruleId;
					sh.phone = phone;
					sh.createTime = Store.now();
					s.ledger.shares.add(sh);
				}
				sh.count += n;
				Ledger.addTickets(m, t.ruleId, -n);
				Member friend = s.memberByPhone(phone);
				String who = friend == null ? phone : friend.nickName;
				Trade tr = s.ledger.addTrade(m, s.ledger.newId("G"), "GIVE", "TICKET", "共享给" + who,
						shopName(s, t) + t.name, String.valueOf(n));
				tr.ruleId = t.ruleId;
				tr.ticketAccountId = id;
				return obj("name", friend == null ? "" : friend.nickName,
						"headUrl", friend == null ? "" : r.picUrl(friend.headPic()), "mobile", phone);
			}
		});
		s.actions.put("dlpCancelShareTicket", r -> {
			Member m = r.me();
			String phone = r.s("mobile").trim();
			synchronized (s) {
				String id = r.need("accountId", "缺少券编号");
				if (!id.startsWith("A"))
					throw new Fail("1305", "只有券的主人可以取消共享");
				TicketRule t = ownRule(s, m, id);
				Share sh = null;
				for (Share x : s.ledger.sharesOf(m, t.ruleId))
					if (x.phone.equals(phone))
						sh = x;
				if (sh == null)
					throw new Fail("1307", "没有与该好友的共享");
				s.ledger.shares.remove(sh);
				Ledger.addTickets(m, t.ruleId, sh.count);
				Member friend = s.memberByPhone(phone);
				Trade tr = s.ledger.addTrade(m, s.ledger.newId("G"), "GIVE", "TICKET",
						"取消共享" + (friend == null ? phone : friend.nickName), shopName(s, t) + t.name,
						String.valueOf(sh.count));
				tr.ruleId = t.ruleId;
				tr.ticketAccountId = id;
			}
			return null;
		});

		// ------------------------------------------------------------ invites
		s.actions.put("dlpInviteShopList", r -> {
			Member m = r.me();
			String code = r.need("inviteCode", "请输入邀请码");
			synchronized (s) {
				Member inviter = s.memberByInviteCode(code);
				if (inviter == null)
					throw new Fail("1801", "邀请码不存在");
				if (inviter == m)
					throw new Fail("1802", "不能使用自己的邀请码");
				s.ledger.pendingInvite.put(m.id, inviter.id);
				JsonArray list = new JsonArray();
				for (TicketRule t : inviteOffers(s, m))
					list.add(obj("shopName", shopName(s, t), "name", t.name, "logoName", r.picUrl(t.logo), "ruleId", t.ruleId));
				return obj("shopList", list);
			}
		});
		s.actions.put("dlpInviteMember", r -> {
			Member m = r.me();
			String ruleId = r.need("ruleId", "请选择要领取的券");
			synchronized (s) {
				String inviterId = s.ledger.pendingInvite.get(m.id);
				if (inviterId == null)
					throw new Fail("1803", "请先输入邀请码");
				TicketRule t = null;
				for (TicketRule x : inviteOffers(s, m))
					if (x.ruleId.equals(ruleId))
						t = x;
				if (t == null)
					throw new Fail("1804", "该券已领取或已领完");
				t.stock -= t.inviteGift;
				Ledger.addTickets(m, t.ruleId, t.inviteGift);
				s.ledger.inviteClaims.add(m.id + "/" + t.ruleId);
				if (m.invitedBy == null || m.invitedBy.length() == 0)
					m.invitedBy = inviterId;
				Member inviter = s.member(inviterId);
				Trade tr = s.ledger.addTrade(m, s.ledger.newId("G"), "GIVE", "TICKET",
						"邀请领取" + (inviter == null ? "" : "(" + inviter.nickName + ")"), shopName(s, t) + t.name,
						String.valueOf(t.inviteGift));
				tr.ruleId = t.ruleId;
				tr.ticketAccountId = Ledger.ownAccount(m, t.ruleId);
			}
			return null;
		});
	}

	// ---------------------------------------------------------------- orders

	/** The part of the total that the app asks to pay from the balance (accountAmount), at most the total. */
	private static BigDecimal balancePart(Req r, Member m, BigDecimal total) {
		BigDecimal acc = Ledger.parse(r.s("accountAmount"));
		acc = Ledger.money(acc == null || acc.signum() < 0 ? BigDecimal.ZERO : acc.min(total));
		if (acc.compareTo(m.balance) > 0)
			throw new Fail("100012", "账户余额不足");
		return acc;
	}

	private static Order newOrder(Store s, Member m, String type, String frpId, String requestId) {
		Order o = new Order();
		o.requestId = requestId.length() > 0 ? requestId : s.ledger.newId("R" + System.currentTimeMillis());
		o.bankOrderNo = s.ledger.newId("B" + System.currentTimeMillis());
		o.memberId = m.id;
		o.type = type;
		o.frpId = frpId == null ? "" : frpId;
		o.createTime = Store.now();
		s.ledger.orders.add(o);
		return o;
	}

	/**
	 * Takes the order's balance part now (history line, trade record) and settles the order when
	 * nothing is left to online pay.
	 */
	private static void payFromBalance(Store s, Member m, Order o, String historyType, String desc) {
		if (o.accountAmount.signum() > 0) {
			m.balance = m.balance.subtract(o.accountAmount);
			History h = s.ledger.addHistory(m, historyType, desc, o.accountAmount.negate(), o.requestId);
			if (o.type.equals("TICKET"))
				h.ticketAmount = o.total;
			if (o.type.equals("CARD"))
				h.cardBalance = o.total;
			trade(s, m, o);
		}
		if (o.bankAmount.signum() <= 0)
			settle(s, o, "ACCOUNT");
	}

	/** The order's trade record, written once (trxStatus PAYING until the order is paid). */
	private static Trade trade(Store s, Member m, Order o) {
		if (o.trade != null)
			return o.trade;
		Trade t;
		if (o.type.equals("TICKET")) {
			TicketRule rule = s.ticketRule(o.ruleId);
			t = s.ledger.addTrade(m, o.requestId, "SPONSOR_PURCHASE", "TICKET", "购券", shopName(s, rule) + rule.name,
					Store.money(o.total));
			t.ruleId = o.ruleId;
			t.ticketAccountId = o.accountId;
			t.ticketName = rule.name;
			t.ticketCount = o.count;
			t.shopName = shopName(s, rule);
		} else if (o.type.equals("CONSUMPTION")) {
			Shop shop = s.shop(o.shopNo);
			t = s.ledger.addTrade(m, o.requestId, "SELF_CONSUME", "ACCOUNT", "买单", shop.name, Store.money(o.total));
			t.shopName = shop.name;
			t.fullAmount = o.fullAmount;
			t.realAmount = o.total;
		} else if (o.type.equals("CARD")) {
			Shop shop = s.shop(o.shopNo);
			t = s.ledger.addTrade(m, o.requestId, "FULL_PURCHASE", "CARD", "购卡", shop.name + "储值卡", Store.money(o.total));
			t.shopName = shop.name;
			t.cardId = shop.shopNo;
			t.cardType = "CARD";
		} else {
			t = s.ledger.addTrade(m, o.requestId, "RECHARGE", "ACCOUNT", "充值", "账户充值" + Store.money(o.total) + "元",
					Store.money(o.total));
		}
		t.shopNo = o.shopNo;
		t.trxStatus = o.paid() ? "SUCCESS" : "PAYING";
		o.trade = t;
		return t;
	}

	/** Marks the order paid and does what it buys (once). */
	static void settle(Store s, Order o, String paidBy) {
		if (o.paid())
			return;
		Member m = s.member(o.memberId);
		o.status = "PAID";
		o.paidTime = Store.now();
		o.paidBy = paidBy;
		if (o.type.equals("TICKET")) {
			Ledger.addTickets(m, o.ruleId, o.count);
			s.ledger.addPaid(m, o.ruleId, o.count);
			s.addSpending(m, o.shopNo, o.total);
		} else if (o.type.equals("CONSUMPTION")) {
			s.addSpending(m, o.shopNo, o.total);
		} else if (o.type.equals("CARD")) {
			String key = m.id + "/" + o.shopNo;
			BigDecimal old = s.ledger.shopCards.get(key);
			s.ledger.shopCards.put(key, (old == null ? BigDecimal.ZERO : old).add(o.total));
			s.addSpending(m, o.shopNo, o.total);
		} else if (o.type.equals("RECHARGE")) {
			m.balance = m.balance.add(o.total).add(o.award);
			s.ledger.addHistory(m, "RECHARGE", "账户充值", o.total, o.requestId);
			if (o.award.signum() > 0)
				s.ledger.addHistory(m, "RECHARGE_AWARD", "充值赠送", o.award, o.requestId);
		}
		trade(s, m, o).trxStatus = "SUCCESS";
		System.out.println("[stub-server] order " + o.requestId + " (" + o.bankOrderNo + ") paid by " + paidBy);
	}

	/** dlpCardConsumeCreateOrder: pay a shop by card, the balance first, the rest online. */
	private static Object cardConsume(Store s, Req r) {
		Member m = r.me();
		BigDecimal full = Ledger.parse(r.s("fullAmount"));
		if (full == null || full.signum() <= 0)
			throw new Fail("100012", "请输入消费金额");
		synchronized (s) {
			Shop shop = MemberActions.shop(s, r.need("shopNo", "缺少商户编号"));
			String requestId = r.s("requestId").trim();
			Order old = s.ledger.order(requestId);
			if (old != null) {
				// the app sends an order again after an error: the same order
				if (!old.memberId.equals(m.id) || !old.type.equals("CONSUMPTION"))
					throw new Fail("100012", "订单号重复");
				return obj("requestId", old.requestId, "bankOrderNo", old.bankOrderNo);
			}
			BigDecimal rate = s.discountFor(m, shop).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
			BigDecimal total = Ledger.money(full.multiply(rate));
			BigDecimal sent = Ledger.parse(r.s("amount"));
			if (sent == null || !Ledger.near(sent, total))
				throw new Fail("100012", "订单金额有误(应付" + Store.money(total) + "元),请重新下单");
			BigDecimal acc = balancePart(r, m, total);
			BigDecimal bank = total.subtract(acc);
			BigDecimal sentBank = Ledger.parse(r.s("bankAmount"));
			if (bank.signum() > 0 && (sentBank == null || sentBank.signum() <= 0))
				throw new Fail("100012", "账户余额不足,还需支付" + Store.money(bank) + "元");
			if (acc.signum() > 0 && m.needPswd() && !r.s("password").equals(m.payPassword))
				throw new Fail("100012", "支付密码错误");
			Order o = newOrder(s, m, "CONSUMPTION", r.s("frpId"), requestId);
			o.shopNo = shop.shopNo;
			o.fullAmount = Ledger.money(full);
			o.total = total;
			o.accountAmount = acc;
			o.bankAmount = bank;
			payFromBalance(s, m, o, "CONSUME", shop.name + "消费");
			return obj("requestId", o.requestId, "bankOrderNo", o.bankOrderNo);
		}
	}

	/** purchaseByYJZFDlp: the Yeepay pay page of an order (GET amount=..&requestId=<bankOrderNo or requestId>). */
	private static Object payPage(Store s, Req r) {
		String no = r.s("requestId").trim();
		synchronized (s) {
			Order o = s.ledger.order(no);
			StringBuilder b = new StringBuilder();
			b.append("<html><head><meta charset=\"utf-8\"><title>易宝支付</title></head><body><h3>易宝支付</h3>");
			if (o == null) {
				b.append("<p>订单不存在: ").append(esc(no)).append("</p>");
			} else {
				b.append("<table>");
				row(b, "订单号", o.bankOrderNo);
				row(b, "商品", what(s, o));
				row(b, "订单金额", Store.money(o.total) + "元");
				if (o.accountAmount.signum() > 0)
					row(b, "余额已付", Store.money(o.accountAmount) + "元");
				row(b, "需在线支付", Store.money(o.bankAmount) + "元");
				row(b, "状态", o.paid() ? "已支付" : "等待支付结果");
				b.append("</table>");
			}
			b.append("</body></html>");
			return new Html(b.toString());
		}
	}

	private static String what(Store s, Order o) {
		if (o.type.equals("TICKET")) {
			TicketRule t = s.ticketRule(o.ruleId);
			return shopName(s, t) + t.name + " " + o.count + "张";
		}
		if (o.type.equals("CONSUMPTION"))
			return s.shop(o.shopNo).name + "买单";
		if (o.type.equals("CARD"))
			return s.shop(o.shopNo).name + "储值卡";
		return "账户充值";
	}

	private static void row(StringBuilder b, String k, String v) {
		b.append("<tr><td>").append(k).append("</td><td>").append(esc(v)).append("</td></tr>");
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- tickets

	/** A ticket account as a member sees it. */
	static class Holding {
		Member owner;
		TicketRule rule;
		/** null for the owner's own account */
		Share share;
		int count;
	}

	/** The member's own account or a share made to the member's phone; else Fail. */
	private static Holding holding(Store s, Member m, String accountId) {
		Holding h = new Holding();
		if (accountId.startsWith("S")) {
			Share sh = s.ledger.share(accountId.substring(1));
			if (sh == null || !sh.phone.equals(m.phone))
				throw new Fail("1301", "该券不存在");
			h.share = sh;
			h.owner = s.member(sh.ownerId);
			h.rule = rule(s, sh.ruleId);
			h.count = sh.count;
		} else {
			h.owner = m;
			h.rule = ownRule(s, m, accountId);
			h.count = Ledger.tickets(m, h.rule.ruleId);
		}
		return h;
	}

	/** The rule of an own account "A<memberId>-<ruleId>" of the member; else Fail. */
	private static TicketRule ownRule(Store s, Member m, String accountId) {
		int dash = accountId.indexOf('-');
		if (!accountId.startsWith("A") || dash < 0 || !accountId.substring(1, dash).equals(m.id))
			throw new Fail("1301", "该券不存在");
		return rule(s, accountId.substring(dash + 1));
	}

	private static TicketRule rule(Store s, String ruleId) {
		TicketRule t = s.ticketRule(ruleId.trim());
		if (t == null)
			throw new Fail("1301", "该券不存在");
		return t;
	}

	/** The member's ticket accounts: own ones with tickets or shares, then shares received. */
	private static List<String> accountsOf(Store s, Member m) {
		List<String> ids = new ArrayList<String>();
		for (String ruleId : m.tickets.keySet())
			if (Ledger.tickets(m, ruleId) > 0 && s.ticketRule(ruleId) != null)
				ids.add(Ledger.ownAccount(m, ruleId));
		for (Share sh : s.ledger.shares)
			if (sh.ownerId.equals(m.id) && !ids.contains(Ledger.ownAccount(m, sh.ruleId)))
				ids.add(Ledger.ownAccount(m, sh.ruleId));
		for (Share sh : s.ledger.sharesTo(m.phone))
			ids.add(Ledger.shareAccount(sh));
		return ids;
	}

	private static JsonObject myTicket(Store s, Req r, Member m, String id) {
		Holding h = holding(s, m, id);
		return obj("id", id, "balance", String.valueOf(h.count), "customerName", shopName(s, h.rule), "name", h.rule.name,
				"resource", resource(h), "logoName", r.picUrl(h.rule.logo), "shopList", shopList(s, r, h.rule));
	}

	private static String resource(Holding h) {
		return h.share == null ? "我的券" : "来自" + h.owner.nickName + "的共享";
	}

	/** dlpTicketConsume: use tickets at one of the rule's shops. */
	private static Object ticketConsume(Store s, Req r) {
		Member m = r.me();
		int n = r.i("amount", 0);
		if (n < 1)
			throw new Fail("1001", "请选择使用张数");
		synchronized (s) {
			String requestId = r.s("requestId").trim();
			if (requestId.length() > 0 && s.ledger.trade(m, requestId) != null)
				return null; // the app sends it again after an error: used already
			String id = r.need("ticketAccountId", "缺少券编号");
			Holding h = holding(s, m, id);
			String shopNo = r.need("shopNo", "哆主,请选择店铺!");
			Shop shop = MemberActions.shop(s, shopNo);
			if (!h.rule.shops.contains(shop.shopNo))
				throw new Fail("1310", "该券不能在" + shop.name + "使用");
			if (n > h.count)
				throw new Fail("1311", "券的数量不足,可用" + h.count + "张");
			if (m.needPswd() && !r.s("password").equals(m.payPassword))
				throw new Fail("1312", "支付密码错误");
			if (h.share == null) {
				Ledger.addTickets(m, h.rule.ruleId, -n);
			} else {
				h.share.count -= n;
				if (h.share.count <= 0)
					s.ledger.shares.remove(h.share);
			}
			if (requestId.length() == 0)
				requestId = s.ledger.newId("U");
			Trade t = s.ledger.addTrade(m, requestId, h.share == null ? "SELF_CONSUME" : "FRIEND_CONSUME", "TICKET",
					"用券", shop.name, String.valueOf(n));
			t.shopNo = shop.shopNo;
			t.shopName = shop.name;
			t.ruleId = h.rule.ruleId;
			t.ticketAccountId = id;
			t.ticketName = h.rule.name;
			t.ticketCount = n;
			t.fullAmount = Ledger.money(h.rule.preCost.multiply(new BigDecimal(n)));
		}
		return null;
	}

	private static List<TicketRule> inviteOffers(Store s, Member m) {
		List<TicketRule> list = new ArrayList<TicketRule>();
		for (Shop sh : s.shops)
			for (TicketRule t : sh.ticketRules)
				if (t.inviteGift > 0 && t.stock >= t.inviteGift && !s.ledger.inviteClaims.contains(m.id + "/" + t.ruleId))
					list.add(t);
		return list;
	}

	// ---------------------------------------------------------------- JSON

	private static Trade trade(Store s, Member m, Req r) {
		Trade t = s.ledger.trade(m, r.need("requestId", "缺少交易编号"));
		if (t == null)
			throw new Fail("1601", "交易记录不存在");
		return t;
	}

	/** A trade record as Record reads it. */
	static JsonObject tradeJson(Trade t) {
		return obj("tradeType", t.tradeType, "productType", t.productType, "trxStatus", t.trxStatus,
				"createTime", t.createTime, "tradeTypeDesc", t.tradeTypeDesc, "cardTypeDesc", "", "cardType", t.cardType,
				"name", t.name, "amount", t.amount, "cardStatus", "", "ticketTypeStrDesc", "", "ticketType", "",
				"ticketStatus", "", "cardId", t.cardId, "requestId", t.requestId, "shopNo", t.shopNo,
				"ticketAccountId", t.ticketAccountId, "ruleId", t.ruleId);
	}

	/** A trade as UseSuccess reads it. */
	private static JsonObject useSuccess(Store s, Trade t) {
		boolean tickets = t.productType.equals("TICKET");
		BigDecimal full = tickets ? t.fullAmount : t.fullAmount.signum() > 0 ? t.fullAmount : parseOr0(t.amount);
		BigDecimal real = tickets ? BigDecimal.ZERO : t.realAmount.signum() > 0 ? t.realAmount : parseOr0(t.amount);
		if (t.tradeType.equals("SPONSOR_PURCHASE"))
			full = real = parseOr0(t.amount);
		BigDecimal rp = t.redPacket == null ? BigDecimal.ZERO : t.redPacket;
		return obj("amount", Store.money(full), "requestId", t.requestId, "shopName", t.shopName.length() > 0 ? t.shopName : t.name,
				"trxTime", t.createTime, "saved", Store.money(full.subtract(real)), "realAmount", Store.money(real),
				"productType", t.productType, "ticketName", t.ticketName,
				"ticketAmount", t.ticketCount > 0 ? String.valueOf(t.ticketCount) : "",
				"rpGot", String.valueOf(rp.signum() > 0), "rpAmount", Store.money(rp));
	}

	private static BigDecimal parseOr0(String v) {
		BigDecimal d = Ledger.parse(v);
		return d == null ? BigDecimal.ZERO : d;
	}

	private static JsonObject friend(Req r, Member m, String phone, int count) {
		return obj("id", m == null ? "" : m.id, "nickName", m == null ? "" : m.nickName, "mobile", phone,
				"headUrl", m == null ? "" : r.picUrl(m.headPic()), "balance", String.valueOf(count));
	}

	private static List<Shop> shopsOf(Store s, TicketRule t) {
		List<Shop> list = new ArrayList<Shop>();
		for (String no : t.shops) {
			Shop shop = s.shop(no);
			if (shop != null)
				list.add(shop);
		}
		return list;
	}

	/** The rule's shops as Shop (the app's bean) reads them. */
	private static JsonArray shopList(Store s, Req r, TicketRule t) {
		JsonArray list = new JsonArray();
		for (Shop shop : shopsOf(s, t))
			list.add(obj("shopName", shop.name, "address", shop.address, "distance", distance(r, shop),
					"logoName", r.picUrl(shop.logo), "phone", shop.phone, "shopNo", shop.shopNo, "discount", rate(shop)));
		return list;
	}

	private static String distance(Req r, Shop shop) {
		return Store.distanceText(Store.metres(r.lat(), r.lng(), shop.lat, shop.lng));
	}

	/** The card discount as the rate paid: 8.5 → "0.85". */
	private static String rate(Shop shop) {
		return shop.discount.divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String shopName(Store s, TicketRule t) {
		Shop shop = s.shop(t.shopNo);
		return shop == null ? "" : shop.name;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String maskCard(String card) {
		return card.length() > 8 ? card.substring(0, 4) + "****" + tail(card) : card;
	}

	private static String tail(String card) {
		return card.length() > 4 ? card.substring(card.length() - 4) : card;
	}
}
