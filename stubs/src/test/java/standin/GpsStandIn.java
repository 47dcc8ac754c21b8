/*
 * Stand-in for the GPS-tracker server (http://gpsservice.example/c.ashx, field m=, and /LanDe/LdApi.ashx,
 * field action=) and for gc.ditu.aliyun.com/regeocoding, part of the stand-in server StandInServer. It
 * answers in the formats com.elvivio.sgt.Bd_dataconnect and Bd_map_view parse, computed from the request
 * and the trackers, reports, alerts, news and places of stubs/server/data.txt (times on its "day").
 * Fences, alarm parameters, commands, passwords and client ids are kept in memory as they are set.
 */
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.StandInServer.array;
import static standin.StandInServer.json;
import static standin.StandInServer.rows;

public class GpsStandIn {

	/** Baidu coordinates are the GPS ones moved by this much. */
	static final double BLAT = 0.0030, BLNG = 0.0115;
	/** Status texts of a fix (m=zt [11]) and of the mains power (in [12]). */
	static final String BS = "基站定位", GPS = "GPS定位", POWER_CUT = "断电", POWER_ON = "通电";
	static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("y-M-d H:m:s"), OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static final Map<String, String[]> fences = new HashMap<String, String[]>(); // cid -> lat, lng, radius, validate_flag
	static final Map<String, String> params = new HashMap<String, String>(); // cid|par -> value
	static final Map<String, String> armed = new HashMap<String, String>(); // cid -> last lock (0x31) or unlock (0x30)
	static final Map<String, String> passwords = new HashMap<String, String>(); // cid -> password
	/** cids -> clientid, as saveClientID sent them. */
	public static final Map<String, String> clientIds = new HashMap<String, String>();

	static void load() {
		for (String[] t : rows("tracker"))
			passwords.put(t[1], t[5]);
	}

	/** tracker record: cid, owner phone, name, imei, password, online; null when unknown. */
	static String[] tracker(String cid) {
		for (String[] t : rows("tracker"))
			if (t[1].equals(cid))
				return t;
		return null;
	}

	static LocalDateTime at(String hms) {
		return LocalDateTime.parse(rows("day").get(0)[1] + "T" + hms);
	}

