/*
 * Stand-in for the WeWatt service, used in tests and the start command: its state (users,
 * sessions, monitors, chillers, notifications) loaded from wewatt-data.json, and the answers
 * made from that data and the clock.
 */
package stubservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

final class Plant
{
	record Answer(int status, String type, byte[] body)
	{
	}

	private record Notice(int id, Monitor monitor, int category, long occurTime, String title, String detail)
	{
	}

	private static final class User
	{
		final int userID, level;
		final String phone, name;
		final List<Monitor> monitors = new ArrayList<>();
		String password;	// the login hash
		String deviceToken;

		User(JSONObject u) throws JSONException
		{
			userID = u.getInt("userID");
			level = u.optInt("level");
			phone = u.getString("phone");
			name = u.optString("name");
			password = loginHash(u.getString("password"));
			for (int i = 0; i < u.getJSONArray("monitors").length(); i++)
			{
				monitors.add(new Monitor(u.getJSONArray("monitors").getJSONObject(i)));
			}
		}
	}

	private static final class Monitor
	{
		final JSONObject p;	// the data file's entry
		final long id;
		final double base, amplitude, planned, peakRatio, noise, seasonal;
		final int peakEvery;
		final List<Chiller> chillers = new ArrayList<>();
		final Map<LocalDate, Figures> months = new HashMap<>();	// past months, made once

		Monitor(JSONObject p) throws JSONException
		{
			this.p = p;
			id = p.getLong("monitorID");
			base = p.optDouble("baseLoad", 30);
			amplitude = p.optDouble("amplitude", 25);
			planned = p.optDouble("planedDemand", 80);
			peakEvery = p.optInt("peakEvery");
			peakRatio = p.optDouble("peakRatio", 1.05);
			noise = p.optDouble("noise", 0.03);
			seasonal = p.optDouble("seasonal", 0.15);
			JSONArray list = p.optJSONArray("chillers");
			for (int i = 0; list != null && i < list.length(); i++)
			{
				chillers.add(new Chiller(list.getJSONObject(i)));
			}
		}

		String abbreviation()
		{
			return p.optString("monitorNameAbbreviation");
		}
	}

	private static final class Chiller
	{
		final boolean refuses;	// in local mode: commands can't be applied
		final double currentSetting;
		boolean running;
		double supplySetting;

		Chiller(JSONObject c)
		{
			refuses = c.optBoolean("refusesCommands");
			currentSetting = c.optDouble("currentSetting", 400);
			running = c.optBoolean("running");
			supplySetting = c.optDouble("supplyTempSetting", 7);
		}
	}

	/** Demand over minute points: extremes, last point, energy, and the points when kept. */
	private static final class Figures
	{
		double max = -1, min = Double.MAX_VALUE, last, kwh;
		long maxTime, minTime, lastTime;
		final JSONArray times, values;

		Figures(boolean keep)
		{
			times = keep ? new JSONArray() : null;
			values = keep ? new JSONArray() : null;
		}

		void add(long t, double d) throws JSONException
		{
			kwh += d / 60;
			last = d;
			lastTime = t;
			if (d > max)
			{
				max = d;
				maxTime = t;
			}
			if (d < min)
			{
				min = d;
				minTime = t;
			}
			if (times != null)
			{
				times.put(t);
				values.put(d);
			}
		}
	}

	private static final long MINUTE = 60000L;
	private static final double[] SHAPE = new double[1440];	// daily load shape: 0 at 03:00, 1 at 15:00
	private static final AtomicInteger sNextNoticeID = new AtomicInteger(1);	// unique within the JVM
	private static final Set<String> USER_OPS = Set.of("uploadDeviceToken", "getNotificationsByTime", "updateApp");
	private static final Set<String> MONITOR_OPS = Set.of("getRealtimeBill", "getRealtimeMonitorData", "getTodayDemand",
			"getMonthlyElectricityStatisticsOfLatestHalfYear", "getChillerData", "setChillerTemp", "setChillerOnOff",
			"getESData", "getHarmonicsData", "getCompressorData");

