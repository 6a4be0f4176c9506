// Stand-in web server (stubs/server): the landlord's buildings, their prices, fees and statistics
// (appbuilding/*, appbuildingconfigure/configure, appcustomcost/*). Replaces the real web server's building actions.
package standin.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.Landlord.Building;
import standin.server.Landlord.Fee;
import standin.server.Landlord.Room;

final class Buildings {
	private final Landlord d;
	private final JsonArray configure = StandInServer.load("buildings-configure.json").getAsJsonArray();

	private Buildings(Landlord d) {
		this.d = d;
	}

	static void register(StandInServer s) {
		Buildings b = new Buildings(s.landlord);
		s.route("appbuilding/newcreate", b::create);
		s.route("appbuilding/list", b::list);
		s.route("appbuilding/delete", b::delete);
		s.route("appbuilding/otherShows", b::otherShows);
		s.route("appbuilding/buildingDetail", c -> b.detail(b.d.building(c)));
		s.route("appbuilding/insert", b::insert);
		s.route("appbuilding/wpDetail", c -> b.prices(b.d.building(c)));
		s.route("appbuilding/wpInit", b::setPrices);
		s.route("appbuilding/floor", b::floors);
		s.route("appbuilding/statistics", b::statistics);
		s.route("appbuildingconfigure/configure", c -> Landlord.list(b.configure));
		s.route("appcustomcost/getFee", b::buildingFees);
		s.route("appcustomcost/setting", b::setFees);
		s.route("appcustomcost/houseCost", c -> Landlord.list(b.d.fees(b.d.room(c, "houseId"), false)));
		s.route("appcustomcost/operCost", b::switchFee);
	}

