// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A shop with its card. */
public class Shop {
	public String shopNo;
	public String name = "";
	/** "card" (pay by card) or "ticket" (tickets only) */
	public String shopType = "card";
	public String logo = "";
	public String address = "";
	public String phone = "";
	/** the intro page's text (served at /page/shop/<shopNo>) and its title */
	public String intro = "";
	public String title = "";
	/** a short notice shown on the shop's page */
	public String msg = "";
	/** branches of one brand share it */
	public String brand = "";
	public double lat;
	public double lng;
	/** card discount, e.g. 8.5 (85 %) */
	public BigDecimal discount = BigDecimal.TEN;
	/** organisation discount for members of an organisation the shop belongs to (0: none) */
	public BigDecimal organizationDiscount = BigDecimal.ZERO;
	/** organisation codes that the shop belongs to */
	public List<String> organizations = new ArrayList<String>();
	public List<TicketRule> ticketRules = new ArrayList<TicketRule>();
	public List<LimitedDiscount> limitedDiscounts = new ArrayList<LimitedDiscount>();
}
