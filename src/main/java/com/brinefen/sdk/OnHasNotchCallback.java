/*
 * Callback that receives a single Boolean answer about a notch.
 */
package com.brinefen.sdk;

public interface OnHasNotchCallback {
    public void onHasNotchSuccess(Boolean hasNotch);
}
