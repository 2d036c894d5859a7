package com.wh2007.expose.constant;

/**
 * Mode, Likelihood and Level codes are three separate sets whose values overlap, so compare a
 * value only within its own set.
 */
public interface WHAECM {
    int ModeQuietEarpieceOrHeadset	= 0;	//VOIP优化模式，免提Set to the mode that is best suited for a quiet earpiece or headset.
    int ModeEarpiece				= 1;	//VOIP优化模式，耳机模式Set to the mode that is best suited for use when holding the device during a call.
    int ModeLoudEarpiece			= 2;	//VOIP优化模式，耳机大模式Set to the mode that is best suited for talking loudly into an earpiece. For example, some phones have the concept of a loud talking mode which is used for more spirited conversations.
    int ModeSpeakerphone			= 3;	//VOIP优化模式，面对面模式Set to the mode that is best suited for using the speakerphone feature on the device.
    int ModeLoudSpeakerphone        = 4;    //VOIP优化模式，屏内高音模式

    /**
     * Likelihood codes rise with reverberation, from 0 for the lowest to 3 for the highest.
     */
    int LikelihoodHigh          	= 3;    //混响: 高
    int LikelihoodModerate          = 2;    //混响：中
    int LikelihoodLow           	= 1;    //混响：低
    int LikelihoodVeryLow       	= 0;    //混响：极低

    /**
     * The Level codes are 0, 1, 3 and 4. No Level constant uses 2.
     */
    int LevelHigh					= 3;
    int LevelVeryHigh				= 4;
    int LevelModerate				= 1;
    int LevelLow					= 0;
}
