/*
 * Backend stand-in: the catalog and results endpoints (home slides, goods lists and pages, periods
 * counting down and drawn, the draw's computation, participation records, winners ticker).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CatalogApi {
	private final BackendServer mSrv;
	private final Store mStore;

	CatalogApi(BackendServer srv, Store store) {
		mSrv = srv;
		mStore = store;
	}

	String handle(String path, BackendServer.Call c) {
		switch (path) {
		case "/slide/app_showAll":
			return slides();
		case "/player/announce":
			return announce();
		case "/indiana/hot":
			return BackendServer.page(views(open(null, null), true), c, "暂无商品");
		case "/indiana/list":
			boolean known = c.p("catId").isEmpty() || mStore.mCategories.containsKey(c.i("catId"));
			return BackendServer.page(views(open(c.p("catId"), null), false), c, known ? "该分类暂无商品" : "该分类不存在");
		case "/indiana/type":
			return BackendServer.page(views(open(null, c.p("type")), false), c, "暂无商品");
		case "/goods/imgs":
			return goodsImgs(c);
		case "/goods/desc":
			return goodsDesc(c);
		case "/indiana/current/open":
			return currentOpen();
		case "/indiana/new/opened":
			return BackendServer.page(views(drawn(), false), c, "暂无揭晓的商品");
		case "/indiana/detail":
			return detail(c);
		case "/indiana/players":
			return players(c);
		case "/player/list":
			return playerList(c);
		default:
			return null;
		}
	}

	private String slides() {
		JSONArray list = new JSONArray();
		for (int i = 0; i < mStore.mSlides.size(); i++) {
			JSONObject o = banner(i + 1, mStore.mSlides.getJSONObject(i).getString("name"), "img/slide/" + (i + 1) + ".png");
			o.put("slideDes", mStore.mSlides.getJSONObject(i).getString("des"));
			list.add(o);
		}
		return list.isEmpty() ? BackendServer.none("暂无轮播图") : BackendServer.ok("查询成功", list);
	}

	/** A picture as Banner.BannerInfo. */
	private static JSONObject banner(int id, String name, String pic) {
		JSONObject o = new JSONObject(true);
		o.put("slideId", id);
		o.put("slideName", name);
		o.put("slidePic", pic);
		o.put("imgAddress", pic);
		o.put("listorder", id);
		o.put("slideStatus", 1);
		return o;
	}

	/** Periods on sale, of one category or goods type when given. */
	private List<Store.Period> open(String catId, String type) {
		List<Store.Period> list = new ArrayList<Store.Period>();
		for (Store.Period p : mStore.mPeriods.values()) {
			if (p.mStatus == 1 && (catId == null || catId.isEmpty() || catId.equals(String.valueOf(p.mGoods.mCatId)))
					&& (type == null || type.equals(String.valueOf(p.mGoods.mType)))) {
				list.add(p);
			}
		}
		return list;
	}

	/** Drawn periods, newest draw first. */
	private List<Store.Period> drawn() {
		List<Store.Period> list = new ArrayList<Store.Period>();
		for (Store.Period p : mStore.mPeriods.values()) {
			if (p.mStatus == 3) {
				list.add(0, p);
			}
		}
		Collections.sort(list, new Comparator<Store.Period>() {
			@Override
			public int compare(Store.Period a, Store.Period b) {
				return Long.compare(b.mFillTime, a.mFillTime);
			}
		});
		return list;
	}

	private List<JSONObject> views(List<Store.Period> periods, boolean hottest) {
		if (hottest) {
			Collections.sort(periods, new Comparator<Store.Period>() {
				@Override
				public int compare(Store.Period a, Store.Period b) {
					return b.mSold - a.mSold;
				}
			});
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Period p : periods) {
			list.add(mStore.goodsView(p));
		}
		return list;
	}

	private String goodsImgs(BackendServer.Call c) {
		Store.Goods g = mStore.mGoods.get(c.i("gid"));
		if (g == null) {
			return BackendServer.none("商品不存在");
		}
		JSONArray list = new JSONArray();
		for (int k = 1; k <= g.mImgs; k++) {
			list.add(banner(k, g.mName, "img/goods/" + g.mId + "_" + k + ".png"));
		}
		return BackendServer.ok("查询成功", list);
	}

	private String goodsDesc(BackendServer.Call c) {
		Store.Goods g = mStore.mGoods.get(c.i("gid"));
		if (g == null) {
			return BackendServer.fail("商品不存在");
		}
		StringBuilder html = new StringBuilder("<h3>" + g.mName + "</h3><p>" + g.mDesc + "</p>");
		for (int k = 1; k <= g.mImgs; k++) {
			html.append("<p><img src=\"http://img.shop.example/img/goods/" + g.mId + "_" + k + ".png\" width=\"100%\"/></p>");
		}
		JSONObject o = new JSONObject();
		o.put("goodsDesc", html.toString());
		return BackendServer.ok("查询成功", o);
	}

	/** Full periods counting down, the first to be drawn first; errorDescription is the server time. */
	private String currentOpen() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Period p : mStore.mPeriods.values()) {
			if (p.mStatus == 2) {
				list.add(mStore.goodsView(p));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.getLongValue("msec"), b.getLongValue("msec"));
			}
		});
		return list.isEmpty() ? BackendServer.none("暂无即将揭晓的商品") : BackendServer.ok(mStore.fmt(mSrv.now()), list);
	}

	private String detail(BackendServer.Call c) {
		Store.Period p = mStore.period(c.p("number"));
		if (p == null || p.mStatus != 3) {
			return BackendServer.fail(p == null ? "该期不存在" : "本期尚未揭晓");
		}
		JSONObject o = new JSONObject(true);
		o.put("id", p.mId);
		o.put("timeCount", String.valueOf(p.mSum));
		o.put("ecpect", p.mIssue);
		o.put("sscNumber", p.mSsc);
		o.put("luckyNumber", p.mLucky);
		o.put("userName", Store.winner(p).mName);
		return BackendServer.ok("查询成功", o);
	}

	/** The 50 purchases whose times the draw of a full period sums. */
	private String players(BackendServer.Call c) {
		Store.Period p = mStore.period(c.p("iid"));
		if (p == null || p.mLast50 == null) {
			return BackendServer.none("本期尚未满员");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Line l : p.mLast50) {
			JSONObject o = buyView(l);
			o.put("timeMsec", Store.fmt("HHmmssSSS", l.mTime));
			list.add(0, o);
		}
		return BackendServer.ok("查询成功", list);
	}

	private JSONObject buyView(Store.Line l) {
		JSONObject o = new JSONObject(true);
		o.put("id", l.mId);
		o.put("indianaId", l.mPeriod.mId);
		o.put("goodsId", l.mPeriod.mGoods.mId);
		o.put("goodsName", l.mPeriod.mGoods.mName);
		o.put("userId", String.valueOf(l.mOrder.mUser.mId));
		o.put("userName", l.mOrder.mUser.mName);
		o.put("userImg", Store.head(l.mOrder.mUser));
		o.put("joinTime", l.mCount);
		o.put("createTime", Store.fmt("yyyy-MM-dd HH:mm:ss.SSS", l.mTime));
		return o;
	}

	/** Who bought how many of a period, newest first. */
	private String playerList(BackendServer.Call c) {
		Store.Period p = mStore.period(c.p("number"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; p != null && i < p.mBuys.size(); i++) {
			list.add(0, buyView(p.mBuys.get(i)));
		}
		return list.isEmpty() ? BackendServer.none("暂无参与记录") : BackendServer.ok("查询成功", list);
	}

	/** The latest winners for the home ticker. */
	private String announce() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Period p : drawn()) {
			if (list.size() < BackendServer.PAGE) {
				JSONObject o = new JSONObject(true);
				o.put("userName", Store.winner(p).mName);
				o.put("createTime", mStore.fmt(p.mFillTime + Store.DRAW_DELAY));
				o.put("goodsName", p.mGoods.mName);
				o.put("indianaId", p.mId);
				list.add(o);
			}
		}
		return list.isEmpty() ? BackendServer.none("暂无获奖信息") : BackendServer.ok("查询成功", list);
	}
}
