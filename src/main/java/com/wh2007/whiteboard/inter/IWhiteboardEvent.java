/*
 * Empty interface that declares no methods, so implementing it adds no behaviour.
 */
package com.wh2007.whiteboard.inter;

public interface IWhiteboardEvent {
}
