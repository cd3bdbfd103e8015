package com.brinefen.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.data.PayInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Every SDK screen opens by its FUNCTION_CODE and finds its views in its layout. */
public class ScreensTest extends SdkTestCase {

    @Test
    public void everyScreenInflatesWithItsViews() {
        initSdk();
        sdk().setUserId("100001");
        sdk().getInitParams(new Recorder());
        await(() -> sdk().getSocketUrl() != null);
        int[] codes = {1, 2, 3, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 101};
        for (int code : codes) {
            open(ContainerActivity.class, code);
        }
        for (int code : new int[]{19, 20, 21, 22}) {
            open(VerticalContainerActivity.class, code);
        }
    }

    private void open(Class<? extends Activity> container, int code) {
        Bundle b = new Bundle();
        b.putInt("FUNCTION_CODE", code);
        b.putParcelable("PAY_INFO", new PayInfo());
        b.putString("CONTENT", "");
        b.putString("DOWNLOAD_URL", "");
        Activity screen = Robolectric.buildActivity(container, new Intent(game, container).putExtras(b)).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertTrue("screen " + code, content.getChildCount() > 0);
    }
}
