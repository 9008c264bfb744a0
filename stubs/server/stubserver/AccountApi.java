/*
 * Backend stand-in: the account endpoints (register, log in, find and change password, phone and
 * head, person center, addresses and areas, gold and reward records, invited friends, recharge).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountApi {
	static final String PWD = "[a-zA-Z][a-zA-Z0-9]{5,11}";

	private final BackendServer mSrv;
	private final Store mStore;

	AccountApi(BackendServer srv, Store store) {
		mSrv = srv;
		mStore = store;
	}

	String handle(String path, BackendServer.Call c) {
		switch (path) {
		case "/users/verifyphone":
			return byPhone(c.p("phone")) != null ? BackendServer.fail("该手机号已注册！") : BackendServer.ok("该手机号可以注册", null);
		case "/users/regist":
			return regist(c);
		case "/users/login":
			return login(c);
		case "/users/validate":
			return validate(c) != null ? BackendServer.ok("验证通过", null) : BackendServer.fail("用户名与手机号不匹配！");
		case "/users/update_find_Pwd":
			return findPwd(c);
		case "/area/getProvice":
			return areas(0);
		case "/area/getCity":
			return areas(c.p("pid").isEmpty() ? -1 : c.i("pid"));
		case "/area/getArea":
			return areas(c.p("cid").isEmpty() ? -1 : c.i("cid"));
		default:
			Store.User u = mSrv.login(c);
			return !known(path) ? null : u == null ? BackendServer.timeout() : user(path, c, u);
		}
	}

	private static boolean known(String path) {
		return path.matches("/users/(user/(getUserMessage|changeHead|changePhone|address_list|deleteAddress|gold|reward|invite)"
				+ "|updatePwd|addAddress|updateAddress)|/aippay/user/android_rechange");
	}

	/** The endpoints for a logged-in user. */
	private String user(String path, BackendServer.Call c, Store.User u) {
		switch (path) {
		case "/users/user/getUserMessage":
			return BackendServer.ok("查询成功", mStore.userView(u));
		case "/users/user/changeHead":
			String head = mSrv.saveImage("head/u" + u.mId, c.p("photo"));
			if (head == null) {
				return BackendServer.fail("图片格式不正确！");
			}
			u.mHead = head;
			return BackendServer.ok("头像修改成功！", null);
		case "/users/user/changePhone":
			if (byPhone(c.p("newPhone")) != null) {
				return BackendServer.fail("该手机号已注册！");
			}
			if (!mSrv.checkSms(c.p("newPhone"), c.p("phonecode"))) {
				return BackendServer.fail("短信验证码不正确！");
			}
			u.mPhone = c.p("newPhone");
			return BackendServer.ok("手机号修改成功！", null);
		case "/users/updatePwd":
			if (!u.mPwd.equals(c.p("userPass"))) {
				return BackendServer.fail("原密码不正确！");
			}
			String error = newPwd(c);
			if (error != null || !mSrv.checkSms(u.mPhone, c.p("phoneCode"))) {
				return BackendServer.fail(error != null ? error : "短信验证码不正确！");
			}
			u.mPwd = c.p("userPassNew");
			return BackendServer.ok("密码修改成功！", null);
		case "/users/user/address_list":
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Store.Address a : u.mAddresses) {
				list.add(mStore.addressView(u, a));
			}
			return list.isEmpty() ? BackendServer.none("您还没有添加收货地址") : BackendServer.ok("查询成功", list);
		case "/users/addAddress":
		case "/users/updateAddress":
			return saveAddress(c, u, path.equals("/users/addAddress"));
		case "/users/user/deleteAddress":
			Store.Address a = address(u, c.i("id"));
			if (a == null) {
				return BackendServer.fail("地址不存在！");
			}
			u.mAddresses.remove(a);
			if (a.mDefault == 1 && !u.mAddresses.isEmpty()) {
				u.mAddresses.get(0).mDefault = 1;
			}
			return BackendServer.ok("删除成功！", null);
		case "/users/user/gold":
			return BackendServer.page(trades(u, 1, 6), c, "暂无金币记录");
		case "/users/user/reward":
			return BackendServer.page(trades(u, 4, 6), c, "暂无奖励记录");
		case "/users/user/invite":
			return BackendServer.page(invited(u), c, "您还没有邀请好友");
		default: // /aippay/user/android_rechange: a pending recharge, credited by no one here
			if (!c.p("price").matches("[1-9]\\d{0,5}")) {
				return BackendServer.fail("充值金额不正确！");
			}
			Store.Trade t = mStore.trade(u, 2, Integer.parseInt(c.p("price")) * 10, "充值" + c.p("price") + "元");
			t.mPending = true;
			return BackendServer.ok("下单成功", String.valueOf(t.mId));
		}
	}

	private Store.User byPhone(String phone) {
		for (Store.User u : mStore.mUsers.values()) {
			if (u.mPhone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private String regist(BackendServer.Call c) {
		String name = c.p("userName"), phone = c.p("userPhone"), pwd = c.p("password");
		Store.User inviter = mStore.user(c.p("relationId"));
		if (name.isEmpty() || mStore.byName(name) != null) {
			return BackendServer.fail(name.isEmpty() ? "用户名不能为空！" : "该用户名已被使用！");
		}
		if (byPhone(phone) != null || !phone.matches("1\\d{10}")) {
			return BackendServer.fail(byPhone(phone) != null ? "该手机号已注册！" : "请填写正确的手机号！");
		}
		if (!pwd.matches(PWD) || !pwd.equals(c.p("repassword"))) {
			return BackendServer.fail(pwd.matches(PWD) ? "两次输入的密码不相同！" : "密码格式不正确，请输入6-12位的字母和数字组合，且首位必须为字母");
		}
		if (!c.p("relationId").isEmpty() && inviter == null) {
			return BackendServer.fail("邀请码不存在！");
		}
		if (!mSrv.checkSms(phone, c.p("checkNo"))) {
			return BackendServer.fail("短信验证码不正确！");
		}
		Store.User u = mStore.addUser(name, phone, pwd, inviter == null ? 0 : inviter.mId);
		return BackendServer.ok("注册成功！", mStore.userView(u));
	}

	private String login(BackendServer.Call c) {
		Store.User u = mStore.byName(c.p("username"));
		if (u == null || !u.mPwd.equals(c.p("password"))) {
			return BackendServer.fail("用户名或密码错误！");
		}
		u.mDevice = c.p("deviceId");
		return BackendServer.ok("登录成功！", mStore.userView(u));
	}

	private Store.User validate(BackendServer.Call c) {
		Store.User u = mStore.byName(c.p("username"));
		return u != null && u.mPhone.equals(c.p("phone")) ? u : null;
	}

	private String findPwd(BackendServer.Call c) {
		Store.User u = validate(c);
		String error = newPwd(c);
		if (u == null || error != null) {
			return BackendServer.fail(u == null ? "用户名与手机号不匹配！" : error);
		}
		if (!mSrv.checkSms(u.mPhone, c.p("phoneCode"))) {
			return BackendServer.fail("短信验证码不正确！");
		}
		u.mPwd = c.p("userPassNew");
		return BackendServer.ok("密码重置成功，请重新登录！", null);
	}

	private static String newPwd(BackendServer.Call c) {
		if (!c.p("userPassNew").matches(PWD)) {
			return "密码格式不正确，请输入6-12位的字母和数字组合，且首位必须为字母";
		}
		return c.p("userPassNew").equals(c.p("userPassReNew")) ? null : "两次输入的密码不相同！";
	}

	private String areas(int parent) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Area a : mStore.mAreas.values()) {
			if (a.mParent == parent) {
				JSONObject o = new JSONObject(true);
				o.put("id", a.mId);
				o.put("name", a.mName);
				list.add(o);
			}
		}
		return list.isEmpty() ? BackendServer.none("暂无数据") : BackendServer.ok("查询成功", list);
	}

	private static Store.Address address(Store.User u, int id) {
		for (Store.Address a : u.mAddresses) {
			if (a.mId == id) {
				return a;
			}
		}
		return null;
	}

	/** Adds or updates an address from the JSON body; the first address, or one marked so, is the default. */
	private String saveAddress(BackendServer.Call c, Store.User u, boolean add) {
		Store.Address a = add ? new Store.Address() : address(u, c.i("id"));
		Store.Area county = mStore.mAreas.get(c.i("county"));
		Store.Area city = county == null ? null : mStore.mAreas.get(county.mParent);
		if (a == null) {
			return BackendServer.fail("地址不存在！");
		}
		if (city == null || city.mId != c.i("city") || city.mParent != c.i("province") || c.i("province") == 0) {
			return BackendServer.fail("请选择正确的省市区！");
		}
		if (c.p("consignee").isEmpty() || c.p("district").isEmpty() || !c.p("phone").matches("1\\d{10}")) {
			return BackendServer.fail(c.p("phone").matches("1\\d{10}") ? "请填写完整的收货信息！" : "请填写正确的手机号！");
		}
		a.mProvince = c.i("province");
		a.mCity = c.i("city");
		a.mCounty = c.i("county");
		a.mConsignee = c.p("consignee");
		a.mPhone = c.p("phone");
		a.mPostcode = c.p("postcode");
		a.mDistrict = c.p("district");
		a.mIdCard = c.p("idCardNo");
		if (add) {
			a.mId = mStore.mNextId++;
			a.mTime = mSrv.now();
			u.mAddresses.add(a);
		}
		if (c.p("isDefault").equals("1") || u.mAddresses.size() == 1) {
			for (Store.Address other : u.mAddresses) {
				other.mDefault = 0;
			}
			a.mDefault = 1;
		} else if (c.p("isDefault").equals("0") && a.mDefault == 1) {
			a.mDefault = 0;
			u.mAddresses.get(a == u.mAddresses.get(0) ? 1 : 0).mDefault = 1;
		}
		return BackendServer.ok(add ? "添加成功！" : "修改成功！", null);
	}

	/** The user's completed trades of types from .. to, newest first. */
	private List<JSONObject> trades(Store.User u, int from, int to) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Trade t : mStore.mTrades) {
			if (t.mUser == u && !t.mPending && t.mType >= from && t.mType <= to) {
				list.add(mStore.tradeView(t));
			}
		}
		return list;
	}

	/** The users registered with this user's id as invite code; isRecharge 1 once they paid for shares. */
	private List<JSONObject> invited(Store.User u) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.User f : mStore.mUsers.values()) {
			if (f.mRelation == u.mId) {
				JSONObject o = mStore.userView(f);
				o.remove("userPhone");
				o.remove("userGold");
				o.put("userHead", Store.head(f));
				o.put("isRecharge", trades(f, 1, 1).isEmpty() ? "0" : "1");
				list.add(o);
			}
		}
		return list;
	}
}
