package org.telegram.messenger.voip;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts the calls and the payment requests need.
 */
public class JNIUtilities {

    /**
     * The first active network interface's name, IPv4 address and IPv6 address (either may be
     * null); interfaces other than loopback come first, loopback when there is no other. Null
     * when there is no network at all.
     */
    public static String[] getLocalNetworkAddressesAndInterfaceName() {
        String[] loopback = null;
        try {
            // Any exception while listing ends the search and returns the loopback result found so
            // far, or null.
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!iface.isUp()) {
                    continue;
                }
                String ipv4 = null;
                String ipv6 = null;
                // Only the first address of each family on an interface is kept.
                for (InetAddress address : Collections.list(iface.getInetAddresses())) {
                    if (address instanceof Inet4Address && ipv4 == null) {
                        ipv4 = address.getHostAddress();
                    } else if (address instanceof Inet6Address && ipv6 == null && !address.isLinkLocalAddress()) {
                        ipv6 = address.getHostAddress();
                    }
                }
                // An interface that is up but has no usable address is passed over.
                if (ipv4 == null && ipv6 == null) {
                    continue;
                }
                String[] result = {iface.getName(), ipv4, ipv6};
                // The first interface other than loopback wins at once. A later loopback replaces
                // an earlier one as the fallback.
                if (!iface.isLoopback()) {
                    return result;
                }
                loopback = result;
            }
        } catch (Exception ignore) {
        }
        return loopback;
    }
}
