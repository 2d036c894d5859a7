package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.chat.ChatServer;

/** Chat with the on-duty police over WebSocket against the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private static final String TEL = "13800000001";
    private ChatServer chat;
    private WebSocketClient police;
    private final List<String> policeGot = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        FamilySession.freshApp();
        chat = new ChatServer(0);
        chat.start();
        BackendRule.await(() -> chat.getPort() > 0);
        CommonNetWorkConfig.WS_COMMON_IP = "ws://127.0.0.1:" + chat.getPort();
        PersonInfoBean.BodyBean.AccountBean account = new PersonInfoBean.BodyBean.AccountBean();
        account.setTel(TEL);
        SharedPreferencesUtil.putData("personInfo", account);
        SharedPreferencesUtil.setPersonInfoBean();
    }

    @After
    public void tearDown() throws Exception {
        if (police != null) police.closeBlocking();
        chat.stop(1000);
    }

    private void policeOnDuty() throws Exception {
        police = new WebSocketClient(new URI(CommonNetWorkConfig.WS_COMMON_IP + "/remote/policeSocketServer?PID=张警官")) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String m) { policeGot.add(m); }
            public void onClose(int c, String r, boolean remote) { }
            public void onError(Exception e) { }
        };
        assertTrue(police.connectBlocking());
    }

    @Test
    public void historySendEchoReplyAndOfflineNotice() throws Exception {
        policeOnDuty();
        police.send("张警官_msg_" + TEL + "_msg_您好，有什么可以帮您");
        BackendRule.await(() -> true);
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.rv_message);
        BackendRule.await(() -> list.getAdapter().getItemCount() == 1);

        ((EditText) a.findViewById(R.id.et_send_message)).setText("请问会见时间");
        Button send = a.findViewById(R.id.bt_send);
        BackendRule.await(() -> {
            send.performClick();
            return list.getAdapter().getItemCount() == 2;
        });
        BackendRule.await(() -> policeGot.size() == 1);
        assertEquals(TEL + "_msg_admin_msg_请问会见时间", policeGot.get(0).substring(0, policeGot.get(0).indexOf("_msg_/remote")));

        police.send("张警官_msg_" + TEL + "_msg_明天上午");
        BackendRule.await(() -> list.getAdapter().getItemCount() == 3);

        police.closeBlocking();
        police = null;
        BackendRule.await(() -> chat.getConnections().size() == 1);
        ((EditText) a.findViewById(R.id.et_send_message)).setText("还在吗");
        send.performClick();
        BackendRule.await(() -> list.getAdapter().getItemCount() == 5);
        c.pause().stop().destroy();
    }

    /** Two police replies that come in together both show, each with its own text. */
    @Test
    public void twoRepliesInARowShowEachText() throws Exception {
        policeOnDuty();
        police.send("张警官_msg_" + TEL + "_msg_您好，有什么可以帮您");
        BackendRule.await(() -> true);
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.rv_message);
        BackendRule.await(() -> list.getAdapter().getItemCount() == 1);

        police.send("张警官_msg_" + TEL + "_msg_明天上午");
        police.send("张警官_msg_" + TEL + "_msg_请带好身份证");
        Thread.sleep(1000);
        BackendRule.await(() -> list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals("明天上午", leftText(list, 1));
        assertEquals("请带好身份证", leftText(list, 2));
        c.pause().stop().destroy();
    }

    private static String leftText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.left_msg)).getText().toString();
    }

    /** A family that never chatted: the empty history leaves an empty list, and its first message shows. */
    @Test
    public void firstChatWithNoHistory() throws Exception {
        policeOnDuty();
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.rv_message);
        ((EditText) c.get().findViewById(R.id.et_send_message)).setText("您好");
        BackendRule.await(() -> {
            c.get().findViewById(R.id.bt_send).performClick();
            return list.getAdapter().getItemCount() == 1;
        });
        c.pause().stop().destroy();
    }

    @Test
    public void noPoliceOnDutyToastsAndCloses() {
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        BackendRule.await(() -> c.get().isFinishing());
        assertEquals("当前无值班在线民警！", Toasts.latest());
    }

    @Test
    public void policeListFromItsOwnEntry() throws Exception {
        chat.addPolice("李警官");
        policeOnDuty();
        ActivityController<MessageListActivity> c = Robolectric.buildActivity(MessageListActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.rv_message);
        BackendRule.await(() -> list.getAdapter().getItemCount() == 2);
        c.pause().stop().destroy();
    }
}
