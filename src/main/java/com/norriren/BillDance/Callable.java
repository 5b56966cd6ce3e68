/*
 * Callback whose downloadComplete receives a finished download's response as a string.
 */
package com.norriren.BillDance;

interface Callable{
    void downloadComplete(String response);
}
