// Stand-in web server (stubs/server): the landlord's data (buildings, rooms, fees, tenants, meter readings,
// bills, listings) kept in memory, shared by Buildings, Houses, Meters, Rents and Publish.
// Replaces the real web server's database for these domains, which is not available.
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class Landlord {
	static final int PAGE = 15;
	static final String RENTED = "3", FREE = "1";

	static final class Building {
		int id, floors;
		String owner, name, address, buildingCard, province, city, district;
		Double waterRate, powerRate;
		List<String[]> contacts = new ArrayList<String[]>(); // {name, phone}
		List<String> configure = new ArrayList<String>();
	}

	static final class Room {
		int id, floor;
		Building b;
		String code, size, toward, decoration;
		double area;
		List<String> configure = new ArrayList<String>();
		Tenant tenant;
	}

	static final class Tenant {
		String name, phone, idCard;
		double rent, bail;
		long beginDt, endDt;
		Long paidUntil; // end of the last bill's period
		int since; // readings up to this id are before the tenancy
		Map<Integer, Integer> fees = new LinkedHashMap<Integer, Integer>(); // fee id -> agreed amount
	}

	/** A building fee (room null), a room's own fee (base null) or a room's switch of a building fee (base set). */
	static final class Fee {
		int id, amount, status;
		Building b;
		Room room;
		Fee base;
		String name;

		String name() {
			return base != null ? base.name : name;
		}

		int amount() {
			return base != null ? base.amount : amount;
		}
	}

	static final class Reading {
		int id;
		Room room;
		boolean water, billed;
		int scale, lastScale;
		double price;
		long time;
	}

	static final class Bill {
		int id;
		Room room;
		long created;
		JsonObject json;
	}

	static final class Listing {
		int id;
		Room room;
		long created;
	}

	final Map<Integer, Building> buildings = new LinkedHashMap<Integer, Building>();
	final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	final Map<Integer, Fee> fees = new LinkedHashMap<Integer, Fee>();
	final Map<Integer, Reading> readings = new LinkedHashMap<Integer, Reading>();
	final Map<Integer, Bill> bills = new LinkedHashMap<Integer, Bill>();
	final Map<Integer, Listing> listings = new LinkedHashMap<Integer, Listing>();
	int buildingIds, roomIds, feeIds, readingIds, billIds, listingIds;
	final JsonObject dicts = StandInServer.load("houses-dicts.json").getAsJsonObject();

	Building building(Call c) throws Fail {
		String user = c.requireUser();
		Building b = buildings.get(c.num("buildingId"));
		if (b == null || !b.owner.equals(user)) {
			throw new Fail("楼宇不存在");
		}
		return b;
	}

	Room room(Call c, String key) throws Fail {
		String user = c.requireUser();
		Room r = rooms.get(c.num(key));
		if (r == null || !r.b.owner.equals(user)) {
			throw new Fail("房间不存在");
		}
		return r;
	}

	/** The room under houseId, which must have a tenant. */
	Room rented(Call c) throws Fail {
		Room r = room(c, "houseId");
		if (r.tenant == null) {
			throw new Fail("房间未出租");
		}
		return r;
	}

	/** The room and its tenant, as the rent and check-out lists show them. */
	static JsonObject tenancy(Room r) {
		JsonObject o = new JsonObject();
		o.addProperty("houseId", r.id);
		o.addProperty("buildingId", r.b.id);
		o.addProperty("code", r.code);
		o.addProperty("floor", r.floor);
		o.addProperty("renterName", r.tenant.name);
		return o;
	}

	/** Rooms of a building (floor 0 = all floors) by floor and code; rented: null all, true/false only those. */
	List<Room> rooms(Building b, int floor, Boolean rented) {
		List<Room> list = new ArrayList<Room>();
		for (Room r : rooms.values()) {
			if (r.b == b && (floor == 0 || r.floor == floor) && (rented == null || rented == (r.tenant != null))) {
				list.add(r);
			}
		}
		list.sort((x, y) -> x.floor != y.floor ? x.floor - y.floor : Integer.compare(Integer.parseInt(x.code), Integer.parseInt(y.code)));
		return list;
	}

	int floors(Building b) {
		int n = b.floors;
		for (Room r : rooms(b, 0, null)) {
			n = Math.max(n, r.floor);
		}
		return n;
	}

	Room addRoom(Building b, int floor) {
		int last = 0;
		for (Room r : rooms(b, floor, null)) {
			last = Math.max(last, Integer.parseInt(r.code) % 100);
		}
		Room r = new Room();
		r.id = ++roomIds;
		r.b = b;
		r.floor = floor;
		r.code = String.valueOf(floor * 100 + last + 1);
		rooms.put(r.id, r);
		return r;
	}

	/** A room's fees: its own and, for each building fee, its switch (made on first use, on). */
	List<Fee> roomFees(Room r) {
		List<Fee> own = new ArrayList<Fee>(), links = new ArrayList<Fee>();
		for (Fee f : new ArrayList<Fee>(fees.values())) {
			if (f.room == null && f.b == r.b) {
				Fee link = null;
				for (Fee l : fees.values()) {
					if (l.room == r && l.base == f) {
						link = l;
					}
				}
				if (link == null) {
					link = new Fee();
					link.id = ++feeIds;
					link.room = r;
					link.b = r.b;
					link.base = f;
					fees.put(link.id, link);
				}
				links.add(link);
			} else if (f.room == r && f.base == null) {
				own.add(f);
			}
		}
		own.addAll(links);
		return own;
	}

	/** A room's fees {id, customName, customAmount, status 0 on/1 off, belonging 0 own/1 building}; onlyOn: those it
	 *  charges now, with the tenancy's agreed amount where there is one. */
	JsonArray fees(Room r, boolean onlyOn) {
		JsonArray a = new JsonArray();
		for (Fee f : roomFees(r)) {
			if (onlyOn && f.status != 0) {
				continue;
			}
			Integer agreed = !onlyOn || r.tenant == null ? null : r.tenant.fees.get(f.id);
			JsonObject o = fee(f.id, f.name(), agreed != null ? agreed : f.amount());
			o.addProperty("status", f.status);
			o.addProperty("belonging", f.base != null ? 1 : 0);
			a.add(o);
		}
		return a;
	}

	static JsonObject fee(int id, String name, int amount) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("customName", name);
		o.addProperty("customAmount", amount);
		return o;
	}

	Reading lastReading(Room r, boolean water) {
		Reading last = null;
		for (Reading m : readings.values()) {
			if (m.room == r && m.water == water) {
				last = m;
			}
		}
		return last;
	}

	Reading addReading(Room r, boolean water, int scale, int lastScale, double price, long time, boolean billed) {
		Reading m = new Reading();
		m.id = ++readingIds;
		m.room = r;
		m.water = water;
		m.scale = scale;
		m.lastScale = lastScale;
		m.price = price;
		m.time = time;
		m.billed = billed;
		readings.put(m.id, m);
		return m;
	}

	/** Rent is due for a rented room whose paid-up-to date (last bill's end, else the tenancy start) is today or earlier, before the tenancy ends. */
	static boolean due(Room r) {
		Tenant t = r.tenant;
		if (t == null) {
			return false;
		}
		long from = t.paidUntil != null ? t.paidUntil : t.beginDt;
		return from <= endOfToday() && from < t.endDt;
	}

	double rentToCollect(Building b) {
		double sum = 0;
		for (Room r : rooms(b, 0, true)) {
			if (due(r)) {
				sum += r.tenant.rent;
			}
		}
		return sum;
	}

	static long endOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		return c.getTimeInMillis();
	}

	/** The HouseModel the app reads. */
	JsonObject house(Room r) {
		JsonObject o = new JsonObject();
		o.addProperty("houseId", r.id);
		o.addProperty("buildingId", r.b.id);
		o.addProperty("code", r.code);
		o.addProperty("floor", r.floor);
		o.addProperty("status", r.tenant != null ? RENTED : FREE);
		o.addProperty("statusDisplay", r.tenant != null ? "已出租" : "未出租");
		o.addProperty("size", r.size);
		o.addProperty("toward", r.toward);
		o.addProperty("decoration", r.decoration);
		o.addProperty("sizeDisplay", display("size", r.size));
		o.addProperty("towardDisplay", display("toward", r.toward));
		o.addProperty("decorationDisplay", display("decoration", r.decoration));
		o.add("area", num(r.area));
		JsonArray conf = new JsonArray();
		for (String code : r.configure) {
			JsonObject v = new JsonObject();
			v.addProperty("houseId", r.id);
			v.addProperty("configureCode", code);
			conf.add(v);
		}
		o.add("configureSettingVos", conf);
		Tenant t = r.tenant;
		if (t != null) {
			o.addProperty("renterName", t.name);
			o.addProperty("phone", t.phone);
			o.addProperty("idCard", t.idCard);
			o.add("rent", num(t.rent));
			o.add("bail", num(t.bail));
			o.addProperty("beginDt", t.beginDt);
			o.addProperty("endDt", t.endDt);
		}
		Reading w = lastReading(r, true), p = lastReading(r, false);
		o.addProperty("waterNumber", w == null ? 0 : w.scale);
		o.addProperty("powerNumber", p == null ? 0 : p.scale);
		o.add("houseCustomCostVos", fees(r, true));
		return o;
	}

	/** The name of a dictionary code ("size", "toward", "decoration"), "未设置" when unset. */
	String display(String dict, String code) {
		for (JsonElement e : dicts.getAsJsonArray(dict)) {
			if (e.getAsJsonObject().get("typeCode").getAsString().equals(code)) {
				return e.getAsJsonObject().get("typeName").getAsString();
			}
		}
		return "未设置";
	}

	/** Applies size, area, decoration, toward and configuraSetting where sent (apphouse/edit, apppublish/publish). */
	void editRoom(Room r, Call c) throws Fail {
		r.size = pick(c, "size", "size", r.size);
		r.toward = pick(c, "toward", "toward", r.toward);
		r.decoration = pick(c, "decoration", "decoration", r.decoration);
		String area = c.str("area");
		if (area != null && !area.trim().isEmpty()) {
			r.area = amount(area);
		}
		if (c.str("configuraSetting") != null) {
			r.configure.clear();
			for (JsonElement e : c.list("configuraSetting")) {
				r.configure.add(e.getAsJsonObject().get("configureCode").getAsString());
			}
		}
	}

	private String pick(Call c, String key, String dict, String old) throws Fail {
		String v = c.str(key);
		if (v == null || v.isEmpty() || "null".equals(v)) {
			return old;
		}
		if ("未设置".equals(display(dict, v))) {
			throw new Fail("参数错误");
		}
		return v;
	}

	/** Page pageNo (from 1; "" or absent = 1) of a list, PAGE to a page. */
	static <T> List<T> page(List<T> list, Call c) {
		String p = c.str("pageNo");
		int n = p == null || p.trim().isEmpty() ? 1 : Integer.parseInt(p.trim());
		int from = Math.min(list.size(), (n - 1) * PAGE);
		return list.subList(from, Math.min(list.size(), from + PAGE));
	}

	/** Rooms grouped by floor: [{floor, <key>:[...]}]. */
	static JsonArray byFloor(List<Room> list, String key, java.util.function.Function<Room, JsonObject> row) {
		JsonArray a = new JsonArray();
		JsonObject group = null;
		for (Room r : list) {
			if (group == null || group.get("floor").getAsInt() != r.floor) {
				group = new JsonObject();
				group.addProperty("floor", r.floor);
				group.add(key, new JsonArray());
				a.add(group);
			}
			group.getAsJsonArray(key).add(row.apply(r));
		}
		return a;
	}

	static JsonObject list(JsonArray a) {
		JsonObject o = new JsonObject();
		o.add("data", a);
		return o;
	}

	/** 1500.0 -> 1500, 2.5 -> 2.5 */
	static JsonElement num(double d) {
		return new JsonPrimitive(d == Math.rint(d) ? (Number) (long) d : (Number) d);
	}

	static String text(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	static double amount(String s) throws Fail {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			throw new Fail("金额格式错误");
		}
	}

	static int whole(String s) throws Fail {
		return (int) Math.round(amount(s));
	}

	/** "yyyy-M-d", "yyyy-MM-dd" or epoch-ms digits. */
	static long date(String s) throws Fail {
		if (s == null || s.trim().isEmpty()) {
			throw new Fail("请选择日期");
		}
		s = s.trim();
		if (s.matches("\\d{9,}")) {
			return Long.parseLong(s);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
		f.setLenient(false);
		try {
			return f.parse(s).getTime();
		} catch (ParseException e) {
			throw new Fail("日期格式错误");
		}
	}

	static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(ms);
	}
}
