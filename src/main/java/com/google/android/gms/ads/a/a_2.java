package com.google.android.gms.ads.a;

public final class a_2 {

  public static final class a_3 {
    public static final int s1 = 2131558550;
    public static final int s2 = 2131558551;
    public static final int s3 = 2131558552;
    public static final int s4 = 2131558553;
    public static final int s5 = 2131558554;
    public static final int s6 = 2131558555;
    public static final int s7 = 2131558556;
  }

}
