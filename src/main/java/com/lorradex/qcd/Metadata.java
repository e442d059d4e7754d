/*
 * Annotation kept at run time, so reflection can read its version array.
 */
package com.lorradex.qcd;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Metadata {
    int[] version();
}
