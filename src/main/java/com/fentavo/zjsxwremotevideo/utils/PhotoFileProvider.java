/*
 * A second empty AndroidX FileProvider subclass whose behaviour is inherited unchanged.
 */
package com.fentavo.zjsxwremotevideo.utils;

public class PhotoFileProvider extends androidx.core.content.FileProvider {

    public PhotoFileProvider() {
        super();
    }

}
