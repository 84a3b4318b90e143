package com.velmetec.LM;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lmkonveksi.lm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "LM";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3";
}
