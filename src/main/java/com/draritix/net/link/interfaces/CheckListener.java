/*
 * Three callbacks: a boolean check result, a network error, and allow-again.
 */
package com.draritix.net.link.interfaces;

public interface CheckListener {
    void notifyCheckResult(boolean serialNumberCheckResult);

    void notifyNetWorkError();

    void notifyAllowAgain();
}