	/** name, floor, rooms (per floor, the default), house = "[{houseFloor,houseNumber}]" */
	private Object create(Call c) throws Fail {
		String user = c.requireUser();
		String name = c.str("name");
		if (name == null || name.trim().isEmpty()) {
			throw new Fail("请输入楼宇名称");
		}
		int floors = c.num("floor");
		int perFloor = c.str("rooms") == null ? 0 : c.num("rooms");
		if (floors < 1 || floors > 30) {
			throw new Fail("楼层数不正确");
		}
		int[] count = new int[floors + 1];
		java.util.Arrays.fill(count, perFloor);
		if (c.str("house") != null) {
			for (JsonElement e : c.list("house")) {
				JsonObject h = e.getAsJsonObject();
				int floor = h.get("houseFloor").getAsInt();
				if (floor >= 1 && floor <= floors) {
					count[floor] = h.get("houseNumber").getAsInt();
				}
			}
		}
		Building b = new Building();
		b.id = ++d.buildingIds;
		b.owner = user;
		b.name = name.trim();
		b.floors = floors;
		d.buildings.put(b.id, b);
		for (int floor = 1; floor <= floors; floor++) {
			for (int i = 0; i < Math.min(count[floor], 99); i++) {
				d.addRoom(b, floor);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("buildingId", b.id);
		return o;
	}

	private Object list(Call c) throws Fail {
		String user = c.requireUser();
		JsonArray a = new JsonArray();
		for (Building b : d.buildings.values()) {
			if (b.owner.equals(user)) {
				a.add(detail(b));
			}
		}
		return Landlord.list(a);
	}

	private Object delete(Call c) throws Fail {
		Building b = d.building(c);
		if (!d.rooms(b, 0, true).isEmpty()) {
			throw new Fail("楼宇还有租客，不能删除");
		}
		d.buildings.remove(b.id);
		d.rooms.values().removeIf(r -> r.b == b);
		d.fees.values().removeIf(f -> f.b == b);
		d.readings.values().removeIf(m -> m.room.b == b);
		d.listings.values().removeIf(l -> l.room.b == b);
		return null;
	}

	/** The Building the app reads. */
	private JsonObject detail(Building b) {
		JsonObject o = new JsonObject();
		o.addProperty("buildingId", b.id);
		o.addProperty("name", b.name);
		o.addProperty("floor", d.floors(b));
		o.addProperty("rooms", d.rooms(b, 0, null).size());
		o.addProperty("address", b.address);
		o.addProperty("buildingCard", b.buildingCard);
		o.addProperty("province", b.province);
		o.addProperty("city", b.city);
		o.addProperty("district", b.district);
		JsonArray contacts = new JsonArray();
		for (int i = 0; i < b.contacts.size(); i++) {
			JsonObject v = new JsonObject();
			v.addProperty("id", i + 1);
			v.addProperty("contactName", b.contacts.get(i)[0]);
			v.addProperty("contactPhone", b.contacts.get(i)[1]);
			contacts.add(v);
		}
		o.add("buildingContactVos", contacts);
		JsonArray conf = new JsonArray();
		for (String code : b.configure) {
			JsonObject v = new JsonObject();
			v.addProperty("configureCode", code);
			conf.add(v);
		}
		o.add("configureSettingVos", conf);
		return o;
	}

	private Object otherShows(Call c) throws Fail {
		Building b = d.building(c);
		JsonObject o = new JsonObject();
		o.add("cost", buildingFees(b));
		JsonArray conf = new JsonArray();
		for (JsonElement e : configure) {
			if (b.configure.contains(e.getAsJsonObject().get("configureCode").getAsString())) {
				conf.add(e);
			}
		}
		o.add("configure", conf);
		o.addProperty("contact", b.contacts.isEmpty() ? "" : b.contacts.get(0)[0]); // the reply leaves nulls out; the app needs the key
		JsonObject house = new JsonObject();
		house.addProperty("houseFloor", d.floors(b));
		house.addProperty("houseCount", d.rooms(b, 0, null).size());
		o.add("house", house);
		o.add("wp", prices(b));
		return o;
	}

	/** buildingId, name, province, city, district, address, buildingCard, configuraSetting, contact: what is sent is set */
	private Object insert(Call c) throws Fail {
		Building b = d.building(c);
		String name = c.str("name");
		if (name != null && !name.trim().isEmpty()) {
			b.name = name.trim();
		}
		if (c.str("province") != null) {
			b.province = c.str("province");
			b.city = c.str("city");
			b.district = c.str("district");
		}
		if (c.str("address") != null) {
			b.address = c.str("address");
		}
		if (c.str("buildingCard") != null) {
			b.buildingCard = c.str("buildingCard");
		}
		if (c.str("configuraSetting") != null) {
			List<String> codes = new ArrayList<String>();
			for (JsonElement e : c.list("configuraSetting")) {
				codes.add(e.getAsJsonObject().get("configureCode").getAsString());
			}
			b.configure = codes;
		}
		if (c.str("contact") != null) {
			List<String[]> contacts = new ArrayList<String[]>();
			for (JsonElement e : c.list("contact")) {
				JsonObject v = e.getAsJsonObject();
				String phone = v.has("contactPhone") ? v.get("contactPhone").getAsString() : "";
				if (!phone.trim().isEmpty()) {
					contacts.add(new String[] { v.has("contactName") ? v.get("contactName").getAsString() : "", phone.trim() });
				}
			}
			if (contacts.size() > 3) {
				throw new Fail("只能有三个电话");
			}
			b.contacts = contacts;
		}
		return null;
	}

	private JsonObject prices(Building b) {
		JsonObject o = new JsonObject();
		if (b.waterRate != null) {
			o.add("waterRate", Landlord.num(b.waterRate));
		}
		if (b.powerRate != null) {
			o.add("powerRate", Landlord.num(b.powerRate));
		}
		return o;
	}

	/** buildingId, waterPrice, powerPrice */
	private Object setPrices(Call c) throws Fail {
		Building b = d.building(c);
		double water = Landlord.amount(String.valueOf(c.str("waterPrice")));
		double power = Landlord.amount(String.valueOf(c.str("powerPrice")));
		if (water < 0 || power < 0) {
			throw new Fail("单价不能小于0");
		}
		b.waterRate = water;
		b.powerRate = power;
		return prices(b);
	}

	private Object floors(Call c) throws Fail {
		Building b = d.building(c);
		JsonArray a = new JsonArray();
		for (int floor = 1; floor <= d.floors(b); floor++) {
			JsonObject o = new JsonObject();
			o.addProperty("floor", floor);
			o.addProperty("houseCount", d.rooms(b, floor, null).size());
			a.add(o);
		}
		return Landlord.list(a);
	}

	/** rentHouse/notRentHouse: rooms rented/free; confBill: rented rooms whose rent is due (a bill to make);
	 *  collectRent: the sum of those rooms' rent. */
	private Object statistics(Call c) throws Fail {
		Building b = d.building(c);
		int due = 0;
		for (Room r : d.rooms(b, 0, true)) {
			if (Landlord.due(r)) {
				due++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("rentHouse", d.rooms(b, 0, true).size());
		o.addProperty("notRentHouse", d.rooms(b, 0, false).size());
		o.addProperty("confBill", due);
		o.addProperty("collectRent", Math.round(d.rentToCollect(b)));
		return o;
	}

	private JsonArray buildingFees(Building b) {
		JsonArray a = new JsonArray();
		for (Fee f : d.fees.values()) {
			if (f.b == b && f.room == null) {
				a.add(Landlord.fee(f.id, f.name, f.amount));
			}
		}
		return a;
	}

	private Object buildingFees(Call c) throws Fail {
		return Landlord.list(buildingFees(d.building(c)));
	}

	/** buildingId + customCost "[{customName,customAmount}]": adds building fees.
	 *  houseId + customCost (+ id, top level or in the entry): adds the room's own fee, or edits the one with that id. */
	private Object setFees(Call c) throws Fail {
		boolean forRoom = c.str("houseId") != null;
		Room r = forRoom ? d.room(c, "houseId") : null;
		Building b = forRoom ? r.b : d.building(c);
		List<Fee> put = new ArrayList<Fee>();
		for (JsonElement e : c.list("customCost")) {
			JsonObject v = e.getAsJsonObject();
			String name = v.has("customName") ? v.get("customName").getAsString().trim() : "";
			if (name.isEmpty() || !v.has("customAmount")) {
				throw new Fail("请输入名称和费用");
			}
			String id = v.has("id") ? v.get("id").getAsString() : put.isEmpty() && forRoom ? c.str("id") : null;
			Fee f;
			if (forRoom && id != null && !id.isEmpty()) {
				f = d.fees.get(Integer.parseInt(id));
				if (f == null || f.room != r) {
					throw new Fail("费用不存在");
				}
				if (f.base != null) {
					throw new Fail("公共费用请在楼宇费用中修改");
				}
			} else {
				f = new Fee();
				f.b = b;
				f.room = r;
			}
			f.name = name;
			f.amount = Landlord.whole(v.get("customAmount").getAsString());
			put.add(f);
		}
		for (Fee f : put) {
			if (f.id == 0) {
				f.id = ++d.feeIds;
				d.fees.put(f.id, f);
			}
		}
		return null;
	}

	/** costId (a room's fee from houseCost), status "0" on / "1" off */
	private Object switchFee(Call c) throws Fail {
		String user = c.requireUser();
		Fee f = d.fees.get(c.num("costId"));
		int status = c.num("status");
		if (f == null || f.room == null || !f.b.owner.equals(user)) {
			throw new Fail("费用不存在");
		}
		if (status != 0 && status != 1) {
			throw new Fail("参数错误");
		}
		f.status = status;
		return null;
	}
}
