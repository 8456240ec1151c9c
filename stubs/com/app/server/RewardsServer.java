// Stands in for the rewards server that com.app.library.base.Http talks to (its API is not public):
// a small HTTP server on 127.0.0.1 that keeps every member's state in memory and computes each
// answer from the request and that state. Its SMS gateway is the outbox lastSms(phone); its
// Alipay notify is POST /alipay/notify (sent by the PayTask stand-in when a test has set it paid).
// Start it with start(port) (0 = any free port); it returns the base URL for Http.
package com.app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * handle parses each body as JSON (an empty one as {}) and, holding the server's lock, gives it
 * with the path and the Authorization header to answer. answer serves the code request, both
 * logins and the payment notify without a token, and every other path only for a token that login
 * stored. Replies use the code/msg/data envelope with HTTP status 200, even when Refused or a
 * JSONException sets the envelope's code to 400, 401 or 404. Members, tokens, codes and orders
 * live only in this instance's maps, so a new start drops them. topUpSelect credits an order once,
 * and only after alipayNotify has marked it paid.
 */
public class RewardsServer {

	static final int VIDEO_GOLD = 300, PERFECT_GOLD = 500, INVITE_GOLD = 1000;
	static final int ANSWER_GOLD = 50, NEED_NUM = 5, CON_GOLD = 500;
	static final int GOLD_PER_CAT = 1000, CAT_PER_YUAN = 10, COMMISSION_PERCENT = 20;
	static final int[][] TOP_UP = {{1, 60, 6}, {2, 300, 30}, {3, 980, 98}}; // id, catNum, costPrice (yuan)
	static final String[][] QUESTIONS = { // text, right option (1..4), four options
			{"一年有几个季节？", "2", "三个", "四个", "五个", "六个"},
			{"太阳从哪个方向升起？", "1", "东方", "西方", "南方", "北方"},
			{"水在标准大气压下多少摄氏度沸腾？", "3", "50度", "80度", "100度", "120度"},
			{"中国的首都是哪座城市？", "4", "上海", "广州", "深圳", "北京"},
			{"一周有几天？", "2", "五天", "七天", "八天", "十天"},
			{"熊猫最爱吃什么？", "3", "鱼", "胡萝卜", "竹子", "苹果"},
			{"彩虹一般有几种颜色？", "1", "七种", "五种", "三种", "九种"},
	};

	private static RewardsServer running;
	private static Clock clock = Clock.systemDefaultZone();

	private final HttpServer server;
	private final Map<String, Member> byPhone = new HashMap<>(), byToken = new HashMap<>(), byInviteCode = new HashMap<>();
	private final Map<String, String[]> loginCodes = new HashMap<>(); // phone -> code, expiry (epoch s)
	private final Map<String, String> smsOutbox = new HashMap<>();
	private final Map<String, Order> orders = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int memberSeq, orderSeq;

	/** Starts a fresh server (a running one is stopped first) and returns its base URL. */
	public static synchronized String start(int port) throws IOException {
		stop();
		running = new RewardsServer(port);
		return "http://127.0.0.1:" + running.server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (running != null) running.server.stop(0);
		running = null;
	}

	/** The date and time the server works with (tests move it to other days). */
	public static void setClock(Clock clock) {
		RewardsServer.clock = clock;
	}

	/** The last SMS text (the login code) sent to the phone, or null. */
	public static synchronized String lastSms(String phone) {
		return running == null ? null : running.smsOutbox.get(phone);
	}

	private RewardsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	static class Member {
		int id, sex = 1, gold, cat, conNum, questionId, questionCount, lastRepairGold;
		String phone, nickName, inviteCode, parentCode = "", accountName = "", aliPayAccount = "";
		boolean perfect;
		LocalDate videoDate, doubleDate, cycleStart;
		final TreeSet<LocalDate> signed = new TreeSet<>();
		final List<JSONObject> goldLog = new ArrayList<>(), exchangeLog = new ArrayList<>(), withdrawLog = new ArrayList<>(),
				topUpLog = new ArrayList<>(), commissionLog = new ArrayList<>(), inviteLog = new ArrayList<>();
	}

	static class Order {
		Member member;
		int catNum;
		boolean paid, credited;
	}

	/** An answer that is not code 200. */
	static class Refused extends Exception {
		final int code;

