/*
 * Gathers shared Android helpers: one reused toast, a loading dialog, layout inflation, Glide
 * image loading, resource lookups with fallbacks, visibility toggles, ListView sizing, coloured
 * text, and mappings from password-level and change-reason keys to regexes, tips and resource ids.
 * Many helpers exist twice, as an extension and as a plain function, and one form forwards to the
 * other. A JvmName keeps the two forms apart on the JVM. Resource lookups and the Fragment toast
 * go through MyApp.mContext, so it must be set before they run.
 */
package com.norbetro.online.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.norbetro.online.R
import com.norbetro.online.app.MyApp

/**
 * Null until the first koToast call; after that, every koToast variant reuses this one instance by
 * replacing its text, so quick repeated calls update one toast.
 */
var mToast: Toast? = null


/**
 * Only builds the dialog; the caller must call show() and dismiss(). cancleAble controls only
 * cancelling by a touch outside the dialog.
 */
fun Activity.makeWaitingDialog(cancleAble: Boolean = true): Dialog {
    val dialog = Dialog(this, R.style.WaitDialogStyle)
    dialog.setCanceledOnTouchOutside(cancleAble)
    // Inflated with a null parent, so the root layout params of dialog_loading are dropped and the
    // dialog window decides its size.
    val view =
        LayoutInflater.from(this).inflate(R.layout.dialog_loading, null)
    dialog.setContentView(view)
    return dialog
}

/**
 * The toast is created with the application context, so it holds no reference to this Context. The
 * duration is fixed when the toast is first created: koToast("a", Toast.LENGTH_LONG) followed by
 * koToast("b") shows "b" with the long duration.
 */
fun Context.koToast(content: CharSequence = "", duration: Int = Toast.LENGTH_SHORT) {
    if (mToast == null) {
        mToast = Toast.makeText(this.applicationContext, content, duration)
    } else if (null != mToast) mToast?.setText(content)
    mToast?.show()
}

/** The same toast, called with the context as first argument. */
@JvmName("koToastOf")
fun koToast(context: Context, content: CharSequence?, duration: Int = Toast.LENGTH_SHORT) =
    context.koToast(content ?: "", duration)

/**
 * Does nothing while the fragment has no context. It builds the toast from MyApp.mContext, not the
 * fragment, and otherwise shares mToast with Context.koToast.
 */
fun Fragment.koToast(content: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    if (this.context != null) {
        if (mToast == null) {
            mToast = Toast.makeText(MyApp.mContext, content, duration)
        } else if (null != mToast) mToast?.setText(content)
        mToast?.show()
    }
}


/**
 * Uses the two-argument inflate, so the layout is always attached to viewGroup, and nothing is
 * returned.
 */
fun ViewGroup.widgetInflate(layout: Int, viewGroup: ViewGroup = this) {//无附着那么就直接根窗口附着
    LayoutInflater.from(context).inflate(layout, viewGroup)
}

/**
 * Returns the inflated view. With at false, viewGroup only supplies layout params and the caller
 * adds the view itself, as adapters and fragments require.
 */
fun ViewGroup.adapterInflate(layout: Int, viewGroup: ViewGroup = this, at: Boolean = false) =//有附着那么就不直接附着
    LayoutInflater.from(context).inflate(layout, viewGroup, at)

/**
 * Same as adapterInflate with attaching always off.
 */
fun ViewGroup.fragInflate(layout: Int, viewGroup: ViewGroup = this) =
    viewGroup.adapterInflate(layout, viewGroup, false)

/**
 * Does nothing when destImg is null. A placeholder of 0 means the rotate_pic drawable is used
 * instead; for example, placeHolder = 0 shows rotate_pic until the image arrives.
 */
fun Context.loadImage(
    destImg: ImageView?,
    url: Any?,
    iscircle: Boolean = false,
    placeHolder: Int = 0
) {
    var builder: RequestBuilder<Drawable>? = null
    if (null != destImg) {
        builder = Glide.with(this).load(url)
        val options = RequestOptions()
        if (iscircle) {
            options.circleCrop()
        } else {
            options.centerCrop()//这个不默认就是没效果
        }
        if (placeHolder != 0) {//true 用传进来的
            options.placeholder(placeHolder)
        } else {
            options.placeholder(R.drawable.rotate_pic)
        }
        // ALL stores both the source data and the transformed result on disk, so later loads of
        // the same url with the same crop can skip decoding.
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        options.encodeQuality(90)
        builder.apply(options)
        builder.into(destImg)
    }
}

