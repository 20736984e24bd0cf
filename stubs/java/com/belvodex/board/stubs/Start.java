package com.belvodex.board.stubs;

import com.belvodex.board.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: runs the app on its host here, Robolectric (see README), and writes what it shows
 * to target/activation.png and target/board.png. -Dframe=hir or -Dframe=eeti attaches a touch
 * frame after the activation screen has stayed locked.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        MainActivity activity = Host.launch();
        Host.screenshot(activity.getWindow().getDecorView(), new File("target/activation.png"));
        String frame = System.getProperty("frame", "");
        if (!frame.isEmpty()) {
            TouchFrame.attach(frame.equals("eeti") ? TouchFrame.EETI : TouchFrame.HIR);
        }
        Host.startProgram(activity);
        Host.screenshot(null, new File("target/board.png"));
    }
}
