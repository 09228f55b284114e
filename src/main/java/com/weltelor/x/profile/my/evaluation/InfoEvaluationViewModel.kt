/*
 * Holds a profile Info being edited and an optional AuditResp, and updates Info's education, job,
 * wealth and life sections, each created on demand by its ensure call before a field is set.
 * Changing the school, industry or position clears the matching reject flag on the audit, so a
 * rejected field counts as resolved once edited. submit hands both objects back as the activity
 * result, but only when education is complete.
 */
package com.weltelor.x.profile.my.evaluation

import android.app.Activity
import android.content.Intent

import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.Car
import com.weltelor.x.db.user.House
import com.weltelor.x.db.user.Income
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.profile.ensureEducation
import com.weltelor.x.db.user.profile.ensureJob
import com.weltelor.x.db.user.profile.ensureLife
import com.weltelor.x.db.user.profile.ensureWealth
import com.weltelor.x.db.user.profile.isEducationComplete
import com.weltelor.x.network.api.body.AuditResp

class InfoEvaluationViewModel(
    xvm: SharedViewModel
) : BaseViewModel(xvm) {
    /**
     * Must be assigned before any setter or submit runs; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var info: Info
    var audit: AuditResp? = null
    fun setEducationLevel(level: Int) {
        info.ensureEducation().level = level
    }

    fun setSchool(school: String?) {
        // The flag is cleared only when the value really changes: with school "A" rejected,
        // setSchool("A") keeps the rejection, while setSchool("B") clears it. A missing education
        // section reads as null here.
        if (info.education?.school != school)
            audit?.schoolReject = false
        info.ensureEducation().school = school
    }


    fun setIndustry(company: String) {

        // An industry change clears companyReject, not an industry-named flag.
        if (info.job?.industry != company)
            audit?.companyReject = false
        info.ensureJob().industry = company
    }

    fun setPosition(position: String) {
        if (info.job?.position != position)
            audit?.positionReject = false
        info.ensureJob().position = position
    }

    fun setIncome(income: Income) {
        info.ensureWealth().income = income
    }

    fun setHouse(house: House) {
        info.ensureWealth().house = house
    }

    fun setCar(car: Car) {
        info.ensureWealth().car = car
    }

    fun setHometown(hometown: String) {
        info.ensureLife().homeTown = hometown
    }

    private fun isSchoolFilled(): Boolean {
        return info.isEducationComplete
    }

    fun submit() {
        // Only education completeness gates the result; job, wealth and life data are returned as
        // they stand.
        if (isSchoolFilled()) {
            var intent = Intent()
            intent.putExtra("EXTRA_INFO", info)
            // audit may be null here when none was set.
            intent.putExtra("EXTRA_AUDIT", audit)
            finishAct(Activity.RESULT_OK, intent)
        } else {
            showMessageRes(R.string.fill_in_school)
        }
    }
}
