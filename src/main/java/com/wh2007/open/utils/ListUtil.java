/*
 * Takes entries from the head of a LinkedList, treating the head as the oldest.
 */
package com.wh2007.open.utils;

import java.util.LinkedList;

public class ListUtil {

  private ListUtil() {
  }

  /**
   * Removes the head rather than peeking at it; returns null for a null or empty list.
   */
  public static Object getFirst(LinkedList list){
    if(list != null && !list.isEmpty()) {
      return list.removeFirst();
    }
    return null;
  }

  public static void keepSize(LinkedList list, int size) {
    while (list != null && list.size() > size) {
      list.removeFirst();
    }
  }

}