	static
	{
		for (int i = 0; i < SHAPE.length; i++)
		{
			SHAPE[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * (i - 180) / 1440.0);
		}
	}

	private final JSONObject mData;
	private final JSONObject mUpdate;
	private final byte[] mUpdateFile;
	private final List<User> mUsers = new ArrayList<>();
	private final Map<String, Integer> mSessions = new HashMap<>();	// accessKey -> userID
	private final List<Notice> mNotices = new ArrayList<>();
	private final Map<String, Long> mLastRaised = new HashMap<>();
	private long mLastNoticeTime = 0;

	private Plant(JSONObject data, byte[] updateFile) throws JSONException
	{
		mData = data;
		mUpdate = data.getJSONObject("update");
		mUpdateFile = updateFile;
		for (int i = 0; i < data.getJSONArray("users").length(); i++)
		{
			mUsers.add(new User(data.getJSONArray("users").getJSONObject(i)));
		}
	}

	/** Reads the data file named by the system property wewatt.service.data, else stubs/service/wewatt-data.json. */
	static Plant load()
	{
		Path path = Path.of(System.getProperty("wewatt.service.data", "stubs/service/wewatt-data.json"));
		try
		{
			JSONObject data = new JSONObject(Files.readString(path, StandardCharsets.UTF_8));
			return new Plant(data, Files.readAllBytes(path.resolveSibling(data.getJSONObject("update").getString("file"))));
		}
		catch (IOException | JSONException e)
		{
			throw new IllegalStateException("can't load " + path.toAbsolutePath(), e);
		}
	}

	// ---------------------------------------------------------------- requests

	synchronized Answer serve(String op, Map<String, List<String>> form) throws JSONException
	{
		long now = System.currentTimeMillis();
		if (op.equals("login"))
		{
			return login(one(form, "phone"), one(form, "password"));
		}
		if (op.equals("changePassword"))
		{
			return changePassword(user((int) number(one(form, "userID"))), one(form, "oldPassword"), one(form, "newPassword"));
		}
		if (!USER_OPS.contains(op) && !MONITOR_OPS.contains(op))
		{
			return status(404);
		}
		Integer userID = mSessions.get(one(form, "accessKey"));
		User user = userID != null && String.valueOf(userID).equals(one(form, "userID")) ? user(userID) : null;
		Monitor m = user == null ? null : user.monitors.stream()
				.filter(each -> String.valueOf(each.id).equals(one(form, "monitorID"))).findFirst().orElse(null);
		if (user == null || (m == null && MONITOR_OPS.contains(op)))
		{
			return status(403);	// unknown or revoked accessKey, or not this user's monitor
		}
		if (op.equals("uploadDeviceToken"))
		{
			user.deviceToken = one(form, "deviceToken");	// kept, not used further
		}
		return switch (op)
		{
			case "uploadDeviceToken" -> status(200);
			case "getNotificationsByTime" -> json(notifications(user, (long) number(one(form, "startTime"))));
			case "updateApp" -> json(obj("versionCode", mUpdate.getInt("versionCode"), "versionName", mUpdate.getString("versionName"),
					"appSize", String.format(Locale.ROOT, "%.1fKB", mUpdateFile.length / 1024.0), "updateUrl", mUpdate.getString("url"),
					"updateMessage", mUpdate.optString("updateMessage")));
			case "getRealtimeBill" -> json(bill(m, now));
			case "getRealtimeMonitorData" -> json(realtime(m, now));
			case "getMonthlyElectricityStatisticsOfLatestHalfYear" -> json(halfYear(m, now));
			case "getTodayDemand" -> json(todayDemand(m, now, (long) number(one(form, "startTime"))));
			case "getChillerData" -> json(chillers(m, now));
			case "setChillerTemp" -> setChillers(m, form.get("tempSettings"), form.get("chillerIndexs"), true, now);
			case "setChillerOnOff" -> setChillers(m, form.get("onOffSettings"), form.get("chillerIndexs"), false, now);
			case "getESData" -> json(es(m, now));
			case "getHarmonicsData" -> json(harmonics(m, now));
			default -> json(compressors(m, now));
		};
	}

