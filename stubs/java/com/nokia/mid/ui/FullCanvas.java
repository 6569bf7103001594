// Stand-in for the phone maker's full-screen canvas class (not served by any registry):
// a plain MIDP 2.0 Canvas switched to full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
