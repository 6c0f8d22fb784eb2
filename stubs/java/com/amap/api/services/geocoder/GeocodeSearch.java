// Stand-in for the AMap search service (a remote geocoder that can't be had here). It looks an address up in a small
// table of places, the cities and districts of the app's assets/city3.json: the answer, on the main thread, is the
// first place of the query's city whose name the address holds (a district before its city), or no address for an
// unknown one, both with code 0; without a connected network it answers code 27, as the service does.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    /** City, place in it (a district, then the city itself), latitude, longitude. */
    private static final Object[][] PLACES = {
            {"北京市", "东城区", 39.9288, 116.4160}, {"北京市", "西城区", 39.9123, 116.3660},
            {"北京市", "朝阳区", 39.9215, 116.4431}, {"北京市", "北京市", 39.9042, 116.4074},
            {"上海市", "杨浦区", 31.2595, 121.5260}, {"上海市", "浦东新区", 31.2215, 121.5447},
            {"上海市", "徐汇区", 31.1885, 121.4365}, {"上海市", "上海市", 31.2304, 121.4737},
            {"广州市", "天河区", 23.1247, 113.3612}, {"广州市", "越秀区", 23.1290, 113.2668},
            {"广州市", "广州市", 23.1291, 113.2644},
            {"深圳市", "福田区", 22.5211, 114.0550}, {"深圳市", "南山区", 22.5333, 113.9304},
            {"深圳市", "深圳市", 22.5431, 114.0579},
            {"南京市", "玄武区", 32.0487, 118.7979}, {"南京市", "鼓楼区", 32.0663, 118.7697},
            {"南京市", "南京市", 32.0603, 118.7969},
            {"杭州市", "西湖区", 30.2594, 120.1300}, {"杭州市", "杭州市", 30.2741, 120.1551},
    };
    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        final List<GeocodeAddress> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            if (online && place[0].equals(query.city) && query.locationName.contains((String) place[1])) {
                found.add(new GeocodeAddress(new LatLonPoint((Double) place[2], (Double) place[3])));
                // Only the first match is kept, so a result holds at most one address. The real
                // service can return several for a query.
                break;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGeocodeSearched(online ? new GeocodeResult(found) : null, online ? 0 : 27);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }
}
