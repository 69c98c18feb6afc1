/*
 * Base for link threads: run calls runConnection, treats an IOException as result 1 and, unless
 * the owner is stopping, posts message 2 carrying the result.
 */
package com.zalvevik.gba;

import java.io.IOException;

abstract class ConnectionThread extends Thread {
    final LinkManager owner;

    ConnectionThread(LinkManager owner) {
        this.owner = owner;
    }

    abstract protected int runConnection() throws IOException;

    @Override
    public void run() {
        int result = 1;
        try {
            result = runConnection();
        } catch (IOException e) {}
        if (!owner.stopping) {
            owner.handler.obtainMessage(2, result, 0).sendToTarget();
        }
    }

    abstract public void cancel();
}
