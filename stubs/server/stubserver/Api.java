/*
 * call turns each non-null JSON value into a string, and dispatch picks the endpoint by name and
 * answers through ok, fail or data. An IllegalArgumentException, including a NumberFormatException
 * from a bad number such as "currentpage", comes back as a failure reply. Users, cards,
 * enterprises and entries all take their ids from the single counter seq through rec, and call and
 * publishVersion are synchronized so requests never interleave on these shared maps.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The app's backend: accounts, business cards, enterprises, leads and their follow-up entries in
 * memory, plus the seed lists (units, banners, product layers, introductions, version, download).
 * Replies use the envelope {status, message, data}; status 1 is the only success.
 */
final class Api {

    /** Lead states by code; GetWorkConnectInfoList sends the name. "4" = handed to the back office. */
    static final List<String> STATES = Arrays.asList("待对接", "个人推荐", "已对接", "对接完成", "已转派");
    static final String[] CARD = {"opname", "opimg", "opcompany", "opdepartment", "oppost", "opemail",
            "optelephone", "opwebsite", "opaddress", "opmobile", "F_Description"};
    static final String[] ENT = {"qyname", "qytype", "qylegalop", "qyregistermoney", "qyregisterno",
            "qycreditcode", "qyscope", "qyregistrar", "qyoperationstatus", "qyestablishdate", "qystarttimelimit",
            "qyendtimelimit", "qyapprovaldate", "qyregisteraddress", "qyindustry", "qylegaloptype",
            "qyrealityregistermoney", "qyorganizationcode"};
    /** CompanyDetailsModel keys, in the order of CARD then ENT (opname first; F_Description has no key). */
    static final String[] DETAIL = {"OpName", "OpImg", "OpCompany", "OpDepartment", "OpPost", "OpEmail",
            "OpTelPhone", "OpWebSite", "OPAddress", "OpMobile", null, "QYName", "QYType", "QYLegalOP",
            "QYRegisterMoney", "QYRegisterNo", "QYCreditCode", "QYScope", "QYRegistrar", "QYOperationStatus",
            "QYEstablishDate", "QYStartTimeLimit", "QYEndTimeLimit", "QYApprovalDate", "QYRegisterAddress",
            "QYIndustry", "QYlegalOPType", "QYRealityRegisterMoney", "QYOrganizationCode"};
    static final int PAGE_SIZE = 10;

    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> cards = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> ents = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Object> seed;
    /** products.txt rows: layer1, layer2, layer3, tags, products, then the ids of the three layers. */
    private final List<String[]> rows = new ArrayList<>();
    private final Path uploads;
    private int seq = 10000;

