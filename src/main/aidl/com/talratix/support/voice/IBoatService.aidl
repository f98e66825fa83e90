package com.talratix.support.voice;

import com.talratix.support.voice.IRecognizer;
import com.talratix.support.voice.ISpeech;

/** The robot's voice service: its speech recogniser and its speech synthesiser. */
interface IBoatService {
    IRecognizer getRecognizerManager();
    ISpeech getSpeechManager();
}
