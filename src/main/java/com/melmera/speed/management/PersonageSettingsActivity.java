/*
 * Shows and edits the signed-in user's profile: nickname, sex and age, read from the "userInfo"
 * SharedPreferences, plus an avatar image. Tapping a text row hands its current value to
 * ModificationActivity and closes this screen. The avatar comes from the album or the camera, goes
 * through the system crop screen, and is then uploaded. The upload first fetches a token, then
 * stores the file with the Qiniu upload manager, then posts the resulting URL to the user-update
 * endpoint. On success it caches the returned profile and reopens this screen. State shared
 * between steps lives in fields: photoUri from the camera to the crop, fileName from the saved
 * bitmap to the upload, and the cached preferences.
 */
package com.melmera.speed.management;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.melmera.speed.management.model.Status;
import com.melmera.speed.management.model.data;
import com.melmera.speed.management.utils.ImageLoaderUtil;
import com.melmera.speed.management.utils.LogUtils;
import com.melmera.speed.management.utils.Xutils;
import com.melmera.speed.management.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click itself through onClick, which dispatches on the clicked view's id.
 */
public class PersonageSettingsActivity extends BaseActivity implements View.OnClickListener {
    private Button personage_settings_rollback,modification,cancel,dcim,photograph,preserve_button;
    private LinearLayout head_portrait,pet_name,gender,age,preserve,linear_rollback,click_hide;
    private TextView pet_name_data,gender_data,age_data,gender_font,pet_name_font,age_font;
    /**
     * Pop-up panel offering album, camera and cancel. It is shown by the avatar row and hidden by
     * cancel, by click_hide, by picking a source, or by the first tap on any text row.
     */
    private LinearLayout linear_head_portrait;
    private Context mContext;
    private Activity activity;
    /**
     * Request codes passed to requestPermissions, kept apart from the activity-result codes below.
     */
    private static final int TAKE_PHOTO_PERMISSION_REQUEST_CODE = 0;
    private static final int WRITE_SDCARD_PERMISSION_REQUEST_CODE = 1;
    /**
     * Activity-result codes matched in onActivityResult. TAKE_PHOTO_REQUEST_CODE launches both the
     * camera and the inline-bitmap crop in cropPhoto(Uri), so both results arrive under one code.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 3;
    private static final int CHOICE_FROM_ALBUM_REQUEST_CODE = 4;
    private static final int CROP_PHOTO_REQUEST_CODE = 5;

    /**
     * Holds the cached profile under the keys userNickname, userSex, userAge, userIconUrl, UserId
     * and token.
     */
    private SharedPreferences preferences;
    /**
     * A sex of 1 is shown as male and any other value as female.
     */
    private int sex, userage;
    private String nickname;
    private RoundImageView ivHead;

    /**
     * Tag passed to LogUtils when logging the amendHead response.
     */
    private final String TAG="PersonageSettingsActivity";


    /**
     * One client instance shared by every amendHead post from this screen.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Set true when amendHead starts; cleared when its response or failure arrives, and when the
     * profile update fails.
     */
    private boolean btn_reflash_statu = false;


    @Override
    public int getLayoutId() {
        return R.layout.personagesettings_activity;
    }

