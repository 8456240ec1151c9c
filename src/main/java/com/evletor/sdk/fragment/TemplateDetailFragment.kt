/*
 * Shows one template's cover and pulses a hint image. When tapped, it asks for storage permission,
 * lets the user pick one image and sends its path to LoadingUtils.onSegmentHDCommonImage on a
 * worker thread. It then reads an image URL from the JSON answer, downloads it with OkHttp and
 * writes the bytes to a PNG in the cache directory. Finally it posts to a main-looper handler that
 * opens MeijTemplateMakeActivity. The fragment must be built through newInstance so that data,
 * typePos and position are set, and imgLocalPath must be written before message 11 is sent.
 */
package com.evletor.sdk.fragment

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.evletor.sdk.R
import com.evletor.sdk.aliyun.utils.LoadingUtils
import com.evletor.sdk.entity.TemplateModel
import com.evletor.sdk.meij.MeijTemplateMakeActivity
import com.evletor.sdk.util.LoadingDialog
import com.evletor.sdk.util.PictureGlideEngine
import com.dalrivio.PermissionDialog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class TemplateDetailFragment : BaseFragment() {
    private var typePos: Int = 0
    private var position: Int = 0
    /**
     * Assigned only when arguments exist, so without arguments the handler's read of data throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: TemplateModel
    lateinit var mAlbumActivityResultForEdit: ActivityResultLauncher<Void>
    lateinit var mEditResultContract: ActivityResultLauncher<String>
    /**
     * Written on the file-writing thread just before the handler message is sent, and read on the
     * main thread when the next screen is launched.
     */
    private var imgLocalPath: String? = null
    private lateinit var ivUp: ImageView

    override fun getLayoutId(): Int {
        return R.layout.meij_fragment_template_detail
    }

    override fun initView(view: View) {
        ivUp = view.findViewById(R.id.ivUp)
        // With no arguments there is no cover, no blinking and no template data.
        if (arguments != null) {
            typePos = requireArguments().getInt("typePos", 0)
            position = requireArguments().getInt("position", 0)
            data = requireArguments().getSerializable("data") as TemplateModel
            Glide.with(this).load(data.coverHd).into(view.findViewById<ImageView>(R.id.ivCover))
            // Blink the "up" hint every 2 seconds while attached to an activity
            runnable = Runnable {
                activity?.runOnUiThread {
                    // Over the 2000 ms duration, alpha goes from 1 to 0 in about the first second
                    // and back to 1 in the second, so each pulse ends as the next one is posted.
                    val valueAnimator = ObjectAnimator.ofFloat(ivUp, "alpha", 1f, 0f, 1f)
                    valueAnimator.duration = 2000
                    valueAnimator.start()
                } ?: run {
                    mHanlder.removeCallbacks(runnable!!)
                    return@Runnable
                }
                mHanlder.postDelayed(runnable!!, 2000)
            }
            // Starts the loop with the first pulse 2 seconds after the view is set up.
            mHanlder.postDelayed(runnable!!, 2000)
        }

        view.findViewById<TextView>(R.id.text_make).setOnClickListener {
            // The picker opens only after the storage permission callback runs.
            PermissionDialog.getStoragePermission(this) {
                PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
                    .setMaxSelectNum(1)
                    .isOriginalControl(false)
                    .setImageEngine(PictureGlideEngine.createPictureGlideEngine())
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            // A null or empty selection does nothing and shows no loading dialog.
                            if (!result.isNullOrEmpty()) {
                                activity?.runOnUiThread {
                                    LoadingDialog.showLoading(activity)
                                }
                                // Only the first item is used, which matches setMaxSelectNum(1).
                                val imgPath = result[0].realPath
                                // The segmentation call runs on a new thread so it does not block
                                // the main thread; each UI change below goes back through
                                // runOnUiThread.
                                Thread {
                                    val segmentAnswer =
                                        LoadingUtils.onSegmentHDCommonImage(imgPath)
                                    if (!TextUtils.isEmpty(segmentAnswer)) {
                                        val json = JSON.parseObject(segmentAnswer)
                                        val statusCode: Int = json.getInteger("statusCode")
                                        if (statusCode == 200) {
                                            val body = json.getJSONObject("body")
                                            val data = body?.getJSONObject("data")
                                            var imgUrl: String? = null
                                            // Because isHD is fixed true, the URL is read from
                                            // body.data.result.imageUrl. The other branch reads
                                            // body.data.imageURL, whose key uses different casing.
                                            if (isHD) {
                                                val jsonResult = data?.getJSONObject("result")
                                                if (jsonResult != null) {
                                                    imgUrl = jsonResult.getString("imageUrl")
                                                }
                                            } else {
                                                imgUrl = data?.getString("imageURL")
                                            }
                                            // An empty answer, a status other than 200 and a
                                            // missing URL all lead to the same outcome: the
                                            // loading dialog is closed and an error toast is
                                            // shown.
                                            if (imgUrl != null) {
                                                // enqueue returns at once, so the loading dialog
                                                // stays open until the download callback closes it.
                                                download(imgUrl)
                                            } else {
                                                activity?.runOnUiThread {
                                                    LoadingDialog.cancelLoading()
                                                    Toast.makeText(
                                                        activity,
                                                        "识别结果有误",
                                                        Toast.LENGTH_SHORT
                                                    ).show()
                                                }
                                            }
                                        } else {
                                            activity?.runOnUiThread {
                                                LoadingDialog.cancelLoading()
                                                Toast.makeText(
                                                    activity,
                                                    "识别结果有误",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }
                                        }
                                    } else {
                                        activity?.runOnUiThread {
                                            LoadingDialog.cancelLoading()
                                            Toast.makeText(
                                                activity,
                                                "识别结果有误",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                }.start()
                            }
                        }

                        override fun onCancel() {
                        }
                    })

            }
        }
    }

    /**
     * Each call builds a new OkHttpClient. Callbacks arrive on an OkHttp thread, so the UI is
     * touched only through runOnUiThread, and if the fragment has been detached the result is
     * dropped.
     */
    internal fun download(imgUrl: String) {
        val client = OkHttpClient()
        val request: Request = Request.Builder().url(imgUrl)
            .build()
        val call: Call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val act = activity ?: return
                act.runOnUiThread {
                    LoadingDialog.cancelLoading()
                    Toast.makeText(act, "图片加载失败", Toast.LENGTH_SHORT).show()
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // The response is closed on each early return so its connection is released when
                // the body will not be read.
                val act = activity ?: run {
                    response.close()
                    return
                }
                if (!response.isSuccessful) {
                    response.close()
                    act.runOnUiThread {
                        LoadingDialog.cancelLoading()
                        Toast.makeText(act, "图片加载失败", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                // bytes() reads the whole image into memory and closes the body.
                val bs: ByteArray = response.body!!.bytes()
                // The loading dialog closes before the file is written, and the write is moved off
                // the main thread onto a new thread.
                act.runOnUiThread {
                    LoadingDialog.cancelLoading()
                    Thread {
                        createFileWithByte(bs)
                    }.start()
                }
            }
        })
    }

    /**
     * The dashi subdirectory is created, but the image is written straight into cacheDir with a
     * time-based name. For example, a currentTimeMillis of 1234 gives 1234.png.
     */
    private fun createFileWithByte(bs: ByteArray) {
        val act = activity ?: return
        var fos: FileOutputStream? = null
        var bos: BufferedOutputStream? = null
        val file = File(
            act.cacheDir.toString() + File.separator + "dashi"
        )
        if (!file.exists()) {
            file.mkdirs()
        }
        val imgFile =
            File(
                act.cacheDir,
                "" + System.currentTimeMillis() + ".png"
            )
        try {
            // Two writes in the same millisecond get the same name, so any earlier file with that
            // name is replaced.
            if (imgFile.exists()) {
                imgFile.delete()
            }
            imgFile.createNewFile()
            fos = FileOutputStream(imgFile)
            bos = BufferedOutputStream(fos)
            bos.write(bs)
            bos.flush()

            // The path is stored before the message is sent so that the handler reads the new
            // file.
            imgLocalPath = imgFile.absolutePath
            handler.sendEmptyMessage(11)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            act.runOnUiThread {
                Toast.makeText(act, "图片加载失败", Toast.LENGTH_SHORT).show()
            }
        } finally {
            // Each stream is closed in its own try block so that a failure closing one does not
            // skip the other.
            try {
                if (fos != null) {
                    fos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                if (bos != null) {
                    bos.close()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on the main looper for any message, whatever its what value. A blank fileFront such as
     * "  " is set to null before the template, both positions and the local image path are passed
     * to MeijTemplateMakeActivity.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) {
        if (data.fileFront != null && "" == data.fileFront!!.trim()) {
            data.fileFront = null
        }
        startActivity(
            Intent(activity, MeijTemplateMakeActivity::class.java)
                .putExtra("data", data)
                .putExtra("typePos", typePos)
                .putExtra("position", position)
                .putExtra("local", imgLocalPath)
        )
        // Returning true marks the message as handled.
        true
    }

    /**
     * Declared nullable and assigned in initView because the runnable refers to itself when it
     * reposts.
     */
    private var runnable: Runnable? = null
    /**
     * Kept apart from handler so that removeCallbacks affects only the blink loop.
     */
    private val mHanlder: Handler = Handler(Looper.getMainLooper())
    val isHD: Boolean = true

    companion object {
        /**
         * The argument keys must match the ones initView reads, and TemplateModel is stored as a
         * Serializable.
         */
        fun newInstance(typePos: Int, position: Int, data: TemplateModel): TemplateDetailFragment {
            val args = Bundle()
            args.putInt("typePos", typePos)
            args.putInt("position", position)
            args.putSerializable("data", data)
            val fragment = TemplateDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
