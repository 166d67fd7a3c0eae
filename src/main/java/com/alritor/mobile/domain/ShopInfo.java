package com.alritor.mobile.domain;

import java.io.Serializable;

/**
 * Element of EventsList.shopInfoList; no member is used.
 */
public class ShopInfo implements Serializable {
}
