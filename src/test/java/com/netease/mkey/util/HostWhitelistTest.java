/*
 * Checks the host whitelist's matching rules by placing a config straight into the private field
 * of the instance from getInstance, so no server fetch is needed, and then asking about URLs with
 * and without a scheme. A plain entry covers the domain and its subdomains. An entry with a
 * leading dot covers only subdomains. Nothing passes once the list is gone.
 */
package com.netease.mkey.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mkey.core.DataStructure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HostWhitelistTest {

    @Test
    public void aDomainMatchesItselfAndItsSubdomainsAndADottedOneOnlySubdomains() throws Exception {
        DataStructure.DomainWhitelistConfig config = new DataStructure.DomainWhitelistConfig();
        // The empty entry shows that it does not widen the match, since xa.example is still
        // refused below.
        config.domainWhitelist = Arrays.asList("a.example", ".b.example", "");
        HostWhitelist whitelist = HostWhitelist.getInstance();
        // The config the server sends (fetchHostConfig) is held in this field.
        Field held = HostWhitelist.class.getDeclaredField("hostConfig");
        held.setAccessible(true);
        held.set(whitelist, config);

        assertTrue(whitelist.isWhitelistedUrl("https://a.example/pay"));
        assertTrue(whitelist.isWhitelistedUrl("https://x.y.a.example"));
        // Matching is on a dot boundary, not a plain suffix: xa.example ends in a.example yet
        // fails.
        assertFalse(whitelist.isWhitelistedUrl("https://xa.example/"));
        assertTrue(whitelist.isWhitelistedUrl("pay.b.example/x"));
        assertFalse(whitelist.isWhitelistedUrl("https://b.example/"));
        assertFalse(whitelist.isWhitelistedUrl("https://a.example.evil.test/"));
        assertFalse(whitelist.isWhitelistedUrl(""));

        // The field holds this same config object, so clearing its list takes effect at once, and
        // with no list nothing passes.
        config.domainWhitelist = null;
        assertFalse(whitelist.isWhitelistedUrl("https://a.example/"));
    }
}
