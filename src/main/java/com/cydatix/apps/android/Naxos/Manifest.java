/*
 * Defines the C2D_MESSAGE permission name as a string constant.
 */
package com.cydatix.apps.android.Naxos;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.cydatix.apps.android.Naxos.permission.C2D_MESSAGE";
  }
}
