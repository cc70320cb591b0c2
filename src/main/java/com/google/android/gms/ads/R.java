package com.google.android.gms.ads;

public final class R {

  public static final class string {
    public static final int s1 = 2131558550;
    public static final int s2 = 2131558551;
    public static final int s3 = 2131558552;
    public static final int s4 = 2131558553;
    public static final int s5 = 2131558554;
    public static final int s6 = 2131558555;
    public static final int s7 = 2131558556;
  }

}
