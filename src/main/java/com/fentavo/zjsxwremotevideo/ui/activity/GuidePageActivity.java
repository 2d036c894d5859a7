/*
 * Runs a guide through four remote images in a ViewPager with a matching row of dot indicators.
 * initData builds the image URLs from the current base address, initPoints adds one dot per URL,
 * and initView attaches an adapter that loads one ImageView per URL through Glide. Both the dots
 * and the adapter read imgList, so initData must run first. Reaching the last page hides the dots
 * and shows a button that saves loginMainTime as 1, returns result code 22 and closes the screen.
 * The whiteboard and relay callbacks inherited from BaseActivity are left empty.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import app.draw.DrawTool;
import app.pages.DocInfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    ViewPager vp;
    LinearLayout ll;
    Button btn;
    List<View> listOfView = new ArrayList<>();
    private ArrayList<String> imgList;
    /**
     * Position of the currently highlighted dot, kept so onPageSelected can clear it before
     * marking the new one.
     */
    int index=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        btn=findViewById(R.id.main_btn);

        initData();
        initPoints();
        initView();

    }
    private void initData() {
        //设置图片
        imgList = new ArrayList<>();
        // The URLs are built from COMMON_IP at creation time, so a base address changed later does
        // not affect an open guide.
        imgList.add(CommonNetWorkConfig.COMMON_IP+"/remote/update/11.png");
        imgList.add(CommonNetWorkConfig.COMMON_IP+"/remote/update/2.png");
        imgList.add(CommonNetWorkConfig.COMMON_IP+"/remote/update/3.jpg");
        imgList.add(CommonNetWorkConfig.COMMON_IP+"/remote/update/4.jpg");
    }
    private void initPoints() {
        ll=findViewById(R.id.main_ll);
        for (int i = 0; i < imgList.size(); i++) {
            View n=new View(this);
            // Layout params are in pixels, so each dot is 30 by 30 pixels with a 10-pixel margin
            // on every side.
            LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(30,30);
            p.setMargins(10,10,10,10);
            n.setBackgroundResource(R.drawable.start_selected);
            n.setLayoutParams(p);
            ll.addView(n);
        }
        Log.e("TAG", ":"+ll.getChildCount() );
        // Needs at least one entry in imgList; the first dot is marked to match page 0.
        ll.getChildAt(0).setSelected(true);
    }

    private void initView() {
        vp=findViewById(R.id.main_vp);
        Myadapter adapter=new Myadapter();
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(this);//滑动监听
        vp.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }
    /**
     * 监听滑动的方法
     */
    @Override
    public void onPageSelected(int i) {
        ll.getChildAt(index).setSelected(false);
        // Positions are reduced modulo the image count, e.g. with four images page 5 would map to
        // dot 1. Since getCount equals that count, real positions stay within 0 to 3.
        ll.getChildAt(i % (imgList.size())).setSelected(true);
        index= i%imgList.size();
        // Only the last page swaps the dots for the finish button; any earlier page restores the
        // dots.
        if (index==imgList.size()-1){
            ll.setVisibility(View.INVISIBLE);
            btn.setVisibility(View.VISIBLE);
            //点击立即开启监听事件
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //存入主页面数据为1
                    SharedPreferences sp=getSharedPreferences("setting",MODE_PRIVATE);
                    // commit writes synchronously, so the flag is stored before the screen
                    // finishes.
                    sp.edit().putInt("loginMainTime",1).commit();
                    //设置返回码
                    setResult(22);
                    finish();
                }
            });
        }else {
            ll.setVisibility(View.VISIBLE);
            btn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onCreateWhiteboard(short pageCount, DocInfo docInfo) {

    }

    @Override
    public void onRelayProtocolSetVideoInfo(long vid, long duration, int pages) {

    }

    @Override
    public void onRelayProtocolOnRemoteMark(long vid, DrawTool drawTool) {

    }

    class  Myadapter extends PagerAdapter{
        /**
         * All image views are built and their loads started up front, one per URL, and appended to
         * listOfView.
         */
        public  Myadapter(){
            for (int i = 0; i < imgList.size(); i++) {
                ImageView img=new ImageView(getApplicationContext());
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(GuidePageActivity.this).load(imgList.get(i)).into(img);
                listOfView.add(img);
            }
        }
        /**
         * 获取个数
         * @return 页数
         */
        @Override
        public int getCount() {
            return listOfView.size();
        }

        /**
         * 把page 添加到ViewPager上并返回
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the prebuilt views, so the same ImageView is added and later removed
            // rather than created anew.
            container.addView(listOfView.get(position % (imgList.size())));
            return listOfView.get(position % (imgList.size()));
        }

        /**
         * 销毁当前的page
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(listOfView.get(position % (imgList.size())));
        }

        /**
         * 判断当前的View是否是上一个方法返回的View
         * @param view 当前显示的View
         * @param object 上一个方法返回的对象
         * @return 是否
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its key only by identity, because instantiateItem returns the view
            // itself as the key.
            return view==object;
        }
    }
}