	private Answer login(String phone, String password) throws JSONException
	{
		User user = mUsers.stream().filter(each -> each.phone.equals(phone) && each.password.equals(password)).findFirst().orElse(null);
		if (user == null)
		{
			return status(403);
		}
		String key = UUID.randomUUID().toString().replace("-", "");	// fresh and random per login
		mSessions.put(key, user.userID);
		JSONArray monitors = new JSONArray();
		for (Monitor m : user.monitors)
		{
			JSONObject node = obj("monitorID", String.valueOf(m.id), "monitorName", m.p.optString("monitorName"),
					"monitorNameAbbreviation", m.abbreviation(), "billingType", m.p.optString("billingType", "0"));
			for (String flag : new String[] { "isEnvironmentMonitored", "isChillerControlled", "hasES", "hasCompressor", "hasHarmonics" })
			{
				node.put(flag, m.p.optInt(flag));
			}
			monitors.put(node);
		}
		return json(obj("userID", user.userID, "phone", user.phone, "password", user.password, "name", user.name,
				"level", user.level, "accessKey", key, "monitors", monitors));
	}

	private Answer changePassword(User user, String oldPassword, String newPassword)
	{
		if (user == null || !user.password.equals(oldPassword) || newPassword == null || newPassword.isEmpty())
		{
			return status(403);
		}
		user.password = newPassword;
		return status(200);
	}

