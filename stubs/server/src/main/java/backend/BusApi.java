// Part of the backend stand-in (stubs/server): bus information (counties, lines, live buses, service points).
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Counties, lines and service points come from data.json ("counties", "lines", "netPoints"); the buses on a
 * line are worked out from the clock: one leaves each end every {@code interval} minutes between the first and
 * last bus of the season, stops {@link #DWELL} seconds at each station and takes {@code segment} minutes from
 * one station to the next.
 */
final class BusApi {

    static final class County {
        String CODE;
        String COUNTY_NAME;
        boolean opened;
    }

    static final class Station {
        String name;
        double lat;
        double lng;
    }

    static final class Line {
        String LINENO;
        String LINENAME;
        /** County code. */
        String CODE;
        String company;
        boolean opened;
        boolean loop;
        /** "1" single fare, else multi-fare; prices in fen. */
        String TYPE;
        String PRICE;
        String HIGHPRICE;
        /** Winter and (S-) summer first / last bus, "HH:mm". */
        String FIRSTTIME;
        String LASTTIME;
        String SFIRSTTIME;
        String SLASTTIME;
        String REMARKS;
        int interval;
        int segment;
        List<Station> stations;
    }

    /** One bus on a line: at station {@code site} (0-based in its direction) or just left it. */
    static final class Bus {
        String no;
        int site;
        boolean in;
        int time;
        double lat;
        double lng;
    }

    static final int DWELL = 40;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private static County[] counties;
    private static Line[] lines;
    private static List<JsonObject> netPoints;

    static void register(BackendServer s) {
        counties = BackendServer.GSON.fromJson(s.data.get("counties"), County[].class);
        lines = BackendServer.GSON.fromJson(s.data.get("lines"), Line[].class);
        netPoints = new ArrayList<>();
        s.data.getAsJsonArray("netPoints").forEach(e -> netPoints.add(e.getAsJsonObject()));

        s.on("bus/counties", req -> {
            List<Map<String, String>> open = new ArrayList<>();
            List<Map<String, String>> close = new ArrayList<>();
            for (County c : counties) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("CODE", c.CODE);
                item.put("COUNTY_NAME", c.COUNTY_NAME);
                (c.opened ? open : close).add(item);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", open.isEmpty() && close.isEmpty() ? "2" : "1");
            reply.put("messsage", open.isEmpty() && close.isEmpty() ? "没有记录" : "查询成功");
            reply.put("open", open);
            reply.put("close", close);
            return reply;
        });

        s.on("bus/lines", req -> {
            List<Map<String, String>> data = new ArrayList<>();
            for (Line line : lines) {
                if (line.CODE.equals(req.param("CODE"))) {
                    data.add(Collections.singletonMap("LINENO", line.LINENO));
                }
            }
            return data.isEmpty() ? Accounts.result("2", "该地区暂无线路")
                    : Accounts.result("1", "查询成功", "data", data);
        });

        s.on("bus/mapView", req -> {
            Line line = line(req.param("LINE"), req.param("CODE"));
            if (line == null) {
                return Accounts.result("2", "暂不支持该线路的实时公交");
            }
            boolean back = "1".equals(req.param("TYPE"));
            List<Station> stations = stations(line, back);
            List<Map<String, String>> data = new ArrayList<>();
            for (int i = 0; i < stations.size(); i++) {
                Station st = stations.get(i);
                Map<String, String> item = new LinkedHashMap<>();
                item.put("SITENAME", st.name);
                item.put("LABELNO", String.valueOf(i + 1));
                item.put("LAT", coord(st.lat));
                item.put("LNG", coord(st.lng));
                data.add(item);
            }
            List<Map<String, String>> current = new ArrayList<>();
            for (Bus bus : buses(line, back)) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("SITENUM", String.valueOf(bus.site + 1));
                item.put("IOSTATUS", bus.in ? "1" : "2");
                item.put("TIME", clock(bus.time));
                item.put("LAT", coord(bus.lat));
                item.put("LNG", coord(bus.lng));
                current.add(item);
            }
            Map<String, Object> reply = header(line, stations, current.isEmpty() ? "0" : "1", "message",
                    current.isEmpty() ? "当前暂无运营车辆" : "查询成功");
            reply.put("data", data);
            reply.put("current", current);
            return reply;
        });

        s.on("bus/findByName", req -> {
            Line line = line(req.param("LINE"), "");
            int label = parse(req.param("LABELNO"));
            Map<String, Object> reply = new LinkedHashMap<>();
            if (line == null || label < 1 || label > line.stations.size()) {
                reply.put("code", "0");
                reply.put("Message", "未找到该站点");
                return reply;
            }
            List<Map<String, String>> data = new ArrayList<>();
            for (Bus bus : buses(line, "1".equals(req.param("TYPE")))) {
                int sum = label - 1 - bus.site;
                if (sum > 0 || sum == 0 && bus.in) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("BUSNO", bus.no);
                    item.put("IOSTATUS", bus.in ? "1" : "2");
                    item.put("SUM", String.valueOf(sum));
                    data.add(item);
                }
            }
            reply.put("code", "1");
            reply.put("Message", data.isEmpty() ? "暂无来车" : "查询成功");
            reply.put("data", data);
            return reply;
        });

        s.on("bus/realtime", req -> {
            Line line = line(req.param("LINE"), "");
            if (line == null) {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("code", "2");
                reply.put("Message", "暂不支持该线路的实时公交");
                return reply;
            }
            boolean back = "1".equals(req.param("TYPE"));
            List<Station> stations = stations(line, back);
            List<Bus> buses = buses(line, back);
            Map<String, Object> reply = header(line, stations, buses.isEmpty() ? "0" : "1", "Message",
                    buses.isEmpty() ? "当前暂无运营车辆" : "查询成功");
            reply.put("loop", line.loop ? "1" : "0");
            reply.put("data", sites(stations, buses, back));
            return reply;
        });

        // The real-time page (market "1"): each line, each way, its stations and the buses at them now.
        s.on("web/realtime", req -> {
            StringBuilder page = new StringBuilder();
            for (Line line : lines) {
                for (boolean back : line.loop ? new boolean[] {false} : new boolean[] {false, true}) {
                    List<Station> stations = stations(line, back);
                    page.append("<b>").append(line.LINENAME).append("  ").append(stations.get(0).name).append(" → ")
                            .append(stations.get(stations.size() - 1).name).append("</b>\n");
                    for (Map<String, String> site : sites(stations, buses(line, back), back)) {
                        page.append(site.get("SITENUM")).append(". ").append(site.get("SITENAME"));
                        if ("1".equals(site.get("FLAG"))) {
                            page.append("：").append(site.get("COUNT")).append("辆车，").append(site.get("TIME"))
                                    .append("1".equals(site.get("IOSTATUS")) ? "进站" : "出站");
                        }
                        page.append("\n");
                    }
                }
            }
            return ContentApi.html(req, "实时公交", page.toString());
        });

        s.on("bus/openLines", req -> {
            Map<String, List<Map<String, String>>> byCompany = new LinkedHashMap<>();
            for (Line line : lines) {
                if (line.opened) {
                    byCompany.computeIfAbsent(line.company, k -> new ArrayList<>()).add(info(line));
                }
            }
            List<Map<String, Object>> data = new ArrayList<>();
            byCompany.forEach((company, list) -> {
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("company", company);
                group.put("companyList", list);
                data.add(group);
            });
            return data.isEmpty() ? Accounts.result("0", "暂无已开通线路")
                    : Accounts.result("1", "查询成功", "data", data);
        });

        s.on("bus/openLineDetail", req -> {
            Line line = line(req.param("LINENO"), "");
            if (line == null) {
                return Accounts.result("0", "未查询到该线路信息");
            }
            List<Map<String, String>> data = new ArrayList<>();
            for (Station st : line.stations) {
                data.add(Collections.singletonMap("STATIONNAME", st.name));
            }
            return Accounts.result("1", "查询成功", "line", info(line), "data", data);
        });

        s.on("bus/netPoints", req -> {
            Map<String, List<JsonObject>> byArea = new LinkedHashMap<>();
            for (JsonObject point : netPoints) {
                byArea.computeIfAbsent(point.get("AREA").getAsString(), k -> new ArrayList<>()).add(point);
            }
            List<Map<String, Object>> data = new ArrayList<>();
            byArea.forEach((area, list) -> {
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("area", area);
                group.put("areaList", list);
                data.add(group);
            });
            return data.isEmpty() ? Accounts.result("0", "未查找到网点信息")
                    : Accounts.result("1", "查询成功", "data", data);
        });
    }

    /** The line with that number (and county, where one is given), or null. */
    static Line line(String lineNo, String code) {
        for (Line line : lines) {
            if (line.LINENO.equals(lineNo) && (code.isEmpty() || line.CODE.equals(code))) {
                return line;
            }
        }
        return null;
    }

    /** Each station of the way with the number of buses at it and the first of them, as bus/realtime answers. */
    static List<Map<String, String>> sites(List<Station> stations, List<Bus> buses, boolean back) {
        List<Map<String, String>> data = new ArrayList<>();
        for (int i = 0; i < stations.size(); i++) {
            Bus first = null;
            int count = 0;
            for (Bus bus : buses) {
                if (bus.site == i) {
                    first = first == null ? bus : first;
                    count++;
                }
            }
            Map<String, String> item = new LinkedHashMap<>();
            item.put("DIRECTION", back ? "1" : "0");
            item.put("COUNT", String.valueOf(count));
            item.put("IOSTATUS", first == null ? "" : first.in ? "1" : "2");
            item.put("FLAG", first == null ? "0" : "1");
            item.put("SITENAME", stations.get(i).name);
            item.put("SITENUM", String.valueOf(i + 1));
            item.put("TIME", first == null ? "" : clock(first.time));
            data.add(item);
        }
        return data;
    }

    /** Stations in the direction of travel: TYPE "0" as listed, "1" the way back. */
    static List<Station> stations(Line line, boolean back) {
        List<Station> list = new ArrayList<>(line.stations);
        if (back) {
            Collections.reverse(list);
        }
        return list;
    }

    static boolean summer() {
        MonthDay today = MonthDay.from(now());
        return today.getMonthValue() >= 5 && today.getMonthValue() <= 9;
    }

    /** The local time; the system property backend.now (e.g. 2024-07-01T08:00) sets a fixed one, as a test may. */
    static LocalDateTime now() {
        String fixed = System.getProperty("backend.now");
        return fixed != null ? LocalDateTime.parse(fixed) : ZonedDateTime.now(ZONE).toLocalDateTime();
    }

    /** The buses now on the line in that direction, the earliest departure (farthest along) first. */
    static List<Bus> buses(Line line, boolean back) {
        List<Station> stations = stations(line, back);
        int first = seconds(summer() ? line.SFIRSTTIME : line.FIRSTTIME);
        int last = seconds(summer() ? line.SLASTTIME : line.LASTTIME);
        int step = line.interval * 60;
        int segment = line.segment * 60;
        int trip = (stations.size() - 1) * segment + DWELL;
        int now = now().toLocalTime().toSecondOfDay();
        int lineIndex = Arrays.asList(lines).indexOf(line) + 1;
        List<Bus> buses = new ArrayList<>();
        // The way back starts half an interval later, so the two directions don't run in step.
        for (int k = 0, start = first + (back ? step / 2 : 0); start <= last; k++, start += step) {
            int elapsed = now - start;
            if (elapsed < 0 || elapsed >= trip) {
                continue;
            }
            Bus bus = new Bus();
            bus.no = String.format("豫C%d%d%03d", lineIndex, back ? 5 : 1, k);
            bus.site = elapsed / segment;
            int into = elapsed - bus.site * segment;
            bus.in = into < DWELL;
            bus.time = start + bus.site * segment + (bus.in ? 0 : DWELL);
            Station at = stations.get(bus.site);
            Station next = bus.in ? at : stations.get(bus.site + 1);
            double f = bus.in ? 0 : (double) (into - DWELL) / (segment - DWELL);
            bus.lat = at.lat + (next.lat - at.lat) * f;
            bus.lng = at.lng + (next.lng - at.lng) * f;
            buses.add(bus);
        }
        return buses;
    }

    /** code, message (under the caller's key), START, END, Price, startTime, endTime of a line. */
    static Map<String, Object> header(Line line, List<Station> stations, String code, String messageKey, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put(messageKey, message);
        reply.put("START", stations.get(0).name);
        reply.put("END", stations.get(stations.size() - 1).name);
        reply.put("Price", "1".equals(line.TYPE) ? yuan(line.PRICE) + "元" : yuan(line.PRICE) + "-" + yuan(line.HIGHPRICE) + "元");
        reply.put("startTime", summer() ? line.SFIRSTTIME : line.FIRSTTIME);
        reply.put("endTime", summer() ? line.SLASTTIME : line.LASTTIME);
        return reply;
    }

    /** The line's fields as the opened-line screens read them, all strings. */
    static Map<String, String> info(Line line) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("LINENO", line.LINENO);
        map.put("LINENAME", line.LINENAME);
        map.put("TYPE", line.TYPE);
        map.put("PRICE", line.PRICE);
        map.put("HIGHPRICE", line.HIGHPRICE);
        map.put("STATIONFIRST", line.stations.get(0).name);
        map.put("STATIONLAST", line.stations.get(line.stations.size() - 1).name);
        map.put("SFIRSTTIME", line.SFIRSTTIME);
        map.put("SLASTTIME", line.SLASTTIME);
        map.put("FIRSTTIME", line.FIRSTTIME);
        map.put("LASTTIME", line.LASTTIME);
        map.put("TAKTTIME", line.interval + "分钟");
        map.put("STATIONSUM", String.valueOf(line.stations.size()));
        map.put("REMARKS", line.REMARKS);
        return map;
    }

    static int seconds(String hhmm) {
        return LocalTime.parse(hhmm).toSecondOfDay();
    }

    static String clock(int seconds) {
        return LocalTime.ofSecondOfDay(seconds).toString().substring(0, 5);
    }

    static String coord(double value) {
        return String.format(Locale.ROOT, "%.6f", value);
    }

    static String yuan(String fen) {
        int value = parse(fen);
        return value % 100 == 0 ? String.valueOf(value / 100) : String.format(Locale.ROOT, "%.2f", value / 100.0);
    }

    static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
