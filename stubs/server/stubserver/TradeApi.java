/*
 * Backend stand-in: the trading endpoints (cart, orders paid with gold, lucky numbers, participation
 * and winning records, receipt) and the shares (晒单) of won goods.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class TradeApi {
	private final BackendServer mSrv;
	private final Store mStore;

	TradeApi(BackendServer srv, Store store) {
		mSrv = srv;
		mStore = store;
	}

	String handle(String path, BackendServer.Call c) {
		switch (path) {
		case "/cart/add":
			return addToCart(c);
		case "/cart/corder":
			Store.User owner = mStore.user(c.p("userId"));
			List<JSONObject> cart = new ArrayList<JSONObject>();
			for (int i = 0; owner != null && i < owner.mCart.size(); i++) {
				Store.Cart item = owner.mCart.get(i);
				JSONObject o = mStore.goodsView(item.mPeriod);
				o.put("id", item.mId);
				o.put("gid", item.mId);
				o.put("joinTime", item.mCount);
				cart.add(o);
			}
			return cart.isEmpty() ? BackendServer.none("购物车为空") : BackendServer.ok("查询成功", cart);
		case "/sun/is_sun":
			Store.Period p = mStore.period(c.p("indianaId"));
			String no = p == null ? "该期不存在" : canShare(p, mStore.user(c.p("userId")));
			return no == null ? BackendServer.ok("可以晒单", null) : BackendServer.fail(no);
		case "/sun/list":
			return BackendServer.page(shares(null, 0), c, "暂无晒单");
		case "/sun/share":
			return BackendServer.page(shares(null, c.i("gid") == 0 ? -1 : c.i("gid")), c, "该商品暂无晒单");
		default:
			Store.User u = mSrv.login(c);
			boolean known = path.matches("/cart/delcarts|/order/user/(submit|pay|numbers|sign)|/users/user/(indiana|winning)|/sun/(sunAdd|user/sun)");
			return !known ? null : u == null ? BackendServer.timeout() : user(path, c, u);
		}
	}

	/** The endpoints for a logged-in user. */
	private String user(String path, BackendServer.Call c, Store.User u) {
		switch (path) {
		case "/cart/delcarts":
			List<String> periods = Arrays.asList(c.list("iid"));
			int before = u.mCart.size();
			for (Store.Cart item : new ArrayList<Store.Cart>(u.mCart)) {
				if (periods.contains(String.valueOf(item.mPeriod.mId))) {
					u.mCart.remove(item);
				}
			}
			return u.mCart.size() < before ? BackendServer.ok("删除成功！", null) : BackendServer.fail("请选择要删除的商品！");
		case "/order/user/submit":
			return submit(c, u);
		case "/order/user/pay":
			return pay(c, u);
		case "/order/user/numbers":
			return numbers(c, u);
		case "/order/user/sign":
			Store.Period won = mStore.period(c.p("id"));
			if (won == null || Store.winner(won) != u || won.mWinStatus != 3) {
				return BackendServer.fail(won != null && Store.winner(won) == u && won.mWinStatus == 4 ? "您已签收过了！" : "该商品尚未发货！");
			}
			won.mWinStatus = 4;
			return BackendServer.ok("签收成功！", null);
		case "/users/user/indiana":
			return BackendServer.page(records(u, c.p("type")), c, "暂无夺宝记录");
		case "/users/user/winning":
			return BackendServer.page(wins(u), c, "暂无中奖记录");
		case "/sun/sunAdd":
			return addShare(c, u);
		default:
			return BackendServer.page(shares(u, 0), c, "您还没有晒单");
		}
	}

	/** Adds the JSON body's {indianaId, goodsId, joinTime} items to the cart of its userId. */
	private String addToCart(BackendServer.Call c) {
		Store.User u = mStore.user(c.p("userId"));
		JSONArray items = c.mJson.getJSONArray("list");
		if (u == null || items == null || items.isEmpty()) {
			return BackendServer.fail(u == null ? "用户不存在！" : "请选择商品！");
		}
		String error = null;
		for (int i = 0; i < items.size(); i++) {
			JSONObject j = items.getJSONObject(i);
			Store.Period p = mStore.period(j.getString("indianaId"));
			Store.Cart item = null;
			for (Store.Cart x : u.mCart) {
				item = x.mPeriod == p ? x : item;
			}
			int count = j.getIntValue("joinTime") + (item == null ? 0 : item.mCount);
			if (p == null || p.mStatus != 1 || j.getIntValue("joinTime") < 1 || count > p.mGoods.mTotal - p.mSold) {
				error = "参与人次已满！";
				continue;
			}
			if (item == null) {
				item = new Store.Cart();
				item.mId = mStore.mNextId++;
				item.mPeriod = p;
				u.mCart.add(item);
			}
			item.mCount = count;
		}
		return error == null ? BackendServer.ok("已加入购物车", null) : BackendServer.fail(error);
	}

	/** Makes an unpaid order of the cart items cid with the counts num, and takes them out of the cart. */
	private String submit(BackendServer.Call c, Store.User u) {
		String[] ids = c.list("cid"), nums = c.list("num");
		if (ids.length == 0 || ids.length != nums.length) {
			return BackendServer.fail("请选择要结算的商品！");
		}
		Store.Order o = new Store.Order();
		List<Store.Cart> items = new ArrayList<Store.Cart>();
		for (int i = 0; i < ids.length; i++) {
			Store.Cart item = null;
			for (Store.Cart x : u.mCart) {
				item = String.valueOf(x.mId).equals(ids[i]) ? x : item;
			}
			if (item == null || !nums[i].matches("\\d{1,6}")) {
				return BackendServer.fail("购物车商品不存在！");
			}
			Store.Line l = new Store.Line();
			l.mPeriod = item.mPeriod;
			l.mCount = Integer.parseInt(nums[i]);
			String error = available(l);
			if (error != null) {
				return BackendServer.fail(error);
			}
			l.mId = mStore.mNextLine++;
			l.mOrder = o;
			o.mLines.add(l);
			items.add(item);
		}
		o.mId = mStore.mNextOrder++;
		o.mUser = u;
		o.mTime = mSrv.now();
		mStore.mOrders.put(o.mId, o);
		u.mCart.removeAll(items);
		return BackendServer.ok("订单提交成功！", String.valueOf(o.mId));
	}

	private static String available(Store.Line l) {
		Store.Period p = l.mPeriod;
		if (l.mCount < 1) {
			return "参与人次不正确！";
		}
		return p.mStatus == 1 && l.mCount <= p.mGoods.mTotal - p.mSold ? null : p.mGoods.mName + " 剩余人次不足！";
	}

	/** Pays an unpaid order with gold: sells each line its numbers (a type 1 trade) and lists the lines. */
	private String pay(BackendServer.Call c, Store.User u) {
		Store.Order o = mStore.mOrders.get(c.i("oid"));
		if (o == null || o.mUser != u || o.mStatus != 1) {
			return BackendServer.fail(o != null && o.mUser == u ? "该订单已支付！" : "订单不存在！");
		}
		int price = 0;
		for (Store.Line l : o.mLines) {
			String error = available(l);
			if (error != null) {
				return BackendServer.fail(error);
			}
			price += l.mCount * Store.price(l.mPeriod.mGoods);
		}
		if (u.mGold < price) {
			return BackendServer.fail("余额不足！");
		}
		u.mGold -= price;
		o.mStatus = 2;
		o.mAddress = c.i("aid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Line l : o.mLines) {
			mStore.sell(l);
			JSONObject v = mStore.goodsView(l.mPeriod);
			v.put("id", l.mId);
			v.put("orderId", o.mId);
			v.put("joinTime", l.mCount);
			list.add(v);
		}
		mStore.trade(u, 1, price, "夺宝支付，订单号" + o.mId);
		return BackendServer.ok("支付成功！", list);
	}

	/** The user's numbers in order oid for goods gid. */
	private String numbers(BackendServer.Call c, Store.User u) {
		Store.Order o = mStore.mOrders.get(c.i("oid"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; o != null && o.mUser == u && i < o.mLines.size(); i++) {
			Store.Line l = o.mLines.get(i);
			for (int k = 0; l.mFirst > 0 && l.mPeriod.mGoods.mId == c.i("gid") && k < l.mCount; k++) {
				JSONObject n = new JSONObject(true);
				n.put("id", l.mId);
				n.put("goodsId", l.mPeriod.mGoods.mId);
				n.put("orderId", o.mId);
				n.put("indianaId", l.mPeriod.mId);
				n.put("userId", u.mId);
				n.put("userName", u.mName);
				n.put("goodsName", l.mPeriod.mGoods.mName);
				n.put("joinTime", l.mCount);
				n.put("number", l.mFirst + k);
				n.put("isWin", l.mPeriod.mLucky == l.mFirst + k ? 1 : 0);
				n.put("createTime", Store.fmt("yyyy-MM-dd HH:mm:ss.SSS", l.mTime));
				list.add(n);
			}
		}
		return list.isEmpty() ? BackendServer.none("暂无夺宝号码") : BackendServer.ok("查询成功", list);
	}

	/** The user's order lines, newest first: type "" all, 1 paid and drawn, 2 unpaid, 3 paid and not yet drawn. */
	private List<JSONObject> records(Store.User u, String type) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Order o : mStore.mOrders.values()) {
			for (int i = 0; o.mUser == u && i < o.mLines.size(); i++) {
				Store.Line l = o.mLines.get(i);
				String kind = o.mStatus == 1 ? "2" : l.mPeriod.mStatus == 3 ? "1" : "3";
				if (type.isEmpty() || type.equals(kind)) {
					list.add(mStore.recordView(l));
				}
			}
		}
		Collections.reverse(list);
		return list;
	}

	/** The periods the user won, newest first; status 2 to ship, 3 shipped, 4 received. */
	private List<JSONObject> wins(Store.User u) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Period p : mStore.mPeriods.values()) {
			if (Store.winner(p) == u) {
				JSONObject o = mStore.recordView(p.mWin);
				o.put("id", p.mId);
				o.put("joinTime", Store.shares(p, u));
				o.put("status", p.mWinStatus);
				o.put("createTime", p.mFillTime + Store.DRAW_DELAY);
				o.put("expressName", p.mExpress);
				o.put("expressNumber", p.mExpressNo);
				list.add(0, o);
			}
		}
		return list;
	}

	/** Why the user may not post a share of the period, or null. */
	private String canShare(Store.Period p, Store.User u) {
		for (Store.Share s : mStore.mShares) {
			if (s.mPeriod == p) {
				return "您已晒过单了！";
			}
		}
		return u == null || Store.winner(p) != u ? "您没有获得该商品！" : p.mWinStatus != 4 ? "签收后才能晒单！" : null;
	}

	private String addShare(BackendServer.Call c, Store.User u) {
		Store.Period p = mStore.period(c.p("indianaId"));
		String no = p == null ? "该期不存在" : canShare(p, u);
		JSONArray imgs = c.mJson.getJSONArray("list");
		if (no != null || c.p("content").isEmpty()) {
			return BackendServer.fail(no != null ? no : "分享心得不能为空！");
		}
		Store.Share s = new Store.Share();
		s.mId = mStore.mNextId++;
		for (int i = 0; imgs != null && i < imgs.size() && s.mImgs.size() < 3; i++) {
			String img = imgs.getJSONObject(i).getString("imgUrl");
			String path = img == null ? null : mSrv.saveImage("sun/" + s.mId, img);
			if (path != null) {
				s.mImgs.add(path);
			}
		}
		if (s.mImgs.isEmpty()) {
			return BackendServer.fail("请至少上传一张图片！");
		}
		s.mPeriod = p;
		s.mTitle = c.p("title");
		s.mContent = c.p("content");
		s.mTime = mSrv.now();
		mStore.mShares.add(0, s);
		u.mGold += 10;
		mStore.trade(u, 6, 10, "晒单奖励，期号" + p.mId);
		return BackendServer.ok("晒单成功！", null);
	}

	/** Shares, newest first: of one user, of one goods, or all. */
	private List<JSONObject> shares(Store.User u, int goodsId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Share s : mStore.mShares) {
			if ((u == null || Store.winner(s.mPeriod) == u) && (goodsId == 0 || s.mPeriod.mGoods.mId == goodsId)) {
				list.add(mStore.shareView(s));
			}
		}
		return list;
	}
}
