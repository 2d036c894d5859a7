/*
 * Declares a FileProvider subclass that adds no behaviour of its own.
 */
package com.fentavo.zjsxwremotevideo.utils;

import androidx.core.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
