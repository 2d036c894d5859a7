/*
 * Holds the server endpoint strings. A base address is read from a system property, or the
 * built-in default is used when the property is unset. NEW_MAIN_URL appends a fixed prefix to that
 * base, and almost every endpoint appends its own path to NEW_MAIN_URL. The protected fields are
 * reachable only from this package and from subclasses. FIND_LIST_DETAIL, YzZp and RLJC are
 * public.
 */
package com.fentavo.zjsxwremotevideo.network;

/**
 * Endpoint URLs. Every derived value is computed once when the class loads, so assigning COMMON_IP
 * later moves none of them. TOMCAT_CHECK_VERSION is absolute and does not depend on COMMON_IP.
 * The settings backend.url, backend.ws and backend.update (system properties) replace the built-in addresses.
 */
public class CommonNetWorkConfig {

    /**
     * This field is read from backend.ws. It is public and not final, but no other value in this
     * class is built from it.
     */
    public static  String WS_COMMON_IP = System.getProperty("backend.ws", "wss://203.0.113.20:80");
    /**
     * 上线地址
     */ public static final String COMMON_BUG = "https://remote-video.example";
    /**
     * This field is public and not final. Its value is read once from backend.url and falls back
     * to COMMON_BUG. COMMON_BUG is a compile-time constant, so it is already set when this line
     * runs. A value ending in a slash produces a double slash in every derived URL, because
     * NEW_MAIN_URL appends a path that starts with a slash.
     */
    public static  String COMMON_IP = System.getProperty("backend.url", COMMON_BUG);
    public static  String COMMON_IPs = "http:// ";


    /**
     * 线上版本更新地址!!!
     */
    protected static final String TOMCAT_CHECK_VERSION = System.getProperty("backend.update", "https://203.0.113.10:81/updateinfo.xml");

    /**
     * This line must stay below COMMON_IP, because static fields initialize in source order.
     * COMMON_IP is not final, so this concatenation runs at class load rather than at compile
     * time. For example, with backend.url set to a base B, APPOINT_LOG becomes B +
     * "/remote/a/phone/app/phoneApplySearchResultData1". BANNER_LIST skips this prefix and uses B
     * + "/remote/app/...". FIND_LIST_DETAIL ends in "?id=", so an appended id of 42 gives
     * "...findById?id=42".
     */
    protected static final String NEW_MAIN_URL = CommonNetWorkConfig.COMMON_IP + "/remote/a/";
    protected static final String NEW_MAIN_URLs = CommonNetWorkConfig.COMMON_IPs + "/remote/a/";
    //1.我的申请
    protected static final String APPOINT_LOG = NEW_MAIN_URL + "phone/app/phoneApplySearchResultData1";

    //1.1我的申请的详情
    protected static final String APPOINT_LOG_DETAIL = NEW_MAIN_URL + "phone/app/phoneApplySearchResultDetailData";

    //1.1.1我的申请-取消预约
    protected static final String CANCEL = NEW_MAIN_URL + "phone/app/cancelApproval";

    //2.1.罪犯登录
    protected static final String Criminal_Login_USER = NEW_MAIN_URL + "phone/app/criminalLogin";
    //2.2.罪犯主动登录
    protected static final String SUP_Criminal_Login_USER = NEW_MAIN_URL + "phone/app/superCriminalLogin";
    //2.3.家属登录!!!
    protected static final String FAMILY_Login_USER = NEW_MAIN_URL + "phone/app/familyLogin";
    //2.4监狱云获取房间号
    protected static final String CRIMINAL_ROOM_NUMBER = NEW_MAIN_URL + "phone/app/meetCount";
    //2.5服务器创建会议
    protected static final String CRIMINAL_SPONSOR_MEET = NEW_MAIN_URL + "phone/app/sponsorMeet";
    //2.5.1退出会议
    protected static final String QUIT_MEET = NEW_MAIN_URL + "phone/app/quitMeet";
    //微信获取支付信息
    protected static final String PAY_WX_INFO = NEW_MAIN_URL + "wechat/wechatPay";


