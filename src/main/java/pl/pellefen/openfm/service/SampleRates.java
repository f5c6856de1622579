/*
 * Index 0 gives 96000 Hz and index 12 gives 7350; indexes 13 to 15 fall outside the array.
 */
package pl.pellefen.openfm.service;

/**
 * The ADTS sampling-frequency table: a header's 4-bit index picks the rate in Hz.
 */
public final class SampleRates {
    public static final int[] rates = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };
}