    @Override
    public void initViews() {
        activity=this;
        mContext = this;
        // Opened here so the click handlers and callbacks can use it; showData opens the same
        // store again.
        preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ivHead=(RoundImageView) findViewById(R.id.ivHead);
        personage_settings_rollback = (Button) findViewById(R.id.personage_settings_rollback);
        dcim = (Button) findViewById(R.id.dcim);
        photograph = (Button) findViewById(R.id.photograph);
        cancel = (Button) findViewById(R.id.cancel);
        linear_rollback=(LinearLayout)findViewById(R.id.linear_rollback);
        head_portrait = (LinearLayout) findViewById(R.id.head_portrait);
        pet_name = (LinearLayout) findViewById(R.id.pet_name);
        gender = (LinearLayout) findViewById(R.id.gender);
        age = (LinearLayout) findViewById(R.id.age);
        pet_name_data = (TextView)findViewById(R.id.pet_name_data);
        gender_data = (TextView) findViewById(R.id.gender_data);
        age_data = (TextView)findViewById(R.id.age_data);
        pet_name_font = (TextView)findViewById(R.id.pet_name_font);
        age_font = (TextView)findViewById(R.id.age_font);
        gender_font = (TextView)findViewById(R.id.gender_font);
        linear_head_portrait = (LinearLayout) findViewById(R.id.linear_head_portrait);
        click_hide = (LinearLayout) findViewById(R.id.click_hide);

        // Installs a hostname check on the library's shared fixed socket factory. Every verify
        // overload accepts only one fixed host literal and then still runs browser-compatible
        // verification for that host.
        MySSLSocketFactory.getFixedSocketFactory().setHostnameVerifier(new X509HostnameVerifier() {

            // Performs the normal certificate-name check once the host literal has matched.
            private final X509HostnameVerifier delegate = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            // Throws for a null host or any host other than the fixed literal, so the overloads
            // below stop before delegating.
            private void checkHost(String host) throws SSLException {
                if (host == null || !host.equals("203.0.113.10")) {
                    throw new SSLException("Host name not accepted: " + host);
                }
            }

            @Override
            public boolean verify(String host, SSLSession sslSession) {
                // This overload reports a mismatch by returning false instead of throwing.
                if (host.equals("203.0.113.10")) {
                    return delegate.verify(host, sslSession);
                } else {
                    return false;
                }
            }

            @Override
            public void verify(String host, SSLSocket sslSocket) throws IOException {
                checkHost(host);
                delegate.verify(host, sslSocket);
            }

            @Override
            public void verify(String host, X509Certificate x509Certificate) throws SSLException {
                checkHost(host);
                delegate.verify(host, x509Certificate);
            }

            @Override
            public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
                checkHost(host);
                delegate.verify(host, cns, subjectAlts);
            }

        });


    }

    @Override
    public void bindEvents() {
        // Both back controls close the screen; the two photo buttons and cancel act on the avatar
        // panel.
        personage_settings_rollback.setOnClickListener(this);
        linear_rollback.setOnClickListener(this);
        head_portrait.setOnClickListener(this);
        pet_name.setOnClickListener(this);
        gender.setOnClickListener(this);
        age.setOnClickListener(this);

        dcim.setOnClickListener(this);
        photograph.setOnClickListener(this);
        cancel.setOnClickListener(this);
        click_hide.setOnClickListener(this);

        // Loads the cached profile into the fields and views here, so initData finds nickname, sex
        // and userage already filled.
        showData();
    }

    /**
     * 显示数据
     */
    private void showData() {
        // Missing keys fall back to nickname "0", sex 1 and age 20, so a fresh install shows "0",
        // male and "20".
        preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        nickname = preferences.getString("userNickname", "0");
        sex = preferences.getInt("userSex", 1);
        userage = preferences.getInt("userAge", 20);

        pet_name_data.setText(nickname);
        if (sex == 1) {
            gender_data.setText(R.string.sex_male);
        } else {
            gender_data.setText(R.string.sex_female);
        }

        age_data.setText(String.valueOf(userage));

    }

    @Override
    public void gainData(String s) {

    }

    @Override
    public void initData() {
        // Relies on showData having filled the fields. Before that, nickname is null and sex is 0,
        // which would show an empty name and female.
        pet_name_data.setText(nickname);

        age_data.setText(""+userage);
        if (sex == 1) {
            gender_data.setText(R.string.sex_male);
        } else {
            gender_data.setText(R.string.sex_female);
        }

        // Loads the avatar only when a userIconUrl is cached.
        showAvatar();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.personage_settings_rollback:
                finish();
                break;
            case R.id.linear_rollback:
                finish();
                break;
            case R.id.cancel:
                linear_head_portrait.setVisibility(View.GONE);
                break;
            case R.id.head_portrait:
                linear_head_portrait.setVisibility(View.VISIBLE);
                break;

            // Without storage permission only the permission request is made, and the album is not
            // opened in this call.
            case R.id.dcim:
                linear_head_portrait.setVisibility(View.GONE);
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_SDCARD_PERMISSION_REQUEST_CODE);
                }else{
                    choiceFromAlbum(activity);
                }
                break;
            // Same pattern as the album: without camera permission only the request is made, and
            // startCamera is not called.
            case R.id.photograph:
                linear_head_portrait.setVisibility(View.GONE);
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_PERMISSION_REQUEST_CODE);
                }else{
                    startCamera(activity);
                }
                break;
            case R.id.pet_name:
                // While the avatar panel is open, the first tap on a row only closes the panel.
                if(linear_head_portrait.getVisibility()==View.VISIBLE){
                    linear_head_portrait.setVisibility(View.GONE);
                    return;
                }
                // Passes the row's current text and label, plus a "name" extra telling
                // ModificationActivity which field to edit. This screen then finishes instead of
                // waiting on screen for the result.
                intent = new Intent();
                intent.setClass(this, ModificationActivity.class);
                intent.putExtra("pet_name", pet_name_data.getText().toString());
                intent.putExtra("pet_name_font", pet_name_font.getText().toString());
                intent.putExtra("name", "pet_name");
                startActivityForResult(intent, 1);
                finish();
                break;
            case R.id.gender:
                if(linear_head_portrait.getVisibility()==View.VISIBLE){
                    linear_head_portrait.setVisibility(View.GONE);
                    return;
                }
                intent = new Intent();
                intent.setClass(this, ModificationActivity.class);
                intent.putExtra("gender_font", gender_font.getText().toString());
                intent.putExtra("gender_data", gender_data.getText().toString());
                intent.putExtra("name", "gender");
                startActivityForResult(intent, 0);
                finish();
                break;
            case R.id.age:
                if(linear_head_portrait.getVisibility()==View.VISIBLE){
                    linear_head_portrait.setVisibility(View.GONE);
                    return;
                }
                intent = new Intent();
                intent.setClass(this, ModificationActivity.class);
                intent.putExtra("age_data", age_data.getText().toString());
                intent.putExtra("age_font", age_font.getText().toString());
                intent.putExtra("name", "age");
                startActivityForResult(intent, 2);
                finish();
                break;
            case R.id.click_hide:
                linear_head_portrait.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }



    /**
     * Set by startCamera and read by cropPhoto(Uri, Activity) when it is given a null uri, so the
     * camera shot is cropped from this location.
     */
    private Uri photoUri;
    /**
     * 开启相机
     */
    public void startCamera(Activity activity) {
        //创建File对象，用于存储拍照后的图片
        File outputImage = new File(activity.getExternalCacheDir(), "image.jpg");
        // Deletes and recreates image.jpg so the camera writes into an empty file. An IOException
        // is only printed and the camera is still launched.
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String authority = getPackageName() + ".provider";//注意provider要和manifest里面注册的一致
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            photoUri = FileProvider.getUriForFile(activity, authority, outputImage);
        } else {
            photoUri = Uri.fromFile(outputImage);
        }
        //启动相机程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks the camera to write the full-size picture to photoUri, which the crop step later
        // reads.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    /**
     * 从相册中选择
     */
    public void choiceFromAlbum(Activity activity) {

        // Lets any app that can supply image content return a picked URI, handled under
        // CHOICE_FROM_ALBUM_REQUEST_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);

        i.setType("image/*");

        activity.startActivityForResult(i, CHOICE_FROM_ALBUM_REQUEST_CODE);
    }
    /**
     * Absolute path of the last bitmap written by setPicToView; the inline-crop branch hands it to
     * getuploadtoken.
     */
    private String fileName;
    /**
     * Folder where setPicToView writes personagesettings.jpg, overwriting the previous file each
     * time.
     */
    private static final String path = "/sdcard/myHead/";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Works in two passes. The first switch handles a few codes regardless of the result code;
        // the second switch runs only on RESULT_OK and drives the album, camera and crop chain.
        ContentResolver contentResolver =getContentResolver();
        byte[] mContent;
        Uri uriFromCameraPhoto;
        File file;
        Bitmap bitmap;
        switch (requestCode){
            // On RESULT_OK, reads the returned URI fully into memory, decodes it, saves it under
            // path, and posts the saved file with amendHead.
            case WRITE_SDCARD_PERMISSION_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    try {
                        mContent = readStream(contentResolver.openInputStream(Uri  .parse(uri.toString())));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mContent = null;
                    }
                    bitmap = getPicFromBytes(mContent, null);
                    setPicToView(bitmap);// 保存在SD卡中
                    amendHead(mContent, uri,new File(path+"personagesettings.jpg"));// 从SD卡中读取
                }
                break;
            // On RESULT_OK, reads personagesettings.jpg from the external storage root, saves the
            // decoded copy under path, and posts the root file with amendHead.
            case 2:
                if (resultCode == RESULT_OK) {
                    file= new File(Environment.getExternalStorageDirectory() + "/personagesettings.jpg");
                    uriFromCameraPhoto = Uri.fromFile(file);
                    try {
                        mContent = readStream(contentResolver.openInputStream(Uri  .parse(uriFromCameraPhoto.toString())));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mContent = null;
                    }
                    bitmap = getPicFromBytes(mContent, null);
                    setPicToView(bitmap);// 保存在SD卡中
                    amendHead(mContent, uriFromCameraPhoto,file);// 从SD卡中读取
                }
                break;
            // Handles an inline "data" bitmap, such as the one cropPhoto(Uri) requests with
            // return-data. The bitmap is saved under path, uploaded through the token flow using
            // the fileName just set, and shown at once.
            case TAKE_PHOTO_REQUEST_CODE:
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    Bitmap bitmaps = extras.getParcelable("data");
                    if (bitmaps != null) {
                        setPicToView(bitmaps);
                        getuploadtoken(fileName);
                        ivHead.setImageBitmap(bitmaps);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 根据返回码处理响应事件
            switch (requestCode) {
                // An album pick goes to the crop screen with the URI it returned.
                case CHOICE_FROM_ALBUM_REQUEST_CODE:
                    Uri uri = data.getData();
                    cropPhoto(uri, activity);
                    break;
                // A null uri makes cropPhoto fall back to photoUri, where the camera wrote the
                // full picture.
                case TAKE_PHOTO_REQUEST_CODE:
                    cropPhoto(null, activity);
                    break;
                // Reads back the same image_output.jpg that cropPhoto(Uri, Activity) named as the
                // crop output. The file is uploaded only if it exists.
                case CROP_PHOTO_REQUEST_CODE:
                    Uri output = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image_output.jpg"));
                    File croppedFile = new File(output.getPath());
                    if (croppedFile.exists()) {
                        // 拿到裁剪的输出路径交给上传流程
                        getuploadtoken(output.getPath());
                    } else {
                        Toast.makeText(this, "找不到照片", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 调用系统裁剪图片
     */
    public void cropPhoto(Uri uri) {
        // Requests a square 150 x 150 crop returned inline as a bitmap. The result arrives under
        // TAKE_PHOTO_REQUEST_CODE, where the first switch saves and uploads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }
    /**
     * Unlike the one-argument form, this writes the crop to image_output.jpg rather than returning
     * a bitmap. It sets no output size, so only the square ratio is fixed.
     */
    public void cropPhoto(Uri uri, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");// 跳转的系统的裁剪
        if (uri == null) {
            intent.setDataAndType(photoUri, "image/*");// photoUri获得为startCamera里面拍照后获取到的值
        } else {
            intent.setDataAndType(uri, "image/*");//radio选择图册中里面图片后获取到的值
        }
        // crop=true 设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例,这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // Lets the crop app read a FileProvider content URI such as photoUri, which it cannot open
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // This output path must match the file checked in the CROP_PHOTO_REQUEST_CODE branch of
        // onActivityResult.
        intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image_output.jpg")));
        activity.startActivityForResult(intent, CROP_PHOTO_REQUEST_CODE);
    }

    /**
     * Does nothing for a null bitmap or unmounted external storage, leaving fileName at its
     * earlier value, which may be null. Otherwise it writes a quality-100 JPEG to path +
     * "personagesettings.jpg".
     */
    private void setPicToView(Bitmap bitmap) {
        FileOutputStream fos = null;
        if(bitmap == null || !Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            return;
        }
        new File(path).mkdirs();	// 创建文件夹
        fileName = path + "personagesettings.jpg";	// 保存文件
        try {

            fos = new FileOutputStream(fileName);
            // 压缩bitmap写入到指定的文件
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    // Flushes and closes only when the stream was opened; a failed open leaves fos
                    // null.
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns null for null bytes; the non-null path returns whatever decodeByteArray gives, which
     * is null for undecodable data.
     */
    private static Bitmap getPicFromBytes(byte[] bytes,
                                         BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }

    /**
     * 从InputStream中读取全部字节，读完后关闭流
     *
     * @throws Exception
     */
    private static byte[] readStream(InputStream inStream) throws Exception {
        // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte image takes
        // reads of 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] b = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return b;
    }

    /**
     * An empty or missing userIconUrl leaves ivHead with its layout image.
     */
    private void showAvatar(){
        String pictUrl = preferences.getString("userIconUrl","");
        if(!TextUtils.isEmpty(pictUrl)){
            ImageLoaderUtil.loadRound(ivHead, pictUrl, 10);
        }
    }

    /*
     * 上传用户头像
     */
    private void amendHead(byte[] mContent, final Uri uri, File files) {
        btn_reflash_statu=true;

        // The user id is appended to the path; with no cached UserId the URL ends in -1.
        String APT_URL = "http://203.0.113.20/lzapi/api/file/uploadfile/" + preferences.getInt("UserId", -1);
        final RequestParams params = new RequestParams();
        try {
            // A missing file is only printed, and the post is still sent without the file part.
            params.put("uploadfile", files);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        client.post(APT_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String result = new String(responseBody);
                btn_reflash_statu=false;
                // An empty body clears the flag and stops, with no message to the user.
                if (TextUtils.isEmpty(result)) {
                    return;
                }else {
                    LogUtils.e(TAG,"-----result="+result);
                }
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                assert object!=null;
                // Compares IsSuccess as text. Any value other than "true" or "false", including a
                // missing field, which optString returns as an empty string, produces no message
                // and no change.
                String IsSuccess=object.optString("IsSuccess");


                if(TextUtils.equals(IsSuccess,"false")){

                    Toast.makeText(mContext, R.string.amend_head_failure, Toast.LENGTH_SHORT).show();

                }else if(TextUtils.equals(IsSuccess,"true")){
                    // Data holds the new icon URL, which is cached for showAvatar; the view shows
                    // the local uri directly.
                    String userIconUrl=object.optString("Data");
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("userIconUrl", userIconUrl);
                    editor.apply();
                    Toast.makeText(mContext, R.string.amend_head_succeed, Toast.LENGTH_SHORT).show();
                    ivHead.setImageURI(uri);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mContext, R.string.amend_head_failure, Toast.LENGTH_SHORT).show();
                btn_reflash_statu=false;
            }
        });
    }
    /**
     * First step of the cloud upload: fetches a token and base URL. Status 1 continues to
     * uploadImageToQiniu and status 0 shows the server's message. Any other status, or an error,
     * ends the flow silently.
     */
    private void getuploadtoken(String filePath){
        Xutils.getInstance().get("http://203.0.113.10:9050//v1/common/upload/getUploadToken", null, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Status status=new Gson().fromJson(result,Status.class);
                if (status.getStatus() == 1) {
                    data tokenData=status.getData();
                    uploadImageToQiniu(filePath,tokenData.getToken(),tokenData.getUrl());
                }else if(status.getStatus()==0){
                    Toast.makeText(PersonageSettingsActivity.this,status.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex) {

            }
        });
    }
    private void uploadImageToQiniu(String filePath, String qticket,final String url) {
        // Builds a new upload manager for each call, fixed to zone0.
        UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(FixedZone.zone0).build());
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The object key is "icon_" followed by the local time as 14 digits down to the second.
        String fileName = "icon_"+dateformat.format(new Date());
        uploadManager.put(filePath, fileName, qticket, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A failed upload shows the failure message and stops before the profile update.
                if (!info.isOK()) {
                    Toast.makeText(mContext, R.string.amend_head_failure, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Turns the storage key into the full image URL by joining the returned base URL
                // and the key with "/".
                key=url+"/"+key;
                uploadFaceRequest(key);
            }
        }, null);
    }
    /**
     * Final step: posts the user id and image URL with the cached login token. Status 1 overwrites
     * the cached profile from the response, starts a fresh copy of this screen so showData and
     * showAvatar read the new values, and finishes this one.
     */
    private void uploadFaceRequest(String key) {
        // Falls back to -1, sent as "-1", when no UserId is cached.
        int userId=preferences.getInt("UserId",-1);
        Map<String,String> map=new HashMap<>();
        map.put("id_",String.valueOf(userId));
        map.put("header_img_",key);
        Xutils.getInstance().postToken("http://203.0.113.10:9050/v1/user/updateByUser", map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {

                Status status=new Gson().fromJson(result,Status.class);
                if (status.getStatus() == 1) {
                    //存到本地磁盘
                    SharedPreferences.Editor editor=getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                    // Every cached profile field is replaced, not just the icon, so the screen
                    // reflects whatever the server now holds.
                    editor.putInt("UserId",status.getData().getId_());
                    editor.putString("userNickname",status.getData().getNickname_());
                    editor.putInt("userSex",status.getData().getSex_());
                    editor.putInt("userAge",status.getData().getAge_());
                    editor.putString("userUserEmail",status.getData().getEmail_());
                    editor.putString("userIconUrl",status.getData().getHeader_img_());
                    editor.apply();
                    // 重新打开本页面
                    Intent intent = new Intent(mContext, PersonageSettingsActivity.class);
                    startActivity(intent);
                    Toast.makeText(mContext, R.string.amend_head_succeed, Toast.LENGTH_SHORT).show();
                    finish();
                }else if(status.getStatus()==0){
                    Toast.makeText(mContext, R.string.amend_head_failure, Toast.LENGTH_SHORT).show();
                    btn_reflash_statu = false;
                }
            }

            @Override
            public void onError(Throwable ex) {
                Toast.makeText(mContext, R.string.amend_head_failure, Toast.LENGTH_SHORT).show();
                btn_reflash_statu=false;
            }
        }, preferences.getString("token", null),this);
    }
}
