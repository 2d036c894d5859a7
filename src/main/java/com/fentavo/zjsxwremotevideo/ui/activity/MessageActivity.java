/*
 * Runs a one-to-one chat screen over a WebSocket. onCreate sets up the title bar, initData reads
 * the stored account and wires the list and send button, and then webSocket connects on a new
 * thread using the account's phone number as FCID. Each incoming frame is JSON: a frame without a
 * "message" key is a full snapshot that replaces messageBean, and a frame with one appends a
 * single entry from "admin". Sent text goes out as one "_msg_"-joined string and is also appended
 * locally. messageBean is assigned on the socket thread and changed on the UI thread, and the
 * destroyed flag, guarded by the activity's lock, keeps a late socket from connecting after
 * onDestroy.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.adapter.MsgAdapter;
import com.fentavo.zjsxwremotevideo.bean.MessageBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.utils.JsonUitl;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class MessageActivity extends Activity {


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
    @BindView(R.id.et_send_message)
    EditText etSendMessage;
    @BindView(R.id.bt_send)
    Button btSend;

    /**
     * Read in initData only to take the phone number that becomes FCID.
     */
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;

    /**
     * Set in initData, which onCreate runs before webSocket, so the URI and every outgoing frame
     * see the value.
     */
    private static String FCID;
    private String tel;  //当前登录的手机号
    private LinearLayoutManager linearLayoutManager;
    private MsgAdapter msgAdapter;
    /**
     * Starts as a new bean in initData so local sends have a bean to append to; each snapshot
     * frame replaces it with a freshly parsed one.
     */
    private MessageBean messageBean;
    private PersonInfoBean.BodyBean.AccountBean personInfoBean;

    private WebSocketClient mSocketClient;
    /**
     * Read and written only inside the synchronized(this) blocks in webSocket and onDestroy.
     */
    private boolean destroyed;
    /**
     * Holds the "message" value of the most recent frame and is overwritten on every frame.
     */
    private Object message1;

    /**
     * Static and also passed as an intent extra, which onCreate reads it from again, so it
     * survives the activity being restored. It is handed to the adapter on each refresh.
     */
    private static String headImage;

    /**
     * Sets both the static field and the extra before starting, so onCreate finds the value either
     * way.
     */
    public static void newInstance(Activity activity, String headImage) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("headImage", headImage);
        MessageActivity.headImage = headImage;
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the static only when the extra is present; otherwise the value left by an
        // earlier newInstance call stays.
        if (getIntent().hasExtra("headImage")) {
            headImage = getIntent().getStringExtra("headImage");
        }
        // Clears the stored "loginState" flag every time this screen is created.
        SharedPreferencesUtil.putBoolean("loginState", false);
        // The translucent status bar flag only exists from API 19 (KITKAT).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Pans the window when the keyboard opens, so the input field stays visible without
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //加载Layout
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        back.setTextSize(getResources().getDimension(R.dimen.x6));
        newBtn.setVisibility(View.GONE);
        titleTv.setText("聊天页面");
        titleTv.setTextSize(getResources().getDimension(R.dimen.x6));
        // Order matters: initData sets FCID and creates the adapter, and webSocket reads FCID when
        // it builds the URI.
        initData();
        webSocket();
    }

    private void initData() {
        applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        FCID = applyInfoParam.getTel();
        messageBean = new MessageBean();

        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        personInfoBean = SharedPreferencesUtil.getPersonInfoBean();
        // tel is passed to the adapter on every refresh and is the sender of locally sent entries.
        tel = personInfoBean.getTel();

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvMessage.setLayoutManager(linearLayoutManager);
        msgAdapter = new MsgAdapter(this);
        rvMessage.setAdapter(msgAdapter);

        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = etSendMessage.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showLong("发送内容不能为空！");
                    return;
                }
                // The socket is made on a worker thread and opens later; until then nothing is sent.
                if (mSocketClient == null || !mSocketClient.isOpen()) {
                    ToastUtils.showLong("连接未建立，请稍后再试！");
                    return;
                }

                // Fields are joined with "_msg_". For example, with FCID A and content hi, the
                // frame is
                // "A_msg_admin_msg_hi_msg_/remote/static/common/images/flat-avatar.png_msg_friend_msg_A_msg_NAN".
                // Splitting it puts the text at index 2, the same index the receive path reads.
                mSocketClient.send(FCID + "_msg_admin" + "_msg_" + content + "_msg_/remote/static/common/images/flat-avatar.png" + "_msg_friend" + "_msg_" + FCID + "_msg_" + "NAN");

                // Builds a local copy of the sent text. It differs from received entries in that
                // the sender is the user's own tel and the status is "1".
                MessageBean.ChatHistoryBean chatHistoryBean = new MessageBean.ChatHistoryBean();
                chatHistoryBean.setCreateDate("");
                chatHistoryBean.setId("");
                chatHistoryBean.setMsg(content);
                chatHistoryBean.setReceiver("");
                chatHistoryBean.setSender(personInfoBean.getTel());
                chatHistoryBean.setType("");
                chatHistoryBean.setStatus("1");
                messageBean.getChatHistory().add(chatHistoryBean);
                etSendMessage.setText("");
                // Clears the input first, then redraws the whole history and scrolls to the entry
                // just added.
                initRecyclerview(messageBean);
            }
        });
    }

    private void webSocket() {
        // Building the client and calling connect happen off the UI thread. Every UI change made
        // from the socket callbacks goes through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<>();

                    // No extra headers are sent. The server learns who is connecting only from the
                    // FCID query parameter.
                    mSocketClient = new WebSocketClient(new URI(CommonNetWorkConfig.WS_COMMON_IP + "/remote/familySocketServer?FCID=" + FCID), new Draft_6455(), map) {
                        @Override
                        public void onOpen(ServerHandshake handshake) {
                            // 开启通道
                            Log.d("picher_log", "打开通道" + handshake.getHttpStatus());
                        }

                        @Override
                        public void onMessage(String message) {
                            //接收消息
                            Log.d("picher_log", "接收消息" + message);
                            // The frame is read into a map only to test for a "message" key. A
                            // snapshot's text is then parsed again, this time into MessageBean.
                            HashMap<String, Object> stringObjectHashMap = (HashMap<String, Object>) JsonUitl.stringToObject(message, HashMap.class);
                            message1 = stringObjectHashMap.get("message");
                            Log.d("picher_log", "接收消息判断" + message1);
                            if (message1 == null) {
                                try {
                                    // If parsing fails, the stack trace is printed and messageBean
                                    // keeps its previous value.
                                    messageBean = LoganSquare.parse(message, MessageBean.class);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Reverses the history in place on the socket thread before
                                // posting. Entries added later are appended after it, and
                                // initRecyclerview scrolls to the last index.
                                Collections.reverse(messageBean.getChatHistory());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty police list shows a toast that no officer is on
                                        // duty online and closes the screen.
                                        if (messageBean.getPolices().size() > 0) {
                                            initRecyclerview(messageBean);
                                        } else {
                                            ToastUtils.showLong("当前无值班在线民警！");
                                            finish();
                                        }

                                    }
                                });
                            } else {
                                // Copies the value into a final local, because message1 is a field
                                // that the next frame may overwrite before this Runnable runs.
                                final String s = String.valueOf(message1);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Any frame containing "_sys_" is shown as a fixed offline
                                        // notice instead of its own text.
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
                                            // into [A, admin, hello, x], so s2 is "hello".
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
                    // Uses the same lock as onDestroy. If onDestroy has already run, connect is
                    // skipped; if this block runs first, onDestroy waits until connect has been
                    // called and then closes the socket.
                    synchronized (MessageActivity.this) {
                        if (destroyed) {
                            return;
                        }
                        mSocketClient.connect();
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //刷新列表
    private void initRecyclerview(MessageBean message) {
        // Passes the whole history, the user's tel and the head image to the adapter on every
        // change, not just the new entry.
        msgAdapter.refreshData(message.getChatHistory(), tel, headImage);

        //获取最后一个item的下标
        int index = msgAdapter.getItemCount() - 1;
        // Scrolls to the newest entry, which is last in the list, when there is one.
        if (index >= 0) {
            rvMessage.smoothScrollToPosition(index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the lock in webSocket, so setting destroyed and closing the socket cannot
        // interleave with the check before connect.
        synchronized (this) {
            destroyed = true;
            if (mSocketClient != null) {
                mSocketClient.close();//关闭长连接
            }
        }
    }


}
