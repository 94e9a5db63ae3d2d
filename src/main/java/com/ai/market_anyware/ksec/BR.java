/*
 * Holds the integer ids for binding variables: 0 for _all, 1 for viewModel.
 */
package com.ai.market_anyware.ksec;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
