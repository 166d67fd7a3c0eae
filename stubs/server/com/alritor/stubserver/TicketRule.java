// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A ticket on sale: price (saleCost) and face value (preCost). */
public class TicketRule {
	public String ruleId;
	public String name = "";
	/** picture name under /pic/ */
	public String logo = "";
	public String shopNo = "";
	public BigDecimal saleCost = BigDecimal.ZERO;
	public BigDecimal preCost = BigDecimal.ZERO;
	public String explanation = "";
	/** tickets left on sale (the most one purchase may take) */
	public int stock = 10;
	/** tickets a member may claim once through a friend's invite code (dlpInviteShopList; 0: not offered) */
	public int inviteGift;
	/** other shops where the ticket can be used */
	public List<String> shops = new ArrayList<String>();
}
