// Stand-in for the swipe-layout library (not served by any registry): the item manager's modes.
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode {
        Single, Multiple
    }
}
