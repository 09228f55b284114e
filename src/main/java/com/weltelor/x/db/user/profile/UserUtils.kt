package com.weltelor.x.db.user.profile

import com.weltelor.app.utils.AddressData
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.utils.image.resolveValue

/**
 * Null-safe readings of a [User] that the screens and repositories share. A user's VIP state is
 * its membership ("pvip" among the memberships, or the single membership) being active.
 */
object UserUtils {
    const val MEMBERSHIP_PVIP = "pvip"
    const val MEMBERSHIP_MVIP = "mvip"
    const val GENDER_MALE = "male"
    const val GENDER_FEMALE = "female"
    const val STATUS_LOGOUT = "logout"

    @JvmStatic
    fun userId(user: User?): Long = user?.id ?: AccountRepository.NO_USER_ID

    @JvmStatic
    fun isMe(user: User?): Boolean = AccountRepository.isCurrentUser(user?.id)

    @JvmStatic
    fun isVip(user: User?): Boolean {
        if (user == null) return false
        return user.memberships?.get(MEMBERSHIP_PVIP)?.active == true || user.membership?.active == true
    }

    @JvmStatic
    fun isMvip(user: User?): Boolean = user?.memberships?.get(MEMBERSHIP_MVIP)?.active == true

    @JvmStatic
    fun isMale(user: User?): Boolean = user?.info?.gender == GENDER_MALE

    @JvmStatic
    fun isFemale(user: User?): Boolean = user?.info?.gender == GENDER_FEMALE

    @JvmStatic
    fun isVerified(user: User?): Boolean = user?.verifications?.identityVerified == true

    @JvmStatic
    fun avatarUrl(user: User?): String? = user?.info?.avatar?.image?.url

    /**
     * The time of the user's relation of the given type (1 liked, 2 liked by), or null when the
     * user carries no such relation.
     */
    @JvmStatic
    fun getLikeTime(user: User?, type: Int): Long? =
            user?.relationships?.firstOrNull { it.relationType == type }?.updatedTime
                    ?: user?.relationship?.takeIf { it.relationType == type }?.updatedTime

    /** The account was deleted: the server reports its status as "logout". */
    @JvmStatic
    fun isDeactivated(user: User?): Boolean = user?.status == STATUS_LOGOUT

    @JvmStatic
    fun isIdCardVerified(user: User?): Boolean = isVerified(user)

    /** A user who has not passed the ID card check yet must do it before entering the app. */
    @JvmStatic
    fun needIdCardVerify(user: User?): Boolean = user != null && !isIdCardVerified(user)

    /** How the user is referred to in text: "她" for a woman, else "他". */
    @JvmStatic
    fun getTaText(user: User?): String = if (isFemale(user)) "她" else "他"

    @JvmStatic
    fun getAvatarUrl(user: User?): String? = avatarUrl(user)

    @JvmStatic
    fun getDisplayName(user: User?): String = user?.info?.name ?: ""

    @JvmStatic
    fun getAge(user: User?): Int? = user?.info?.age

    /** The city the user lives in. */
    @JvmStatic
    fun getCity(user: User?): String? = user?.info?.life?.residence

    @JvmStatic
    fun getJob(user: User?): String? = user?.info?.job?.position

    /** The name of the city the user lives in. */
    @JvmStatic
    fun getLocation(user: User?): String? = user?.info?.life?.residence?.resolveValue()

    /** The name of the user's home town. */
    @JvmStatic
    fun getOrigin(user: User?): String? = user?.info?.life?.homeTown?.resolveValue()

    /** The user's height as shown on the profile, e.g. "175cm". */
    @JvmStatic
    fun getHeight(user: User?): String? = user?.info.heightText

    @JvmStatic
    fun getSchoolName(user: User?): String? = user?.info.findSchool()

    /** The label of the user's education level, empty when not filled in. */
    @JvmStatic
    fun getEducation(user: User?): String = AddressData.lookupEducation(user?.info?.education?.level) ?: ""

    @JvmStatic
    fun getIncome(user: User?): String? = user?.info?.wealth?.income.formatIncomeRange()

    @JvmStatic
    fun hasCar(user: User?): Boolean = user?.info?.wealth?.car.hasCar()

    @JvmStatic
    fun getCar(user: User?): String? = user?.info?.wealth?.car.describeCar()

    /** A name, a gender, an age and an avatar make a profile others can be shown. */
    @JvmStatic
    fun isProfileComplete(user: User?): Boolean {
        val info = user?.info ?: return false
        return !info.name.isNullOrEmpty() && !info.gender.isNullOrEmpty() && info.age != null &&
                !avatarUrl(user).isNullOrEmpty()
    }

    /** The user's "about" part of the profile (voice, description, ...); empty for a user without one. */
    @JvmStatic
    fun getUserAbout(user: User?): Info = user?.info ?: Info()

