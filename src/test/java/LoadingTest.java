import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoadingTest {
    @Test
    public void tableResourcesMoveTheBarTheStepsTheLoaderLeavesThem() throws Exception {
        Pinball pinball = Emulator.start();
        LoadingCanvas loader = new LoadingCanvas(pinball, pinball);
        pinball.loader = loader;
        Emulator.display().setCurrent(loader);
        Emulator.waitFor("the loader in front", loader::isShown, 5000);
        new PinballCanvas(pinball).initLevel();
        // The loader itself moves the bar 22 times: 4 before the table, 4 after, one a tune.
        assertEquals(loader.progressMax - 22, loader.progress);
    }
}
