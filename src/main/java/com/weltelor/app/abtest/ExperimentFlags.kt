package com.weltelor.app.abtest

import com.weltelor.abtest.ABTest
import com.weltelor.abtest.model.ABScope

/**
 * The A/B experiments the app branches on. Each experiment is read from the groups that the A/B
 * client fetched for the user (or, before login, for the device); the group a unit is in is the
 * experiment's `group` value. A flag is on when that group is the one the flag is named after
 * (`...2` is group "2", `...TestA` group "A"); with no group fetched every flag is off, which is
 * the control behaviour.
 */
object ExperimentFlags {

    const val KEY_GROUP = "group"

    const val EXP_INCOME_LOGIN = "income_login"
    const val EXP_INTEREST_LOGIN = "interest_login"
    const val EXP_NEW_REGISTER_PRODUCT_MALE = "new_register_product_male"
    const val EXP_NEW_REGISTER_PRODUCT_FEMALE = "new_register_product_female"
    const val EXP_REGISTER_PROFILE_EDIT = "register_profile_edit"
    const val EXP_MASKED_PARTY = "masked_party"
    const val EXP_MATCH_EXPIRED = "match_expired"
    const val EXP_FLOWER_LIKE_VIEW = "flower_like_view"

    /** The group of [experiment]: the user's first, else the device's; null when none was fetched. */
    @JvmStatic
    fun groupOf(experiment: String): String? {
        return ABTest.getGroupValues(ABScope.USER_AB, experiment)?.get(KEY_GROUP)
            ?: ABTest.getGroupValues(ABScope.DEVICE_AB, experiment)?.get(KEY_GROUP)
    }

    private fun inGroup(experiment: String, group: String): Boolean = groupOf(experiment) == group

    val isIncomeLogin2: Boolean
        get() = inGroup(EXP_INCOME_LOGIN, "2")

    val isInterestLogin2: Boolean
        get() = inGroup(EXP_INTEREST_LOGIN, "2")

    val isNewRegisterProductMale2: Boolean
        get() = inGroup(EXP_NEW_REGISTER_PRODUCT_MALE, "2")

    val isNewRegisterProductFemale2: Boolean
        get() = inGroup(EXP_NEW_REGISTER_PRODUCT_FEMALE, "2")

    @JvmStatic
    fun isRegisterProfileEditTestA(): Boolean = inGroup(EXP_REGISTER_PROFILE_EDIT, "A")

    @JvmStatic
    fun isRegisterProfileEditTestB(): Boolean = inGroup(EXP_REGISTER_PROFILE_EDIT, "B")

    @JvmStatic
    fun isMaskedParty2(): Boolean = inGroup(EXP_MASKED_PARTY, "2")

    @JvmStatic
    fun isMatchExpiredExperiment2(): Boolean = inGroup(EXP_MATCH_EXPIRED, "2")

    @JvmStatic
    fun flowerLikeViewEnabled(): Boolean = inGroup(EXP_FLOWER_LIKE_VIEW, "2")

    @JvmStatic
    fun isFlowerLikeViewEnabled(): Boolean = flowerLikeViewEnabled()

    val isFlowerLikeViewEnabled: Boolean
        @JvmName("flowerLikeViewEnabledValue") get() = flowerLikeViewEnabled()
}
