package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat frame: the history (kept and added to by the chat screen) and the police on duty.
 */
@JsonObject
public class MessageBean {

    @JsonField
    private List<ChatHistoryBean> chatHistory = new ArrayList<>();
    @JsonField
    private List<String> polices;

    public List<ChatHistoryBean> getChatHistory() {
        return chatHistory;
    }

    public void setChatHistory(List<ChatHistoryBean> chatHistory) {
        this.chatHistory = chatHistory;
    }

    public List<String> getPolices() {
        return polices;
    }

    public void setPolices(List<String> polices) {
        this.polices = polices;
    }

    @JsonObject
    public static class ChatHistoryBean {

        @JsonField
        private String id;
        @JsonField
        private String type;
        @JsonField
        private String sender;
        @JsonField
        private String receiver;
        @JsonField
        private String msg;
        @JsonField
        private String status;
        @JsonField
        private String createDate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public String getReceiver() {
            return receiver;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }
    }
}
