// Stand-in for the ad SDK's callback interface (jp.co.cyberagent.AMoAdView's listener).
package jp.co.cyberagent;

public interface AdCallback {
    void didReceiveAd();

    void didReceiveEmptyAd();

    void didFailToReceiveAdWithError();
}
