/*
 * Reads all records once at construction. Exact lookup returns the first record whose CompanyName
 * equals the trimmed keyword; the search keeps substring matches and returns only their names,
 * paged by pageNo and pageSize, each at least 1.
 */
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The company-registry API from data/companies.json (records in the registry's own field names).
 * appid/timestamp/sign are accepted and not checked. No match: code 110, success false.
 */
final class Registry {
    private final List<Map<String, Object>> companies;

    @SuppressWarnings("unchecked")
    Registry(Path file) throws IOException {
        companies = (List<Map<String, Object>>) Json.parse(Files.readString(file));
    }

    /** GET /v4/business2/v2/get (exact name) or /v4/business3/get (name contains keyword, paged). */
    Object call(String path, Map<String, String> q) {
        boolean exact = path.equals("/v4/business2/v2/get");
        if (!exact && !path.equals("/v4/business3/get")) return null;
        String keyword = q.getOrDefault("keyword", "").trim();
        if (keyword.isEmpty()) return Json.map("code", 101, "success", false, "msg", "keyword不能为空", "data", null);
        String order = "STUB" + System.currentTimeMillis();
        if (exact) {
            for (Map<String, Object> c : companies)
                if (keyword.equals(c.get("CompanyName")))
                    return Json.map("code", 200, "success", true, "msg", "成功", "data", Json.map("orderNo", order, "data", c));
            return Json.map("code", 110, "success", false, "msg", "查无数据", "data", null);
        }
        List<Map<String, Object>> hits = companies.stream()
                .filter(c -> String.valueOf(c.get("CompanyName")).contains(keyword)).collect(Collectors.toList());
        if (hits.isEmpty()) return Json.map("code", 110, "success", false, "msg", "查无数据", "data", null);
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("pageNo", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("pageSize", "10")));
        List<Map<String, Object>> items = hits.stream().skip((long) (page - 1) * size).limit(size)
                .map(c -> Json.map("companyName", c.get("CompanyName")))
                .collect(Collectors.toList());
        return Json.map("code", 200, "success", true, "msg", "成功", "data", Json.map("orderNo", order, "data", items,
                "paging", Json.map("totalRecords", hits.size(), "pageIndex", page, "pageSize", size)));
    }
}
