/*
 * Checks that building MainActivity through Host makes Cordova load SelsazoMarketPlace from
 * config.xml and give the plugin that same activity as its host.
 */
package com.selsazo.admin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selsazo.plugin.marketplace.SelsazoMarketPlace;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsThePluginFromConfigXml() {
        Host host = new Host();

        assertTrue(host.plugin instanceof SelsazoMarketPlace);
        assertSame(host.activity, host.plugin.cordova.getActivity());
    }
}