/**
 * Unlike loadImage, this sets no placeholder and adds an error image only when defaultRes is not
 * -1. For non-circular images, noCrop picks centerInside over centerCrop; noCrop has no effect
 * when iscircle is true.
 */
fun Context.commonImgLoad(
    destImg: ImageView?,
    url: Any?,
    iscircle: Boolean = false,
    defaultRes: Int = -1,
    noCrop: Boolean = false//false 默认填充满屏幕
) {
    var builder: RequestBuilder<Drawable>? = null
    if (null != destImg) {
        builder = Glide.with(this).load(url)
        val options = RequestOptions()
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        options.encodeQuality(90)
        if (defaultRes != -1) {//真配置了图片资源才显示
            options.error(defaultRes)
        }
        if (iscircle) {
            options.circleCrop()
        } else {//非圆形的情况下 判断是否要裁剪
            if (noCrop) {//去除裁剪
                options.centerInside()
            } else {
                options.centerCrop()//这个不默认就是没效果
            }
        }
        builder.apply(options)
        builder.into(destImg)
    }
}

/**
 * Fetches the bitmap only to report its size: success calls back with (width, height) and failure
 * with (-1, -1), so callers must check for -1. The bitmap is not kept, which is why onLoadCleared
 * has nothing to release.
 */
fun Context.loadAdapterImage(url: String, callback: (w: Int, h: Int) -> Unit) {
    Glide.with(this).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
        override fun onLoadCleared(placeholder: Drawable?) {

        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            callback(-1, -1)
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val width = resource.width
            val height = resource.height
            callback(width, height)
        }
    })
}

/**
 * Any exception, such as an unknown id, yields "", so callers cannot tell a failed lookup from a
 * real empty string.
 */
fun findStrByResId(resId: Int): String {
    var result = ""
    try {
        result = MyApp.mContext.resources.getString(resId)
    } catch (e: Exception) {

    }
    return result
}

/**
 * Extension form; without its JvmName it would have the same JVM signature as findStrByResId(Int).
 */
@JvmName("findStrByResIdExt")
fun Int.findStrByResId(): String = findStrByResId(this)

/**
 * On failure this returns 0, which as an ARGB colour is fully transparent.
 */
fun findColorByColorId(resId: Int): Int {
    var result = 0
    try {
        result = MyApp.mContext.resources.getColor(resId)
    } catch (e: Exception) {

    }
    return result
}

@JvmName("findColorByColorIdExt")
fun Int.findColorByColorId(): Int = findColorByColorId(this)

/**
 * A null view is ignored. GONE removes the view from layout, whereas setVisible uses INVISIBLE and
 * keeps the space.
 */
fun setGone(view: View?, visible: Boolean) {
    if (visible) {
        view?.visibility = View.VISIBLE
    } else {
        view?.visibility = View.GONE
    }
}

/** The same as setGone(view, visible), called on the view. */
/** Sets the list's height to the sum of its rows and dividers, for a list inside a scroll view. */
fun setListViewHeightBasedOnChildren(listView: ListView) {
    // With no adapter, the current height is left unchanged.
    val adapter = listView.adapter ?: return
    var height = 0
    for (i in 0 until adapter.count) {
        // Each row is created fresh (convertView null) just to be measured, so the cost grows with
        // adapter.count.
        val item = adapter.getView(i, null, listView)
        // Rows are measured at most as wide as the list's current width, so the result depends on
        // the list having been laid out already.
        item.measure(View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED)
        height += item.measuredHeight
    }
    val params = listView.layoutParams
    // Example: 3 rows of 40px and a 2px divider give 120 + 2*2 = 124. With 0 rows, coerceAtLeast
    // keeps the divider term at 0 instead of subtracting one divider.
    params.height = height + listView.dividerHeight * (adapter.count - 1).coerceAtLeast(0)
    listView.layoutParams = params
}

@JvmName("setGoneExt")
fun View?.setGone(visible: Boolean) = setGone(this, visible)

