/*
 * Holds custom permission name strings as constants, grouped in a nested permission class so code
 * can refer to them by field name.
 */
package com.dranotia.clrj;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dranotia.clrj.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.dranotia.clrj.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dranotia.clrj.permission.MIPUSH_RECEIVE";
    }
}
