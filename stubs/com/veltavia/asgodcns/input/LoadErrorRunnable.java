// Stand-in for the outside ad/offer SDK: what its banner does when its page fails to load (not rebuilt).
package com.veltavia.asgodcns.input;

class LoadErrorRunnable implements Runnable {
    LoadErrorRunnable(PageWebViewClient client) {
    }

    @Override
    public void run() {
    }
}
