/*
 * Integer codes naming each adjustable audio setting: microphone volume, output volume, mute state
 * for input and both output paths, and microphone boost; -1 marks an unknown type.
 */
package com.wh2007.expose.constant;

public interface WHAudioType {
    int AudioTypeUnknown            = -1;
    int AudioTypeVolIn                = 0;        //麦克风音量大小
    int AudioTypeVolOutWave            = 1;        //输出声音音量大小     (Wave)
    int AudioTypeVolOutMaster        = 2;        //输出声音音量大小(Master)
    int AudioTypeVolInIsMute        = 3;        //输入声音静音
    int AudioTypeVolOutWaveIsMute    = 4;        //输出声音静音(Wave)
    int AudioTypeVolOutMasterIsMute    = 5;        //输出声音静音(Master)
    int AudioTypeVolInBoost            = 6;        //麦克风增强
}
