/*
 * Declares an empty public class with no fields or methods.
 */
package com.ai.market_anyware.ksec;

public class DataBindingInfo {

}
