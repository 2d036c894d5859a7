/*
 * Empty subclass of the AndroidX FileProvider that inherits all of its content-URI behaviour.
 */
package com.fentavo.zjsxwremotevideo.utils;

public class FileProvider extends androidx.core.content.FileProvider {
    public FileProvider() {
    }
}
