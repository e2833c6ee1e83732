package com.cydatix.apps.android.Naxos;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
