/*
 * Profile helpers for Info. The ensure functions create and attach missing sub-objects. Read-only
 * extensions derive education, height and industry status, and city checks are passed on to Life.
 */
package com.weltelor.x.db.user.profile

import com.weltelor.app.R
import com.weltelor.x.db.user.Education
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.Job
import com.weltelor.x.db.user.Life
import com.weltelor.x.db.user.Wealth
import com.garvolia.common.android.animation.BaseApplication

/**
 * Returns the existing Life, or stores a new one on this Info so later reads and writes share the
 * same object; the other ensure functions work the same way.
 */
fun Info.ensureLife(): Life {
    return this.life ?: Life().also {
        this.life = it
    }
}

fun Info.ensureEducation(): Education {
    return this.education ?: Education().also {
        this.education = it
    }
}

fun Info.ensureJob(): Job {
    return this.job ?: Job().also {
        this.job = it
    }
}

fun Info.ensureWealth(): Wealth {
    return this.wealth ?: Wealth().also {
        this.wealth = it
    }
}

/**
 * Info?扩展
 */

// 学历层级：未填或 <3 时统一按 1
fun Info.entityEducationLevel(): Int = this.education?.level?.let { if (it < 3) 1 else it } ?: 1

fun Info?.findSchool(): String? = this?.education?.school

/**
 * entityEducationLevel maps null and levels below 3 to 1, so this is true only when the stored
 * level is 3 or more, and false for a null Info.
 */
val Info?.isCollegeEducated: Boolean
    get() = this?.entityEducationLevel()?.let { it >= 3 } == true

/**
 * Schooling counts as complete when the person is below college level, or when they are
 * college-educated and a school name is filled in.
 */
val Info?.isEducationComplete: Boolean
    get() = !this.isCollegeEducated || !this.findSchool().isNullOrEmpty()

/**
 * Uses the application-wide context to fill the height into a string resource; returns null when
 * there is no Info or no height.
 */
val Info?.heightText: String?
    get() = this?.height?.let { BaseApplication.instance.getString(R.string.edit_profile_selected_height, it) }

val Info?.hasIndustry: Boolean
    get() = this?.job?.industry.isNullOrEmpty().not()

/**
 * For a null Info or null Life, the comparison with a non-null cityId gives false.
 */
fun Info?.livesIn(cityId: String) = this?.life.livesIn(cityId)
fun Info?.hasHomeTown(cityId: String) = this?.life.hasHomeTown(cityId)
