/*
 * Declares a class with no fields or methods of its own.
 */
package com.ga.sdk.common.log;

public class RemoteLogPrinter {
}
