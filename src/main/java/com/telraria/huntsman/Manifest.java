package com.telraria.huntsman;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name built by prefixing the application id.
     */
    public static final String C2D_MESSAGE = "com.telraria.huntsman.permission.C2D_MESSAGE";
  }
}
