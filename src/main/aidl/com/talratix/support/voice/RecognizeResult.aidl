package com.talratix.support.voice;

parcelable RecognizeResult;
