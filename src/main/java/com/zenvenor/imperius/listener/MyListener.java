/*
 * A callback that takes a single int position; showMessage is its only method.
 */
package com.zenvenor.imperius.listener;

public interface MyListener {
    void showMessage(int position);
}
