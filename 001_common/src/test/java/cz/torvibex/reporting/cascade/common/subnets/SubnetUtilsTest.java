/*
 * Checks SubnetUtils' numeric results on a /32 and a /24, and the CIDR text built from an address
 * and a mask.
 */
package cz.torvibex.reporting.cascade.common.subnets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SubnetUtilsTest {

    @Test
    void rules() throws Exception {
        // A /32 is a single address: its network is the address itself, 167772161, and low equals
        // high.
        SubnetUtils.SubnetInfo host = new SubnetUtils("10.0.0.1/32").getInfo();
        assertEquals(167772161L, host.getNetworkAddLong());
        assertEquals(host.getLowIp(), host.getHighIp());

        SubnetUtils.SubnetInfo range = new SubnetUtils("192.168.1.77/24").getInfo();
        assertEquals(3232235853L, range.getAddresLong());
        assertEquals(3232235776L, range.getLowIp());
        assertEquals(3232236031L, range.getHighIp());
        assertEquals(24, range.getNetmaskCidr());

        assertEquals("10.1.2.0/24", SubnetUtils.calculateNewtork("10.1.2.7", "255.255.255.0"));
        // An all-ones mask keeps the address itself as a /32 network.
        assertEquals("10.1.2.7/32", SubnetUtils.calculateNewtork("10.1.2.7", "255.255.255.255"));
    }
}
