/*
 * Part of the backend stand-in (see BackendServer): the in-memory state (families, detainees, bindings,
 * companions, appointments/meetings, notices, orders, SMS codes, sessions, photos) and one handler per
 * endpoint. Replies are the JSON shapes the app's beans read: errorCode as a string ("401" = unknown token),
 * msg, isSuccess, lists as arrays.
 */
package standin.backend;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendState {

    static final String API = "/remote/a/";
    private static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final String confHost;

    public static class Family {
        public String id, familyName, idCard, tel, password, loginIp, fcid, personPhoto, idPhoto, idPhotoContrary;
        public int gender;
    }

    static class Detainee {
        String userno, username, password, idcard, birthday, area, parentArea, prisonterm, cause, level;
        double balance, minMoney;
    }

    static class Binding {
        String familyIdCard, userno, relation, passflag;
    }

    static class Companion {
        String id, createby, userno, name, idcard, relation;
    }

    static class Meet {
        String meetID, meetFamilyID, familyname, certno, phone, relation, userno, username, fromWhere, note, meetno, companionNames = "";
        int timeLong, state;
        long applyTime, startTime, endTime;
        boolean familyIn, criIn, ended, cleared;
    }

    static class Session {
        Family family;
        Detainee detainee;
    }

    final Map<String, Family> families = new LinkedHashMap<>();
    final Map<String, Detainee> detainees = new LinkedHashMap<>();
    final List<Binding> bindings = new ArrayList<>();
    final Map<String, Companion> companions = new LinkedHashMap<>();
    final Map<String, Meet> meets = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    /** The last SMS code sent to each phone. */
    final Map<String, String> sms = new HashMap<>();
    final Map<String, byte[]> photos = new HashMap<>();
    final Map<String, Map<String, Object>> orders = new HashMap<>();
    private int seq = 1;

    public BackendState(String confHost) {
        this.confHost = confHost;
        for (String[] d : SeedData.DETAINEES) {
            Detainee x = new Detainee();
            x.userno = d[0]; x.username = d[1]; x.password = d[2]; x.idcard = d[3]; x.birthday = d[4];
            x.area = d[5]; x.parentArea = d[6]; x.prisonterm = d[7]; x.cause = d[8]; x.level = d[9];
            x.balance = Double.parseDouble(d[10]); x.minMoney = Double.parseDouble(d[11]);
            detainees.put(x.userno, x);
        }
        String[] demo = SeedData.DEMO_FAMILY;
        Family f = addFamily(demo[0], demo[1], demo[2], Integer.parseInt(demo[3]));
        // its three registration photos (plain pictures), as every registered account has
        String base = "/remote/photo/" + f.id + "/";
        for (String path : new String[]{f.personPhoto = base + "person.jpg", f.idPhoto = base + "id.jpg", f.idPhotoContrary = base + "idback.jpg"}) {
            try {
                photos.put(path, image(path).body);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        bind(demo[2], SeedData.DEMO_BINDING[0], SeedData.DEMO_BINDING[1], "1");
        for (String userno : SeedData.MORE_BINDINGS) {
            if (detainees.containsKey(userno)) bind(demo[2], userno, SeedData.DEMO_BINDING[1], "1");
        }
        if (SeedData.VISIT_IN != null) {
            Meet m = new Meet();
            m.meetID = "M" + (seq++); m.meetFamilyID = "MF" + (seq++); m.meetno = String.valueOf(100000 + seq++);
            m.familyname = f.familyName; m.certno = f.idCard; m.phone = f.tel; m.relation = SeedData.DEMO_BINDING[1];
            m.userno = SeedData.DEMO_BINDING[0]; m.username = detainees.get(m.userno).username; m.fromWhere = "家属预约";
            m.note = ""; m.timeLong = 10; m.state = 3; m.applyTime = System.currentTimeMillis();
            m.startTime = m.applyTime + Long.parseLong(SeedData.VISIT_IN) * 1000; m.endTime = m.startTime + m.timeLong * 60_000L;
            meets.put(m.meetID, m);
        }
    }

    // ---- API for tests and the operator -------------------------------------------------------------

    /** Adds a family account (as registration would) and returns it. */
    public synchronized Family addFamily(String tel, String name, String idCard, int gender) {
        Family f = new Family();
        f.id = "F" + (seq++); f.tel = tel; f.familyName = name; f.idCard = idCard; f.gender = gender;
        families.put(f.id, f);
        return f;
    }

    /** The SMS code last issued to a phone for a code type ("1" register, "2" login, "3" refund, "4" password). */
    public synchronized String issuedCode(String phone, String type) {
        return codes.get(phone + "/" + type);
    }

    /** Binds a family (by id card) to a detainee with the given review state. */
    public synchronized void bind(String familyIdCard, String userno, String relation, String passflag) {
        Binding b = new Binding();
        b.familyIdCard = familyIdCard; b.userno = userno; b.relation = relation; b.passflag = passflag;
        bindings.add(b);
    }

    /** Approves an appointment: state 3, due from now for its length. */
    public synchronized void approve(String meetID) {
        Meet m = meets.get(meetID);
        m.state = 3;
        m.startTime = System.currentTimeMillis();
        m.endTime = m.startTime + m.timeLong * 60_000L;
    }

    /** What the payment provider's notice would do: marks the order paid and adds its amount to the balance. */
    public synchronized void markPaid(String orderNumber) {
        Map<String, Object> o = orders.get(orderNumber);
        if (o == null || Boolean.TRUE.equals(o.put("paid", true))) return;
        detainees.get(o.get("userNo")).balance += (Double) o.get("money");
    }

    /** Ends every session (the next call with an old token gets "401"). */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    // ---- dispatch -----------------------------------------------------------------------------------

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status; this.contentType = contentType; this.body = body;
        }
    }

    synchronized Reply handle(BackendServer.Req r) throws IOException {
        String path = r.path;
        if (path.startsWith(API)) {
            String api = path.substring(API.length());
            if (api.startsWith("phone/app/family/getPhoneCode/")) {
                String[] parts = api.substring("phone/app/family/getPhoneCode/".length()).split("/");
                return json(phoneCode(r, parts[0], parts.length > 1 ? parts[1] : ""));
            }
            if (api.equals("phone/app/findById") && "GET".equals(r.method)) return noticePage(r.p("id"));
            Object reply = api(api, r);
            return reply == null ? notFound() : json(reply);
        }
        if (path.equals("/remote/app/slideshow/data")) {
            List<Object> data = new ArrayList<>();
            for (String s : SeedData.SLIDESHOW) data.add(m("imagesUrl", s));
            return json(with(ok("获取成功"), "body", m("data", data)));
        }
        if (path.equals("/standin/approve")) {
            // operator action for manual runs: the visit review passes and the visit is due now
            if (!meets.containsKey(r.p("meetId"))) return json(fail("预约不存在！"));
            approve(r.p("meetId"));
            return json(ok("已审批"));
        }
        if (path.equals("/standin/sms")) {
            // the SMS gateway's outbox for manual runs: the last code sent to a phone, as its messages app shows it
            String code = sms.get(r.p("tel"));
            return code == null ? notFound() : new Reply(200, "text/plain; charset=utf-8", code.getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/updateinfo.xml")) {
            String xml = "<update><version>" + SeedData.VERSION_CODE + "</version><name>app-release.apk</name></update>";
            return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
        if (path.endsWith("/heVersion.json")) {
            return json(m("versionCode", SeedData.VERSION_CODE, "apkName", "app-release.apk"));
        }
        if (photos.containsKey(path)) return new Reply(200, "image/jpeg", photos.get(path));
        if (path.matches("/remote/(update|slideshow)/[^/]+\\.(png|jpg)")) return image(path);
        return notFound();
    }

    private Object api(String api, BackendServer.Req r) throws IOException {
        switch (api) {
            case "phone/app/familyLogin": return familyLogin(r);
            case "phone/app/family/register": return register(r);
            case "phone/app/family/familyUpdate": return personal(r);
            case "phone/app/criminalLogin": return criminalLogin(r);
            case "phone/app/findCrude": return findCrude(r);
            case "phone/app/relationlist": {
                List<Object> list = new ArrayList<>();
                for (String s : SeedData.RELATIONS) list.add(m("relation", s));
                return with(ok("获取成功"), "record", list);
            }
            case "phone/app/bind": return bindCri(r);
            case "phone/app/clearing": return clearing(r);
            case "face/detection/image": return faceCheck(r.files.get("file"));
            case "face/detection/uploadImg": return faceCheck(r.files.get("file"));
            default:
        }
        Session s = sessions.get(r.headers.get("token"));
        if (s == null) return m("errorCode", "401", "isSuccess", false, "code", "401", "msg", "登录已失效，请重新登录！");
        switch (api) {
            case "phone/app/addApproval": return apply(r, s);
            case "phone/app/addApprovalForUser": return applyzf(r);
            case "phone/app/phoneApplySearchResultData1": return query(r);
            case "phone/app/phoneApplySearchResultDetailData": return queryDetail(r);
            case "phone/app/cancelApproval": return cancel(r);
            case "phone/app/family/resetPwd": return resetPwd(r);
            case "phone/app/family/updatePwd": return updatePwd(r, s);
            case "phone/app/criminal/updatePwd": return criUpdatePwd(r, s);
            case "phone/app/meetCount": {
                Detainee d = detainees.get(r.p("userno"));
                return d == null ? fail("在押人员不存在！") : with(ok("获取成功"), "meetcount", callsLeft(d));
            }
            case "phone/app/sponsorMeet": return sponsorMeet(r, s);
            case "phone/app/quitMeet": return endMeet(r.p("id"), "退出会见成功！");
            case "phone/app/familyOverRoom": return endMeet(r.p("id"), "会见已结束！");
            case "phone/app/findCompanyList": {
                List<Object> list = new ArrayList<>();
                for (Companion c : companions.values()) {
                    if (c.createby.equals(r.p("createby")) && c.userno.equals(r.p("userno"))) list.add(m("id", c.id, "name", c.name, "idcard", c.idcard));
                }
                return with(ok("获取成功"), "record", list);
            }
            case "phone/app/updatedelFlagById":
                return companions.remove(r.p("id")) != null ? ok("删除成功！") : fail("陪同人员不存在！");
            case "phone/app/addCopmany": return addCompany(r);
            case "phone/app/familyEnterRoom": case "phone/app/userEnterRoom":
            case "phone/app/familyQquitMeetAfterReceivingNotice": case "phone/app/quitMeetWaitingFamilyEnter": {
                Meet m = meets.get(r.p("id"));
                if (m == null) return fail("会见不存在！");
                if (api.endsWith("familyEnterRoom")) m.familyIn = true;
                else if (api.endsWith("userEnterRoom")) m.criIn = true;
                else if (api.endsWith("Notice")) return hungUp(m);
                else m.criIn = false;
                return ok("操作成功！");
            }
            case "phone/app/list": {
                List<Object> list = new ArrayList<>();
                for (String t : SeedData.TIME_LONGS) list.add(m("time", t));
                return with(ok("获取成功"), "record", list);
            }
            case "phone/pay/startzfb": case "wechat/wechatPay": return order(r, api.startsWith("wechat"));
            case "phone/pay/makeOrder": {
                Map<String, Object> o = orders.get(r.p("Order_number"));
                if (o == null) return fail("订单不存在！");
                return with(ok("未支付"), "Total_money", detainees.get(o.get("userNo")).balance);
            }
            case "phone/pay/findmoney": {
                Detainee d = detainees.get(r.p("userNo"));
                return d == null ? fail("在押人员不存在！") : with(ok("获取成功"), "Total_money", d.balance);
            }
            case "phone/company/Money": {
                List<Object> list = new ArrayList<>();
                for (Integer v : SeedData.MONEY) list.add(m("money", v));
                return with(ok("获取成功"), "money", list);
            }
            case "phone/app/login": return joinMeeting(r);
            case "remote/pay/back": return refund(r);
            case "phone/app/familyonlineflag": {
                Meet m = meets.get(r.p("id"));
                return m == null ? fail("会见不存在！") : with(ok("获取成功"), "flag", m.familyIn ? "1" : "0");
            }
            case "phone/app/crimefindfamilyonlineflag": {
                Meet m = meets.get(r.p("id"));
                if (m == null) return with(fail("会见不存在！"), "flag", 9);
                return with(ok("获取成功"), "flag", m.ended ? 9 : m.familyIn ? 1 : 0, "tempNo", "zf" + m.meetno,
                        "zfIp", confHost, "roomId", m.meetno);
            }
            case "phone/app/findCrudeList": return bindingList(r);
            case "phone/app/findList": {
                List<Object> list = new ArrayList<>();
                for (String[] n : SeedData.NOTICES) list.add(m("id", n[0], "title", n[1], "publishtime", n[4]));
                return with(ok("获取成功"), "body", m("list", list));
            }
            case "phone/app/findById": {
                for (String[] n : SeedData.NOTICES) {
                    if (n[0].equals(r.p("id"))) {
                        return with(ok("获取成功"), "body", m("list", m("title", n[1], "content", n[2], "createname", n[3], "publishtime", n[4])));
                    }
                }
                return fail("公告不存在！");
            }
            case "phone/app/meet/family/face_detection": case "phone/app/meet/family/face_detection_remote": {
                Map<String, Object> res = faceCheck(r.files.get("personPhotoImage"));
                res.put("code", Boolean.TRUE.equals(res.get("isSuccess")) ? "1" : "0");
                return res;
            }
            case "phone/app/meetTime": return meetTime();
            default: return null;
        }
    }

    // ---- account ------------------------------------------------------------------------------------

    private Map<String, Object> phoneCode(BackendServer.Req r, String phone, String type) {
        String expect = Base64.getEncoder().encodeToString((phone + r.headers.get("timestamp")).getBytes(StandardCharsets.UTF_8));
        if (!expect.equals(r.headers.get("sign"))) return fail("签名错误！");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确！");
        boolean known = byTel(phone) != null;
        if ("1".equals(type) && known) return fail("手机号已注册！");
        if (!"1".equals(type) && !known) return fail("手机号不存在！");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone + "/" + type, code);
        sms.put(phone, code);
        System.out.println("[backend stand-in] SMS code for " + phone + " (type " + type + "): " + code);
        return ok("验证码发送成功！");
    }

    private boolean takeCode(String phone, String type, String code) {
        String want = codes.get(phone + "/" + type);
        if (want == null || !want.equals(code)) return false;
        codes.remove(phone + "/" + type);
        return true;
    }

    private Object familyLogin(BackendServer.Req r) {
        Family f = byTel(r.p("tel"));
        if (f == null) return fail("手机号不存在！");
        if (!r.p("password").isEmpty()) {
            if (!r.p("password").equals(f.password)) return fail("密码错误！");
        } else if (!r.p("code").isEmpty()) {
            if (!takeCode(f.tel, "2", r.p("code"))) return fail("验证码错误！");
        } else if ("1".equals(r.p("loginState"))) {
            // quick login from the stored account: only from the device (loginIp) of the last login
            if (f.loginIp == null || !f.loginIp.equals(r.p("loginIp"))) return fail("登录信息已失效，请重新登录");
        } else if (!f.tel.equals(SeedData.DEMO_FAMILY[0])) {
            return fail("请输入验证码！");
        }
        if (!"1".equals(r.p("loginState"))) f.loginIp = r.p("loginIp");
        f.fcid = r.p("fcid");
        return loginReply(f, "登录成功！");
    }

    private Map<String, Object> loginReply(Family f, String msg) {
        Session s = new Session();
        s.family = f;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, s);
        return with(ok(msg), "body", m("token", token, "account", account(f)));
    }

    private Map<String, Object> account(Family f) {
        int aviliable = 0;
        for (Binding b : bindings) {
            if (b.familyIdCard.equals(f.idCard)) aviliable = Math.max(aviliable, "1".equals(b.passflag) ? 2 : 1);
        }
        return m("id", f.id, "familyName", f.familyName, "idCard", f.idCard, "tel", f.tel, "gender", f.gender,
                "aviliable", aviliable, "loginIp", f.loginIp, "personPhoto", f.personPhoto, "idPhoto", f.idPhoto,
                "idPhotoContrary", f.idPhotoContrary);
    }

    private Object register(BackendServer.Req r) throws IOException {
        if (byTel(r.p("tel")) != null) return fail("手机号已注册！");
        if (!takeCode(r.p("tel"), "1", r.p("code"))) return fail("验证码错误！");
        if (r.p("familyName").isEmpty() || r.p("idCard").isEmpty()) return fail("请填写姓名和身份证号！");
        Family f = addFamily(r.p("tel"), r.p("familyName"), r.p("idCard"), parseInt(r.p("gender"), 1));
        f.loginIp = r.p("loginIp");
        f.fcid = r.p("fcid");
        savePhotos(f, r);
        return loginReply(f, "注册成功！");
    }

    private Object personal(BackendServer.Req r) throws IOException {
        Family f = families.get(r.p("id"));
        if (f == null) return fail("用户不存在！");
        if (!r.p("familyName").isEmpty()) f.familyName = r.p("familyName");
        if (!r.p("idCard").isEmpty()) f.idCard = r.p("idCard");
        if (!r.p("gender").isEmpty()) f.gender = parseInt(r.p("gender"), f.gender);
        if (!r.p("tel").isEmpty() && !r.p("tel").equals(f.tel)) {
            if (byTel(r.p("tel")) != null) return fail("手机号已注册！");
            if (!takeCode(r.p("tel"), "1", r.p("code"))) return fail("验证码错误！");
            f.tel = r.p("tel");
        }
        savePhotos(f, r);
        return loginReply(f, "修改成功！");
    }

    /** Photos are kept under /remote/photo/; the account holds the path the app appends to COMMON_IP. */
    private void savePhotos(Family f, BackendServer.Req r) {
        String base = "/remote/photo/" + f.id + "/";
        if (nonEmpty(r.files.get("personPhotoImage"))) photos.put(f.personPhoto = base + "person.jpg", r.files.get("personPhotoImage"));
        if (nonEmpty(r.files.get("idPhotoImage"))) photos.put(f.idPhoto = base + "id.jpg", r.files.get("idPhotoImage"));
        if (nonEmpty(r.files.get("idPhotoContraryImage"))) photos.put(f.idPhotoContrary = base + "idback.jpg", r.files.get("idPhotoContraryImage"));
    }

    private Object resetPwd(BackendServer.Req r) {
        Family f = byTel(r.p("tel"));
        if (f == null) return fail("手机号不存在！");
        if (!f.idCard.equals(r.p("idCard")) || !f.familyName.equals(r.p("familyName"))) return fail("姓名或身份证号不正确！");
        if (!takeCode(f.tel, "4", r.p("code"))) return fail("验证码错误！");
        return setPassword(r, v -> f.password = v);
    }

    private Object updatePwd(BackendServer.Req r, Session s) {
        Family f = families.get(r.p("id"));
        if (f == null || f != s.family) return fail("用户不存在！");
        if (f.password != null && !f.password.equals(r.p("password"))) return fail("原密码错误！");
        return setPassword(r, v -> f.password = v);
    }

    private Object criUpdatePwd(BackendServer.Req r, Session s) {
        Detainee d = detainees.get(r.p("id"));
        if (d == null) return fail("用户不存在！");
        if (!d.password.equals(r.p("password"))) return fail("原密码错误！");
        return setPassword(r, v -> d.password = v);
    }

    private Object setPassword(BackendServer.Req r, java.util.function.Consumer<String> set) {
        if (r.p("newPassword").length() < 6) return fail("新密码不能少于6位！");
        if (!r.p("newPassword").equals(r.p("confirmPassword"))) return fail("两次输入的密码不一致！");
        set.accept(r.p("newPassword"));
        return ok("密码修改成功！");
    }

    private Object criminalLogin(BackendServer.Req r) {
        Detainee d = detainees.get(r.p("userno"));
        if (d == null || !d.password.equals(r.p("password"))) return fail("账号或密码错误！");
        Session s = new Session();
        s.detainee = d;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, s);
        List<Object> fams = new ArrayList<>();
        for (Binding b : bindings) {
            Family f = byIdCard(b.familyIdCard);
            if (b.userno.equals(d.userno) && "1".equals(b.passflag) && f != null) {
                fams.add(m("familyname", f.familyName, "relation", b.relation, "telephone", f.tel, "certNo", f.idCard));
            }
        }
        return with(ok("登录成功！"), "token", token, "families", fams, "criminal", detaineeJson(d));
    }

    private Map<String, Object> detaineeJson(Detainee d) {
        return m("id", d.userno, "userno", d.userno, "username", d.username, "meetcount", String.valueOf(callsLeft(d)),
                "prisonterm", d.prisonterm, "cause", d.cause, "ownArea2", m("name", d.area),
                "tremoteLevelset", m("levelname", d.level), "balance", d.balance, "minMoney", d.minMoney);
    }

    /** The level's monthly calls less this month's calls of the detainee (by start, or by booking while unscheduled). */
    private int callsLeft(Detainee d) {
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        String now = month.format(new Date());
        int used = 0;
        for (Meet m : meets.values()) {
            if (m.userno.equals(d.userno) && now.equals(month.format(new Date(m.startTime > 0 ? m.startTime : m.applyTime)))) used++;
        }
        return Math.max(0, SeedData.MONTHLY_CALLS.getOrDefault(d.level, 0) - used);
    }

    // ---- binding and companions ---------------------------------------------------------------------

    private Object findCrude(BackendServer.Req r) {
        for (Detainee d : detainees.values()) {
            if (d.username.equals(r.p("userName")) && d.idcard.equals(r.p("NumberId"))) {
                return with(ok("查询成功"), "record", m("userno", d.userno, "username", d.username,
                        "birthday", d.birthday, "ownArea2", m("parentname", d.parentArea)));
            }
        }
        return fail("未查询到该在押人员信息！");
    }

    private Object bindCri(BackendServer.Req r) {
        if (byIdCard(r.p("idcard")) == null) return fail("家属不存在！");
        Detainee d = detainees.get(r.p("userno"));
        if (d == null) return fail("在押人员不存在！");
        for (Binding b : bindings) {
            if (b.familyIdCard.equals(r.p("idcard")) && b.userno.equals(d.userno)) return fail("已绑定该在押人员！");
        }
        boolean photo = nonEmpty(r.files.get("relationImage")) || nonEmpty(r.files.get("relationImageTwo"))
                || nonEmpty(r.files.get("relationImageThere"));
        // the review passes when a relation photo came with the request
        bind(r.p("idcard"), d.userno, r.p("relation"), photo ? "1" : "0");
        return ok(photo ? "绑定成功！" : "绑定申请已提交，请上传关系证明！");
    }

    private Object bindingList(BackendServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Binding b : bindings) {
            Detainee d = detainees.get(b.userno);
            if (b.familyIdCard.equals(r.p("idcard"))) {
                list.add(m("username", d.username, "userno", d.userno, "balance", String.valueOf(d.balance),
                        "familyinfo", m("passflag", b.passflag)));
            }
        }
        return list.isEmpty() ? ok("未绑定在押人员") : with(ok("获取成功"), "record", list);
    }

    private Object addCompany(BackendServer.Req r) {
        if (r.p("name").isEmpty() || r.p("idcard").isEmpty()) return fail("请填写陪同人员姓名和身份证号！");
        if (!nonEmpty(r.files.get("facePath"))) return fail("请上传陪同人员照片！");
        Companion c = new Companion();
        c.id = "C" + (seq++); c.createby = r.p("createby"); c.userno = r.p("userno");
        c.name = r.p("name"); c.idcard = r.p("idcard"); c.relation = r.p("relation");
        companions.put(c.id, c);
        return ok("添加成功！");
    }

    // ---- appointments and meetings ------------------------------------------------------------------

    private Object apply(BackendServer.Req r, Session s) {
        if (s.family == null) return fail("请使用家属账号预约！");
        boolean passed = false;
        for (Binding b : bindings) {
            passed |= b.familyIdCard.equals(s.family.idCard) && b.userno.equals(r.p("userno")) && "1".equals(b.passflag);
        }
        if (!passed) return fail("该在押人员未通过绑定审核！");
        Meet m = newMeet(r, "家属预约");
        m.relation = relationOf(s.family.idCard, m.userno);
        return ok("预约成功");
    }

    private Object applyzf(BackendServer.Req r) {
        if (detainees.get(r.p("userno")) == null) return fail("在押人员不存在！");
        Meet m = newMeet(r, "在押人员预约");
        m.relation = relationOf(m.certno, m.userno);
        if (m.startTime > 0) {
            m.state = 3;
        }
        return ok("预约成功！");
    }

    private Meet newMeet(BackendServer.Req r, String from) {
        Meet m = new Meet();
        m.meetID = "M" + (seq++); m.meetFamilyID = "MF" + (seq++); m.meetno = String.valueOf(100000 + seq++);
        m.familyname = r.p("familyname"); m.certno = r.p("certno"); m.phone = r.p("phone");
        m.userno = r.p("userno"); m.username = r.p("username"); m.timeLong = parseInt(r.p("timeLong"), 10);
        m.fromWhere = from; m.state = 1; m.applyTime = System.currentTimeMillis();
        m.note = ""; m.companionNames = names(r.p("id1"), r.p("id2"));
        m.startTime = startOf(r.p("starttime"));
        m.endTime = m.startTime == 0 ? 0 : m.startTime + m.timeLong * 60_000L;
        meets.put(m.meetID, m);
        return m;
    }

    /** The start a booking names: the family's "yyyy-MM-dd HH:mm", the terminal's with seconds; 0 when none. */
    private static long startOf(String text) {
        try {
            return new SimpleDateFormat(text.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private String names(String... ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            Companion c = companions.get(id);
            if (c != null) sb.append(sb.length() == 0 ? "" : "、").append(c.name);
        }
        return sb.toString();
    }

    private Object query(BackendServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Meet m : meets.values()) {
            if (m.certno.equals(r.p("idCard"))) {
                list.add(m("familyName", m.familyname, "userName", m.username, "state", m.state, "fromWhere", m.fromWhere,
                        "applyTime", time(m.applyTime), "meetID", m.meetID, "meetFamilyID", m.meetFamilyID));
            }
        }
        return with(ok("获取成功"), "record", list);
    }

    private Object queryDetail(BackendServer.Req r) {
        Meet m = meets.get(r.p("meetID"));
        if (m == null || !m.meetFamilyID.equals(r.p("meetFamilyID"))) return fail("预约不存在！");
        return with(ok("获取成功"), "phoneApply", m("familyName", m.familyname, "certNO", m.certno, "phone", m.phone,
                "relation", m.relation, "userName", m.username, "userNO", m.userno, "name", m.companionNames,
                "state", String.valueOf(m.state), "startTime", m.startTime, "endTime", m.endTime, "note", m.note));
    }

    private Object cancel(BackendServer.Req r) {
        Meet m = meets.get(r.p("meetId"));
        if (m == null) return fail("预约不存在！");
        if (m.state != 1) return fail("该预约已审核，不能取消！");
        meets.remove(m.meetID);
        return ok("取消预约成功！");
    }

    private Object sponsorMeet(BackendServer.Req r, Session s) {
        Detainee d = detainees.get(r.p("userNo"));
        if (d == null) return m("code", "0", "msg", "在押人员不存在！");
        if (d.balance < d.minMoney) return m("code", "2", "msg", "余额不足！");
        Family f = byTel(r.p("familyAccount"));
        Meet m = new Meet();
        m.meetID = "M" + (seq++); m.meetFamilyID = "MF" + (seq++); m.meetno = String.valueOf(100000 + seq++);
        m.userno = d.userno; m.username = d.username; m.fromWhere = "在押人员发起";
        m.familyname = f == null ? "" : f.familyName; m.certno = f == null ? "" : f.idCard; m.phone = r.p("familyAccount");
        m.timeLong = 10; m.state = 3; m.applyTime = m.startTime = System.currentTimeMillis();
        m.endTime = m.startTime + m.timeLong * 60_000L; m.criIn = true;
        meets.put(m.meetID, m);
        pushCall(f, m, d, r.p("voiceOrvideo"));
        return m("code", "1", "msg", "会议创建成功", "meetId", m.meetID, "roomId", m.meetno, "zf", "zf" + m.meetno, "zfIp", confHost);
    }

    /**
     * Rings the family's phone: the call, with the fields of the app's RoomInfoBean, pushed through the push
     * service's stand-in (-Dpush.port) to the client id (fcid) of the family's last login.
     */
    private void pushCall(Family f, Meet m, Detainee d, String voiceOrvideo) {
        Integer port = Integer.getInteger("push.port");
        if (f == null || f.fcid == null || f.fcid.isEmpty() || port == null) return;
        String call = GSON.toJson(m("isCall", 1, "meetId", m.meetID, "roomId", Integer.parseInt(m.meetno), "serviceIp", confHost,
                "showName", d.username, "status", String.valueOf(m.state), "tempNo", "js" + m.meetno, "userId", d.userno,
                "voiceOrvideo", voiceOrvideo));
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
            s.getOutputStream().write(("PUSH " + f.fcid + " " + call + "\n").getBytes(StandardCharsets.UTF_8));
            String reply = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            System.out.println("[backend stand-in] call " + m.meetID + " pushed to " + f.tel + ": " + reply + " " + call);
        } catch (IOException e) {
            System.out.println("[backend stand-in] call " + m.meetID + " not pushed: " + e);
        }
    }

    /** The family hangs up a call ringing on its phone: the call ends (the terminal's status poll gets flag 9). */
    private Object hungUp(Meet m) {
        System.out.println("[backend stand-in] the family hung up call " + m.meetID + " from " + m.username);
        return endMeet(m.meetID, "操作成功！");
    }

    private Object endMeet(String id, String msg) {
        Meet m = meets.get(id);
        if (m == null) return fail("会见不存在！");
        m.ended = true;
        m.familyIn = m.criIn = false;
        return ok(msg);
    }

    private Object joinMeeting(BackendServer.Req r) {
        long now = System.currentTimeMillis();
        Meet found = null;
        for (Meet m : meets.values()) {
            boolean mine = "2".equals(r.p("type")) ? m.userno.equals(r.p("userNo"))
                    : m.certno.equals(r.p("certNo")) && m.phone.equals(r.p("phone"));
            if (mine && m.state == 3 && !m.ended && m.endTime > now && (found == null || m.startTime < found.startTime)) found = m;
        }
        if (found == null) return with(fail("当前没有会见"), "meetno", null);
        return with(ok("获取成功"), "meetno", found.meetno, "JS", "js" + found.meetno, "ZF", "zf" + found.meetno,
                "ip", confHost, "meetInfoId", found.meetID, "endTimelong", Math.max(0, (found.endTime - now) / 1000), "faceGroupId", found.meetFamilyID,
                "username", found.username, "userno", found.userno, "familyname", found.familyname, "certno", found.certno,
                "applytime", found.applyTime, "starttime", found.startTime, "endtime", found.endTime,
                "timelong", (int) Math.max(0, (found.startTime - now) / 1000));
    }

    private Object clearing(BackendServer.Req r) {
        Meet m = meets.get(r.p("id"));
        if (m == null) return fail("会见不存在！");
        if (m.cleared) return fail("该会见已清算！");
        m.cleared = true;
        m.ended = true;
        return ok("清算成功！");
    }

    private Object meetTime() {
        List<Object> days = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 1; i <= 3; i++) {
            days.add(m("timewheel", day.format(new Date(System.currentTimeMillis() + i * 86_400_000L)), "timelist", SeedData.SLOTS));
        }
        return with(ok("获取成功"), "body", m("timeWheel", days));
    }

    // ---- payment ------------------------------------------------------------------------------------

    private Object order(BackendServer.Req r, boolean wechat) {
        Detainee d = detainees.get(r.p("userNo"));
        double money = parseDouble(r.p("money"));
        if (d == null || money <= 0) return fail("订单信息有误！");
        String no = "O" + System.currentTimeMillis() + (seq++);
        orders.put(no, m("userNo", d.userno, "money", money, "paid", false));
        if (!wechat) {
            return with(ok("下单成功"), "orderNumber", no, "orderString",
                    "out_trade_no=" + no + "&total_amount=" + money + "&subject=" + d.userno);
        }
        String nonce = Long.toHexString(random.nextLong());
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        return with(ok("下单成功"), "partnerId", "standin", "prePayId", no, "pack", "Sign=WXPay", "nonceStr", nonce,
                "timeStamp", ts, "sign", sha1("standin" + no + nonce + ts));
    }

    private Object refund(BackendServer.Req r) {
        Detainee d = detainees.get(r.p("userno"));
        if (d == null) return fail("在押人员不存在！");
        Family f = byIdCard(r.p("certno"));
        if (f == null || !takeCode(f.tel, "3", r.p("code"))) return fail("验证码错误！");
        double amount = parseDouble(r.p("amount"));
        if (amount <= 0 || amount > d.balance) return fail("退款金额超出余额！");
        return ok("退款申请已提交，请等待审核！");
    }

    // ---- static files ------------------------------------------------------------------------------

    private Map<String, Object> faceCheck(byte[] file) throws IOException {
        BufferedImage img = nonEmpty(file) ? ImageIO.read(new ByteArrayInputStream(file)) : null;
        return img != null ? ok("检测成功") : fail("未检测到人像，请重新拍摄！");
    }

    private Reply noticePage(String id) {
        for (String[] n : SeedData.NOTICES) {
            if (n[0].equals(id)) {
                String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + n[1] + "</h3><p>" + n[3] + " " + n[4]
                        + "</p>" + n[2] + "</body></html>";
                return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return notFound();
    }

    private Reply image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x336699 + (path.hashCode() & 0x3f3f3f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
        return new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", out.toByteArray());
    }

    // ---- helpers -----------------------------------------------------------------------------------

    private Family byTel(String tel) {
        for (Family f : families.values()) if (f.tel.equals(tel)) return f;
        return null;
    }

    private Family byIdCard(String idCard) {
        for (Family f : families.values()) if (f.idCard.equals(idCard)) return f;
        return null;
    }

    private String relationOf(String idCard, String userno) {
        for (Binding b : bindings) if (b.familyIdCard.equals(idCard) && b.userno.equals(userno)) return b.relation;
        return "";
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> with(Map<String, Object> base, Object... kv) {
        base.putAll(m(kv));
        return base;
    }

    static Map<String, Object> ok(String msg) {
        return m("errorCode", "0", "isSuccess", true, "msg", msg);
    }

    static Map<String, Object> fail(String msg) {
        return m("errorCode", "1", "isSuccess", false, "msg", msg);
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static boolean nonEmpty(byte[] b) {
        return b != null && b.length > 0;
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    private static int parseInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static double parseDouble(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
