/*
 * Lets the user pick a new avatar from the gallery or the camera, then sends a camera photo on to
 * cropping. showChoiceDialog treats choice 0 as the gallery: it asks for storage permissions and
 * opens the media picker with cropping. Any other choice goes through requestCameraPermission.
 * Once camera access is granted, openCamera puts a callback in CameraActivity's static slot and
 * then starts the camera. A captured photo path goes to cropPhoto, which starts the cropper for a
 * result.
 */
package com.weltelor.x.profile.my

import android.Manifest
import android.content.Intent
import android.net.Uri
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.mediapicker.crop.CropperAct
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.app.utils.DialogHelper
import com.tantanx.camear.CameraActivity
import com.tantanx.camear.callback.CameraCallback
import java.io.File

object AvatarPicker {

    fun showChoiceDialog(act: BaseActivity) {
        DialogHelper.showPhotoSourceDialog(act, true) {
            if (it == 0) {
                PermissionUtils.requestPermissions(
                    act, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                    object : PermissionUtils.PermissionResultListener {
                        override fun onPermissionResult(isSucceed: Boolean) {
                            // A denied request is ignored here, and nothing is started.
                            if (isSucceed) {
                                act.startMediaPicker(crop = true)
                            }
                        }
                    }, false, false
                )
            } else {
                requestCameraPermission(act)
            }
        }
    }

    fun requestCameraPermission(act: BaseActivity) {
        PermissionUtils.requestPermissions(act,
            arrayOf(Manifest.permission.CAMERA), object : PermissionUtils.PermissionResultListener {
                override fun onPermissionResult(isSucceed: Boolean) {
                    if (isSucceed) {
                        // This path always passes true, so camera_front_position is set to 1.
                        openCamera(act, true)
                    }
                }
            }, false, false
        )
    }


    private fun openCamera(act: BaseActivity, front: Boolean = false) {
        val intent = Intent(act, CameraActivity::class.java).apply {
            putExtra("camera_type", 257)
            if (front) {
                putExtra("camera_front_position", 1)
            } else {
                putExtra("camera_front_position", 0)
            }
        }

        // 拍摄结果回调
        CameraActivity.cameraCallback = object : CameraCallback {
            override fun onPhotoCaptured(data: Any) {
                // Both callbacks clear the shared static slot, so it stops holding act and cannot
                // fire again.
                CameraActivity.cameraCallback = null
                // The captured data is read as a file path through toString.
                cropPhoto(act, File(data.toString()))
            }

            override fun onError(message: String?, code: Int, detail: String?) {
                CameraActivity.cameraCallback = null
            }
        }

        // The callback is set before the activity starts, so it is already in place when a photo
        // arrives.
        act.startActivity(intent)
    }


    private fun cropPhoto(act: BaseActivity, file: File) {
        // The result arrives in act's onActivityResult, tagged with MyProfileAct.REQUEST_CROP.
        act.startActivityForResult(
            CropperAct.createIntent(
                act,
                Uri.fromFile(file)
            ),
            MyProfileAct.REQUEST_CROP
        )
    }

}
