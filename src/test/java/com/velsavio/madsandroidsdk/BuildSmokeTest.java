package com.velsavio.madsandroidsdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void resourcesLoad() {
        assertTrue(RuntimeEnvironment.getApplication().getResources().getResourceName(R.id.banner_view).endsWith("banner_view"));
    }
}
