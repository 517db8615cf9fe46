package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void splashThenTheOnlineHomepageFilledFromTheServer() throws Exception {
        Phone.waitFor("the homepage", new Phone.Condition() {
            public boolean holds() {
                return AppState.downloadModule.active && AppState.downloadModule.menu.items.size() > 1;
            }
        });
        assertTrue(AppState.serviceChecked);
    }
}
