/*
 * Factory that produces a container view for either container activity type, given a Bundle of
 * extras.
 */
package com.brinefen.sdk.interfaces;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;

public interface IViewBuilder {
    IContainerView create(ContainerActivity activity, Bundle extras);

    IContainerView create(VerticalContainerActivity activity, Bundle extras);
}