	private JSONArray notifications(User user, long startTime) throws JSONException
	{
		JSONArray list = new JSONArray();
		for (Notice n : mNotices)
		{
			if (n.occurTime > startTime && user.monitors.contains(n.monitor))
			{
				list.put(obj("notificationID", n.id, "monitorID", String.valueOf(n.monitor.id), "monitorNameAbbreviation",
						n.monitor.abbreviation(), "category", n.category, "occurTime", n.occurTime, "title", n.title, "detail", n.detail));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- load, bills and statistics

	/** Demand in kW of the minute starting at t: the daily shape, season and noise, or a peak over the planned demand. */
	private static double demand(Monitor m, long t, int minuteOfDay, double season)
	{
		double r = noise(m.id, t / MINUTE);
		if (m.peakEvery > 0 && minuteOfDay % m.peakEvery == 0)
		{
			return m.planned * (m.peakRatio + 0.01 * r);
		}
		return (m.base + m.amplitude * SHAPE[minuteOfDay % 1440] * season) * (1 + m.noise * r);
	}

	/** Figures of the minute points in [from, to); from is a day start. */
	private static Figures scan(Monitor m, long from, long to, boolean keep) throws JSONException
	{
		Figures f = new Figures(keep);
		for (LocalDate date = date(from); start(date) < to; date = date.plusDays(1))
		{
			long day = start(date), end = Math.min(start(date.plusDays(1)), to);
			double season = 1 + m.seasonal * Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0);
			for (long t = day; t < end; t += MINUTE)
			{
				f.add(t, round(demand(m, t, (int) ((t - day) / MINUTE), season), 2));
			}
		}
		return f;
	}

	/** A whole past month's figures. */
	private static Figures month(Monitor m, LocalDate first) throws JSONException
	{
		Figures f = m.months.get(first);
		if (f == null)
		{
			f = scan(m, start(first), start(first.plusMonths(1)), false);
			m.months.put(first, f);
		}
		return f;
	}

	/** The month's power factor, a little around the data's value. */
	private static double powerFactor(Monitor m, LocalDate first)
	{
		return round(m.p.optDouble("powerFactor", 0.93) + 0.01 * noise(m.id * 31, first.toEpochDay()), 3);
	}

	/** {basic, adjustment, total}: basic on the max demand (billingType "1") or the planned demand; adjustment for the power factor. */
	private static double[] charges(Monitor m, Figures f, double powerFactor)
	{
		double basic = m.p.optDouble("basicPrice", 25) * ("1".equals(m.p.optString("billingType")) ? f.max : m.planned);
		double energy = f.kwh * m.p.optDouble("energyPrice", 0.85);
		double adjustment = (basic + energy) * (m.p.optDouble("approvedPowerFactor", 0.9) - powerFactor) * 0.5;
		return new double[] { round(basic, 2), round(adjustment, 2), round(basic + energy + adjustment, 2) };
	}

	private JSONObject bill(Monitor m, long now) throws JSONException
	{
		LocalDate first = date(now).withDayOfMonth(1);
		Figures f = scan(m, start(first), now + 1, false);
		double[] charge = charges(m, f, powerFactor(m, first));
		double year = charge[2];
		for (LocalDate month = first.withMonth(1); month.isBefore(first); month = month.plusMonths(1))
		{
			year += charges(m, month(m, month), powerFactor(m, month))[2];
		}
		// saved against last month's pace
		long lastStart = start(first.minusMonths(1));
		double savedKwh = month(m, first.minusMonths(1)).kwh * (now - start(first)) / (start(first) - lastStart) - f.kwh;
		return obj("monitorID", String.valueOf(m.id), "occurTime", f.lastTime, "totalCharge", charge[2], "basicCharge", charge[0],
				"adjustmentCharge", charge[1], "yearCharge", round(year, 2),
				"savedCharge", round(savedKwh * m.p.optDouble("energyPrice", 0.85), 2),
				"savedCarbon", round(savedKwh * mData.optDouble("carbonFactor", 0.785), 2));
	}

	/** This month's and today's figures, environment; raises the alarms they call for. */
	private JSONObject realtime(Monitor m, long now) throws JSONException
	{
		Figures month = scan(m, start(date(now).withDayOfMonth(1)), now + 1, false);
		Figures today = scan(m, start(date(now)), now + 1, false);
		double pf = round(m.p.optDouble("powerFactor", 0.93) + 0.005 * noise(m.id * 17, now / MINUTE), 3);
		double approved = m.p.optDouble("approvedPowerFactor", 0.9);
		double wave = SHAPE[minuteOfDay(now)] - 0.5;
		double out = round(m.p.optDouble("outTemperature", 22) + 12 * wave + 0.3 * noise(m.id * 5, now / MINUTE), 1);
		double inner = round(m.p.optDouble("innerTemperature", 24) + offShare(m) * m.p.optDouble("chillerHeat", 8) + 1.6 * wave, 1);
		double limit = m.p.optDouble("innerTemperatureLimit", 30);
		if (today.last > m.planned)
		{
			raise(m, 1, true, now, m.abbreviation(), today.last, clock(today.lastTime), m.planned);
		}
		if (pf < approved)
		{
			raise(m, 2, true, now, m.abbreviation(), pf, approved);
		}
		if (m.p.optInt("isEnvironmentMonitored") == 1 && inner > limit)
		{
			raise(m, 3, true, now, m.abbreviation(), inner, limit);
		}
		return obj("monitorID", String.valueOf(m.id), "occurTime", today.lastTime, "maxDemand", month.max, "maxDemandTime", month.maxTime,
				"planedDemand", m.planned, "powerFactor", pf, "approvedPowerFactor", approved, "totalActivePower", today.last,
				"maxLoad", obj("totalActivePower", today.max, "occurTime", today.maxTime),
				"minLoad", obj("totalActivePower", today.min, "occurTime", today.minTime),
				"outEnvironment", obj("outTemperature", out, "outHumidity", round(m.p.optDouble("outHumidity", 60) - 30 * wave, 1)),
				"innerEnvironment", obj("innerTemperature", inner, "innerHumidity", round(m.p.optDouble("innerHumidity", 50) + 6 * wave, 1)));
	}

	/** The 6 settled months, each dated on its settlement day, the 2nd of the next month (not after today). */
	private JSONArray halfYear(Monitor m, long now) throws JSONException
	{
		LocalDate settled = date(now).minusDays(1).withDayOfMonth(1).minusMonths(1);	// the newest settled month
		JSONArray list = new JSONArray();
		for (LocalDate month = settled.minusMonths(5); !month.isAfter(settled); month = month.plusMonths(1))
		{
			Figures f = month(m, month);
			double[] charge = charges(m, f, powerFactor(m, month));
			list.put(obj("monitorID", String.valueOf(m.id), "occurTime", start(month.plusMonths(1).withDayOfMonth(2)),
					"maxDemand", f.max, "maxDemandTime", f.maxTime, "planedDemand", m.planned, "powerFactor", powerFactor(m, month),
					"approvedPowerFactor", m.p.optDouble("approvedPowerFactor", 0.9), "totalCharge", charge[2],
					"basicCharge", charge[0], "adjustmentCharge", charge[1]));
		}
		return list;
	}

	/** Today's points after startTime; serving one above the planned demand raises a high-load alarm. */
	private JSONObject todayDemand(Monitor m, long now, long startTime) throws JSONException
	{
		Figures f = scan(m, start(date(now)), now + 1, true);
		JSONArray times = new JSONArray();
		JSONArray values = new JSONArray();
		int high = -1;
		for (int i = 0; i < f.times.length(); i++)
		{
			if (f.times.getLong(i) > startTime)
			{
				times.put(f.times.getLong(i));
				values.put(f.values.getDouble(i));
				high = f.values.getDouble(i) > m.planned ? times.length() - 1 : high;
			}
		}
		if (high >= 0)
		{
			raise(m, 1, true, now, m.abbreviation(), values.getDouble(high), clock(times.getLong(high)), m.planned);
		}
		return obj("monitorID", String.valueOf(m.id), "occurTime", times, "activeDemand", values);
	}

	// ---------------------------------------------------------------- plant devices

	private static double offShare(Monitor m)
	{
		return m.chillers.isEmpty() ? 0 : m.chillers.stream().filter(c -> !c.running).count() / (double) m.chillers.size();
	}

	private JSONObject chillers(Monitor m, long now) throws JSONException
	{
		JSONArray list = new JSONArray();
		double shape = SHAPE[minuteOfDay(now)];
		for (int i = 0; i < m.chillers.size(); i++)
		{
			Chiller c = m.chillers.get(i);
			double r = noise(m.id * 100 + i, now / MINUTE);
			double load = c.running ? 0.55 + 0.35 * shape + 0.03 * r : 0;
			double supply = c.running ? c.supplySetting + 0.2 + 0.15 * r : 13.5 + 0.3 * r;
			double cooling = c.running ? 29.5 + 1.5 * shape + 0.2 * r : 27.5 + 0.2 * r;
			list.put(obj("chillerRunStatus", c.running ? 2 : 0, "chillerCurrent", round(c.currentSetting * load, 1),
					"chillerCurrentSetting", c.currentSetting, "chillingWaterSupplyTempSetting", c.supplySetting,
					"chillingWaterSupplyTemp", round(supply, 1), "chillingWaterReturnTemp", round(supply + 0.3 + 4.5 * load, 1),
					"coolingWaterSupplyTemp", round(cooling, 1), "coolingWaterReturnTemp", round(cooling + 0.3 + 4.5 * load, 1)));
		}
		return obj("monitorID", String.valueOf(m.id), "occurTime", now - now % MINUTE, "chillerCount", list.length(), "chillerOperatingDatas", list);
	}

	/** Applies all (setting, 1-based index) pairs or none: 424 for a bad index or value, or a chiller refusing commands. */
	private Answer setChillers(Monitor m, List<String> settings, List<String> indexes, boolean temperature, long now)
	{
		if (settings == null || indexes == null || settings.size() != indexes.size())
		{
			return status(424);
		}
		for (int i = 0; i < settings.size(); i++)
		{
			int index = (int) number(indexes.get(i));
			double value = number(settings.get(i));
			boolean valid = temperature ? value >= 5 && value <= 11 : value == 0 || value == 1;
			if (!valid || index < 1 || index > m.chillers.size() || m.chillers.get(index - 1).refuses)
			{
				return status(424);
			}
		}
		JSONObject texts = mData.optJSONObject("notices");
		for (int i = 0; i < settings.size(); i++)
		{
			int index = (int) number(indexes.get(i));
			Chiller c = m.chillers.get(index - 1);
			if (temperature)
			{
				c.supplySetting = round(number(settings.get(i)), 1);
			}
			else
			{
				c.running = number(settings.get(i)) == 1;
			}
			String what = temperature ? String.format(Locale.ROOT, texts.optString("temp"), c.supplySetting) : texts.optString(c.running ? "on" : "off");
			raise(m, 4, false, now, m.abbreviation(), index, what);
		}
		return status(200);
	}

	/** Energy storage following the data's daily schedule of [fromHour, toHour, socFrom, socTo] steps. */
	private JSONObject es(Monitor m, long now) throws JSONException
	{
		JSONObject es = m.p.optJSONObject("es");
		JSONObject answer = obj("monitorID", String.valueOf(m.id), "occurTime", now - now % MINUTE);
		if (es == null)
		{
			return answer;
		}
		double cap = es.getDouble("capacityKwh");
		double h = (now - start(date(now))) / 3600000.0;
		double soc = 0, power = 0, charged = 0, discharged = 0;
		JSONArray schedule = es.getJSONArray("schedule");
		for (int i = 0; i < schedule.length() && h >= schedule.getJSONArray(i).getDouble(0); i++)
		{
			JSONArray s = schedule.getJSONArray(i);
			double from = s.getDouble(0), to = s.getDouble(1), a = s.getDouble(2), b = s.getDouble(3);
			double share = Math.min(1, (h - from) / (to - from));
			charged += Math.max(0, (b - a) * share * cap / 100);
			discharged += Math.max(0, (a - b) * share * cap / 100);
			soc = a + (b - a) * share;
			power = h < to ? (b - a) * cap / 100 / (to - from) : 0;	// kW, above 0 while charging
		}
		return answer.put("chargeState", power > 0 ? 1 : 0).put("dischargeState", power < 0 ? 1 : 0).put("alarmState", soc < 10 ? 1 : 0)
				.put("power", round(Math.abs(power), 1)).put("soc", round(soc, 1)).put("soh", es.optDouble("soh", 98))
				.put("remainChargeKwh", round(cap * (100 - soc) / 100, 1)).put("remainDischargeKwh", round(cap * soc / 100, 1))
				.put("singleChargeKwh", round(charged, 1)).put("singleDischargeKwh", round(discharged, 1));
	}

	private JSONObject harmonics(Monitor m, long now) throws JSONException
	{
		JSONArray data = m.p.optJSONArray("harmonics");
		JSONArray list = new JSONArray();
		for (int i = 0; data != null && i < data.length(); i++)
		{
			double u = data.getJSONObject(i).getDouble("uTHD");
			double current = data.getJSONObject(i).getDouble("iTHD") * (0.7 + 0.6 * SHAPE[minuteOfDay(now)]);
			JSONObject node = new JSONObject();
			for (int phase = 0; phase < 3; phase++)
			{
				double r = noise(m.id * 10 + i * 3 + phase, now / MINUTE);
				node.put("u" + "abc".charAt(phase) + "THD", round(u * (1 + 0.08 * r), 2));
				node.put("i" + "abc".charAt(phase) + "THD", round(current * (1 + 0.1 * r), 2));
			}
			list.put(node);
		}
		return obj("monitorID", String.valueOf(m.id), "occurTime", now - now % MINUTE, "harmonicsCount", list.length(), "harmonicsDetailDatas", list);
	}

	private JSONObject compressors(Monitor m, long now) throws JSONException
	{
		JSONArray data = m.p.optJSONArray("compressors");
		JSONArray list = new JSONArray();
		for (int i = 0; data != null && i < data.length(); i++)
		{
			JSONObject c = data.getJSONObject(i);
			double r = noise(m.id * 20 + i, now / MINUTE);
			list.put(obj("compressorFlowrate", round(c.getDouble("flowrate") * (0.75 + 0.35 * SHAPE[minuteOfDay(now)] + 0.03 * r), 2),
					"compressorPressure", round(c.getDouble("pressure") + 0.03 * r, 3),
					"compressorDewpointTemp", round(c.getDouble("dewpointTemp") + 0.5 * r, 1)));
		}
		return obj("monitorID", String.valueOf(m.id), "occurTime", now - now % MINUTE, "compressorCount", list.length(), "compressorOperatingDatas", list);
	}

	// ---------------------------------------------------------------- notifications and control

	/** Raises a notice now; a limited one at most once per monitor and category per alarm period. */
	private void raise(Monitor m, int category, boolean limited, long now, Object... args)
	{
		Long last = mLastRaised.get(m.id + "/" + category);
		if (limited && last != null && now - last < mData.optLong("alarmPeriodMinutes", 10) * MINUTE)
		{
			return;
		}
		mLastRaised.put(m.id + "/" + category, now);
		mLastNoticeTime = Math.max(now, mLastNoticeTime + 1);	// unique, rising times
		JSONArray text = mData.optJSONObject("notices").optJSONArray(String.valueOf(category));
		mNotices.add(new Notice(sNextNoticeID.getAndIncrement(), m, category, mLastNoticeTime, text.optString(0),
				String.format(Locale.ROOT, text.optString(1), args)));
	}

	synchronized int noticeCount()
	{
		return mNotices.size();
	}

	synchronized void revokeAccessKeys()
	{
		mSessions.clear();
	}

	/** Sets the update's versionCode; the versionName's last number moves with it (14 "1.3.3" -> 15 "1.3.4"). */
	synchronized void setLatestVersion(int versionCode) throws JSONException
	{
		String name = mUpdate.getString("versionName");
		int dot = name.lastIndexOf('.');
		long last = (long) number(name.substring(dot + 1)) + versionCode - mUpdate.getInt("versionCode");
		mUpdate.put("versionName", name.substring(0, dot + 1) + last).put("versionCode", versionCode);
	}

	byte[] updateFile()
	{
		return mUpdateFile;
	}

	// ---------------------------------------------------------------- helpers

	private User user(int userID)
	{
		return mUsers.stream().filter(each -> each.userID == userID).findFirst().orElse(null);
	}

	/** As EncryptHelper.encryptLoginPassword: md5("abc" + md5(plain)[3..29) + "def"), lower-case hex. */
	static String loginHash(String plain)
	{
		return md5("abc" + md5(plain).substring(3, 29) + "def");
	}

	private static String md5(String text)
	{
		try
		{
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Deterministic noise in [-1, 1) from a seed and a minute (splitmix64). */
	private static double noise(long seed, long minute)
	{
		long z = seed * 0x9E3779B97F4A7C15L + minute * 0xC2B2AE3D27D4EB4FL;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return ((z ^ (z >>> 31)) >>> 11) * 0x1.0p-52 - 1;
	}

	private static double round(double value, int digits)
	{
		double scale = Math.pow(10, digits);
		return Math.round(value * scale) / scale;
	}

	private static LocalDate date(long t)
	{
		return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static long start(LocalDate date)
	{
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static int minuteOfDay(long t)
	{
		return (int) ((t - start(date(t))) / MINUTE) % 1440;
	}

	private static String clock(long t)
	{
		return String.format("%tH:%<tM", t);
	}

	private static String one(Map<String, List<String>> form, String name)
	{
		List<String> values = form.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** The number in text, NaN when there is none. */
	private static double number(String text)
	{
		try
		{
			return Double.parseDouble(text.trim());
		}
		catch (RuntimeException e)
		{
			return Double.NaN;
		}
	}

	private static JSONObject obj(Object... pairs) throws JSONException
	{
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2)
		{
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	private static Answer status(int status)
	{
		return new Answer(status, null, null);
	}

	private static Answer json(Object json)
	{
		return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}
}
