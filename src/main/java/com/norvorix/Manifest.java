package com.norvorix;

public final class Manifest {
  public static final class permission {
    /**
     * App-scoped C2D_MESSAGE permission name, prefixed with the com.norvorix package.
     */
    public static final String C2D_MESSAGE="com.norvorix.permission.C2D_MESSAGE";
  }
}
