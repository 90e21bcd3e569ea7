/*
 * Numbers operation outcomes from SUCCESS at 0 to TIME_OUT at 6, with getValue but no reverse
 * lookup.
 */
package com.solvifen.swiss.settings;

/**
 * 结果集
 */
public enum  ResultCode {

    SUCCESS(0),

    NO_FILE(1),

    IO_ERROR(2),

    FAIL(3),

    STATE_ERROR(4),

    NO_SUPPORT(5),

    TIME_OUT(6);

    private int value;

    ResultCode(int value) {

        this.value = value;

    }
    public int getValue(){

        return this.value;

    }

}
