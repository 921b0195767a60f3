/*
 * Dispatches Dart calls on the flt_native channel to native work: permission checks, picking and
 * saving images, location, web and map screens, event reporting, and Weixin login, share and pay.
 * Calls that need runtime permissions keep their MethodCall and Result in fields. They then either
 * proceed at once or request the permissions and resume in onRequestPermissionsResult, matched by
 * request code. Picked images come back through onActivityResult and are converted off the main
 * thread by GetImageDataTask, while saving goes through SaveImageToLocalAlbumParamsTask. Location
 * results are not returned through the Result but pushed to Dart as an onGetLocationResult call.
 */
package com.dranotia.flt_native;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.dranotia.flt_native.imagepicker.ImagePicker;
import com.dranotia.flt_native.map.FltMapActivity;
import com.dranotia.flt_native.webview.WebViewActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class FltNativePlugin implements MethodChannel.MethodCallHandler, PluginRegistry.RequestPermissionsResultListener, PluginRegistry.ActivityResultListener {

    /**
     * Request codes that route permission and activity results back to the pending operation; the
     * permission codes must stay distinct from each other.
     */
    private final int PickImagePermissionRequestCode = 1001;
    private final int PickImageActivityRequestCode = 2001;
    /**
     * The pending pickImage call and result; each new pickImage call overwrites them, so only the
     * latest request is answered.
     */
    private MethodCall PickImageCall = null;
    private MethodChannel.Result PickImageResult = null;
    private final int SaveImagePermissionRequestCode = 1002;
    private MethodCall SaveImageCall = null;
    private MethodChannel.Result SaveImageResult = null;
    private final int GetLocationPermissionRequestCode = 1003;
    /**
     * Public and static, holding the Result of the latest weixinLogin or weixinPay call;
     * onMethodCall stores it but never completes it.
     */
    public static MethodChannel.Result WeixinResult = null;

    private Activity activity;
    private Context context;
    private MethodChannel channel;

    /** Plugin registration. */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Builds one channel and one instance and registers that instance for permission, activity
        // and method callbacks. The same channel is handed to FltMethodChannel so it can push
        // events to Dart.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "flt_native");
        final FltNativePlugin instance = new FltNativePlugin(registrar.activity(), registrar.context(), channel);
        registrar.addRequestPermissionsResultListener(instance);
        registrar.addActivityResultListener(instance);
        channel.setMethodCallHandler(instance);
        FltMethodChannel.sharedInstance().setChannel(channel);
    }

    private FltNativePlugin(Activity activity, Context context, MethodChannel channel) {
        this.activity = activity;
        this.context = context;
        this.channel = channel;
    }

    void invokeMethod(String method, Object arguments) {
        channel.invokeMethod(method, arguments);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("pickImage")) {
            // Kept in fields so the permission callback and permissionGrantedAndPickImage can read
            // the arguments and reply later.
            PickImageCall = call;
            PickImageResult = result;
            final String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
            };
            // Both storage read and camera (indexes 0 and 1) must already be granted to skip the
            // permission dialog.
            if (checkPermissions(permissions, new int[]{0, 1}))
                permissionGrantedAndPickImage();
            else
                ActivityCompat.requestPermissions(activity, permissions, PickImagePermissionRequestCode);
        } else if (call.method.equals("saveImageToAlbum")) {
            SaveImageCall = call;
            SaveImageResult = result;
            final String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (checkPermissions(permissions, new int[]{0}))
                permissionGrantedAndSaveImage();
            else
                ActivityCompat.requestPermissions(activity, permissions, SaveImagePermissionRequestCode);
        } else if (call.method.equals("getDeviceId")) {
            result.success(FltApplication.deviceId);
        } else if (call.method.equals("openUrlInWebView")) {
            String url = call.argument("url");
            activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", url));
            result.success(null);
        } else if (call.method.equals("openUrlInBrowser")) {
            String url = call.argument("url");
            // ACTION_VIEW lets the system choose a handler app for the parsed URI.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            result.success(null);
        } else if (call.method.equals("showLocationInMap")) {
            // Both values are unboxed from Double, so each argument must be present or a
            // NullPointerException is thrown.
            double latitude = call.argument("latitude");
            double longitude = call.argument("longitude");
            activity.startActivity(new Intent(activity, FltMapActivity.class)
                    .putExtra("latitude", latitude)
                    .putExtra("longitude", longitude));
            result.success(null);
        } else if (call.method.equals("getLocation")) {
            final String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            // Only index 0, coarse location, is checked; if it is granted, the other two are never
            // requested.
            if (checkPermissions(permissions, new int[] { 0 }))
                permissionGrantedAndGetLocation();
            else
                ActivityCompat.requestPermissions(activity, permissions, GetLocationPermissionRequestCode);
            // Replies null at once; the location itself arrives later as an onGetLocationResult
            // call carrying a map or null.
            result.success(null);
        } else if (call.method.equals("reportEvent")) {
            String eventId = call.argument("eventId");
            String label = call.argument("label");
            ReportEventUtil.sharedInstance().reportEvent(context, eventId, label);
            result.success(null);
        } else if (call.method.equals("isWeixinInstalled")) {
            result.success(FltApplication.wxapi.isWXAppInstalled());
        } else if (call.method.equals("weixinLogin")) {
            WeixinResult = result;
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "flt_native_android_123";
            FltApplication.wxapi.sendReq(req);
        } else if (call.method.equals("weixinShareText")) {
            // scene is an int target code passed straight to the request; unboxing needs the
            // argument to be present.
            int scene = call.argument("scene");
            String text = call.argument("text");
            // Null or empty text skips sending and just replies null.
            if (text == null || text.length() == 0) {
                result.success(null);
                return;
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Transaction id is the method name, a colon and the current time in milliseconds.
            req.transaction = call.method + ": " + System.currentTimeMillis();
            req.scene = scene;
            WXMediaMessage msg = new WXMediaMessage();
            // The description is capped at the first 1024 characters. A 1500-character text keeps
            // 1024 of them in the description, while the text object still carries all 1500.
            msg.description = text.length() <= 1024 ? text : text.substring(0, 1024);
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            msg.mediaObject = textObj;
            req.message = msg;
            FltApplication.wxapi.sendReq(req);
            result.success(null);
        } else if (call.method.equals("weixinShareImage")) {
            int scene = call.argument("scene");
            String title = call.argument("title");
            String description = call.argument("description");
            byte[] thumbData = call.argument("thumbData");
            byte[] imageData = call.argument("imageData");
            String imageUrl = call.argument("imageUrl");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = call.method + ": " + System.currentTimeMillis();
            req.scene = scene;
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.description = description;
            msg.thumbData = thumbData;
            WXImageObject imageObj = new WXImageObject();
            if (imageData != null)
                imageObj.imageData = imageData;
            else if (imageUrl != null)
                imageObj.imagePath = Uri.parse(imageUrl).getPath();
            msg.mediaObject = imageObj;
            req.message = msg;
            FltApplication.wxapi.sendReq(req);
            result.success(null);
        } else if (call.method.equals("weixinShareWebpage")) {
            int scene = call.argument("scene");
            String title = call.argument("title");
            String description = call.argument("description");
            byte[] thumbData = call.argument("thumbData");
            String webpageUrl = call.argument("webpageUrl");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = call.method + ": " + System.currentTimeMillis();
            req.scene = scene;
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.description = description;
            msg.thumbData = thumbData;
            WXWebpageObject webpageObj = new WXWebpageObject();
            webpageObj.webpageUrl = webpageUrl;
            msg.mediaObject = webpageObj;
            req.message = msg;
            FltApplication.wxapi.sendReq(req);
            result.success(null);
        } else if (call.method.equals("weixinPay")) {
            WeixinResult = result;
            // Each payment field is copied from the Dart arguments without checks; the Result
            // waits in WeixinResult.
            PayReq req = new PayReq();
            req.appId = call.argument("appId");
            req.partnerId = call.argument("partnerId");
            req.prepayId = call.argument("prepayId");
            req.nonceStr = call.argument("nonceStr");
            req.timeStamp = call.argument("timeStamp");
            req.packageValue = call.argument("packageValue");
            req.sign = call.argument("sign");
            FltApplication.wxapi.sendReq(req);
        } else if (call.method.equals("appleIAPPay")) {
            // Replies null so the Dart call still completes on this platform.
            System.err.println("[FN java] apple iap not supported by android");
            result.success(null);
        } else if (call.method.equals("setBadgeNumber")) {
            // Accepted as a no-op that replies null.
            result.success(null);
        } else {
            System.err.println("[FN java] FlutterMethodNotImplemented");
            // Unknown methods get notImplemented, which Flutter reports on the Dart side as a
            // MissingPluginException.
            result.notImplemented();
        }
    }

    /**
     * Checks only the permissions at the given indexes and returns false at the first one not
     * granted; an empty index array yields true. For example, indexes {0} over the location list
     * tests only ACCESS_COARSE_LOCATION.
     */
    private boolean checkPermissions(String[] permissions, int[] indexes) {
        boolean permissionGranted = true;
        for (int i = 0; i < indexes.length; i += 1) {
            int index = indexes[i];
            if (ActivityCompat.checkSelfPermission(context, permissions[index]) != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                break;
            }
        }
        return permissionGranted;
    }

    /**
     * Starts updates and stops them inside the first callback, so the first update, fix or
     * failure, is the one sent to Dart as onGetLocationResult.
     */
    private void permissionGrantedAndGetLocation() {
        final FltLocationService FLS = FltLocationService.sharedInstance();
        FLS.getLocation(context, new FltHandler() {
            @Override
            public void callback(Object result) {
                FLS.stopLocation();
                invokeMethod("onGetLocationResult", result);
            }
        });
    }

    private void permissionGrantedAndPickImage() {
        // crop and maxCount are unboxed, so both must be present in the pending call.
        boolean crop = PickImageCall.argument("crop");
        int maxCount = PickImageCall.argument("maxCount");
        // A count of zero or below becomes 1; for example -3 picks a single image.
        maxCount = maxCount <= 0 ? 1 : maxCount;
        // Opens the picker with camera and images but no video; its result returns to
        // onActivityResult under PickImageActivityRequestCode.
        ImagePicker.getInstance()
                .setTitle("相册")
                .showCamera(true)
                .showImage(true)
                .showVideo(false)
                .setCrop(crop)
                .setMaxCount(maxCount)
                .setImageLoader(new GlideLoader(context))
                .start(activity, PickImageActivityRequestCode);
    }

    /**
     * Prefers raw bytes over a URL; with neither it replies 0 and starts no task. SaveImageResult
     * travels inside the params to the background task.
     */
    private void permissionGrantedAndSaveImage() {
        String album = SaveImageCall.argument("album");
        byte[] data = SaveImageCall.argument("data");
        String url = SaveImageCall.argument("url");
        SaveImageToLocalAlbumParams params = null;
        if (data != null)
            params = new SaveImageToLocalAlbumParams(context, data, null, album, SaveImageResult);
        else if (url != null)
            params = new SaveImageToLocalAlbumParams(context, null, url, album, SaveImageResult);
        else { SaveImageResult.success(0); return; }
        new SaveImageToLocalAlbumParamsTask().execute(params);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the operation stored for the request code. A denial answers pick with null and
        // save with -1, and for location sends an onGetLocationResult call carrying null. Any
        // exception inside a case, such as a null pending Result, is logged and swallowed. Codes
        // this plugin did not request return false so other listeners receive them.
        System.err.println("[FN java] onRequestPermissionsResult, code " + requestCode);
        switch (requestCode) {
            case PickImagePermissionRequestCode: {
                try {
                    // Exactly two results are needed; an empty array, as when the dialog is
                    // interrupted, counts as denied.
                    boolean granted = grantResults.length == 2
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (granted)
                        permissionGrantedAndPickImage();
                    else
                        PickImageResult.success(null);
                }
                catch (Exception e) {
                    System.err.println("[FN java] request permission callback error");
                }
                break;
            }
            case SaveImagePermissionRequestCode: {
                try {
                    boolean granted = grantResults.length == 1
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (granted)
                        permissionGrantedAndSaveImage();
                    else
                        SaveImageResult.success(-1);
                }
                catch (Exception e) {
                    System.err.println("[FN java] request permission callback error");
                }
                break;
            }
            case GetLocationPermissionRequestCode: {
                try {
                    // Only the first result, coarse location, decides; the other two may be
                    // denied.
                    boolean granted = grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (granted)
                        permissionGrantedAndGetLocation();
                    else
                        invokeMethod("onGetLocationResult", null);
                }
                catch (Exception e) {
                    System.err.println("[FN java] request permission callback error");
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the list empty, so Dart receives an empty list rather
        // than null. The conversion runs on a background thread and answers PickImageResult when
        // it finishes.
        if (requestCode == PickImageActivityRequestCode) {
            List<String> pathList = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK)
                pathList = data.getStringArrayListExtra("selectItems");
            GetImageDataParams params = new GetImageDataParams(context, pathList, PickImageResult);
            new GetImageDataTask().execute(params);
            return true;
        }
        // Request codes this plugin did not start are left for other listeners.
        return false;
    }

}
