/*
 * Keeps a lock-guarded list of cameras and reports changes to a CameraStateCallback. The list is
 * filled at init from the legacy Camera API or from Camera2, and, when USB support is on, grows
 * and shrinks as a USBMonitor reports matching devices attached or detached. Opening a USB camera
 * takes two steps: connect stores a copy as pendingCamera and asks for USB permission, and
 * onConnect later takes that entry, attaches the device and control block, and reports it opened.
 * init must run before connect, and release stops USB monitoring, drops the callback and clears
 * the list. Static helpers build pool keys, create and remove frame byte pools, and look up a
 * camera's facing.
 */
package com.wh2007.hardware.impl;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import app.core.SdkContext;
import app.net.util.KeyPacker;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;
import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.hardware.inter.CameraStateCallback;
import com.wh2007.include.WHVideoSize;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class UsbCameraManager implements USBMonitor.OnDeviceConnectListener {

    /**
     * Process-wide flag that only setInitialized sets; init reads it through the
     * class-synchronized getter to decide whether USB monitoring is enabled.
     */
    private static boolean sInitialized = false;

    private boolean usbEnabled = true;

    private USBMonitor usbMonitor = null;
    private DeviceFilter deviceFilter = null;

    /**
     * Guarded by cameraLock. Entries are matched by camera id plus type, not facing, so a USB
     * device (type 1) and a built-in camera (type 0) with the same numeric id stay separate
     * entries.
     */
    private ArrayList<CameraInfo> cameraList = new ArrayList<>();
    /**
     * Written by connect and consumed by onConnect under cameraLock; it holds a single request, so
     * a second connect before the permission answer replaces the first.
     */
    private CameraInfo pendingCamera = null;

    private CameraStateCallback callback = null;
    private ReentrantLock callbackLock = new ReentrantLock();
    private ReentrantLock cameraLock = new ReentrantLock();

    /**
     * Folds id and type into one number before packing: id 12 with type 1 gives 121, and id 3 with
     * type 0 gives 30.
     */
    static long buildPoolKey(int id, int type) {
        return KeyPacker.packKey(id * 10 + type, (byte) 1, (byte) 0);
    }

    static String buildPoolKeySuffix(int id, int type) {
        // Yields the same digits as the numeric form above as text, so id 12 with type 1 gives
        // "121".
        return id + "" + type;
    }

    /**
     * Built-in cameras get type 0 and facing 0 for front, 1 for back, 2 for anything else. Entries
     * are appended without clearing or a duplicate check, so calling this twice lists each camera
     * twice. It returns 0 whenever it returns.
     */
    private int loadLegacyCameras() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int number = Camera.getNumberOfCameras();
        for (int i = 0; i < number; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            CameraInfo back;
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                back = CameraInfo.create(i, 0, 0);
            } else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                back = CameraInfo.create(i, 0, 1);
            } else {
                back = CameraInfo.create(i, 0, 2);
            }
            cameraList.add(back);
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int loadCamera2Cameras(final Context context) {
        // Camera2 ids are strings and are parsed as ints; a non-numeric id ends the whole scan
        // with -4516, and entries added before it stay in the list. Cameras that report no
        // LENS_FACING are skipped. cameraLock is reentrant, so taking it again while init holds it
        // does not block.
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return -4435;
        }
        cameraLock.lock();
        try {
            for (String name : manager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(name);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null) {
                    continue;
                }
                CameraInfo.Builder builder = new CameraInfo.Builder();
                builder.setCameraID(Integer.parseInt(name));
                builder.setCameraType(0);

                CameraInfo cameraInfo = builder.getCameraInfo();

                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraInfo.setFacing(0);
                } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraInfo.setFacing(1);
                } else {
                    cameraInfo.setFacing(2);
                }

                cameraList.add(cameraInfo);
            }
        } catch (CameraAccessException | NumberFormatException e) {
            e.printStackTrace();
            return -4516;
        } finally {
            cameraLock.unlock();
        }
        return 0;
    }

    static boolean checkCameraPermission() {
        // Runtime camera permission only exists from Android M, so older versions report it as
        // granted.
        if (!DeviceUtil.isAndroidM()) {
            return true;
        }
        return PermissionUtil.hasPermission(SdkContext.getContext(), Manifest.permission.CAMERA);
    }

    /**
     * 初始化
     * @param callback callback
     * @return result
     */
    int init(CameraStateCallback callback, boolean useCamera2) {

        // A null callback is rejected before any state changes; every later event path depends on
        // a callback being present.
        if (callback == null) {
            return -5536;
        }
        setCallback(callback);
        // USB monitoring is used only once setInitialized has been called and
        // SdkContext.isSyncReady() is false.
        usbEnabled = !SdkContext.isSyncReady() && isInitialized();
        Context context = SdkContext.getContext();
        if (usbEnabled) {
            List<DeviceFilter> filters = DeviceFilter.getDeviceFilters(context, "assets/device_filter.xml");
            // Only the first filter from the asset file is used; if the file yields none,
            // deviceFilter stays null and onAttach and onDetach ignore every device.
            if (filters.size() > 0) {
                deviceFilter = filters.get(0);
            }
            usbMonitor = new USBMonitor(context, this);
            usbMonitor.register();
        }
        cameraLock.lock();
        try {
            // The chosen loader's result is init's return value, 0 on success.
            return useCamera2 ? loadCamera2Cameras(context) : loadLegacyCameras();
        } finally {
            cameraLock.unlock();
        }
    }

    /**
     * 释放资源
     */
    void release() {
        // USB events are stopped first; the callback is then cleared so any late event finds null
        // and returns, and the list is emptied last.
        if (usbEnabled && null != usbMonitor) {
            if (usbMonitor.isRegistered()) {
                usbMonitor.unregister();
            }
            usbMonitor.destroy();
        }
        callbackLock.lock();
        try {
            callback = null;
        } finally {
            callbackLock.unlock();
        }
        cameraLock.lock();
        try {
            cameraList.clear();
        } finally {
            cameraLock.unlock();
        }
    }

    @Override
    public void onAttach(final UsbDevice device) {
        // A device counts only when a filter exists, matches it and is not an exclude filter. USB
        // cameras use the device id as camera id, type 1 and facing 3.
        if (null == deviceFilter) {
            return;
        }
        if (deviceFilter.matches(device) && !deviceFilter.isExclude) {
            CameraInfo cameraInfo = CameraInfo.create(device.getDeviceId(), 1, 3);
            cameraInfo.setUsbDevice(device);
            addCamera(cameraInfo);
        }
    }

    @Override
    public void onDetach(final UsbDevice device) {
        if (null == deviceFilter) {
            return;
        }
        if (deviceFilter.matches(device) && !deviceFilter.isExclude) {
            removeCamera(CameraInfo.create(device.getDeviceId(), 1, 3));
        }
    }

    @Override
    public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {

        // Runs after USB permission is granted for a device requested in connect.
        CameraStateCallback stateCallback = getCallback();
        if (stateCallback == null) {
            return;
        }

        CameraInfo pending;
        // The pending entry is taken and cleared under the lock, so one grant consumes one
        // request.
        cameraLock.lock();
        try {
            pending = pendingCamera;
            pendingCamera = null;
        } finally {
            cameraLock.unlock();
        }
        // A grant with no pending request is reported as error -4432 for that device.
        if (null == pending) {
            stateCallback.onCameraError((short) -4432, CameraInfo.create(device.getDeviceId(), 1, 3));
            return;
        }

        pending.setUsbDevice(device);
        pending.setUsbControlBlock(ctrlBlock);
        stateCallback.onCameraOpened((short) 0, pending);
    }

    @Override
    public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
    }

    @Override
    public void onCancel(final UsbDevice device) {
        CameraStateCallback stateCallback = getCallback();
        if (stateCallback == null) {
            return;
        }
        // A refused permission is reported as -4432; pendingCamera is not cleared here.
        stateCallback.onCameraError((short) -4432, CameraInfo.create(device.getDeviceId(), 1, 3));
    }

    /**
     * get cameras
     * @return CameraInfo Array List
     */
    ArrayList<CameraInfo> getCameras() {

        // Returns fresh entries carrying only id, type and facing, so callers cannot change the
        // list or reach the stored USB device.
        ArrayList<CameraInfo> cameraArray = new ArrayList<>();
        cameraLock.lock();
        try {
            for (int i = 0; i < cameraList.size(); i++) {
                CameraInfo info = cameraList.get(i);
                if (null != info) {
                    cameraArray.add(CameraInfo.create(info.getCameraID(), info.getCameraType(), info.getFacing()));
                }
            }
        } finally {
            cameraLock.unlock();
        }
        return cameraArray;
    }

    /**
     * connect a camera
     * @param cameraInfo camera info
     * @return result
     */
    int connect(CameraInfo cameraInfo) {
        CameraStateCallback stateCallback = getCallback();
        if (stateCallback == null) {
            return -5536;
        }
        // Only USB cameras (type 1) can be connected. Types 0 and 2, and any other type, report
        // -4434. A camera missing from the list reports -4433 and then returns -5536 at the end.
        cameraLock.lock();
        try {
            int index = indexOfCamera(cameraInfo);
            if (-1 == index) {
                stateCallback.onCameraError((short) -4433, cameraInfo);
            } else {
                switch (cameraInfo.getCameraType()) {
                    case 0: {
                        WHLog.logic("cameraUtil", "can not connect to a local camera !!!");
                        stateCallback.onCameraError((short) -4434, cameraInfo);
                        return -4434;
                    }
                    case 1: {
                        // The device comes from the list entry, because callers pass copies from
                        // getCameras that do not carry it.
                        UsbDevice device = cameraList.get(index).getUsbDevice();
                        if (null != usbMonitor) {
                            // A copy of the caller's entry is stored, so later changes by the
                            // caller do not reach onConnect.
                            pendingCamera = new CameraInfo();
                            pendingCamera.copyFrom(cameraInfo);
                            usbMonitor.requestPermission(device);
                        } else {
                            WHLog.logic("cameraUtil", "USBMonitor not init !!!");
                            stateCallback.onCameraError((short) -5536, cameraInfo);
                            return -5536;
                        }
                        return 0;
                    }
                    case 2: {
                        WHLog.logic("cameraUtil", "can not connect to a net camera !!!");
                        stateCallback.onCameraError((short) -4434, cameraInfo);
                        return -4434;
                    }
                    default: { //unknown camera
                        stateCallback.onCameraError((short) -4434, cameraInfo);
                        return -4434;
                    }
                }
            }
        } finally {
            cameraLock.unlock();
        }
        return -5536;
    }

    /**
     * Duplicates, judged by id and type, are not added again, but the attach is still reported.
     * The callback runs after cameraLock is released.
     */
    private void addCamera(final CameraInfo cameraInfo) {

        cameraLock.lock();
        try {
            if (-1 == indexOfCamera(cameraInfo)) {
                cameraList.add(cameraInfo);
            }
        } finally {
            cameraLock.unlock();
        }

        CameraStateCallback stateCallback = getCallback();
        if (stateCallback == null) {
            return;
        }
        stateCallback.onCameraAttached((short) 0, CameraInfo.create(cameraInfo.getCameraID(), cameraInfo.getCameraType(), cameraInfo.getFacing()));
    }

    private void removeCamera(final CameraInfo cameraInfo) {

        cameraLock.lock();
        try {
            int index = indexOfCamera(cameraInfo);
            if (-1 != index) {
                cameraList.remove(index);
            }
        } finally {
            cameraLock.unlock();
        }

        CameraStateCallback stateCallback = getCallback();
        if (stateCallback == null) {
            return;
        }
        stateCallback.onCameraDetached((short) 0, CameraInfo.create(cameraInfo.getCameraID(), cameraInfo.getCameraType(), cameraInfo.getFacing()));
    }

    /**
     * Linear search by id and type that returns the first match or -1. Callers hold cameraLock
     * while calling it.
     */
    private int indexOfCamera(final CameraInfo cameraInfo) {
        int index = -1;
        for (int i = 0; i < cameraList.size(); i++) {
            CameraInfo info = cameraList.get(i);
            if (info.getCameraID() == cameraInfo.getCameraID() && info.getCameraType() == cameraInfo.getCameraType()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Each pool holds two buffers of width*height*3/2 bytes, for example 460800 bytes for 640x480.
     * A pool is created only if the key is absent, so reopening with the same key reuses it.
     */
    static void createPool(final String key, final int videoSize) {
        ByteArrayPoolManager poolManager = ByteArrayPoolManager.getInstance();
        if (!poolManager.hasPool(key)) {
            WHVideoSize videoSizeObj = new WHVideoSize(videoSize);
            poolManager.addFixedPool(key, 2, videoSizeObj.width * videoSizeObj.height * 3 / 2, true);
        }
    }

    static void destroyPool(final String key) {
        ByteArrayPoolManager.getInstance().removePool(key);
    }

    static int getFacingType(final int cameraID) {

        // Uses the legacy API and the same 0/1/2 facing codes as loadLegacyCameras; an id outside
        // 0..count-1 gives -1.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int number = Camera.getNumberOfCameras();
        if (cameraID < number && cameraID >= 0) {
            Camera.getCameraInfo(cameraID, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return 0;
            } else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return 1;
            }
            return 2;
        }
        return -1;
    }

    /**
     * Camera2 counterpart of getFacingType; it gives -1 when there is no camera service, no
     * LENS_FACING value or a CameraAccessException.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static int getFacingOf(final int cameraID) {

        Context context = SdkContext.getContext();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return -1;
        }

        try {
            CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(String.valueOf(cameraID));
            Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing == null) {
                return -1;
            }

            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                return 0;
            } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                return 1;
            } else {
                return 2;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Both accessors are synchronized on the class, so init sees a flag set from another thread.
     */
    private static synchronized boolean isInitialized() {
        return sInitialized;
    }

    static synchronized void setInitialized() {
        sInitialized = true;
    }

    /**
     * Callers copy the result into a local and null-check it, because release can clear the field
     * at any time from another thread.
     */
    public CameraStateCallback getCallback() {
        callbackLock.lock();
        try {
            return callback;
        } finally {
            callbackLock.unlock();
        }
    }

    public void setCallback(CameraStateCallback stateCallback) {
        callbackLock.lock();
        try {
            callback = stateCallback;
        } finally {
            callbackLock.unlock();
        }
    }
}
