package com.lxProLib;

/**
 * Stand-in for the vendor's second player type (com.lxProLib.lgAVPlayer): only its state enum
 * and callback interface are used; nothing in the app creates one.
 */
public class lgAVPlayer {
    public enum Ste {Nil, Error, Open, Start, Pause, Stop}

    public interface AVPlayerInterface {
        void lgAVPlayerSateCallback(lgAVPlayer player, Ste state);

        void lgAVPlayerStreamCallback(lgAVPlayer player, long timestamp, byte[] data, int streamType, int offset, int length);

        void lgAVPlayerTailDataCbk(lgAVPlayer player, byte[] data);
    }
}
