/*
 * Shows a dialog-style screen for applying for a visit with one family member of a given person.
 * The duration comes from a spinner offering 30, 20 or 10, and the start time comes from a date
 * picker. The apply button sends both, together with the family and person details, through
 * ApplyViewModel. newInstance passes the bean and the family index through static fields rather
 * than the Intent, so they must be set before onCreate runs. Success and failure both show the
 * message and close the screen; the other IApplyInterface callbacks do nothing here.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;
import com.fentavo.zjsxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.zjsxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.zjsxwremotevideo.bean.TimeLongBean;
import com.fentavo.zjsxwremotevideo.model.ApplyViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IApplyInterface;
import com.fentavo.zjsxwremotevideo.network.Param.ApplyInfoParam;
import com.bigkoo.pickerview.TimePickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DialogActivity extends BasePtActivity implements  IApplyInterface {
    private static CriminalInfoBean criminalInfoBean;
    private static int familyIndex;
    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    private String timeLong;
    private Button bt_time;
    private TextView tv_timecount;
    private Button bt_yuyue;
    private String starttime;

    /**
     * Stores the bean and index in static fields before starting the activity. A later call
     * overwrites them for any instance that is still open.
     */
    public  static void  newInstance(Activity activity, CriminalInfoBean bean, int index){
        Intent intent=new Intent(activity,DialogActivity.class);
        familyIndex=index;
        criminalInfoBean=bean;
        activity.startActivity(intent);
    }
    private ApplyViewModel applyViewModel;
    private ApplyInfoParam applyInfoParam;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a bean, for example when started other than through newInstance, the screen
        // closes before any view is set up.
        if (criminalInfoBean == null) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.layout_call_dialog_view);
        initView();
        initTimelong();
    }

    /**
     * The view model is created once per instance; setApplyNavigator routes its results to this
     * activity's IApplyInterface callbacks.
     */
    private void initView(){
        if (applyViewModel==null) {
            applyViewModel = new ApplyViewModel();
            applyViewModel.setApplyNavigator(this);
        }
        spinner = (Spinner)findViewById(R.id.sp_time_long_spin);
        bt_time = (Button)findViewById(R.id.bt_time);
        tv_timecount= (TextView) findViewById(R.id.tv_timecount);
        bt_yuyue= (Button) findViewById(R.id.bt_yuyue);
        bt_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTimePicker();
            }
        });
        bt_yuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Family name, phone and certificate number all come from the entry at
                // familyIndex, so that index must be a valid position in getFamilies(). starttime
                // stays null until a time is picked.
                applyInfoParam=new ApplyInfoParam();
                applyInfoParam.setFamilyname(criminalInfoBean.getFamilies().get(familyIndex).getFamilyname());
                applyInfoParam.setUserno(criminalInfoBean.getCriminal().getUserno());
                applyInfoParam.setUsername(criminalInfoBean.getCriminal().getUsername());
                applyInfoParam.setPhone(criminalInfoBean.getFamilies().get(familyIndex).getTelephone());
                applyInfoParam.setCertno(criminalInfoBean.getFamilies().get(familyIndex).getCertNo());
                applyInfoParam.setTimeLong(timeLong);
                applyInfoParam.setStarttime(starttime);
                applyViewModel.zfapply(applyInfoParam);
            }
        });
    }
    /**
     * 获取访谈时间的长短！！
     */
    private void initTimelong(){
        // Durations are held as strings and sent as they are; position 0, which is "30", is the
        // default.
        List<String> list = new ArrayList<String>();
        list.add("30");
        list.add("20");
        list.add("10");
        if (adapter!=null){
            adapter=null;
        }
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinnere = (Spinner)parent;
                // timeLong takes the selected text as it is, e.g. picking the second entry gives
                // "20".
                timeLong = (String)spinnere.getItemAtPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setSelection(0, true);//默认为第一个选项
    }

    private void initTimePicker() {
        // The picker opens on the current moment. The chosen date is formatted once for the
        // request and once for the on-screen label.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = String.valueOf(date);
               starttime=getTime(date);
               tv_timecount.setText(getTime(date));
            }
        }).build();

        pvTime.setDate(Calendar.getInstance());//默认选中当前时间
        pvTime.show();
    }
    /**
     * Formats the date in the device's default time zone as yyyy-MM-dd HH:mm:ss in 24-hour form,
     * e.g. an afternoon time prints as 14:05:09 rather than 02:05:09.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = ISO8601Utils.format(date);
        return format.format(date);
    }
    /**
     * Treats the string as seconds since the epoch and multiplies by 1000 for Date, e.g. "60"
     * becomes 60000 ms. A non-numeric string throws NumberFormatException.
     */
    public static String getStrTime(String timeStamp){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long l = Long.valueOf(timeStamp);
        String date = sdf.format(new java.util.Date(l*1000));
        return date;
    }

    /**
     * After a successful application the message is shown and the dialog closes.
     */
    @Override
    public void onSuccess(String msg) {
        ToastUtils.showShort(msg);
        finish();
    }

    /**
     * Failure also closes the dialog, so the user must reopen it to try again.
     */
    @Override
    public void onFailed(String msg, String code) {
        ToastUtils.showShort(msg);
        finish();
    }

    @Override
    public void onSuccessLoad(List<BindingCriListBean.RecordBean> datas) {

    }

    @Override
    public void onFailedLoad(String msg) {

    }

    @Override
    public void onSuccessTime(List<TimeLongBean.RecordBean> datas) {

    }

    @Override
    public void onFailedTime(String msg) {

    }

    @Override
    public void onSuccessGetTime(ReceiverTimeBean.BodyBean body) {

    }

    @Override
    public void onFailedGetTime(String error) {

    }

    @Override
    public void onFailedLoads(String msg) {

    }
}
