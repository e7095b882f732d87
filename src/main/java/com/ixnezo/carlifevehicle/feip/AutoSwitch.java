/*
 * Picks a phone link mode (wired, hotspot or direct) from USB, Wi-Fi and ARP state, and switches
 * FeipHome to it while no session is connected. tick must be called repeatedly: it keeps debounce
 * timers in static fields and only posts a switch once a target has stayed stable. pick probes the
 * sources in priority order, and any probe failure counts as absent.
 */
package com.ixnezo.carlifevehicle.feip;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public final class AutoSwitch {
  private static final String WIRED = "wired";

  private static final String HOTSPOT = "hotspot";

  private static final String DIRECT = "direct";

  /**
   * Switches are posted here so feipApplyMode runs on the main looper.
   */
  private static final Handler UI = new Handler(Looper.getMainLooper());

  private static long lastRun;
  /**
   * Uptime of the last posted switch; posts are spaced at least 5000 ms apart.
   */
  private static long lastApply;
  private static boolean prevConn;
  /**
   * Uptime of the last disconnect; switching waits 6000 ms after it.
   */
  private static long lastEdge;
  private static String lastTarget;
  /**
   * Target waiting out the 1200 ms stability delay; candSince records when it was proposed.
   */
  private static String candidate;
  private static long candSince;

  private AutoSwitch() {
  }

  public static void tick(Context ctx) {
    if (ctx == null) return;
    long now = SystemClock.uptimeMillis();
    if (now - lastRun < 1000L) return;
    lastRun = now;
    try {
      boolean nowConn = FeipHome.feipConn();
      // While connected, only the flag is kept, so the disconnect edge can be seen.
      if (nowConn) {
        prevConn = true;
        return;
      }
      // On the first disconnected tick, record the edge and drop pending state so nothing stale
      // fires.
      if (prevConn) {
        prevConn = false;
        lastEdge = now;
        lastTarget = null;
        candidate = null;
        return;
      }
      if (now - lastEdge < 6000L) return;
      String target = pick(ctx);
      if (target == null) {
        lastTarget = null;
        candidate = null;
        return;
      }
      if (target.equals(FeipHome.feipMode())) {
        lastTarget = target;
        candidate = null;
        return;
      }
      boolean changed = !target.equals(lastTarget);
      lastTarget = target;
      // A repeated target defers to a user touch within the last 20000 ms; a newly seen target
      // skips this check.
      if (!changed) {
        long touch = FeipHome.feipUserTouch();
        if (touch > 0L && now - touch < 20000L) return;
      }
      // Example with ticks each second: hotspot picked at 7000 becomes the candidate; at 8000 it
      // is 1000 ms old and waits; at 9000 it is posted unless a switch was posted after 4000.
      if (candidate != null && candidate.equals(target)) {
        if (now - candSince < 1200L) return;
        if (now - lastApply < 5000L) return;
        lastApply = now;
        candidate = null;
        UI.post(new Runnable() {
          public void run() {
            try {
              // Both are checked again because they can change between posting and running.
              if (FeipHome.feipConn()) return;
              if (target.equals(FeipHome.feipMode())) return;
              FeipHome.feipApplyMode(target);
            } catch (Throwable t) {
            }
          }
        });
      } else {
        candidate = target;
        candSince = now;
      }
    } catch (Throwable t) {
    }
  }

  /**
   * Order: USB, then a phone-like SSID, then our own access point with a client, then any DIRECT-
   * scan result, then direct when on Wi-Fi while in wired mode; null means none.
   */
  private static String pick(Context ctx) {
    if (usbReady(ctx)) return WIRED;
    String ssid = ssid(ctx);
    if (ssid.length() > 0 && isPhoneHotspot(ssid)) return HOTSPOT;
    if (apOn(ctx) && apHasClient()) return HOTSPOT;
    if (directSignal(ctx)) return DIRECT;
    if (ssid.length() > 0 && WIRED.equals(FeipHome.feipMode())) return DIRECT;
    return null;
  }

  private static boolean usbReady(Context ctx) {
    try {
      UsbManager um = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
      if (um != null) {
        HashMap<String, UsbDevice> devices = um.getDeviceList();
        if (devices != null && devices.size() > 0) {
          for (UsbDevice dev : devices.values()) if (!onlyMassStorage(dev)) return true;
        }
        UsbAccessory[] accs = um.getAccessoryList();
        if (accs != null && accs.length > 0) return true;
      }
    } catch (Throwable t) {
    }
    try {
      // A null receiver just returns the sticky USB_STATE broadcast, whose connected extra is the
      // last check.
      Intent st = ctx.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
      if (st != null && st.getBooleanExtra("connected", false)) return true;
    } catch (Throwable t) {
    }
    return false;
  }

  /**
   * True only with at least one interface where every non-null one is mass storage, so USB sticks
   * are ignored; zero interfaces counts as a real device.
   */
  private static boolean onlyMassStorage(UsbDevice dev) {
    try {
      int n = dev.getInterfaceCount();
      if (n <= 0) return false;
      for (int i = 0; i < n; i++) {
        UsbInterface itf = dev.getInterface(i);
        if (itf != null && itf.getInterfaceClass() != UsbConstants.USB_CLASS_MASS_STORAGE) return false;
      }
      return true;
    } catch (Throwable t) {
      return false;
    }
  }

  private static WifiManager wifi(Context ctx) {
    try {
      return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    } catch (Throwable t) {
      return null;
    }
  }

  /**
   * Falls back to any up interface whose name has the wlan prefix, matched case-insensitively.
   */
  private static boolean wifiOn(Context ctx) {
    try {
      WifiManager wm = wifi(ctx);
      if (wm != null && wm.isWifiEnabled()) return true;
    } catch (Throwable t) {
    }
    return ifaceUp("wlan");
  }

  private static boolean apOn(Context ctx) {
    try {
      WifiManager wm = wifi(ctx);
      if (wm != null) {
        // Reflection is used for isWifiApEnabled; on failure, an up interface named ap, swlan,
        // wlan1 or softap counts as the access point.
        Method m = wm.getClass().getMethod("isWifiApEnabled");
        Object r = m.invoke(wm);
        if (r instanceof Boolean && ((Boolean) r).booleanValue()) return true;
      }
    } catch (Throwable t) {
    }
    return ifaceUp("ap") || ifaceUp("swlan") || ifaceUp("wlan1") || ifaceUp("softap");
  }

  private static boolean ifaceUp(String prefix) {
    try {
      Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
      while (en != null && en.hasMoreElements()) {
        NetworkInterface ni = en.nextElement();
        try {
          if (ni.isUp() && ni.getName() != null && ni.getName().toLowerCase().startsWith(prefix)) return true;
        } catch (Throwable t) {
        }
      }
    } catch (Throwable t) {
    }
    return false;
  }

  private static String ssid(Context ctx) {
    try {
      WifiManager wm = wifi(ctx);
      if (wm == null) return "";
      WifiInfo info = wm.getConnectionInfo();
      if (info == null) return "";
      String s = info.getSSID();
      if (s == null) return "";
      s = s.trim();
      // Surrounding quotes are stripped, so "Home" becomes Home; the unknown-SSID placeholder maps
      // to empty.
      if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
      if (s.equalsIgnoreCase("<unknown ssid>")) return "";
      return s;
    } catch (Throwable t) {
      return "";
    }
  }

  private static final String[] PHONE_AP = {"iphone", "ipad", "ipod", "personal hotspot", "androidap", "android_ap", "huawei", "honor", "xiaomi", "redmi", "poco", "oppo", "vivo", "iqoo", "realme", "oneplus", "meizu", "samsung", "galaxy", "nokia", "motorola", "carlife", "热点", "手機", "手机"};

  private static boolean isPhoneHotspot(String ssid) {
    if (ssid == null || ssid.length() == 0) return false;
    // Lowercased substring match: "Redmi Note" contains redmi.
    String s = ssid.toLowerCase();
    for (int i = 0; i < PHONE_AP.length; i++) {
      if (s.indexOf(PHONE_AP[i]) >= 0) return true;
    }
    return false;
  }

  private static boolean directSignal(Context ctx) {
    try {
      WifiManager wm = wifi(ctx);
      if (wm == null) return false;
      List<ScanResult> list = wm.getScanResults();
      if (list == null) return false;
      for (int i = 0; i < list.size(); i++) {
        ScanResult r = list.get(i);
        if (r != null && r.SSID != null && r.SSID.startsWith("DIRECT-")) return true;
      }
    } catch (Throwable t) {
    }
    return false;
  }

  private static boolean apHasClient() {
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader("/proc/net/arp"));
      // Skips the header line of /proc/net/arp.
      br.readLine();
      String line;
      while ((line = br.readLine()) != null) {
        String[] f = line.trim().split("\\s+");
        if (f.length >= 6) {
          // Flags is the third column; a row of six or more fields with flags other than 0x0
          // counts as a client.
          String flags = f[2];
          if (!"0x0".equals(flags)) {
            try {
              br.close();
            } catch (Throwable t2) {
            }
            return true;
          }
        }
      }
    } catch (Throwable t) {
    } finally {
      try {
        if (br != null) br.close();
      } catch (Throwable t3) {
      }
    }
    return false;
  }
}
