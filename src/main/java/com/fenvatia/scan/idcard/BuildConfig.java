package com.fenvatia.scan.idcard;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
