package com.talratix.support.voice;

import com.talratix.support.voice.ISpeechState;

/** The speech synthesiser: says text under an id and tells each registered callback how it goes. */
interface ISpeech {
    void registerCallback(ISpeechState callback);
    void unregisterCallback(ISpeechState callback);
    void startSpeech(int id, String text, boolean blocked);
    void stopSpeech(int id);
}
