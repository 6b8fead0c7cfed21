/*
 * Pairs a fixed day label with a checked flag, which is the only field that can change after
 * construction.
 */
package com.syronix.common;

public class DayObject {

    private final String day;
    private boolean check;

    public DayObject(String day, boolean check) {
        this.day = day;
        this.check = check;
    }

    public String getDay() {
        return day;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
