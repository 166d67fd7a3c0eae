/*
 * A callback with one method that receives an integer step from its caller.
 */
package com.alritor.mobile.util;

public interface KeyBoardCallBack {
  void callBack(int step);

}
