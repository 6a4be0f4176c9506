// Stand-in web server (stubs/server): the finance endpoints (services on the wallet page, loan products,
// loan and insurance applications) in place of the real web server's. Services come from /standin/finance.json.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Finance {
	private final JsonObject services = StandInServer.load("finance.json").getAsJsonObject();
	/** the applications received, each a map of the fields sent plus "user" (tests read them, synchronized on the server) */
	public final List<Map<String, String>> loans = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> insurances = new ArrayList<Map<String, String>>();

	static void register(StandInServer s) {
		Finance f = new Finance();
		s.finance = f;
		s.route("appfinance/list", f::list);
		s.route("appfinance/service", f::service);
		s.route("appfinance/add", f::add);
		s.route("appfinance/insurance", f::insurance);
	}

	private Object list(Call c) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("data", services.get("groups"));
		return data;
	}

	private JsonArray items(String serviceId) throws Fail {
		JsonElement items = serviceId == null ? null : services.getAsJsonObject("items").get(serviceId);
		if (items == null) {
			throw new Fail("金融服务不存在");
		}
		return items.getAsJsonArray();
	}

	private Object service(Call c) throws Fail {
		return items(c.str("serviceId"));
	}

	/** the fields, all required, with the caller */
	private static Map<String, String> form(Call c, String... keys) throws Fail {
		Map<String, String> m = new HashMap<String, String>();
		for (String k : keys) {
			String v = c.str(k);
			if (v == null || v.trim().isEmpty()) {
				throw new Fail("请填写完整信息");
			}
			m.put(k, v.trim());
		}
		m.put("user", c.user());
		return m;
	}

	private Object add(Call c) throws Fail {
		Map<String, String> loan = form(c, "financeItemId", "userName", "phone", "idCard", "applyAmount");
		JsonObject item = null;
		for (Map.Entry<String, JsonElement> e : services.getAsJsonObject("items").entrySet()) {
			for (JsonElement i : e.getValue().getAsJsonArray()) {
				if (i.getAsJsonObject().get("id").getAsString().equals(loan.get("financeItemId"))) {
					item = i.getAsJsonObject();
				}
			}
		}
		if (item == null) {
			throw new Fail("贷款产品不存在");
		}
		int amount = c.num("applyAmount");
		if (amount < item.get("minLoanAmount").getAsInt() || amount > item.get("maxLoanAmount").getAsInt()) {
			throw new Fail("申请金额超出范围");
		}
		loans.add(loan);
		return null;
	}

	private Object insurance(Call c) throws Fail {
		insurances.add(form(c, "userName", "phone"));
		return null;
	}
}
