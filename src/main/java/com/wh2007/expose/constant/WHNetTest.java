/*
 * Three ascending limits and four quality grades, numbered from excellent 0 to bad 3.
 */
package com.wh2007.expose.constant;

public interface WHNetTest {
    int LIMIT_EXCELLENT = 50;
    int LIMIT_GOOD = 100;
    int LIMIT_WORSE = 200;

    int QUALITY_EXCELLENT = 0;
    int QUALITY_GOOD = 1;
    int QUALITY_WORSE = 2;
    int QUALITY_BAD = 3;

}
