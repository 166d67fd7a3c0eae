/*
 * Keeps a MyTicket list and a ShopTicket list separately and builds one combined Object list from
 * them on request. Each list can be swapped by its setter or extended with the entries of another
 * instance.
 */
package com.alritor.mobile.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 多口袋手机客户端
 * @ClassName: ShopTicketList
 * @description: 店铺优惠券总list
 */
public class ShopTicketList {

	/**
	 * Rebuilt on every getObjectList call, so it shows the two source lists only as they were at
	 * the last call.
	 */
	private List<Object> objectList=new ArrayList<Object>();//合并后供listview使用的list
	private List<ShopTicket> shopTicketList=new ArrayList<ShopTicket>();
	private List<MyTicket> myTicketList=new ArrayList<MyTicket>();
	
	//先放我的优惠券，再放店铺优惠券
	public List<Object> getObjectList(){
		// Clearing first stops repeated calls from stacking duplicate entries. The same list
		// object is returned each time, so a reference held by a caller changes on the next call.
		objectList.clear();
		objectList.addAll(myTicketList);
		objectList.addAll(shopTicketList);
		return objectList;
	}

	public List<ShopTicket> getShopTicketList() {
		return shopTicketList;
	}

	public void setShopTicketList(List<ShopTicket> shopTicketList) {
		this.shopTicketList = shopTicketList;
	}

	public List<MyTicket> getMyTicketList() {
		return myTicketList;
	}

	public void setMyTicketList(List<MyTicket> myTicketList) {
		this.myTicketList = myTicketList;
	}
	
	/**
	 * Appends both of the other instance's lists to this one's, keeping their order and leaving
	 * the other unchanged. Entries already present are added again, not merged.
	 */
	public void addShopTicketList(ShopTicketList shopTicketList){
		myTicketList.addAll(shopTicketList.getMyTicketList());
		this.shopTicketList.addAll(shopTicketList.getShopTicketList());
	}
	
	
}
