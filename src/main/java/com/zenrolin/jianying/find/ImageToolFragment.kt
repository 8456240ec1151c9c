/*
 * Shows a screen of image tools: two icon grids, and a tab strip of template categories loaded
 * from the server. initView binds the views and then calls initIcon and initTab. Each grid click
 * runs its action inside PermissionDialog.getStoragePermission. The action either starts an
 * editing activity at once, or sets `type` and opens a one-image picker that selectImg routes by
 * `type`. initTab posts to a category endpoint, then Base64-decodes and parses the reply on the UI
 * thread. A non-empty list goes to initPager, which links a ViewPager of TemplateFragment pages to
 * the TabLayout.
 */
package com.zenrolin.jianying.find

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.evletor.sdk.base.MeijConfig
import com.evletor.sdk.entity.NetResponse
import com.evletor.sdk.entity.TemplateType
import com.evletor.sdk.fragment.TemplateFragment
import com.evletor.sdk.ui.MeijBeforeAfterActivity
import com.evletor.sdk.ui.MeijChangeMainActivity
import com.evletor.sdk.ui.MeijCompressActivity
import com.evletor.sdk.ui.MeijCropSetActivity
import com.evletor.sdk.ui.MeijPalaceCoverActivity
import com.evletor.sdk.ui.MeijPhotoActivity
import com.evletor.sdk.ui.MeijPintuActivity
import com.evletor.sdk.util.LoadingDialog
import com.evletor.sdk.util.MBase64
import com.evletor.sdk.util.PictureGlideEngine
import com.evletor.sdk.util.ScreenUtils
import com.evletor.sdk.widget.tab.TabLayout
import com.dalrivio.PermissionDialog
import com.dalrivio.publik.base.BaseFragment
import com.zenrolin.jianying.R
import com.zenrolin.jianying.adapter.ImageToolAdapter
import com.zenrolin.jianying.login.WXLoginActivity
import com.zenrolin.jianying.vip.VipActivity
import com.zenrolin.mycommon.UserManager
import com.zenrolin.mycommon.model.ItemViewModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type
import java.util.ArrayList

//图片工具
class ImageToolFragment : BaseFragment() {
    /**
     * Set by ButterKnife.bind in initView and released in onDestroyView, which dereferences it
     * with !!, so initView must run before the view is destroyed.
     */
    var unbinder: Unbinder? = null
    private lateinit var rv_hot: RecyclerView
    private lateinit var rv_wanfa: RecyclerView
    private lateinit var viewPager:ViewPager
    private lateinit var tabLayout : TabLayout
    /**
     * Captured in initView and used as the Intent context for every activity this fragment starts.
     */
    private var mActivity: Activity?=null
    /**
     * Chooses where selectImg sends the picked image: 0 opens MeijPalaceCoverActivity, 1
     * MeijCropSetActivity, 2 MeijCompressActivity; hot-grid positions 1 and 2 set it to 0 and 1
     * just before calling selectImg.
     */
    private var type=0
    override fun getLayoutId(): Int {
        return R.layout.fragment_image_tool
    }

