/*
 * Holds a parsed reply: a status number and, nested in Data, one URL. Nothing is checked here;
 * errno stays 0 and data stays null until the setters fill them, so callers must handle a null
 * data.
 */
package com.meizu.media.video.plugin.player.data;

/**
 * The reply that resolves a video's real URL; errno 0 is success.
 */
public class VideoRealUrlBean {
    private int errno;
    private Data data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
