package com.fentavo.zjsxwremotevideo.bean;

import java.util.List;

/**
 * Accepted visit time slots per day (read with Gson).
 */
public class ReceiverTimeBean {

    private String errorCode;
    private BodyBean body;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {

        private List<TimeWheelBean> timeWheel;

        public List<TimeWheelBean> getTimeWheel() {
            return timeWheel;
        }

        public void setTimeWheel(List<TimeWheelBean> timeWheel) {
            this.timeWheel = timeWheel;
        }

        public static class TimeWheelBean {

            private String timewheel;
            private List<String> timelist;

            public String getTimewheel() {
                return timewheel;
            }

            public void setTimewheel(String timewheel) {
                this.timewheel = timewheel;
            }

            public List<String> getTimelist() {
                return timelist;
            }

            public void setTimelist(List<String> timelist) {
                this.timelist = timelist;
            }
        }
    }
}
