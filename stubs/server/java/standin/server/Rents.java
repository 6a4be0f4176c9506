// Stand-in web server (stubs/server): collecting rent, the bills and their history (apprent/*).
// Replaces the real web server's rent actions.
package standin.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.Landlord.Bill;
import standin.server.Landlord.Building;
import standin.server.Landlord.Reading;
import standin.server.Landlord.Room;
import standin.server.Landlord.Tenant;

final class Rents {
	private final Landlord d;

	private Rents(Landlord d) {
		this.d = d;
	}

	static void register(StandInServer s) {
		Rents r = new Rents(s.landlord);
		s.route("apprent/rentList", c -> Landlord.list(Landlord.byFloor(Landlord.page(r.d.rooms(r.d.building(c), 0, true), c),
				"rentModels", r::rentModel)));
		s.route("apprent/rentInit", r::init);
		s.route("apprent/rent", r::rent);
		s.route("apprent/rentDetail", r::detail);
		s.route("apprent/rentHistory", r::history);
		s.route("apprent/collect", r::collect);
	}

	private JsonObject rentModel(Room r) {
		JsonObject o = Landlord.tenancy(r);
		o.addProperty("renterPhone", r.tenant.phone);
		if (r.tenant.paidUntil != null) {
			o.addProperty("lastRentTime", r.tenant.paidUntil);
		}
		return o;
	}

	/** houseId -> RentInitModel: the rent, the unbilled readings with their amounts, the fees charged */
	private Object init(Call c) throws Fail {
		Room r = d.rented(c);
		Tenant t = r.tenant;
		JsonObject o = new JsonObject();
		o.addProperty("houseId", r.id);
		o.addProperty("code", r.code);
		o.addProperty("lastRentTime", t.paidUntil != null ? t.paidUntil : t.beginDt);
		o.addProperty("rent", Landlord.text(t.rent));
		JsonArray fees = new JsonArray();
		for (JsonElement e : d.fees(r, true)) {
			JsonObject f = e.getAsJsonObject();
			f.addProperty("customAmount", f.get("customAmount").getAsDouble());
			f.remove("status");
			f.remove("belonging");
			fees.add(f);
		}
		o.add("houseCustomCostVos", fees);
		o.add("houseWaterRecordVos", records(r, true));
		o.add("housePowerRecordVos", records(r, false));
		return o;
	}

	private JsonArray records(Room r, boolean water) {
		String k = water ? "water" : "power";
		JsonArray a = new JsonArray();
		for (Reading m : d.readings.values()) {
			if (m.room == r && m.water == water && !m.billed && m.id > r.tenant.since) {
				JsonObject o = new JsonObject();
				o.addProperty("id", m.id);
				o.addProperty(k + "Amount", Math.round((m.scale - m.lastScale) * m.price * 100) / 100.0);
				o.addProperty(k + "Scale", String.valueOf(m.scale));
				o.addProperty(k + "LastScale", String.valueOf(m.lastScale));
				o.addProperty("meterReadingTime", String.valueOf(m.time));
				a.add(o);
			}
		}
		return a;
	}

