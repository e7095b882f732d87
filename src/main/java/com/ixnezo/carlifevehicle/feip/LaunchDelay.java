/*
 * A Runnable that just calls FeipHome.feipLaunch, so the launch can be posted or scheduled.
 */
package com.ixnezo.carlifevehicle.feip;

public final class LaunchDelay implements Runnable {

    @Override
    public void run() {
        FeipHome.feipLaunch();
    }
}
