/*
 * Robolectric tests that run Bd_dataconnect and Bd_webgetpost against StandInServer and check how
 * its replies become TGetLoc, Bd_GetLoc and list values. StandInServer.start runs before every
 * test, and the first test sets StandInServer.now before querying. The location and track tests
 * each also check the no-data case, where fcode is "-1" and ferr holds the message.
 */
package com.elvivio.sgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** How the GPS server's position records (m=zt) and track records (m=h) are read, from the stand-in's replies. */
@RunWith(RobolectricTestRunner.class)
public class Bd_dataconnectTest {
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void ztRecordGivesPositionStatusBatteryAndGsmAndAnEmptyReplyNoPosition() {
		StandInServer.now = "2024-03-05 08:31:00"; // report 08:30:05: base station, 27 km/h, mains on, battery 5, GSM 75
		TGetLoc loc = new Bd_dataconnect().getloc1("123456789", app);
		assertEquals("0", loc.getFcode());
		assertEquals("22.55250", loc.getFlat());
		assertEquals("114.07500", loc.getFlng());
		assertEquals("22.54950", loc.getFglat());
		assertEquals("114.06350", loc.getFglng());
		assertEquals("2024-03-05 08:30:05", loc.getFdate());
		assertEquals("27.0km/h", loc.getFSpeed());
		assertEquals("基站定位", loc.getFStaus());
		// Only the end of the second status is fixed, so any text before it passes.
		assertTrue(loc.getFStaus2().endsWith("通电"));
		assertEquals("5", loc.getFDLstaus());
		assertEquals("75", loc.getGsmStaus());
		assertEquals("", loc.getFadd());

		TGetLoc none = new Bd_dataconnect().getloc1("000000000", app); // unknown tracker: empty reply
		assertEquals("-1", none.getFcode());
		assertEquals("没有坐标信息!", none.getFerr());
	}

	@Test
	public void getValuesWithSpacesAndAmpersandsReachTheServerWhole() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("m", "py"); // the stand-in answers la,lg
		params.put("la", "Shennan Rd & Yitian Rd");
		params.put("lg", "114.05");
		// The reply echoes la and lg joined by a comma, so it matches only if the spaces and
		// ampersand in la arrive unsplit.
		assertEquals("Shennan Rd & Yitian Rd,114.05", new Bd_webgetpost(app).doGet(Bd_ApplicationUtil.getWEB_SER_URLc(), params));
	}

	@Test
	public void hRecordsGivePointsTimesAndSpeedsAndNoDataMinusOne() {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		List<String> times = new ArrayList<String>(), speeds = new ArrayList<String>();
		// The times are passed without zero padding, yet the times read back come padded.
		Bd_GetLoc track = new Bd_dataconnect().getData("123456789", "2024-3-5 8:00:00", "2024-3-5 8:05:00", null, points, times, speeds, app);
		assertEquals("0", track.getFcode());
		assertEquals(3, track.getLoc().length);
		// The coordinates are compared as integers scaled by one million: 22536000 is 22.536 and
		// 114061500 is 114.0615.
		assertEquals(22536000, points.get(0).getLatitudeE6());
		assertEquals(114061500, points.get(0).getLongitudeE6());
		assertEquals(List.of("2024-03-05 08:00:05", "2024-03-05 08:02:05", "2024-03-05 08:04:05"), times);
		assertEquals(List.of("0.0km/h", "25.0km/h", "20.0km/h"), speeds);

		// Only points is cleared. The no-data assertions check points, so its size of 0 shows the
		// empty query added no point.
		points.clear();
		Bd_GetLoc none = new Bd_dataconnect().getData("123456789", "2024-03-05 12:00:00", "2024-03-05 12:30:00", null, points, times, speeds, app);
		assertEquals("-1", none.getFcode());
		assertEquals("无数据,请重新选择期间", none.getFerr());
		assertEquals(0, points.size());
	}
}