    //3.1.家属注册!!!
    protected static final String FAMILY_REGISTER = NEW_MAIN_URL + "phone/app/family/register";
    //3.6家属个人资料
    protected static final String FAMILY_PERSONAL = NEW_MAIN_URL + "phone/app/family/familyUpdate";
    //3.2.1 家属修改密码
    protected static final String FAMILY_UPDATE_PWD = NEW_MAIN_URL + "phone/app/family/updatePwd";
    //3.2.2家属忘记密码
    protected static final String FAMILY_RESET_PWD = NEW_MAIN_URL + "phone/app/family/resetPwd";
    /*通知罪犯进入会议*/
    protected static final String FAMILY_ENTER_ROOM = NEW_MAIN_URL + "phone/app/familyEnterRoom";
    /*罪犯进入房间*/
    protected static final String CRI_ENTER_ROOM = NEW_MAIN_URL + "phone/app/userEnterRoom";
    //3.2.3监管云修改密码
    protected static final String CRIMINAL_UPDATE_PWD = NEW_MAIN_URL + "phone/app/criminal/updatePwd";
    //3.2.4获取验证码
    protected static final String CODE_UP = NEW_MAIN_URL + "phone/app/family/getPhoneCode";
    //3.3.1家属预约
    protected static final String FAMILY_APPOINT = NEW_MAIN_URL + "phone/app/addApproval";
    //3.3.2罪犯预约!!!
    protected static final String CRI_APPOINT = NEW_MAIN_URL + "phone/app/addApprovalForUser";
    //3.4.1关系列表!!!
    protected static final String RELATION_LIST = NEW_MAIN_URL + "phone/app/findCompanyList";
    //3.4.2关系列表删除!!!
    protected static final String RELATION_DELETE = NEW_MAIN_URL + "phone/app/updatedelFlagById";
    //3.4.3关系列表添加!!!
    protected static final String RELATION_ADD = NEW_MAIN_URL + "phone/app/addCopmany";
    //3.5家属时段预约
    protected static final String TIME_LONG = NEW_MAIN_URL + "phone/app/list";
    //4.2监管云退出房间!!!
    protected static final String CRI_OVER_ROOM = NEW_MAIN_URL + "phone/app/quitMeetWaitingFamilyEnter";
    //4.1家属退出房间!!!
    protected static final String FAMILY_OVER_ROOM = NEW_MAIN_URL + "phone/app/familyQquitMeetAfterReceivingNotice";
    //获取支付宝支付信息!!!
    protected static final String PAY_INFO = NEW_MAIN_URL + "phone/pay/startzfb";
    //获取支付宝支付订单查询!!!
    protected static final String PAY_STATE = NEW_MAIN_URL + "phone/pay/makeOrder";
    //获取查询信息
    protected static final String QUERY_SEARCH = NEW_MAIN_URL + "phone/pay/findmoney";
    //获取页面充值信息
    protected static final String GET_MONEY = NEW_MAIN_URL + "phone/company/Money";
    //提交参会者信息: 提交参会人信息
    protected static final String JOIN_MEETING = NEW_MAIN_URL + "phone/app/login";
    /*退款接口 */
    protected static final String BACK_MONEY = NEW_MAIN_URL + "remote/pay/back";
    /*获取关系列表的数据*/
    protected static final String RELATION_LIST_INFO = NEW_MAIN_URL + "phone/app/relationlist";
    /*获取是否在线*/
    protected static final String FAMILY_IS_ENTER = NEW_MAIN_URL + "phone/app/familyonlineflag";
    
    /**
     * 绑定用户模块!!!
     */
    //搜索监狱人员信息
    protected static final String SEARCH_CRI_INFO = NEW_MAIN_URL + "phone/app/findCrude";
    //绑定罪犯 提交绑定接口
    protected static final String BINDING_CRI = NEW_MAIN_URL + "phone/app/bind";

    //绑定列表 获取绑定列表
    protected static final String GET_BINDING_CRI_LIST = NEW_MAIN_URL + "phone/app/findCrudeList";
    /*罪犯通知家属是否在线*/
    protected static final String CRI_FAMILY_IS_ENTER = NEW_MAIN_URL + "phone/app/crimefindfamilyonlineflag";
    /*罪犯结束会议接口*/
    protected static final String CRI_OVER_MEET = NEW_MAIN_URL + "phone/app/familyOverRoom";
   /*公用接口 */
    protected static final String FIND_LIST = NEW_MAIN_URL + "phone/app/findList";
    //轮播图数据
    protected static final String BANNER_LIST = CommonNetWorkConfig.COMMON_IP + "/remote/app/slideshow/data";
    //详情  id为传入的id
    public static final String FIND_LIST_DETAIL = NEW_MAIN_URL + "phone/app/findById?id=";

    //时段清算
    protected static final String CLEARING = NEW_MAIN_URL + "phone/app/clearing";

    //检查图片审核状态
    public static final String YzZp = NEW_MAIN_URL + "phone/app/checkImageState";
    //人脸检测 服务器
    public static final String RLJC = NEW_MAIN_URL + "face/detection/image";


    //传输会议开始图片
    protected static final String TRANSMIT_PHOTO = NEW_MAIN_URL + "phone/app/meet/family/face_detection";
    /**
     * This differs from TRANSMIT_PHOTO only by the "_remote" suffix on the last path segment. Both
     * resolve under NEW_MAIN_URL.
     */
    protected static final String TRANSMIT_PHOTO_REMOTE = NEW_MAIN_URL + "phone/app/meet/family/face_detection_remote";
    //获取会议时间
    protected static final String MEETTIME=NEW_MAIN_URL+"phone/app/meetTime";
}
