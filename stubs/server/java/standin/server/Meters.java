// Stand-in web server (stubs/server): water and power meter readings (appmeter/*).
// Replaces the real web server's meter-reading actions.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.Landlord.Building;
import standin.server.Landlord.Reading;
import standin.server.Landlord.Room;

final class Meters {
	private final Landlord d;

	private Meters(Landlord d) {
		this.d = d;
	}

	static void register(StandInServer s) {
		Meters m = new Meters(s.landlord);
		s.route("appmeter/floorMeterList", m::floorList);
		s.route("appmeter/waterMeter", c -> m.read(c, true));
		s.route("appmeter/powerMeter", c -> m.read(c, false));
		s.route("appmeter/waterRecord", c -> m.records(c, true));
		s.route("appmeter/powerRecord", c -> m.records(c, false));
		s.route("appmeter/deleteWater", c -> m.delete(c, "waterId", true));
		s.route("appmeter/deletePower", c -> m.delete(c, "powerId", false));
	}

	/** buildingId, floor -> every room of the floor as a MeterModel with its last readings */
	private Object floorList(Call c) throws Fail {
		Building b = d.building(c);
		JsonArray a = new JsonArray();
		for (Room r : d.rooms(b, c.num("floor"), null)) {
			JsonObject o = new JsonObject();
			o.addProperty("buildingId", b.id);
			o.addProperty("houseId", r.id);
			o.addProperty("code", r.code);
			o.addProperty("floor", r.floor);
			if (r.tenant != null) {
				o.addProperty("name", r.tenant.name);
			}
			last(o, "water", d.lastReading(r, true), b.waterRate);
			last(o, "power", d.lastReading(r, false), b.powerRate);
			a.add(o);
		}
		return Landlord.list(a);
	}

	private static void last(JsonObject o, String kind, Reading m, Double rate) {
		if (m != null) {
			o.addProperty(kind + "LastScale", String.valueOf(m.scale));
			o.addProperty(kind + "LastTime", String.valueOf(m.time));
		}
		double price = m != null && m.price != 0 ? m.price : rate != null ? rate : 0;
		if (price != 0) {
			o.add(kind + "LastPrice", Landlord.num(price));
		}
	}

	/** a JSON array [{buildingId, houseId, waterLastScale, waterScale, waterPrice, meterReadingTime, ...}] (power alike) */
	private Object read(Call c, boolean water) throws Fail {
		c.requireUser();
		String k = water ? "water" : "power";
		if (!c.param.isJsonArray() || c.param.getAsJsonArray().size() == 0) {
			throw new Fail("没有抄表数据");
		}
		List<Object[]> todo = new ArrayList<Object[]>();
		for (JsonElement e : c.param.getAsJsonArray()) {
			JsonObject v = e.getAsJsonObject();
			Room r = d.rooms.get(number(v, "houseId"));
			if (r == null || !r.b.owner.equals(c.user())) {
				throw new Fail("房间不存在");
			}
			int scale = number(v, k + "Scale");
			Reading last = d.lastReading(r, water);
			int lastScale = has(v, k + "LastScale") ? number(v, k + "LastScale") : last == null ? 0 : last.scale;
			if (scale < lastScale) {
				throw new Fail(r.code + "房间的刻度不能小于上次刻度");
			}
			double price = has(v, k + "Price") ? Landlord.amount(v.get(k + "Price").getAsString()) : 0;
			if (price <= 0) {
				Double rate = water ? r.b.waterRate : r.b.powerRate;
				if (rate == null) {
					throw new Fail("请填写单价");
				}
				price = rate;
			}
			String time = has(v, "meterReadingTime") ? v.get("meterReadingTime").getAsString() : null;
			todo.add(new Object[] { r, scale, lastScale, price, time == null ? System.currentTimeMillis() : Landlord.date(time) });
		}
		for (Object[] t : todo) {
			d.addReading((Room) t[0], water, (Integer) t[1], (Integer) t[2], (Double) t[3], (Long) t[4], false);
		}
		return null;
	}

	private static boolean has(JsonObject v, String key) {
		return v.has(key) && !v.get(key).isJsonNull() && !v.get(key).getAsString().trim().isEmpty();
	}

	private static int number(JsonObject v, String key) throws Fail {
		if (!has(v, key)) {
			throw new Fail("参数错误");
		}
		return Landlord.whole(v.get(key).getAsString());
	}

	/** houseId, pageNo -> the room's readings, newest first: {id, waterScale, meterReadingTime, status 1 = billed} */
	private Object records(Call c, boolean water) throws Fail {
		Room r = d.room(c, "houseId");
		List<Reading> list = new ArrayList<Reading>();
		for (Reading m : d.readings.values()) {
			if (m.room == r && m.water == water) {
				list.add(m);
			}
		}
		Collections.reverse(list);
		JsonArray a = new JsonArray();
		for (Reading m : Landlord.page(list, c)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", m.id);
			o.addProperty(water ? "waterScale" : "powerScale", String.valueOf(m.scale));
			o.addProperty("meterReadingTime", String.valueOf(m.time));
			o.addProperty("status", m.billed ? 1 : 0);
			a.add(o);
		}
		return Landlord.list(a);
	}

	private Object delete(Call c, String key, boolean water) throws Fail {
		String user = c.requireUser();
		Reading m = d.readings.get(c.num(key));
		if (m == null || m.water != water || !m.room.b.owner.equals(user)) {
			throw new Fail("读数不存在");
		}
		if (m.billed) {
			throw new Fail("该读数已收费，不能删除");
		}
		d.readings.remove(m.id);
		return null;
	}
}
