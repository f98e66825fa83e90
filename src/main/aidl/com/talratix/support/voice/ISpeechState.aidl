package com.talratix.support.voice;

interface ISpeechState {
    void onSpeechStart(int id);
    void onSpeechInterrupt(int id);
    void onSpeechEnd(int id);
}
