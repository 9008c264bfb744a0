package com.cybeno.micangduobao;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
