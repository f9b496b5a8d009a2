/*
 * Loads images into an ImageView with Glide from a file, a URL string or a Uri, either plain,
 * circle-cropped or with rounded corners. Each load has a placeholder shown while loading and an
 * error drawable shown on failure. String and nullable sources are checked first, and a null or
 * empty source skips Glide and sets the error drawable at once. The ImageView extensions at the
 * end forward to the top-level functions.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welvizo.lollipopmr.R
import java.io.File

fun setImage(image: ImageView, context: Context, imageFile: File, @DrawableRes placeholder: Int = R.drawable.ic_image_default, @DrawableRes error: Int = R.drawable.ic_image_err) {
    // Glide.with(context) ties the request to that context's lifecycle, and into(image) replaces
    // any earlier request still pending on the same view.
    Glide.with(context).load(imageFile).placeholder(placeholder).error(error).into(image)
}

fun setImage(image: ImageView, context: Context, imageUrl: String?, @DrawableRes placeholder: Int = R.drawable.ic_image_default, @DrawableRes error: Int = R.drawable.ic_image_err) {
    if (imageUrl != null && imageUrl.isNotEmpty()) {
        Glide.with(context).load(imageUrl).placeholder(placeholder).error(error).into(image)
    } else {
        image.setImageResource(error)
    }

}

fun setImage(image: ImageView, context: Context, imageUrl: Uri, @DrawableRes placeholder: Int = R.drawable.ic_image_default, @DrawableRes error: Int = R.drawable.ic_image_err) {
    Glide.with(context).load(imageUrl).placeholder(placeholder).error(error).into(image)
}

/**
 * Both defaults point to the user person drawable, so loading and failure look the same unless the
 * caller passes other drawables.
 */
fun setImageCircle(image: ImageView, context: Context, imageUrl: String?, @DrawableRes placeholder: Int = R.drawable.ic_user_person, @DrawableRes error: Int = R.drawable.ic_user_person) {
    if (imageUrl != null && imageUrl.isNotEmpty()) {
        Glide.with(context).load(imageUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(placeholder).error(error)
                .into(image)
    } else {
        image.setImageResource(error)
    }
}

/**
 * Unlike the String overload, the Uri is not checked and goes to Glide as it is.
 */
fun setImageCircle(image: ImageView, context: Context, imageUrl: Uri, @DrawableRes placeholder: Int = R.drawable.ic_user_person, @DrawableRes error: Int = R.drawable.ic_user_person) {
    Glide.with(context).load(imageUrl)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(placeholder).error(error)
            .into(image)
}

fun setImageCircle(image: ImageView, context: Context, file: File?, @DrawableRes placeholder: Int = R.drawable.ic_user_person, @DrawableRes error: Int = R.drawable.ic_user_person) {
    if (file != null) {
        Glide.with(context).load(file)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(placeholder).error(error)
                .into(image)
    } else {
        image.setImageResource(error)
    }
}

/**
 * RoundedCorners takes its radius in pixels, so the default 20 is not scaled by screen density;
 * pass a dp2px result to get a size in dp.
 */
fun setImageRound(image: ImageView, context: Context, imageUrl: String?, round: Int = 20, @DrawableRes placeholder: Int = R.drawable.ic_image_default, @DrawableRes error: Int = R.drawable.ic_image_default) {
    if (imageUrl != null && imageUrl.isNotEmpty()) {
        Glide.with(context).load(imageUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(round)))
                .placeholder(placeholder).error(error)
                .into(image)
    } else {
        image.setImageResource(error)
    }
}

fun setImageRoundCenterCroup(image: ImageView, context: Context, imageUrl: String?, round: Int = 20, @DrawableRes placeholder: Int = R.drawable.ic_image_default, @DrawableRes error: Int = R.drawable.ic_image_default, transformation: Transformation<Bitmap>? = null) {
    if (imageUrl != null && imageUrl.isNotEmpty()) {
        val requestOptions = if (transformation != null) {
            // Transforms run in order: CenterCrop first fills the view's size, the optional
            // transformation then works on that crop, and RoundedCorners runs last so the crop
            // cannot cut its corners away.
            RequestOptions().transforms(CenterCrop(), transformation, RoundedCorners(round))
        } else {
            RequestOptions().transforms(CenterCrop(), RoundedCorners(round))
        }
        Glide.with(context).load(imageUrl)
                .apply(requestOptions)
                .placeholder(placeholder).error(error)
                .into(image)
    } else {
        image.setImageResource(error)
    }
}

/**
 * Same steps and defaults as setImageRoundCenterCroup.
 */
fun setImageRoundCenterCroupSimple(image: ImageView, context: Context, imageUrl: String?, round: Int = 20, @DrawableRes placeholder: Int = R.drawable.ic_image_default, @DrawableRes error: Int = R.drawable.ic_image_default, transformation: Transformation<Bitmap>? = null) {
    if (imageUrl != null && imageUrl.isNotEmpty()) {
        val requestOptions = if (transformation != null) {
            RequestOptions().transforms(CenterCrop(), transformation, RoundedCorners(round))
        } else {
            RequestOptions().transforms(CenterCrop(), RoundedCorners(round))
        }
        Glide.with(context).load(imageUrl)
                .apply(requestOptions)
                .placeholder(placeholder).error(error)
                .into(image)
    } else {
        image.setImageResource(error)
    }
}

/**
 * The same loads called on the ImageView itself.
 */
@JvmName("setImageOf")
fun ImageView.setImage(context: Context, imageFile: File) = setImage(this, context, imageFile)

/**
 * Each of these extensions passes only the source, so the top-level defaults for placeholder and
 * error apply, and the String form still shows the error drawable for null or empty input.
 */
@JvmName("setImageOf")
fun ImageView.setImage(context: Context, imageUrl: String?) = setImage(this, context, imageUrl)

@JvmName("setImageOf")
fun ImageView.setImage(context: Context, imageUrl: Uri) = setImage(this, context, imageUrl)

@JvmName("setImageCircleOf")
fun ImageView.setImageCircle(context: Context, imageUrl: String?) = setImageCircle(this, context, imageUrl)

@JvmName("setImageRoundCenterCroupOf")
fun ImageView.setImageRoundCenterCroup(context: Context, imageUrl: String?, round: Int = 20, @DrawableRes placeholder: Int = R.drawable.ic_image_default, @DrawableRes error: Int = R.drawable.ic_image_default, transformation: Transformation<Bitmap>? = null) =
    setImageRoundCenterCroup(this, context, imageUrl, round, placeholder, error, transformation)
