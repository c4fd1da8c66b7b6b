/*
 * Exposes the app's own permission name as a compile-time constant, nested in a holder class named
 * permission.
 */
package com.zenvenor.imperius;

public final class Manifest {
  public Manifest() {}
  public static final class permission {
    /**
     *用于进行push收到的消息的内部广播，权限名称要以包名作为前缀保证不与其他应用重复。
     */
    public static final String JPUSH_MESSAGE = "com.zenvenor.imperius.permission.JPUSH_MESSAGE";
  }
}
