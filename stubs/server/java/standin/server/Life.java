// Stand-in web server (stubs/server): the life-service endpoints (gas services, regions, delivery addresses,
// orders, credit inquiry) in place of the real web server's. Services, regions and court enforcement records
// come from /standin/services.json, regions.json and credit.json; addresses and orders are kept per user.
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Life {
	static final class Address {
		Integer id;
		String userName;
		String telephone;
		String cityDisplay;
		String districtDisplay;
		String receivingAddress;
		transient String owner;
	}

	static final class OrderVo {
		Integer id;
		String orderNo;
		String serviceName;
		BigDecimal orderAmount;
		BigDecimal favourableAmount;
		BigDecimal payAmount;
		String statusDisplay;
		String channelPayName;
		Long createDate; // epoch ms, as the app's OrderVo reads it
	}

	/** shaped as the app's OrderBo */
	static final class Order {
		Integer id;
		OrderVo orderVo = new OrderVo();
		Address receivingAddressVo;
		JsonObject serviceVo;
		JsonObject customerInfoVo = new JsonObject();
		transient String owner;
	}

	private final JsonObject services = StandInServer.load("services.json").getAsJsonObject();
	private final JsonArray regions = StandInServer.load("regions.json").getAsJsonArray();
	private final JsonArray credits = StandInServer.load("credit.json").getAsJsonArray();
	private final List<Address> addresses = new ArrayList<Address>();
	private final List<Order> orders = new ArrayList<Order>();

	static void register(StandInServer s) {
		Life l = new Life();
		s.route("appservice/listPage", l::serviceList);
		s.route("appservice/detail", l::serviceDetail);
		s.route("appregion/province", c -> l.regions("1"));
		s.route("appregion/city", c -> l.regions(c.str("regionId")));
		s.route("appregion/area", c -> l.regions(c.str("regionId")));
		s.route("appaddress/create", l::createAddress);
		s.route("appaddress/listPage", l::addressList);
		s.route("apporder/save", l::saveOrder);
		s.route("apporder/detail", l::orderDetail);
		s.route("apporder/myorder", l::myOrders);
		s.route("appcredit/query", l::creditQuery);
		s.route("appcredit/detail", l::creditDetail);
	}

	/** {data: page pageNo (from 1) of the list} */
	private static Map<String, Object> page(Call c, List<?> all) throws Fail {
		int no = c.num("pageNo"), size = c.num("pageSize");
		int from = Math.max(0, (no - 1) * size), to = Math.min(all.size(), from + size);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("data", from < to ? new ArrayList<Object>(all.subList(from, to)) : new ArrayList<Object>());
		return data;
	}

	private Object serviceList(Call c) throws Fail {
		JsonElement list = services.get(String.valueOf(c.str("serviceTypeCode")));
		List<JsonElement> all = new ArrayList<JsonElement>();
		if (list != null) {
			list.getAsJsonArray().forEach(all::add);
		}
		return page(c, all);
	}

	private JsonObject service(String id) throws Fail {
		for (Map.Entry<String, JsonElement> type : services.entrySet()) {
			for (JsonElement e : type.getValue().getAsJsonArray()) {
				if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
					return e.getAsJsonObject().deepCopy();
				}
			}
		}
		throw new Fail("服务不存在");
	}

	private Object serviceDetail(Call c) throws Fail {
		return service(c.str("serviceId"));
	}

	private JsonObject region(String id, String parentId) throws Fail {
		for (JsonElement e : regions) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("regionId").getAsString().equals(id) && r.get("parentId").getAsString().equals(parentId)) {
				return r;
			}
		}
		throw new Fail("请选择省市区");
	}

	/** the regions under parentId: provinces have parentId 1 */
	private Object regions(String parentId) throws Fail {
		JsonArray list = new JsonArray();
		for (JsonElement e : regions) {
			if (e.getAsJsonObject().get("parentId").getAsString().equals(parentId)) {
				list.add(e);
			}
		}
		if (list.size() == 0) {
			throw new Fail("没有下级地区");
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("data", list);
		return data;
	}

	private Object createAddress(Call c) throws Fail {
		Address a = new Address();
		a.owner = c.requireUser();
		a.userName = c.str("userName");
		a.telephone = c.str("telephone");
		a.receivingAddress = c.str("address");
		if (a.userName == null || a.telephone == null || a.receivingAddress == null) {
			throw new Fail("请填写完整信息");
		}
		region(c.str("province"), "1");
		a.cityDisplay = region(c.str("city"), c.str("province")).get("regionName").getAsString();
		a.districtDisplay = region(c.str("district"), c.str("city")).get("regionName").getAsString();
		a.id = addresses.size() + 1;
		addresses.add(a);
		return null;
	}

	private Object addressList(Call c) throws Fail {
		String user = c.requireUser();
		List<Address> mine = new ArrayList<Address>();
		for (Address a : addresses) {
			if (a.owner.equals(user)) {
				mine.add(a);
			}
		}
		return page(c, mine);
	}

	private Object saveOrder(Call c) throws Fail {
		Order o = new Order();
		o.owner = c.requireUser();
		o.serviceVo = service(c.str("serviceId"));
		int quantity = c.num("purchaseQuantity");
		for (Address a : addresses) {
			if (a.owner.equals(o.owner) && a.id.toString().equals(c.str("addressId"))) {
				o.receivingAddressVo = a;
			}
		}
		if (o.receivingAddressVo == null) {
			throw new Fail("请先选择收货地址");
		}
		if (quantity < 1) {
			throw new Fail("购买数量错误");
		}
		o.id = orders.size() + 1;
		OrderVo v = o.orderVo;
		v.id = o.id;
		v.orderNo = String.format("GAS%08d", o.id);
		v.serviceName = o.serviceVo.get("description").getAsString();
		v.orderAmount = o.serviceVo.get("price").getAsBigDecimal().multiply(new BigDecimal(quantity));
		v.favourableAmount = BigDecimal.ZERO;
		v.payAmount = v.orderAmount;
		v.statusDisplay = "待配送";
		v.channelPayName = "货到付款";
		v.createDate = System.currentTimeMillis();
		orders.add(o);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("orderId", o.id);
		return data;
	}

	private Object orderDetail(Call c) throws Fail {
		String user = c.requireUser();
		for (Order o : orders) {
			if (o.owner.equals(user) && o.id.toString().equals(c.str("orderId"))) {
				return o;
			}
		}
		throw new Fail("订单不存在");
	}

	/** newest first */
	private Object myOrders(Call c) throws Fail {
		String user = c.requireUser();
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.owner.equals(user)) {
				mine.add(0, o);
			}
		}
		return page(c, mine);
	}

	/** the records of this card number (and name, when given) */
	private Object creditQuery(Call c) throws Fail {
		String card = c.str("cardNum"), name = c.str("pname");
		if (card == null || card.isEmpty()) {
			throw new Fail("身份证号不能为空");
		}
		List<Map<String, String>> detail = new ArrayList<Map<String, String>>();
		for (JsonElement e : credits) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("partyCardNum").getAsString().equalsIgnoreCase(card.trim())
					&& (name == null || name.trim().isEmpty() || r.get("pname").getAsString().equals(name.trim()))) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("seq", String.valueOf(detail.size() + 1));
				row.put("name", r.get("pname").getAsString());
				row.put("date", r.get("caseCreateTime").getAsString());
				row.put("caseNo", r.get("caseCode").getAsString());
				row.put("id", r.get("id").getAsString());
				detail.add(row);
			}
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("detail", detail);
		return data;
	}

	private Object creditDetail(Call c) throws Fail {
		for (JsonElement e : credits) {
			if (e.getAsJsonObject().get("id").getAsString().equals(c.str("id"))) {
				return e;
			}
		}
		throw new Fail("记录不存在");
	}
}
