/*
 * Plain holder that pairs an int case selector with the object it acts on.
 */
package com.getcapacitor.plugin;

/**
 * A WebView listener entry: a picks the case in BridgeWebViewClient, b is its target (1:
 * MainActivity, 0: SystemBars).
 */
public final class f_2 {
  public final int a;
  public final Object b;

  public f_2(int a, Object b) {
    this.a = a;
    this.b = b;
  }
}
