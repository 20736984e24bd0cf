package com.belvodex.board;

import static org.junit.Assert.assertTrue;

import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void serviceShowsBoardAndToolBar() throws Exception {
        DonviewApp app = Host.startProgram(Host.launch());
        assertTrue(Host.windows().contains(app.getDrawManager().getDrawArea().getRootView()));
        System.out.println("windows: " + Host.windows());
    }
}