/**
 * Takes a non-null view; INVISIBLE hides it but keeps its space in the layout.
 */
fun setVisible(view: View, visible: Boolean) {
    if (visible) {
        view.visibility = View.VISIBLE
    } else {
        view.visibility = View.INVISIBLE
    }
}

@JvmName("setVisibleExt")
fun View.setVisible(visible: Boolean) = setVisible(this, visible)

/**
 * Models with empty content add nothing, because buildColorfulStrSpan returns null for them.
 */
fun makeColorfulSpan(contentList: List<SpanContentModel>): SpannableStringBuilder {
    val builder = SpannableStringBuilder()
    contentList.forEach { model ->
        buildColorfulStrSpan(model.content, model.strColor)?.let { builder.append(it) }
    }
    return builder
}

@JvmName("makeColorfulSpanExt")
fun List<SpanContentModel>.makeColorfulSpan(): SpannableStringBuilder = makeColorfulSpan(this)

/**
 * Returns null for empty text; otherwise one colour span covers the whole text. The colour goes
 * through Color.parseColor, which accepts forms like "#FF0000" and throws IllegalArgumentException
 * on unparseable input.
 */
fun buildColorfulStrSpan(
    text: String,
    color: String
): SpannableString? {
    var spannable: SpannableString? = null
    if (!TextUtils.isEmpty(text)) {
        spannable = SpannableString(text)
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor(color)), 0,
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return spannable
}

@JvmName("buildColorfulStrSpanExt")
fun String.buildColorfulStrSpan(color: String): SpannableString? = buildColorfulStrSpan(this, color)

/**
 * Unknown levels accept any 6 to 16 characters. For MEDIUM, the lookaheads reject input made of
 * only one kind: "abcdefgh" fails while "abcd1234" passes. For HIGH, each of the four alternatives
 * demands a different set of three kinds: "Abcd1234" passes through the digit, lowercase and
 * uppercase alternative, while "abcd1234" fails.
 */
fun String.myRegxString(): String {
    var regx = ""
    regx = when (this) {
        "LOW" -> {
            "^[a-zA-Z0-9?!@#\$%^*();'~.,]{6,16}\$"
        }
        "MEDIUM" -> {  //中级安全等级：8-16位，由数字、大写字母、小写字母、可选字母组合组成，必须包含其中2种
            "^(?![0-9]+\$)(?![a-z]+\$)(?![A-Z]+\$)(?![^0-9a-zA-Z]+\$)[0-9a-zA-Z@#\$%^*();'~.,?!]{8,16}\$"
        }
        "HIGH" -> {  //高级安全等级：8-16位，由数字、大写字母、小写字母、可选字母组合组成，必须包含其中3种
            "((^(?=.*[a-z])(?=.*[A-Z])(?=.*[@#\$%^*();'~.,?!])" +
                "[0-9a-zA-Z@#\$%^*();'~.,?!]{8,16}\$)|" +
                "(^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#\$%^*();'~.,?!])" +
                "[0-9a-zA-Z@#\$%^*();'~.,?!]{8,16}\$)|" +
                "(^(?=.*[0-9])(?=.*[a-z])(?=.*[@#\$%^*();'~.,?!])" +
                "[\\da-zA-Z@#\$%^*();'~.,?!]{8,16}\$)|" +
                "(^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])" +
                "[0-9a-zA-Z@#\$%^*();'~.,?!]{8,16}\$))"
        }
        else -> {
            "^.{6,16}\$"
        }
    }
    return regx
}

/**
 * Uses the same level keys as myRegxString, so a level added there needs a tip here too. An
 * unknown key gives "".
 */
fun String.getTipString(): String {
    var tip = ""
    tip = when (this) {
        "LOW" -> {
            "密码的位数6-16位，不能包含空格，可以使用大写字母、小写字母、数字、符号（?!@#\$%^*();'~.,）"
        }
        "MEDIUM" -> {
            "密码的位数8-16位，不能包含空格，必须包含大写字母、小写字母、数字、符号（?!@#\$%^*();'~.,）中至少2种"
        }
        "HIGH" -> {
            "密码的位数8-16位，不能包含空格，必须包含大写字母、小写字母、数字、符号（?!@#\$%^*();'~.,）中至少3种"
        }
        else -> {
            ""
        }
    }
    return tip
}

