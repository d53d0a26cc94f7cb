// Part of the EZVIZ SDK stand-in (not an SDK class): the camera cloud's view of the devices, which
// EZOpenSDK, EZPlayer and the Wi-Fi configuration stand-in (com.ezviz.sdk.configwifi) answer from.
//
// Settings (system properties), read when a device is first asked about:
// - "ezviz.device.<SERIAL>": the device, a comma-separated list of flags:
//     online         the device is connected to the cloud (else offline);
//     added          it is added to the signed-in account; addedByOthers: to another account;
//     code=<CODE>    its verify code (the stream is encrypted with it; its hotspot password is
//                    "EZVIZ_<CODE>", its hotspot name "EZVIZ_<SERIAL>");
//     ap, wifi, soundwave   the Wi-Fi configuration ways it supports;
//     cameras=<N>    its number of cameras (default 1);
//     video=<W>x<H>  the size of its stream (reported by the player when set);
//     name=<NAME>    its name (default the serial).
//   A serial with no such property is unknown to the cloud.
// - "ezviz.router.<SSID>": the password of a Wi-Fi network the devices can join.
// A device that joins a network through Wi-Fi configuration becomes online.
package com.videogo.openapi;

import java.util.HashMap;
import java.util.Map;

public final class EZStandInCloud {

    /** One device as the cloud knows it. */
    public static final class Device {
        public final String serial;
        public volatile boolean online;
        public final boolean added;
        public final boolean addedByOthers;
        public final String verifyCode;
        public final boolean ap;
        public final boolean smartConfig;
        public final boolean soundWave;
        public final int cameras;
        public final String videoSize;
        public final String name;

        Device(String serial, String flags) {
            this.serial = serial;
            boolean online = false, added = false, byOthers = false, ap = false, wifi = false, sound = false;
            String code = null, video = null, name = serial;
            int cameras = 1;
            for (String raw : flags.split(",")) {
                String f = raw.trim();
                if (f.equals("online")) {
                    online = true;
                } else if (f.equals("added")) {
                    added = true;
                } else if (f.equals("addedByOthers")) {
                    byOthers = true;
                } else if (f.equals("ap")) {
                    ap = true;
                } else if (f.equals("wifi")) {
                    wifi = true;
                } else if (f.equals("soundwave")) {
                    sound = true;
                } else if (f.startsWith("code=")) {
                    code = f.substring(5);
                } else if (f.startsWith("cameras=")) {
                    cameras = Integer.parseInt(f.substring(8));
                } else if (f.startsWith("video=")) {
                    video = f.substring(6).replace('x', ':');
                } else if (f.startsWith("name=")) {
                    name = f.substring(5);
                }
            }
            this.online = online;
            this.added = added;
            this.addedByOthers = byOthers;
            this.ap = ap;
            this.smartConfig = wifi;
            this.soundWave = sound;
            this.verifyCode = code;
            this.cameras = cameras;
            this.videoSize = video;
            this.name = name;
        }
    }

    private static final Map<String, Device> devices = new HashMap<String, Device>();

    private EZStandInCloud() {
    }

    /** The device of that serial, or null when the cloud does not know it. */
    public static synchronized Device device(String serial) {
        if (serial == null) {
            return null;
        }
        Device d = devices.get(serial);
        if (d == null) {
            String flags = System.getProperty("ezviz.device." + serial);
            if (flags == null) {
                return null;
            }
            d = new Device(serial, flags);
            devices.put(serial, d);
        }
        return d;
    }

    /** Whether a device can join the network ssid with that password. */
    public static boolean routerAccepts(String ssid, String password) {
        String set = ssid == null ? null : System.getProperty("ezviz.router." + ssid);
        return set != null && set.equals(password);
    }

    /** Forgets what the cloud has learnt (devices are read again from the settings). */
    public static synchronized void reset() {
        devices.clear();
    }
}
