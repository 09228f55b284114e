/*
 * Holds a user's profile as a Parcelable value that can travel in Android Intents or Bundles;
 * every property is optional and mutable, so any subset can be filled in later.
 */
package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import com.weltelor.x.common.config.data.BackgroundImage
import com.weltelor.x.data.Audio
import java.util.Date
import kotlinx.android.parcel.Parcelize

/**
 * Keep stops code shrinking from removing or renaming the class, and Parcelize generates the
 * parcel code from the constructor properties only; each defaults to null, so Info() is valid.
 */
@Keep
@Parcelize
data class Info(var age: Int? = null,
                var avatar: UserMedia? = null,
                var description: String? = null,
                var education: Education? = null,
                var gender: String? = null,
                var height: Int? = null,
                var wealth: Wealth? = null,
                var voice: Audio? = null,
                var name: String? = null,
                var realName: String? = null,
                var idCard: String? = null,
                var weight: Int? = null,
                var job: Job? = null,
                var zodiac: String? = null,
                var birthDate: Date? = null,
                var life: Life? = null,
                var backgroundImage: BackgroundImage? = null) : Parcelable
