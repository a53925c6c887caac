/*
 * Decodes the image field (spaces turned back into '+'), writes it to a temp file, runs tesseract
 * on it with stderr discarded, and keeps stdout's lines only if the process exits 0 within 60
 * seconds; any exception is printed and leaves no lines. The temp file is deleted either way.
 * parse joins spaced Chinese text, splits each line before fax labels, then strips emails, web
 * addresses, landlines and mobiles from each part, dropping numbers from fax parts. It files each
 * remainder of two or more characters by the first matching rule: address label, company,
 * department, title, address, then the first name.
 */
package stubserver;

import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The business-card OCR service: body {"image":"<base64>"} → Debian's tesseract (chi_sim+eng) →
 * the recognised lines sorted into name, title[], company[], tel_cell[], tel_work[], email[], addr[]
 * by pattern (department lines are dropped). success=false when nothing was recognised.
 */
final class Ocr {
    private static final String CJK = "[\\u4e00-\\u9fa5]";
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern WEB = Pattern.compile("(?i)(https?://|www\\.)\\S+");
    private static final Pattern LANDLINE = Pattern.compile(
            "(?<!\\d)(\\(0\\d{2,3}\\)|0\\d{2,3}|400)[- ]?\\d{3,4}[- ]?\\d{4}(?!\\d)");
    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)(\\+?86[- ]?)?1[3-9]\\d([- ]?\\d){8}(?!\\d)");
    private static final Pattern LABEL = Pattern.compile("(?i)(移动电话|电话|手机|座机|传真|电子邮件|邮箱|邮件|地址|网址|邮编|"
            + "\\b(e-?mail|mobile|mob|tel|phone|fax|address|add|web|qq)\\b)\\s*[:：.]?\\s*|\\b[MTEF]\\s*[:：]\\s*");
    private static final Pattern COMPANY = Pattern.compile("(?i).*(公司|有限|集团|银行|事务所|co\\.|ltd|inc\\b|corp|company|group).*");
    private static final Pattern ADDRESS = Pattern.compile("(?i).*(省|市|区|县|镇|路|街|道|号|大厦|室|楼|road|street|rd\\.|district|avenue|floor).*");
    private static final Pattern TITLE = Pattern.compile("(?i).*(经理|总监|主管|工程师|总裁|董事|主任|部长|顾问|专员|助理|会计|"
            + "设计师|行长|销售|manager|director|engineer|president|sales|consultant|assistant|supervisor|\\bC[ETFO]O\\b).*");
    private static final Pattern NAME = Pattern.compile(CJK + "{2,4}|[A-Z][a-zA-Z]+( [A-Z][a-zA-Z]+){1,2}");

    static Map<String, Object> recognise(String body) {
        List<String> lines = Collections.emptyList();
        try {
            Object image = Json.object(body).get("image");
            byte[] img = Base64.getMimeDecoder().decode(String.valueOf(image).replace(' ', '+'));
            Path f = Files.createTempFile("card", ".img");
            try {
                Files.write(f, img);
                Process p = new ProcessBuilder("tesseract", f.toString(), "stdout", "-l", "chi_sim+eng")
                        .redirectError(Redirect.DISCARD).start();
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0) lines = Arrays.asList(out.split("\\R"));
            } finally {
                Files.deleteIfExists(f);
            }
        } catch (Exception e) {
            System.out.println("[OCR] failed: " + e);
        }
        return parse(lines);
    }

    /** Sorts recognised lines into the card fields. */
    static Map<String, Object> parse(List<String> lines) {
        String name = "";
        List<String> title = new ArrayList<>(), company = new ArrayList<>(),
                cell = new ArrayList<>(), work = new ArrayList<>(), email = new ArrayList<>(), addr = new ArrayList<>();
        List<String> parts = new ArrayList<>();
        for (String raw : lines) {
            // tesseract puts a space between Chinese characters; a fax number starts a part of its own
            String line = raw.replaceAll("(?<=" + CJK + ")\\s+(?=" + CJK + "|\\d)|(?<=\\d)\\s+(?=" + CJK + ")", "");
            parts.addAll(Arrays.asList(line.replaceAll("\\s+", " ").trim().split("(?i)(?=传真|\\bfax)")));
        }
        for (String line : parts) {
            boolean fax = line.matches("(?i)^(传真|fax).*");
            boolean addressLabel = line.matches("(?i)^(地址|add\\b|address\\b).*");
            line = take(EMAIL, line, email);
            line = WEB.matcher(line).replaceAll("");
            line = take(LANDLINE, line, fax ? new ArrayList<>() : work);
            List<String> mobiles = new ArrayList<>();
            line = take(MOBILE, line, mobiles);
            for (String m : mobiles) if (!fax) cell.add(m.replaceAll("\\D", "").replaceFirst("^86(?=1\\d{10}$)", ""));
            line = LABEL.matcher(line).replaceAll("").replaceAll("^[\\s:：,，;；|/.·-]+|[\\s:：,，;；|/·-]+$", "");
            if (line.length() < 2) continue;
            if (addressLabel) addr.add(line);
            else if (COMPANY.matcher(line).matches()) company.add(line);
            else if (line.matches(".{1,8}(部|中心)")) continue; // a department, never the name or title
            else if (TITLE.matcher(line).matches()) title.add(line);
            else if (line.length() >= 6 && ADDRESS.matcher(line).matches()) addr.add(line);
            else if (name.isEmpty() && NAME.matcher(line).matches()) name = line;
        }
        boolean found = !name.isEmpty() || !(title.isEmpty() && company.isEmpty() && cell.isEmpty()
                && work.isEmpty() && email.isEmpty() && addr.isEmpty());
        return Json.map("success", found, "name", name, "title", title, "company", company,
                "tel_cell", cell, "tel_work", work, "email", email, "addr", addr);
    }

    /** Adds every match of p to out and returns the line without them. */
    private static String take(Pattern p, String line, List<String> out) {
        Matcher m = p.matcher(line);
        while (m.find()) out.add(m.group().trim());
        return m.replaceAll(" ").trim();
    }
}
