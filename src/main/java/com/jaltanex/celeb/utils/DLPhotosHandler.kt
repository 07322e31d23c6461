/*
 * Lets the user pick an image from the device, turns it upright, shrinks it to a JPEG of about a
 * megabyte, previews it and uploads it as a photo message for the owning fragment. The fragment
 * drives it from outside: pickImageWithPermission starts the flow, and the fragment's permission
 * and activity results must be forwarded to onRequestPermissionsResult and onImagePicked.
 * onImagePicked runs compressAndSave on an io thread, which loads and rotates the bitmap and
 * writes the compressed bytes to tempFile. The preview dialog then shows the bitmap, and its send
 * button hands tempFile to uploadPhoto, which reports the outcome back through the fragment's
 * callbacks.
 */
package com.jaltanex.celeb.utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface

import com.jaltanex.celeb.R
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.fragment.FragmentDirectLine
import com.jaltanex.celeb.models.HomeModel
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

class DLPhotosHandler(val fragment: FragmentDirectLine) {
    /**
     * Request codes identify this class's permission request and picker result; the fragment must
     * pass the codes it receives unchanged so the checks in onRequestPermissionsResult and
     * onImagePicked match.
     */
    private val permissionRequestCode = 132
    val tag = DLPhotosHandler::class.java.simpleName
    private val pickImageRequestCode = 123
    private val separator = ":"
    private val imageMediaType = "image"

    /**
     * Assigned only in showPreviewDialog; uploadPhoto reads it and is reached only from that
     * dialog's send button, so it is set by then.
     */
    private lateinit var previewDialog: Dialog
    /**
     * Written by compressAndSave on the io thread and read by uploadPhoto later on the main
     * thread; it always points to the same fixed file name, so each new pick overwrites the
     * previous one.
     */
    private var tempFile: File? = null
    /**
     * Created lazily and reused, so repeated picks show the same dialog instead of stacking new
     * ones.
     */
    var progressDialog: ProgressDialog? = null

    private fun hasStoragePermission(): Boolean {
        // On API 23 and above this asks the activity for the runtime write-storage permission; a
        // missing activity also yields null, which compares unequal to PERMISSION_GRANTED.
        val status = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            fragment.activity?.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else null
        return status == PackageManager.PERMISSION_GRANTED
    }

    private fun openImagePicker() {
        val pickImageIntent = Intent(Intent.ACTION_GET_CONTENT)
        pickImageIntent.type = "image/*"
        // Started from the fragment rather than the activity so the result arrives in the
        // fragment's onActivityResult, which must forward it to onImagePicked.
        fragment.startActivityForResult(pickImageIntent, pickImageRequestCode)
    }

