package com.weltelor.x.db.user

import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.db.user.profile.ensureInfo

/**
 * Parts of a [User] that an editing screen writes into: each getter returns the part the user
 * holds, attaching a new empty one first when the user has none, so writes always land on the user.
 */
object UserDataHelper {

    @JvmStatic
    fun getInfo(user: User): Info = user.ensureInfo()

    @JvmStatic
    fun getJob(user: User): Job {
        val info = getInfo(user)
        return info.job ?: Job().also { info.job = it }
    }

    @JvmStatic
    fun getEducation(user: User): Education {
        val info = getInfo(user)
        return info.education ?: Education().also { info.education = it }
    }

    @JvmStatic
    fun getAvatarUrl(user: User?): String? = UserUtils.avatarUrl(user)

    @JvmStatic
    fun isFemale(user: User?): Boolean = UserUtils.isFemale(user)
}
