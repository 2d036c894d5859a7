package com.fentavo.zjsxwremotevideo.utils;

import android.Manifest;

/**
 * The permission groups the screens ask for through XXPermissions.
 */
public class AuthorizationUtils {

    /** Asked at login: camera, microphone, phone state and storage. */
    public static final String[] NecessaryPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Taking and storing photos. */
    public static final String[] PicturePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Microphone for the video visit. */
    public static final String[] AudioPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    /** Everything the detainee terminal needs. */
    public static final String[] allpermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
