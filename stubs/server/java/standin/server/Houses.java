// Stand-in web server (stubs/server): rooms, their dictionaries, check-in and check-out, tenants' contacts
// (apphouse/*, apphousesize, apphousetoward, apphousedecoration, apphouseconfigure, apphousecontact).
// Replaces the real web server's room actions.
package standin.server;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.Landlord.Building;
import standin.server.Landlord.Room;
import standin.server.Landlord.Tenant;

final class Houses {
	private final Landlord d;

	private Houses(Landlord d) {
		this.d = d;
	}

	static void register(StandInServer s) {
		Houses h = new Houses(s.landlord);
		Landlord d = h.d;
		s.route("apphouse/houseList", c -> Landlord.list(h.houses(d.rooms(d.building(c), c.num("floor"), null))));
		s.route("apphouse/add", c -> {
			Building b = d.building(c);
			int floor = c.num("floor");
			if (floor < 1 || floor > d.floors(b)) {
				throw new Fail("楼层不存在");
			}
			JsonObject o = new JsonObject();
			o.addProperty("houseId", d.addRoom(b, floor).id);
			return o;
		});
		s.route("apphouse/delete", h::delete);
		s.route("apphouse/otherShows", h::otherShows);
		s.route("apphouse/houseDetail", c -> d.house(d.room(c, "houseId")));
		s.route("apphouse/edit", c -> {
			d.editRoom(d.room(c, "houseId"), c);
			return null;
		});
		s.route("apphousesize/housezize", c -> Landlord.list(d.dicts.getAsJsonArray("size")));
		s.route("apphousetoward/housetoward", c -> Landlord.list(d.dicts.getAsJsonArray("toward")));
		s.route("apphousedecoration/housedecoration", c -> Landlord.list(d.dicts.getAsJsonArray("decoration")));
		s.route("apphouseconfigure/configure", c -> Landlord.list(d.dicts.getAsJsonArray("configure")));
		s.route("apphouse/checkin", h::checkIn);
		s.route("apphouse/checkOutListPage", c -> Landlord.list(Landlord.byFloor(Landlord.page(d.rooms(d.building(c), 0, true), c),
				"checkOutModels", h::checkOutModel)));
		s.route("apphouse/checkout", h::checkOut);
		s.route("apphousecontact/list", h::contacts);
		s.route("apphouse/noRentListPage", c -> h.grouped(c, false));
		s.route("apphouse/noRentList", c -> h.grouped(c, false));
		s.route("apphouse/rentList", c -> h.grouped(c, true));
		s.route("apphouse/houseListPage", c -> h.grouped(c, null));
	}

	private JsonArray houses(List<Room> rooms) {
		JsonArray a = new JsonArray();
		for (Room r : rooms) {
			a.add(d.house(r));
		}
		return a;
	}

	/** HouseModelBo pages: [{floor, houseModels}] */
	private Object grouped(Call c, Boolean rented) throws Fail {
		return Landlord.list(Landlord.byFloor(Landlord.page(d.rooms(d.building(c), 0, rented), c), "houseModels", d::house));
	}

	private Object delete(Call c) throws Fail {
		Room r = d.room(c, "houseId");
		if (r.tenant != null) {
			throw new Fail("房间已出租，请先退房");
		}
		d.rooms.remove(r.id);
		d.fees.values().removeIf(f -> f.room == r);
		d.readings.values().removeIf(m -> m.room == r);
		d.listings.values().removeIf(l -> l.room == r);
		return null;
	}

	/** {property:{area, toward, decoration, houseType}, cost:[the fees it charges]} */
	private Object otherShows(Call c) throws Fail {
		Room r = d.room(c, "houseId");
		JsonObject p = new JsonObject();
		p.addProperty("area", (int) r.area);
		p.addProperty("toward", d.display("toward", r.toward));
		p.addProperty("decoration", d.display("decoration", r.decoration));
		p.addProperty("houseType", d.display("size", r.size));
		JsonObject o = new JsonObject();
		o.add("property", p);
		o.add("cost", d.fees(r, true));
		return o;
	}

	/** houseId, name, phone, idCard, rent, bail, beginDt, endDt, waterNumber, powerNumber,
	 *  customCost "[{customId,customName,customAmount}]" */
	private Object checkIn(Call c) throws Fail {
		Room r = d.room(c, "houseId");
		if (r.tenant != null) {
			throw new Fail("房间已出租");
		}
		Tenant t = new Tenant();
		t.name = c.str("name");
		t.phone = c.str("phone");
		t.idCard = c.str("idCard");
		if (t.name == null || t.name.trim().isEmpty() || t.phone == null || t.phone.trim().isEmpty()) {
			throw new Fail("请填写租客姓名和电话");
		}
		if (c.str("rent") == null || c.str("rent").trim().isEmpty()) {
			throw new Fail("租金不能为空");
		}
		t.rent = Landlord.amount(c.str("rent"));
		String bail = c.str("bail");
		t.bail = bail == null || bail.trim().isEmpty() ? 0 : Landlord.amount(bail);
		t.beginDt = Landlord.date(c.str("beginDt"));
		t.endDt = Landlord.date(c.str("endDt"));
		if (t.endDt < t.beginDt) {
			throw new Fail("结束日期不能小于开始日期");
		}
		int water = start(c, "waterNumber", d.lastReading(r, true));
		int power = start(c, "powerNumber", d.lastReading(r, false));
		if (c.str("customCost") != null) {
			for (JsonElement e : c.list("customCost")) {
				JsonObject v = e.getAsJsonObject();
				String id = v.has("customId") ? v.get("customId").getAsString() : "";
				Landlord.Fee f = id.matches("\\d+") ? d.fees.get(Integer.parseInt(id)) : null;
				if (f != null && f.room == r && v.has("customAmount")) {
					t.fees.put(f.id, Landlord.whole(v.get("customAmount").getAsString()));
				}
			}
		}
		// the start readings, already settled: they can neither be billed nor deleted
		d.addReading(r, true, water, water, r.b.waterRate == null ? 0 : r.b.waterRate, t.beginDt, true);
		d.addReading(r, false, power, power, r.b.powerRate == null ? 0 : r.b.powerRate, t.beginDt, true);
		t.since = d.readingIds;
		r.tenant = t;
		return null;
	}

	private static int start(Call c, String key, Landlord.Reading last) throws Fail {
		String s = c.str(key);
		int n = s == null || s.trim().isEmpty() ? (last == null ? 0 : last.scale) : Landlord.whole(s);
		if (last != null && n < last.scale) {
			throw new Fail("表刻度不能小于上次刻度" + last.scale);
		}
		return n;
	}

	private JsonObject checkOutModel(Room r) {
		JsonObject o = Landlord.tenancy(r);
		if (r.tenant.paidUntil != null) {
			o.addProperty("lastTimeRent", r.tenant.paidUntil);
		}
		o.add("bail", Landlord.num(r.tenant.bail));
		return o;
	}

	private Object checkOut(Call c) throws Fail {
		d.rented(c).tenant = null;
		return null;
	}

	private Object contacts(Call c) throws Fail {
		JsonArray a = new JsonArray();
		for (Room r : d.rooms(d.building(c), 0, true)) {
			JsonObject o = new JsonObject();
			o.addProperty("houseCode", r.code);
			o.addProperty("name", r.tenant.name);
			o.addProperty("phone", r.tenant.phone);
			a.add(o);
		}
		return Landlord.list(a);
	}
}
