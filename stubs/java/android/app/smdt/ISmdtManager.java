package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Stand-in for the SMDT board ROM's AIDL interface of the "smdt" system service, with only the
 * members SmdtManager calls. Stub.asInterface hands back a service living in this process (as a
 * test registers one with ServiceManager); there is no remote proxy, so a remote binder gives null
 * and SmdtManager.create(...) then returns null as on a device without the service.
 */
public interface ISmdtManager extends IInterface {

    abstract class Stub extends Binder implements ISmdtManager {
        private static final String DESCRIPTOR = "android.app.smdt.ISmdtManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmdtManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISmdtManager ? (ISmdtManager) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void unmountVolume(String path, boolean force, boolean removeEncrypt) throws RemoteException;

    void shutdown() throws RemoteException;

    String getMCUVersion() throws RemoteException;

    void smdtSilentInstall(String path) throws RemoteException;

    String getUartPath(String port) throws RemoteException;

    String getRunningMemory() throws RemoteException;

    String getInternalStorageMemory() throws RemoteException;

    String smdtGetSDcardPath() throws RemoteException;

    String getFormattedKernelVersion() throws RemoteException;

    void reboot(String reason) throws RemoteException;

    int setUSBEnable(int values) throws RemoteException;

    int setUsbMode(int usb, int mode) throws RemoteException;

    void setVolumeStates(int state) throws RemoteException;

    void setPowerOffOnAlarm(String powerOff, String powerOn) throws RemoteException;

    void smdtSetPowerOffOnAlarm(String offDate, String onDate, String status) throws RemoteException;

    void setEthIPAddress(String ipAddr, String mask, String gw, String dns) throws RemoteException;

    void execSuCmd(String cmd) throws RemoteException;

    String getAndroidBoardType() throws RemoteException;

    void setRotation(String rotation) throws RemoteException;

    String getCurrentNetType() throws RemoteException;

    String[] getSerialPorts() throws RemoteException;

    ParcelFileDescriptor openSerialPort(String name) throws RemoteException;

    boolean setTimeFromNetwork(boolean status) throws RemoteException;

    void setBrightness(int value) throws RemoteException;

    int setTime(int year, int month, int day, int hour, int minute) throws RemoteException;

    int smdtSetStatusBar(boolean show) throws RemoteException;

    String[] smdtGetCameraVidPid(int cameraId) throws RemoteException;

    void smdtInstallPackage(String path) throws RemoteException;

    void smdtRebootRecovery() throws RemoteException;

    String smdtGetEthIPAddress() throws RemoteException;

    void smdtSetEthernetState(boolean enable) throws RemoteException;

    boolean smdtGetEthernetState() throws RemoteException;

    void setUSBDebug(boolean enable) throws RemoteException;

    void setNetworkDebug(boolean enable) throws RemoteException;

    void setGestureBar(boolean show) throws RemoteException;

    void setNtpServer(String server) throws RemoteException;

    String getNtpServer() throws RemoteException;

    void setKeyReject(boolean reject) throws RemoteException;

    void setTouchReject(boolean reject) throws RemoteException;

    void hideSoftKeyboard(boolean hide) throws RemoteException;

    void installApp(String apkPath, IAppInstallObserver observer, String installer) throws RemoteException;

    void uninstallApp(String pkg, IAppDeleteObserver observer) throws RemoteException;

    void setAllowinstall(boolean enable) throws RemoteException;

    boolean isAllowinstall() throws RemoteException;

    void setAllowUninstall(boolean enable) throws RemoteException;

    boolean isAllowUninstall() throws RemoteException;

    void addInstallWhiteList(String pkg) throws RemoteException;

    /** The white list as one '@'-separated string. */
    String getInstallWhiteList() throws RemoteException;

    String getCpuFreq() throws RemoteException;

    double getSystemCpuUsed() throws RemoteException;

    String getSystemAvailableMemory() throws RemoteException;

    double getAppMemory(int pid) throws RemoteException;

    void setOnKeyListener(IOnclickListener listener) throws RemoteException;
}