		Refused(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			String path = exchange.getRequestURI().getPath();
			String body = read(exchange.getRequestBody());
			JSONObject in = new JSONObject(body.isEmpty() ? "{}" : body);
			synchronized (this) {
				answer = answer(path, in, exchange.getRequestHeaders().getFirst("Authorization"));
			}
		} catch (Refused e) {
			answer = envelope(e.code, e.getMessage(), null);
		} catch (JSONException e) {
			answer = envelope(400, "请求格式错误", null);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static JSONObject envelope(int code, String msg, Object data) {
		try {
			return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject ok(String msg, Object data) {
		return envelope(200, msg, data);
	}

	private JSONObject answer(String path, JSONObject in, String token) throws Refused, JSONException {
		String[] part = path.split("/"); // "", "app", ...
		String last = part[part.length - 1];
		if (path.startsWith("/app/sendLoginCode/")) return sendLoginCode(last);
		if (path.equals("/app/login")) return login(in.optString("phone"), in.optString("code"));
		if (path.startsWith("/app/authorizationLogin/")) return login(last, null);
		if (path.equals("/alipay/notify")) return alipayNotify(in);
		Member m = token == null ? null : byToken.get(token);
		if (m == null) throw new Refused(401, "请先登录");
		switch (path.startsWith("/app/member/inviteCode/") || path.startsWith("/app/member/exchangeCat/") || path.startsWith("/app/order/topUpSelect/")
				? path.substring(0, path.lastIndexOf('/')) : path) {
			case "/app/member/info": return ok("", info(m));
			case "/app/sign/signInfo": return ok("", signInfo(m));
			case "/app/sign/signToday": return signToday(m);
			case "/app/sign/signTodayVideo": return signTodayVideo(m);
			case "/app/sign/repairSign": return repairSign(m);
			case "/app/winGoldSource/stimulateVideo": return stimulateVideo(m);
			case "/app/questionAnswer/takeOutQuestion": return takeOutQuestion(m);
			case "/app/questionAnswer/answer": return answerQuestion(m, in.optInt("questionId"), in.optInt("answersId"));
			case "/app/member/inviteCode": return inviteCode(m, last);
			case "/app/member/inviteList": return ok("", new JSONArray(m.inviteLog));
			case "/app/member/commissionGoldList": return ok("", new JSONArray(m.commissionLog));
			case "/app/member/exchangeCat": return exchangeCat(m, last);
			case "/app/member/memberExchangeList": return ok("", new JSONArray(m.exchangeLog));
			case "/app/member/goldWinList": return ok("", new JSONArray(m.goldLog));
			case "/app/member/bindAliPayAccount": return bindAliPay(m, in.optString("accountName"), in.optString("aliPayAccount"));
			case "/app/order/withdraw": return withdraw(m, in.optInt("withdrawPrice"));
			case "/app/order/withdrawList": return ok("", new JSONArray(m.withdrawLog));
			case "/app/order/topUpProjectList": return topUpProjectList();
			case "/app/order/memberTopUp": return memberTopUp(m, in.optInt("projectId"));
			case "/app/order/topUpSelect": return topUpSelect(m, last);
			case "/app/order/topUpList": return ok("", new JSONArray(m.topUpLog));
			case "/app/changeInfo": return changeInfo(m, in);
		}
		throw new Refused(404, "接口不存在");
	}

	private static LocalDate today() {
		return LocalDate.now(clock);
	}

	private static String now() {
		return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static String hidePhone(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	private static void log(List<JSONObject> ledger, Object... keysAndValues) throws JSONException {
		JSONObject entry = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) entry.put((String) keysAndValues[i], keysAndValues[i + 1]);
		ledger.add(0, entry);
	}

	private static void win(Member m, int gold, String source) throws JSONException {
		m.gold += gold;
		log(m.goldLog, "sourceName", source, "winDate", now(), "winGold", gold);
	}

	// --- login ---

	private JSONObject sendLoginCode(String phone) throws Refused {
		if (!phone.matches("1\\d{10}")) throw new Refused(400, "请输入正确的手机号");
		String code = String.format("%06d", random.nextInt(1000000));
		loginCodes.put(phone, new String[]{code, String.valueOf(clock.millis() / 1000 + 300)});
		smsOutbox.put(phone, code);
		System.out.println("[rewards sms] " + phone + ": " + code);
		return ok("验证码已发送", null);
	}

	/** code null: the carrier's one-tap login, which vouches for the phone itself. */
	private JSONObject login(String phone, String code) throws Refused {
		if (!phone.matches("1\\d{10}")) throw new Refused(400, "请输入正确的手机号");
		if (code != null) {
			String[] sent = loginCodes.get(phone);
			if (sent == null) throw new Refused(400, "请先获取验证码");
			if (clock.millis() / 1000 > Long.parseLong(sent[1])) throw new Refused(400, "验证码已过期，请重新获取");
			if (!sent[0].equals(code)) throw new Refused(400, "验证码错误");
			loginCodes.remove(phone);
		}
		Member m = byPhone.get(phone);
		if (m == null) {
			m = new Member();
			m.id = ++memberSeq;
			m.phone = phone;
			m.nickName = "用户" + phone.substring(7);
			do {
				StringBuilder s = new StringBuilder();
				for (int i = 0; i < 6; i++) s.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
				m.inviteCode = s.toString();
			} while (byInviteCode.containsKey(m.inviteCode));
			byPhone.put(phone, m);
			byInviteCode.put(m.inviteCode, m);
		}
		String token = UUID.randomUUID().toString();
		byToken.put(token, m);
		return ok(token, null);
	}

	private static JSONObject info(Member m) throws JSONException {
		LocalDate today = today();
		return new JSONObject().put("id", m.id).put("phone", m.phone).put("nickName", m.nickName).put("sex", m.sex)
				.put("inviteCode", m.inviteCode).put("parentCode", m.parentCode).put("goldCoin", m.gold).put("catCoin", m.cat)
				.put("accountPrice", m.cat / (double) CAT_PER_YUAN).put("videoGold", VIDEO_GOLD).put("perfectGold", PERFECT_GOLD)
				.put("inviteGold", INVITE_GOLD).put("stimulateVideo", today.equals(m.videoDate)).put("perfect", m.perfect)
				.put("accountName", m.accountName).put("aliPayAccount", m.aliPayAccount);
	}

	private static JSONObject changeInfo(Member m, JSONObject in) throws Refused, JSONException {
		if (in.has("nickName")) {
			String name = in.optString("nickName").trim();
			if (name.isEmpty()) throw new Refused(400, "昵称不能为空");
			m.nickName = name;
			if (!m.perfect) {
				m.perfect = true;
				win(m, PERFECT_GOLD, "完善个人信息");
			}
		} else if (in.has("sex")) {
			int sex = in.optInt("sex", -1);
			if (sex != 0 && sex != 1) throw new Refused(400, "性别不正确");
			m.sex = sex;
		} else throw new Refused(400, "没有要修改的信息");
		return ok("修改成功", null);
	}

	// --- daily sign-in: a round of 7 days from cycleStart; two missed days in a row end the round ---

	private static int dayGold(int day) {
		return day < 7 ? day * 100 : 1000;
	}

	private static boolean roundGoesOn(Member m, LocalDate today) {
		return m.cycleStart != null && ChronoUnit.DAYS.between(m.cycleStart, today) < 7
				&& !m.signed.isEmpty() && ChronoUnit.DAYS.between(m.signed.last(), today) <= 2;
	}

	private static int dayOf(Member m, LocalDate date) {
		return (int) ChronoUnit.DAYS.between(m.cycleStart, date) + 1;
	}

	/** The earliest missed day of the running round before today, or null. */
	private static LocalDate missedDay(Member m, LocalDate today) {
		if (!roundGoesOn(m, today)) return null;
		for (LocalDate d = m.cycleStart; d.isBefore(today); d = d.plusDays(1)) if (!m.signed.contains(d)) return d;
		return null;
	}

	private static JSONObject signInfo(Member m) throws JSONException {
		LocalDate today = today();
		boolean on = roundGoesOn(m, today);
		LocalDate start = on ? m.cycleStart : today;
		LocalDate missed = missedDay(m, today);
		JSONArray weeks = new JSONArray();
		for (int day = 1; day <= 7; day++) {
			LocalDate date = start.plusDays(day - 1);
			boolean sign = on && m.signed.contains(date);
			weeks.put(new JSONObject().put("day", day).put("gold", dayGold(day)).put("sign", sign)
					.put("buQian", on && !sign && date.isBefore(today)));
		}
		return new JSONObject().put("signNum", on ? dayOf(m, m.signed.last()) : 0)
				.put("todaySign", m.signed.contains(today)).put("yesterdaySign", m.signed.contains(today.minusDays(1)))
				.put("doubleToday", today.equals(m.doubleDate)).put("todayGold", dayGold(on ? dayOf(m, today) : 1))
				.put("repairGold", m.lastRepairGold).put("repairTodayGold", missed == null ? 0 : dayGold(dayOf(m, missed)))
				.put("weeks", weeks.toString());
	}

	private static JSONObject signToday(Member m) throws Refused, JSONException {
		LocalDate today = today();
		if (m.signed.contains(today)) throw new Refused(400, "今日已签到");
		if (!roundGoesOn(m, today)) {
			m.cycleStart = today;
			m.signed.clear();
		}
		m.signed.add(today);
		win(m, dayGold(dayOf(m, today)), "每日签到");
		return ok("签到成功", null);
	}

	private static JSONObject signTodayVideo(Member m) throws Refused, JSONException {
		LocalDate today = today();
		if (!m.signed.contains(today)) throw new Refused(400, "请先签到");
		if (today.equals(m.doubleDate)) throw new Refused(400, "今日已领取双倍奖励");
		m.doubleDate = today;
		win(m, dayGold(dayOf(m, today)), "签到视频奖励");
		return ok("领取成功", null);
	}

	private static JSONObject repairSign(Member m) throws Refused, JSONException {
		LocalDate missed = missedDay(m, today());
		if (missed == null) throw new Refused(400, "没有可补签的日期");
		m.signed.add(missed);
		m.lastRepairGold = dayGold(dayOf(m, missed));
		win(m, m.lastRepairGold, "补签奖励");
		return ok("补签成功", null);
	}

	private static JSONObject stimulateVideo(Member m) throws Refused, JSONException {
		if (today().equals(m.videoDate)) throw new Refused(400, "今日已领取");
		m.videoDate = today();
		win(m, VIDEO_GOLD, "看广告奖励");
		return ok("领取成功", null);
	}

	// --- quiz: the server hands out one question at a time and keeps the streak ---

	private static JSONObject takeOutQuestion(Member m) throws JSONException {
		int index = m.questionCount++ % QUESTIONS.length;
		String[] q = QUESTIONS[index];
		m.questionId = index + 1;
		JSONArray answers = new JSONArray();
		for (int i = 1; i <= 4; i++)
			answers.put(new JSONObject().put("answersId", m.questionId * 10 + i).put("answersOption", "ABCD".substring(i - 1, i)).put("answersText", q[i + 1]));
		JSONObject question = new JSONObject().put("questionId", m.questionId).put("questionText", q[0])
				.put("rightAnswers", m.questionId * 10 + Integer.parseInt(q[1])).put("answersList", answers);
		return ok("", new JSONObject().put("conNum", m.conNum).put("needNum", NEED_NUM).put("conGold", CON_GOLD).put("question", question));
	}

	/** questionId and answersId 0: the player gave up or left, which ends the streak. */
	private static JSONObject answerQuestion(Member m, int questionId, int answersId) throws Refused, JSONException {
		if (questionId == 0 && answersId == 0) {
			m.conNum = 0;
			m.questionId = 0;
			return ok("连对已结束", new JSONObject().put("ok", false).put("conNum", 0));
		}
		if (questionId == 0 || questionId != m.questionId) throw new Refused(400, "题目已失效");
		m.questionId = 0;
		if (answersId != questionId * 10 + Integer.parseInt(QUESTIONS[questionId - 1][1])) {
			m.conNum = 0;
			return ok("回答错误", new JSONObject().put("ok", false).put("conNum", 0));
		}
		win(m, ANSWER_GOLD, "答题奖励");
		if (++m.conNum >= NEED_NUM) {
			m.conNum = 0;
			win(m, CON_GOLD, "连续答对奖励");
		}
		return ok("回答正确", new JSONObject().put("ok", true).put("conNum", m.conNum).put("goldCoin", m.gold));
	}

	// --- invites, exchange and commission ---

	private JSONObject inviteCode(Member m, String code) throws Refused, JSONException {
		code = code.trim().toUpperCase();
		if (!m.parentCode.isEmpty()) throw new Refused(400, "已填写过邀请码");
		if (code.equals(m.inviteCode)) throw new Refused(400, "不能填写自己的邀请码");
		Member parent = byInviteCode.get(code);
		if (parent == null) throw new Refused(400, "邀请码不存在");
		if (parent.parentCode.equals(m.inviteCode)) throw new Refused(400, "不能填写自己邀请的好友的邀请码");
		m.parentCode = code;
		win(m, INVITE_GOLD, "填写邀请码");
		win(parent, INVITE_GOLD, "邀请好友");
		log(parent.inviteLog, "invitePhone", m.phone, "inviteTime", now());
		return ok("填写成功", null);
	}

	private JSONObject exchangeCat(Member m, String amount) throws Refused, JSONException {
		int gold;
		try {
			gold = Integer.parseInt(amount);
		} catch (NumberFormatException e) {
			gold = 0;
		}
		if (gold <= 0) throw new Refused(400, "兑换数量不正确");
		if (gold > m.gold) throw new Refused(400, "金币不足");
		int cat = gold / GOLD_PER_CAT;
		if (cat == 0) throw new Refused(400, "至少需要" + GOLD_PER_CAT + "金币才能兑换");
		m.gold -= cat * GOLD_PER_CAT;
		m.cat += cat;
		log(m.exchangeLog, "goldNum", cat * GOLD_PER_CAT, "createTime", now(), "winCat", cat);
		Member parent = byInviteCode.get(m.parentCode);
		int commission = Math.max(1, cat * COMMISSION_PERCENT / 100); // at least 1 per exchange
		if (parent != null) {
			parent.cat += commission;
			log(parent.commissionLog, "phone", hidePhone(m.phone), "createTime", now(), "parentCat", commission);
		}
		return ok("兑换成功，获得" + cat + "喵币", null);
	}

	// --- money: Alipay account, withdrawals, top-ups ---

	private static JSONObject bindAliPay(Member m, String name, String account) throws Refused {
		if (name.trim().isEmpty() && account.trim().isEmpty()) throw new Refused(400, "请填写支付宝信息");
		m.accountName = name.trim();
		m.aliPayAccount = account.trim();
		return ok("绑定成功", null);
	}

	private static JSONObject withdraw(Member m, int yuan) throws Refused, JSONException {
		if (yuan <= 0) throw new Refused(400, "提现金额不正确");
		if (m.accountName.isEmpty() || m.aliPayAccount.isEmpty()) throw new Refused(400, "请先绑定支付宝账户");
		if (yuan * CAT_PER_YUAN > m.cat) throw new Refused(400, "可提金额不足");
		m.cat -= yuan * CAT_PER_YUAN;
		log(m.withdrawLog, "withdrawTime", now(), "withdrawCat", yuan * CAT_PER_YUAN);
		return ok("提现申请成功", null);
	}

	private static JSONObject topUpProjectList() throws JSONException {
		JSONArray list = new JSONArray();
		for (int[] p : TOP_UP) list.put(new JSONObject().put("id", p[0]).put("catNum", p[1]).put("costPrice", p[2]));
		return ok("", list);
	}

	private JSONObject memberTopUp(Member m, int projectId) throws Refused, JSONException {
		for (int[] p : TOP_UP) {
			if (p[0] != projectId) continue;
			Order order = new Order();
			order.member = m;
			order.catNum = p[1];
			String no = "TU" + LocalDate.now(clock).toString().replace("-", "") + String.format("%06d", ++orderSeq);
			orders.put(no, order);
			return ok("", new JSONObject().put("outTradeNo", no).put("body", "喵币充值" + p[1] + "个"));
		}
		throw new Refused(400, "充值项目不存在");
	}

	private JSONObject alipayNotify(JSONObject in) throws Refused {
		Order order = orders.get(in.optString("outTradeNo"));
		if (order == null) throw new Refused(400, "订单不存在");
		if ("TRADE_SUCCESS".equals(in.optString("tradeStatus"))) order.paid = true;
		return ok("success", null);
	}

	private JSONObject topUpSelect(Member m, String no) throws Refused, JSONException {
		Order order = orders.get(no);
		if (order == null || order.member != m) throw new Refused(400, "订单不存在");
		if (!order.paid) throw new Refused(400, "订单未支付");
		if (!order.credited) {
			order.credited = true;
			m.cat += order.catNum;
			log(m.topUpLog, "rechargeTime", now(), "rechargeCat", order.catNum);
		}
		return ok("充值成功", null);
	}
}