    @SuppressWarnings("unchecked")
    Api(Path data, Path uploads) throws IOException {
        this.uploads = uploads;
        seed = (Map<String, Object>) Json.parse(Files.readString(data.resolve("seed.json")));
        Map<String, String> ids = new HashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (String line : Files.readAllLines(data.resolve("products.txt"))) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] c = Arrays.copyOf(line.split("\\|"), 8);
            for (int k = 0; k < 3; k++) { // ids by position: layer1 "2", layer2 "2-1", layer3 "2-1-3"
                String parent = k == 0 ? "" : c[4 + k];
                c[5 + k] = ids.computeIfAbsent(parent + "|" + c[k],
                        x -> (parent.isEmpty() ? "" : parent + "-") + counts.merge(parent, 1, Integer::sum));
            }
            rows.add(c);
        }
    }

    /** Handles one endpoint by its name (path without folder and ".ashx"); null = unknown endpoint. */
    synchronized Object call(String name, Map<String, Object> json, String host) {
        Map<String, String> in = new HashMap<>();
        json.forEach((k, v) -> { if (v != null) in.put(k, String.valueOf(v)); });
        try {
            return dispatch(name, in, host);
        } catch (IllegalArgumentException e) {
            return fail("参数错误: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private Object dispatch(String name, Map<String, String> in, String host) {
        Map<String, String> user = users.get(in.getOrDefault("userid", in.getOrDefault("userId", "")));
        String phone = in.getOrDefault("phone", "").trim();
        switch (name) {
            case "GetUserIsRegister":
                return byPhone(phone) == null ? ok("该手机号未注册") : Json.map("status", 0, "message", "该手机号已注册");
            case "SendMobileVerifyCode": {
                if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, code);
                System.out.println("[SMS] to " + phone + ": 您的验证码是 " + code);
                return ok(md5(code));
            }
            case "RegisterUserInfo": {
                Map<String, String> unit = find(list("branches"), b -> b.get("id").equals(in.get("company")));
                if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
                if (byPhone(phone) != null) return fail("该手机号已注册");
                if (!in.getOrDefault("code", "").equals(smsCodes.get(phone))) return fail("验证码输入不正确");
                if (in.getOrDefault("pwd", "").isEmpty()) return fail("请输入密码");
                if (unit == null) return fail("请选择所属单位");
                Map<String, String> u = rec("phone", phone, "pwd", in.get("pwd"), "company", unit.get("id"),
                        "companyname", unit.get("fullname"), "nickname", "", "post", "", "headimg", (String) seed.get("defaultAvatar"));
                users.put(u.get("id"), u);
                return ok("注册成功，请登录");
            }
            case "UserLoginOfPassword": {
                Map<String, String> u = byPhone(phone);
                if (u == null || !u.get("pwd").equalsIgnoreCase(in.getOrDefault("pwd", ""))) return fail("账号密码错误");
                return login(u);
            }
            case "UserLoginOfVerifyCode": {
                Map<String, String> u = byPhone(phone);
                if (!in.getOrDefault("code", "").equals(smsCodes.get(phone))) return fail("验证码输入不正确");
                return u == null ? fail("该手机号未注册") : login(u);
            }
            case "ResetUserPassword": {
                Map<String, String> u = byPhone(phone);
                if (u == null) return fail("该手机号未注册");
                if (!in.getOrDefault("code", "").equals(smsCodes.get(phone))) return fail("验证码输入不正确");
                if (in.getOrDefault("pwd", "").isEmpty()) return fail("请输入新密码");
                u.put("pwd", in.get("pwd"));
                return ok("密码重置成功");
            }
            case "Writeoff": {
                if (user == null) return fail("用户不存在");
                if (!user.get("pwd").equalsIgnoreCase(in.getOrDefault("pwd", ""))) return fail("密码错误，注销失败");
                String id = user.get("id");
                users.remove(id);
                for (Map<String, Map<String, String>> m : Arrays.asList(cards, ents, entries))
                    m.values().removeIf(r -> id.equals(r.get("userid")));
                return ok("账号已注销");
            }
            case "EditUserInfo": {
                if (user == null) return fail("用户不存在");
                if (in.getOrDefault("nickname", "").isEmpty()) return fail("请输入姓名");
                String img = in.getOrDefault("headimg", "");
                if (!img.isEmpty()) user.put("headimg", saveImage(img, "avatar_" + user.get("id") + "_" + (++seq)));
                user.put("nickname", in.get("nickname"));
                user.put("post", in.getOrDefault("post", ""));
                return ok(user.get("headimg"));
            }
            case "GetBranchOfficeList":
                return data(list("branches"));
            case "GetCarouselMapList":
                return data(list("banners"));
            case "GetServiceIntroductionList":
                return data(list("introductions"));
            case "GetNewAndriod": {
                Map<String, Object> v = new LinkedHashMap<>((Map<String, Object>) seed.get("version"));
                v.put("urla", host);
                return data(Collections.singletonList(v));
            }
            case "GetDownloadFilePath":
                return data(Collections.singletonList(Json.map("download", host + seed.get("download"))));
            case "SettingInterfaceUsedTimes":
                return ok("");

            case "SaveBusinessCardToDB":
                return saveCard(user, in);
            case "GetBusinessCardInfoList": {
                String kw = in.getOrDefault("keyword", "").trim();
                List<Map<String, String>> mine = filter(cards.values(), c -> owns(user, c)
                        && (c.get("opname") + c.get("opcompany") + c.get("opmobile") + c.get("oppost")).contains(kw));
                return data(page(mine, in, c -> pick(c, "id", CARD)));
            }
            case "ModifyBusinessCardInfoById": {
                Map<String, String> c = cards.get(in.getOrDefault("keyid", ""));
                if (c == null) return fail("名片不存在");
                for (String k : new String[]{"opname", "oppost", "opmobile", "optelephone", "opemail", "opaddress"})
                    if (in.containsKey(k)) c.put(k, in.get(k));
                return ok("修改成功");
            }
            case "SaveEnterpriseInfoToDB":
                return saveEnterprise(user, in);
            case "GetEnterpriseInfoList": {
                String kw = in.getOrDefault("enterprisename", "").trim();
                return data(page(filter(ents.values(), e -> owns(user, e) && e.get("qyname").contains(kw)), in,
                        e -> pick(e, "id", "opname", ENT)));
            }
            case "GetEnterpriseDetailsInfoById": {
                Map<String, String> e = ents.get(in.getOrDefault("id", ""));
                return e == null ? Json.map("status", 0, "message", "未找到该企业", "data", new ArrayList<>())
                        : detail(cards.get(e.get("cardid")), e);
            }
            case "GetEnterpriseDetailsInfoByCard": {
                Map<String, String> c = cards.get(in.getOrDefault("id", ""));
                return c == null ? Json.map("status", 0, "message", "名片不存在", "data", new ArrayList<>())
                        : detail(c, ents.get(c.getOrDefault("entid", "")));
            }

            case "GetWorkConnectInfoList": {
                String state = String.valueOf(STATES.indexOf(in.getOrDefault("status", "")));
                List<Map<String, String>> leads = filter(ents.values(), e -> owns(user, e) && state.equals(e.get("state")));
                leads.addAll(filter(cards.values(), c -> owns(user, c) && state.equals(c.get("state"))));
                return data(page(leads, in, this::leadBean));
            }
            case "PushMarketingTeam":
                return move(user, in, "0", "4", "已转派到后台");
            case "SaveNewWorkConnectInfo":
                return move(user, in, "0", "2", "对接成功");
            case "CompleteWorkConnectInfoById":
                return move(user, in, "2", "3", "对接完成");
            case "GetInputComplateInfo": {
                String enter = in.getOrDefault("enterid", "");
                List<Map<String, String>> l = filter(entries.values(), r -> enter.equals(r.get("enterid")) && owns(user, r));
                Collections.reverse(l);
                return data(l.stream().map(r -> pick(r, "id", "enterid", "complatedate", "servicename", "quantity", "money"))
                        .collect(Collectors.toList()));
            }
            case "InpuWorkCompleteInfo":
            case "ModifyInputComplateInfoById": {
                boolean add = name.startsWith("Inpu");
                Map<String, String> r = add ? null : entries.get(in.getOrDefault("keyid", ""));
                Map<String, String> lead = add ? lead(in.getOrDefault("enterid", "")) : null;
                if (add ? lead == null || !owns(user, lead) : r == null) return fail(add ? "未找到该业务" : "记录不存在");
                if (!in.getOrDefault("complatedate", "").matches("\\d{4}-\\d{2}-\\d{2}")) return fail("请选择完成日期");
                if (in.getOrDefault("servicename", "").isEmpty()) return fail("请输入业务名称");
                if (add) {
                    r = rec("userid", user.get("id"), "enterid", lead.get("id"));
                    entries.put(r.get("id"), r);
                }
                for (String k : new String[]{"complatedate", "servicename", "quantity", "money"}) r.put(k, in.getOrDefault(k, ""));
                return ok(add ? "录入成功" : "修改成功");
            }

            case "GetEnterpriseLayer1DetailsInfo":
            case "GetEnterpriseLayer2DetailsInfo":
            case "GetEnterpriseLayer3DetailsInfo": {
                int layer = name.charAt("GetEnterpriseLayer".length()) - '0';
                Map<String, String> lead = lead(in.getOrDefault(layer == 1 ? "id" : "enterid", ""));
                if (lead == null) return fail("未找到该客户");
                String text = lead.containsKey("qyname")
                        ? lead.get("qyname") + lead.get("qyindustry") + lead.get("qyscope") + lead.get("qytype")
                        : lead.get("opcompany") + lead.get("oppost") + "个人";
                String parent = layer == 1 ? null : in.getOrDefault("layer" + (layer - 1), "");
                Map<String, Map<String, Object>> out = new LinkedHashMap<>();
                for (String[] r : rows) {
                    if (parent != null && !parent.equals(r[layer + 3])) continue;
                    long tags = Arrays.stream(r[3].split(" ")).filter(t -> !t.isEmpty() && text.contains(t)).count();
                    Map<String, Object> b = out.computeIfAbsent(r[layer + 4], id -> Json.map("id", id, "categoryname", r[layer - 1], "tagnum", 0L));
                    b.put("tagnum", (Long) b.get("tagnum") + tags);
                }
                out.values().forEach(b -> b.put("tagnum", String.valueOf(b.get("tagnum"))));
                return data(new ArrayList<>(out.values()));
            }
            case "GetProductNameByCategoryId": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (String[] r : rows) {
                    if (!r[7].equals(in.get("layer3"))) continue;
                    for (String p : r[4].split(";"))
                        l.add(Json.map("id", r[7] + "-" + (l.size() + 1), "categoryname", p, "contenturl",
                                "http://app-server.example/StaticPage/yewu.html?code=" + URLEncoder.encode(p, StandardCharsets.UTF_8)));
                }
                return data(l);
            }
            case "GetStaticPageContentTitle": {
                Map<String, Map<String, Object>> out = new LinkedHashMap<>();
                for (String[] r : rows) {
                    Map<String, Object> t = out.computeIfAbsent(r[5], k -> Json.map("typeName", r[0], "subList", new ArrayList<>()));
                    ((List<Object>) t.get("subList")).addAll(Arrays.asList(r[4].split(";")));
                }
                return new ArrayList<>(out.values());
            }
            default:
                return null;
        }
    }

    private Object login(Map<String, String> u) {
        return data(Collections.singletonList(Json.map("id", u.get("id"), "username", u.get("phone"),
                "nickname", u.get("nickname"), "headimg", u.get("headimg"), "companyname", u.get("companyname"), "post", u.get("post"))));
    }

    synchronized String publishVersion(String json) {
        return Json.write(seed.put("version", Json.parse(json)));
    }

    /** Saves a card (same user, name, mobile and company = the same card); message = the card id. */
    private Object saveCard(Map<String, String> user, Map<String, String> in) {
        if (user == null) return fail("用户不存在");
        if (in.getOrDefault("opname", "").isEmpty()) return fail("请输入姓名");
        Map<String, String> c = find(cards.values(), x -> owns(user, x) && x.get("opname").equals(in.get("opname"))
                && x.get("opmobile").equals(in.getOrDefault("opmobile", "")) && x.get("opcompany").equals(in.getOrDefault("opcompany", "")));
        if (c == null) {
            c = rec("userid", user.get("id"));
            if ("个人客户".equals(in.get("F_Description"))) c.put("state", "1");
            cards.put(c.get("id"), c);
        }
        for (String k : CARD) c.put(k, k.equals("opimg") ? c.getOrDefault(k, "") : in.getOrDefault(k, ""));
        if (!in.getOrDefault("opimg", "").isEmpty()) c.put("opimg", saveImage(in.get("opimg"), c.get("id") + "_" + (++seq)));
        return ok(c.get("id"));
    }

    /** Upserts the user's enterprise by name; a new one is a lead in 待对接. opname may be a card id. */
    private Object saveEnterprise(Map<String, String> user, Map<String, String> in) {
        if (user == null) return fail("用户不存在");
        if (in.getOrDefault("qyname", "").isEmpty()) return fail("企业名称不能为空");
        Map<String, String> e = find(ents.values(), x -> owns(user, x) && x.get("qyname").equals(in.get("qyname")));
        if (e == null) {
            e = rec("userid", user.get("id"), "state", "0", "cardid", "");
            ents.put(e.get("id"), e);
        }
        for (String k : ENT) e.put(k, in.getOrDefault(k, ""));
        Map<String, String> c = cards.get(in.getOrDefault("opname", ""));
        if (c != null && owns(user, c)) {
            c.put("entid", e.get("id"));
            e.put("cardid", c.get("id"));
            e.put("opname", c.get("opname"));
        } else {
            e.put("opname", in.getOrDefault("opname", ""));
        }
        return ok("保存成功");
    }

    private Object detail(Map<String, String> card, Map<String, String> ent) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (int k = 0; k < DETAIL.length; k++) {
            if (DETAIL[k] == null) continue;
            Map<String, String> src = k >= CARD.length ? ent : card != null ? card : ent; // no card: the enterprise's contact
            d.put(DETAIL[k], src == null ? "" : src.getOrDefault(k < CARD.length ? CARD[k] : ENT[k - CARD.length], ""));
        }
        return Json.map("status", 1, "message", "", "data", Collections.singletonList(d));
    }

    private Object move(Map<String, String> user, Map<String, String> in, String from, String to, String message) {
        Map<String, String> lead = lead(in.getOrDefault("enterid", ""));
        if (lead == null || !owns(user, lead)) return fail("未找到该业务");
        if (!from.equals(lead.get("state"))) return fail("该业务当前为" + STATES.get(Integer.parseInt(lead.get("state"))) + "，不能执行此操作");
        lead.put("state", to);
        return ok(message);
    }

    /** A lead is an enterprise or a personal card (one with a state). */
    private Map<String, String> lead(String id) {
        Map<String, String> c = cards.get(id);
        return ents.containsKey(id) ? ents.get(id) : c != null && c.containsKey("state") ? c : null;
    }

    private Map<String, Object> leadBean(Map<String, String> r) {
        boolean ent = r.containsKey("qyname");
        return Json.map("id", r.get("id"), "qyname", r.get(ent ? "qyname" : "opmobile"),
                "qyindustry", r.get(ent ? "qyindustry" : "opcompany"), "qylegalop", ent ? r.get("qylegalop") : "",
                "opname", r.get("opname"), "qyregisteraddress", r.get(ent ? "qyregisteraddress" : "opaddress"));
    }

    /** Newest first, page "currentpage" (from 1) of PAGE_SIZE; past the end is empty. */
    private <T> List<T> page(List<Map<String, String>> l, Map<String, String> in, java.util.function.Function<Map<String, String>, T> f) {
        l.sort((a, b) -> Integer.parseInt(b.get("id")) - Integer.parseInt(a.get("id")));
        int p = Math.max(1, Integer.parseInt(in.getOrDefault("currentpage", "1")));
        return l.stream().skip((long) (p - 1) * PAGE_SIZE).limit(PAGE_SIZE).map(f).collect(Collectors.toList());
    }

    private static Map<String, Object> pick(Map<String, String> r, Object... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Object k : keys)
            for (String key : k instanceof String[] ? (String[]) k : new String[]{(String) k}) m.put(key, r.getOrDefault(key, ""));
        return m;
    }

    /** Decodes base64 image data into the upload folder; returns its served path. */
    private String saveImage(String base64, String name) {
        byte[] img = Base64.getMimeDecoder().decode(base64.replace(' ', '+').replaceFirst("^data:[^,]*,", ""));
        String file = name + (img.length > 3 && img[1] == 'P' && img[2] == 'N' ? ".png" : ".jpg");
        try {
            Files.write(uploads.resolve(file), img);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "/Upload/" + file;
    }

    private Map<String, String> rec(String... kv) {
        Map<String, String> r = new HashMap<>();
        r.put("id", String.valueOf(++seq));
        for (int k = 0; k < kv.length; k += 2) r.put(kv[k], kv[k + 1]);
        return r;
    }

    private Map<String, String> byPhone(String phone) {
        return find(users.values(), u -> u.get("phone").equals(phone));
    }

    private static boolean owns(Map<String, String> user, Map<String, String> r) {
        return user != null && user.get("id").equals(r.get("userid"));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> list(String key) {
        return (List<Map<String, String>>) seed.get(key);
    }

    private static <T> List<T> filter(Iterable<T> src, Predicate<T> p) {
        List<T> l = new ArrayList<>();
        for (T t : src) if (p.test(t)) l.add(t);
        return l;
    }

    private static <T> T find(Iterable<T> src, Predicate<T> p) {
        List<T> l = filter(src, p);
        return l.isEmpty() ? null : l.get(0);
    }

    private static Map<String, Object> ok(String message) {
        return Json.map("status", 1, "message", message);
    }

    private static Map<String, Object> fail(String message) {
        return Json.map("status", 0, "message", message);
    }

    private static Map<String, Object> data(List<?> list) {
        return Json.map("status", 1, "message", "", "data", list);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
