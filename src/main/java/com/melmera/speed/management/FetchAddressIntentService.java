/*
 * Looks up an address for a LatLng on IntentService's worker thread, one intent at a time. The
 * Geocoder is made once in onCreate and reused for each intent. Each intent carries its own
 * ResultReceiver and LatLng, and the reply goes back through that receiver.
 */
package com.melmera.speed.management;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 根据经纬度查询地址，结果通过 ResultReceiver 返回给 MapActivity：成功 0 + 地址，失败 1 + 原因。
 */
public class FetchAddressIntentService extends IntentService {

    Geocoder geocoder;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the device's default locale, so address lines come back in that language.
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.example.mylocationdemo.RECEIVER");
        LatLng latLng = intent.getParcelableExtra("com.example.mylocationdemo.LATLNG_DATA_EXTRA");
        List<Address> addresses = null;
        try {
            // Asks for at most one match; an IOException leaves addresses null, which leads to the
            // failure reply below.
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        if (addresses == null || addresses.isEmpty()) {
            bundle.putString("com.example.mylocationdemo.RESULT_DATA_KEY", "No address found");
            receiver.send(1, bundle);
            return;
        }
        Address address = addresses.get(0);
        List<String> lines = new ArrayList<>();
        // Lines run from index 0 to getMaxAddressLineIndex inclusive and are joined with newlines;
        // an address with no lines (index -1) yields an empty string, still sent with code 0.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        bundle.putString("com.example.mylocationdemo.RESULT_DATA_KEY", TextUtils.join("\n", lines));
        receiver.send(0, bundle);
    }
}