    override fun initView(view: View) {
        unbinder = ButterKnife.bind(this, view)
        mActivity=activity
        rv_hot=mRoot.findViewById<RecyclerView>(R.id.rv_hot)
        rv_wanfa=mRoot.findViewById<RecyclerView>(R.id.rv_wanfa)
        viewPager=mRoot.findViewById<ViewPager>(R.id.viewPager)
        tabLayout=mRoot.findViewById<TabLayout>(R.id.tabLayout)
        initIcon()
        initTab()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder!!.unbind()
    }
    private fun initIcon(){
        val list = ArrayList<ItemViewModel>()
        list.add(ItemViewModel("一键拼图",R.drawable.icon_itool_yjpt))
        list.add(ItemViewModel("宫格封面",R.drawable.icon_itool_ggfm))
        list.add(ItemViewModel("修改尺寸",R.drawable.icon_itool_xgcc))
        list.add(ItemViewModel("节日头像",R.drawable.icon_itool_jrtx))
        val hotAdapter = ImageToolAdapter(list)
        // Nested scrolling is turned off on both grids, so they do not scroll on their own inside
        // the page.
        rv_hot.isNestedScrollingEnabled=false
        rv_hot.adapter=hotAdapter
        // Hot-grid positions follow the list order above: position 0 starts MeijPintuActivity,
        // positions 1 and 2 open the picker, and position 3 opens MeijBeforeAfterActivity with
        // index 8.
        hotAdapter.setListener { item ->
            PermissionDialog.getStoragePermission(this) {
                when(item){
                    0->{
                        startActivity(Intent(mActivity,MeijPintuActivity::class.java))
                    }
                    1->{
                        type=0
                        selectImg()
                    }
                    2->{
                        type=1
                        selectImg()
                    }
                    3->{
                        startActivity(Intent(mActivity, MeijBeforeAfterActivity::class.java).putExtra("index",8))
                    }
                    4->{
                        startActivity(Intent(mActivity, MeijBeforeAfterActivity::class.java).putExtra("index",0))
                    }
                    5->{
                        startActivity(Intent(mActivity, MeijBeforeAfterActivity::class.java).putExtra("index",2))
                    }

                }
            }
        }
        val wanfaList = ArrayList<ItemViewModel>()
        wanfaList.add(ItemViewModel("节日头像",R.drawable.icon_itool_jrtx))
        wanfaList.add(ItemViewModel("黑白上色",R.drawable.icon_itool_hbss))
        wanfaList.add(ItemViewModel("照片去污",R.drawable.icon_itool_zpqw))
        val wanfaAdapter = ImageToolAdapter(wanfaList)
        rv_wanfa.isNestedScrollingEnabled=false
        rv_wanfa.adapter=wanfaAdapter
        wanfaAdapter.setListener { item ->
            var item=item + 1
            val pos = false
            if (!pos && item > 0) {
                item += 1
            }
            PermissionDialog.getStoragePermission(this) {
                when(item){
                    0->{
                        startActivity(Intent(mActivity,MeijPhotoActivity::class.java))
                    }
                    1->{
                        startActivity(Intent(mActivity, MeijChangeMainActivity::class.java))
                    }
                    2->{
                        startActivity(Intent(mActivity, MeijBeforeAfterActivity::class.java).putExtra("index",8))
                    }
                    3->{
                        startActivity(Intent(mActivity, MeijBeforeAfterActivity::class.java).putExtra("index",0))
                    }
                    4->{
                        startActivity(Intent(mActivity, MeijBeforeAfterActivity::class.java).putExtra("index",2))
                    }

                }
            }

        }
    }
    private fun initTab(){
        // The loading dialog shown here is cancelled on failure, on an empty decoded string, and
        // after parsing. Each of these runs only if activity is non-null when the callback
        // arrives.
        LoadingDialog.showLoading(activity)

        val okHttpClient = OkHttpClient()
        // The form body is empty, so the POST carries no parameters.
        val requestBody: RequestBody = FormBody.Builder()
            .build()
        val request = Request.Builder()
            .url(MeijConfig.BASE_URL + "app/bgimg/u/matTypeList")
            .post(requestBody)
            .build()
        val call = okHttpClient.newCall(request)
        // enqueue runs the call on OkHttp's background threads, so both callbacks hop to the UI
        // thread before touching the dialog or views.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread(Runnable {
                    LoadingDialog.cancelLoading()
                })

            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // The body is read here on the background thread, because string() blocks; only
                // the decoding and view work is posted to the UI thread.
                val str = response.body!!.string()
                activity?.runOnUiThread(Runnable {
                    val decoded = MBase64.decode(str)
                    // If decoding yields null or no bytes, parsing is skipped and only the dialog
                    // is cancelled below.
                    if (decoded != null && decoded.isNotEmpty()) {
                        val resultJson = String(decoded, Charsets.UTF_8)
                        if (TextUtils.isEmpty(resultJson)) {
                            LoadingDialog.cancelLoading()
                            return@Runnable
                        }
                        // A TypeToken keeps the generic NetResponse<List<TemplateType>> type, so
                        // Gson can build the nested list rather than untyped maps.
                        val type: Type = object :
                            TypeToken<NetResponse<List<TemplateType?>?>?>() {}.type
                        val typeResponse: NetResponse<List<TemplateType>>? = Gson().fromJson(resultJson, type)
                        // Only statusCode 1 with non-null data counts as success. An empty list
                        // builds no pager, and any other reply is just logged.
                        if (typeResponse != null && typeResponse.statusCode == 1 && typeResponse.data != null) {
                            typeResponse.data?.let {
                                if (it.isNotEmpty()){
                                    initPager(it)
                                }
                            }
                        } else {
                            Log.i("ddd","请求失败")
                        }
                    }
                    LoadingDialog.cancelLoading()
                })
            }
        })


    }
    private fun  initPager(list:List<TemplateType>){
        // The two listeners keep both widgets in step: swiping the pager moves the tab indicator,
        // and tapping a tab smooth-scrolls the pager to that position.
        viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayout
            )
        )
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // Pages come from childFragmentManager, so they belong to this fragment; the state adapter
        // may destroy off-screen pages and rebuild them through getItem.
        viewPager.adapter =
            object : FragmentStatePagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    // Each page gets its category's id and its position in the list.
                    return TemplateFragment.newInstance(list[position].id,position)
                }

                override fun getCount(): Int {
                    return  list.size
                }
                override fun getPageTitle(position: Int): CharSequence? {
                    return list[position].title
                }
            }
        tabLayout.setIndicatorWidth(ScreenUtils.dp2px(15f))
        // setupWithViewPager takes the tab titles from getPageTitle, so there is one tab per
        // category.
        tabLayout.setupWithViewPager(viewPager) }

    @OnClick(R.id.ll_vip, R.id.ll_diy)
    fun onViewClick(view: View) {
        // Both the VIP and DIY clicks take the same route: signed-in users go to the VIP screen,
        // and everyone else goes to WeChat login.
        if (UserManager.getInstance().isLogin()){
            VipActivity.startActiviy(requireActivity())
        }else{
            WXLoginActivity.startActiviy(requireActivity())
        }
    }
    private fun selectImg(){
        // The gallery shows images only, allows one selection and hides the original-size toggle;
        // PictureGlideEngine loads the thumbnails.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(1)
            .isOriginalControl(false)
            .setImageEngine(PictureGlideEngine.createPictureGlideEngine())
            .forResult(object : OnResultCallbackListener <LocalMedia?>{

                override fun onResult(result: java.util.ArrayList<LocalMedia?>?) {
                    // Only the first selected item's realPath is forwarded. The cover screen reads
                    // it under the key imgUrl, while the crop and compress screens use path.
                    if(result.isNullOrEmpty().not()){
                        when(type){
                            0->{
                                startActivity(Intent(mActivity,MeijPalaceCoverActivity::class.java).putExtra("imgUrl",result!![0]!!.realPath))
                            }
                            1->{
                                startActivity(Intent(mActivity,MeijCropSetActivity::class.java).putExtra("path",result!![0]!!.realPath))
                            }
                            2->{
                                startActivity(Intent(mActivity,MeijCompressActivity::class.java).putExtra("path",result!![0]!!.realPath))
                            }
                        }

                    }
                }

                // Cancelling the picker starts nothing and leaves `type` as it was.
                override fun onCancel() {

                }
            })
    }
    companion object {
        @JvmStatic
        fun newInstance(): ImageToolFragment {
            return ImageToolFragment()
        }
    }
}
