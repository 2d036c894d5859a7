package com.fentavo.zjsxwremotevideo.constant;

import android.util.SparseArray;

import com.wh2007.include.WHError;

/**
 * Text shown to the user for the conference SDK's result codes (WHError).
 */
public class ErrorMsg {

    private static final SparseArray<String> DESC = new SparseArray<>();

    static {
        DESC.put(WHError.errUnknownError, "未知错误");
        DESC.put(WHError.errSuccess, "成功");
        DESC.put(WHError.errNoNetwork, "当前无可用网络");
        DESC.put(WHError.errDisconnect, "网络连接已断开");
        DESC.put(WHError.errReconnecting, "正在尝试重新连接");
        DESC.put(-4522, "连接会议服务器失败");
        DESC.put(-4527, "会议服务器无响应");
        DESC.put(-4532, "会议服务器已断开连接");
        DESC.put(WHError.errNeedJoinRoom, "需要先加入房间");
        DESC.put(WHError.errRoomPwdError, "房间密码错误");
        DESC.put(WHError.errRoomLocked, "房间已锁定");
        DESC.put(WHError.errWaiting, "正在等待进入房间");
        DESC.put(WHError.errRoomID, "房间号错误");
        DESC.put(WHError.errRoomNotFound, "房间不存在");
        DESC.put(WHError.errRoomHasBeenDeleted, "房间已被删除");
        DESC.put(WHError.errReachMaxSize, "房间人数已满");
        DESC.put(WHError.errSpekerMaxSize, "发言人数已达上限");
        DESC.put(WHError.errExpire, "会议已过期");
        DESC.put(WHError.errEnterpriseExpired, "企业已过期");
        DESC.put(WHError.errAccountIsDisabled, "账号已被禁用");
        DESC.put(WHError.errAccountHasDeleted, "账号已被删除");
        DESC.put(WHError.errAuthnoresponse, "身份验证没有响应");
        DESC.put(WHError.errDataexception, "数据异常");
        DESC.put(WHError.errKickoutbyanother, "账号在其他地方登录");
        DESC.put(WHError.errKickoutByAdmin, "被管理员请出房间");
        DESC.put(WHError.errTimeout, "操作超时");
        DESC.put(WHError.errNotconnected, "未连接会议服务器");
        DESC.put(WHError.errParamerror, "参数错误");
        DESC.put(WHError.errPdulenerror, "网络数据包错误");
        DESC.put(WHError.errFailed, "操作失败");
        DESC.put(WHError.errNoPrivilege, "没有权限");
    }

    public static String getErrorDesc(int code) {
        String desc = DESC.get((short) code);
        return desc != null ? desc : "操作失败(" + (short) code + ")";
    }
}
