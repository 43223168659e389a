/*
 * Declares the app's custom permission names as string constants, each prefixed with the
 * application package and grouped in the nested permission class.
 */
package com.renmelio.ksgb.fastread.doudou.mfxsj;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.renmelio.ksgb.fastread.doudou.mfxsj.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.renmelio.ksgb.fastread.doudou.mfxsj.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.renmelio.ksgb.fastread.doudou.mfxsj.permission.MIPUSH_RECEIVE";
  }
}
