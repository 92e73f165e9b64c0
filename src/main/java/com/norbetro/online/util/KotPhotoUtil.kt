/*
 * Shrinks, stamps and watermarks photos, saving them as JPEG files. Most paths first read only the
 * image bounds and pick a subsample factor with getSample. They then decode the reduced bitmap,
 * draw it onto a new ARGB_8888 copy and write that out, usually through compressByQuality's 350 KB
 * quality loop. Input bitmaps are recycled once copied, and output bitmaps once encoded, so
 * callers must not reuse a bitmap they pass in. Time and location text is read at call time, and
 * file write failures are printed rather than thrown.
 */
package com.norbetro.online.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.lbs.BaiduLBSManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlin.math.ceil
import kotlin.math.sqrt

import top.zibin.luban.Luban

object KotPhotoUtil {

    /**
     * 质量压缩法
     * @param image
     * @param toPath
     */
    fun compressByQuality(image: Bitmap, toPath: String) {

        val baos = ByteArrayOutputStream();

        var options = 100
        image.compress(Bitmap.CompressFormat.JPEG, options, baos)
        //循环判断压缩后图片是否大于350kb,大于继续压缩
        while (baos.toByteArray().size / 1024 > 350) {
            baos.reset()//重置baos即清空baos
            //按options%的质量压缩，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos)
            //每次都减少10
            options -= 10
        }

        // Recycled here, so the caller's bitmap is unusable after this call even if the file write
        // below fails.
        image.recycle()
        try {
            //新建一个新的输出流对象
            FileOutputStream(toPath).use { fos ->
                //将输出流写入到新的图片.jpg中
                fos.write(baos.toByteArray())
                //刷新输出流
                fos.flush()
            }
        } catch (e: Exception) {
            // Write errors are caught and only printed, so the method returns normally even when
            // toPath was not written.
            e.printStackTrace()
        }
    }

    /**
     * Subsamples the file at fromPath toward about 1920x1080 pixels, then hands it to
     * compressByQuality for the size limit.
     */
    fun compressBySize(fromPath: String, toPath: String) {
        //先只读取图片的原始宽高，不生成Bitmap，避免占用内存
        val newOpts = BitmapFactory.Options()
        newOpts.inJustDecodeBounds = true//图片不返回bitmap，只返回宽高
        BitmapFactory.decodeFile(fromPath, newOpts)
        // Must be reset before the real decode, or the second decodeFile would again return only
        // bounds.
        newOpts.inJustDecodeBounds = false//加载整张图片

        // getSample reads the outWidth and outHeight filled by the bounds-only pass, so it has to
        // run after that pass.
        newOpts.inSampleSize=getSample(newOpts)
        val newBit = BitmapFactory.decodeFile(fromPath, newOpts)
        compressByQuality(newBit,toPath)
    }


    /**
     * Compresses fromPath with Luban synchronously via get, then moves the resulting file to
     * toPath. When renameTo fails, the file is copied instead, overwriting any existing toPath.
     */
    fun compressByLuBan(fromPath: String, toPath: String) {
        Luban.with(MyApp.mContext)
            .load(fromPath)                   //传入要压缩的图片
            .ignoreBy(200)
            .get(fromPath)    //启动压缩
            .let { if (!it.renameTo(File(toPath))) it.copyTo(File(toPath), true) }
    }
    /**
     * Returns a subsample factor from the pixel count relative to 1920x1080: 1 below it, 2 when
     * exactly equal, otherwise the ceiling of the ratio's square root, since sampling divides each
     * side. Example: 4000x3000 gives a ratio of about 5.79 and a square root of about 2.41, so the
     * factor is 3.
     */
    private fun getSample(opt: BitmapFactory.Options): Int {
        val ratio=((opt.outWidth.toFloat()*opt.outHeight)/(1920* 1080)).toDouble()
        if (ratio<1) return 1
        if (ratio==1.0) return 2
        return ceil(sqrt(ratio)).toInt()
    }
    /**
     * Reads the image from a content Uri and stamps the time and address inside its bottom edge
     * via addTextOnBitmap; if the Uri cannot be decoded, nothing is written.
     */
    fun addTextOnBitMapUri(fromPath: android.net.Uri, toPath: String, context: Context) {

        //先只读取图片的原始宽高，不生成Bitmap，避免占用内存
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        options.inSampleSize=1
        // The stream is opened once per decode, because the bounds pass consumes it and the real
        // decode needs a fresh one.
        decodeUriFile(fromPath,context,options)
        options.inJustDecodeBounds = false
        options.inSampleSize = getSample(options)

        val bit = decodeUriFile(fromPath,context,options)

        if (bit!=null)
            addTextOnBitmap(context, bit, "", toPath)
    }

