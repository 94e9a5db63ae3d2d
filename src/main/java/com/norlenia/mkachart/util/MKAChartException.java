/*
 * A checked exception that carries only a message.
 */
package com.norlenia.mkachart.util;

public class MKAChartException extends Exception {
    public MKAChartException(String error) {
        super(error);
    }
}
