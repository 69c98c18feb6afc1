package com.veltavia.asgodcns;

/** The launcher's ad flag; PlayClickListener clears it when the points fall short. */
public class AdState {
    public static boolean active;
}
