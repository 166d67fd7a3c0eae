package com.alritor.mobile.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Built by RequestActivityPorvider from queryAccountBalanceAndVouchers.action and cached with
 * FileHelper, so it and its TicketCount list are serializable. ticketsDetail keeps the raw text of
 * the reply's ticketsDetail; ticketCountList is the parsed list (null when the reply has none).
 */
public class AccountBalanceAndVouchers implements Serializable {

	private String balance = "";
	private String ticketBlance = "";
	private String name = "";
	private String type = "";
	private String status = "";
	private String ticketsDetail = "";
	private List<TicketCount> ticketCountList;

	public AccountBalanceAndVouchers(String balance, String ticketBlance, String name,
			String type, String status, String ticketsDetailRaw,
			List<TicketCount> ticketCountList) {
		super();
		this.balance = balance;
		this.ticketBlance = ticketBlance;
		this.name = name;
		this.type = type;
		this.status = status;
		this.ticketsDetail = ticketsDetailRaw;
		this.ticketCountList = ticketCountList;
	}

	public String getBalance() {
		return balance;
	}

	public String getTicketBlance() {
		return ticketBlance;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public List<TicketCount> getTicketCountList() {
		return ticketCountList;
	}
}