	/** houseId, houseCode, rent, rentStartDate, rentEndDate, totalAmount, rentWater "[{waterId,waterAmount}]",
	 *  rentPower "[{powerId,powerAmount}]", rentCost "[{customId,customName,customAmount}]" -> {rentId} */
	private Object rent(Call c) throws Fail {
		Room r = d.rented(c);
		Tenant t = r.tenant;
		String rentText = c.str("rent");
		double rent = rentText == null || rentText.trim().isEmpty() || "null".equals(rentText) ? t.rent : Landlord.amount(rentText);
		long start = Landlord.date(c.str("rentStartDate"));
		long end;
		if (c.str("rentEndDate") == null || !c.str("rentEndDate").matches("[\\d-]+")) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(start);
			cal.add(Calendar.MONTH, 1);
			end = cal.getTimeInMillis();
		} else {
			end = Landlord.date(c.str("rentEndDate"));
		}
		if (end < start) {
			throw new Fail("结束日期不能小于开始日期");
		}
		List<Reading> used = new ArrayList<Reading>();
		JsonArray water = meterItems(c, r, true, used), power = meterItems(c, r, false, used);
		double total = rent;
		StringBuilder text = new StringBuilder();
		text.append(r.b.name).append(r.code).append("房").append(t.name).append("您好，")
				.append(Landlord.day(start)).append("至").append(Landlord.day(end)).append("：房租")
				.append(Landlord.text(rent)).append("元");
		for (JsonElement e : water) {
			total += e.getAsJsonObject().get("waterAmount").getAsDouble();
			text.append("，水费").append(Landlord.text(e.getAsJsonObject().get("waterAmount").getAsDouble())).append("元");
		}
		for (JsonElement e : power) {
			total += e.getAsJsonObject().get("powerAmount").getAsDouble();
			text.append("，电费").append(Landlord.text(e.getAsJsonObject().get("powerAmount").getAsDouble())).append("元");
		}
		JsonArray costs = new JsonArray();
		if (c.str("rentCost") != null) {
			for (JsonElement e : c.list("rentCost")) {
				JsonObject v = e.getAsJsonObject();
				String name = v.has("customName") ? v.get("customName").getAsString() : "费用";
				double amount = Landlord.amount(v.get("customAmount").getAsString());
				JsonObject o = new JsonObject();
				o.addProperty("customName", name);
				o.add("customAmount", Landlord.num(amount));
				costs.add(o);
				total += amount;
				text.append("，").append(name).append(Landlord.text(amount)).append("元");
			}
		}
		total = Math.round(total * 100) / 100.0;
		text.append("，合计").append(Landlord.text(total)).append("元。");
		Bill bill = new Bill();
		bill.id = ++d.billIds;
		bill.room = r;
		bill.created = System.currentTimeMillis();
		JsonObject o = new JsonObject();
		o.addProperty("id", bill.id);
		o.addProperty("houseCode", r.code);
		o.addProperty("renterName", t.name);
		o.addProperty("renterPhone", t.phone);
		o.addProperty("createDate", bill.created);
		o.add("rent", Landlord.num(rent));
		o.add("totalAmount", Landlord.num(total));
		o.addProperty("rentStartDate", start);
		o.addProperty("rentEndDate", end);
		o.addProperty("billContent", text.toString());
		o.add("houseRentCostVos", costs);
		o.add("houseRentWaterVos", water);
		o.add("houseRentPowerVos", power);
		bill.json = o;
		for (Reading m : used) {
			m.billed = true;
		}
		d.bills.put(bill.id, bill);
		t.paidUntil = t.paidUntil == null ? end : Math.max(t.paidUntil, end);
		JsonObject data = new JsonObject();
		data.addProperty("rentId", bill.id);
		return data;
	}

	/** the readings the bill charges: each must be the room's and not billed yet */
	private JsonArray meterItems(Call c, Room r, boolean water, List<Reading> used) throws Fail {
		String k = water ? "water" : "power";
		JsonArray a = new JsonArray();
		if (c.str("rent" + (water ? "Water" : "Power")) == null) {
			return a;
		}
		for (JsonElement e : c.list("rent" + (water ? "Water" : "Power"))) {
			JsonObject v = e.getAsJsonObject();
			String id = v.has(k + "Id") ? v.get(k + "Id").getAsString() : "";
			Reading m = id.matches("\\d+") ? d.readings.get(Integer.parseInt(id)) : null;
			if (m == null || m.room != r || m.water != water || m.id <= r.tenant.since) {
				throw new Fail("读数不存在");
			}
			if (m.billed || used.contains(m)) {
				throw new Fail("该读数已收过费");
			}
			used.add(m);
			JsonObject o = new JsonObject();
			o.add(k + "Amount", Landlord.num(Landlord.amount(v.get(k + "Amount").getAsString())));
			o.addProperty(k + "Scale", String.valueOf(m.scale));
			o.addProperty(k + "LastScale", String.valueOf(m.lastScale));
			o.addProperty("meterReadingTime", m.time);
			a.add(o);
		}
		return a;
	}

	private Bill bill(Call c) throws Fail {
		String user = c.requireUser();
		Bill b = d.bills.get(c.num("rentId"));
		if (b == null || !b.room.b.owner.equals(user)) {
			throw new Fail("账单不存在");
		}
		return b;
	}

	private Object detail(Call c) throws Fail {
		return bill(c).json;
	}

	/** houseId, pageNo -> [{id, createDate}], newest first */
	private Object history(Call c) throws Fail {
		Room r = d.room(c, "houseId");
		List<Bill> list = new ArrayList<Bill>();
		for (Bill b : d.bills.values()) {
			if (b.room == r) {
				list.add(b);
			}
		}
		Collections.reverse(list);
		JsonArray a = new JsonArray();
		for (Bill b : Landlord.page(list, c)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", b.id);
			o.addProperty("createDate", b.created);
			a.add(o);
		}
		return Landlord.list(a);
	}

	/** {collectRent}: the rent due now over all the user's buildings (as in appbuilding/statistics) */
	private Object collect(Call c) throws Fail {
		String user = c.requireUser();
		double sum = 0;
		for (Building b : d.buildings.values()) {
			if (b.owner.equals(user)) {
				sum += d.rentToCollect(b);
			}
		}
		JsonObject o = new JsonObject();
		o.add("collectRent", Landlord.num(Math.round(sum * 100) / 100.0));
		return o;
	}
}
