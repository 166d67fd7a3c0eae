/*
 * Holds one voucher entry's rule id as text, empty by default and readable through its getter.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;

/**
 * One entry of queryAccountBalanceAndVouchers.action "ticketsDetail".
 */
public class TicketCount implements Serializable {

	private String ruleId = "";

	public String getRuleId() {
		return ruleId;
	}
}
