package jp.co.cyberagent.airtrack;

import android.content.Context;

/**
 * AirTrackの入口
 */
public class AirTrack {

    /**
     * The ad server's base URL that the connect.api calls are sent under; a run or test points it
     * at the server it starts.
     */
    public static String serverUrl = "https://deliver.adwall.example/airtrack/";

    /**
     * ウォールを開く
     */
    public static void wall(Context context) {
        AirTrackWall.start(context);
    }
}
