package cz.torvibex.reporting.cascade.common.subnets;

import java.net.UnknownHostException;

/**
 * IPv4 subnet arithmetic with addresses as unsigned numbers. Parsing and the address arithmetic
 * are handed on to commons-net.
 */
public class SubnetUtils {

    private final org.apache.commons.net.util.SubnetUtils.SubnetInfo info;

    /**
     * @param cidr an address with its prefix length, e.g. 10.20.0.0/16; any address in the subnet
     */
    public SubnetUtils(String cidr) {
        this.info = new org.apache.commons.net.util.SubnetUtils(cidr).getInfo();
    }

    public SubnetInfo getInfo() {
        return new SubnetInfo(info);
    }

    /**
     * CIDR text of the network that an address and its mask lie in, e.g. ("10.1.2.7",
     * "255.255.255.0") gives "10.1.2.0/24".
     */
    public static String calculateNewtork(String subnet, String mask) throws UnknownHostException {
        SubnetInfo info = new SubnetInfo(new org.apache.commons.net.util.SubnetUtils(subnet, mask).getInfo());
        return info.info.getNetworkAddress() + "/" + info.getNetmaskCidr();
    }

    public static final class SubnetInfo {
        private final org.apache.commons.net.util.SubnetUtils.SubnetInfo info;

        private SubnetInfo(org.apache.commons.net.util.SubnetUtils.SubnetInfo info) {
            this.info = info;
        }

        private long toLong(String address) {
            return Integer.toUnsignedLong(info.asInteger(address));
        }

        /** The network address; for a /32 the address itself. */
        public long getNetworkAddLong() {
            return toLong(info.getNetworkAddress());
        }

        /** The address as written in the CIDR. */
        public long getAddresLong() {
            return toLong(info.getAddress());
        }

        /** First address of the subnet, the network address included. */
        public long getLowIp() {
            return getNetworkAddLong();
        }

        /** Last address of the subnet, the broadcast address included. */
        public long getHighIp() {
            return toLong(info.getBroadcastAddress());
        }

        public int getNetmaskCidr() {
            return Integer.bitCount(info.asInteger(info.getNetmask()));
        }
    }
}
