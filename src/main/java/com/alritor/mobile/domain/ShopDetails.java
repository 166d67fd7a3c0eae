/*
 * Serializable holder for one shop's detail data: fourteen text fields, three float discounts and
 * two lists, one of ShopTicket and one of LimitedDiscounts. Only the implicit no-argument
 * constructor exists, so every value is set through a setter after creation. No field is derived
 * from another.
 */
package com.alritor.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class ShopDetails implements Serializable{

	    /**
	     * Text fields start as empty strings, so a getter returns "" rather than null until a
	     * setter stores something else.
	     */
	    private String distance="";
		private String introduceAdress="";
		private String title="";
		private String address="";
		private String logo="";
		private String phone="";
		private String otherShopNumber="";
		/**
		 * isFavorite and isTimeLimited, like hasCard and hasTicket below, are kept as strings.
		 * Callers compare text, and no value is checked when it is set.
		 */
		private String isFavorite="";
		private String isTimeLimited="";
		private String name="";
		private String msg="";
		private String hasCard="";
		private String hasTicket="";
		/**
		 * consumerDiscount is text while the three discounts below are floats, and no conversion
		 * links them.
		 */
		private String consumerDiscount="";
		
		

		/**
		 * The float discounts start at 0, which callers cannot tell apart from a discount that was
		 * set to 0.
		 */
		private float discount=0F;
		private float timeLimitedDiscount=0F;
		private float organizationDiscount=0F;
		
		/**
		 * Both lists have no default and stay null until their setters run, so code that iterates
		 * them needs a null check.
		 */
		private List<ShopTicket> tickets;
		private List<LimitedDiscounts> timeLimitedDiscounts;

		
		
		public String getMsg() {
			return msg;
		}


		public void setMsg(String msg) {
			this.msg = msg;
		}


		public String getDistance() {
			return distance;
		}



		public void setDistance(String distance) {
			this.distance = distance;
		}



		public String getIntroduceAdress() {
			return introduceAdress;
		}



		public void setIntroduceAdress(String introduceAdress) {
			this.introduceAdress = introduceAdress;
		}



		public String getTitle() {
			return title;
		}



		public void setTitle(String title) {
			this.title = title;
		}



		public String getAddress() {
			return address;
		}



		public void setAddress(String address) {
			this.address = address;
		}



		public String getLogo() {
			return logo;
		}



		public void setLogo(String logo) {
			this.logo = logo;
		}



		public String getPhone() {
			return phone;
		}



		public void setPhone(String phone) {
			this.phone = phone;
		}



		public String getOtherShopNumber() {
			return otherShopNumber;
		}



		public void setOtherShopNumber(String otherShopNumber) {
			this.otherShopNumber = otherShopNumber;
		}



		public String getIsFavorite() {
			return isFavorite;
		}



		public void setIsFavorite(String isFavorite) {
			this.isFavorite = isFavorite;
		}



		public String getIsTimeLimited() {
			return isTimeLimited;
		}



		public void setIsTimeLimited(String isTimeLimited) {
			this.isTimeLimited = isTimeLimited;
		}



		public float getDiscount() {
			return discount;
		}



		public void setDiscount(float discount) {
			this.discount = discount;
		}



		public float getTimeLimitedDiscount() {
			return timeLimitedDiscount;
		}



		public void setTimeLimitedDiscount(float timeLimitedDiscount) {
			this.timeLimitedDiscount = timeLimitedDiscount;
		}



		public float getOrganizationDiscount() {
			return organizationDiscount;
		}



		public void setOrganizationDiscount(float organizationDiscount) {
			this.organizationDiscount = organizationDiscount;
		}



		public List<ShopTicket> getTickets() {
			return tickets;
		}



		/**
		 * Stores the caller's list itself, not a copy.
		 */
		public void setTickets(List<ShopTicket> tickets) {
			this.tickets = tickets;
		}



		public List<LimitedDiscounts> getTimeLimitedDiscounts() {
			return timeLimitedDiscounts;
		}



		public void setTimeLimitedDiscounts(
				List<LimitedDiscounts> timeLimitedDiscounts) {
			this.timeLimitedDiscounts = timeLimitedDiscounts;
		}



		public String getName() {
			return name;
		}



		public void setName(String name) {
			this.name = name;
		}


		public String getHasCard() {
			return hasCard;
		}


		public void setHasCard(String hasCard) {
			this.hasCard = hasCard;
		}


		public String getHasTicket() {
			return hasTicket;
		}


		public void setHasTicket(String hasTicket) {
			this.hasTicket = hasTicket;
		}


		public String getConsumerDiscount() {
			return consumerDiscount;
		}


		public void setConsumerDiscount(String consumerDiscount) {
			this.consumerDiscount = consumerDiscount;
		}

		
}
