/*
 * Replaces the user's avatar. It shows the current one from the "icon" extra, then gets an image
 * from the camera (after the camera permission is granted) or from the gallery. onActivityResult
 * drives the steps by request code: a camera or gallery result goes to crop(), and the crop result
 * goes to upload(). upload() writes the bitmap to avatar.jpg and posts it as multipart with a
 * signature to /api/uploadAvatar. Subclasses change only owner(), which decides whose avatar is
 * uploaded, and uploaded(), which decides where to go after success.
 */
package com.example.he.lookyi.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.ResultCallBack;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.SharePreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 更换头像activity:显示当前头像(extra "icon"),拍照或从相册选图,裁剪后保存并上传
 */
@ContentView(R.layout.activity_change_headphoto)
public class ChangeHeadPhotoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.headphoto_iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.headphoto_tv_title)
    protected TextView tv_title;
    @ViewInject(R.id.headphoto_tv_skip)
    protected TextView tv_skip;
    @ViewInject(R.id.headphoto_iv_icon)
    private ImageView iv_icon;
    @ViewInject(R.id.headphoto_btn_camera)
    private Button btn_camera;
    @ViewInject(R.id.headphoto_btn_gallery)
    private Button btn_gallery;
    /**
     * This field is protected so subclass overrides of uploaded() can navigate with the same
     * manager.
     */
    protected ActivityManager activityManager = null;
    private SharePreferenceUtil sp;

    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        // Registering on the shared stack is what lets popActivity(this) on back, and in
        // uploaded(), close this screen.
        activityManager.pushActivity(this);
        sp = SharePreferenceUtil.getInstance();
    }

    @Override
    public void initDate() {
        String icon = getIntent().getStringExtra("icon");
        // With a missing or empty extra the image view keeps whatever the layout gives it.
        if (icon != null && !icon.equals("")) {
            // The default head icon is used both while the URL loads and if loading fails, so the
            // view is never blank.
            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.user_headicon)
                    .setFailureDrawableId(R.mipmap.user_headicon)
                    .build();
            x.image().bind(iv_icon, icon, options);
        }
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_gallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headphoto_iv_back:
                activityManager.popActivity(this);
                break;
            case R.id.headphoto_btn_camera:
                //清单里声明了相机权限,须先得到授权才能拍照
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    // The result of this request arrives in onRequestPermissionsResult, which
                    // starts the camera only if permission was granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constant.REQUESTCODE_UPLOADAVATAR_CAMERA);
                }
                break;
            case R.id.headphoto_btn_gallery:
                // The chosen picture comes back with REQUESTCODE_UPLOADAVATAR_LOCATION, as a
                // content uri in data.getData().
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, Constant.REQUESTCODE_UPLOADAVATAR_LOCATION);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked because only CAMERA was requested. An empty array, as
        // when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            ShowToast("没有拍照权限");
        }
    }

    /**
     * 拍照,照片存到头像目录的camera.jpg
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to this uri instead of returning a
        // thumbnail. onActivityResult therefore rebuilds the same uri rather than reading the
        // returned intent. The flags let the camera app write through a content uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, Constant.REQUESTCODE_UPLOADAVATAR_CAMERA);
    }

    private Uri cameraUri() {
        File dir = new File(Constant.MyAvatarDir);
        // mkdirs creates the avatar directory if it is missing and does nothing if it already
        // exists.
        dir.mkdirs();
        File file = new File(dir, "camera.jpg");
        //SDK 24起不能把file uri交给别的应用
        if (Build.VERSION.SDK_INT >= 24) {
            // FileProvider.getUriForFile needs a provider registered under this exact authority
            // whose paths cover the avatar directory. Otherwise it throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or failure from the camera, gallery or crop request ends the flow with no
        // message.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Constant.REQUESTCODE_UPLOADAVATAR_CAMERA:
                // The camera result intent may carry no data when EXTRA_OUTPUT was set. Calling
                // cameraUri() again yields the same camera.jpg that was just written.
                crop(cameraUri());
                break;
            case Constant.REQUESTCODE_UPLOADAVATAR_LOCATION:
                if (data != null && data.getData() != null) {
                    crop(data.getData());
                }
                break;
            case Constant.REQUESTCODE_UPLOADAVATAR_CROP:
                //裁剪结果:extras里的"data"位图,或者一个uri
                Bitmap bmp = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                if (bmp == null && data != null && data.getData() != null) {
                    bmp = decode(data.getData());
                }
                // A null bitmap is handled inside upload, which shows a toast.
                upload(bmp);
                break;
        }
    }

    /**
     * 裁剪成正方形;没有能裁剪的程序时直接上传缩小后的图片
     */
    private void crop(Uri uri) {
        // This action is not a public platform API, so the resolveActivity check below decides
        // whether a cropper exists at all.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The 1:1 aspect ratio and 300 by 300 output give a square avatar 300 pixels on each side.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no cropper, the image is uploaded uncropped, only reduced in size by decode(), so
        // it may not be square.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, Constant.REQUESTCODE_UPLOADAVATAR_CROP);
        } else {
            upload(decode(uri));
        }
    }

    /**
     * 读取图片,长边缩到300左右
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the width and height, allocating no pixels.
            opts.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes it. A uri that can't be
            // opened throws FileNotFoundException, which the catch below handles.
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            // For example, 4000×3000 gives 4000/300 = 13. BitmapFactory rounds this down to a
            // power of two, 8, so the decoded size is 500×375. A long side under 600 gives 0 or 1,
            // clamped to 1, which means full size.
            opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 300);
            opts.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bmp;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 头像存为头像目录的avatar.jpg,显示后上传
     */
    private void upload(Bitmap bmp) {
        // The bitmap is null when the crop result carried nothing usable or decode() failed.
        if (bmp == null) {
            ShowToast("无法读取图片");
            return;
        }
        File dir = new File(Constant.MyAvatarDir);
        dir.mkdirs();
        // Every upload overwrites the same avatar.jpg, so only the latest image is kept on disk.
        File file = new File(dir, "avatar.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 keeps the file small for the multipart upload.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            ShowToast("保存图片失败");
            return;
        }
        // The new avatar is shown locally before the server answers. It stays on screen even if
        // the upload fails.
        iv_icon.setImageBitmap(bmp);
        String[] owner = owner();
        // The signed map holds only the owner pair. The file and the sign field itself are not
        // covered by the signature.
        Map<String, String> map = new HashMap<>();
        map.put(owner[0], owner[1]);
        RequestParams requestParams = new RequestParams(Constant.HOST + "/api/uploadAvatar");
        // Multipart is required to send the File body parameter.
        requestParams.setMultipart(true);
        requestParams.addBodyParameter(owner[0], owner[1]);
        requestParams.addBodyParameter("file", file);
        requestParams.addBodyParameter("sign", SecureUtil.getSign(map));
        XHttpUtils.doPost(requestParams, new ResultCallBack() {
            @Override
            public void getResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If "status" is missing, get() throws JSONException. That case, like a
                    // response that isn't JSON, is only logged, and the user sees no message.
                    if (jsonObject.get("status").equals("ok")) {
                        ShowToast("上传成功");
                        //通知主界面和我的界面重新加载头像
                        sendBroadcast(new Intent(Constant.BOARD_HEADICON));
                        sendBroadcast(new Intent(Constant.BOARD_USER));
                        // The broadcasts go out before uploaded(), which may close this screen or
                        // move on to login.
                        uploaded();
                    } else {
                        // Shows the server's msg when present, otherwise a generic failure text.
                        ShowToast(jsonObject.optString("msg", "上传失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 头像是谁的:登录用户的token
     */
    protected String[] owner() {
        // Used by the base flow for a logged-in user. AddHeadPhotoActivity overrides it to send
        // the account instead.
        return new String[]{"token", sp.getToken()};
    }

    /**
     * 上传成功后关闭此界面
     */
    protected void uploaded() {
        // This is the default exit after success. Subclasses replace it, as the skip path in
        // AddHeadPhotoActivity does.
        activityManager.popActivity(this);
    }
}
