/*
 * Shows one notice by loading a detail URL into a WebView, the URL being
 * CommonNetWorkConfig.FIND_LIST_DETAIL followed by the notice id. newInstance passes the id as the
 * "infoId" extra and also sets static copies; initData rebuilds the URL from the extra before
 * loading. INoticeDetailInterface callbacks fill the text views with the notice fields, or on
 * failure send the user to LoginActivity with a cleared task.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.NoticeDetailBean;
import com.fentavo.zjsxwremotevideo.model.NoticeDetailViewModel;
import com.fentavo.zjsxwremotevideo.navigator.INoticeDetailInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;

public class NoticeDetailActivity extends BasePtActivity implements INoticeDetailInterface, View.OnClickListener {

    private static String mUrl;
    private static String mId;
    TextView pushTimeTv;
    TextView noticeTitleTv;
    TextView contentTv;
    TextView newBtn, refreshBtn, meetingBtn;
    TextView back, titleTv;
    private WebView webView;

    private NoticeDetailViewModel viewModel;

    public static void newInstance(Activity activity, String mInfoId) {
        Intent intent = new Intent(activity, NoticeDetailActivity.class);
        mId = mInfoId;
        // Static copies set for convenience; initData recomputes both from the Intent extra, so
        // the extra is what counts.
        mUrl = CommonNetWorkConfig.FIND_LIST_DETAIL + mInfoId;
        intent.putExtra("infoId", mInfoId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_notice);
        ButterKnife.bind(this);
        initView();
        initData();
    }


    /**
     * Views are looked up by hand; only back gets a click listener, and the three header buttons
     * are hidden.
     */
    private void initView() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        titleTv = findViewById(R.id.title_tv);
        newBtn = findViewById(R.id.new_btn);
        refreshBtn = findViewById(R.id.refresh_btn);
        meetingBtn = findViewById(R.id.meeting_btn);
        webView = findViewById(R.id.wv_webview);
        titleTv.setText("公告详情");
        newBtn.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);
        meetingBtn.setVisibility(View.GONE);
    }

    private void initData() {
        mId = getIntent().getStringExtra("infoId");
        // With no "infoId" extra the URL is null instead of a string ending in "null".
        mUrl = mId == null ? null : CommonNetWorkConfig.FIND_LIST_DETAIL + mId;
        webView.loadUrl(mUrl);
    }

    @Override
    public void onSuccessedGetDetail(NoticeDetailBean.BodyBean.ListBean bean) {
        pushTimeTv.setText(bean.getCreatename() + "   " + bean.getPublishtime());
        // Html.fromHtml turns the notice's HTML into styled spans; the movement method on the next
        // line makes its links clickable.
        Spanned spanned = Html.fromHtml(bean.getContent());
        contentTv.setText(spanned);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance()); //设置TextView响应超链接
        noticeTitleTv.setText(bean.getTitle());
    }

    @Override
    public void onFailedGetDetail(String msg) {
        Intent intent = new Intent(this, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK with FLAG_ACTIVITY_NEW_TASK drops the whole back stack, so the
        // login screen becomes the only one left.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the back view is registered, so it is the only case handled.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
