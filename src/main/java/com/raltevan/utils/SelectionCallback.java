/*
 * Listener for a list position being selected or deselected, with an extra int flag passed
 * alongside the position.
 */
package com.raltevan.utils;

public interface SelectionCallback {
    void onItemSelected(int position,int flag);

    void onItemDeSelected(int position,int flag);
}
