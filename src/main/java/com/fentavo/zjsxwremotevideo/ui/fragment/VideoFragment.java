/*
 * Shows the stored person's upcoming remote meeting, counts down to its start, and takes the user
 * through the overlay and audio/camera permissions into the call. refreshData sets the static type
 * and asks CriVideoRoomViewModel for the meeting info. getInfoSueecss then either fills the screen
 * and restarts the countdown (type 0) or, once the countdown has set isStart, builds a
 * JoinRoomBean, plays a notice sound and passes the bean to MainActivity.login (type 1).
 * isLoadingRoom marks a join in progress and blocks refreshes and repeated taps. It is cleared on
 * failure, abort and teardown, and one second after MainActivity calls listener().
 */
package com.fentavo.zjsxwremotevideo.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.JoinRoomBean;
import com.fentavo.zjsxwremotevideo.bean.MeetingBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.dialog.InfoRoomDialog;
import com.fentavo.zjsxwremotevideo.model.CriVideoRoomViewModel;
import com.fentavo.zjsxwremotevideo.navigator.ICriVideoRoomInterface;
import com.fentavo.zjsxwremotevideo.navigator.IPopupInterface;
import com.fentavo.zjsxwremotevideo.navigator.IRefreshPhoto;
import com.fentavo.zjsxwremotevideo.ui.activity.MainActivity;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.zjsxwremotevideo.utils.DateUtil;
import com.fentavo.zjsxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.zjsxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import org.linphone.core.AccountCreator;
import org.linphone.core.CoreListenerStub;