    /**
     * Returns null when the provider yields no stream or when any exception occurs while opening
     * or decoding.
     */
    private fun decodeUriFile(fromPath: Uri, context: Context,options: BitmapFactory.Options): Bitmap? {

        try {

            return context.contentResolver.openInputStream(fromPath)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            return null
        }
    }
    /**
     * File-path variant that appends the time and address in a band below the photo via
     * addTextOnBitmapOuter, instead of drawing over the photo.
     */
    fun addtextOnBitMap(fromPath: String, toPath: String, context: Context) {

        //先只读取图片的原始宽高，不生成Bitmap，避免占用内存
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(fromPath, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = getSample(options)

        val bit = BitmapFactory.decodeFile(fromPath, options)

        addTextOnBitmapOuter(context, bit, "", toPath)
    }

    /**
     * Draws the photo onto a taller canvas and fills the extra strip with a dark band. The band
     * holds the time on one line and the address wrapped over as many lines as needed, and the
     * result is saved through compressByQuality. Always returns null, so the result exists only as
     * the file at path.
     */
    fun addTextOnBitmapOuter(ctx: Context, bit: Bitmap, text: String, path: String): Bitmap? {
        val time = DateUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
        val locationDO = BaiduLBSManager.instance.getLocation()
        // A known location with no address string yields an empty address, while no location at
        // all gives a fixed placeholder text.
        val address = if (locationDO != null) locationDO.strAddr ?: "" else "暂无定位数据"
        val line = bit.width.toFloat()
        val paint = Paint()
        val textpaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DEV_KERN_TEXT_FLAG)
        // Sizes scale with width against a 480 px baseline: at width 480 the text is 20 px, each
        // line is 35 px tall, and timeX, used as left margin and baseline lift, is 7.5 px.
        val timeSz = 20f * line / 480f
        val textSize = 35f * line / 480f
        val timeY = textSize
        val timeX = (textSize - timeSz) / 2
        textpaint.textSize = timeSz
        textpaint.color = Color.parseColor("#ffffff")
        val descTextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DEV_KERN_TEXT_FLAG)
        descTextPaint.textSize = timeSz
        descTextPaint.color = Color.parseColor("#ffffff")
        // Characters per address line, estimated from the width of one CJK glyph with 20 px to
        // spare. It is forced to at least 1 so the division and modulo below cannot hit zero.
        val max = ((bit.width - 20) / descTextPaint.measureText("测")).toInt()
        val mlength = if (max == 0) max + 1 else max
        val length = address.length
        val mod = length % mlength
        // Line count is the address lines rounded up, plus one for the time. A 50-character
        // address at 23 per line gives 3 + 1 = 4 lines, so the band is 4 x 35 = 140 px at width
        // 480. An empty address leaves only the time line.
        val line1 = (if (mod != 0) length / mlength + 1 else length / mlength) + 1
        val y = line1 * timeY
        val bbsBitmap = Bitmap.createBitmap(bit.width, (bit.height + y).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bbsBitmap)
        val paint1 = Paint()
        paint1.isDither = true
        paint1.isFilterBitmap = true
        canvas.drawBitmap(bit, 0F, 0F, paint1)
        bit.recycle()
        val top = bit.height
        val des = Rect(0, top, bit.width, bit.height + y.toInt())
        paint.color = Color.parseColor("#202020")
        canvas.drawRect(des, paint)
        canvas.drawText(time, timeX, timeY + top - timeX, textpaint)
        for (i in 0 until line1 - 1) {
            var last = (i + 1) * mlength
            if (address.length <= last) {
                last = address.length
            }
            val part = address.substring(mlength * i, last)
            canvas.drawText(part, timeX, timeY * (i + 2) + top - timeX, descTextPaint)
        }

