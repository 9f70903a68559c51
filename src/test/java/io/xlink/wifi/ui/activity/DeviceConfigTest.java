/*
 * Checks what DeviceConfig multicasts by joining, on the loopback interface, the groups one round
 * must reach on port 7555 and waiting for a packet on each. The value sits in the group address
 * itself, not in the payload.
 */
package io.xlink.wifi.ui.activity;

import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import io.xlink.wifi.ui.Host;

/** DeviceConfig's multicast, heard on loopback: each value is carried in a group address. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

	@After
	public void tearDown() throws Exception {
		Host.reset();
	}

	/** Runs one round of the config and waits for a packet on each group. */
	private static void hear(String ssid, String pwd, String... groups) throws Exception {
		List<MulticastSocket> heard = new ArrayList<MulticastSocket>();
		try {
			for (String group : groups) {
				// Every socket is bound and joined before the config starts so no packet goes by
				// unheard; the 3 s timeout makes receive throw and fail the test when a group gets
				// nothing.
				MulticastSocket s = new MulticastSocket(new InetSocketAddress(group, 7555));
				s.joinGroup(new InetSocketAddress(InetAddress.getByName(group), 0), NetworkInterface.getByName("lo"));
				s.setSoTimeout(3000);
				heard.add(s);
			}
			DeviceConfig.startConfig(ssid, pwd, new Handler(Looper.getMainLooper()));
			for (MulticastSocket s : heard)
				s.receive(new DatagramPacket(new byte[16], 16));
		} finally {
			for (MulticastSocket s : heard)
				s.close();
		}
	}

	@Test
	public void oneRoundCarriesLengthsBytePairsAndChecksums() throws Exception {
		// "ab123": bytes 97 98 49 50 51, sum 345; "My家": UTF-8 77 121 229 174 182, sum 783
		hear("My家", "ab123", "224.0.5.5", "224.32.98.97", "224.33.50.49", "224.34.0.51", "224.96.2.89",
				"224.16.5.5", "224.64.121.77", "224.65.174.229", "224.66.0.182", "224.112.6.15");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceConfig"))
			assertFalse(item.msg, item.msg.contains("ab123"));
	}

	/**
	 * The bytes 195 and 164 of ä must appear as octets up to 255, not as negative values.
	 */
	@Test
	public void passwordBytesAboveAsciiAreSentAsOctets() throws Exception {
		// "pä1": UTF-8 112 195 164 49
		hear("HomeNet", "pä1", "224.32.195.112", "224.33.49.164");
	}
}
