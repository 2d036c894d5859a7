/*
 * Header values the capture worker fills for each frame it sends: sequence, timestamp and tag.
 */
package app.audio.capture;

public class FrameInfo {
    public byte tag;
    public int timestamp;
    public short seq;
}
