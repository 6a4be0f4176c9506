// Stand-in web server (stubs/server): publishing rooms to let (apppublish/*).
// Replaces the real web server's listing actions.
package standin.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.server.Landlord.Building;
import standin.server.Landlord.Listing;
import standin.server.Landlord.Room;

final class Publish {
	private final Landlord d;

	private Publish(Landlord d) {
		this.d = d;
	}

	static void register(StandInServer s) {
		Publish p = new Publish(s.landlord);
		s.route("apppublish/serachCode", p::find);
		s.route("apppublish/publish", p::publish);
		s.route("apppublish/published", p::published);
		s.route("apppublish/delete", p::delete);
	}

	/** buildingId, houseCode -> the HouseModel */
	private Object find(Call c) throws Fail {
		Building b = d.building(c);
		String code = c.str("houseCode") == null ? "" : c.str("houseCode").trim();
		for (Room r : d.rooms(b, 0, null)) {
			if (r.code.equals(code)) {
				if (r.tenant != null) {
					throw new Fail("该房间已出租");
				}
				return d.house(r);
			}
		}
		throw new Fail("没有该房间");
	}

	/** buildingId, houseId, size, area, decoration, toward, configuraSetting: updates the room and lists it */
	private Object publish(Call c) throws Fail {
		Room r = d.room(c, "houseId");
		if (r.tenant != null) {
			throw new Fail("该房间已出租");
		}
		d.editRoom(r, c);
		Listing l = null;
		for (Listing x : d.listings.values()) {
			if (x.room == r) {
				l = x;
			}
		}
		if (l == null) {
			l = new Listing();
			l.id = ++d.listingIds;
			l.room = r;
			d.listings.put(l.id, l);
		}
		l.created = System.currentTimeMillis();
		return null;
	}

	/** buildingId, pageNo -> [{id, houseId, houseCode, days}], newest first */
	private Object published(Call c) throws Fail {
		Building b = d.building(c);
		List<Listing> list = new ArrayList<Listing>();
		for (Listing l : d.listings.values()) {
			if (l.room.b == b) {
				list.add(l);
			}
		}
		list.sort((x, y) -> Long.compare(y.created, x.created));
		JsonArray a = new JsonArray();
		for (Listing l : Landlord.page(list, c)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", l.id);
			o.addProperty("houseId", l.room.id);
			o.addProperty("houseCode", l.room.code);
			o.addProperty("days", (System.currentTimeMillis() - l.created) / 86400000L);
			a.add(o);
		}
		return Landlord.list(a);
	}

	private Object delete(Call c) throws Fail {
		String user = c.requireUser();
		Listing l = d.listings.get(c.num("publishId"));
		if (l == null || !l.room.b.owner.equals(user)) {
			throw new Fail("房源不存在");
		}
		d.listings.remove(l.id);
		return null;
	}
}
