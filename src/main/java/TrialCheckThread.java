/*
 * Asks the trial server for a usage value in the background. run turns TrialDemo.startTime, stored
 * as milliseconds, into a month/day/year string and sends it as the startTime query parameter to
 * TrialDemo.serverUrl. It parses the whole response body as an int into TrialDemo.serverValue,
 * which TrialDemo.isExpired compares with its threshold in mode 4. Any failure, including a
 * non-200 reply or a non-numeric body, returns to the menu.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

//* This is the connector class for opening the connection for the applications
final class TrialCheckThread extends Thread {

    //* Connection Variables.
    static HttpConnection con;
    /**
     * Shared static handles, closed and set to null when run ends.
     */
    static InputStream is;
    Calendar c;

    //**************************************************************

    public TrialCheckThread() {
    }

    //**************************************************************  
    public final void run() {
        try {
            c = Calendar.getInstance();
            c.setTime(new Date(Long.parseLong(TrialDemo.startTime)));
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Calendar months count from 0, so 1 is added for the query.
            int month = c.get(Calendar.MONTH) + 1;
            int year = c.get(Calendar.YEAR);
            String date = "" + month + "/" + day + "/" + year;
            con = (HttpConnection) Connector.open(TrialDemo.serverUrl + "?startTime=" + date);
            is = con.openInputStream();
            con.getType();
            int contentLength = (int) con.getLength();
            int responseCode = con.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new Exception("Cannot connect ... " + responseCode);
            }
            String temp = "";
            // A known length is read into one buffer; otherwise bytes are read one at a time until
            // the end of the stream. Each byte becomes one char, so the body is treated as
            // single-byte text.
            if (contentLength > 0) {
                byte[] b = new byte[contentLength];
                is.read(b);
                for (int i = 0; i < b.length; i++) {
                    temp = temp + (char) (b[i]);
                }
            } else {
                int c = 0;
                while ((c = is.read()) != -1) {
                    temp = temp + (char) c;
                }
            }
            TrialDemo.serverValue = Integer.parseInt(temp);
        } catch (Exception e) {
            System.out.println("Error in DemoConnect.run() =  " + e);
            MainCanvas.midlet.returnToMenu();
        } finally {
            try {
                if (is != null) {
                    is.close();
                    is = null;
                }
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (Exception ex) {
            }
        }
    }
}
