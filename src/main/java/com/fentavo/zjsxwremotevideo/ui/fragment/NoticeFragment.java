/*
 * Home tab with an image carousel and five feature tiles. When its view is created it asks
 * NoticeViewModel for the banner list, with this fragment as the callback. It also wires each tile
 * to report a fixed code, 1 to 5, through a listener the host sets with setOnButtonClick. Banner
 * images arrive in onSuccessBannerList, which builds their URLs and starts the carousel; the
 * notice-list callbacks are left empty. mCtx holds the host activity between onAttach and
 * onDetach, and the banner click opens its screen from it.
 */
package com.fentavo.zjsxwremotevideo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.adapter.NoticeListAdapter;
import com.fentavo.zjsxwremotevideo.bean.BannerListBean;
import com.fentavo.zjsxwremotevideo.bean.NoticeListBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.model.NoticeViewModel;
import com.fentavo.zjsxwremotevideo.navigator.INoticeInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.ui.activity.NoticeDetailActivity;
import com.fentavo.zjsxwremotevideo.utils.GlideImageLoader;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.ruffian.library.widget.RRelativeLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends Fragment implements INoticeInterface {

    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.iv_rk)
    ImageView ivRk;
    @BindView(R.id.iv_sphj)
    ImageView ivSphj;
    @BindView(R.id.rr_sp)
    RRelativeLayout rrSp;
    @BindView(R.id.iv_yycx)
    ImageView ivYycx;
    @BindView(R.id.rr_yy)
    RRelativeLayout rrYy;
    @BindView(R.id.iv_zyry)
    ImageView ivZyry;
    @BindView(R.id.rr_zyry)
    RRelativeLayout rrZyry;
    @BindView(R.id.iv_zxyy)
    ImageView ivZxyy;
    @BindView(R.id.rr_zxyy)
    RRelativeLayout rrZxyy;
    @BindView(R.id.iv_xxxg)
    ImageView ivXxxg;
    @BindView(R.id.rr_xxxg)
    RRelativeLayout rrXxxg;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    /**
     * Created in initData each time the view is built; it reports back through this fragment's
     * INoticeInterface methods.
     */
    private NoticeViewModel mViewModel;
    private Activity mCtx;
    private NoticeListAdapter mAdapter;
    private List<NoticeListBean.BodyBean.ListBean> mList;
    Unbinder unbinder;
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;

    /**
     * Null until setOnButtonClick is called; the null checks drop tile taps made before then.
     */
    private ApplyFragment.OnButtonClick onButtonClick;

    @Override
    public void onAttach(Activity ctx) {
        super.onAttach(ctx);
        this.mCtx = ctx;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, null);
        // Binding has to come before initData, which sets listeners on the bound tiles.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initData();
        return view;
    }

    private void initView() {
    }

    private void initData() {
        // The banner request starts before the tiles are wired. Its response can arrive after
        // onDestroyView, which is why onSuccessBannerList checks banner.
        mViewModel = new NoticeViewModel(this);
        //轮播图
        mViewModel.bannerList();
        rrSp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClick != null) {
                    // This tile reports code 1; the tiles below report 2 to 5 in the order they
                    // are wired.
                    onButtonClick.onClick(1);
                }
            }
        });
        rrYy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClick != null) {
                    onButtonClick.onClick(2);
                }
            }
        });
        rrZyry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClick != null) {
                    onButtonClick.onClick(3);
                }
            }
        });
        rrZxyy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClick != null) {
                    onButtonClick.onClick(4);
                }
            }
        });
        rrXxxg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClick != null) {
                    onButtonClick.onClick(5);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //重新加载
        applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets banner and the other bound fields to null, and the banner check in
        // onSuccessBannerList relies on that.
        unbinder.unbind();
    }

    @Override
    public void onSuccessBannerList(List<BannerListBean.BodyBean.DataBean> returnList) {
        // Each image URL is the server base + "/remote" + the image path, e.g. "/img/1.jpg"
        // becomes COMMON_IP + "/remote/img/1.jpg". An empty response gives an empty carousel.
        final ArrayList<String> list_path = new ArrayList<>();
        for (int i = 0; i < returnList.size(); i++) {
            list_path.add(CommonNetWorkConfig.COMMON_IP + "/remote" + returnList.get(i).getImagesUrl());
        }

        // banner is null once the view is unbound, so a late response is dropped instead of
        // touching a destroyed view.
        if (banner != null) {
            //设置图片加载器
            banner.setImageLoader(new GlideImageLoader());
            banner.isAutoPlay(true);
            // While auto-play is on, slides change every 3000 ms.
            banner.setDelayTime(3000);
            //设置图片集合
            banner.setImages(list_path);
            //监听
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int p) {
                    // Every slide opens the same fixed notice id; the position p is not consulted.
                    NoticeDetailActivity.newInstance(mCtx,"c3bcacfb4d974c7e8b36148ec6ad2cbd");
                }
            });
            //banner设置方法全部调用完毕时最后调用
            banner.start();
        }
    }

    /**
     * Notice-list results are not shown by this fragment.
     */
    @Override
    public void onSuccessGetList(List<NoticeListBean.BodyBean.ListBean> returnList) {

    }

    @Override
    public void onFailedGetList(String msg) {

    }

    public interface OnButtonClick {
        void onClick(int type);
    }

    /**
     * The listener has type ApplyFragment.OnButtonClick and receives the tile codes 1 to 5 set up
     * in initData.
     */
    public void setOnButtonClick(ApplyFragment.OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }
}
