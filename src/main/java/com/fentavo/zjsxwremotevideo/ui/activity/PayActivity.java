/*
 * Lets a user top up an account balance by picking a preset amount and paying through Alipay or
 * WeChat, then shows the refreshed total. A PayViewModel built with this activity as its listener
 * loads the amount list, creates orders and fetches totals, and reports back through the
 * IPayInterface callbacks. The flow runs: amount grid, then a pay-method dialog, then payInfo,
 * then an order request, then getInfoSuccess or getInfoWxSuccess, then the payment SDK. A
 * successful Alipay result calls getTotalMoney, whose answer arrives in getStateSuccess. The isPay
 * flag stops a second order request while one is pending.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.adapter.MoneyAdapter;
import com.fentavo.zjsxwremotevideo.bean.GetMoneyBean;
import com.fentavo.zjsxwremotevideo.bean.OrderWeChatPayResponse;
import com.fentavo.zjsxwremotevideo.bean.PayInfoBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.dialog.PayOrderDialog;
import com.fentavo.zjsxwremotevideo.model.PayViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IPayInterface;
import com.fentavo.zjsxwremotevideo.network.Param.PayInfoParam;
import com.fentavo.zjsxwremotevideo.utils.PayBottomDialog;
import com.fentavo.zjsxwremotevideo.utils.PayOrderTypeEnum;
import com.fentavo.zjsxwremotevideo.utils.PayResult;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

public class PayActivity extends BasePtActivity implements IPayInterface {
    /**
     * Tags the Alipay result message so that mHandler can tell it apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int PAY_TYPE_WECHAT = 0;
    private static final int PAY_TYPE_ALIBABA = 1;
    private LinearLayout mIvWeichatSelect;
    private LinearLayout mIvAliSelect;
    /**
     * Only the bottom-sheet dialog in pay() reads or writes this; the selectPayType route passes
     * its type straight to payInfo.
     */
    private int payType = PAY_TYPE_WECHAT;
    /**
     * Set to true when an order request starts in payInfo, and reset to false by each of
     * getInfoSuccess, getInfoWxSuccess and getInfoFailed, so a new order can only start after the
     * previous one has answered.
     */
    private boolean isPay = false;

    private String userNo;
    private String allMoney;
    private String orderNumber;
    private MoneyAdapter mAdapter;
    private PayViewModel mViewModel;

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.money)
    TextView money;

    @BindView(R.id.pay_money_recycler)
    RecyclerView payMoneyRecycler;
    @BindView(R.id.total_money)
    LinearLayout totalMoney;

    private Intent intent;
    /**
     * Holds the payer's account details read from SharedPreferences; its family name and phone are
     * sent with every order request.
     */
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        // The launching intent must carry extras: getExtras returns null when there are none, and
        // the next line would then throw.
        Bundle extras = getIntent().getExtras();
        userNo = extras.getString("userNo");
        allMoney = extras.getString("allMoney");
        // Loads the cached account once, so that later order requests can reuse it instead of
        // reading preferences again.
        if (applyInfoParam == null) {
            applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        }
        initView();
    }

    private void initView() {
        titleTv.setText("账户充值");
        newBtn.setText("退款");
        newBtn.setCompoundDrawables(null, null, null, null);
        // The view model takes this activity as its callback target, so every result comes back
        // through the IPayInterface methods below.
        mViewModel = new PayViewModel(this);
        // Asynchronous: the amount grid only appears later, when getMoneySuccess is called.
        mViewModel.getMoney();
        money.setText(allMoney);
    }
    @OnClick({R.id.back, R.id.new_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.new_btn:
                //退款
                RefundActivity.newInstance(this, allMoney, userNo);
                break;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    //支付
    public void payV2(PayInfoBean payInfoBean) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread, and the
        // result map is posted to mHandler to be handled on the UI thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                //支付宝支付信息
                Map<String, String> result = alipay.payV2(payInfoBean.getOrderString(), true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created during construction on the main thread, so this Handler is bound to the main looper
     * and handleMessage can safely touch views and show toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Without a userNo the total cannot be reloaded. The success toast still
                        // shows, but the displayed balance stays at its old value.
                        if (!TextUtils.isEmpty(userNo)) {
                            mViewModel.getTotalMoney(userNo);
                        } else {
                            ToastUtils.showShort("请返回在押人员列表后重新进入刷新！");
                        }
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_LONG).show();

                    }
                    break;
                }
            }
        }
    };

    @Override
    public void getInfoSuccess(PayInfoBean payInfoBean) {
        // The order request has answered, so clear the pending flag before handing the signed
        // order string to Alipay.
        isPay = false;
        orderNumber = payInfoBean.getOrderNumber();
        payV2(payInfoBean);
    }

    @Override
    public void getInfoWxSuccess(OrderWeChatPayResponse orderWeChatPayResponse) {
        isPay = false;
        payToWeixin(orderWeChatPayResponse);
    }

    private void payToWeixin(OrderWeChatPayResponse orderWeChatPayResponse) {
        String appId = "YOUR_WX_APP_ID";

        // The app is registered with this same appId before sendReq, and the PayReq below carries
        // it too, so WeChat can match the request to the app.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(PayActivity.this, appId, true);
        // 将该app注册到微信
        msgApi.registerApp(appId);
        // Each signing field is copied unchanged from the server's prepay response, because the
        // request is checked against the server-side signature.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = orderWeChatPayResponse.getPartnerId();
        request.prepayId= orderWeChatPayResponse.getPrePayId();
        request.packageValue = orderWeChatPayResponse.getPack();
        request.nonceStr= orderWeChatPayResponse.getNonceStr();
        request.timeStamp= orderWeChatPayResponse.getTimeStamp();
        request.sign= orderWeChatPayResponse.getSign();
        msgApi.sendReq(request);
    }

    @Override
    public void getInfoFailed(String desc) {
        // Clearing the flag lets the user retry right after a failed order request.
        isPay = false;
        ToastUtils.showShort(desc);
    }

    /**
     * Called after a successful Alipay payment. The Double is shown as it is, so a total of 50.0
     * displays as "50.0".
     */
    @Override
    public void getStateSuccess(Double total_money) {
        money.setText(total_money+"");
    }

    @Override
    public void getStateFailed(String desc) {
        ToastUtils.showShort(desc);
    }

    @Override
    public void getMoneySuccess(List<GetMoneyBean.MoneyBean> moneyBeanList) {
        // The layout manager is replaced on every call, giving three amount buttons per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        payMoneyRecycler.setLayoutManager(manager);
        // The adapter is built once. Later loads only refresh its data, and onDestroy sets it back
        // to null.
        if (mAdapter == null) {
            mAdapter = new MoneyAdapter(this, moneyBeanList);
            mAdapter.setOnRecyclerViewItemListener(new MoneyAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onBookItemClickListener(int position) {
                    String money = String.valueOf(moneyBeanList.get(position).getMoney());
                    selectPayType(money);
                }
            });
        } else {
            mAdapter.refreshData(moneyBeanList);
        }
        payMoneyRecycler.setAdapter(mAdapter);
    }

    private void pay(List<GetMoneyBean.MoneyBean> moneyBeanList, int position) {
        View view = getLayoutInflater().inflate(R.layout.dialog_pay_type, null);
        mIvWeichatSelect = view.findViewById(R.id.ll_pay_weichat);
        mIvAliSelect = view.findViewById(R.id.ll_pay_ali);
        PayBottomDialog bottomDialog = new PayBottomDialog(this, view, new int[]{R.id.ll_pay_weichat, R.id.ll_pay_ali, R.id.tv_confirm, R.id.tv_cancel});
        bottomDialog.bottmShow();
        bottomDialog.setOnBottomItemClickListener(new PayBottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(PayBottomDialog dialog, View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.ll_pay_weichat:
                        showToast("微信支付");

                        if (payType != PAY_TYPE_WECHAT) {
                            mIvWeichatSelect.setBackgroundColor(Color.BLUE);
                            mIvAliSelect.setBackgroundColor(Color.WHITE);
                            payType = PAY_TYPE_WECHAT;
                        }
                        break;
                    case R.id.ll_pay_ali:
                        showToast("支付宝支付");
                        if (payType != PAY_TYPE_ALIBABA) {
                            mIvWeichatSelect.setBackgroundColor(Color.WHITE);
                            mIvAliSelect.setBackgroundColor(Color.BLUE);
                            payType = PAY_TYPE_ALIBABA;
                        }
                        break;
                    case R.id.tv_confirm:
                        showToast("确认支付");
                        if (payType == PAY_TYPE_WECHAT) {
                            payType = PAY_TYPE_WECHAT;
                        }
                        dialog.cancel();
                        if (payType == PAY_TYPE_ALIBABA) {
                            PayInfoParam param = new PayInfoParam();
                            param.setMoney(String.valueOf(moneyBeanList.get(position).getMoney()));
                            param.setUserNo(userNo);
                            param.setType(0);
                            if (applyInfoParam == null) {
                                applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
                            }
                            mViewModel.payInfo(param, applyInfoParam.getFamilyName(), applyInfoParam.getTel());
                        } else {
                            showToast("wx支付");
                        }
                        break;
                    case R.id.tv_cancel:
                        showToast("取消支付");
                        payType = PAY_TYPE_WECHAT;
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void getMoneyFailed(String desc) {
        // A failed amount load is treated as an ended session: login opens in a fresh task and the
        // whole back stack is cleared.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void getMoneyFaileds(String desc) {
        ToastUtils.showShort(desc);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        intent = getIntent();
        // Sends result code 2 with the launching intent back to whoever started this activity for
        // a result.
        setResult(2, intent);
        isPay = false;
        mAdapter = null;
    }

    private PayOrderDialog mPayOrderDialog;
    /**
     * Opens the pay-method dialog for the tapped amount. The dialog only closes once a non-zero
     * type has been picked.
     */
    private void selectPayType(String money) {
        mPayOrderDialog = new PayOrderDialog(this);
        mPayOrderDialog.setMonOnclickListener(new PayOrderDialog.onOnclickListener() {
            @Override
            public void onClick(int type) {
                // Type 0 means no pay method has been picked yet, so the dialog stays open and the
                // user is prompted.
                if (type == 0) {
                    ToastUtils.showShort("请选择支付方式");
                } else {
                    payInfo(money, type);
                    mPayOrderDialog.dismiss();
                }
            }
        });
        mPayOrderDialog.show();
    }

    private void payInfo(String money, int type) {
        // Guards against duplicate orders. For example, two quick confirms lead to one request and
        // one "please wait" toast, until a getInfo callback clears the flag.
        if (isPay) {
            ToastUtils.showShort("支付订单生成中，请稍等！");
            return;
        } else {
            isPay = true;
        }
        PayInfoParam param = new PayInfoParam();
        param.setMoney(money);
        param.setUserNo(userNo);
        param.setType(type);
        // Reloads the account if it was not cached yet, because its name and phone are required
        // for the order.
        if (applyInfoParam == null) {
            applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        }
        // The type number picks the endpoint: the WeChat type asks for prepay data (answered in
        // getInfoWxSuccess), and the Alipay type asks for an order string (answered in
        // getInfoSuccess).
        if (type == PayOrderTypeEnum.Weixn.type) {
            mViewModel.payWxInfo(param, applyInfoParam.getFamilyName(), applyInfoParam.getTel());
        } else if (type == PayOrderTypeEnum.Alipay.type) {
            mViewModel.payInfo(param, applyInfoParam.getFamilyName(), applyInfoParam.getTel());
        }
    }
}
