/*
 * Part of the backend stand-in (see BackendServer): the data it starts with — detainees, notices, the demo
 * family account, relation types, visit lengths, top-up amounts and slideshow pictures.
 */
package standin.backend;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class SeedData {

    private SeedData() {
    }

    /** userno, username, password, id card, birthday, area, parent area, term, cause, level, balance, min money. */
    static final String[][] DETAINEES = {
            {"0320170001", "张明", "123456", "330102198001011234", "1980-01-01", "一监区", "第一监狱", "5年", "盗窃罪", "普管级", "200.0", "10.0"},
            {"0320170002", "李强", "123456", "330102198502023456", "1985-02-02", "二监区", "第一监狱", "3年", "诈骗罪", "宽管级", "5.0", "10.0"},
            {"0320170003", "王刚", "123456", "330102199003035678", "1990-03-03", "三监区", "第二监狱", "8年", "抢劫罪", "严管级", "80.0", "10.0"},
    };

    /** Calls a month each supervision level allows (booked, dialled or held; meetCount gives what is left). */
    static final Map<String, Integer> MONTHLY_CALLS = Map.of("宽管级", 3, "普管级", 2, "严管级", 1);

    /** id, title, content (HTML), author, publish time. */
    static final String[][] NOTICES = {
            {"c3bcacfb4d974c7e8b36148ec6ad2cbd", "远程视频会见须知", "<p>请提前预约，会见时请保持网络畅通。</p>", "管理员", "2026-01-05 09:00:00"},
            {"n2", "会见时间调整通知", "<p>周末会见时间调整为9:00-16:00。</p>", "管理员", "2026-02-10 10:30:00"},
    };

    /** The demo family (the app lets 13000000000 log in without an SMS code): tel, name, id card, gender. */
    static final String[] DEMO_FAMILY = {"13000000000", "演示家属", "330102197001019999", "1"};

    /** The demo family's detainee (bound and approved, so its login reaches the main screen): userno, relation. */
    static final String[] DEMO_BINDING = {"0320170003", "父亲"};

    static final List<String> RELATIONS = Arrays.asList("父亲", "母亲", "配偶", "子女", "兄弟姐妹", "其他");

    static final List<String> TIME_LONGS = Arrays.asList("10", "20", "30");

    static final List<Integer> MONEY = Arrays.asList(50, 100, 200, 500);

    /** Daily visit slots offered by meetTime. */
    static final List<String> SLOTS = Arrays.asList("09:00-09:30", "10:00-10:30", "14:00-14:30", "15:00-15:30");

    /** Slideshow pictures, under /remote. */
    static final List<String> SLIDESHOW = Arrays.asList("/slideshow/1.png", "/slideshow/2.png");

    /** Detainees the demo family is bound to as well (-Dbackend.bind=userno,...; none by default). */
    static final List<String> MORE_BINDINGS = Arrays.asList(System.getProperty("backend.bind", "").split(","));

    /** An approved visit of the demo family with its detainee, starting this many seconds after the start (-Dbackend.visit; none by default). */
    static final String VISIT_IN = System.getProperty("backend.visit");

    /** versionCode the update files announce (-Dbackend.version; default 1, the app's own, so no update is offered). */
    static final int VERSION_CODE = Integer.getInteger("backend.version", 1);
}
