/*
 * Backend stand-in: the shop backend's state, kept in memory from seed.json (catalog, periods and
 * their draw, users, carts, orders, addresses, gold trades, shares) and the views the app parses.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	static final long DRAW_DELAY = 600000L;
	static final int FIRST_NUMBER = 10000001;

	static class Goods {
		int mId, mCatId, mType, mTotal, mImgs, mRecommend;
		String mName, mDesc;
	}

	/** One period (期) of a goods: status 1 selling, 2 full and counting down, 3 drawn. */
	static class Period {
		int mId, mNo, mSold, mStatus = 1, mWinStatus;
		Goods mGoods;
		long mOpenTime, mFillTime, mSum, mIssue, mLucky;
		String mSsc, mExpress, mExpressNo;
		Line mWin;
		List<Line> mBuys = new ArrayList<Line>();
		List<Line> mLast50;
	}

	static class User {
		int mId, mGold, mRelation, mHeads;
		String mName, mPhone, mPwd, mDevice, mHead;
		long mTime;
		List<Cart> mCart = new ArrayList<Cart>();
		List<Address> mAddresses = new ArrayList<Address>();
	}

	static class Cart {
		int mId, mCount;
		Period mPeriod;
	}

	/** An order: status 1 unpaid, 2 paid. */
	static class Order {
		int mId, mStatus = 1, mAddress;
		User mUser;
		long mTime;
		List<Line> mLines = new ArrayList<Line>();
	}

	/** An order line; once paid, a purchase holding numbers mFirst .. mFirst + mCount - 1. */
	static class Line {
		int mId, mCount, mFirst;
		long mTime;
		Period mPeriod;
		Order mOrder;
	}

	static class Address {
		int mId, mProvince, mCity, mCounty, mDefault;
		String mConsignee, mPhone, mPostcode, mDistrict, mIdCard;
		long mTime;
	}

	/** A gold trade, types as the app names them: 1 夺宝, 2 充值, 3 退款, 4/5 充值奖励, 6 晒单奖励. */
	static class Trade {
		int mId, mType, mGold;
		boolean mPending;
		User mUser;
		String mDetail;
		long mTime;
	}

	static class Share {
		int mId;
		Period mPeriod;
		String mTitle, mContent;
		long mTime;
		List<String> mImgs = new ArrayList<String>();
	}

	static class Area {
		int mId, mParent;
		String mName;
	}

	final BackendServer mSrv;
	final Map<Integer, String> mCategories = new HashMap<Integer, String>();
	final Map<Integer, Goods> mGoods = new LinkedHashMap<Integer, Goods>();
	final Map<Integer, Period> mPeriods = new LinkedHashMap<Integer, Period>();
	final Map<Integer, User> mUsers = new LinkedHashMap<Integer, User>();
	final Map<Integer, Order> mOrders = new LinkedHashMap<Integer, Order>();
	final Map<Integer, Area> mAreas = new LinkedHashMap<Integer, Area>();
	final Map<Long, String> mFeed = new HashMap<Long, String>();
	final List<Line> mBuys = new ArrayList<Line>();
	final List<Trade> mTrades = new ArrayList<Trade>();
	final List<Share> mShares = new ArrayList<Share>();
	final JSONArray mSlides;
	int mNextUser = 10001, mNextPeriod = 20001, mNextOrder = 30001, mNextLine = 40001, mNextId = 1;

	Store(BackendServer srv, JSONObject seed) {
		mSrv = srv;
		for (Object o : seed.getJSONArray("categories")) {
			mCategories.put(((JSONObject) o).getInteger("id"), ((JSONObject) o).getString("name"));
		}
		for (Object o : seed.getJSONArray("goods")) {
			JSONObject j = (JSONObject) o;
			Goods g = new Goods();
			g.mId = j.getIntValue("id");
			g.mCatId = j.getIntValue("catId");
			g.mType = j.getIntValue("type");
			g.mTotal = j.getIntValue("totalNeedTime");
			g.mImgs = j.getIntValue("imgs");
			g.mRecommend = j.getIntValue("isRecommend");
			g.mName = j.getString("name");
			g.mDesc = j.getString("desc");
			mGoods.put(g.mId, g);
			open(g, 1);
		}
		mSlides = seed.getJSONArray("slides");
		for (Object p : seed.getJSONArray("provinces")) {
			Area a = area((JSONObject) p, 0);
			for (Object c : ((JSONObject) p).getJSONArray("cities")) {
				Area city = area((JSONObject) c, a.mId);
				for (Object t : ((JSONObject) c).getJSONArray("counties")) {
					area((JSONObject) t, city.mId);
				}
			}
		}
		JSONArray users = seed.getJSONArray("users");
		for (int i = 0; users != null && i < users.size(); i++) {
			JSONObject j = users.getJSONObject(i);
			User u = addUser(j.getString("userName"), j.getString("userPhone"), j.getString("password"), j.getIntValue("relationId"));
			u.mGold = j.getIntValue("userGold");
			JSONArray trades = j.getJSONArray("trades");
			for (int k = 0; trades != null && k < trades.size(); k++) {
				JSONObject t = trades.getJSONObject(k);
				trade(u, t.getIntValue("tradeType"), t.getIntValue("tradeGold"), t.getString("tradeDetail"));
			}
		}
	}

	private Area area(JSONObject j, int parent) {
		Area a = new Area();
		a.mId = j.getIntValue("id");
		a.mName = j.getString("name");
		a.mParent = parent;
		mAreas.put(a.mId, a);
		return a;
	}

	Period open(Goods g, int no) {
		Period p = new Period();
		p.mId = mNextPeriod++;
		p.mNo = no;
		p.mGoods = g;
		p.mOpenTime = mSrv.now();
		mPeriods.put(p.mId, p);
		return p;
	}

	User addUser(String name, String phone, String pwd, int relation) {
		User u = new User();
		u.mId = mNextUser++;
		u.mName = name;
		u.mPhone = phone;
		u.mPwd = pwd;
		u.mRelation = relation;
		u.mTime = mSrv.now();
		mUsers.put(u.mId, u);
		return u;
	}

	Trade trade(User u, int type, int gold, String detail) {
		Trade t = new Trade();
		t.mId = mNextId++;
		t.mUser = u;
		t.mType = type;
		t.mGold = gold;
		t.mDetail = detail;
		t.mTime = mSrv.now();
		mTrades.add(0, t);
		return t;
	}

	User user(String id) {
		try {
			return mUsers.get(Integer.valueOf(id.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	Period period(String id) {
		try {
			return mPeriods.get(Integer.valueOf(id.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	User byName(String name) {
		for (User u : mUsers.values()) {
			if (u.mName.equals(name) || u.mPhone.equals(name)) {
				return u;
			}
		}
		return null;
	}

	static int price(Goods g) {
		return g.mType == 1 ? 10 : 100;
	}

	/** Sells a paid line its numbers; the last share fills the period and fixes the 50 times it sums. */
	void sell(Line l) {
		Period p = l.mPeriod;
		l.mFirst = FIRST_NUMBER + p.mSold;
		l.mTime = mSrv.now();
		p.mSold += l.mCount;
		p.mBuys.add(l);
		mBuys.add(l);
		if (p.mSold >= p.mGoods.mTotal) {
			p.mStatus = 2;
			p.mFillTime = l.mTime;
			p.mLast50 = new ArrayList<Line>(mBuys.subList(Math.max(0, mBuys.size() - 50), mBuys.size()));
			for (Line b : p.mLast50) {
				p.mSum += Long.parseLong(fmt("HHmmssSSS", b.mTime));
			}
		}
	}

	/** Draws every period whose countdown has run out, and ships wins whose winner has an address. */
	void drawDue() {
		for (Period p : new ArrayList<Period>(mPeriods.values())) {
			long at = p.mFillTime + DRAW_DELAY;
			if (p.mStatus == 2 && mSrv.now() >= at) {
				p.mIssue = Long.parseLong(fmt("yyyyMMdd", at)) * 1000 + Long.parseLong(fmt("H", at)) * 6 + Long.parseLong(fmt("m", at)) / 10;
				if (!mFeed.containsKey(p.mIssue)) {
					mFeed.put(p.mIssue, String.format("%05d", mSrv.random(100000)));
				}
				p.mSsc = mFeed.get(p.mIssue);
				p.mLucky = (p.mSum + Long.parseLong(p.mSsc)) % p.mGoods.mTotal + FIRST_NUMBER;
				for (Line l : p.mBuys) {
					if (p.mLucky >= l.mFirst && p.mLucky < l.mFirst + l.mCount) {
						p.mWin = l;
					}
				}
				p.mStatus = 3;
				p.mWinStatus = 2;
				open(p.mGoods, p.mNo + 1);
			}
			if (p.mWinStatus == 2 && !winner(p).mAddresses.isEmpty()) {
				p.mWinStatus = 3;
				p.mExpress = "顺丰速运";
				p.mExpressNo = "SF" + (1000000000L + p.mId);
			}
		}
	}

	static User winner(Period p) {
		return p.mWin == null ? null : p.mWin.mOrder.mUser;
	}

	static int shares(Period p, User u) {
		int n = 0;
		for (Line l : p.mBuys) {
			n += l.mOrder.mUser == u ? l.mCount : 0;
		}
		return n;
	}

	static String head(User u) {
		return u.mHead == null ? "img/head/0.png" : u.mHead;
	}

	static String img(Goods g) {
		return "img/goods/" + g.mId + ".png";
	}

	String fmt(long time) {
		return fmt("yyyy-MM-dd HH:mm:ss", time);
	}

	static String fmt(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** A period as GoodsList.GoodsListInfo (also the nested indiana of the records). */
	JSONObject goodsView(Period p) {
		Goods g = p.mGoods;
		JSONObject o = new JSONObject(true);
		o.put("id", p.mId);
		o.put("indianaId", p.mId);
		o.put("goodsId", g.mId);
		o.put("goodsName", g.mName);
		o.put("goodsImg", img(g));
		o.put("imgAddress", img(g));
		o.put("catId", g.mCatId);
		o.put("type", g.mType);
		o.put("isRecommend", g.mRecommend);
		o.put("status", p.mStatus);
		o.put("totalNeedTime", g.mTotal);
		o.put("partTime", p.mSold);
		o.put("newId", p.mNo);
		o.put("createTime", fmt(p.mOpenTime));
		if (p.mFillTime > 0) {
			o.put("countDownTime", fmt(p.mFillTime));
			o.put("beginTime", fmt(p.mFillTime));
			o.put("msec", p.mFillTime);
			o.put("endTime", p.mFillTime + DRAW_DELAY);
		}
		if (p.mWin != null) {
			User w = winner(p);
			o.put("publishTime", fmt(p.mFillTime + DRAW_DELAY));
			o.put("openTime", p.mFillTime + DRAW_DELAY);
			o.put("luckyNumber", p.mLucky);
			o.put("winUser", w.mId);
			o.put("winUserName", w.mName);
			o.put("userHead", head(w));
			o.put("joinTime", shares(p, w));
		}
		return o;
	}

	/** An order line as IndianaRecord.IndianaRecordInfo. */
	JSONObject recordView(Line l) {
		Order od = l.mOrder;
		Period p = l.mPeriod;
		int total = 0;
		for (Line x : od.mLines) {
			total += x.mCount * price(x.mPeriod.mGoods);
		}
		JSONObject o = new JSONObject(true);
		o.put("id", l.mId);
		o.put("goodsId", p.mGoods.mId);
		o.put("orderId", od.mId);
		o.put("indianaId", p.mId);
		o.put("joinTime", l.mCount);
		o.put("indianaPrice", price(p.mGoods));
		o.put("subtotal", l.mCount * price(p.mGoods));
		o.put("totalPrice", total);
		o.put("userId", od.mUser.mId);
		o.put("createTime", od.mTime);
		o.put("status", od.mStatus);
		o.put("goodsName", p.mGoods.mName);
		o.put("goodsImg", img(p.mGoods));
		o.put("userImg", head(p.mWin == null ? od.mUser : winner(p)));
		o.put("indiana", goodsView(p));
		JSONObject order = new JSONObject(true);
		order.put("id", od.mId);
		order.put("orderId", od.mId);
		order.put("userId", od.mUser.mId);
		order.put("orderPrice", total);
		order.put("status", od.mStatus);
		order.put("createTime", fmt(od.mTime));
		order.put("isDelete", 0);
		o.put("order", order);
		return o;
	}

	JSONObject userView(User u) {
		JSONObject o = new JSONObject(true);
		o.put("id", u.mId);
		o.put("userName", u.mName);
		o.put("userPhone", u.mPhone);
		o.put("userHead", u.mHead);
		o.put("userGold", u.mGold);
		o.put("relationId", u.mRelation);
		o.put("createTime", fmt(u.mTime));
		o.put("status", 1);
		return o;
	}

	JSONObject addressView(User u, Address a) {
		JSONObject o = new JSONObject(true);
		o.put("id", a.mId);
		o.put("consignee", a.mConsignee);
		o.put("idCardNo", a.mIdCard);
		o.put("phone", a.mPhone);
		o.put("postcode", a.mPostcode);
		o.put("province", a.mProvince);
		o.put("city", a.mCity);
		o.put("county", a.mCounty);
		o.put("provinceName", mAreas.get(a.mProvince).mName);
		o.put("cityName", mAreas.get(a.mCity).mName);
		o.put("countyName", mAreas.get(a.mCounty).mName);
		o.put("district", a.mDistrict);
		o.put("isDefault", a.mDefault);
		o.put("userId", u.mId);
		o.put("createTime", fmt(a.mTime));
		return o;
	}

	JSONObject tradeView(Trade t) {
		JSONObject o = new JSONObject(true);
		o.put("id", t.mId);
		o.put("tradeType", String.valueOf(t.mType));
		o.put("tradeDetail", t.mDetail);
		o.put("tradeDate", t.mTime);
		o.put("tradeGold", t.mGold);
		o.put("userId", t.mUser.mId);
		return o;
	}

	JSONObject shareView(Share s) {
		Period p = s.mPeriod;
		User w = winner(p);
		JSONObject o = new JSONObject(true);
		o.put("id", s.mId);
		o.put("goodsId", p.mGoods.mId);
		o.put("indianaId", p.mId);
		o.put("goodsName", p.mGoods.mName);
		o.put("title", s.mTitle);
		o.put("content", s.mContent);
		o.put("userName", w.mName);
		o.put("winUser", w.mId);
		o.put("userImg", head(w));
		o.put("luckyNumber", p.mLucky);
		o.put("joinTime", shares(p, w));
		o.put("totalNeedTime", p.mGoods.mTotal);
		o.put("publishTime", fmt(p.mFillTime + DRAW_DELAY));
		o.put("createTime", fmt(s.mTime));
		o.put("beginTime", p.mFillTime);
		o.put("endTime", p.mFillTime + DRAW_DELAY);
		o.put("statu", 2);
		JSONArray imgs = new JSONArray();
		for (String path : s.mImgs) {
			JSONObject i = new JSONObject(true);
			i.put("sunId", s.mId);
			i.put("imgUrl", path);
			imgs.add(i);
		}
		o.put("list", imgs);
		return o;
	}
}
