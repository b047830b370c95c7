package com.meizu.flymelab;

import static org.junit.Assert.assertNotNull;

import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.stats.StatsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStarts() {
        assertNotNull(FlymeLabApplication.getInstance());
        assertNotNull(StatsTracker.getInstance());
    }
}
