/*
 * A static catalogue of asynchronous HTTP calls for the remote-visit client: registration and
 * login, appointments, meeting rooms, relatives, payments, notices and face-photo upload. Each
 * method builds an OkGo GET or POST against a URL constant inherited from CommonNetWorkConfig,
 * adds form fields or files and, for most calls, a "token" header read from XwVideoApp.token when
 * the request is built. The body is parsed into a bean with LoganSquare or Gson, and the result
 * goes to one of two callback interfaces. Success is decided per call by isSuccess(), an error
 * code other than "401", or a code value. Token-bearing calls send whatever token XwVideoApp holds
 * at that moment.
 */
package com.fentavo.zjsxwremotevideo.network;

import android.text.TextUtils;
import android.util.Log;

import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.BannerListBean;
import com.fentavo.zjsxwremotevideo.bean.BaseCodeInfoBean;
import com.fentavo.zjsxwremotevideo.bean.BaseInfoBean;
import com.fentavo.zjsxwremotevideo.bean.BindingCrInfoBean;
import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;
import com.fentavo.zjsxwremotevideo.bean.CreateRoomInfoBean;
import com.fentavo.zjsxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.zjsxwremotevideo.bean.FamilyEnterBean;
import com.fentavo.zjsxwremotevideo.bean.FamilyRelationBean;
import com.fentavo.zjsxwremotevideo.bean.GetFamilyIsEnter;
import com.fentavo.zjsxwremotevideo.bean.GetMoneyBean;
import com.fentavo.zjsxwremotevideo.bean.MeetingBean;
import com.fentavo.zjsxwremotevideo.bean.NoticeDetailBean;
import com.fentavo.zjsxwremotevideo.bean.NoticeListBean;
import com.fentavo.zjsxwremotevideo.bean.OrderWeChatPayResponse;
import com.fentavo.zjsxwremotevideo.bean.PayInfoBean;
import com.fentavo.zjsxwremotevideo.bean.PayStateBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.bean.QueryDetailBean;
import com.fentavo.zjsxwremotevideo.bean.QueryInfoBean;
import com.fentavo.zjsxwremotevideo.bean.QuitMeetBean;
import com.fentavo.zjsxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.zjsxwremotevideo.bean.RefundBean;
import com.fentavo.zjsxwremotevideo.bean.RelationBean;
import com.fentavo.zjsxwremotevideo.bean.RelationInfoBean;
import com.fentavo.zjsxwremotevideo.bean.RelationListBean;
import com.fentavo.zjsxwremotevideo.bean.RoomNumberBean;
import com.fentavo.zjsxwremotevideo.bean.SearchCriInfoBean;
import com.fentavo.zjsxwremotevideo.bean.TimeLongBean;
import com.fentavo.zjsxwremotevideo.bean.UpdatePhotoBean;
import com.fentavo.zjsxwremotevideo.network.Param.AddRelationParam;
import com.fentavo.zjsxwremotevideo.network.base.BaseParam;
import com.fentavo.zjsxwremotevideo.utils.CodeUtil;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommonNetWorkManager extends CommonNetWorkConfig {


    /**
     * Holds the unqualified class name, for use as a log tag.
     */
    private static final String TAG = CommonNetWorkManager.class.getSimpleName();


    /**
     * Single-value result channel used by most requests here; a request tagged with the callback
     * object can be cancelled through OkGo by that same tag.
     */
    public interface ICommonNetWorkManagerCallBack<T> {

        /**
         * Receives the parsed bean, or a value taken from it, once the method's own success test
         * passes.
         */
        void onSuccess(T var);

        /**
         * Receives readable text: the server's message, a fixed local message, an exception's
         * toString(), or the shared network-failure text.
         */
        void onError(String msg);

    }

    /**
     * Two-value variant of the callback, used where a status string or flag must travel with the
     * value.
     */
    public interface ICommonNetWorkManagerCallBacks<T> {

        /**
         * The second argument's meaning depends on the caller: apply sends "1" or "2" as a flag,
         * getMoney a status text, searchCriInfo the server message.
         */
        void onSuccess(T var, String msg);

        /**
         * Receives parse-failure text or the fixed network-failure message; apply and getMoney
         * report a "401" result through onSuccess instead.
         */
        void onError(String msg);

    }
    //注册
    public static void postRegister(final List<File> files, BaseParam param, final ICommonNetWorkManagerCallBack<PersonInfoBean> callBack) {
        // Multipart POST that sends the form fields plus three images taken by position: index 0
        // is the person photo, 1 the ID front and 2 the ID back. A list with fewer than three
        // entries throws IndexOutOfBoundsException here, before any request starts.
        PostRequest<String> post1 = OkGo.
                <String>post(FAMILY_REGISTER).isMultipart(true)
                .tag(callBack).params(param.getParams())
                .params("personPhotoImage", files.get(0)).
                        params("idPhotoImage", files.get(1)).params("idPhotoContraryImage", files.get(2));
        // execute() is asynchronous, so this method returns at once and the outcome arrives only
        // through the callback.
        post1.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A missing body is reported as an error, so the parse below never receives null.
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                PersonInfoBean bean = null;
                try {
                    // LoganSquare maps the JSON body onto PersonInfoBean. A malformed body raises
                    // IOException, which ends in onError carrying the exception text.
                    bean = LoganSquare.parse(response.body(), PersonInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // The bean's own success flag, not the HTTP status, decides the outcome. On
                // failure the caller gets the server's msg text.
                if (bean.isSuccess()) {
                    callBack.onSuccess(bean);
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // super.onError keeps OkGo's default handling. The caller then gets the fixed
                // network-failure message whatever the cause, whether a timeout, an unreachable
                // host or an HTTP error status.
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }
    //个人信息
    public static void personal(final List<File> files, BaseParam param, final ICommonNetWorkManagerCallBack<PersonInfoBean> callBack) {
        // Same three-image multipart upload and success rule as registration, sent to the
        // personal-information URL. The files list needs at least three entries.
        PostRequest<String> post1 = OkGo.
                <String>post(FAMILY_PERSONAL).isMultipart(true)
                .tag(callBack).params(param.getParams())
                .params("personPhotoImage", files.get(0)).
                        params("idPhotoImage", files.get(1)).params("idPhotoContraryImage", files.get(2));
        post1.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                PersonInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), PersonInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                if (bean.isSuccess()) {
                    callBack.onSuccess(bean);
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }
    //微信公账号信息
    public static void payWxInfo(BaseParam param, String familyName, String tel, final ICommonNetWorkManagerCallBack<OrderWeChatPayResponse> callBack) {
        // Sends the caller's form fields plus familyName and tel with the token header, to request
        // payment-order data.
        PostRequest<String> post = OkGo.
                <String>post(PAY_WX_INFO)
                .params(param.getParams())
                .params("familyName", familyName)
                .params("tel", tel)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                OrderWeChatPayResponse bean = null;
                try {
                    // The parsed bean goes straight to onSuccess with no success or error-code
                    // check, so the caller must inspect the response fields itself.
                    bean = LoganSquare.parse(response.body(), OrderWeChatPayResponse.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }

                callBack.onSuccess(bean);

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //codeup
    public static void postCode(String androidOrWindows, String versionNumber, final ICommonNetWorkManagerCallBack<String> callBack) {
        // One timestamp is taken and used for both the sign header and the timestamp header; the
        // two must match, so the value is not read twice.
        long timemill = CodeUtil.timemill();
        // The platform and version become path segments: androidOrWindows "android" and
        // versionNumber "3" give CODE_UP + "/android/3". The signature is computed from the
        // timestamp and the platform string only.
        PostRequest<String> post = OkGo.<String>post(CODE_UP + "/" + androidOrWindows + "/" + versionNumber)
                .headers("sign", CodeUtil.getCodbease64(timemill, androidOrWindows))
                .headers("timestamp", timemill + "")
                .tag(callBack
                );
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    // This call reports OkGo's response message instead of the "response is null"
                    // text used elsewhere.
                    callBack.onError(response.message());
                    return;
                }
                BaseCodeInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), BaseCodeInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Only the server's msg string reaches the caller; no error code or success flag
                // is examined.
                callBack.onSuccess(bean.getMsg());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //  登录
    public static void login(BaseParam param, final ICommonNetWorkManagerCallBack<PersonInfoBean> callBack) {
        // Login posts only the caller's form fields, with no token header, unlike most calls
        // below.
        PostRequest<String> post = OkGo.
                <String>post(FAMILY_Login_USER)
                .tag(callBack)
                .params(param.getParams());
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                PersonInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), PersonInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // A failed login surfaces the server's msg through onError; a successful one hands
                // over the whole PersonInfoBean.
                if (bean.isSuccess()) {
                    callBack.onSuccess(bean);
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    public static void criminalLogin(BaseParam param, File file, final ICommonNetWorkManagerCallBack<CriminalInfoBean> callBack) {
        // Posts only the form fields from param. The file argument is not attached to this
        // request.
        PostRequest<String> post = OkGo.
                <String>post(Criminal_Login_USER)
                .tag(callBack)
                .params(param.getParams());
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // TextUtils.isEmpty treats an empty body like a missing one; the other methods
                // here check only for null.
                if (TextUtils.isEmpty(response.body())) {
                    callBack.onError("response is null");
                    return;
                }
                CriminalInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), CriminalInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Every error code except "401" counts as success, including codes the server may
                // use for other failures. getErrorCode() must be non-null for this comparison.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean);
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //家属预约视频存证
    public static void apply(BaseParam param, final ICommonNetWorkManagerCallBacks<String> callBack) {
        // Books an appointment with the caller's form fields and the current token.
        PostRequest<String> post = OkGo.
                <String>post(FAMILY_APPOINT)
                .tag(callBack)
                .params(param.getParams())
                .headers("token", XwVideoApp.token);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                BaseInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Both branches report through onSuccess, with the server message first and a flag
                // second: "1" for any code other than "401", "2" for "401". The caller must branch
                // on the flag, because onError is reached only by a missing body, a parse failure
                // or a network failure.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getMsg(), "1");
                } else {
                    callBack.onSuccess(bean.getMsg(), "2");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //罪犯预约视频存证
    public static void applyzf(BaseParam param, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Same appointment request for the other account type, but a "401" code goes to onError
        // rather than being flagged inside onSuccess.
        PostRequest<String> post = OkGo.
                <String>post(CRI_APPOINT)
                .tag(callBack)
                .params(param.getParams())
                .headers("token", XwVideoApp.token);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                BaseInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // The server message is passed on either way, only through different callbacks.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //预约记录查询
    public static void query(BaseParam param, final ICommonNetWorkManagerCallBack<List<QueryInfoBean.RecordBean>> callBack) {
        // Posts the caller's query fields with the token and expects a list of appointment
        // records.
        PostRequest<String> post = OkGo.
                <String>post(APPOINT_LOG)
                .tag(callBack).params(param.getParams())
                .headers("token", XwVideoApp.token);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                List<QueryInfoBean.RecordBean> list = new ArrayList<>();
                QueryInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), QueryInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Non-"401" responses hand over the record list as parsed. A "401" becomes a fixed
                // "no appointment records" message instead of the server text.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getRecord());
                } else {
                    callBack.onError("当前没有预约记录");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //到期预约记录查询
    public static void queryDetail(String meetId, String meetFamilyId, final ICommonNetWorkManagerCallBack<QueryDetailBean.PhoneApplyBean> callBack) {
        // Sends the two ids under the keys "meetID" and "meetFamilyID", spelled exactly as the
        // server expects.
        PostRequest<String> post = OkGo.
                <String>post(APPOINT_LOG_DETAIL)
                .tag(callBack).params("meetID", meetId).params("meetFamilyID", meetFamilyId)
                .headers("token", XwVideoApp.token);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                QueryDetailBean bean = null;
                try {
                    // Gson is used here instead of LoganSquare. It throws unchecked exceptions on
                    // bad JSON, so the catch takes Exception rather than IOException.
                    bean = new Gson().fromJson(response.body(), QueryDetailBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // On success only the nested PhoneApply part goes to the caller; a "401" becomes a
                // fixed "no data" message.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getPhoneApply());
                } else {
                    callBack.onError("没有数据");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //取消预约
    public static void cancelDetail(String meetId, final ICommonNetWorkManagerCallBack<String> callBack) {
        // GET whose only parameter is appended directly to the URL: meetId "15" gives CANCEL +
        // "?meetId=15".
        GetRequest<String> post = OkGo.
                <String>get(CANCEL + "?meetId=" + meetId)
                .tag(callBack).headers("token", XwVideoApp.token);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                BaseInfoBean bean = null;
                try {
                    // Parsed with Gson into the generic BaseInfoBean; only msg and errorCode are
                    // used below.
                    bean = new Gson().fromJson(response.body(), BaseInfoBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //修改密码 0忘记密码修改 1家属修改 2罪犯修改
    public static void modifyPsd(int type, BaseParam param, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Picks the endpoint from type: 0 is the forgotten-password reset, 1 a family-side change,
        // 2 a criminal-side change. Any other value leaves url null when the request is built.
        String url = null;
        switch (type) {
            case 0:
                url = FAMILY_RESET_PWD;
                break;
            case 1:
                url = FAMILY_UPDATE_PWD;
                break;
            case 2:
                url = CRIMINAL_UPDATE_PWD;
                break;
        }
        // The token header is attached for all three variants, including the reset used before
        // login.
        PostRequest<String> post = OkGo.
                <String>post(url)
                .tag(callBack).params(param.getParams()).headers("token", XwVideoApp.token);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                BaseInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Unlike most calls here, password changes are judged by isSuccess() rather than
                // by the "401" code.
                if (bean.isSuccess()) {
                    callBack.onSuccess(bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //获取罪犯房间号
    public static void RoomNumber(String userNo, final ICommonNetWorkManagerCallBack<RoomNumberBean> callBack) {
        // GET with the user number as the "userno" query parameter, sent with the token.
        GetRequest<String> post = OkGo.
                <String>get(CRIMINAL_ROOM_NUMBER + "?userno=" + userNo)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                RoomNumberBean bean = null;
                try {
                    // Parsed with Gson; the whole RoomNumberBean is returned without any success
                    // check, so the caller reads the status fields itself.
                    bean = new Gson().fromJson(response.body(), RoomNumberBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                callBack.onSuccess(bean);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //罪犯开启会见
    public static void criminalOpen(BaseParam param, final ICommonNetWorkManagerCallBack<CreateRoomInfoBean> callBack) {
        // Asks the server to start a meeting, with the caller's form fields and the token.
        PostRequest<String> post = OkGo.
                <String>post(CRIMINAL_SPONSOR_MEET)
                .tag(callBack).params(param.getParams())
                .headers("token", XwVideoApp.token);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                CreateRoomInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), CreateRoomInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // The string code drives the outcome: "1" delivers the bean, "0" and "2" deliver
                // the server message as an error. Any other code, or a null one, calls neither
                // callback, so the caller gets no result for that response.
                if ("1".equals(bean.getCode())) {
                    callBack.onSuccess(bean);
                } else if ("0".equals(bean.getCode())) {
                    callBack.onError(bean.getMsg());
                } else if ("2".equals(bean.getCode())) {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //退出会见
    public static void quitMeet(BaseParam param, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Leaves a meeting, using the caller's form fields and the token.
        PostRequest<String> post = OkGo.
                <String>post(QUIT_MEET)
                .tag(callBack).params(param.getParams())
                .headers("token", XwVideoApp.token);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                QuitMeetBean bean = null;
                try {
                    // Parsed into QuitMeetBean; only msg and errorCode matter for the outcome.
                    bean = LoganSquare.parse(response.body(), QuitMeetBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //版本
    public static void checkVersion(final ICommonNetWorkManagerCallBack<String> callBack) {
        // GET with no parameters besides the token. The response is read with the same bean shape
        // as quitMeet.
        GetRequest<String> post = OkGo.
                <String>get(TOMCAT_CHECK_VERSION)
                .tag(callBack)
                .headers("token", XwVideoApp.token);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                QuitMeetBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), QuitMeetBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // The caller receives only the msg text, so any version data must be carried
                // inside that string.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //常用联系人列表
    public static void relationList(String createBy, String userNo, final ICommonNetWorkManagerCallBack<List<RelationInfoBean>> callBack) {
        // Lists contacts for a creator and a user number, sent as "createby" and "userno".
        PostRequest<String> post = OkGo.
                <String>post(RELATION_LIST)
                .params("createby", createBy)
                .params("userno", userNo)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                RelationListBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), RelationListBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // The record list is passed on without checking errorCode or a success flag.
                callBack.onSuccess(bean.getRecord());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //删除常用联系人
    public static void relationListDelete(String id, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Deletes one contact by id with the token.
        PostRequest<String> post = OkGo.
                <String>post(RELATION_DELETE)
                .params("id", id).
                        headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                RelationBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), RelationBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // The server message reaches onSuccess whatever it says; only a missing body, bad
                // JSON or a network failure reach onError.
                callBack.onSuccess(bean.getMsg());

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //添加亲属
    public static void relationListAdd(AddRelationParam param, File facePhoto, File idcardPhoto, File idcardContraryPhoto, File relationPhoto, File relationImage_two, File relationImage_three, final ICommonNetWorkManagerCallBack<String> callBack) {
        // The two optional images are checked in sequence. When relationImage_two is null, only
        // the four required images are sent and relationImage_three is ignored even if present.
        // When only relationImage_three is null, the second image is added. Otherwise both are
        // sent. For example, two = null and three = a file sends four images, not five.
        if (relationImage_two == null) {
            // Base case: the four required images plus the form fields, with the token.
            PostRequest<String> post = OkGo
                    .<String>post(RELATION_ADD)
                    .params(param.getParams())
                    .params("facePath", facePhoto)
                    .params("idcardImage", idcardPhoto)
                    .params("idcardImageContrary", idcardContraryPhoto)
                    .params("relationImage", relationPhoto)
                    .headers("token", XwVideoApp.token)
                    .tag(callBack);
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.body() == null) {
                        callBack.onError("response is null");
                        return;
                    }
                    RelationBean bean = null;
                    try {
                        bean = LoganSquare.parse(response.body(), RelationBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // All three branches share this rule: isSuccess() decides, and in both
                    // outcomes the server's msg is what the caller sees.
                    if (bean.isSuccess()) {
                        callBack.onSuccess(bean.getMsg());
                    } else {
                        callBack.onError(bean.getMsg());
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    callBack.onError("您的网络连接异常，请检查您的网络！");
                }
            });
        } else if (relationImage_three == null) {
            // Adds the second relation image as "relationImageTwo" on top of the four required
            // ones.
            PostRequest<String> post = OkGo
                    .<String>post(RELATION_ADD)
                    .params(param.getParams())
                    .params("facePath", facePhoto)
                    .params("idcardImage", idcardPhoto)
                    .params("idcardImageContrary", idcardContraryPhoto)
                    .params("relationImage", relationPhoto)
                    .params("relationImageTwo", relationImage_two)
                    .headers("token", XwVideoApp.token)
                    .tag(callBack);
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.body() == null) {
                        callBack.onError("response is null");
                        return;
                    }
                    RelationBean bean = null;
                    try {
                        bean = LoganSquare.parse(response.body(), RelationBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (bean.isSuccess()) {
                        callBack.onSuccess(bean.getMsg());
                    } else {
                        callBack.onError(bean.getMsg());
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    callBack.onError("您的网络连接异常，请检查您的网络！");
                }
            });
        } else {
            // Sends all six images; the third extra one uses the key "relationImageThree".
            PostRequest<String> post = OkGo
                    .<String>post(RELATION_ADD)
                    .params(param.getParams())
                    .params("facePath", facePhoto)
                    .params("idcardImage", idcardPhoto)
                    .params("idcardImageContrary", idcardContraryPhoto)
                    .params("relationImage", relationPhoto)
                    .params("relationImageTwo", relationImage_two)
                    .params("relationImageThree", relationImage_three)
                    .headers("token", XwVideoApp.token)
                    .tag(callBack);
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.body() == null) {
                        callBack.onError("response is null");
                        return;
                    }
                    RelationBean bean = null;
                    try {
                        bean = LoganSquare.parse(response.body(), RelationBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (bean.isSuccess()) {
                        callBack.onSuccess(bean.getMsg());
                    } else {
                        callBack.onError(bean.getMsg());
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    callBack.onError("您的网络连接异常，请检查您的网络！");
                }
            });
        }
    }

    //亲属开启会见
    public static void familyEnterRoom(String id, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Enters the meeting room identified by id, for the family side.
        PostRequest<String> post = OkGo.
                <String>post(FAMILY_ENTER_ROOM)
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                BaseInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // The constant-first comparison lets a null error code count as success. On
                // success the caller gets a fixed "meeting succeeded" text, not the server
                // message.
                if (!"401".equals(bean.getErrorCode())) {
                    callBack.onSuccess("会见成功！");
                } else {
                    callBack.onError(bean.getMsg());
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //罪犯进入会见
    public static void criEnterRoom(String id, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Same room entry for the criminal side, posted to its own URL.
        PostRequest<String> post = OkGo.
                <String>post(CRI_ENTER_ROOM)
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                BaseInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Same null-tolerant check and fixed success text as the family version.
                if (!"401".equals(bean.getErrorCode())) {
                    callBack.onSuccess("会见成功！");
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //  挂断会见  type 0 家属挂断 1罪犯挂断
    public static void criOverRoom(int type, String id, final ICommonNetWorkManagerCallBack<String> callBack) {
        // type 0 hangs up from the family side and 1 from the criminal side; any other value
        // leaves url null.
        String url = null;
        switch (type) {
            case 0:
                url = FAMILY_OVER_ROOM;
                break;
            case 1:
                url = CRI_OVER_ROOM;
                break;
        }
        // Both hang-up variants send only the meeting id and the token.
        PostRequest<String> post = OkGo.
                <String>post(url)
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                RelationBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), RelationBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // A "401" returns the server message as an error; any other code returns it as
                // success.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //获取会见时长
    public static void getTimeLong(final ICommonNetWorkManagerCallBack<List<TimeLongBean.RecordBean>> callBack) {
        // Fetches the meeting-duration options with only the token header.
        PostRequest<String> post = OkGo.
                <String>post(TIME_LONG)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                TimeLongBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), TimeLongBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // A "401" is replaced by a fixed "meeting duration is empty" message instead of
                // the server's text.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getRecord());
                } else {
                    callBack.onError("会见时长为空");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    // 获取支付宝信息
    public static void payInfo(BaseParam param, String familyName, String tel, final ICommonNetWorkManagerCallBack<PayInfoBean> callBack) {
        // Same fields as payWxInfo (form fields, familyName, tel, token), but sent to PAY_INFO and
        // parsed into PayInfoBean.
        PostRequest<String> post = OkGo.
                <String>post(PAY_INFO)
                .params(param.getParams())
                .params("familyName", familyName)
                .params("tel", tel)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                PayInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), PayInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Unlike payWxInfo, this call checks the error code; a "401" becomes a fixed
                // "order submission failed" message.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean);
                } else {
                    callBack.onError("订单提交失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    // 查询余额
    public static void payState(String orderNumber, final ICommonNetWorkManagerCallBack<Double> callBack) {
        // Posts the order number under the key "Order_number" and reports the total amount from
        // the response.
        PostRequest<String> post = OkGo
                .<String>post(PAY_STATE)
                .params("Order_number", orderNumber)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                PayStateBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), PayStateBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                if (!bean.getErrorCode().equals("401")) {
                    // Returns total_money as the callback's Double value; a "401" becomes a fixed
                    // "balance fetch failed" message.
                    callBack.onSuccess(bean.getTotal_money());
                } else {
                    callBack.onError("余额获取失败！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    // 查询余额
    public static void queryMoney(String userNo, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Reads the same response shape as payState, but looks it up by user number under
        // "userNo".
        PostRequest<String> post = OkGo
                .<String>post(QUERY_SEARCH)
                .params("userNo", userNo)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                PayStateBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), PayStateBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                if (!bean.getErrorCode().equals("401")) {
                    // The amount is turned into text with String.valueOf, so 12.5 reaches the
                    // caller as "12.5".
                    callBack.onSuccess(String.valueOf(bean.getTotal_money()));
                } else {
                    callBack.onError("余额获取失败！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    // 获取面值
    public static void getMoney(final ICommonNetWorkManagerCallBacks<List<GetMoneyBean.MoneyBean>> callBack) {
        // Fetches the list of selectable amounts with only the token header.
        PostRequest<String> post = OkGo
                .<String>post(GET_MONEY)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                GetMoneyBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), GetMoneyBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Both branches call onSuccess with whatever list was parsed. Only the second
                // argument, "fetched" or "fetch failed" text, tells the caller whether the code
                // was "401".
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getMoney(), "面额获取成功");
                } else {
                    callBack.onSuccess(bean.getMoney(), "面额获取失败！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //会见房间信息
    public static void joinMeeting(BaseParam param, final ICommonNetWorkManagerCallBack<MeetingBean> callBack) {
        // Fetches meeting-room details from the caller's form fields and the token.
        PostRequest<String> post = OkGo
                .<String>post(JOIN_MEETING)
                .params(param.getParams())
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                MeetingBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), MeetingBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // A "401" turns into a fixed "no current meeting information" error; otherwise the
                // full MeetingBean is returned.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean);
                } else {
                    callBack.onError("当前没有会见信息！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //退款
    public static void backMoney(BaseParam param, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Requests a refund from the caller's form fields; the server message is returned through
        // either callback.
        PostRequest<String> post = OkGo
                .<String>post(BACK_MONEY)
                .params(param.getParams())
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                RefundBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), RefundBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //亲属时常关系列表
    public static void getFamilyRelationList(final ICommonNetWorkManagerCallBack<List<FamilyRelationBean.RecordBean>> callBack) {
        // Sends neither parameters nor a token header.
        PostRequest<String> post = OkGo
                .<String>post(RELATION_LIST_INFO)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                FamilyRelationBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), FamilyRelationBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // On success the record list is returned as parsed; a "401" becomes a fixed "list
                // is empty" message.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getRecord());
                } else {
                    callBack.onError("列表为空！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //亲属会见判断
    public static void getFamilyIsEnter(String id, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Asks whether the family side may enter the meeting with the given id.
        PostRequest<String> post = OkGo
                .<String>post(FAMILY_IS_ENTER)
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                FamilyEnterBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), FamilyEnterBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                if (!bean.getErrorCode().equals("401")) {
                    // The flag is returned as text through String.valueOf, so the caller compares
                    // strings rather than numbers.
                    callBack.onSuccess(String.valueOf(bean.getFlag()));
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //亲情会见判断
    public static void getSearchFamilyIsEnter(String id, final ICommonNetWorkManagerCallBack<GetFamilyIsEnter> callBack) {
        // Same id-only request against the criminal-side check URL.
        PostRequest<String> post = OkGo
                .<String>post(CRI_FAMILY_IS_ENTER)
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                GetFamilyIsEnter bean = null;
                try {
                    // The whole GetFamilyIsEnter bean goes to onSuccess unchecked; the caller
                    // interprets its fields.
                    bean = LoganSquare.parse(response.body(), GetFamilyIsEnter.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                callBack.onSuccess(bean);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //结束会见
    public static void criOverMeet(String id, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Ends the meeting with the given id; the outcome follows the usual "401" rule on
        // errorCode.
        PostRequest<String> post = OkGo
                .<String>post(CRI_OVER_MEET)
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                BaseInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //查询罪犯信息
    public static void searchCriInfo(String userName, String numberId, final ICommonNetWorkManagerCallBacks<SearchCriInfoBean.RecordBean> callBack) {
        // Looks up a person by name and number, without a token header; the number is sent under
        // "NumberId" with a capital N.
        PostRequest<String> post = OkGo
                .<String>post(SEARCH_CRI_INFO)
                .params("userName", userName)
                .params("NumberId", numberId)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                SearchCriInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), SearchCriInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // The two-value callback carries the record and the server message together on
                // success.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getRecord(), bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //绑定罪犯
    public static void bindingCri(BaseParam param, List<File> files, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Sends the caller's form fields with three images taken by position 0, 1 and 2 under the
        // keys shown. A list shorter than three throws before the request is built. No token
        // header is added.
        PostRequest<String> post = OkGo
                .<String>post(BINDING_CRI)
                .params(param.getParams())
                .params("relationImage", files.get(0))
                .params("relationImageTwo", files.get(1))
                .params("relationImageThere", files.get(2))
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                BindingCrInfoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), BindingCrInfoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                if (!bean.getErrorCode().equals("401")) {
                    // String.valueOf turns a null msg into the text "null" instead of passing null
                    // to the caller.
                    callBack.onSuccess(String.valueOf(bean.getMsg()));
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //查询绑定罪犯列表
    public static void getBindingList(String idcard, final ICommonNetWorkManagerCallBack<List<BindingCriListBean.RecordBean>> callBack) {
        // Fetches the people bound to an ID-card number, sent as "idcard" with the token.
        PostRequest<String> post = OkGo
                .<String>post(GET_BINDING_CRI_LIST)
                .params("idcard", idcard)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                BindingCriListBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), BindingCriListBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Logs the error code before the check; getErrorCode() must be non-null both here
                // and in the comparison that follows.
                Log.e("sssssssssssssss", bean.getErrorCode());
                // A "401" becomes a fixed "list query failed" message; otherwise the record list
                // is returned.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getRecord());
                } else {
                    callBack.onError("罪犯列表查询失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //获取公告列表信息
    public static void findList(final ICommonNetWorkManagerCallBack<List<NoticeListBean.BodyBean.ListBean>> callBack) {
        // Fetches the notice list with only the token header.
        PostRequest<String> post = OkGo
                .<String>post(FIND_LIST)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                NoticeListBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), NoticeListBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // The list lives two levels down in the response (body, then list), so body must
                // be present when the code is not "401".
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getBody().getList());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //获取公告列表图片
    public static void bannerList(final ICommonNetWorkManagerCallBack<List<BannerListBean.BodyBean.DataBean>> callBack) {
        // Unauthenticated GET for the banner images, with no parameters.
        GetRequest<String> post = OkGo
                .<String>get(BANNER_LIST)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                BannerListBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), BannerListBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Judged by isSuccess(); on success the caller gets the data list nested under
                // body.
                if (bean.isSuccess()) {
                    callBack.onSuccess(bean.getBody().getData());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //删除某条信息
    public static void clear(String type, String id, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Deletes one item identified by type and id, without a token header.
        PostRequest<String> post = OkGo.
                <String>post(CLEARING)
                .params("id", id)
                .params("type", type)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                NoticeDetailBean bean = null;
                try {
                    // The response is read with NoticeDetailBean only for its success flag and
                    // message.
                    bean = LoganSquare.parse(response.body(), NoticeDetailBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                if (bean.isSuccess()) {
                    callBack.onSuccess(bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    //公告列表详情
    public static void findListDetail(String id, final ICommonNetWorkManagerCallBack<NoticeDetailBean.BodyBean.ListBean> callBack) {
        // Fetches one notice by id. Despite the getter's name, getList() here yields a single
        // ListBean.
        PostRequest<String> post = OkGo
                .<String>post(FIND_LIST_DETAIL)
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                NoticeDetailBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), NoticeDetailBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // On success the nested notice is returned from body; a "401" passes on the server
                // message.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getBody().getList());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    // 开启会见上传照片(监外执行和本地)
    public static void transmitPhoto(String type, String id, String meetInfoId, File personPhotoImage, final ICommonNetWorkManagerCallBack<String> callBack) {
        // type "1" selects the remote-execution upload URL and "2" the local one; any other string
        // leaves url null. A null type throws NullPointerException at the string switch.
        String url = null;
        switch (type) {
            case "1":
                url = TRANSMIT_PHOTO_REMOTE;
                break;
            case "2":
                url = TRANSMIT_PHOTO;
                break;
        }
        // Multipart upload of one photo with the visitor id and the meeting-info id, sent with the
        // token.
        PostRequest<String> post = OkGo
                .<String>post(url)
                .params("id", id)
                .params("meetInfoId", meetInfoId)
                .params("personPhotoImage", personPhotoImage)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                UpdatePhotoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), UpdatePhotoBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // This endpoint's outcome is read from getCode() rather than getErrorCode(), still
                // tested against "401".
                if (!bean.getCode().equals("401")) {
                    callBack.onSuccess(bean.getMsg());
                } else {
                    callBack.onError(bean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    // 开启会见上传照片(监外执行和本地)  ：人脸
    public static void uploadImg(String faceGroupId, String meetId, final File personPhotoImage, final ICommonNetWorkManagerCallBack<String> callBack) {
        // Logs the photo's last-modified time, in milliseconds since the epoch, so each upload
        // attempt can be matched to its file.
        Log.i("DevTag", personPhotoImage.lastModified() + "");
        // The URL is assembled from COMMON_IP plus fixed path segments rather than a config
        // constant. It posts meetId, the face group id and the image under "file", without a token
        // header.
        PostRequest<String> post = OkGo
                .<String>post(COMMON_IP + "/remote" + "/a" + "/face/detection" + "/uploadImg")
                .params("meetId", meetId)
                .params("file", personPhotoImage)
                .params("faceGroupId", faceGroupId)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Logs the raw body, or the text "null", before it is checked.
                Log.i("DevTag", response.body() + "");
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                UpdatePhotoBean bean = null;
                try {
                    bean = LoganSquare.parse(response.body(), UpdatePhotoBean.class);
                    // Two-level decision: a successful response whose error code is "2" is still
                    // reported as an error, while any other code with isSuccess() true is a
                    // success. A false isSuccess() is an error. All three routes carry the server
                    // message.
                    if (bean.isSuccess()) {
                        if (bean.getErrorCode().equals("2")) {
                            callBack.onError(bean.getMsg());
                        } else {
                            callBack.onSuccess(bean.getMsg());
                        }
                    } else {
                        callBack.onError(bean.getMsg());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Only a transport failure deletes the local photo, and only if it is an existing
                // regular file. Callers must not reuse the file after a network error, though it
                // survives every other outcome.
                if (personPhotoImage.isFile() && personPhotoImage.exists()) {
                    personPhotoImage.delete();
                }
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    // 会见时间
    public static void meettime(final ICommonNetWorkManagerCallBack<ReceiverTimeBean.BodyBean> callBack) {
        // Fetches the meeting time data with only the token header.
        PostRequest<String> post = OkGo
                .<String>post(MEETTIME)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() == null) {
                    callBack.onError("response is null");
                    return;
                }
                ReceiverTimeBean bean = null;
                try {
                    // Gson parsing; any exception it throws ends in onError with the exception
                    // text.
                    bean = new Gson().fromJson(response.body(), ReceiverTimeBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                    return;
                }
                // Gson returns null rather than throwing for empty input, so this guard keeps the
                // error-code check below from dereferencing null.
                if (bean == null) {
                    callBack.onError("response is null");
                    return;
                }
                // On success only the body part reaches the caller; a "401" becomes a fixed "no
                // data" message.
                if (!bean.getErrorCode().equals("401")) {
                    callBack.onSuccess(bean.getBody());
                } else {
                    callBack.onError("没有数据");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }
}
