/*
 * Shows a Google map with a marker for the phone's position and a list of the user's bound
 * vehicles loaded from a server; picking a vehicle adds its marker. initViews builds the list, the
 * GoogleApiClient and an asynchronous map request. onMapReady stores the map and connects the
 * client, then onConnected and each later onLocationChanged draw the own marker and move the
 * camera. addMark redraws both shared MarkerOptions on every change. A marker drag or the
 * my-location button can send a coordinate to FetchAddressIntentService, whose answer
 * AddressResultReceiver logs.
 */
package com.melmera.speed.management;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ResultReceiver;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.http.request.param.HttpParam;
import com.melmera.speed.management.adapter.CarListAdapter;
import com.melmera.speed.management.model.GetCarListResult;
import com.melmera.speed.management.utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class MapActivity
        extends BaseActivity
        implements
        OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerDragListener,
        LocationListener
{

    /**
     * Set when a location request is denied, and read by onResumeFragments, which shows the error
     * dialog and clears it.
     */
    private boolean mPermissionDenied = false;
    /**
     * Both request codes, 99 here and 100 below, are accepted by onRequestPermissionsResult.
     */
    private static final int                  PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 99;
    private              boolean              mLocationPermissionGranted;
    private GoogleMap                mMap;
    private GoogleApiClient          mGoogleApiClient;
    private LocationRequest          mLocationRequest;
    private static final int         LOCATION_PERMISSION_REQUEST_CODE                 = 100;
    private              Location    mLastKnownLocation;
    private              LatLng      draggedLatLng;
    private              LatLng      latLng;
    private              LatLng      lastLatLng;
    /**
     * Kept between calls so addMark can redraw the own marker and the car marker together after
     * clearing the map.
     */
    private              MarkerOptions myMarker;
    private              MarkerOptions carMarker;
    private              RecyclerView  recyclerView;
    private              CarListAdapter adapter;


    /**
     * Receiver registered with this activity to get the response from FetchAddressIntentService.
     */
    private AddressResultReceiver mResultReceiver;

    private boolean mAddressRequested;

    private void checkIsGooglePlayConn() {
        Log.i("MapsActivity", "checkIsGooglePlayConn-->" + mGoogleApiClient.isConnected());
        // The address lookup starts only with a connected client and a known location; otherwise
        // nothing is sent, yet mAddressRequested is still set below.
        if (mGoogleApiClient.isConnected() && mLastKnownLocation != null) {
            startIntentService(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()));
        }
        mAddressRequested = true;
    }

    /**
     * Paging parameters set to page 1 with 200 items; initData sends the same two values as a
     * string map.
     */
    class GetParams implements HttpParam{
        int currentPage = 1;
        int showCount = 200;
    }

    private void enableMyLocation() {
        // Asks through PermissionUtils under code 100 when fine location is missing. With the
        // permission, it turns on the my-location layer only once the map exists, which is why
        // both onMapReady and the grant callback call it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Prompt the user for permission to use the device location.
     */
    private void getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            // Uses request code 99; the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     *  初始化地图位置
     * @param target
     */
    private void initCamera(final LatLng target) {
        // A background thread waits 800 ms and then animates on the main thread to zoom level 14;
        // an interrupted sleep is printed and the camera still moves. Every location update calls
        // this, so the camera re-centres on each one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 14F));
                    }
                });
            }
        }).start();

    }


    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog.newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * 添加标记：markerType为1时更新自己的位置标记，否则更新车辆标记
     * @param latitude 纬度
     * @param longitude 经度
     * @param markerType 标记类型
     */
    public void addMark(double latitude, double longitude, int markerType) {
        try {
            // markerType 1 replaces the own-position options; any other value, such as the 2
            // passed by the list click, replaces the car options.
            if (markerType == 1) {
                // Both markers sit 0.0011111 degrees north and east of the given point, e.g.
                // (22.5, 114.0) is drawn at (22.5011111, 114.0011111).
                myMarker = new MarkerOptions()
                        .position(new LatLng(latitude + 0.0011111, longitude + 0.0011111))
                        .title("title")
                        .snippet("desc")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_search_car_4));
            } else {
                carMarker = new MarkerOptions()
                        .position(new LatLng(latitude + 0.0011111, longitude + 0.0011111))
                        .title("title")
                        .snippet("desc")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_search_car_3));
            }
            // clear removes every marker, so both stored options are added back below and updating
            // one marker keeps the other on the map.
            mMap.clear();
            // either marker is still null until its first position comes
            Marker myMark = myMarker != null ? mMap.addMarker(myMarker) : null;
            Marker carMark = carMarker != null ? mMap.addMarker(carMarker) : null;
        } catch (Exception e) {
            // If the map is not ready, mMap is null and the exception lands here. The new options
            // are already stored, so the next call draws them.
            e.printStackTrace();
        }

    }

    /**
     * 添加点击事件。
     */
    @Override
    protected void bindEvents() {
        findViewById(R.id.linear_rollback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapActivity.this.finish();
            }
        });

        // adapter is created in initViews. A null item is ignored; otherwise the car marker moves
        // to the item's coordinates.
        adapter.setOnClickListener(new CarListAdapter.OnClickListener() {
            @Override
            public void onClick(int position, GetCarListResult.DataBean.PdListBean item) {
                if (item != null) {
                    addMark(item.getLatitude_(), item.getLongitude_(), 2);
                }
            }
        });
    }

    @Override
    protected void gainData(String hexString) {

    }

    /**
     *  返回布局的id。
     * @return R.layout.layout_activity_map
     */
    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_map;
    }

    /**
     *  获取坐标
     */
    void getLocation() {
        // Without coarse location it asks for it under request code 1; with it, it registers this
        // activity for updates using mLocationRequest.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
        mLastKnownLocation = null;
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * 在此初始化数据。
     */
    @Override
    protected void initData() {
        Map<String, String> params = new HashMap<>();
        // Page 1 with 200 entries, the same values as GetParams, sent as strings.
        params.put("currentPage", 1 + "");
        params.put("showCount", 200 + "");
        // The token stored under "token" in the "userInfo" preferences goes with the request.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Xutils.getInstance().getToken("http://203.0.113.10:9050/v1/user/getBindingCartList", params, new Xutils.XCallBack() {
            @Override
            public void onError(Throwable ex) {
                ex.printStackTrace();
            }

            @Override
            public void onResponse(String result) {
                // An empty body ends the callback with the list unchanged.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                Gson gson = new Gson();
                GetCarListResult carListResult = gson.fromJson(result, new TypeToken<GetCarListResult>() {
                }.getType());
                // Only status 1 adds the returned pdList to the adapter; other statuses are
                // dropped without a message.
                if(carListResult.getStatus() == 1){
                    adapter.addDatas(carListResult.getData().getPdList());
                }
            }
        }, sp.getString("token", ""), this);
    }

    /**
     * 在此初始化views。
     */
    @Override
    protected void initViews() {
        getLocationPermission();
        MapsInitializer.initialize(this);
        // bindEvents and the initData callback both use the adapter built here.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CarListAdapter(this);
        recyclerView.setAdapter(adapter);

        mResultReceiver = new AddressResultReceiver(new Handler());
        // The null check keeps one client even if this method runs again.
        if (mGoogleApiClient == null) {//如果mGoogleApiClient为null，则创建谷歌API客户端。
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, which is where the client is first connected.
        mapFragment.getMapAsync(this);

        mResultReceiver = new AddressResultReceiver(new Handler());
        // onConnected replaces this request with its own 5-second one before registering for
        // updates there.
        mLocationRequest = LocationRequest.create() //LocationRequest
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000) //每隔10秒来自动获取位置的更新。
                .setFastestInterval(1 * 1000); //以1秒的最快间隔设置接受更新。
    }

    /**
     * 设置获取坐标
     * @param bundle bundle
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // 没有位置权限时直接返回
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // With neither fine nor coarse permission, nothing is read or requested; after a
            // fine-location grant, the permission callback reconnects the client so this runs
            // again.
            return;
        }

        LocationAvailability locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient);
        Log.i("位置", locationAvailability + "");
        // getLastLocation can return null, so each use below checks it first.
        mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        Log.i("位置", mLastKnownLocation + "1111111");
        if (mLastKnownLocation != null) {
            double latitude = mLastKnownLocation.getLatitude();
            double longitude = mLastKnownLocation.getLongitude();
            latLng = new LatLng(latitude, longitude);
            addMark(latLng.latitude, latLng.longitude, 1);
            initCamera(latLng);
        }
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5 * 1000);//每5秒更新一次，这里单位是毫秒
        mLocationRequest.setFastestInterval(0);//最快间隔为0
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);//设置为高精确度
        // Registers this activity as the LocationListener; updates reach onLocationChanged until
        // onStop disconnects the client.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        // A null first read is retried once after the request. A non-null first read is drawn and
        // animated a second time with the same coordinates.
        if (mLastKnownLocation == null) {
            mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            Log.i("位置", mLastKnownLocation + "1111111");
            if (mLastKnownLocation != null) {
                double latitude = mLastKnownLocation.getLatitude();
                double longitude = mLastKnownLocation.getLongitude();
                latLng = new LatLng(latitude, longitude);
                addMark(latLng.latitude, latLng.longitude, 1);
                initCamera(latLng);
            }
        } else {
            double latitude = mLastKnownLocation.getLatitude();
            double longitude = mLastKnownLocation.getLongitude();
            latLng = new LatLng(latitude, longitude);
            addMark(latLng.latitude, latLng.longitude, 1);
            initCamera(latLng);
        }
    }

    /**
     * 监听连接失败
     * @param connectionResult connectionResult
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * 连接挂起监听
     * @param cause
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * 位置变化监听
     * @param location 位置经纬度
     */
    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the stored location, redraws the own marker with addMark's offset
        // and schedules another camera move.
        mLastKnownLocation = location;
        if (mLastKnownLocation != null) {
            double latitude = mLastKnownLocation.getLatitude();
            double longitude = mLastKnownLocation.getLongitude();
            latLng = new LatLng(latitude, longitude);
            addMark(latLng.latitude, latLng.longitude, 1);
            initCamera(latLng);
        }
    }

    /**
     * 地图就绪监听
     * @param googleMap googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map must be stored before the client connects, since onConnected draws markers and
        // moves the camera on it.
        mMap = googleMap;
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMarkerDragListener(this);
        enableMyLocation();
        mGoogleApiClient.connect();
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    /**
     * 拦截标记拖动事件。
     * @param marker
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The dropped position goes to the address service; the marker itself is not redrawn here.
        draggedLatLng = marker.getPosition();
        startIntentService(draggedLatLng);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    /**
     * 点击"我的位置"按钮时调用。
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (mLastKnownLocation != null) {
            Log.i("MapsActivity", "Latitude-->" + String.valueOf(mLastKnownLocation.getLatitude()));
            Log.i("MapsActivity", "Longitude-->" + String.valueOf(mLastKnownLocation.getLongitude()));

        }
        // Only rebuilds the stored options, without addMark's offset; the map shows them at the
        // next addMark.
        if (lastLatLng != null) {
            myMarker = new MarkerOptions()
                    .position(lastLatLng)
                    .title("title")
                    .snippet("desc")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_search_car_4));
        }

        checkIsGooglePlayConn();
        // 返回false，保留地图的默认行为。
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any request code other than 100 or 99 only shows this toast.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE && requestCode != PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            Toast.makeText(this.getApplicationContext(), "Permission to access the location is missing."
                    , Toast.LENGTH_LONG).show();
            return;
        }

        // Only fine location counts here, looked up by name in the returned arrays.
        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
            if (mMap != null) {
                // onConnected returned without the permission: connect again to start the location updates.
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
            }
        } else {
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            // Clearing the flag makes the dialog appear once per denial.
            mPermissionDenied = false;
        }
    }

    @Override
    protected void onStart() {
        // the first connect comes from onMapReady, so that onConnected always finds the map
        if (mMap != null) {
            mGoogleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnecting stops the update stream started in onConnected; onStart reconnects when
        // the map is already there.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * 创建一个意图 启动意图服务。 同时传递接收器和
     * 获取地址详细信息所需的位置。
     *
     * @param location 要查询地址的经纬度
     */
    protected void startIntentService(LatLng location) {
        // The receiver and the LatLng travel as extras under string keys, and the service reports
        // back through mResultReceiver.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.example.mylocationdemo.RECEIVER", mResultReceiver);
        intent.putExtra("com.example.mylocationdemo.LATLNG_DATA_EXTRA", location);
        startService(intent);
    }

    /**
     * 接收地址的结果。
     */
    class AddressResultReceiver extends ResultReceiver {
        private String mAddressOutput;

        @SuppressLint("RestrictedApi")
        public AddressResultReceiver(Handler handler) {
            // onReceiveResult is posted to the Handler given here; initViews passes one made with
            // new Handler().
            super(handler);
        }

        /**
         * 接收来自FetchAddressIntentService的值。
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The address is stored for every result code but logged only for code 0.
            mAddressOutput = resultData.getString("com.example.mylocationdemo.RESULT_DATA_KEY");
            if (resultCode == 0) {
                Log.i("MapsActivity", "mAddressOutput-->" + mAddressOutput);
            }
        }
    }
}
