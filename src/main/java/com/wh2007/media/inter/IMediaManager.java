package com.wh2007.media.inter;

import android.graphics.Bitmap;

import com.wh2007.media.videocore.RenderAdapter;

/**
 * Most methods return an int whose values this interface leaves to its implementations.
 */
public interface IMediaManager {
    /**
     *  get Video Status
     * @return
     */
    int getVideoStatus();
    /**
     *  set Video Status
     * @param nStatus
     * @return
     */
    int setVideoStatus(int nStatus);
    /**
     * add Listener
     * @param listener
     */
    void addAudioShowListener(final IAudioShowListener listener);
    /**
     * remove listener
     * @param listener
     */
    void removeAudioShowListener(final IAudioShowListener listener);
    /**
     * update user status
     * @param nUserId
     * @param nAddUser
     * @param nUserType
     * @return
     */
    int updateUserStatus(long nUserId, int nAddUser, int nUserType);
    /**
     * close Audio
     * @return
     */
    int closeAudio();
    /**
     * enable Aec
     * @param aecFilter     aec filter
     * @param merge         merge sound
     * @param agc           automatic gain control
     * @param analogMax     max analog
     * @return
     */
    int enableAec(int aecFilter, int merge, int agc, int analogMax);
    /**
     * disable Aec
     * @return
     */
    int disableAec();
    /**
     * get Aec delay set value
     * @return
     */
    int getAecDelay();
    /**
     * set Aec delay
     * @param aecDelay      aec delay
     * @return
     */
    int setAecDelay(int aecDelay);
    /**
     * is Aec disabled
     * @return
     */
    boolean isAecDisabled();
    /**
     * set audio info
     * @param nAudioChannel
     * @param nAudioSamplerate
     * @return
     */
    int setAudioInfo(int nAudioChannel, int nAudioSamplerate);
    /**
     * get audio info
     * @param nType
     * @return
     */
    int getAudioInfo(int nType);
    /**
     * initial MediaManager
     * @param listener
     */
    int initial(MediaEncoder listener);
    /**
     * uninitial media manager
     */
    void unInitial();
    /**
     * is MediaManager not init
     * @return
     */
    boolean isNotInit();
    /**
     * on send
     * @param cmdId
     * @return
     */
    int onSend(short cmdId);
    /**
     * generate Cover by id
     * @param coverId
     */
    void generateCover(int coverId);
    /**
     * generate Cover by file name
     * @param fileName
     */
    void generateCover(String fileName);
    /**
     * generate Cover by bitmap
     * @param bitmap
     */
    void generateCover(Bitmap bitmap);
    /**
     * generate Cover by file name and rotation
     * @param fileName
     * @param sampleSize
     * @param rotation
     */
    void generateCover(String fileName, int sampleSize, int rotation);
    /**
     * cancel Cover
     */
    void cancelCover();
    /**
     * on handle Local data
     * @param iMediaType
     * @param iChannel
     * @param media
     * @param offset
     * @param length
     * @param nFlag
     * @param bKey
     * @param lTimestamp
     * @return
     */
    int onHandlerLocalData(int iMediaType, int iChannel, byte[] media, int offset, int length, int nFlag, boolean bKey, int lTimestamp);
    /**
     * on notification
     * @param iMediaType
     * @param media
     * @param length
     * @return
     */
    int onNotification(int iMediaType, byte[] media, int length);
    /**
     * restart audio
     * @return
     */
    int restartAudio();

    /**
     * voiceOnly
     * @param voiceOnly
     * @return
     */
    int setVoiceOnly(int voiceOnly);
    /**
     * get RenderAdapter
     * @param userId
     * @param channel
     * @return
     */
    public RenderAdapter getRenderAdapter(long userId, byte channel);
}
