package com.lxProLib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for the vendor's native RTSP player (com.lxProLib.lxAVPlayer).
 * It plays the stand-in drone's video feed: it connects to host:port of the rtsp:// URL, sends
 * "PLAY <name>\n" and reads records [u8 kind][u32 BE width][u32 BE height][u32 BE length][bytes]:
 * kind 0 is a JPEG frame (handed on whole: offset 0, its length, stream type 0), kind 1 is the 8-byte tail
 * data (handed to lgAVPlayerTailDataCbk when bIFrameTailData > 0). States go Open, Start, and Stop
 * when the feed ends or StopPlay is called, Error when the feed cannot be opened. States reach
 * lgAVPlayerSateCallback on the main thread, where the app's listeners update their views; frames
 * and tail data come on the player's own thread.
 */
public class lxAVPlayer {
    public enum Ste {Nil, Open, Start, Pause, Stop, Error}

    public interface AVPlayerInterface {
        void lgAVPlayerSateCallback(lxAVPlayer player, Ste state);

        void lgAVPlayerStreamCallback(lxAVPlayer player, long timestamp, byte[] data, int offset, int length, int streamType);

        void lgAVPlayerTailDataCbk(lxAVPlayer player, byte[] data);
    }

    public int bIFrameTailData = 0;
    public AVPlayerInterface Interface = null;
    private volatile Ste state = Ste.Nil;
    private volatile Socket socket = null;

    public lxAVPlayer(Context context) {
    }

    public Ste PlayState() {
        return state;
    }

    public int StartPlay(boolean tcp, int mode, final String url) {
        StopPlay();
        if (url == null) return -1;
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(s, url);
            }
        }, "lxAVPlayer").start();
        return 0;
    }

    private void play(Socket s, String url) {
        try {
            URI uri = URI.create(url);
            s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), 1000);
            OutputStream out = s.getOutputStream();
            out.write(("PLAY " + uri.getPath().replaceFirst("^/", "") + "\n").getBytes());
            out.flush();
            setState(s, Ste.Open);
            DataInputStream in = new DataInputStream(s.getInputStream());
            boolean started = false;
            while (true) {
                int kind = in.read();
                if (kind < 0) break;
                int w = in.readInt(), h = in.readInt(), len = in.readInt();
                byte[] data = new byte[len];
                in.readFully(data);
                AVPlayerInterface cb = Interface;
                if (kind == 0) {
                    if (!started) {
                        started = true;
                        setState(s, Ste.Start);
                    }
                    if (cb != null && socket == s) cb.lgAVPlayerStreamCallback(this, System.currentTimeMillis(), data, 0, data.length, 0);
                } else if (kind == 1 && bIFrameTailData > 0 && cb != null && socket == s) {
                    cb.lgAVPlayerTailDataCbk(this, data);
                }
            }
            setState(s, Ste.Stop);
        } catch (Exception e) {
            setState(s, s.isClosed() ? Ste.Stop : Ste.Error);
        }
        try {
            s.close();
        } catch (Exception ignored) { }
    }

    private void setState(Socket s, final Ste ste) {
        if (socket != s) return;
        state = ste;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AVPlayerInterface cb = Interface;
                if (cb != null) cb.lgAVPlayerSateCallback(lxAVPlayer.this, ste);
            }
        });
    }

    public int StopPlay() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) { }
            state = Ste.Stop;
        }
        return 0;
    }

    public void lgAvRelease() {
        Interface = null;
        StopPlay();
    }
}
