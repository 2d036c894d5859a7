/*
 * Integer codes for the transfer kind and for upload and download states. Upload states use 0 to 3
 * and download states use 4 to 8, so the two ranges never overlap.
 */
package com.wh2007.fileshare.inter;

public interface IFileShareStatus {

    public static final int fsType_Upload = 0;
    public static final int fsType_Download = 1;

    public static final int fsStatus_Upload_Invalid = 0;
    public static final int fsStatus_Upload_Start = 1;
    public static final int fsStatus_Upload_Pause = 2;
    public static final int fsStatus_Upload_Finish = 3;
    /**
     * Standby is 4 and Invalid is 5, the reverse of the order they are listed in.
     */
    public static final int fsStatus_Download_Invalid = 5;
    public static final int fsStatus_Download_Standby = 4;
    public static final int fsStatus_Download_Start = 6;
    public static final int fsStatus_Download_Pause = 7;
    public static final int fsStatus_Download_Finish = 8;
}