fun String.getTipStringId(): Int {
    // This initial value is always overwritten by the when; the fallback actually comes from its
    // else branch.
    var tip = R.string.str_pwd_Space
    tip = when (this) {
        "LOW" -> {
            R.string.str_pwd_LOW
        }
        "MEDIUM" -> {
            R.string.str_pwd_MEDIUM
        }
        "HIGH" -> {
            R.string.str_pwd_HIGH
        }
        else -> {
            R.string.str_pwd_Space
        }
    }
    return tip
}

/**
 * Matches on the constant names of ChangePwdReason, so renaming a constant changes which strings
 * match. Unknown reasons give "".
 */
fun String.getChangePwdTip(): String {
    var tip = ""
    tip = when (this) {
        ChangePwdReason.FIRST_LOGIN.name -> {
            "首次登录，请修改密码"
        }
        ChangePwdReason.HAS_BEEN_RESET.name -> {
            "您账号的密码已重置，为保证账号安全，请修改密码"
        }
        ChangePwdReason.EXPIRED.name -> {
            "您账号的密码已到期，请修改密码"
        }
        ChangePwdReason.INSUFFICIENT_SECURITY_LEVEL.name -> {
            "为了保证企业账号信息安全，系统对密码的安全等级进行升级，请修改密码"
        }
        ChangePwdReason.HAS_ILLEGAL_CHARACTER.name -> {
            "密码中含有不合法字符，请按照提示修改密码"
        }
        else -> {
            ""
        }
    }
    return tip
}

/**
 * Resource-id counterpart of getChangePwdTip, falling back to str_reason_space.
 */
fun String.getChangePwdTipResId(): Int {
    var tip = R.string.str_reason_space
    tip = when (this) {
        ChangePwdReason.FIRST_LOGIN.name -> R.string.str_FIRST_LOGIN
        ChangePwdReason.HAS_BEEN_RESET.name -> R.string.str_HAS_BEEN_RESET
        ChangePwdReason.EXPIRED.name -> R.string.str_EXPIRED
        ChangePwdReason.INSUFFICIENT_SECURITY_LEVEL.name -> {
            R.string.str_INSUFFICIENT_SECURITY_LEVEL
        }
        ChangePwdReason.HAS_ILLEGAL_CHARACTER.name -> {
            R.string.str_HAS_ILLEGAL_CHARACTER
        }
        else -> R.string.str_reason_space
    }
    return tip
}

/**
 * The flag stays set on this window until it is cleared; it keeps the screen on only while the
 * window is visible.
 */
fun Activity.acsetAlwaysScreenOn() {
    window.setFlags(
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    )
}

/**
 * Does nothing when the fragment has no activity or window.
 */
fun Fragment.acsetAlwaysScreenOn() {
    this.activity?.window?.setFlags(
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    )
}

//匹配非单字节字符、空白符及&的正则
fun String.getCnRegxString(): String {
    // The receiver is never read, so every String returns this same pattern.
    return "[^\\x00-\\xff]|\\s|[&]"
}

/**
 * Like getCnRegxString but without the & alternative, so & does not match.
 */
fun String.oldCnRegxString(): String {
    return "[^\\x00-\\xff]|\\s"
}

/**
 * Matches whitespace only; the receiver is not read.
 */
fun String.oldSpaceRegxString(): String {
    return "\\s"
}

/** The password-rule helpers in the form called with the level as an argument. */
@JvmName("myRegxStringOf")
fun myRegxString(level: String): String = level.myRegxString()

/**
 * Given its own JVM name because it would otherwise have the same JVM signature as the
 * String.getTipStringId extension.
 */
@JvmName("getTipStringIdOf")
fun getTipStringId(level: String): Int = level.getTipStringId()

@JvmName("getCnRegxStringOf")
fun getCnRegxString(str: String): String = str.getCnRegxString()
// Its own JVM name: the Context extension above compiles to the same signature.
@JvmName("commonImgLoadWith")
fun commonImgLoad(
    context: Context,
    destImg: ImageView?,
    url: Any?,
    iscircle: Boolean = false,
    defaultRes: Int = -1,
    noCrop: Boolean = false
) = context.commonImgLoad(destImg, url, iscircle, defaultRes, noCrop)
