package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.core.AppDependencies;
import ixnebex.IxneBexContext;
import ixnebex.IxneBexException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bundled config: built from the asset, loaded through ConfigLoader, checked by parseConfig. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigRegistryTest {

    private Context context;

    @Before
    public void setAppContext() {
        // ConfigRegistry reads the asset through this context, as after BaseApp.onCreate.
        context = RuntimeEnvironment.getApplication();
        AppDependencies.INSTANCE.setAppContext(context);
    }

    @Test
    public void productionConfigPointsEveryServerAtTheSetting() {
        CoreConfig config = ConfigLoader.load(context, IxneBexContext.Environment.PRODUCTION);

        assertNotNull(config);
        assertTrue(config.isProduction());
        assertTrue(config.getId() > 0);
        String server = ConfigRegistry.SERVER_URL;
        assertEquals(server, config.getLz01());
        assertEquals(server, config.getLzDebug());
        assertEquals(server, config.getFbkQos());
        assertEquals(server, config.getFbkApp());
        assertEquals(server, config.getFbkSpeedOthers());
        assertEquals(server + "/ip", config.getRemoteIp());
        assertEquals(server + "/favicon.ico", config.getConntestUrl());
        assertEquals(server + "/mobile_clients/configs/", config.getConfigsUrl());
        assertEquals(server + "/mobile_clients/configs/", config.getConfigUrl());
        assertEquals(server + "/mobile_clients/tasks/", config.getTasksUrl());
        assertEquals("0;" + server + ";0;", config.getStConfig().getUrls()[0]);
        assertEquals(server + "/favicon.ico", config.getStConfig().getPingHttpUrl());
    }

    @Test
    public void configForAnotherOsOrSdkIsRefused() throws Exception {
        JSONObject valid = new JSONObject().put("header.version", 3).put("header.os", "android")
                .put("core.config.sdk.compat", "11.1").put("core.config.id", 7);
        assertEquals(7L, ConfigLoader.parseConfig(valid).getId());

        assertRefused(new JSONObject(valid.toString()).put("header.os", "ios"), "Invalid OS for config.");
        assertRefused(new JSONObject(valid.toString()).put("core.config.sdk.compat", "10.4"),
                "Invalid config file version for IxneBex SDK");
        assertRefused(new JSONObject(valid.toString()).put("core.config.sdk.compat", ""),
                "Invalid config file version for IxneBex SDK");
        assertRefused(new JSONObject(valid.toString()).put("header.version", 2),
                "Invalid config file version for IxneBex SDK");
        assertFalse(ConfigLoader.isOsValid(new JSONObject().put("header.os", "android"), 1));
    }

    private static void assertRefused(JSONObject json, String message) {
        try {
            ConfigLoader.parseConfig(json);
            fail("accepted " + json);
        } catch (IxneBexException expected) {
            assertEquals(message, expected.getMessage());
        }
    }
}
