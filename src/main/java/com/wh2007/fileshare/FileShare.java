/*
 * Holds one shared file's owner, identity, sizes and separate upload and download progress, and is
 * Serializable so a whole record can be passed along. Some setters keep flags, sizes and state
 * codes consistent: upload state 3 clears the uploading flag and sets uploadSize to fileSize, and
 * download state 4 resets the download fields. The first constructor derives the upload state from
 * the sizes, while the second takes every field as given.
 */
package com.wh2007.fileshare;

import com.wh2007.fileshare.inter.IFileShareStatus;

import java.io.Serializable;

/**
 * 共享文件类
 */
public class FileShare implements IFileShareStatus, Serializable {
	private long userID = 0;
	private long fileID = 0;
	private String dstName = "";
	private String fileName = "";
	private String dstPath = "";
	private String nickName = "";
	private long fileSize = 0;
	private long uploadSize = 0;
	private long downloadSize = 0;
	private boolean bSelfFile = false;
	/**
	 * Kept separate from uploadState and downloadState; only the constructors and the setters
	 * below that also change a state code or size update them together.
	 */
	private boolean bUploading = false;
	private boolean bDownloading = false;
	/**
	 * Defaults are 3 for upload and 4 for download; the first constructor may change uploadState,
	 * but downloadState keeps its default until a setter or startDownload runs.
	 */
	private int uploadState = 3;
	private int downloadState = 4;

	/**
	 * public constructor
	 */
	public FileShare(long userID, long fileID, String fileName, String nickName, long fileSize,
			long uploadSize, long downloadSize, boolean bSelfFile) {
		super();
		this.userID = userID;
		this.fileID = fileID;
		this.fileName = fileName;
		this.nickName = nickName;
		this.fileSize = fileSize;
		this.uploadSize = uploadSize;
		this.downloadSize = downloadSize;
		this.bSelfFile = bSelfFile;
		// Upload state comes from the sizes: with fileSize 500 and uploadSize 100 the record is
		// uploading in state 1, while uploadSize 500 (or more) gives state 3 and not uploading.
		if (uploadSize < fileSize) {
			bUploading = true;
			uploadState = 1;
		} else {
			bUploading = false;
			uploadState = 3;
		}
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public String getDstName() {
		return dstName;
	}

	public String getDstPath() {
		return dstPath;
	}

	public long getFileID() {
		return fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getNickName() {
		return nickName;
	}

	public long getUploadSize() {
		return uploadSize;
	}

	public int getUploadState() {
		return uploadState;
	}

	public long getUserID() {
		return userID;
	}

	public boolean isDownloading() {
		return bDownloading;
	}

	public boolean isSelfFile() {
		return bSelfFile;
	}

	public boolean isUploading() {
		return bUploading;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
		return;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
		// State 4 resets the download: size 0, empty destination path and name, and the
		// downloading flag cleared.
		if (4 == downloadState) {
			downloadSize = 0;
			dstPath = "";
			dstName = "";
			bDownloading = false;
		}
		return;
	}

	public void setDownloading(boolean bDownloading) {
		this.bDownloading = bDownloading;
		return;
	}

	public void setDstName(String dstName) {
		this.dstName = dstName;
		return;
	}

	public void setDstPath(String dstPath) {
		this.dstPath = dstPath;
		return;
	}

	public void setFileID(long fileId) {
		this.fileID = fileId;
		return;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		return;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
		return;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
		return;
	}

	public void setSelfFile(boolean bSelfFile) {
		this.bSelfFile = bSelfFile;
		return;
	}

	public void setUploadSize(long uploadSize) {
		this.uploadSize = uploadSize;
		// Only an exact match with fileSize finishes the upload; with fileSize 500, passing 500
		// sets state 3, while 499 leaves state and flag unchanged.
		if (uploadSize == fileSize) {
			this.uploadState = 3;
			bUploading = false;
		}
		return;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
		// The reverse link to setUploadSize: state 3 marks the upload finished and sets uploadSize
		// to fileSize.
		if (3 == uploadState) {
			bUploading = false;
			uploadSize = fileSize;
		}
		return;
	}

	public void setUploading(boolean bUploading) {
		this.bUploading = bUploading;
		return;
	}

	public void setUserID(long userId) {
		this.userID = userId;
		return;
	}

	public void startDownload(String dstPath, String dstName) {
		// Starting a download sets state 6 and restarts the count at 0 for the given destination.
		downloadState = 6;
		downloadSize = 0;
		this.dstPath = dstPath;
		this.dstName = dstName;
		bDownloading = true;
		return;
	}

	/**
	 * public constructor
	 */
	public FileShare(long userID, long fileID, String fileName, String dstPath, String dstName,
			String nickName, long fileSize, long uploadSize, long downloadSize, boolean bSelfFile,
			boolean bUploading, boolean bDownloading, int uploadState, int downloadState) {
		// Unlike the first constructor, nothing is derived here; flags and states are stored
		// exactly as passed even if they disagree with the sizes.
		this.userID = userID;
		this.fileID = fileID;
		this.dstPath = dstPath;
		this.dstName = dstName;
		this.fileName = fileName;
		this.nickName = nickName;
		this.fileSize = fileSize;
		this.uploadSize = uploadSize;
		this.downloadSize = downloadSize;
		this.bSelfFile = bSelfFile;
		this.bUploading = bUploading;
		this.bDownloading = bDownloading;
		this.uploadState = uploadState;
		this.downloadState = downloadState;
	}

}
