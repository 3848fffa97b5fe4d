/*
 * Checks dotted IPv4 text and finds this machine's LAN address. The lookup falls back from
 * site-local interface addresses to the local host address, and from there to the loopback text.
 */
package com.drasatro.frame.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

public class MXUtilsNetwork {
	/**
	 * The octet alternatives cover 250-255, 200-249, 100-199 and 0-99 without leading zeros, so
	 * 256 and 01 both fail.
	 */
	private static final Pattern IP = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	/**
	 * 是否为IPv4地址，如192.168.1.100
	 */
	public static boolean isIp(String ip) {
		return ip != null && IP.matcher(ip).matches();
	}

	/**
	 * 局域网IP：第一个本地站点IPv4地址，没有时为本机地址
	 */
	public static String getAreaIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Site-local means the 10/8, 172.16/12 and 192.168/16 ranges, so loopback and
					// public addresses are skipped.
					if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getLocalHostAddress();
	}

	public static String getLocalHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}
}
