package standin.smdt;

import android.app.smdt.IAppDeleteObserver;
import android.app.smdt.IAppInstallObserver;
import android.app.smdt.IOnclickListener;
import android.app.smdt.ISmdtManager;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for an SMDT board's "smdt" system service (the ROM side of ISmdtManager): a plain
 * device that keeps what it is set to, answers its getters from that, and records every command
 * (reboot, shutdown, install, su, ...) in {@link #commands} instead of carrying it out. Its serial
 * ports are files under the directory it is given. Register it for SmdtManager with
 * ServiceManager under the name "smdt".
 */
public class SmdtDevice extends ISmdtManager.Stub {
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final File portDir;
    private final Set<String> whiteList = new LinkedHashSet<>();
    private int brightness = 128;
    private String ntpServer = "";
    private String ethIp = "0.0.0.0";
    private boolean ethernet = true;
    private boolean allowInstall = true;
    private boolean allowUninstall = true;

    public SmdtDevice(File portDir) {
        this.portDir = portDir;
    }

    private void command(String... parts) {
        commands.add(String.join(" ", parts));
    }

    public synchronized int getBrightness() {
        return brightness;
    }

    @Override public void unmountVolume(String path, boolean force, boolean removeEncrypt) { command("unmount", path); }
    @Override public void shutdown() { command("shutdown"); }
    @Override public String getMCUVersion() { return "MCU-standin-1.0"; }
    @Override public void smdtSilentInstall(String path) { command("silent-install", path); }
    @Override public String getUartPath(String port) { return new File(portDir, "ttyS" + port).getPath(); }
    @Override public String getRunningMemory() { return String.valueOf(Runtime.getRuntime().totalMemory()); }
    @Override public String getInternalStorageMemory() { return String.valueOf(portDir.getTotalSpace()); }
    @Override public String smdtGetSDcardPath() { return null; }
    @Override public String getFormattedKernelVersion() { return System.getProperty("os.version"); }
    @Override public void reboot(String reason) { command("reboot", reason); }
    @Override public int setUSBEnable(int values) { command("usb-enable", "" + values); return 0; }
    @Override public int setUsbMode(int usb, int mode) { command("usb-mode", "" + usb, "" + mode); return 0; }
    @Override public void setVolumeStates(int state) { command("volume-states", "" + state); }
    @Override public void setPowerOffOnAlarm(String powerOff, String powerOn) { command("alarm", powerOff, powerOn); }
    @Override public void smdtSetPowerOffOnAlarm(String off, String on, String status) { command("alarm", off, on, status); }
    @Override public synchronized void setEthIPAddress(String ip, String mask, String gw, String dns) { ethIp = ip; }
    @Override public void execSuCmd(String cmd) { command("su", cmd); }
    @Override public String getAndroidBoardType() { return "standin"; }
    @Override public void setRotation(String r) { command("rotation", r); }
    @Override public synchronized String getCurrentNetType() { return ethernet ? "ETH" : "NONE"; }
    @Override public String[] getSerialPorts() { return new String[]{"ttyS1", "ttyS3"}; }

    @Override
    public ParcelFileDescriptor openSerialPort(String name) {
        if (!Arrays.asList(getSerialPorts()).contains(name)) {
            return null;
        }
        try {
            return ParcelFileDescriptor.open(new File(portDir, name),
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override public boolean setTimeFromNetwork(boolean status) { command("auto-time", "" + status); return true; }
    @Override public synchronized void setBrightness(int value) { brightness = value; }
    @Override public int setTime(int y, int mo, int d, int h, int mi) { command("time", y + "-" + mo + "-" + d + " " + h + ":" + mi); return 0; }
    @Override public int smdtSetStatusBar(boolean show) { command("status-bar", "" + show); return 0; }
    @Override public String[] smdtGetCameraVidPid(int cameraId) { return null; }
    @Override public void smdtInstallPackage(String path) { command("install", path); }
    @Override public void smdtRebootRecovery() { command("recovery"); }
    @Override public synchronized String smdtGetEthIPAddress() { return ethIp; }
    @Override public synchronized void smdtSetEthernetState(boolean enable) { ethernet = enable; }
    @Override public synchronized boolean smdtGetEthernetState() { return ethernet; }
    @Override public void setUSBDebug(boolean enable) { command("usb-debug", "" + enable); }
    @Override public void setNetworkDebug(boolean enable) { command("net-debug", "" + enable); }
    @Override public void setGestureBar(boolean show) { command("gesture-bar", "" + show); }
    @Override public synchronized void setNtpServer(String server) { ntpServer = server; }
    @Override public synchronized String getNtpServer() { return ntpServer; }
    @Override public void setKeyReject(boolean reject) { command("key-reject", "" + reject); }
    @Override public void setTouchReject(boolean reject) { command("touch-reject", "" + reject); }
    @Override public void hideSoftKeyboard(boolean hide) { command("hide-keyboard", "" + hide); }
    @Override public void installApp(String apk, IAppInstallObserver o, String installer) { command("install", apk, installer); }
    @Override public void uninstallApp(String pkg, IAppDeleteObserver o) { command("uninstall", pkg); }
    @Override public synchronized void setAllowinstall(boolean enable) { allowInstall = enable; }
    @Override public synchronized boolean isAllowinstall() { return allowInstall; }
    @Override public synchronized void setAllowUninstall(boolean enable) { allowUninstall = enable; }
    @Override public synchronized boolean isAllowUninstall() { return allowUninstall; }
    @Override public synchronized void addInstallWhiteList(String pkg) { whiteList.add(pkg); }
    @Override public synchronized String getInstallWhiteList() { return String.join("@", whiteList); }
    @Override public String getCpuFreq() { return "1800000"; }
    @Override public double getSystemCpuUsed() { return 0.0; }
    @Override public String getSystemAvailableMemory() { return String.valueOf(Runtime.getRuntime().freeMemory()); }
    @Override public double getAppMemory(int pid) { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    @Override public void setOnKeyListener(IOnclickListener listener) { command("key-listener"); }
}
