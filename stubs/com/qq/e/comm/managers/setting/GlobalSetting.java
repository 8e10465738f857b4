// Stand-in for the GDT ad SDK's GlobalSetting (ad service not rebuilt): only keeps the value.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

    private static int personalizedState;

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }
}
