/*
 * Shows the list of police officers delivered over a WebSocket that connects with a fixed FCID.
 * onCreate builds the title bar, initData creates the adapter, and webSocket connects on a new
 * thread. A frame without a "message" key is parsed into messageBean, and its police list is
 * shown. A frame with one is added to the chat history once a snapshot exists, and the list is
 * then refreshed. The volatile destroyed flag is checked in onOpen so that a connection opening
 * after onDestroy is closed at once.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.adapter.MsgListAdapter;
import com.fentavo.zjsxwremotevideo.bean.MessageBean;
import com.fentavo.zjsxwremotevideo.utils.JsonUitl;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class MessageListActivity extends BasePtActivity {


    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.meeting_btn)
    TextView meetingBtn;
    @BindView(R.id.common_title)
    ConstraintLayout commonTitle;
    @BindView(R.id.rv_message)
    RecyclerView rvMessage;

    /**
     * A fixed value sent as the FCID query parameter, not read from the stored account.
     */
    private static final String FCID = "10000000000";
    private LinearLayoutManager linearLayoutManager;
    private MsgListAdapter msgAdapter;
    /**
     * Stays null until the first snapshot frame; chat frames that arrive before it are dropped.
     */
    private MessageBean messageBean;

    /**
     * Both fields are volatile because they are written and read across the worker thread, the
     * socket thread and the UI thread.
     */
    private volatile WebSocketClient mSocketClient;
    private volatile boolean destroyed;
    /**
     * Holds the "message" value of the most recent frame and is overwritten on every frame.
     */
    private Object message1;

    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, MessageListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the stored "loginState" flag every time this screen is created.
        SharedPreferencesUtil.putBoolean("loginState", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //加载Layout
        setContentView(R.layout.activity_messagelist);
        ButterKnife.bind(this);
        back.setTextSize(getResources().getDimension(R.dimen.x6));
        newBtn.setVisibility(View.GONE);
        titleTv.setText("民警列表");
        titleTv.setTextSize(getResources().getDimension(R.dimen.x6));
        // initData must run first, because socket frames call initRecyclerview, which needs the
        // adapter.
        initData();
        webSocket();
    }

    /**
     * Only wires the list and the back button; onCreate then opens the socket.
     */
    private void initData() {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvMessage.setLayoutManager(linearLayoutManager);
        msgAdapter = new MsgListAdapter(this);
        rvMessage.setAdapter(msgAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void webSocket() {
        // The client is built and connected off the UI thread. Its callbacks run on the socket
        // thread and post UI work with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<>();

                    // No extra headers are sent; only the FCID query parameter identifies this
                    // connection.
                    mSocketClient = new WebSocketClient(new URI(CommonNetWorkConfig.WS_COMMON_IP + "/remote/familySocketServer?FCID=" + FCID), new Draft_6455(), map) {
                        @Override
                        public void onOpen(ServerHandshake handshake) {
                            // 开启通道
                            Log.d("picher_log", "打开通道" + handshake.getHttpStatus());
                            // Covers onDestroy running before this thread assigned mSocketClient:
                            // that close was skipped, so the connection closes itself once it
                            // opens.
                            if (destroyed) {
                                close();
                            }
                        }

                        @Override
                        public void onMessage(String message) {
                            //接收消息
                            Log.d("picher_log", "接收消息" + message);
                            HashMap<String, Object> stringObjectHashMap = (HashMap<String, Object>) JsonUitl.stringToObject(message, HashMap.class);
                            // A final local is captured by the Runnable, so a later frame that
                            // changes message1 cannot alter what this frame appends.
                            final Object frameMessage = stringObjectHashMap.get("message");
                            message1 = frameMessage;
                            Log.d("picher_log", "接收消息判断" + message1);
                            if (message1 == null) {
                                try {
                                    // If parsing fails, the stack trace is printed and messageBean
                                    // keeps its previous value.
                                    messageBean = LoganSquare.parse(message, MessageBean.class);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        initRecyclerview(messageBean);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Ignores chat frames until a snapshot has created
                                        // messageBean.
                                        if (messageBean == null) {
                                            return;
                                        }
                                        String s = String.valueOf(frameMessage);
                                        // Any frame containing "_sys_" adds a fixed offline notice
                                        // instead of its own text.
                                        if (s.contains("_sys_")) {
                                            MessageBean.ChatHistoryBean chatHistoryBean1 = new MessageBean.ChatHistoryBean();
                                            chatHistoryBean1.setCreateDate("");
                                            chatHistoryBean1.setId("");
                                            chatHistoryBean1.setMsg("[当前民警不在线！请稍后联系");
                                            chatHistoryBean1.setReceiver("");
                                            chatHistoryBean1.setSender("admin");
                                            chatHistoryBean1.setType("");
                                            messageBean.getChatHistory().add(chatHistoryBean1);
                                            initRecyclerview(messageBean);
                                        } else {
                                            // For example, "A_msg_admin_msg_hello_msg_x" splits
                                            // into [A, admin, hello, x], so index 2 gives "hello".
                                            String[] split = s.split("_msg_");
                                            String s2 = split[2];
                                            Log.d("picher_logmsggg", s2);
                                            MessageBean.ChatHistoryBean chatHistoryBean1 = new MessageBean.ChatHistoryBean();
                                            chatHistoryBean1.setCreateDate("");
                                            chatHistoryBean1.setId("");
                                            chatHistoryBean1.setMsg(s2);
                                            chatHistoryBean1.setReceiver("");
                                            chatHistoryBean1.setSender("admin");
                                            chatHistoryBean1.setType("");
                                            messageBean.getChatHistory().add(chatHistoryBean1);
                                            initRecyclerview(messageBean);
                                        }


                                    }
                                });

                            }
                        }

                        @Override
                        public void onClose(int code, String reason, boolean remote) {
                            // 通道关闭
                            Log.d("picher_log", "通道关闭");
                        }

                        @Override
                        public void onError(Exception e) {
                            // 通道错误
                            Log.d("picher_log", "链接错误");

                        }
                    };
                    // Connects without a lock; the destroyed check in onOpen handles a destroy
                    // that races with this call.
                    mSocketClient.connect();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //刷新列表
    private void initRecyclerview(MessageBean message) {
        // Only the police list is passed to the adapter; the chat history is not.
        msgAdapter.refreshData(message.getPolices());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before closing, so a connection that opens afterwards sees the flag in onOpen and
        // closes itself.
        destroyed = true;

        // the socket is only created by webSocket(), which may never have run
        if (mSocketClient != null) {
            mSocketClient.close();//关闭长连接
        }
    }


}