public class VideoFragment extends Fragment implements ICriVideoRoomInterface, IRefreshPhoto, IPopupInterface {
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.id_tv)
    TextView idTv;
    @BindView(R.id.custody_tv)
    TextView custodyTv;
    @BindView(R.id.custody_id_tv)
    TextView custodyIdTv;
    @BindView(R.id.apply_tv)
    TextView applyTv;
    @BindView(R.id.start_tv)
    TextView startTv;
    @BindView(R.id.over_tv)
    TextView overTv;
    @BindView(R.id.meet_time_content)
    TextView meetTimeContent;
    @BindView(R.id.meet_time_title)
    TextView meetTimeTitle;
    @BindView(R.id.add_btn)
    TextView addBtn;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout srl;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.progressBarLarge)
    ProgressBar progressBarLarge;
    @BindView(R.id.remind_tv)
    TextView remindTv;
    @BindView(R.id.meeting_info)
    ScrollView meetingInfo;
    Unbinder unbinder;
    /**
     * Static, so every VideoFragment instance shares it. 0 marks the pending reply as a display
     * refresh and 1 as a join attempt. -1, set on view teardown, makes getInfoSueecss ignore the
     * reply.
     */
    public static int type = -1;
    private MeetingBean meetingBean;
    /**
     * Set only by the countdown's onFinish; getInfoSueecss refuses to join while it is false.
     */
    private boolean isStart;
    /**
     * Milliseconds left until the meeting start, derived from the meeting's getTimelong() seconds.
     */
    private long timeStemp;
    private CriVideoRoomViewModel criVideoRoomViewModel;
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    // 定时器计时
    private CountDownTimer countDownTimer;
    public JoinRoomBean joinRoomBean;
    private InfoRoomDialog infoRoomDialog;
    private MediaPlayer mediaPlayer;
    private PermissionPageUtils permissionPageUtils;
    private boolean isLoadingRoom = false;
    private CoreListenerStub mCoreListener;
    private AccountCreator mAccountCreator;
    private AlertDialog dialog;
    private PopupWindowUtils popupWindowUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, null);
        unbinder = ButterKnife.bind(this, view);
        isStart = false;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meetingBean = SharedPreferencesUtil.getMeetingBean();
        //swipeRefreshLayout刷新颜色
        srl.setColorSchemeResources(R.color.colorPrimary);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh re-reads the cached person and reloads the meeting info, unless
                // a join is in progress.
                applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
                if (!isLoadingRoom) {
                    refreshData(0);
                } else {
                    srl.setRefreshing(false);
                }
            }
        });
    }

    public void refreshData(int type) {
        // refreshData overwrites the shared type. This is why onResume and the swipe listener skip
        // it while a join is loading: a type-0 call would make the join's reply be handled as a
        // display refresh.
        VideoFragment.type = type;
        if (criVideoRoomViewModel == null) {
            criVideoRoomViewModel = new CriVideoRoomViewModel(this);
        }
        if (applyInfoParam == null) {
            applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        }
        criVideoRoomViewModel.getMeetingInfo(applyInfoParam, 1, null);
    }

    /**
     * Replaces the middle ten digits of each 18-digit run with four asterisks and keeps the first
     * and last four, e.g. 123456789012345678 becomes 1234****5678. Strings without such a run come
     * back unchanged, and a null id throws NullPointerException.
     */
    public static String hideId(String id) {
        String regex = "(\\d{4})\\d{10}(\\d{4})";
        id = id.replaceAll(regex, "$1****$2");
        return id;
    }

    private void initData() {
        nameTv.setText(meetingBean.getFamilyname());
        String certno = hideId(meetingBean.getCertno());
        idTv.setText(certno);
        custodyTv.setText(meetingBean.getUsername());
        custodyIdTv.setText(meetingBean.getUserno());
        applyTv.setText(DateUtil.setTime(meetingBean.getApplytime()));
        startTv.setText(DateUtil.setTime(meetingBean.getStarttime()));
        overTv.setText(DateUtil.setTime(meetingBean.getEndtime()));
        // Converts seconds to milliseconds, e.g. 125 becomes 125000.
        timeStemp = meetingBean.getTimelong() * 1000;
        initView();
        // permissionPageUtils is created only here, that is after a successful type-0 reply;
        // onAgreePremission depends on it.
        permissionPageUtils = new PermissionPageUtils(getActivity());
    }

    private void initView() {
        //会见倒计时
        if (countDownTimer != null) {
            // The old timer is cancelled first so that each refresh leaves only one timer writing
            // to meetTimeContent.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(timeStemp, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Tracks the remaining time in the field; the running timer keeps counting from
                // the duration it was started with.
                timeStemp -= 1000;
                // Splits the remaining time into whole minutes and leftover seconds: 125000 ms
                // gives mm = 2 and ss = 5, shown as 2分5秒. Under one minute only the seconds are
                // shown.
                long mm = millisUntilFinished / (60 * 1000);
                long ss = (millisUntilFinished - mm * 60 * 1000) / 1000;
                if (mm >= 1) {
                    meetTimeContent.setText(mm + "分" + ss + "秒");
                } else {
                    meetTimeContent.setText(ss + "秒");
                }
            }

            @Override
            public void onFinish() {
                meetTimeContent.setText("通话已开始，请尽快进入视频通话。");
                isStart = true;
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped during a join, because refreshData(0) would switch type and the join's reply
        // would be handled as a display refresh.
        if (!isLoadingRoom) {
            refreshData(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting type to -1 makes any reply arriving after teardown fall through both branches
        // of getInfoSueecss. The timer is cancelled so it stops writing to the unbound text view.
        isLoadingRoom = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        isStart = false;
        type = -1;
        unbinder.unbind();
    }

    @OnClick(R.id.add_btn)
    public void onClick() {
        getOrStartMeet();
    }

    private void getOrStartMeet() {
        // From API 23, the overlay permission comes first. Without it, the overlay settings page
        // for this package is opened with request code 10, falling back to the general settings
        // screen where that page is missing. With it, the audio and picture permissions are
        // requested. Below API 23 the join starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getActivity())) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, 10);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShort("请去设置中打开应用悬浮窗权限");
                    Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent1);
                }
            } else {
                getPermission();
            }
        } else {
            if (!isLoadingRoom) {
                refreshData(1);
                // Set right after the request so that a second tap only shows the wait toast.
                isLoadingRoom = true;
            } else {
                ToastUtils.showShort("进入会见中，请稍等！");
            }
        }
    }

    private void getPermission() {
        XXPermissions.with(getActivity())
                .permission(AuthorizationUtils.AudioPermissions, AuthorizationUtils.PicturePermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Only a full grant starts the join; when isAll is false this callback
                        // does nothing further.
                        if (isAll) {
                            if (!isLoadingRoom) {
                                refreshData(1);
                                isLoadingRoom = true;
                            } else {
                                ToastUtils.showShort("进入会见中，请稍等！");
                            }
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        showPopup();
                    }
                });
    }

    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(getActivity());
        popupWindowUtils.setiPopupInterface(this);
        // Request code 84 is passed back to onAgreePremission, which acts only on 84.
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_video, 84);
    }

    @Override
    public void getInfoSueecss(MeetingBean meetingBean) {
        if (srl != null) {
            srl.setRefreshing(false);
        }
        // Display refresh: a successful reply shows the details and restarts the countdown, and an
        // unsuccessful one hides them and shows the reminder text.
        if (type == 0) {
            this.meetingBean = meetingBean;
            if (this.meetingBean.isSuccess()) {
                meetingInfo.setVisibility(View.VISIBLE);
                remindTv.setVisibility(View.GONE);
                initData();
            } else {
                meetingInfo.setVisibility(View.GONE);
                remindTv.setVisibility(View.VISIBLE);
            }
        } else if (type == 1) {
            // Joining is allowed only after the countdown has finished; otherwise isLoadingRoom is
            // cleared so the button works again.
            if (isStart) {
                this.meetingBean = meetingBean;
                // The bean carries the meeting fields that MainActivity.login receives once the
                // notice sound has finished.
                joinRoomBean = new JoinRoomBean();
                joinRoomBean.setUsername(this.meetingBean.getJS());
                joinRoomBean.setAddr(this.meetingBean.getIp());
                joinRoomBean.setRoomID(this.meetingBean.getMeetno());
                joinRoomBean.setMeetInfoId(this.meetingBean.getMeetInfoId());
                joinRoomBean.setEndTimelong(this.meetingBean.getEndTimelong());
                joinRoomBean.setFaceGroupId(this.meetingBean.getFaceGroupId());
                if (progressContainer != null) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
                instartRoom();
            } else {
                isLoadingRoom = false;
                ToastUtils.showShort("会见未开始！");
            }
        }
    }

    private void instartRoom() {
        try {
            infoRoomDialog = new InfoRoomDialog(getActivity());
            infoRoomDialog.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
            infoRoomDialog.show();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource("https://media.example/remote/update/sound.mp3");
            // prepareAsync() loads the remote file without blocking; playback starts once it is ready.
            // With no error listener, a file that fails to load ends in onCompletion, so the login
            // still starts.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //播放
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    infoRoomDialog.dismiss();
                    mp.release();
                    // The field is cleared only if it still refers to this player, so a newer
                    // player stored there is kept.
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                    }
                    // Login starts 3 seconds after the sound ends, with the dialog already
                    // dismissed, if the fragment is still attached to its MainActivity then.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Activity activity = getActivity();
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).login(joinRoomBean);
                            }
                        }
                    }, 3000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any error while setting up the dialog or player undoes the partial join state.
            abortJoin();
        }
    }

    /**
     * Releases the player, closes the dialog and the spinner, and clears isLoadingRoom so the user
     * can try to join again.
     */
    private void abortJoin() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (infoRoomDialog != null) {
            infoRoomDialog.dismiss();
        }
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        isLoadingRoom = false;
    }

    @Override
    public void getInfoFailed(String info) {
        if (srl != null) {
            srl.setRefreshing(false);
        }
        isLoadingRoom = false;
        isStart = false;
        if (meetingInfo != null && remindTv != null) {
            meetingInfo.setVisibility(View.GONE);
            remindTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or the cast throws ClassCastException. Registering here
        // lets MainActivity call listener() when its login animation ends.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setiRefreshPhoto(this);
    }

    @Override
    public void listener() {
        //登录过程动画结束
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isLoadingRoom = false;
            }
        }, 1000);
    }

    @Override
    public void onPermission(boolean b) {
        if (b) {
            getPermission();
        } else {
            showPopup();
        }
    }

    @Override
    public void onFinishActivity(int requestCode) {
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
    }

    @Override
    public void onAgreePremission(int requestCode) {
        // Only the popup opened by showPopup, which uses code 84, leads to the system permission
        // page.
        if (requestCode == 84) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
        }
    }
}
