/*
 * Roll-call message kinds: request 0, response 1 and end 2.
 */
package com.wh2007.expose.constant;

public interface WHRollCallType {
    int ROLLCALLREQ = 0;
    int ROLLCALLRSP = 1;
    int ROLLCALLEND = 2;
}
