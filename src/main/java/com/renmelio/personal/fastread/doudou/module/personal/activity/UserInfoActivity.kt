/*
 * Shows the current user's profile (phone binding, nickname, sex, avatar, master name,
 * registration date) and sends edits back to the server. onCreate registers with EventBus,
 * attaches a soft-keyboard listener and fetches user data through the routed IPersonalService;
 * initUserInfoView fills the views and keeps the result in userData, which later edits compare
 * against. Each edit goes to the server as a single field through updateInfo: the nickname when
 * the keyboard hides, the sex from a bottom-sheet wheel, and a Base64 thumbnail of a picked image.
 * onDestroy releases the EventBus registration and keyboard listener that onCreate sets up, so the
 * two must stay paired.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.contrarywind.view.WheelView
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.bean.UserData
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent
import com.renmelio.common.fastread.doudou.common.business.routerservice.IPersonalService
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.BindPhoneInfo
import com.renmelio.personal.fastread.doudou.module.personal.listener.SoftKeyBoardListener
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_user_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/personal/user_info")
class UserInfoActivity : BaseActivity(), SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    /**
     * Sex index (0, 1 or 2) shared by initUserInfoView, the wheel's starting position in
     * showCharacterSelector and getUserHead.
     */
    var currentCharacter = 0
    /**
     * Request code that onActivityResult checks before treating the returned intent as a picked
     * image.
     */
    private val RESULT_LOAD_IMAGE = 99
    private var mSoftKeyListener: SoftKeyBoardListener? = null
    var userData: UserData? = null
    /**
     * A label's position is the sex code exchanged with the server, so reordering this list
     * changes what gets stored.
     */
    private val charastors = mutableListOf("保密", "男", "女")

    companion object {
        @JvmStatic
        fun actionStart(activity: Activity) {
            val startIntent = Intent(activity, UserInfoActivity::class.java)
            activity.startActivity(startIntent)
        }

        @JvmStatic
        fun getUserHead(character: Int): Int {
            return when (character) {
                1 -> {
                    R.mipmap.ic_edit_head_male
                }
                2 -> {
                    R.mipmap.ic_edit_head_female
                }
                else -> {
                    R.mipmap.ic_edit_head_unknow
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        titlebarView.setTitle("我的资料")
        mSoftKeyListener = SoftKeyBoardListener(this)
        mSoftKeyListener!!.setOnSoftKeyBoardChangeListener(this)
        EventBus.getDefault().register(this)
        loadUserInfo()
        // With no loaded data or an empty phone this opens the binding screen with type 1;
        // otherwise it passes the bound account to the result screen.
        update_phone.setOnClickListener {
            if (userData == null || TextUtils.isEmpty(userData?.phone)) {
                val extras = HashMap<String, Any>()
                extras["type"] = 1
                ARouterUtils.toActivity("/personal/bind_phone", extras)
            } else {
                var bindInfo = BindPhoneInfo()
                bindInfo.nickname = userData?.nickname
                bindInfo.phone = userData?.phone
                // bind_phone_rmb must hold a decimal integer string here, since Integer.valueOf
                // throws on null or non-numeric text.
                bindInfo.rmb = Integer.valueOf(userData?.bind_phone_rmb)!!
                bindInfo.user_id = userData?.user_id
                val extras = HashMap<String, Any>()
                extras["data"] = bindInfo
                ARouterUtils.toActivity("/personal/bind_result", extras)
            }
        }
        txt_character.setOnClickListener {
            showCharacterSelector()
        }

        prentice.setOnClickListener {
            // The prentice screen is opened as a fragment inside the generic slide-up container,
            // which receives the fragment's route path as an argument.
            ARouterUtils.toActivity("/base/slide_up_fragment_container", "ARG_PARAM_FRAGMENT_PATH", "/personal/prentice")
        }
    }

    /**
     * Empty input and an unchanged name return early, so each keyboard hide does not send a
     * request. userData is updated before the call, so a later hide with the same text is skipped.
     */
    private fun updateUserInfo() {
        val inputName = edit_nick_name.text.toString()
        if (TextUtils.isEmpty(inputName) || TextUtils.equals(inputName, userData?.nickname)) {
            return
        }
        userData?.nickname = inputName
        updateInfo("nickname", inputName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 0 is Activity.RESULT_CANCELED, so a cancelled picker does nothing.
        if (resultCode == 0) {
            return
        }
        if (requestCode == RESULT_LOAD_IMAGE && null != data) {
            // The content query, decoding and thumbnailing run on a computation worker to keep
            // file work off the main thread. Only setImageBitmap is posted back to the main
            // thread.
            Schedulers.computation().createWorker().schedule {
                val selectedImage = data.data
                val filePathColumn = arrayOf<String>(MediaStore.Images.Media.DATA)
                val cursor = contentResolver.query(selectedImage, filePathColumn, null, null, null)
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    val picturePath = cursor.getString(columnIndex)
                    cursor.close()
                    if (!TextUtils.isEmpty(picturePath)) {
                        val originBmp = BitmapFactory.decodeFile(picturePath)
                        // The picked image is scaled and cropped to exactly 240 by 240 before
                        // display and upload, which keeps the Base64 payload small.
                        val bitmap = ThumbnailUtils.extractThumbnail(originBmp, 240, 240)
                        AndroidSchedulers.mainThread().scheduleDirect {
                            head_view.setImageBitmap(bitmap)
                        }
                        // The full-size bitmap is recycled once the thumbnail exists; both display
                        // and upload use only the thumbnail.
                        originBmp.recycle()
                        val mBitEncode = Utils.bitmapToBase64(bitmap)
                        updateInfo("headimgurl", mBitEncode)
                    }
                } else {
                    cursor.close()
                }
            }
        }
    }

    /**
     * The request carries a map with one key, for example {"sex": "2"}. All four callbacks are
     * empty, so success and errors are ignored and the UI already changed by the caller stays as
     * it is.
     */
    private fun updateInfo(key: String, value: String?) {
        val params = LinkedHashMap<String, String?>()
        params[key] = value
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java).modifyUserBaseInfo(params).compose(asyncRequest()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Any) {
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }

    private fun loadUserInfo() {
        val personalService = ARouter.getInstance().navigation(IPersonalService::class.java)
        // navigation returns null when no IPersonalService is registered, and the safe calls then
        // skip the request entirely.
        personalService?.getUserData(UserRequestParams(UserRequestParams.NEED_DATA, UserRequestParams.NEED_DATA, UserRequestParams.NEED_DATA))?.compose(asyncRequest())?.subscribe(object : Consumer<UserData?> {
            override fun accept(ssoUser: UserData?) {
                initUserInfoView(ssoUser)
                // The phone is cached under "user_bind_phone" plus the user id, the same key
                // pattern handleBindEvent reads after a bind.
                StorageUtils.setPreference(activity, "config", "user_bind_phone" + ssoUser?.user_id, ssoUser?.phone)
            }
        })
    }

    private fun initUserInfoView(ssoUser: UserData?) {
        userData = ssoUser

        if (userData != null) {
            if (!TextUtils.isEmpty(userData?.phone)) {
                update_phone.text = Utils.securityShowPhone(userData?.phone)
                update_phone.setTextColor(resources.getColor(R.color.pay_desc))
            }
            // Matches 11-character names made of three digits, four lowercase x and four digits,
            // e.g. "138xxxx5678". Such a name is shown only as a hint with empty text, so the user
            // types a new name instead of editing it.
            var regex = Regex("^[0-9]{3,3}[x]{4,4}[0-9]{4,4}\$")
            if (!TextUtils.isEmpty(userData?.nickname) && regex.matches(userData?.nickname.toString())) {
                edit_nick_name.hint = Editable.Factory.getInstance().newEditable(userData?.nickname)
                edit_nick_name.setText(Editable.Factory.getInstance().newEditable(""))
            } else {
                edit_nick_name.setText(Editable.Factory.getInstance().newEditable(userData?.nickname))
            }

            // 设置师傅信息
            userData?.let {
                it.master_info?.let {
                    master_name.setText(Editable.Factory.getInstance().newEditable(it.nickname))
                }
            }

            reg_time.setText(Editable.Factory.getInstance().newEditable(userData?.reg_time))
            // sex defaults to "0" when null; any other value must parse to 0, 1 or 2 to index
            // charastors.
            val userCharacter = charastors[Integer.parseInt(userData?.sex
                    ?: "0")]
            txt_character.setText(Editable.Factory.getInstance().newEditable(userCharacter))
            currentCharacter = Integer.parseInt(userData?.sex ?: "0")
            head_view.setImageResource(getUserHead(currentCharacter))
        }
    }

    /**
     * The dialog ignores back and outside touches, so it closes only through cancel or submit. The
     * wheel opens on currentCharacter, which is set before show.
     */
    private fun showCharacterSelector() {
        val dialog = BottomSheetDialog(this)
        val inflater = LayoutInflater.from(this)
        val view = inflater?.inflate(R.layout.layout_dialog_charater_selector, null)
        dialog.setContentView(view)
        val cancelBtn = view?.findViewById<View>(R.id.btn_cancel) as TextView
        val submitBtn = view!!.findViewById<View>(R.id.btn_submit) as TextView
        val wheelPicker = view.findViewById<View>(R.id.wheelview) as WheelView
        wheelPicker.setCyclic(false)
        wheelPicker.setAdapter(ArrayWheelAdapter(charastors))
        cancelBtn.setOnClickListener { dialog.dismiss() }
        submitBtn.setOnClickListener {
            dialog.dismiss()
            val selectIndex = wheelPicker.getCurrentItem()
            val chacter = charastors[selectIndex]
            txt_character.setText(Editable.Factory.getInstance().newEditable(chacter))
            currentCharacter = selectIndex
            head_view.setImageResource(getUserHead(currentCharacter))
            // The wheel index goes to the server unchanged as the sex code, matching the
            // charastors order.
            updateInfo("sex", currentCharacter.toString())
        }
        wheelPicker.setCurrentItem(currentCharacter)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun keyBoardShow(height: Int) {
        // Clearing the hint while typing keeps a masked-name hint from initUserInfoView from
        // showing behind the input.
        edit_nick_name.setHint("")
    }

    override fun keyBoardHide(height: Int) {
        // 更新用户信息
        updateUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBindEvent(bindEvent: BindEvent) {
        // Only code 1 refreshes the phone, read from the preference stored under the current user
        // id, which must match the id loadUserInfo used.
        if (bindEvent.code == 1) {
            val bindphone = StorageUtils.getPreference(this, "config", "user_bind_phone" + UserUtils.getUserId(), "")
            update_phone.setText(Utils.securityShowPhone(bindphone))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // EventBus holds registered subscribers until they are unregistered, so without this the
        // destroyed activity would still receive BindEvent.
        EventBus.getDefault().unregister(this)
        mSoftKeyListener!!.detachView()
    }
}
