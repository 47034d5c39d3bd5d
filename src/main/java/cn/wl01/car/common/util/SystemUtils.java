/*
 * Finds the device's first non-loopback IPv4 address by walking every network interface and each
 * of its addresses in the order the system lists them.
 */
package cn.wl01.car.common.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 系统信息
 */
public class SystemUtils {

	/**
	 * 本机第一个非回环的IPv4地址，没有时返回""
	 */
	public static String getLocalAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 addresses are skipped, so a device with only IPv6 gets "".
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// An enumeration error is printed and falls through to the empty result.
			e.printStackTrace();
		}
		return "";
	}
}