	/** Report records (r cid time lat lng speed fix power battery gsm) of a tracker with fix G or B (null: both) in [beg, end). */
	static List<String[]> reports(String cid, String fix, LocalDateTime beg, LocalDateTime end) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] r : rows("r"))
			if (r[1].equals(cid) && (fix == null || r[6].equals(fix)) && !at(r[2]).isBefore(beg) && at(r[2]).isBefore(end))
				l.add(r);
		return l;
	}

	/** The tracker's latest report at or before StandInServer.now, or null. */
	static String[] latest(String cid) {
		String now = StandInServer.now;
		List<String[]> l = reports(cid, null, LocalDateTime.MIN, now == null ? LocalDateTime.MAX : LocalDateTime.parse(now, IN).plusSeconds(1));
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	static String f5(double d) {
		return String.format(Locale.ROOT, "%.5f", d);
	}

	static String blat(String[] r) {
		return f5(Double.parseDouble(r[3]) + BLAT);
	}

	static String blng(String[] r) {
		return f5(Double.parseDouble(r[4]) + BLNG);
	}

	/** c.ashx, field m= */
	static String c(Map<String, String> f) {
		String m = f.getOrDefault("m", ""), cid = f.getOrDefault("cid", f.getOrDefault("id", ""));
		String[] t = tracker(cid), r = latest(cid), fence = fences.get(cid);
		switch (m) {
		case "zt":
			if (t == null || r == null)
				return "";
			String status2 = (armed.getOrDefault(cid, "0x30").equals("0x31") ? "设防 " : "撤防 ") + (r[7].equals("1") ? POWER_ON : POWER_CUT);
			return "var carinfo=[[" + String.join(",", cid, t[3], blat(r), blng(r), r[3], r[4], OUT.format(at(r[2])), r[5], "0", "0", "0",
					r[6].equals("B") ? BS : GPS, status2, r[8], "0", r[9]) + "]];";
		case "m":
			if (t == null || r == null)
				return "";
			return "var carinfo=[[" + String.join(",", cid, t[3], blat(r), blng(r), OUT.format(at(r[2])), r[5], "0", "0", "0",
					r[6].equals("B") ? BS : GPS) + "]];";
		case "py":
			return f.get("la") + "," + f.get("lg");
		case "addr":
			List<String[]> near = near(f.getOrDefault("la", "0") + "," + f.getOrDefault("lg", "0"));
			return near.get(0)[3].replace(",", "") + near.get(0)[4] + "附近";
		case "getLastAlert":
			List<CharSequence> alerts = new ArrayList<CharSequence>();
			String now = StandInServer.now;
			for (String[] a : rows("a"))
				if (a[2].equals(cid) && (now == null || !at(a[4]).isAfter(LocalDateTime.parse(now, IN))))
					alerts.add(0, json("id", Integer.parseInt(a[1]), "cid", cid, "atype", Integer.parseInt(a[3]), "cretattime", OUT.format(at(a[4])),
							"lat", a[5], "lng", a[6], "olat", a[5], "olng", a[6], "blat", new StringBuilder(f5(Double.parseDouble(a[5]) + BLAT)),
							"blng", new StringBuilder(f5(Double.parseDouble(a[6]) + BLNG)), "spe", a[7]));
			return json("count", alerts.size(), "data", array(alerts)).toString();
		case "getEquDetail":
			if (t == null)
				return json("cname", "", "cimei", "", "czhuangtai", 0, "clink", "").toString();
			return json("cname", t[3], "cimei", t[4], "czhuangtai", Integer.parseInt(t[6]), "clink", t[2]).toString();
		case "getfence":
			if (fence == null)
				return "{success:false}";
			return json("records", json("baidu_param", fence[0] + "," + fence[1] + "," + fence[2], "validate_flag", fence[3])).toString();
		case "setFence":
			if (r == null)
				return "{success:false}";
			fences.put(cid, new String[] { blat(r), blng(r), f.getOrDefault("radius", "50"), "1" });
			return "{success:true}";
		case "switchFence":
			if (fence == null)
				return "{success:false}";
			fence[3] = f.getOrDefault("validate_flag", "0");
			return "{success:true}";
		case "hc":
		case "cc":
		case "h":
		case "c":
			List<String[]> l = reports(cid, m.startsWith("h") ? "G" : "B", LocalDateTime.parse(f.get("beg"), IN), LocalDateTime.parse(f.get("end"), IN));
			if (m.length() == 2)
				return String.valueOf(l.size());
			if (l.isEmpty())
				return "没有坐标信息";
			List<String> recs = new ArrayList<String>();
			for (String[] x : l)
				recs.add(String.join(",", cid, t[3], blat(x), blng(x), OUT.format(at(x[2])), "0", x[5]));
			return String.join(";", recs);
		case "saveClientID":
			clientIds.put(f.getOrDefault("cids", ""), f.getOrDefault("clientid", ""));
			return "{success:true}";
		case "getnews":
			List<String[]> news = new ArrayList<String[]>();
			for (String[] n : rows("n"))
				if (StandInServer.now == null || !LocalDateTime.parse(n[1] + "T00:00").isAfter(LocalDateTime.parse(StandInServer.now, IN)))
					news.add(n);
			int size = Integer.parseInt(f.getOrDefault("pagesize", "10")), from = (Integer.parseInt(f.getOrDefault("page", "1")) - 1) * size;
			List<CharSequence> items = new ArrayList<CharSequence>();
			for (int i = Math.max(from, 0); i < Math.min(from + size, news.size()); i++)
				items.add(json("linkurl", news.get(i)[2], "ntitle", news.get(i)[3], "addtime", news.get(i)[1]));
			return json("success", true, "rowcount", news.size(), "data", array(items)).toString();
		}
		return "";
	}

	/** LanDe/LdApi.ashx, field action= */
	static String l(Map<String, String> f) {
		String cid = f.getOrDefault("cid", f.getOrDefault("id", f.getOrDefault("u", "")));
		String key = cid + "|" + f.get("par");
		switch (f.getOrDefault("action", "")) {
		case "CheckMobileNumber":
			for (String[] t : rows("tracker"))
				if (t[2].equals(f.get("tel")))
					return json("ret", 0, "msg", "验证成功", "data", json("cid", t[1]).toString()).toString();
			return json("ret", 1, "msg", "该手机号没有绑定设备", "data", "").toString();
		case "GetParameter":
			if (tracker(cid) == null)
				return json("ret", 1, "msg", "设备不存在", "data", "").toString();
			return json("ret", 0, "msg", "查询成功", "data", params.getOrDefault(key, "1")).toString();
		case "SetParameter":
			if (tracker(cid) == null)
				return json("ret", 1, "msg", "设备不存在", "data", "").toString();
			params.put(key, f.getOrDefault("val", ""));
			return json("ret", 0, "msg", "设置成功", "data", params.get(key)).toString();
		case "ControlCmd":
			String[] t = tracker(cid);
			String cmd = f.getOrDefault("cmd", "");
			if (t == null)
				return json("success", false, "data", array(new ArrayList<CharSequence>())).toString();
			if (cmd.equals("0x30") || cmd.equals("0x31"))
				armed.put(cid, cmd);
			String msg = cmd.equals("0x31") ? "设防成功" : cmd.equals("0x30") ? "撤防成功" : cmd.equals("0x34") ? "寻车指令已发送" : cmd.equals("0x32") ? "启动指令已发送" : "未知指令 " + cmd;
			return json("success", true, "data", array(List.of(json("returnmsg", t[3] + ": " + msg)))).toString();
		case "RenewPsd":
			if (!passwords.containsKey(cid))
				return json("ret", 2, "msg", "设备不存在").toString();
			if (!passwords.get(cid).equals(f.get("p")))
				return json("ret", 1, "msg", "原密码错误").toString();
			passwords.put(cid, f.getOrDefault("n", ""));
			return json("ret", 0, "msg", "密码修改成功").toString();
		}
		return json("ret", 9, "msg", "unknown action").toString();
	}

	/** The named places, nearest to "lat,lng" first, each: place lat lng admName name distance(m). */
	static List<String[]> near(String latlng) {
		String[] p = latlng.split(",");
		double lat = Double.parseDouble(p[0]), lng = Double.parseDouble(p[1]);
		List<String[]> l = new ArrayList<String[]>();
		for (String[] x : rows("place")) {
			double dy = (Double.parseDouble(x[1]) - lat) * 110540, dx = (Double.parseDouble(x[2]) - lng) * 111320 * Math.cos(Math.toRadians(lat));
			l.add(new String[] { x[0], x[1], x[2], x[3], x[4], String.valueOf((int) Math.sqrt(dx * dx + dy * dy)) });
		}
		l.sort((a, b) -> Integer.parseInt(a[5]) - Integer.parseInt(b[5]));
		return l;
	}

	/** gc.ditu.aliyun.com/regeocoding?l=lat,lng&type=111 */
	static String regeocoding(String latlng) {
		List<CharSequence> l = new ArrayList<CharSequence>();
		for (String[] x : near(latlng))
			l.add(json("name", x[4], "admName", x[3], "distance", Integer.parseInt(x[5])));
		return json("addrList", array(l)).toString();
	}
}
