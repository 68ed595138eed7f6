package com.wellalor.pics;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