    /** The self-introduction shown on the profile. */
    @JvmStatic
    fun introduceText(user: User?): String? = user?.info?.description

    /** Only the current user's own profile can be edited. */
    @JvmStatic
    fun isEditable(user: User?): Boolean = isMe(user)

    const val STATUS_LOCKED = "locked"
    const val STATUS_HIDDEN = "hidden"
    const val STATUS_POST_LIMITED = "post_limited"
    const val STATUS_POST_FROZEN = "post_frozen"
    const val STATUS_LIMITED = "limited"

    /** The server locked the account (its status reads "locked"). */
    @JvmStatic
    fun isLocked(user: User?): Boolean = user?.status == STATUS_LOCKED

    /** The user may post in groups unless the server limited posting, froze it or limited the account. */
    @JvmStatic
    fun isPostLimited(user: User?): Boolean = user?.status == STATUS_POST_LIMITED

    @JvmStatic
    fun isPostFrozen(user: User?): Boolean = user?.status == STATUS_POST_FROZEN

    @JvmStatic
    fun isAccountLimited(user: User?): Boolean = user?.status == STATUS_LIMITED

    /** A profile counts as verified once the identity check passed. */
    @JvmStatic
    fun isVerifiedProfile(user: User?): Boolean = isVerified(user)

    /** A complete profile whose pictures were not checked yet goes to the audit again. */
    @JvmStatic
    fun needsRefresh(user: User?): Boolean = isProfileComplete(user) && user?.verifications?.pictureVerified != true

    /** A signed-in, not deleted account. */
    @JvmStatic
    fun isUserValid(user: User?): Boolean =
            user?.id != null && user.id != AccountRepository.NO_USER_ID && !isDeactivated(user)

    /** The user is in a masked-party match (matching mode 10, the party's mode). */
    @JvmStatic
    fun isMaskedPartyUser(user: User?): Boolean = user?.matchingStatus == 10

    /** All three checks (identity, pictures, education) passed. */
    @JvmStatic
    fun isFullHigh(user: User?): Boolean = user?.verifications?.let {
        it.identityVerified == true && it.pictureVerified == true && it.educationVerified == true
    } ?: false

    @JvmStatic
    fun isActiveVip2019(user: User?): Boolean = isVip(user)

    /** The user already liked the current user (a "liked by" relation is on the card). */
    @JvmStatic
    fun isActiveUserByGenderProperty(user: User?): Boolean = getLikeTime(user, 2) != null

    /** The voice on the card is the current user's own. */
    @JvmStatic
    fun isSelfVoice(user: User?): Boolean = isMe(user)
}

fun User?.isVerified(): Boolean = UserUtils.isVerified(this)

fun User?.isSelf(): Boolean = UserUtils.isMe(this)

fun User?.avatarUrl(): String? = UserUtils.avatarUrl(this)

fun User?.isFemale(): Boolean = UserUtils.isFemale(this)

fun User?.isWoman(): Boolean = UserUtils.isFemale(this)

/** The user's info, created empty if the user has none yet. */
fun User.ensureInfo(): Info = info ?: Info().also { info = it }

/** The avatar media of the profile, created if missing, for an upload to fill in. */
fun User.profileMedia(): UserMedia {
    val info = ensureInfo()
    return info.avatar ?: UserMedia().also { info.avatar = it }
}

/** What a user's status reads (e.g. "logout" for a deleted account). */
fun User?.userStatus(): String? = this?.status

/** The user's level: the names of its active memberships. */
fun User?.userLevel(): Set<String> =
        this?.memberships?.filterValues { it.active == true }?.keys ?: emptySet()

/** The user's matching mode. */
fun User?.userMode(): Int? = this?.matchingStatus

/** The user's verification flags (identity, picture, education). */
fun User?.userFlags(): List<Boolean?> = listOf(
        this?.verifications?.identityVerified,
        this?.verifications?.pictureVerified,
        this?.verifications?.educationVerified)

/** The user's role: a matchmaker or not. */
fun User?.userRole(): Boolean = this?.matchmaker != null

fun User?.isIdCardVerified(): Boolean = UserUtils.isIdCardVerified(this)

/** The real name on the user's ID card. */
fun User?.idCardName(): String? = this?.info?.realName

/** The number of the user's ID card. */
fun User?.idCardNumber(): String? = this?.info?.idCard

fun User?.isVip(): Boolean = UserUtils.isVip(this)

fun User?.isMale(): Boolean = UserUtils.isMale(this)

/** The user holds the matchmaker membership ("mvip"), so the matchmaker can be asked for. */
fun User?.canUseMatchMaker(): Boolean = UserUtils.isMvip(this)

/** The user asked to be hidden from others (status "hidden"). */
fun User?.isHidden(): Boolean = this?.status == UserUtils.STATUS_HIDDEN
