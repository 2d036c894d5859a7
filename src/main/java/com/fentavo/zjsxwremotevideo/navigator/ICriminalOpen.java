/*
 * Declares two success and failure callback pairs. The first returns a CreateRoomInfoBean and the
 * second returns a RoomNumberBean.
 */
package com.fentavo.zjsxwremotevideo.navigator;

import com.fentavo.zjsxwremotevideo.bean.CreateRoomInfoBean;
import com.fentavo.zjsxwremotevideo.bean.RoomNumberBean;

public interface ICriminalOpen {
  void onSuccess(CreateRoomInfoBean bean);
  void onFailed(String message);
  void onRoomSuccess(RoomNumberBean numberBean);
  void onRoomFailed(String message);
}
