/*
 * Loads the ad configuration through a real HTTP round trip: the test copies the backend data
 * directory to a temporary folder, overwrites ads.json with two positions, serves it with
 * BackendServer on port 18088, then triggers updateAdConfig and polls showAD until position 70 is
 * present. Position 70 carries its own type and id plus an ad_type_lists array, while position 71
 * has no list. The assertions show that the first list entry's type and id replace the position's
 * own, and that a position without a list keeps its own.
 */
package com.renmelio.common.fastread.doudou.common.business.ad;

import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * The ad configuration as the app loads it from its backend (the stand-in on localhost).
 */
@RunWith(RobolectricTestRunner.class)
public class ADConfigsBackendTest {

    @Test
    public void updateAdConfigTakesTypeAndIdFromTheFirstAdTypeListEntry() throws Exception {
        File data = Files.createTempDirectory("ad-data").toFile();
        // The source path is relative to the working directory; listFiles returns null when that
        // folder is missing.
        for (File f : new File("stubs/backend/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Position 70's own values are type 6 and id "old", and its list starts with type 9 and id
        // "new"; position 71 has type 6 and id "own" and no list.
        String ads = "[{\"id\":\"70\",\"ad_position\":\"70\",\"is_close\":\"0\",\"ad_type\":\"6\",\"ad_position_id\":\"old\","
                + "\"ad_type_lists\":[{\"ad_type\":\"9\",\"ad_position_id\":\"new\"},{\"ad_type\":\"10\",\"ad_position_id\":\"x\"}]},"
                + "{\"id\":\"71\",\"ad_position\":\"71\",\"is_close\":\"0\",\"ad_type\":\"6\",\"ad_position_id\":\"own\"}]";
        Files.write(new File(data, "ads.json").toPath(), ads.getBytes(StandardCharsets.UTF_8));
        // The server is stopped in finally, so the port is freed even when an assertion fails.
        BackendServer server = BackendServer.start(18088, data);
        try {
            ADConfigs.upAdConfig(null);
            ADConfigs.updateAdConfig();
            ADConfigBean bean = null;
            // Up to 100 rounds of 50 ms each, about five seconds, ending as soon as position 70
            // shows up.
            for (int i = 0; i < 100 && (bean == null || !"70".equals(bean.id)); i++) {
                Thread.sleep(50);
                // Lets main-thread work posted by the update run before the configuration is read
                // again.
                ShadowLooper.idleMainLooper();
                bean = ADConfigs.showAD("70");
            }
            assertEquals("9", bean.ad_type);
            assertEquals("new", bean.ad_position_id);
            assertEquals("6", ADConfigs.showAD("71").ad_type);
            assertEquals("own", ADConfigs.showAD("71").ad_position_id);
        } finally {
            server.stop();
        }
    }
}
