/*
 * Receives the payment result the WeChat SDK delivers to this activity, notifies the rest of the
 * app through EventBus, shows a short toast and closes. onCreate builds the IWXAPI and hands the
 * launching intent to handleIntent, which calls back onReq or onResp on this object. Only payment
 * responses are acted on; other requests are only logged.
 */
package com.fentavo.zjsxwremotevideo.wxapi;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fentavo.zjsxwremotevideo.event.PayEvent;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private String TAG = WXPayEntryActivity.class.getName();
    private IWXAPI iwxapi;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The third argument asks the SDK to check the calling app's signature when registering
        // with this app id.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        iwxapi.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq: " + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errCode = baseResp.errCode;
            PayEvent event = new PayEvent();
            // The event is posted before errCode is examined, and nothing from errCode is set on
            // it, so subscribers are notified the same way for success, cancel and failure.
            EventBus.getDefault().post(event);
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.showShort("支付成功");
                    paySuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showShort("支付取消");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtils.showShort("支付失败");
                    finish();
                    break;
                // Any result code other than the three above lands here; unlike those branches it
                // also sets RESULT_OK before finishing.
                default:
                    ToastUtils.showShort("支付失败");
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    private void paySuccess() {
        finish();
    }
}
