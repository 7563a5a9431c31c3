/*
 * Declares a callback that receives one string result once some work has finished.
 */
package com.lormelia.upl;

public interface AsyncResponse {
    void processFinish(String output);
}
