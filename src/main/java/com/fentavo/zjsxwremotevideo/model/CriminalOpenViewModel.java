/*
 * Requests the data for opening a room, and separately a room number, reporting both to one
 * ICriminalOpen listener set by setiCriminalOpen. The two calls are independent and asynchronous,
 * and each uses its own pair of listener methods. Null results and empty error texts are dropped,
 * as are results that arrive while no listener is set.
 */
package com.fentavo.zjsxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.zjsxwremotevideo.bean.CreateRoomInfoBean;
import com.fentavo.zjsxwremotevideo.bean.RoomNumberBean;
import com.fentavo.zjsxwremotevideo.navigator.ICriminalOpen;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.zjsxwremotevideo.network.Param.CriminalOpenParam;

public class CriminalOpenViewModel {
    private ICriminalOpen iCriminalOpen;

    public void setiCriminalOpen(ICriminalOpen iCriminalOpen) {
        this.iCriminalOpen = iCriminalOpen;
    }

    /**
     * The CriminalOpenParam is passed on as is. A non-null CreateRoomInfoBean goes to onSuccess,
     * and non-empty error text goes to onFailed.
     */
    public void getCreateRoomInfo(CriminalOpenParam criminalOpenParam){
        CommonNetWorkManager.criminalOpen(criminalOpenParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<CreateRoomInfoBean>() {
            @Override
            public void onSuccess(CreateRoomInfoBean createRoomInfoBean) {
                if (createRoomInfoBean != null &&iCriminalOpen !=null){
                    iCriminalOpen.onSuccess(createRoomInfoBean);
                }
            }

            @Override
            public void onError(String error) {
               if (!TextUtils.isEmpty(error)&& iCriminalOpen != null){
                   iCriminalOpen.onFailed(error);
               }
            }
        });
    }
    /**
     * Looks the room number up by the given code and reports through onRoomSuccess or
     * onRoomFailed, so its results never mix with those of getCreateRoomInfo.
     */
    public void getRoomNumber(String ardmcode) {
        CommonNetWorkManager.RoomNumber(ardmcode,new CommonNetWorkManager.ICommonNetWorkManagerCallBack<RoomNumberBean>() {
            @Override
            public void onSuccess(RoomNumberBean roombean) {
                if (roombean != null &&iCriminalOpen !=null){
                    iCriminalOpen.onRoomSuccess(roombean);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)&& iCriminalOpen != null){
                    iCriminalOpen.onRoomFailed(error);
                }
            }
        });
    }


}
