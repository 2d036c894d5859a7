/*
 * Adds no fields or methods; it only marks Path as Serializable.
 */
package app.draw;

import android.graphics.Path;

import java.io.Serializable;

public class DrawPath extends Path implements Serializable {
}
