/*
 * Callback contract that reports a tab selection by its integer identifier.
 */
package com.syronix;

public interface ClickInterFAce {

    public void tabClick(int  tabId);
}
