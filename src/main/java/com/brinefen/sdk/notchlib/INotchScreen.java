/*
 * Callback and result holder for notch detection; hasNotch defaults to false.
 */
package com.brinefen.sdk.notchlib;

public interface INotchScreen {

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
    }
}
