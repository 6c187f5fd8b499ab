/*
 * Holds one clip's asset path, display file name, duration in milliseconds, byte length, list
 * index, tint colour and flags for bundled and playing. setPlaying is the only setter, and the
 * display name is derived from the file name on request.
 */
package com.lorsanex.populartones.bestringtones.sounds;

public class Sound {

    String name;
    String path;
    String fileName;
    long duration;
    long length;
    int index;
    boolean bundled;
    boolean playing;
    int color;

    /**
     * No name is taken here. getName builds it from fileName.
     */
    public Sound(boolean bundled, boolean playing, int index, int color, String fileName, String path, long duration, long length)
    {
        this.index = index;
        this.playing = playing;
        this.bundled = bundled;
        this.fileName = fileName;
        this.path = path;
        this.duration = duration;
        this.length = length;
        this.color = color;
    }

    public boolean isBundled() {
        return bundled;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    // file name without its four-character extension
    public String getName()
    {
        // The name is rebuilt on every call. "Bell.mp3" gives "Bell", and a fileName shorter than
        // four characters throws StringIndexOutOfBoundsException.
        name = fileName.substring(0, fileName.length() - 4);
        return name;
    }

    public int getColor() {
        return color;
    }
}
