package com.baidu.carlifevehicle.audioplayer.audiotrackmanager;

public class AudioTrackManagerDualNormal {

    /** The media/TTS coexistence setting: the position chosen in the settings form. */
    public static int MEDIATTSSET = 0;
}
