// Stand-in for the outside ad/offer SDK: the callback that receives its answers about the user's points.
package com.veltavia.asgodcns.input;

public interface SpendPointsListener {
    void onPointsUpdated(int total);

    void onPointsFailed();
}
