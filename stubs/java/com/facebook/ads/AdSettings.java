// Stand-in for Facebook Audience Network's AdSettings: remembers the test device hashes; no ad network is contacted.
package com.facebook.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> sTestDevices = new HashSet<>();

    private AdSettings() {
    }

    public static void addTestDevices(Collection<String> deviceIdHashes) {
        sTestDevices.addAll(deviceIdHashes);
    }
}
