/*
 * One-method callback through which the location service hands back a single result.
 */
package com.dranotia.flt_native;

interface FltHandler {

    void callback(Object result);

}