        canvas.save()
        canvas.restore()


        compressByQuality(bbsBitmap, path)

        return null
    }

    /**
     * Same layout as addTextOnBitmapOuter, except the canvas keeps the photo's size. The band,
     * filled with the date_back_image resource stretched to fit, covers the bottom y pixels of the
     * photo instead of extending it.
     */
    fun addTextOnBitmap(ctx: Context, bit: Bitmap, text: String, path: String): Bitmap? {
        val time = DateUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
        val locationDO = BaiduLBSManager.instance.getLocation()
        val address = if (locationDO != null) locationDO.strAddr ?: "" else "暂无定位数据"
        val line = bit.width.toFloat()
        val paint = Paint()
        val textpaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DEV_KERN_TEXT_FLAG)
        val timeSz = 20f * line / 480f
        val textSize = 35f * line / 480f
        val timeY = textSize
        val timeX = (textSize - timeSz) / 2
        textpaint.textSize = timeSz
        textpaint.color = Color.parseColor("#ffffff")
        val descTextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DEV_KERN_TEXT_FLAG)
        descTextPaint.textSize = timeSz
        descTextPaint.color = Color.parseColor("#ffffff")
        val max = ((bit.width - 20) / descTextPaint.measureText("测")).toInt()
        val mlength = if (max == 0) max + 1 else max
        val length = address.length
        val mod = length % mlength
        val line1 = (if (mod != 0) length / mlength + 1 else length / mlength) + 1
        val y = line1 * timeY
        val bbsBitmap = Bitmap.createBitmap(bit.width, bit.height , Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bbsBitmap)
        val paint1 = Paint()
        paint1.isDither = true
        paint1.isFilterBitmap = true
        val src = Rect(0, 0, bit.width, bit.height)
        val dst = Rect(0, 0, line.toInt(), bit.height)
        canvas.drawBitmap(bit, 0F, 0F, paint1)
        bit.recycle()
        val bitmap = BitmapFactory.decodeResource(ctx.resources, R.mipmap.date_back_image)
        canvas.drawBitmap(bitmap, null, Rect(0, (bit.height - y).toInt(), bit.width, bit.height), paint)

        // Text is laid out from the bottom up: the last address line's baseline is timeX above the
        // bottom edge, each earlier line sits one line height higher, and the time line is above
        // them all.
        canvas.drawText(time, timeX, bit.height - (line1 - 1) * timeY - timeX, textpaint)
        for (i in 0 until line1 - 1) {
            var last = (i + 1) * mlength
            if (address.length <= last) {
                last = address.length
            }
            val part = address.substring(mlength * i, last)
            canvas.drawText(part, timeX, bit.height - (line1 - 2 - i) * timeY - timeX, descTextPaint)
        }
        canvas.save()
        canvas.restore()


        compressByQuality(bbsBitmap, path)

        return null
    }


    /**
     * Maps progress 0 to 100 onto ColorMatrix saturation 0 to 1: 0 renders grayscale, 100 keeps
     * the original colors, and values above 100 oversaturate.
     */
    fun setImageSaturation(imageView: ImageView, progress: Float) {
        //饱和度
        val saturationMatrix = ColorMatrix()
        saturationMatrix.setSaturation(progress / 100.0f)
        imageView.colorFilter = ColorMatrixColorFilter(saturationMatrix)
    }

    /**
     * Luban-compresses fromPath into toPath, then decodes toPath with a subsample factor computed
     * from the original file's dimensions. It then overwrites toPath with the watermarked image.
     */
    fun addWatermarkOnImage(fromPath: String, toPath: String, watermark: String) {
        compressByLuBan(fromPath, toPath)
        //先只读取图片的原始宽高，不生成Bitmap，避免占用内存
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(fromPath, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = getSample(options)

        val bit = BitmapFactory.decodeFile(toPath, options)
        addWatermarkOnBitmap(bit, watermark, toPath)
    }

    // 给bitmap添加水印并保存到path
    fun addWatermarkOnBitmap(bitmap: Bitmap, watermark: String, path: String) {
        // Each colon-separated part becomes one line of the repeated watermark block.
        val array = watermark.split(":")
        val width = bitmap.width
        val height = bitmap.height
        val bbsBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bbsBitmap)
        val paint1 = Paint()
        paint1.isDither = true
        paint1.isFilterBitmap = true
        canvas.drawBitmap(bitmap, 0F, 0F, paint1)
        bitmap.recycle()
        val strokePaint = Paint()
        // The diagonal length bounds the rows in rotated coordinates: they start at a tenth of it
        // and stop once past it.
        val max = sqrt((width * width + height * height).toDouble()).toInt()//对角线长度
        val line = width.toFloat()
        // Alpha 0x44 keeps the light gray text mostly transparent over the photo.
        strokePaint.color = 0x44ECEBEB
        strokePaint.textSize = ConvertUtils.sp2px(5f * line / 480).toFloat()
        strokePaint.isAntiAlias = true //抗锯齿
        val startX = -width
        // The vertical gap between blocks is a fifth of the width, for example 160 px on an 800 px
        // image.
        val space = 160 * width / 800
        val maxX = line
        var maxWidth = 0f
        var lineheight = 0
        val rect = Rect()
        // Finds the widest line, which sets the horizontal step, and the line height, which
        // depends only on the paint.
        for (text in array) {
            strokePaint.getTextBounds(text, 0, text.length, rect)
            lineheight = (strokePaint.descent() - strokePaint.ascent()).toInt()
            if (rect.width() > maxWidth) {
                maxWidth = rect.width().toFloat()
            }
        }
        canvas.drawColor(Color.TRANSPARENT)
        // Rotation is about the canvas origin, the top-left corner, so all later text is drawn at
        // -35 degrees.
        canvas.rotate(-35f)
        var x: Float
        var k = 0
        var i = max / 10
        while ((i <= max)) {
            // Odd rows start shifted by the widest line so that blocks stagger. Each row repeats
            // every twice that width, from -width until x reaches the image width.
            x = startX + k % 2 * maxWidth
            k++
            while (x < maxX) {
                var j = i.toFloat()
                for (text in array) {
                    canvas.drawText(text, x, j, strokePaint)
                    j += lineheight.toFloat()
                }
                x += 2 * maxWidth // 2是自定义间距
                // With every part empty the step would be zero, so the row stops after one block
                // instead of looping forever.
                if (maxWidth <= 0f) break
            }
            // The next row begins one block height, covering all lines, plus the gap further down.
            i += lineheight * array.size + space
        }
        canvas.save()
        canvas.restore()
        // Unlike compressByQuality, this saves at quality 100 with no size limit.
        try {
            val baos = ByteArrayOutputStream();
            bbsBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            bbsBitmap.recycle()
            //新建一个新的输出流对象
            FileOutputStream(path).use { fos ->
                //将输出流写入到新的图片.jpg中
                fos.write(baos.toByteArray())
                //刷新输出流
                fos.flush()
                //关闭输出流
                baos.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
