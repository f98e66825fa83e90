package com.talratix.support.voice;

import com.talratix.support.voice.IRecognizerSpeechState;

/** The speech recogniser: tells each registered callback what it hears. */
interface IRecognizer {
    void registerCallback(IRecognizerSpeechState callback);
    void unregisterCallback(IRecognizerSpeechState callback);
}