    fun pickImageWithPermission() {
        if (hasStoragePermission())
            openImagePicker()
        else
            fragment.requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                permissionRequestCode
            )
    }

    fun showProgressDialog() {
       // Reuses the existing dialog when there is one; otherwise it builds a cancelable one and
       // stores it for later hide calls.
       val pd = progressDialog
            ?: ProgressDialog(fragment.getActivity()).also {
                progressDialog = it
                it.setCancelable(true)
                it.setMessage("Compressing")
            }

        if (!pd.isShowing) {
            pd.show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                // hide leaves the dialog object alive, so showProgressDialog can show it again on
                // the next pick.
                it.hide()
            }
        }
    }

    fun createTempFile(): File? {
        val dir = File(
            Environment.getExternalStorageDirectory()
                .toString() + "/Android/data/" + fragment.context?.packageName + "/Files"
        )
        // Returns null when the directory is missing and cannot be created; in every other case
        // the path ends in the same temp.jpeg name.
        if (!dir.exists() && !dir.mkdirs()) return null
        return File(dir.path + File.separator + "temp.jpeg")
    }

    /**
     * Get absolute file path from uri, don't expect this to work in all cases
     * since Storage Access Framework uris can be anything
     *
     * @param uri : Uri
     * Only image document uris are resolved; for any other uri its path is returned.
     */
    private fun getRealPathFromUri(uri: Uri): String? {
        var realUri: Uri? = uri
        // Defaults to the uri's own path, which is what callers get for non-document uris or when
        // the lookup finds no row.
        var realPath: String? = uri.path

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return realPath
        }

        if (DocumentsContract.isDocumentUri(fragment.context, uri)) {
            val documentId = DocumentsContract.getDocumentId(uri)
            // A document id such as "image:1234" splits into type "image" and row id "1234"; only
            // the image type is resolved through MediaStore.
            val documentIdSplit = TextUtils.split(documentId, separator)
            val docType = documentIdSplit[0]
            if (imageMediaType.equals(docType, true)) {
                val id: String = documentIdSplit[1]
                realUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val imgPathColumn = arrayOf(MediaStore.Images.Media.DATA)
                // Looks up the DATA column of the MediaStore row whose _id equals the id taken
                // from the document id; when moveToFirst fails, the fallback path is kept.
                val imageCursor = fragment.context!!.contentResolver.query(
                    realUri,
                    imgPathColumn,
                    "_id=?",
                    arrayOf(id),
                    null
                )!!
                val colIndex = imageCursor.getColumnIndex(imgPathColumn[0])
                if (imageCursor.moveToFirst()) {
                    realPath = imageCursor.getString(colIndex)
                }

                imageCursor.close()
                Log.d(tag, "Fetched absolute path for uri" + uri)
            }
        }
        return realPath
    }

    /**
     * Note the argument order, resultCode before requestCode; calls for any other request code, or
     * with a result other than RESULT_OK, do nothing.
     */
    fun onImagePicked(resultCode: Int, requestCode: Int, data: Intent?) {
        if (requestCode == pickImageRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //Proceed with image logic
                    val uri = data.data
                    try {
                        // Captured by the Completable lambda and written on the io thread; the
                        // success callback reads it only after onComplete, so the preview sees the
                        // finished bitmap.
                        var bitmap: Bitmap? = null
                        showProgressDialog()
                        // compressAndSave runs on the io thread and the preview is shown on the
                        // main thread. The try/catch only covers building and subscribing. Errors
                        // raised inside the Completable do not reach it; they go to the error
                        // handler passed to subscribe.
                        Completable.create { emitter ->
                            //Rotate, compress and save image
                            bitmap = compressAndSave(uri!!, emitter)
                            emitter.onComplete()
                        }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                //This runs when compressAndSave was successful
                                hideProgressDialog()
                                showPreviewDialog(bitmap)
                            }, { error ->
                                hideProgressDialog()
                                Toast.makeText(fragment.context, error.message, Toast.LENGTH_LONG).show()
                                error.printStackTrace()
                            })

                    } catch (e: Exception) {
                        hideProgressDialog()
                        Toast.makeText(fragment.context, e.message, Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(
                        fragment.context,
                        "Could not retrieve selected image, try selecting another one",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Tries the MediaStore ORIENTATION column first and uses EXIF only when that gives 0 or no
     * row, so a stored nonzero value takes priority over the file's EXIF tag.
     */
    private fun getImageRotation(imgUri: Uri): Int {
        var rotation = 0
        var rotationColumnFound = false

        try {
            val mediaColumns = arrayOf(MediaStore.Images.Media.ORIENTATION)
            val cursor = fragment.context!!.contentResolver.query(imgUri, mediaColumns, null, null, null)
            if (cursor!!.columnCount > 0 && cursor.moveToFirst()) {
                val rotationColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)
                rotation = cursor.getInt(rotationColumnIndex)
                // A zero from the cursor is treated as not found, which forces the EXIF fallback
                // for images that may only carry their rotation in EXIF.
                rotationColumnFound = rotation != 0
                Log.d("Cursor orientation: ", rotation.toString())
            }
            cursor.close()

            if (!rotationColumnFound) {
                val realPath =  getRealPathFromUri(imgUri)
                val exif = ExifInterface(realPath!!)
                val exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                // Only the three pure rotation tags are mapped; mirrored or unknown orientations
                // count as 0, so they are not rotated.
                rotation = when(exifRotation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
               Log.d(tag, "Exif orientation: $rotation")
            }
        } catch (e: IOException) {
            // Only IOException is caught here; the rotation found so far (0 by default) is
            // returned so loading can go on unrotated.
            Log.e(tag, "Error determining rotation for image$imgUri", e)
        }
        return rotation
    }

    /**
     * Runs on the io thread from onImagePicked; the returned bitmap is the one shown in the
     * preview, while the compressed bytes go only to tempFile.
     */
    fun compressAndSave(
        uri: Uri,
        emitter: CompletableEmitter
    ): Bitmap {
        // Load the bitmap, rotated upright if needed
        val bitmap = loadRotatedBitmap(uri)
        val bytes: ByteArrayOutputStream?
        var outputStream: FileOutputStream
        //Compress image, lowering the quality until it is at most 1000 KB
        bytes = ByteArrayOutputStream()
        // The first encode at quality 100 sets the size that decides whether the lower-quality
        // loop runs at all.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        var quality = 90
        // Re-encodes at quality 90, 80, 70 and so on, 10 lower each pass, until the integer KB
        // count is at most 1000. Example: 1,100,000 bytes is 1074 KB, so it tries again. The loop
        // stops once quality would go below zero, even when the image never fits.
        while (bytes.toByteArray().size / 1024 > 1000 && quality >= 0) {
            bytes.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)
            quality -= 10
        }

        // The error check uses 1024 KB while the loop aims at 1000 KB, so an image that stayed
        // between those sizes still passes here.
        if (bytes.toByteArray().size / 1024 > 1024) {
            emitter.onError(
                Exception("Image size too high, kindly select a smaller image")
            )
        }

        //create temp file
        tempFile = createTempFile()
        // Writes the final compressed bytes, which uploadPhoto later sends as the photo part.
        outputStream = FileOutputStream(tempFile)
        outputStream.write(bytes.toByteArray())
        outputStream.close()

        if (bitmap == null)
            emitter.onError(Exception("Image compression failed"))
        return bitmap
    }

    private fun showPreviewDialog(bitmap: Bitmap?) {
        // Builds a fresh full-screen dialog on every call, with a transparent window background so
        // the layout's own shape shows.
        previewDialog = Dialog(fragment.activity!!)
        previewDialog.setCancelable(true)
        previewDialog.setCanceledOnTouchOutside(true)
        previewDialog.setContentView(R.layout.dialog_image_preview)
        val params = WindowManager.LayoutParams()
        params.copyFrom(previewDialog.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        previewDialog.window?.attributes = params
        previewDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Shown only while the activity is alive; the views are still filled in afterwards either
        // way.
        if(!fragment.activity!!.isFinishing)
            previewDialog.show()
        previewDialog.findViewById<ImageView>(R.id.iv_preview)
            .setImageBitmap(bitmap)

        /*Setup text links*/
        val tvInfo: TextView = previewDialog.findViewById<TextView>(R.id.tv_info)
        setupTermsAndPrivacyLinks(tvInfo)

        previewDialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            previewDialog.dismiss()
        }
        val llSend = previewDialog.findViewById<ViewGroup>(R.id.ll_send)
        // While requestInProgress is true, a tap only shows a toast instead of starting another
        // upload.
        llSend.setOnClickListener {
            if (requestInProgress)
                Toast.makeText(fragment.context,"Request is in progress", Toast.LENGTH_LONG)
                    .show()
            else
                uploadPhoto(llSend)
        }
        val tvCoins = previewDialog.findViewById<TextView>(R.id.txt_send_coins)
        // The send button's cost label comes from the artist configuration held in the user
        // singleton.
        tvCoins.text = SingletonUserInfo.getInstance().artistConfig.direct_line.coins
    }
    /**
     * Public, so code outside this class can set it to block repeat sends from the preview.
     */
    var requestInProgress = false

    private fun uploadPhoto(llSend: ViewGroup) {
        // Without a temp file there is nothing to send, so the tap is ignored silently.
        val tempFile = this.tempFile ?: return
        val reqFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), tempFile)
        val body = MultipartBody.Part.createFormData("photo", tempFile.name, reqFile)
        val params: MutableMap<String, RequestBody> = HashMap()
        params["type"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "photo")
        // The room id comes from shared preferences; when missing, an empty string is sent.
        params["directline_room_id"] = RequestBody.create("text/plain".toMediaTypeOrNull(), PPSharedPreference.getInstance().preferences.getString("room_id", "").toString())
        params["message_by"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "customer")
        params["v"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "1.0.0")
        params["platform"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "android")

        val authToken = PPSharedPreference.getInstance().preferences.getString("auth_token", "")
        val obj = PostApiClient.getApi().sendDirectLineMultipart(
            authToken, "1.0.0", params, body
        )
        // Both outcomes are passed back to the fragment along with its pendingUpload value, so the
        // fragment decides how to update its list.
        obj.enqueue(object : RestCallBack<HomeModel?>() {
            override fun onSuccess(response: Response<HomeModel?>?) {
                Log.d(tag, "onResponseSuccess")
                fragment.onPhotoMediaUpload(response, null, fragment.pendingUpload)
            }

            override fun onError(code: Int, msg: String) {
                Log.d(tag, "onResponseFailure")
                fragment.onPhotoMediaUploadError(msg, fragment.pendingUpload)
            }
        })

        // The dialog closes and the fragment is told the upload started straight after enqueueing,
        // before any response arrives.
        if (previewDialog.isShowing) {
            previewDialog.dismiss()
        }
        fragment.onMediaUploadStarted(4)
    }


    private fun setupTermsAndPrivacyLinks(tvInfo: TextView) {
        // The resource text must contain the exact phrases "terms of use" and "privacy policy",
        // because the spans are placed by searching for them.
        val tc = fragment.getString(R.string.dialog_preview_terms_and_privacy_policy)
        val sTc = SpannableString(tc)
        sTc.withClickableSpan("terms of use"){
            val termsAndConditionsUrl = SingletonUserInfo.getInstance().termsConditionsUrl
            // An empty URL from the singleton shows a generic error toast instead of opening the
            // web view.
            if(termsAndConditionsUrl.isNotEmpty()){
                Utils.openWebView(
                    fragment.context, termsAndConditionsUrl, "Terms & Conditions"
                )
            } else{
                Toast.makeText(fragment.context, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }
        sTc.withClickableSpan("privacy policy"){
            val privacyPolicyUrl = SingletonUserInfo.getInstance().privacyPolicyUrl
            if(privacyPolicyUrl.isNotEmpty()) {
                Utils.openWebView(
                    fragment.context, privacyPolicyUrl, "Privacy Policy"
                )
            } else{
                Toast.makeText(fragment.context, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }
        tvInfo.text = sTc
        // LinkMovementMethod is what makes the TextView pass taps to the ClickableSpans; without
        // it the links are drawn but do nothing.
        tvInfo.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Links only the first occurrence of clickablePart, matched case-sensitively; if the phrase is
     * absent, indexOf gives -1 and setSpan rejects that range with an exception.
     */
    private fun SpannableString.withClickableSpan(
        clickablePart: String,
        onClickListener: () -> Unit
    ): SpannableString{
        val clickableSpan = object : ClickableSpan(){
            override fun onClick(widget: View) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    // Cancels pending input events on the view before running the listener, so a
                    // tap already queued on it is not also handled.
                    widget.cancelPendingInputEvents()
                }
                onClickListener()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(fragment.context!!, R.color.tertiary_text)
            }
        }
        val start = indexOf(clickablePart)
        setSpan(clickableSpan, start, start + clickablePart.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // Only a single denied result shows the denial message; any other result, including an
            // empty array, opens the picker.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Utils.showPermissionDenied(fragment.context)
            } else {
                openImagePicker()
            }
        }
    }

    /**
     * Function to aid in loading image and rotating it if necessary
     */
    private fun loadRotatedBitmap(bitmapUri: Uri): Bitmap {
        val stream = fragment.context!!.contentResolver.openInputStream(bitmapUri)!!
        var bitmap = BitmapFactory.decodeStream(stream, null, null)
        // Rotation is made positive, wrapped to 0..359 and rounded down to a multiple of 90: 450
        // becomes 90, -270 becomes 270 and 100 becomes 90.
        var rotation = getImageRotation(bitmapUri)
        if (rotation < 0) rotation = -rotation
        var angle = rotation % 360
        // Round down to a multiple of 90 degrees
        angle = angle / 90 * 90
        if (angle > 0) {
            val matrix = Matrix()
            matrix.setRotate(angle.toFloat())
            if (bitmap != null) {
                // createBitmap returns a rotated copy; the original is recycled only after the
                // copy exists, so a failed copy leaves the unrotated bitmap in use.
                val rotatedBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (rotatedBitmap != null) {
                    bitmap.recycle()
                    bitmap = rotatedBitmap
                }
            }
        }
        // Throws when the stream could not be decoded, which reaches onImagePicked's error handler
        // as a failure of the Completable.
        return bitmap!!
    }
}
