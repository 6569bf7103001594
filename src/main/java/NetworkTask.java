/*
 * Runs one HTTP GET to the score server on its own thread. The URL is the Score-URL app property,
 * with the entered name and score added as query parameters when sending. The whole reply is read,
 * and a fetch hands it to MenuScreen.loadScores unless stopAll has marked the task stopped. Each
 * task joins running when it is built and leaves it when run ends, so stopAll reaches only
 * connections still in flight.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

//* Talks to the score server: task 0 fetches the top ten, task 1 sends the player's score.
final class NetworkTask extends Thread {

    //* The tasks still running, which stopAll ends.
    static Vector running = new Vector();
    int task;
    boolean stopped;
    HttpConnection con;
    InputStream is;

    //**************************************************************
    NetworkTask(int task) {
        this.task = task;
        running.addElement(this);
    }

    //**************************************************************
    /**
     * Ends the running tasks; a stopped fetch hands no reply to the table.
     */
    static void stopAll() {
        for (int i = 0; i < running.size(); i++) {
            NetworkTask networkTask = (NetworkTask) running.elementAt(i);
            // Setting stopped before closing means a fetch whose read still ends normally skips
            // loadScores.
            networkTask.stopped = true;
            try {
                if (networkTask.con != null) {
                    networkTask.con.close();
                }
            } catch (Exception e) {
            }
        }
        // Each run also removes itself in its finally; removing an element already gone just
        // returns false.
        running.removeAllElements();
    }

    //**************************************************************
    public final void run() {
        try {
            String url = MainCanvas.midlet.getAppProperty("Score-URL");
            if (task == 1) {
                // The name and score last entered, as name entry kept them.
                url = url + "?name=" + MenuScreen.enteredName + "&score=" + MenuScreen.playerScore;
            }
            con = (HttpConnection) Connector.open(url);
            int responseCode = con.getResponseCode();
            // Any status but 200 becomes an exception, which the catch below prints, so nothing is
            // loaded.
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new Exception("Cannot connect ... " + responseCode);
            }
            is = con.openInputStream();
            StringBuffer body = new StringBuffer();
            int c;
            while ((c = is.read()) != -1) {
                // Each byte is cast straight to one char; no charset decoding is done.
                body.append((char) c);
            }
            if (task == 0 && !stopped) {
                MenuScreen.loadScores(body.toString());
            }
        } catch (Exception e) {
            System.out.println("Error in NetworkTask.run() = " + e);
        } finally {
            running.removeElement(this);
            try {
                if (is != null) {
                    is.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
