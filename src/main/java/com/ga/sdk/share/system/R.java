package com.ga.sdk.share.system;

public final class R {
  private R() {}

  public static final class xml {
    public static int file_paths = 0x7f130004;

    private xml() {}
  }
}
