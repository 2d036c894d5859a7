package com.fentavo.zjsxwremotevideo;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Custom permission name; its value ends with this app's package name.
     */
    public static final String zjsxwremotevideo =
      "getui.permission.GetuiService.com.axw.zjsxwremotevideo";
  }
}
