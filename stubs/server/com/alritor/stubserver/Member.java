// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A member of the wallet. */
public class Member {
	public String id;
	public String phone = "";
	public String nickName = "";
	/** WEIXIN, QQ or SINA */
	public String memberFrom = "";
	public String platformUid = "";
	/** head pictures: names under /pic/ (Req.picUrl makes the URL); big and small at the same index */
	public List<String> bigHeads = new ArrayList<String>();
	public List<String> smallHeads = new ArrayList<String>();
	public BigDecimal balance = BigDecimal.ZERO;
	/** null: payment password off; else as the app sends it (MD5 text) */
	public String payPassword;
	/** the last payment password set, kept while it is off (null: never set) */
	public String payPasswordSet;
	public String inviteCode = "";
	/** the member who invited this one (id) or null */
	public String invitedBy;
	/** what the inviter earned through this member */
	public BigDecimal inviteReward = BigDecimal.ZERO;
	public String organizationCode = "";
	/** INIT (applied, under review), CANCEL, BUILD (joined) or "" */
	public String organizationStatus = "";
	/** identity photo of an organisation application (pic name) */
	public String identityPic = "";
	/** ticket rule id → count */
	public Map<String, Integer> tickets = new LinkedHashMap<String, Integer>();
	/** shop numbers followed */
	public Set<String> subscribed = new LinkedHashSet<String>();
	public String createTime = "";
	/** the last position the member's app sent (0: unknown) */
	public double lat;
	public double lng;

	public int ticketCount() {
		int n = 0;
		for (Integer c : tickets.values())
			n += c == null ? 0 : c;
		return n;
	}

	/** the first head picture's name, or "" */
	public String headPic() {
		return bigHeads.isEmpty() ? "" : bigHeads.get(0);
	}

	public boolean needPswd() {
		return payPassword != null;
	}

	public boolean pswdSetted() {
		return payPasswordSet != null || payPassword != null;
	}

	/** the phone with its middle hidden: 138****0001 */
	public String maskedPhone() {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}
}
