package com.talratix.support.voice;

parcelable RecognizeError;
