/*
 * Exposes control of board hardware and system settings to apps through one object that routes
 * each call by board and by feature. PLATFORM is fixed once at class load from the board and
 * Android release properties, and many hardware methods branch on it. Calls go one of four ways:
 * over binder to the "smdt" system service held in mService, to static native methods, to sysfs
 * files read directly or through a su shell in executer, or to framework services fetched from a
 * Context. Each instance keeps the service proxy, the Context given at construction and display
 * and screenshot fields reused between calls, and reads its backlight parameter bytes once when
 * built. Many wrappers log the request and turn a RemoteException or parse failure into null,
 * false, 0 or -1 instead of throwing.
 */
package android.app.smdt;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.IEthernetManager;
import android.net.IpConfiguration;
import android.net.NetworkUtils;
import android.net.StaticIpConfiguration;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceControl;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmdtManager {
    /**
     * LED indexes 1 to 9 for the port argument of smdtGetMicArrayLedLevel and
     * smdtSetMicArrayLedLevel, which only act on RK3399.
     */
    public static final int MIC_ARRAY_LED1 = 1;
    public static final int MIC_ARRAY_LED2 = 2;
    public static final int MIC_ARRAY_LED3 = 3;
    public static final int MIC_ARRAY_LED4 = 4;
    public static final int MIC_ARRAY_LED5 = 5;
    public static final int MIC_ARRAY_LED6 = 6;
    public static final int MIC_ARRAY_LED7 = 7;
    public static final int MIC_ARRAY_LED8 = 8;
    public static final int MIC_ARRAY_LED9 = 9;
    /**
     * Recovery command location used by bootCommand: the command file and the recovery log both
     * sit under this directory.
     */
    private static File RECOVERY_DIR = new File("/cache/recovery");
    private static File COMMAND_FILE = new File(RECOVERY_DIR, "command");
    private static File LOG_FILE = new File(RECOVERY_DIR, "log");
    /**
     * Values for the mode argument of setUsbMode; the service receives them unchanged.
     */
    public static final int USB_MODE_HOST = 0;
    public static final int USB_MODE_OTG = 1;
    public static final int USB_PORT_0 = 0;
    /**
     * SMDT_PATHS is the Settings.System key that getUSBpath(Context, int) reads, and
     * POWER_OFF_UPDATE is the action that smdtSetPowerOff broadcasts.
     */
    private static final String SMDT_PATHS = "smdt_usb_path";
    private static final String POWER_OFF_UPDATE = "smdt_power_off_update";
    private static final String POWER_OFF_NOW = "smdt_power_off_now";
    /**
     * Colour names matched by setLedLighted; any other string there gives -1.
     */
    public static final String LED_WHITE = "LED_WHITE";
    public static final String LED_RED = "LED_RED";
    public static final String LED_GREEN = "LED_GREEN";
    public static final String TAG = "SmdtManager";
    /**
     * Display objects and the last screenshot, overwritten by smdtGetScreenWidth,
     * smdtGetScreenHeight and smdtScreenShot on each call; no call relies on values left by an
     * earlier one.
     */
    private Display mDisplay;
    private DisplayMetrics mDisplayMetrics;
    private Bitmap mScreenBitmap;
    private WindowManager mWindowManager;
    private Calendar mycalendar;
    /**
     * Binder proxy to the "smdt" service, null when it is not registered; then methods that catch
     * only RemoteException throw NullPointerException, which create() avoids by returning null.
     */
    ISmdtManager mService;
    private SmdtManager smdtManager;
    /**
     * Base sysfs directory for the RK3399 fallbacks that read or write xr1172 GPIO pins and the
     * LVDS backlight state; MIPS_DISP is the screen count file read by getScreenNumber on RK3399.
     */
    private static String smdtGlobalClass = "/sys/class/smdt_global/";
    private static String MIPS_DISP = "/sys/devices/virtual/smdt/device/screen_number";
    /**
     * Board family, assigned in the static block at class load and never changed afterwards.
     */
    public static final Platform PLATFORM;
    private Context mContext;
    private EthernetManager ethernetManager;
    private IEthernetManager mIEthernetService;
    private EthernetManager mEthManager;
    private StaticIpConfiguration mStaticIpConfiguration;
    private IpConfiguration mIpConfiguration;
    private Matrix mDisplayMatrix;
    /**
     * Filled by a native call in every constructor before the constructor body runs; the
     * smdtGetEdpMipiBl getters read indexes 0, 1 and 2 as single signed bytes and combine 3 and 4
     * into one 16-bit value.
     */
    byte[] blParam = readMipiEdpBlParam();

    /**
     * Looks the service up by name; mContext stays null here, so methods that read it, such as
     * getSDpath, getGestureBar, smdtReboot() and smdtSetPowerOff, fail with this constructor.
     */
    public SmdtManager(ISmdtManager smdt) {
        this.mService = ISmdtManager.Stub.asInterface(ServiceManager.getService("smdt"));
    }

    public SmdtManager(Context context) {
        this.mContext = context;
        this.mService = ISmdtManager.Stub.asInterface(ServiceManager.getService("smdt"));
    }

    /**
     * Returns null rather than an instance whose mService is null, so a caller can test once for a
     * board without the "smdt" service.
     */
    public static SmdtManager create(Context context) {
        Log.i("SmdtManager", "SmdtManger create instance. Platform:" + PLATFORM);
        SmdtManager smdt = new SmdtManager(context);
        return smdt.mService == null ? null : smdt;
    }

    public SmdtManager(ISmdtManager smdt, Context context) {
        this.mService = ISmdtManager.Stub.asInterface(ServiceManager.getService("smdt"));
        this.mContext = context;
    }

    /**
     * Returns 4 when the count cannot be read or parsed. RK3399 reads the first line of MIPS_DISP
     * directly; other boards run cat through executer, whose empty output on failure makes
     * parseInt throw and keeps the default.
     */
    public int getScreenNumber() {
        int number = 4;
        int res;
        if(PLATFORM == SmdtManager.Platform.RK3399) {
            try {
                File file = new File(MIPS_DISP);
                InputStreamReader streamReader = new InputStreamReader(new FileInputStream(file));
                BufferedReader bufferReader = new BufferedReader(streamReader);
                String line;
                try {
                    line = bufferReader.readLine();
                } finally {
                    bufferReader.close();
                }
                // A missing or empty file gives a null line, and parseInt(null) throws
                // NumberFormatException, caught just below.
                res = Integer.parseInt(line);
                number = res;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                res = Integer.parseInt(this.executer("cat /sys/class/param/smdt_param/screen_number"));
                number = res;
            } catch (Exception e) {
                Log.e("SmdtManager", "[getScreenNumber] Exception");
            }
        }

        return number;
    }

    /**
     * Non-RK3399 boards parse the hdmiin_status sysfs value through the su shell and return 0 if
     * that fails; RK3399 returns the native DDC power status as is.
     */
    public int getHdmiinStatus() {
        int res = 0;
        int status;
        if(PLATFORM != SmdtManager.Platform.RK3399) {
            try {
                String value = this.executer("cat /sys/class/hdmiin_reg/hdmiin_status");
                status = Integer.parseInt(value);
                res = status;
            } catch (Exception e) {
                Log.e("SmdtManager", "[getScreenNumber] Exception");
            }
        } else {
            status = this.getHdmiinDDCPowerStatus();
            res = status;
        }

        return res;
    }

    /**
     * Maps the connector name held in sys.hwc.device.aux to the DRM mode file of that connector.
     * Only RK3288_7 uses it; any other platform, the "noused" default or an unmatched name gives
     * "", which callers read as no second screen.
     */
    private String getLCDPath(String conn) {
        if (PLATFORM != Platform.RK3288_7) {
            return "";
        }
        String lcd = "";
        if (conn.contains("HDMI")) {
            lcd = "/sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/mode";
        } else if (conn.contains("LVDS")) {
            lcd = "/sys/devices/platform/display-subsystem/drm/card0/card0-LVDS-1/mode";
        } else if (conn.contains("eDP")) {
            lcd = "/sys/devices/platform/display-subsystem/drm/card0/card0-eDP-1/mode";
        } else if (conn.contains("DP") && !conn.contains("eDP")) {
            lcd = "/sys/devices/platform/display-subsystem/drm/card0/card0-DP-1/mode";
        }

        return lcd;
    }

    /**
     * Returns the second screen's width in pixels, or 0 when there is no second screen or anything
     * in the chosen branch throws.
     */
    public int getExtendScreenWidth() {
        int ret = 0;
        try {
            if (PLATFORM == Platform.RK3288_7) {
                String lcdPath = this.getLCDPath(SystemProperties.get("sys.hwc.device.aux", "noused"));
                if ("".equals(lcdPath)) {
                    Log.i("SmdtManager", "No insert secondary screen");
                    return 0;
                }
                // The mode text starts with WIDTHxHEIGHT, so for a mode of the form 1920x1080p60
                // the text before the first x gives 1920.
                String value = this.executer("cat " + lcdPath);
                String res = value.substring(0, value.indexOf("x"));
                Log.e("SmdtManager", "===================extend screen width:" + res);
                ret = Integer.parseInt(res);
            } else if (PLATFORM == Platform.RK3288_5) {
                // screen_info holds xres: and yres: lines; the width is the text after "xres:" up
                // to the newline before "yres", so "xres:1280\nyres:800" gives 1280.
                String info = this.executer("cat " + "sys/class/graphics/fb4/screen_info");
                String value1 = info.substring(info.indexOf("xres:") + 5, info.indexOf("\nyres"));
                Log.e("SmdtManager", "===================extend screen width:" + value1);
                ret = Integer.parseInt(value1);
            } else {
                // Other boards take the physical width of the display at index 1 from
                // DisplayManager; with only the built-in display the result stays 0.
                DisplayManager displayManager = (DisplayManager) this.mContext.getSystemService("display");
                Display[] displays = displayManager.getDisplays();
                if (displays.length > 1) {
                    Display.Mode mode = displays[1].getMode();
                    ret = mode.getPhysicalWidth();
                }
            }
        } catch (Exception e) {
            Log.e("SmdtManager", "[getExtendScreenWidth] Exception");
        }

        return ret;
    }

    public int getExtendScreenHeight() {
        int ret = 0;
        try {
            if (PLATFORM == Platform.RK3288_7) {
                String aux = SystemProperties.get("sys.hwc.device.aux", "noused");
                String lcdPath = this.getLCDPath(aux);
                if ("".equals(lcdPath)) {
                    Log.i("SmdtManager", "No insert secondary screen");
                    return 0;
                }
                String value = this.executer("cat " + lcdPath);
                // Height is the text between the first x and the first p, so 1920x1080p60 gives
                // 1080; a mode text without a p makes substring throw and the method return 0.
                String res = value.substring(value.indexOf("x") + 1, value.indexOf("p"));
                Log.e("SmdtManager", "===================extend screen height:" + res);
                ret = Integer.parseInt(res);
            } else if (PLATFORM == Platform.RK3288_5) {
                String info = this.executer("cat " + "sys/class/graphics/fb4/screen_info");
                // Same parsing as the width, between "yres:" and the newline that comes before
                // "fps".
                String value1 = info.substring(info.indexOf("yres:") + 5, info.indexOf("\nfps"));
                Log.e("SmdtManager", "===================extend screen height:" + value1);
                ret = Integer.parseInt(value1);
            } else {
                DisplayManager displayManager = (DisplayManager) this.mContext.getSystemService("display");
                Display[] displays = displayManager.getDisplays();
                if (displays.length > 1) {
                    Display.Mode mode = displays[1].getMode();
                    ret = mode.getPhysicalHeight();
                }
            }
        } catch (Exception e) {
            Log.e("SmdtManager", "[getExtendScreenHeight] Exception");
        }

        return ret;
    }

    /**
     * Walks the StorageManager volumes and returns the path of the first one whose disk reports
     * itself as SD; when none does, the result is the four-letter string "null", not a null
     * reference.
     */
    public String getSDpath() {
        StorageManager storageManager = (StorageManager) this.mContext.getSystemService("storage");
        List volumelist = storageManager.getVolumes();
        DiskInfo diskinfo = null;
        String SDpath = "null";

        for (int i = 0; i < volumelist.size(); ++i) {
            diskinfo = ((VolumeInfo) volumelist.get(i)).getDisk();
            String StoragePath = ((VolumeInfo) volumelist.get(i)).path;
            if (diskinfo != null && diskinfo.isSd()) {
                SDpath = StoragePath;
                break;
            }
        }

        return SDpath;
    }

    /**
     * Scans the output of the mount command for FAT mounts, skipping lines that mention secure or
     * asec, and keeps in output order the mount points (the second space-separated field) that
     * contain usb or USB. Slots without a match hold the string "null".
     */
    public String getUSBpath(int usb) {
        String[] usbPath = new String[]{"null", "null", "null", "null", "null", "null"};
        String CurLine = null;

        Process process = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            int USBCos = 0;

            while ((CurLine = bufferedReader.readLine()) != null) {
                if (!CurLine.contains("secure") && !CurLine.contains("asec") && CurLine.contains("fat")) {
                    String[] sdDir = CurLine.split(" ");
                    if (sdDir != null && sdDir.length > 1) {
                        String name = sdDir[1];
                        Log.d("aaa", "lrt===111name=" + name);
                        if (name.contains("usb") || name.contains("USB")) {
                            usbPath[USBCos] = name;
                            ++USBCos;
                        }

                        Log.d("aaa", "lrt===name=" + name + " is usb? " + !name.contains("sd"));
                    }
                }
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        // usb is 1-based, and 0 also maps to the first slot. Example: with two USB mounts found,
        // usb 2 returns usbPath[1], the second mount, and usb 3 returns "null".
        return usb >= 1?usbPath[usb - 1]:usbPath[usb];
    }

    /**
     * A RemoteException is only logged, so the caller gets no sign that the unmount request
     * failed.
     */
    public void unmountVolume(String path, boolean force, boolean removeEncrypt) {
        Log.i("SmdtManager", "unmountVolume path:" + path + ", force:" + force + ", removeEncryption" + removeEncrypt);

        try {
            this.mService.unmountVolume(path, force, removeEncrypt);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in unmountVolume", e);
        }

    }

    /**
     * Accepts only 0 or 1 and returns -1 for anything else. On both RK3288 builds 0 is written as
     * 2, so the sysfs file receives 1 or 2; every other platform returns -1.
     */
    public int setHeadsetMicOnOff(int value) {
        Log.i("SmdtManager", "setHeadsetMicOnOff value:" + value);
        if (value < 0 || value > 1) {
            Log.e("SmdtManager", "[getValue] value is not 0 ro 1");
            return -1;
        } else if (PLATFORM == Platform.RK3288_7) {
            try {
                value = value == 0?2:value;
                // executer reports no failure, so this branch returns 0 once the command has been
                // run, whether or not the write took effect.
                String cmd = "echo \"" + value + "\"" + " > " + "/sys/devices/platform/rockchip_headset/mic_status";
                this.executer(cmd);
                return 0;
            } catch (Exception e) {
                Log.e("SmdtManager", "[getValue] Exception");
                return -1;
            }
        } else if (PLATFORM == Platform.RK3288_5) {
            try {
                value = value == 0?2:value;
                String cmd = "cat /sys/devices/ff660000.i2c/i2c-2/2-001c/mic_status";
                // The current value must already be 1 or 2 before the write is sent; any other
                // value, or an unreadable file, falls through to the unsupported log and -1.
                int cur_value = Integer.parseInt(this.executer(cmd));
                String s = "echo \"" + value + "\"" + " > " + "/sys/devices/ff660000.i2c/i2c-2/2-001c/mic_status";
                if (cur_value == 1 || cur_value == 2) {
                    this.executer(s);
                    return 0;
                }
            } catch (Exception e) {
                Log.e("SmdtManager", "[getValue] Exception");
            }

            Log.e("SmdtManager", "This API is nonsupported,please setting of u_disk(earpiece_mic 0 or 1)!!!");
            return -1;
        } else {
            Log.e("SmdtManager", "This API is nonsupported,please setting of u_disk(earpiece_mic 0 or 1)!!!");
            return -1;
        }
    }

    // Runs the command in a su shell and returns its trimmed standard output.
    private String executer(String cmd) {
        // On any exception, such as su not being found, the error is printed and whatever output
        // was gathered is returned, usually an empty string; callers that parse the result then
        // fail in parseInt. Standard error is not read.
        StringBuffer mat = new StringBuffer();

        DataOutputStream os = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            // exit follows the command so the shell ends and waitFor can return; without it the
            // shell would keep waiting on its open input and waitFor would block.
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                mat.append(line + "\n");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        return mat.toString().trim();
    }

    /**
     * Forwards to the service; a RemoteException is logged and the method returns normally, so the
     * caller gets no failure signal.
     */
    public void shutDown() {
        Log.i("SmdtManager", "shutDown.");

        try {
            this.mService.shutdown();
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

    }

    /**
     * Returns null when the service call fails with a RemoteException.
     */
    public String getMCUVersion() {
        String res = null;

        try {
            res = this.mService.getMCUVersion();
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

        return res;
    }

    /**
     * On RK3399 a -1 from the native read triggers a second try from the xr1172_gpio<pin>/pin_data
     * sysfs file; if that read or parse also fails, the -1 is returned. Other boards return the
     * native result directly.
     */
    public int smdtReadExtrnalGpioValue(int pin) {
        Log.i("SmdtManager", "smdtReadExtrnalGpioValue gpioNumber:" + pin);
        if (PLATFORM != Platform.RK3399) {
            return this.smdtReadGpioValue(pin);
        } else {
            int value = this.smdtReadGpioValue(pin);
            if (value == -1) {
                try {
                    String path = smdtGlobalClass + "xr1172_gpio" + pin + "/pin_data";
                    String s = readLine(path);
                    value = Integer.parseInt(s);
                } catch (Exception e) {
                    Log.e("SmdtManager", "[smdtReadExtrnalGpioValue] Exception " + e.toString());
                }
            }

            return value;
        }
    }

    /**
     * Returns the first line of the file without its terminator, or null for an empty file; the
     * reader is closed even when readLine throws.
     */
    private static String readLine(String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(fileName), 256);

        String line;
        try {
            line = reader.readLine();
        } finally {
            reader.close();
        }

        return line;
    }

    /**
     * On RK3399 a -1 from the native write falls back to the xr1172 sysfs pin: pin_direction must
     * read 1, otherwise -1 is returned without writing. The fallback reports 1 once the echo
     * command has run, since executer gives no error status.
     */
    public int smdtSetExtrnalGpioValue(int gpioNumber, boolean isTrue) {
        Log.i("SmdtManager", "smdtSetExtrnalGpioValue gpioNumber:" + gpioNumber + ", isTrue" + isTrue);
        if (PLATFORM != Platform.RK3399) {
            return this.smdtSetGpioValue(gpioNumber, isTrue);
        } else {
            int value = this.smdtSetGpioValue(gpioNumber, isTrue);
            if (value == -1) {
                try {
                    String path = smdtGlobalClass + "xr1172_gpio" + gpioNumber + "/pin_direction";
                    String direction = readLine(path);
                    int val = Integer.parseInt(direction);
                    if (1 != val) {
                        Log.e("SmdtManager", "===gpio is input======");
                        return -1;
                    }

                    path = smdtGlobalClass + "xr1172_gpio" + gpioNumber + "/pin_data";
                    if (isTrue) {
                        this.executer("busybox echo 1 >" + path);
                    } else {
                        this.executer("busybox echo 0 >" + path);
                    }

                    value = 1;
                } catch (Exception e) {
                    Log.e("SmdtManager", "[smdtSetExtrnalGpioValue] Exception " + e.toString());
                }
            }

            return value;
        }
    }

    public void smdtSilentInstall(String path, Context context) {
        Log.i("SmdtManager", "smdtSilentInstall path:" + path);

        try {
            this.mService.smdtSilentInstall(path);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

    }

    /**
     * Returns null when the service call fails, the same contract as getRunningMemory,
     * getInternalStorageMemory and getFormattedKernelVersion below.
     */
    public String getUartPath(String port) {
        String path = null;

        try {
            path = this.mService.getUartPath(port);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

        return path;
    }

    public String getRunningMemory() {
        String ret = null;

        try {
            ret = this.mService.getRunningMemory();
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

        return ret;
    }

    public String getInternalStorageMemory() {
        String ret = null;

        try {
            ret = this.mService.getInternalStorageMemory();
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

        return ret;
    }

    /**
     * RK3399 asks the service and returns null on RemoteException; other boards use getSDpath,
     * which gives the string "null" when no SD card is found, so callers must treat both as
     * absent.
     */
    public String smdtGetSDcardPath(Context context) {
        if (PLATFORM == Platform.RK3399) {
            try {
                String path = this.mService.smdtGetSDcardPath();
                return path;
            } catch (RemoteException e) {
                return null;
            }
        } else {
            return this.getSDpath();
        }
    }

    /**
     * Reads the semicolon-separated list kept in Settings.System under smdt_usb_path, drops
     * repeats and entries of three characters or fewer, and returns entry usb counted from 0.
     * Example: "/mnt/usb_a;/mnt/usb_a;/mnt/usb_b" gives [/mnt/usb_a, /mnt/usb_b], so usb 1 returns
     * /mnt/usb_b.
     */
    private String getUSBpath(Context context, int usb) {
        String path0 = Settings.System.getString(context.getContentResolver(), "smdt_usb_path");
        if (path0 != null && path0 != "") {
            Log.d("smdtmanager", "lrt======old paths=" + path0);
            String[] paths = path0.split(";");
            ArrayList usblist = new ArrayList();

            for (int i = 0; i < paths.length; ++i) {
                if (!usblist.contains(paths[i]) && paths[i].length() > 3) {
                    usblist.add(paths[i]);
                }
            }

            // An index past the end of the list, or a negative one, returns the string "null".
            return usblist.size() != 0 && usblist.size() > usb && usb >= 0?((String) usblist.get(usb)).replace(";", ""):"null";
        } else {
            return "null";
        }
    }

    /**
     * usb is 1-based on every board: RK3288_5 passes it to the mount scan, which maps 1 to the
     * first match, while RK3288_7 and RK3399 subtract 1 before indexing the settings list.
     */
    public String smdtGetUSBPath(Context context, int usb) {
        return PLATFORM != Platform.RK3288_7 && PLATFORM != Platform.RK3399?this.getUSBpath(usb):this.getUSBpath(context, usb - 1);
    }

    public String getFormattedKernelVersion() {
        String version = null;

        try {
            version = this.mService.getFormattedKernelVersion();
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

        return version;
    }

    /**
     * The reason string goes to the service unchanged; a RemoteException is logged and swallowed.
     */
    public void smdtReboot(String str) {
        Log.i("SmdtManager", "smdtReboot reason:" + str);

        try {
            this.mService.reboot(str);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

    }

    /**
     * Returns the service result, or -1 when the binder call fails.
     */
    public int smdtSetUSBEnable(int values) {
        Log.i("SmdtManager", "smdtSetUSBEnable values:" + values);

        try {
            int ret = this.mService.setUSBEnable(values);
            return ret;
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
            return -1;
        }
    }

    /**
     * RK3288_5 returns -1 without calling the service; elsewhere the service result is returned,
     * or -1 on RemoteException.
     */
    public int setUsbMode(int usb, int mode) {
        Log.i("SmdtManager", "setUsbMode usb: " + usb + ", mode:" + mode);
        if (PLATFORM == Platform.RK3288_5) {
            Log.i("SmdtManager", "setUsbMode failed，3288 5.1 do not support setUsbMode");
            return -1;
        } else {
            try {
                int ret = this.mService.setUsbMode(usb, mode);
                return ret;
            } catch (RemoteException e) {
                Log.e("SmdtManager", e.toString());
                return -1;
            }
        }
    }

    /**
     * The flag goes to the service unchanged; a failure is only logged.
     */
    public void setVolumeStates(int i) {
        Log.i("SmdtManager", "setVolumeStates flag:" + i);

        try {
            this.mService.setVolumeStates(i);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

    }

    /**
     * Sends HDMIin_enable=true or false to AudioManager.setParameters and returns true unless an
     * exception is thrown; setParameters gives no result, so true only means the parameter was
     * sent.
     */
    public boolean setHdmiInAudioEnable(Context ctx, boolean isEnabled) {
        Log.i("SmdtManager", "setHdmiInAudioEnable enable:" + isEnabled);

        try {
            AudioManager audioManager = (AudioManager) ctx.getSystemService("audio");
            if (isEnabled) {
                audioManager.setParameters("HDMIin_enable=true");
            } else {
                audioManager.setParameters("HDMIin_enable=false");
            }

            return true;
        } catch (Exception e) {
            Log.e("SmdtManager", "[setHdmiInAudioEnable] Exception");
            return false;
        }
    }

    /**
     * Both times are passed to the service as the caller's strings, with no parsing or checks
     * here.
     */
    public void setPowerOffOnAlarm(String powerOff, String powerOn) {
        Log.i("SmdtManager", "setPowerOffOnAlarm, offTime:" + powerOff + ", Ontime:" + powerOn);

        try {
            this.mService.setPowerOffOnAlarm(powerOff, powerOn);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

    }

    /**
     * Unlike setPowerOffOnAlarm, this catches every Exception, so a null mService is logged too
     * instead of thrown.
     */
    public void smdtSetTimingSwitchMachine(String offDate, String onDate, String status) {
        Log.i("SmdtManager", "smdtSetTimingSwitchMachine, offTime:" + offDate + ", OnTime:" + onDate + ",enable:" + status);

        try {
            this.mService.smdtSetPowerOffOnAlarm(offDate, onDate, status);
        } catch (Exception e) {
            Log.e("SmdtManager", "[smdtSetTimingSwitchMachine] RemoteException  " + e.toString());
        }

    }

    public String interMask2String(int prefixLength) {
        Log.i("SmdtManager", "interMask2String, prefixLength:" + prefixLength);
        int part = prefixLength / 8;
        int left = prefixLength % 8;

        // Value of the partially set octet
        int mask = 0;
        // bit runs from 8 down to 9-left, adding 2^(bit-1) each time; with left 0 the loop does
        // not run and the partial octet is 0.
        for (int bit = 8; bit > 8 - left; --bit) {
            mask += (int) Math.pow(2.0D, (double) (bit - 1));
        }

        if (part == 0) {
            return mask + ".0.0.0";
        } else if (part == 1) {
            return "255." + mask + ".0.0";
        } else if (part == 2) {
            return "255.255." + mask + ".0";
        } else if (part == 3) {
            return "255.255.255." + mask;
        } else if (part == 4) {
            return "255.255.255.255";
        }

        return null;
    }

    private int maskStr2InetMask(String maskStr) {
        Log.i("SmdtManager", "maskStr2InetMask, maskStr:" + maskStr);
        StringBuffer sb = null;
        String str = null;
        int inetmask = 0;
        Pattern pattern = Pattern.compile("(^((\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$)|^(\\d|[1-2]\\d|3[0-2])$");
        Matcher matcher = pattern.matcher(maskStr);
        if (!matcher.matches()) {
            Log.e("SmdtManager", "subMask is error");
            return 0;
        } else {
            String[] ipSegment = maskStr.split("\\.");

            for (int n = 0; n < ipSegment.length; ++n) {
                sb = new StringBuffer(Integer.toBinaryString(Integer.parseInt(ipSegment[n])));
                str = sb.reverse().toString();
                int count = 0;

                // Each pass jumps to the next 1 in the reversed binary string and counts it; the
                // loop's ++i then moves past it, and indexOf returning -1 ends the scan.
                for (int i = 0; i < str.length(); ++i) {
                    i = str.indexOf("1", i);
                    if (i == -1) {
                        break;
                    }

                    ++count;
                }

                inetmask += count;
            }

            return inetmask;
        }
    }

    /**
     * Returns null for text that does not parse as a numeric address, and for text that parses to
     * an IPv6 address, which fails the cast to Inet4Address.
     */
    private Inet4Address getIPv4Address(String text) {
        try {
            return (Inet4Address) NetworkUtils.numericToInetAddress(text);
        } catch (IllegalArgumentException | ClassCastException e) {
            return null;
        }
    }

    /**
     * Address, mask, gateway and DNS go to the service as given strings; nothing is validated here
     * and a failure is only logged.
     */
    public void smdtSetEthIPAddress(String ipAddr, String mask, String gw, String dns) {
        Log.i("SmdtManager", "smdtSetEthIPAddress, mIpaddr:" + ipAddr + ", mMask:" + mask + ", mGw:" + gw + ",mDns:" + dns);

        try {
            this.mService.setEthIPAddress(ipAddr, mask, gw, dns);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

    }

    /**
     * Runs the command through the service, not through the local executer, and no output or
     * status comes back to the caller.
     */
    public void execSuCmd(String cmd) {
        Log.i("SmdtManager", "execSuCmd, cmd:" + cmd);

        try {
            this.mService.execSuCmd(cmd);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

    }

    /**
     * Returns null when the binder call fails.
     */
    public String getAndroidBoardType() {
        try {
            String type = this.mService.getAndroidBoardType();
            return type;
        } catch (RemoteException e) {
            return null;
        }
    }

    public void setRotation(String str) {
        Log.i("SmdtManager", "setRotation, str:" + str);

        try {
            this.mService.setRotation(str);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

    }

    public String getCurrentNetType() {
        String cur_type = null;

        try {
            cur_type = this.mService.getCurrentNetType();
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
        }

        return cur_type;
    }

    /**
     * Returns null when the binder call fails, so callers cannot tell a failure from a service
     * that sends null.
     */
    public String[] smdtGetSerialPorts() {
        try {
            return this.mService.getSerialPorts();
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in getSerialPorts", e);
            return null;
        }
    }

    /**
     * Gets a file descriptor for the named port from the service, then wraps and opens it at the
     * given baud rate. A null descriptor raises IOException while a RemoteException returns null,
     * so callers must handle both outcomes.
     */
    public SmdtSerialPort smdtOpenSerialPort(String name, int BaudRate) throws IOException {
        Log.i("SmdtManager", "smdtOpenSerialPort, name:" + name + ", speed:" + BaudRate);
        try {
            ParcelFileDescriptor descriptor = this.mService.openSerialPort(name);
            if (descriptor == null) {
                throw new IOException("Could not open serial port " + name);
            } else {
                SmdtSerialPort serialPort = new SmdtSerialPort(name);
                serialPort.open(descriptor, BaudRate);
                return serialPort;
            }
        } catch (RemoteException e) {
            Log.e("SmdtManager", "exception in UsbManager.openDevice", e);
            return null;
        }
    }

    /**
     * Starts the system reboot intent with KEY_CONFIRM false so no confirmation is asked for;
     * 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity needs when mContext is not
     * an Activity.
     */
    public void smdtReboot() {
        Log.i("SmdtManager", "smdtReboot");
        Intent i = new Intent("android.intent.action.REBOOT");
        i.putExtra("android.intent.extra.KEY_CONFIRM", false);
        i.setFlags(268435456);
        this.mContext.startActivity(i);
    }

    /**
     * Returns the service's answer, or false when the binder call fails.
     */
    public boolean setTimeFromNetwork(boolean status, Context cxt) {
        Log.i("SmdtManager", "setTimeFromNetwork, autotiestatus:" + status);

        try {
            return this.mService.setTimeFromNetwork(status);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in getSerialPorts", e);
            return false;
        }
    }

    public void setBrightness(ContentResolver resolver, int value) {
        Log.i("SmdtManager", "setBrightness, brightness:" + value);

        try {
            this.mService.setBrightness(value);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in getSerialPorts", e);
        }

    }

    /**
     * Converts one camera preview frame to a Bitmap by compressing it to JPEG at quality 100 and
     * decoding that JPEG. Format 17 is ImageFormat.NV21, so data must be an NV21 frame of the
     * camera's current preview size. Returns null when compression fails.
     */
    public Bitmap onPreview(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();

        YuvImage image = new YuvImage(data, 17, size.width, size.height, (int[]) null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length);
        if (!image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, stream)) {
            return null;
        }
        byte[] rawImage = stream.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
        return bitmap;
    }

    /**
     * Fields go to the service unchanged; the result is the service's, or -1 when the binder call
     * fails.
     */
    public int setTime(Context context, int year, int month, int day, int hour, int minute) {
        Log.i("SmdtManager", "setTime, year:" + year + ",month:" + month + ",day:" + day + ",hourOfDay:" + hour + ",minute:" + minute);

        try {
            return this.mService.setTime(year, month, day, hour, minute);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in setTime", e);
            return -1;
        }
    }

    public int smdtSetStatusBar(Context ctx, boolean val) {
        Log.i("SmdtManager", "smdtSetStatusBar, enable:" + val);

        try {
            return this.mService.smdtSetStatusBar(val);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in smdtSetStatusBar", e);
            return -1;
        }
    }

    /**
     * Reads immersive_mode on RK3399 and systembar_hide on other boards from Settings.System; a
     * missing setting gives 0.
     */
    public int smdtGetStatusBar(Context context) {
        int status = 0;

        try {
            if (PLATFORM == SmdtManager.Platform.RK3399) {
                status = Settings.System.getInt(context.getContentResolver(), "immersive_mode");
            } else {
                status = Settings.System.getInt(context.getContentResolver(), "systembar_hide");
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Returns null when the binder call fails.
     */
    public String[] smdtGetCameraVidPid(int cameraID) {
        try {
            String[] ids = this.mService.smdtGetCameraVidPid(cameraID);
            return ids;
        } catch (RemoteException e) {
            Log.e("SmdtManager", "[getValue] RemoteException");
            return null;
        }
    }

    /**
     * Chooses the RK3399 or the generic native EEPROM read; returns the native bytes, or null when
     * the native call returns null or throws an Exception.
     */
    public byte[] smdtReadExtROM(int devid, int cs, int start_addr, int size) {
        Log.i("SmdtManager", "smdtReadExtROM, deviceId:" + devid + ",areaId:" + cs + ",start_addr:" + start_addr + ",size:" + size);
        try {
            byte[] data;
            if (PLATFORM == Platform.RK3399) {
                data = readEeprom_3399(devid, cs, start_addr, size);
            } else {
                Log.i("SmdtManager", "kmp-smdtReadExtROM -> readEeprom");
                data = readEeprom(devid, cs, start_addr, size);
            }

            return data == null?null:data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Folds the native status to 0 for success and 1 for any non-zero status, and returns -1 when
     * an Exception is thrown.
     */
    public int smdtWriteExtROM(int devid, int cs, int start_addr, int size, byte[] datas) {
        Log.i("SmdtManager", "smdtWriteExtROM, deviceId:" + devid + ",areaId:" + cs + ",start_addr:" + start_addr + ",size:" + size);

        try {
            int ret = 0;
            if (PLATFORM == Platform.RK3399) {
                ret = writeEeprom_3399(devid, cs, start_addr, size, datas);
            } else {
                Log.i("SmdtManager", "kmp,smdtWriteExtROM -> writeEeprom");
                ret = writeEeprom(devid, cs, start_addr, size, datas);
            }

            return ret == 0?0:1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * RK3399 only; other boards get null. The key goes to native code as its default-charset bytes
     * with the key's char count, and the returned bytes are decoded with the default charset.
     */
    public String smdtGetDispParams(String key) {
        if (PLATFORM != Platform.RK3399) {
            return null;
        } else {
            byte[] params;
            try {
                params = getDispParams(key.getBytes(), key.length());
                if (params == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return new String(params);
        }
    }

    /**
     * Returns -1 off RK3399 or on an Exception, 0 when the native call returns 0, and 1 for any
     * other status.
     */
    public int smdtSetDispParams(byte[] key, byte[] value) {
        Log.i("SmdtManager", "smdtSetDispParams");
        if (PLATFORM != Platform.RK3399) {
            return -1;
        } else {
            try {
                int ret = setDispParams(key, value);
                return ret == 0?0:1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * RK3399 only; other boards return -1 without a native call, and the same holds for the setter
     * below.
     */
    public int smdtGetMicArrayLedLevel(int port) {
        if (PLATFORM != Platform.RK3399) {
            return -1;
        } else {
            int res = getMicArrayLedLevel(port);
            return res;
        }
    }

    public int smdtSetMicArrayLedLevel(int port, int level) {
        Log.i("SmdtManager", "smdtSetMicArrayLedLevel, led:" + port + ",level:" + level);
        if (PLATFORM != Platform.RK3399) {
            return -1;
        } else {
            int res = setMicArrayLedLevel(port, level);
            return res;
        }
    }

    /**
     * Returns 0 when the screen_brightness setting does not exist.
     */
    public int getScreenBrightness(Context context) {
        int bright = 0;

        try {
            bright = Settings.System.getInt(context.getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return bright;
    }

    /**
     * These read build properties directly; a missing property gives null because null is passed
     * as the default.
     */
    public String getAndroidVersion() {
        return SystemProperties.get("ro.build.version.release", (String) null);
    }

    public String getAndroidDisplay() {
        return SystemProperties.get("ro.build.display.id", (String) null);
    }

    public String getAndroidModel() {
        return SystemProperties.get("ro.product.model", (String) null);
    }

    public String getFirmwareVersion() {
        return SystemProperties.get("ro.product.firmware", (String) null);
    }

    /**
     * Stream 3 is AudioManager.STREAM_MUSIC, and flags 0 asks for no volume UI. Only 0 to 15 are
     * accepted; any other value returns false without touching the stream.
     */
    public boolean smdtSetVolume(Context context, int volume) {
        Log.i("SmdtManager", "smdtSetVolume, volume:" + volume);
        AudioManager mAudioManager = (AudioManager) context.getSystemService("audio");
        if (volume >= 0 && volume < 16) {
            mAudioManager.setStreamVolume(3, volume, 0);
            return true;
        } else {
            return false;
        }
    }

    public int smdtGetVolume(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService("audio");
        // Reads the current STREAM_MUSIC volume index, the same stream smdtSetVolume writes.
        int volume = mAudioManager.getStreamVolume(3);
        return volume;
    }

    /**
     * Reaches the binder behind ConnectivityManager by reading its private mService field through
     * reflection and invokes setMobileDataEnabled(boolean) on it. Every reflective failure is only
     * logged, and each path that completes returns false, so the result does not show whether data
     * was switched.
     */
    public boolean smdtSetMobileDataEnabled(Context context, boolean enabled) {
        Log.i("SmdtManager", "smdtSetMobileDataEnabled, enabled:" + enabled);
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService("connectivity");

        try {
            // Class.forName on the runtime class name gives the concrete class, whose own declared
            // fields are searched; getDeclaredField does not look into superclasses.
            Class<?> typeClass = Class.forName(conMgr.getClass().getName());
            Field iConMgrField = typeClass.getDeclaredField("mService");
            iConMgrField.setAccessible(true);
            Object iConMgr = iConMgrField.get(conMgr);
            Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
            Method method = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", new Class[]{Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(iConMgr, new Object[]{Boolean.valueOf(enabled)});
        } catch (ClassNotFoundException e) {
            Log.d("setMobileDataEnabled", "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            Log.d("setMobileDataEnabled", "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.d("setMobileDataEnabled", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.d("setMobileDataEnabled", "IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Log.d("setMobileDataEnabled", "NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Log.d("setMobileDataEnabled", "InvocationTargetException");
        }
        return false;
    }

    /**
     * The canonical path resolves symbolic links and relative parts before the service sees it;
     * getCanonicalPath can throw IOException to the caller, while a RemoteException is only
     * logged.
     */
    public void smdtInstallPackage(Context context, File packageFile) throws IOException {
        Log.i("SmdtManager", "smdtInstallPackage, packageFile:" + packageFile);

        try {
            String canonicalPath = packageFile.getCanonicalPath();
            this.mService.smdtInstallPackage(canonicalPath);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in smdtInstallPackage", e);
        }

    }

    /**
     * Writes a recovery command file and reboots into recovery. The directory is created and any
     * old command and log files are deleted first, so nothing from an earlier request remains;
     * each non-empty argument goes on its own line. PowerManager.reboot does not return on
     * success, so reaching the throw means the reboot did not happen.
     */
    private static void bootCommand(Context context, String... args) throws IOException {
        RECOVERY_DIR.mkdirs();
        COMMAND_FILE.delete();
        LOG_FILE.delete();
        FileWriter command = new FileWriter(COMMAND_FILE);

        try {
            for (String arg : args) {
                if (!TextUtils.isEmpty(arg)) {
                    Log.d("SmdtManager", "--update_package=arg=" + arg);
                    command.write(arg);
                    command.write("\n");
                }
            }
        } finally {
            command.close();
        }

        PowerManager pm = (PowerManager) context.getSystemService("power");
        pm.reboot("recovery");
        throw new IOException("Reboot failed (no permissions?)");
    }

    /**
     * Recovery reboot goes through the service; a RemoteException is logged and the method
     * returns.
     */
    public void smdtRebootRecovery() {
        Log.i("SmdtManager", "smdtRebootRecovery.");

        try {
            this.mService.smdtRebootRecovery();
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in smdtRebootRecovery", e);
        }

    }

    /**
     * getRealMetrics counts the full panel including system bars, in the current rotation; the
     * display objects are stored in the shared fields as a side effect.
     */
    public int smdtGetScreenWidth(Context cxt) {
        this.mWindowManager = (WindowManager) cxt.getSystemService("window");
        this.mDisplay = this.mWindowManager.getDefaultDisplay();
        this.mDisplayMetrics = new DisplayMetrics();
        this.mDisplay.getRealMetrics(this.mDisplayMetrics);
        return this.mDisplayMetrics.widthPixels;
    }

    /**
     * Same steps as smdtGetScreenWidth, returning the height in the current rotation.
     */
    public int smdtGetScreenHeight(Context cxt) {
        this.mWindowManager = (WindowManager) cxt.getSystemService("window");
        this.mDisplay = this.mWindowManager.getDefaultDisplay();
        this.mDisplayMetrics = new DisplayMetrics();
        this.mDisplay.getRealMetrics(this.mDisplayMetrics);
        return this.mDisplayMetrics.heightPixels;
    }

    /**
     * Returns null when the binder call fails.
     */
    public String smdtGetEthIPAddress() {
        try {
            String address = this.mService.smdtGetEthIPAddress();
            return address;
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in smdtGetEthIPAddress", e);
            return null;
        }
    }

    /**
     * Reads the eth0 address file, upper-cases it and keeps the first 17 characters, the length of
     * six hex pairs with five colons, which also drops the trailing newline. Returns null when the
     * file can't be read; text shorter than 17 characters makes substring throw out of this
     * method.
     */
    public String smdtGetEthMacAddress() {
        try {
            String address = loadFileAsString("/sys/class/net/eth0/address");
            return address.toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole file in chunks of up to 1024 chars into one string, keeping any newlines.
     */
    private static String loadFileAsString(String fileName) throws IOException {
        StringBuffer data = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        char[] buf = new char[1024];

        int numRead;
        while ((numRead = reader.read(buf)) != -1) {
            data.append(String.valueOf(buf, 0, numRead));
        }

        reader.close();
        return data.toString();
    }

    /**
     * Thin logging wrappers over the native watchdog calls; arguments and results pass through
     * unchanged.
     */
    public int smdtWatchDogFeed() {
        Log.i("SmdtManager", "smdtWatchDogFeed");
        int ret = watchDogFeed();
        return ret;
    }

    public int smdtWatchDogEnable(char enable) {
        Log.i("SmdtManager", "smdtWatchDogEnable, enable:" + enable);
        int ret = watchDogEnable(enable);
        return ret;
    }

    /**
     * On RK3399, SurfaceControl.screenshot(int, int) is found by reflection, and the method
     * returns null if that lookup or the call fails. Other boards look it up the same way after
     * correcting the size for rotation.
     */
    public Bitmap smdtScreenShot(Context context) {
        Log.i("SmdtManager", "smdtScreenShot");
        if (PLATFORM == SmdtManager.Platform.RK3399) {
            // Cleared first so a failed reflective call below returns null rather than the
            // previous screenshot.
            this.mScreenBitmap = null;
            WindowManager mWindowManager = (WindowManager) context.getSystemService("window");
            Display mDisplay = mWindowManager.getDefaultDisplay();
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mDisplay.getRealMetrics(mDisplayMetrics);
            float[] dims = new float[]{(float) mDisplayMetrics.widthPixels, (float) mDisplayMetrics.heightPixels};

            try {
                Class<?> surfaceControl = Class.forName("android.view.SurfaceControl");
                Method[] methods = surfaceControl.getMethods();

                // Prints every public SurfaceControl method to standard output on each call; this
                // has no effect on the lookup that follows.
                for (int i = 0; i < methods.length; ++i) {
                    System.out.println("method -- >" + methods[i]);
                }

                // screenshot(int, int) is static, hence the null receiver; on this board the size
                // comes from the real metrics with no rotation correction.
                Method method = surfaceControl.getMethod("screenshot", new Class[]{Integer.TYPE, Integer.TYPE});
                this.mScreenBitmap = (Bitmap) method.invoke((Object) null, new Object[]{Integer.valueOf((int) dims[0]), Integer.valueOf((int) dims[1])});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            if (this.mScreenBitmap == null) {
                return null;
            }
            // Marks the bitmap opaque and asks it to prepare its drawing caches before it is
            // handed back.
            this.mScreenBitmap.setHasAlpha(false);
            this.mScreenBitmap.prepareToDraw();
            return this.mScreenBitmap;
        } else {
            this.mDisplayMatrix = new Matrix();
            this.mWindowManager = (WindowManager) context.getSystemService("window");
            this.mDisplay = this.mWindowManager.getDefaultDisplay();
            this.mDisplayMetrics = new DisplayMetrics();
            this.mDisplay.getRealMetrics(this.mDisplayMetrics);
            float[] dims = new float[]{(float) this.mDisplayMetrics.widthPixels, (float) this.mDisplayMetrics.heightPixels};
            // Rotation index 0 to 3 from the display; a hardware rotation of 90 or 270 adds 3
            // modulo 4, one quarter turn back. Example: rotation 0 with persist.sys.hwrotation 90
            // becomes 3, which getDegreesForRotation maps to 90 degrees.
            int rot = this.mDisplay.getRotation();
            String hwrotation = SystemProperties.get("persist.sys.hwrotation", "0");
            if (hwrotation.equals("270") || hwrotation.equals("90")) {
                rot += 3;
                rot %= 4;
            }

            float degrees = this.getDegreesForRotation(rot);
            boolean requiresRotation = degrees > 0.0F;
            // Rotating the width-height point by -degrees and taking absolute values swaps the
            // sides for quarter turns: 1920,1080 rotated by -90 becomes 1080,-1920 and then
            // 1080,1920, while 180 degrees leaves the sizes unchanged.
            if (requiresRotation) {
                this.mDisplayMatrix.reset();
                this.mDisplayMatrix.preRotate(-degrees);
                this.mDisplayMatrix.mapPoints(dims);
                dims[0] = Math.abs(dims[0]);
                dims[1] = Math.abs(dims[1]);
            }

            // screenshot(int, int) is gone from the platform since Android 12, so it is looked up
            // as on RK3399 and gives null where it no longer exists.
            try {
                this.mScreenBitmap = (Bitmap) SurfaceControl.class.getMethod("screenshot", int.class, int.class).invoke(null, (int) dims[0], (int) dims[1]);
            } catch (ReflectiveOperationException e) {
                // ReflectiveOperationException also covers InvocationTargetException, so an
                // exception thrown inside screenshot gives null as well.
                this.mScreenBitmap = null;
            }
            return this.mScreenBitmap;
        }
    }

    /**
     * Maps Surface rotation constants to the angle that undoes them: 1 gives 270, 2 gives 180, 3
     * gives 90, and 0 or any other value gives 0, which skips the rotation step in smdtScreenShot.
     */
    private float getDegreesForRotation(int value) {
        switch (value) {
            case 1:
                return 270.0F;
            case 2:
                return 180.0F;
            case 3:
                return 90.0F;
            default:
                return 0.0F;
        }
    }

    /**
     * path and name are joined with no separator, so path must end with a slash; the joined text
     * is quoted so spaces or shell characters reach screencap as one argument. The PNG is written
     * by screencap -p through the su shell and no result is reported.
     */
    public void smdtTakeScreenshot(String path, String name, Context cxt) {
        Log.i("SmdtManager", "smdtTakeScreenshot.");
        this.executer("screencap -p " + shellQuote(path + name));
    }

    // Wraps the argument in single quotes so the shell passes it through as one word.
    private static String shellQuote(String arg) {
        // Each embedded single quote becomes '\'' which closes the quote, adds an escaped quote
        // and reopens it. Example: it's becomes 'it'\''s'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Maps the display rotation to a camera preview angle: 0 gives 90, 1 gives 0, 2 gives 270 and
     * 3 gives 180; any other value also gives 0 through the default label it shares with case 1.
     */
    public int getPreviewDegree(Context context) {
        int degree = 0;
        int rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();
        switch (rotation) {
            case 0:
                degree = 90;
                break;
            case 1:
            default:
                degree = 0;
                break;
            case 2:
                degree = 270;
                break;
            case 3:
                degree = 180;
        }

        return degree;
    }

    /**
     * Returns the shared LogcatFileManager instance, not a new object per call.
     */
    public LogcatFileManager getLogcatInterface() {
        return LogcatFileManager.getInstance();
    }

    /**
     * Each call creates a new SystemLogcat and passes the path to its setupTimer.
     */
    public void smdtGetSystemLogcat(String filePath) {
        Log.i("SmdtManager", "smdtGetSystemLogcat, path:" + filePath);
        SystemLogcat systemlog = new SystemLogcat();
        systemlog.setupTimer(filePath);
    }

    /**
     * Each call builds a new WifiUtils bound to the given context.
     */
    public WifiUtils getWifiInterface(Context context) {
        WifiUtils wifiutils = new WifiUtils(context);
        return wifiutils;
    }

    /**
     * Forwards ids 3 to 17, 19 and 20 to the native setControl and returns -2 for each of them
     * whatever the native call returns; any other id returns -1 without a call.
     */
    public int smdtSetControl(int id, int enable) {
        Log.i("SmdtManager", "smdtSetControl, type:" + id + ", values:" + enable);
        if (id == 3) {
            setControl(3, enable);
        } else if (id == 4) {
            setControl(4, enable);
        } else if (id == 5) {
            setControl(5, enable);
        } else if (id == 6) {
            setControl(6, enable);
        } else if (id == 7) {
            setControl(7, enable);
        } else if (id == 8) {
            setControl(8, enable);
        } else if (id == 9) {
            setControl(9, enable);
        } else if (id == 10) {
            setControl(10, enable);
        } else if (id == 11) {
            setControl(11, enable);
            // Id 11 also switches Ethernet through the service: on when enable is 1 and off for
            // any other value.
            this.smdtSetEthernetState(enable == 1);
        } else if (id == 12) {
            setControl(12, enable);
        } else if (id == 13) {
            setControl(13, enable);
        } else if (id == 14) {
            setControl(14, enable);
        } else if (id == 15) {
            setControl(15, enable);
        } else if (id == 16) {
            setControl(16, enable);
        } else if (id == 17) {
            setControl(17, enable);
        } else {
            if (id == 19) {
                setControl(19, enable);
                return -2;
            }

            if (id == 20) {
                setControl(20, enable);
                return -2;
            }

            return -1;
        }

        return -2;
    }

    /**
     * Arguments go to the native setUSBPower unchanged, and its result is returned.
     */
    public int smdtSetUsbPower(int cmd, int id, int enable) {
        Log.i("SmdtManager", "smdtSetUsbPower, type:" + cmd + ", num:" + id + ", values:" + enable);
        return setUSBPower(cmd, id, enable);
    }

    /**
     * A RemoteException is logged and swallowed, so smdtSetControl with id 11 still reports -2
     * when this fails.
     */
    public void smdtSetEthernetState(boolean enable) {
        Log.i("SmdtManager", "smdtSetEthernetState, enable:" + enable);

        try {
            this.mService.smdtSetEthernetState(enable);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in smdtGetEthernetState", e);
        }

    }

    /**
     * Returns false when the binder call fails, the same value as a disabled interface.
     */
    public boolean smdtGetEthernetState() {
        try {
            boolean state = this.mService.smdtGetEthernetState();
            return state;
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in smdtGetEthernetState", e);
            return false;
        }
    }

    /**
     * RK3288_5 returns -1; elsewhere type 1 sends status 1, every other type sends 0, and the
     * native result is returned.
     */
    public int smdtSetEDPBackLight(int type) {
        if (PLATFORM == SmdtManager.Platform.RK3288_5) {
            Log.e("SmdtManager", "smdtSetEDPBackLight failed, do not support.");
            return -1;
        } else {
            int res;
            if (type == 1) {
                res = setEDPBackLightStatus(1);
            } else {
                res = setEDPBackLightStatus(0);
            }

            return res;
        }
    }

    /**
     * RK3288_5 returns -1; elsewhere the native status is returned as read.
     */
    public int smdtGetEDPBackLight() {
        if (PLATFORM == SmdtManager.Platform.RK3288_5) {
            Log.e("SmdtManager", "smdtGetEDPBackLight failed, do not support.");
            return -1;
        } else {
            int ret = getEDPBackLightStatus();
            Log.d("SmdtManager", "smdt   smdtGetEDPBackLight ret=" + ret);
            return ret;
        }
    }

    /**
     * Accepts type 0 or 1 and returns -1 for anything else. Off RK3399 the native result is not
     * checked and type is returned. On RK3399 a negative native result switches to writing the
     * LVDS sysfs state with busybox echo; type 1 returns 1 either way, and type 0 returns 0 after
     * a native success but 1 after the sysfs fallback.
     */
    public int smdtSetLcdBackLight(int type) {
        int ret;
        String path;
        if (PLATFORM != Platform.RK3399) {
            if (type == 1) {
                this.setBackLight(1);
                return 1;
            } else if (type == 0) {
                this.setBackLight(0);
                return 0;
            } else {
                return -1;
            }
        } else {
            path = smdtGlobalClass + "smdt_lvds_bl/smdt_device_state";
            if (type == 1) {
                ret = this.setBackLight(1);
                if (ret < 0) {
                    this.executer("busybox echo 1 >" + path);
                    return 1;
                } else {
                    return 1;
                }
            } else if (type == 0) {
                ret = this.setBackLight(0);
                if (ret < 0) {
                    this.executer("busybox echo 0 >" + path);
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * On RK3399 a negative native reading falls back to parsing the LVDS sysfs state; if that
     * fails too, the negative value is returned.
     */
    public int smdtGetLcdLightStatus() {
        int ret;
        if (PLATFORM != Platform.RK3399) {
            ret = this.getLcdLight();
            return ret;
        } else {
            ret = this.getLcdLight();
            if (ret < 0) {
                try {
                    String path = smdtGlobalClass + "smdt_lvds_bl/smdt_device_state";
                    String value = readLine(path);
                    ret = Integer.parseInt(value);
                } catch (Exception e) {
                    Log.e("SmdtManager", "[smdtGetLcdLightStatus] Exception " + e.toString());
                }
            }

            return ret;
        }
    }

    /**
     * The native result is returned as is; -1 stands for an Exception thrown by the call. The
     * getters and Xrm117x calls below follow the same rule.
     */
    public int smdtSetGpioDirection(int gpioNumber, int state, int trig) {
        Log.i("SmdtManager", "smdtSetGpioDirection, gpioNumber:" + gpioNumber + ",direction:" + state + ", value:" + trig);

        try {
            int ret = setGpioDirection(gpioNumber, state, trig);
            return ret;
        } catch (Exception e) {
            Log.e("SmdtManager", "[setValue] Exception:" + e.toString());
            return -1;
        }
    }

    public int smdtGetGpioDirection(int gpioNumber) {
        try {
            int ret = getGpioDirection(gpioNumber);
            return ret;
        } catch (Exception e) {
            Log.e("SmdtManager", "[getValue] Exception:" + e.toString());
            return -1;
        }
    }

    public int smdtSetXrm117xGpioValue(int gpioNumber, int trig) {
        Log.i("SmdtManager", "smdtSetXrm117xGpioValue, gpioNumber:" + gpioNumber + ", value:" + trig);

        try {
            Log.d("ddd", "smdtSetXrm117xGpioValue->>gpioNumber=" + gpioNumber + "  value=" + trig);
            int ret = setXrm117xGpioValue(gpioNumber, trig);
            return ret;
        } catch (Exception e) {
            Log.e("SmdtManager", "[setValue] Exception:" + e.toString());
            return -1;
        }
    }

    public int smdtGetXrm117xGpioValue(int gpioNumber) {
        try {
            Log.d("ddd", "smdtGetXrm117xGpioValue->>gpioNumber=" + gpioNumber);
            int ret = getXrm117xGpioValue(gpioNumber);
            return ret;
        } catch (Exception e) {
            Log.e("SmdtManager", "[getValue] Exception:" + e.toString());
            return -1;
        }
    }

    public int smdtSetXrm117xGpioDirection(int gpioNumber, int state, int trig) {
        try {
            Log.d("ddd", "smdtSetXrm117xGpioDirection->>gpioNumber=" + gpioNumber + "  direction=" + state + "  value=" + trig);
            int ret = setXrm117xGpioDirection(gpioNumber, state, trig);
            return ret;
        } catch (Exception e) {
            Log.e("SmdtManager", "[setValue] Exception:" + e.toString());
            return -1;
        }
    }

    public int smdtGetXrm117xGpioDirection(int gpioNumber) {
        try {
            Log.d("ddd", "smdtSetXrm117xGpioDirection->>gpioNumber=" + gpioNumber);
            int ret = getXrm117xGpioDirection(gpioNumber);
            return ret;
        } catch (Exception e) {
            Log.e("SmdtManager", "[getValue] Exception:" + e.toString());
            return -1;
        }
    }

    /**
     * Only ids 3 to 20 reach the native getControl; any other id returns -1.
     */
    public int smdtGetControlStatus(int enable) {
        return enable > 2 && enable < 21?getControl(enable):-1;
    }

    /**
     * Picks the RK3399 native reader or the generic one; smdtReadExtrnalGpioValue relies on the -1
     * from this method to start its sysfs fallback.
     */
    public int smdtReadGpioValue(int gpioNumber) {
        try {
            return PLATFORM == Platform.RK3399?readGpioValue_3399(gpioNumber):readGpioValue(gpioNumber);
        } catch (Exception e) {
            Log.e("SmdtManager", "[getValue] Exception:" + e.toString());
            return -1;
        }
    }

    /**
     * true is sent as 1 and false as 0; -1 on an Exception, which smdtSetExtrnalGpioValue takes as
     * the signal for its sysfs fallback.
     */
    public int smdtSetGpioValue(int gpioNumber, boolean isTrue) {
        Log.i("SmdtManager", "smdtSetGpioValue, gpioNumber:" + isTrue + ",isTrue");
        int value = isTrue?1:0;

        try {
            return PLATFORM == Platform.RK3399?setGpioValue_3399(gpioNumber, value):setGpioValue(gpioNumber, value);
        } catch (Exception e) {
            Log.e("SmdtManager", "[setValue] Exception:" + e.toString());
            return -1;
        }
    }

    /**
     * type is narrowed to a char, and PID and HID go to the native high and low parameters in that
     * order.
     */
    public int smdtSendCard(String PID, String HID, int type) {
        int ret = this.sendcard(PID, HID, (char) type);
        return ret;
    }

    /**
     * Splits a decimal card number into two decimal strings: the low 16 bits always, and bits 16
     * to 23 for type 1 or bits 16 to 31 for type 2. Example: 1193046 is 0x123456, so type 1 gives
     * 18 (0x12) and 13398 (0x3456). Zero returns -1, another type leaves the upper part empty, and
     * text that is not a long makes parseLong throw.
     */
    public int smdtSendCard(String number, int type) {
        long input = Long.parseLong(number);
        if (input == 0L) {
            return -1;
        } else {
            String HID = "";
            if (type == 1) {
                HID = String.valueOf(input >> 16 & 255L);
            } else if (type == 2) {
                HID = String.valueOf(input >> 16 & 65535L);
            }

            String PID = String.valueOf(input & 65535L);
            Log.i("SmdtManager", "PID = " + PID + ", HID = " + HID);
            // Here the upper part goes to the native high parameter and the low 16 bits to the low
            // one.
            int ret = this.sendcard(HID, PID, (char) type);
            return ret;
        }
    }

    /**
     * Decodes the native bytes with the default charset; returns null when the native read returns
     * null.
     */
    public String smdtReadWiegandData() {
        String data = null;
        byte[] readData = this.readWiegandData();
        if (readData != null) {
            data = new String(readData);
            Log.i("SmdtManager", "Read wiegand result: " + data);
        }

        return data;
    }

    public int smdtReleaseWiegandRead() {
        int ret = this.releaseWiegandRead();
        return ret;
    }

    /**
     * The five chars go to the native poweronoff in the order they are given, with no range
     * checks.
     */
    public int smdtSetPowerOnOff(char s1, char s2, char s3, char s4, char s5) {
        Log.i("SmdtManager", "smdtSetPowerOnOff, off_h:" + s1 + ",off_m:" + s2 + ", on_h:" + s3 + ", on_m:" + s4 + ", enable:" + s5);
        int ret = poweronoff(s1, s2, s3, s4, s5);
        return ret;
    }

    /**
     * RK3399 only; other boards return -1. Turns the local off and on times into minutes after a
     * UTC base at 00:00 on day 1 of the previous month, splits each count into decimal groups and
     * passes them to the native utcpoweronoff with the base year counted from 1970.
     */
    public int smdtSetutcPowerOnOff(int local_off_Year, int local_off_Month, int local_off_day, int local_off_hour, int local_off_minute,
                                    int local_on_Year, int local_on_Month, int local_on_day, int local_on_hour, int local_on_minute, int enable) {
        Log.i("SmdtManager", "smdtSetutcPowerOnOff:" + local_off_Year + "-" + local_off_Month + "-" + local_off_day + " " + local_off_hour + ":" + local_off_minute + ":00\nlocal_on_date :" + local_on_Year + "-" + local_on_Month + "-" + local_on_day + " " + local_on_hour + ":" + local_on_minute + ":00\nenable" + enable + "\n");
        if (PLATFORM != SmdtManager.Platform.RK3399) {
            return -1;
        } else {
            int utcpoweronoffret = 0;
            // These starting values are all overwritten before they are used.
            int[] local_default_date = new int[]{2018, 1, 1, 1, 1};
            int[] local_default_off_date = new int[]{2018, 1, 1, 1, 1};
            int[] utc_off_date = new int[]{0, 0, 3};
            int[] utc_on_date = new int[]{0, 0, 6};
            int[] utc_base_date = new int[]{1971, 2, 1, 0, 0};
            long long_utc_on_date = 0L;
            long long_utc_off_date = 0L;
            Calendar cal = new GregorianCalendar();
            Calendar c = Calendar.getInstance();
            int yearNow = c.get(1);
            // c.get(2) is the zero-based month, so adding and subtracting 1 leaves it unchanged
            // and it equals the previous month's 1-based number. In January it is 0 and becomes
            // month 12 of the year before; in month 5 the base month is 4.
            int monthNow = c.get(2) + 1 - 1;
            if (monthNow < 1) {
                --yearNow;
                monthNow = 12;
            }

            utc_base_date[0] = yearNow;
            utc_base_date[1] = monthNow;
            String str_utc_base_date = datetostring(utc_base_date);
            // The local off and on times are interpreted in the device's default time zone.
            String timeZoneId = cal.getTimeZone().getID();
            local_default_date = new int[]{local_off_Year, local_off_Month, local_off_day, local_off_hour, local_off_minute};
            local_default_off_date = new int[]{local_on_Year, local_on_Month, local_on_day, local_on_hour, local_on_minute};
            String str_local_off_date = datetostring(local_default_date);
            String str_local_on_date = datetostring(local_default_off_date);
            Log.i("SmdtManager", "baseutc:" + str_utc_base_date);

            try {
                // If parsing fails the count stays 0, so all three groups passed for that time are
                // 0.
                long_utc_off_date = (long) dateParseUtc(timeZoneId, str_local_off_date, str_utc_base_date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                long_utc_on_date = (long) dateParseUtc(timeZoneId, str_local_on_date, str_utc_base_date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Splits the minute count into decimal digit groups: 43210 gives 4, 32 and 10, that is
            // count/10000, the next two digits, and the last two.
            utc_off_date[0] = (int) (long_utc_off_date / 10000L);
            utc_off_date[1] = (int) (long_utc_off_date / 100L - (long) (utc_off_date[0] * 100));
            utc_off_date[2] = (int) (long_utc_off_date - (long) (utc_off_date[0] * 10000) - (long) (utc_off_date[1] * 100));
            utc_on_date[0] = (int) (long_utc_on_date / 10000L);
            utc_on_date[1] = (int) (long_utc_on_date / 100L - (long) (utc_on_date[0] * 100));
            utc_on_date[2] = (int) (long_utc_on_date - (long) (utc_on_date[0] * 10000) - (long) (utc_on_date[1] * 100));
            // yearNow-1970 passes the base year as an offset from 1970, together with the base
            // month.
            utcpoweronoffret = utcpoweronoff(yearNow - 1970, monthNow, utc_off_date[0], utc_off_date[1], utc_off_date[2], utc_on_date[0], utc_on_date[1], utc_on_date[2], enable);
            return utcpoweronoffret;
        }
    }

    // Formats {year, month, day, hour, minute} as yyyyMMddHHmmss
    public static String datetostring(int[] args) {
        // Day, hour and minute are packed as one number so hour and minute always get two digits,
        // and only the day needs the extra zero below. Example: month 3, day 5, hour 8, minute 7
        // append 03, then 0 and 50807 after the year, and the trailing 00 is the seconds. args
        // must hold at least five entries.
        StringBuilder sb = new StringBuilder();
        int utc_date_time = 0;
        utc_date_time = args[2] * 10000 + args[3] * 100 + args[4];
        sb.append(String.valueOf(args[0]));
        if (args[1] < 10) {
            sb.append("0");
        }

        sb.append(String.valueOf(args[1]));
        if (args[2] < 10) {
            sb.append("0");
        }

        sb.append(String.valueOf(utc_date_time));
        sb.append("00");
        return sb.toString();
    }

    // Returns the difference in minutes between the local time and the UTC base time
    public static int dateParseUtc(String timeZoneId, String strTime, String UTCTIME) throws Exception {
        // strTime is parsed in the given zone and UTCTIME in UTC, so the difference is real
        // elapsed time. Division truncates toward zero, so a time 90 seconds before the base gives
        // -1, and an unparsable string throws ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        Log.i("SmdtManager", "strTime:" + strTime + "timeZoneId:" + timeZoneId);
        Date date = sdf.parse(strTime);
        SimpleDateFormat sdfutc = new SimpleDateFormat("yyyyMMddHHmmss");
        sdfutc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateutc = sdfutc.parse(UTCTIME);
        long diff = date.getTime() - dateutc.getTime();
        long minutes = diff / 60000L;
        int val = (new Long(minutes)).intValue();
        Log.i("SmdtManager", "diff=" + minutes + "\n");
        return val;
    }

    /**
     * Each byte is returned signed, so a stored 0xC8 reads as -56; the same holds for the two
     * getters below.
     */
    public int smdtGetEdpMipiBlMinLimit() {
        return this.blParam[0];
    }

    public int smdtGetEdpMipiBlMaxLimit() {
        return this.blParam[1];
    }

    public int smdtGetEdpMipiBlPol() {
        return this.blParam[2];
    }

    /**
     * Index 4 is the high byte and index 3 the low byte; the masks drop sign extension, so bytes
     * 0x4E and 0x20 give 0x4E20 = 20000.
     */
    public int smdtGetEdpMipiBlFreq() {
        return this.blParam[4] << 8 & 0xff00 | this.blParam[3] & 255;
    }

    /**
     * ratio is a char passed straight to the native call, and the native result is returned.
     */
    public int smdtSetPwmReg(int rate, char ratio) {
        Log.i("SmdtManager", "smdtSetPwmReg, frequency:" + rate + ",ratio:" + rate);
        return setpwmreg(rate, ratio);
    }

    public int smdtGetPwmRate() {
        return getpwmrate();
    }

    public int smdtGetPwmRatio() {
        return getpwmratio();
    }

    public String smdtVersion() {
        return version();
    }

    /**
     * These pass arguments and results straight through to the native calls of the same name, with
     * no platform check and no exception handling.
     */
    public int smdtWrite(int model, byte[] temp) {
        return write(model, temp);
    }

    public String smdtRead(int model, int addr) {
        String str = read(model, addr);
        return str;
    }

    public long smdtLseek(int model, long addr, int mode) {
        return lseek(model, addr, mode);
    }

    public void smdtExit(int model) {
        exit(model);
    }

    public int smdtMcusetcmd(char cmd, char led, int type) {
        return mcusetcmd(cmd, led, type);
    }

    public int smdtGetfwver(int cmd) {
        return getfwver(cmd);
    }

    public int smdtOpen() {
        return open();
    }

    public int smdtIoctlDIR(int dir) {
        return ioctlDIR(dir);
    }

    public int smdtIoctlR() {
        return ioctlR();
    }

    public int smdtIoctlW(int value) {
        return ioctlW(value);
    }

    /**
     * Each colour uses a different path: white is control id 3, red is USB power command 1 on port
     * 3, and green sets GPIO 4 with direction 1 and the on or off value. Returns that call's
     * result, or -1 for an unknown colour.
     */
    public int setLedLighted(String LedColor, boolean isOn) {
        Log.i("SmdtManager", "ledColor:" + LedColor + ",lighted:" + isOn);
        int res = -1;
        if ("LED_WHITE".equals(LedColor)) {
            res = setControl(3, isOn ? 1 : 0);
        } else if ("LED_RED".equals(LedColor)) {
            res = this.smdtSetUsbPower(1, 3, isOn ? 1 : 0);
        } else if ("LED_GREEN".equals(LedColor)) {
            res = this.smdtSetGpioDirection(4, 1, isOn ? 1 : 0);
        } else {
            Log.e("SmdtManager", "failed, error, unsupport led Color.");
        }

        return res;
    }

    /**
     * RK3288_7 only. The private region runs from 28672 to 32767, so a read must start at or after
     * 28672 and toffset+length must not pass 32767; 32 bytes at 28672 fits. Out-of-range requests
     * and other boards return null.
     */
    public byte[] smdtPrivateReadInfo(int length, int toffset) {
        if (PLATFORM == SmdtManager.Platform.RK3288_7) {
            if (toffset >= 28672 && toffset + length <= 32767) {
                return nativeReadDataFromMmcBoot(length, toffset);
            }
            Log.d("SmdtManager", "smdtPrivateReadInfo out of scope");
            return null;
        } else {
            Log.d("SmdtManager", "smdtPrivateReadInfo only support 3288 7.1 ");
            return null;
        }
    }

    /**
     * Same window and platform check as smdtPrivateReadInfo; refused requests return -1 instead of
     * null.
     */
    public int smdtPrivateWriteInfo(byte[] wdata, int wlength, int woffset) {
        if (PLATFORM == SmdtManager.Platform.RK3288_7) {
            if (woffset >= 28672 && woffset + wlength <= 32767) {
                return nativeWriteDataToMmcBoot(wdata, wlength, woffset);
            }
            Log.d("SmdtManager", "smdtPrivateWriteInfo out of scope");
            return -1;
        }
        Log.d("SmdtManager", "smdtPrivateWriteInfo only support 3288 7.1 ");
        return -1;
    }

    /**
     * The public region is 0 up to 28672, just below the private one; a read must keep
     * toffset+length at or under 28672.
     */
    public byte[] smdtPublicReadInfo(int length, int toffset) {
        if (PLATFORM == SmdtManager.Platform.RK3288_7) {
            if (toffset >= 0 && toffset + length <= 28672) {
                return nativeReadDataFromMmcBoot(length, toffset);
            }
            Log.d("SmdtManager", "smdtPublicReadInfo out of scope");
            return null;
        }
        Log.d("SmdtManager", "smdtPublicReadInfo only support 3288 7.1 ");
        return null;
    }

    /**
     * Same window as smdtPublicReadInfo; refused requests return -1, otherwise the native write
     * status is returned.
     */
    public int smdtPublicWriteInfo(byte[] wdata, int wlength, int woffset) {
        if (PLATFORM == SmdtManager.Platform.RK3288_7) {
            if (woffset >= 0 && woffset + wlength <= 28672) {
                return nativeWriteDataToMmcBoot(wdata, wlength, woffset);
            }
            Log.d("SmdtManager", "smdtPublicWriteInfo out of scope");
            return -1;
        }
        Log.d("SmdtManager", "smdtPublicWriteInfo only support 3288 7.1 ");
        return -1;
    }

    /**
     * Reads the first 32-byte slot of the private region; GetWeType reads the next slot at
     * 28672+32 = 28704.
     */
    public String GetWeVersion() {
        return this.readSmdt(32, 28672);
    }

    public String GetWeType() {
        return this.readSmdt(32, 28704);
    }

    /**
     * Returns "" when the read fails or every byte is zero, and null when the decoded text holds
     * no letter or digit. Otherwise it returns the whole UTF-8 text with every whitespace
     * character and every + removed.
     */
    private String readSmdt(int length, int toffset) {
        try {
            int zeroNum = 0;
            byte[] gettDatas = this.smdtPrivateReadInfo(length, toffset);
            if (gettDatas == null) {
                return "";
            }

            int len;
            for (len = 0; len < length; ++len) {
                if (gettDatas[len] == 0) {
                    ++zeroNum;
                }
            }

            if (zeroNum == length) {
                return "";
            }

            String text = new String(gettDatas, "UTF-8");

            // The loop only tests whether any letter or digit exists; the first one found ends it,
            // and the replace covers the whole text.
            for (len = 0; len < text.length(); ++len) {
                if (Character.isDigit(text.charAt(len)) || Character.isLetter(text.charAt(len))) {
                    text = text.replaceAll("[\\s+\r\n\t]", "");
                    return text;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns only the first line of the file, or null for an empty file.
     */
    private static String readFile(String fileName) throws IOException {
        File _sFile = new File(fileName);
        InputStreamReader in = new InputStreamReader(new FileInputStream(_sFile));
        BufferedReader input = new BufferedReader(in);
        String line;
        try {
            line = input.readLine();
        } finally {
            input.close();
        }
        return line;
    }

    /**
     * Errors are printed and logged, never thrown, so callers cannot tell whether the write
     * happened.
     */
    private void writeFile(String fileName, String message) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(fileName);
            writer.write(message);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SmdtManager", "kmp,writeFile fail!");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                    Log.d("SmdtManager", "kmp,writeFile ok!");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("SmdtManager", "kmp,writeFile fail!");
                }
            }
        }

    }

    /**
     * Returns 0 when the file can't be read or does not hold a number.
     */
    public int getmicvol() {
        String _micvol = null;
        int micvol = 0;
        String micvol_path = "/sys/devices/ff660000.i2c/i2c-2/2-001c/mainmicvol";

        try {
            _micvol = readFile(micvol_path);
            micvol = Integer.parseInt(_micvol);
        } catch (Exception e) {
            Log.e("SmdtManager", "[getmicvol] Exception");
        }

        return micvol;
    }

    /**
     * Clamps to 0..127 before writing, so 200 is written as 127 and -5 as 0. The value is then
     * stored in persist.audio.micvol; since writeFile swallows its own errors, the property is set
     * even when the sysfs write failed.
     */
    public void setmicvol(int micvol) {
        if (micvol > 127) {
            micvol = 127;
        }

        if (micvol < 0) {
            micvol = 0;
        }

        String micvol_path = "/sys/devices/ff660000.i2c/i2c-2/2-001c/mainmicvol";

        try {
            this.writeFile(micvol_path, "" + micvol);
            SystemProperties.set("persist.audio.micvol", micvol + "");
        } catch (Exception e) {
            Log.e("SmdtManager", "[setmicvol] Exception");
        }

    }

    /**
     * hour, minute and enable are narrowed to char, keeping their low 16 bits.
     */
    public int smdtSetPowerOn(int hour, int minute, int enable) {
        int ret = poweron((char) hour, (char) minute, (char) enable);
        return ret;
    }

    /**
     * Calls no native code: it broadcasts smdt_power_off_update with the absolute time in
     * milliseconds at which to power off, or 0 when enable is not 1. Example: 1 hour 30 minutes
     * adds 5400000 ms to the current time.
     */
    public void smdtSetPowerOff(int hour, int minute, int enable) {
        long timeOffNow;
        if (enable == 1) {
            // The offset is multiplied in int before being added to the long, so it stays exact
            // only while hour*3600+minute*60 is at most 2147483 seconds.
            timeOffNow = System.currentTimeMillis() + (hour * 3600 + minute * 60) * 1000;
        } else {
            timeOffNow = 0L;
        }

        Log.d("smdtservice", "lrt===1=getTimeOffNow=" + timeOffNow);
        this.mContext.sendBroadcast((new Intent("smdt_power_off_update")).putExtra("time", timeOffNow));
    }

    public void setUSBDebug(boolean enable) {
        Log.i("SmdtManager", "setUSBDebug: " + enable);
        try {
            mService.setUSBDebug(enable);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in setUSBDebuggable", e);
        }
    }

    public void setNetworkDebug(boolean enable) {
        Log.i("SmdtManager", "setNetworkDebug: " + enable);
        try {
            mService.setNetworkDebug(enable);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in setNetworkDebug", e);
        }
    }

    public void setGestureBar(boolean show) {
        Log.i("SmdtManager", "setGestureBar, enable:" + show);

        try {
            this.mService.setGestureBar(show);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in setGestureBar", e);
        }

    }

    /**
     * RK3288_5 reads gestures_statusbar and other boards gestures_call_systemui; only a stored 1
     * gives true, and a missing setting counts as 0.
     */
    public boolean getGestureBar() {
        return PLATFORM == SmdtManager.Platform.RK3288_5 ? 1 == Settings.System.getInt(this.mContext.getContentResolver(), "gestures_statusbar", 0) : 1 == Settings.System.getInt(this.mContext.getContentResolver(), "gestures_call_systemui", 0);
    }

    public void setNtpServer(String server) {
        Log.i("SmdtManager", "setNtpServer, server:" + server);
        // A null or empty server is dropped without a call or a log beyond the request line.
        if (server != null && !"".equals(server)) {
            try {
                this.mService.setNtpServer(server);
            } catch (RemoteException e) {
                Log.e("SmdtManager", "RemoteException in setNtpServer", e);
            }

        }
    }

    /**
     * Returns null when the binder call fails.
     */
    public String getNtpServer() {
        try {
            String server = this.mService.getNtpServer();
            return server;
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in getNtpServer", e);
            return null;
        }
    }

    public void setKeyReject(boolean show) {
        Log.i("SmdtManager", "setKeyReject, reject:" + show);
        try {
            mService.setKeyReject(show);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in setKeyReject", e);
        }

    }

    public void setTouchReject(boolean show) {
        Log.i("SmdtManager", "setTouchReject, reject:" + show);

        try {
            this.mService.setTouchReject(show);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in setTouchReject", e);
        }

    }

    public void hideSoftKeyboard(boolean show) {
        Log.i("SmdtManager", "hideSoftKeyboard, reject:" + show);

        try {
            this.mService.hideSoftKeyboard(show);
        } catch (RemoteException e) {
            Log.e("SmdtManager", "RemoteException in hideSoftKeyboard", e);
        }

    }

    /**
     * The service is told the installer package is com.android.test on every call; results come
     * back through the observer, not a return value.
     */
    public void installApp(String apkPath, InstallCallback observer) {
        Log.i("SmdtManager", "installApp, apkPath:" + apkPath);

        try {
            this.mService.installApp(apkPath, observer, "com.android.test");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * The outcome arrives through the observer; a RemoteException is only printed.
     */
    public void uninstallApp(String pkg, DeleteCallback observer) {
        Log.i("SmdtManager", "uninstallApp, packageName:" + pkg);

        try {
            this.mService.uninstallApp(pkg, observer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public void setAllowinstall(boolean enable) {
        Log.i("SmdtManager", "setAllowinstall, allowed:" + enable);
        try {
            this.mService.setAllowinstall(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * A RemoteException reads as allowed (true), and isAllowUninstall below does the same.
     */
    public boolean isAllowinstall() {
        try {
            return this.mService.isAllowinstall();
        } catch (RemoteException e) {
            e.printStackTrace();
            return true;
        }
    }

    public void setAllowUninstall(boolean enable) {
        Log.i("SmdtManager", "setAllowUninstall, allowed:" + enable);
        try {
            this.mService.setAllowUninstall(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public boolean isAllowUninstall() {
        try {
            return this.mService.isAllowUninstall();
        } catch (RemoteException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * A null or empty package name is logged and never reaches the service.
     */
    public void addInstallWhiteList(String pkg) {
        Log.i("SmdtManager", "addInstallWhiteList, packageName:" + pkg);
        if (pkg != null && !"".equals(pkg)) {
            try {
                this.mService.addInstallWhiteList(pkg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.i("SmdtManager", "addInstallWhiteList, packageName: can\'t be null ");
        }
    }

    /**
     * The service returns the list as one '@'-separated string, so "a@b" gives [a, b]. A null or
     * empty string gives null, while a RemoteException gives an empty list.
     */
    public List<String> getInstallWhiteList() {
        ArrayList pkglist = new ArrayList();

        try {
            String whiteList = this.mService.getInstallWhiteList();
            if (whiteList != null && !"".equals(whiteList)) {
                String[] strings = whiteList.split("@");

                for (int i = 0; i < strings.length; ++i) {
                    pkglist.add(strings[i]);
                }
            } else {
                Log.i("SmdtManager", "getInstallWhiteList null ");
                return null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return pkglist;
    }

    public String getCpuFreq() {
        try {
            String freq = this.mService.getCpuFreq();
            return freq;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0.0 when the binder call fails, the same as an idle reading.
     */
    public double getSystemCpuUsed() {
        try {
            double used = this.mService.getSystemCpuUsed();
            return used;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0.0D;
        }
    }

    /**
     * Catches every Exception, so a null mService also gives null here.
     */
    public String getSystemAvailableMemory() {
        try {
            String avail = this.mService.getSystemAvailableMemory();
            return avail;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0.0 for any Exception, including a null mService.
     */
    public double getAppMemory(int pid) {
        try {
            double mem = this.mService.getAppMemory(pid);
            return mem;
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0D;
        }
    }

    /**
     * The listener is handed to the service; any Exception is printed and not reported to the
     * caller.
     */
    public void setOnKeyListener(OnClickListener listener) {
        try {
            this.mService.setOnKeyListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Native entry points; the library that implements them must be loaded in the process before
     * one is called, or the JVM throws UnsatisfiedLinkError. That includes readMipiEdpBlParam, run
     * by every constructor.
     */
    private static native int poweron(char hour, char minute, char enable);

    private static native int poweronoff(char offHour, char offMinute, char onHour, char onMinute, char enable);

    private static native int mcusetcmd(char cmd, char led, int type);

    private static native int getfwver(int cmd);

    private static native int open();

    private static native int write(int model, byte[] data);

    private static native String read(int model, int addr);

    private static native long lseek(int model, long addr, int mode);

    private static native void exit(int model);

    private static native int ioctlR();

    private static native int ioctlW(int value);

    private static native int ioctlDIR(int dir);

    private static native int sendcard(String high, String low, char type);

    public static native int watchDogEnable(char enable);

    public static native int watchDogFeed();

    public static native int setControl(int id, int value);

    public static native int getControl(int id);

    public static native int setUSBPower(int cmd, int id, int enable);

    /**
     * Receives the base year as an offset from 1970, the base month, and each minute count split
     * into three decimal groups, as built by smdtSetutcPowerOnOff.
     */
    public static native int utcpoweronoff(int baseYear, int baseMonth, int offHigh, int offMid, int offLow, int onHigh, int onMid, int onLow, int enable);

    public static native int setGpioDirection(int gpioNumber, int direction, int value);

    public static native int getGpioDirection(int gpioNumber);

    public static native int setGpioValue(int gpioNumber, int value);

    public static native int setGpioValue_3399(int gpioNumber, int value);

    public static native int readGpioValue_3399(int gpioNumber);

    public static native int readGpioValue(int gpioNumber);

    public static native int getRelayIoMode();

    public static native int getRelayIoValue();

    public static native int setRelayIoMode(int mode, int value);

    public static native int setRelayIoValue(int value);

    private static native byte[] readWiegandData();

    private static native int releaseWiegandRead();

    private static native int nativeWriteDataToMmcBoot(byte[] data, int length, int offset);

    private static native byte[] nativeReadDataFromMmcBoot(int length, int offset);

    public static native int setEDPBackLightStatus(int status);

    public static native int getEDPBackLightStatus();

    public static native int setBackLight(int status);

    public static native int getLcdLight();

    public static native int setXrm117xGpioDirection(int gpioNumber, int direction, int value);

    public static native int getXrm117xGpioDirection(int gpioNumber);

    public static native int setXrm117xGpioValue(int gpioNumber, int value);

    public static native int getXrm117xGpioValue(int gpioNumber);

    public static native int getHdmiinDDCPowerStatus();

    private static native byte[] readMipiEdpBlParam();

    private static native int setpwmreg(int rate, char ratio);

    private static native String version();

    private static native int getpwmrate();

    private static native int getpwmratio();

    public static native int micArrayAudioNativeInit();

    public static native int micArrayAudioNativeOpen(int deviceId);

    public static native int micArrayAudioNativeSetParams(int channels, int rate, int bufferSize, int mode, int pcmFormat);

    public static native int micArrayAudioNativeReadByte(byte[] buffer, int size);

    public static native int micArrayAudioNativeReadShort(short[] buffer, int size);

    public static native int micArrayAudioNativeReadInt(int[] buffer, int size);

    public static native int micArrayAudioNativeGetBufferSize();

    public static native int micArrayAudioNativeGetVersion();

    public static native int micArrayAudioNativeClose();

    public static native int setMicArrayLedLevel(int led, int level);

    public static native int getMicArrayLedLevel(int led);

    public static native int writeEeprom(int deviceId, int areaId, int startAddr, int size, byte[] data);

    public static native int writeEepromExt(int deviceId, int areaId, int startAddr, int size, byte[] data);

    public static native int writeEeprom_3399(int deviceId, int areaId, int startAddr, int size, byte[] data);

    public static native byte[] readEeprom(int deviceId, int areaId, int startAddr, int size);

    public static native byte[] readEepromExt(int deviceId, int areaId, int startAddr, int size);

    public static native byte[] readEeprom_3399(int deviceId, int areaId, int startAddr, int size);

    public static native int setDispParams(byte[] key, byte[] value);

    public static native byte[] getDispParams(byte[] key, int length);

    static {
        // Only a board property of exactly rk3288 selects an RK3288 value, split by whether the
        // Android release starts with 7; every other board, including one with the property unset,
        // is treated as RK3399.
        PLATFORM = "rk3288".equals(SystemProperties.get("ro.board.platform"))?(Build.VERSION.RELEASE.startsWith("7") ? Platform.RK3288_7 : Platform.RK3288_5) : Platform.RK3399;
    }

    public static enum Platform {
        RK3288_5,
        RK3288_7,
        RK3399
    }

    /**
     * Abstract binder stubs so apps can pass callbacks to installApp, uninstallApp and
     * setOnKeyListener; subclasses implement the methods of the generated interfaces.
     */
    public abstract static class InstallCallback extends IAppInstallObserver.Stub {
    }

    public abstract static class DeleteCallback extends IAppDeleteObserver.Stub {
    }

    public abstract static class OnClickListener extends IOnclickListener.Stub {
    }

    /**
     * Wraps the static mic-array native calls as an object: the constructor runs the native init,
     * open applies parameters and then opens the device, reads fill caller buffers, and release
     * closes it. Only mParams belongs to the instance; everything else lives behind the static
     * native calls.
     */
    public static class MicArrayAudioReader {
        Params mParams = null;

        public MicArrayAudioReader() {
            this.mParams = new Params();
            SmdtManager.micArrayAudioNativeInit();
        }

        /**
         * Parameters are sent before the device is opened; a non-zero native result throws
         * RuntimeException, so any value returned is 0.
         */
        public int open(int device_id, Params params) throws RuntimeException {
            this.setParams(params);
            int ret = SmdtManager.micArrayAudioNativeOpen(device_id);
            if (ret != 0) {
                throw new RuntimeException("Unable to open MicArray devicec " + device_id);
            } else {
                return 0;
            }
        }

        /**
         * The buffer and the Bytes count pass unchanged to the native reader, and its result is
         * returned.
         */
        public int read(byte[] uint8_buff, int Bytes) {
            return SmdtManager.micArrayAudioNativeReadByte(uint8_buff, Bytes);
        }

        public int read(short[] int16_buff, int Bytes) {
            return SmdtManager.micArrayAudioNativeReadShort(int16_buff, Bytes);
        }

        public int read(int[] int32_buff, int Bytes) {
            return SmdtManager.micArrayAudioNativeReadInt(int32_buff, Bytes);
        }

        public int getBufferSizeInByte() {
            return SmdtManager.micArrayAudioNativeGetBufferSize();
        }

        /**
         * Converts the byte size: 4096 bytes are 2048 shorts or 1024 ints.
         */
        public int getBufferSizeInShort() {
            return SmdtManager.micArrayAudioNativeGetBufferSize() / 2;
        }

        public int getBufferSizeInInt() {
            return SmdtManager.micArrayAudioNativeGetBufferSize() / 4;
        }

        public int getVersion() {
            return SmdtManager.micArrayAudioNativeGetVersion();
        }

        public int release() {
            return SmdtManager.micArrayAudioNativeClose();
        }

        /**
         * The native buffer size is period_size times period_count, 2048 with the defaults, and
         * the mode is always 4; the native result is discarded.
         */
        public void setParams(Params newParams) {
            this.mParams = newParams;
            int buffer_size = newParams.period_size * newParams.period_count;
            SmdtManager.micArrayAudioNativeSetParams(newParams.channels, newParams.rate, buffer_size, 4, newParams.pcmformat);
        }

        public Params getParams() {
            return this.mParams;
        }

        /**
         * Only calls the superclass, so the native device stays open until release is called.
         */
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        /**
         * Defaults are 2 channels at 44100 Hz with two periods of 1024 and 16-bit little-endian
         * samples; pcmformat takes one of the PCM_FORMAT codes and goes to the native layer
         * unchanged.
         */
        public static class Params {
            public static int PCM_FORMAT_INVALID = -1;
            public static int PCM_FORMAT_S32_LE = 1;
            public static int PCM_FORMAT_S8 = 2;
            public static int PCM_FORMAT_S24_3LE = 4;
            public static int PCM_FORMAT_S16_LE = 0;
            public static int PCM_FORMAT_S24_LE = 3;
            public int channels;
            public int rate;
            public int period_size;
            public int period_count;
            public int pcmformat;

            public Params() {
                this.channels = 2;
                this.rate = 44100;
                this.period_size = 1024;
                this.period_count = 2;
                this.pcmformat = PCM_FORMAT_S16_LE;
            }

            public Params(int v_channels, int v_rate, int v_period_size, int v_period_count, int v_pcmformat) {
                this.channels = v_channels;
                this.rate = v_rate;
                this.period_size = v_period_size;
                this.period_count = v_period_count;
                this.pcmformat = v_pcmformat;
            }
        }
    }

    /**
     * Both version strings are fixed in this class; neither asks the service or native code.
     */
    public String getApiplatformVersion() {
        return "2.0.0(2019070412)";
    }

    public String smdtGetAPIVersion() {
        return "API-V2.0.1-20191218";
    }
}
