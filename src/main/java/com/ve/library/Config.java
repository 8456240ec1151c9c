/*
 * Holds shared integer constants, such as the editing mode value.
 */
package com.ve.library;

public class Config {
    //  编辑
    public final static int edit_mode = 1;

}
