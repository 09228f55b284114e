package com.weltelor.x.db.user.profile

import com.weltelor.app.utils.AddressData
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.group.data.PostUserInfo
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.utils.image.resolveCityName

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
    fun getCity(user: User?): String = user?.info?.life?.residence ?: ""

    @JvmStatic
    fun getJob(user: User?): String = user?.info?.job?.position ?: ""

    /** The name of the city the user lives in. */
    @JvmStatic
    fun getLocation(user: User?): String? = user?.info?.life?.residence?.resolveCityName()

    /** The name of the user's home town. */
    @JvmStatic
    fun getOrigin(user: User?): String? = user?.info?.life?.homeTown?.resolveCityName()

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

    const val MEMBERSHIP_SVIP = "svip"
    const val MEMBERSHIP_VVIP = "vvip"
    const val STATUS_HIDDEN = "hidden"
    const val STATUS_LOCKED = "locked"
    const val STATUS_BLOCKED = "blocked"
    const val STATUS_POST_LIMITED = "post_limited"
    const val STATUS_POST_FROZEN = "post_frozen"
    const val STATUS_LIMITED = "limited"
    /** Relation types beyond like (1) and liked by (2): a matchmaker pulling wires for the pair. */
    const val RELATION_PULLING = 3
    /** A user seen active within this time counts as online. */
    const val ONLINE_MILLIS = 10 * 60 * 1000L

    /**
     * How the texts about the other side (the flower guide, the see ad, the wallet) name them, for
     * the current user given: "她" for a man, "他" for a woman.
     */
    @JvmStatic
    fun peerPronoun(user: User?): String = getPeerPronoun(user)

    @JvmStatic
    fun getNickname(user: User?): String? = user?.info?.name

    @JvmStatic
    fun getRealName(user: User?): String? = user?.info?.realName

    /** The flag of the avatar's ring that marks a member: a VIP user gets the VIP ring. */
    @JvmStatic
    fun gender(user: User?): Boolean = isVip(user)

    @JvmStatic
    fun isMaleUser(user: User?): Boolean = isMale(user)

    /** The pronoun of the other side for the given user: "她" for a man, "他" for a woman. */
    @JvmStatic
    fun getPeerPronoun(user: User?): String = if (isFemale(user)) "他" else "她"

    /** The user's age as shown, e.g. "25岁". */
    @JvmStatic
    fun ageText(user: User?): String? = user?.info?.age?.let { "${it}岁" }

    /** Which position suggestions fit the user: those for men or those for women. */
    @JvmStatic
    fun positionExtra(user: User?): Boolean = isMale(user)

    @JvmStatic
    fun schoolText(user: User?): String? = getSchoolName(user)

    @JvmStatic
    fun incomeText(user: User?): String? = getIncome(user)

    @JvmStatic
    fun hasHouse(user: User?): Boolean = user?.info?.wealth?.house.hasHouse()

    @JvmStatic
    fun getHouse(user: User?): String? = user?.info?.wealth?.house.describeHouse()

    /** The line under age and height on a card: the position, else the education. */
    @JvmStatic
    fun extraInfo(user: User?): String? = getJob(user)?.takeIf { it.isNotEmpty() } ?: getEducation(user).takeIf { it.isNotEmpty() }

    /** Age, height and city joined with "·". */
    @JvmStatic
    fun summary(user: User?): String = listOfNotNull(ageText(user), getHeight(user), getLocation(user))
            .filter { it.isNotEmpty() }.joinToString("·")

    @JvmStatic
    fun introduction(user: User?): String? = user?.info?.description

    @JvmStatic
    fun getIntroduction(user: User?): String? = user?.info?.description

    @JvmStatic
    fun descriptionText(user: User?): String? = user?.info?.description

    @JvmStatic
    fun formatBirthday(date: java.util.Date?): String? =
            date?.let { java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(it) }

    @JvmStatic
    fun getInfo(user: User?): Info = user!!.ensureInfo()

    @JvmStatic
    fun getUserInfo(user: User?): Info = user!!.ensureInfo()

    @JvmStatic
    fun requireInfo(user: User?): Info = user!!.ensureInfo()

    /** The info of a user being edited, created if missing. */
    @JvmStatic
    fun udt(user: User?): Info = user!!.ensureInfo()

    @JvmStatic
    fun udtAvatar(user: User?): UserMedia = user!!.profileMedia()

    @JvmStatic
    fun getProfileMedia(user: User?): UserMedia = user!!.profileMedia()

    @JvmStatic
    fun udtEducation(user: User?): com.weltelor.x.db.user.Education = udt(user).ensureEducation()

    @JvmStatic
    fun udtJob(user: User?): com.weltelor.x.db.user.Job = udt(user).ensureJob()

    @JvmStatic
    fun udtLife(user: User?): com.weltelor.x.db.user.Life = udt(user).ensureLife()

    @JvmStatic
    fun lifeOf(user: User?): com.weltelor.x.db.user.Life = udt(user).ensureLife()

    @JvmStatic
    fun udtWealth(user: User?): com.weltelor.x.db.user.Wealth = udt(user).ensureWealth()

    @JvmStatic
    fun incomeInfoOf(user: User?): com.weltelor.x.db.user.Wealth = udt(user).ensureWealth()

    @JvmStatic
    fun getVerifications(user: User?): com.weltelor.x.db.user.Verifications =
            user?.verifications ?: com.weltelor.x.db.user.Verifications()

    @JvmStatic
    fun getAvatar(user: User?): String? = avatarUrl(user)

    @JvmStatic
    fun getBackgroundImage(user: User?): com.weltelor.x.common.config.data.BackgroundImage? = user?.info?.backgroundImage

    /** The image at the top of a profile: the chosen background, else the avatar. */
    @JvmStatic
    fun getHeaderImage(user: User?): com.weltelor.x.data.Image? =
            user?.info?.backgroundImage?.url?.let { com.weltelor.x.data.Image(url = it) } ?: user?.info?.avatar?.image

    /** The "my life" photos: the user's image medias. */
    @JvmStatic
    fun getDisplayMedias(user: User?): List<UserMedia> = user?.medias.orEmpty().filter { it.image?.url != null }

    @JvmStatic
    fun hasLifePhotos(user: User?): Boolean = getDisplayMedias(user).isNotEmpty()

    @JvmStatic
    fun hasVoice(user: User?): Boolean = user?.info?.voice != null

    @JvmStatic
    fun isVerifiedProfile(user: User?): Boolean = isVerified(user)

    @JvmStatic
    fun isRealNameVerified(user: User?): Boolean = isVerified(user)

    @JvmStatic
    fun isCertified(user: User?): Boolean = isVerified(user)

    @JvmStatic
    fun isCertified(user: PostUserInfo?): Boolean = isVerified(user)

    /**
     * The user has gone through ID verification (the server holds its verifications): the gates then
     * let a verified user on and tell one whose result is still out that it is pending.
     */
    @JvmStatic
    fun isVerityRequired(user: User?): Boolean = user?.verifications != null

    /** The user has applied for ID verification (passed or pending); one who never applied is sent to apply. */
    @JvmStatic
    fun needsVerity(user: User?): Boolean = isVerityRequired(user)

    @JvmStatic
    fun isVerityVisible(user: User?): Boolean = !isVerified(user)

    /** A submitted verification whose result is not known yet: identity not decided. */
    @JvmStatic
    fun isVerifyPending(user: User?): Boolean = user?.verifications != null && user.verifications?.identityVerified == null

    @JvmStatic
    fun hasVip(user: User?): Boolean = isVip(user)

    @JvmStatic
    fun isActiveVip2019(user: User?): Boolean = isVip(user)

    @JvmStatic
    fun isVipName(user: User?): Boolean = isVip(user)

    @JvmStatic
    fun isMatchmakerVip(user: User?): Boolean = isMvip(user)

    @JvmStatic
    fun isSeeVip(user: User?): Boolean = user?.memberships?.get(MEMBERSHIP_SVIP)?.active == true

    @JvmStatic
    fun canSeeReadStatus(user: User?): Boolean = isVip(user)

    /** A user who is no VIP is offered the VIP purchase. */
    @JvmStatic
    fun showRichVip(user: User?): Boolean = !isVip(user)

    /** A verified VIP has the highest daily limit. */
    @JvmStatic
    fun isFullHigh(user: User?): Boolean = isVip(user) && isVerified(user)

    @JvmStatic
    fun isActiveUserByGenderProperty(user: User?): Boolean = isFemale(user)

    private fun vipMembership(user: User?): com.weltelor.x.db.user.Membership? =
            user?.memberships?.get(MEMBERSHIP_PVIP) ?: user?.membership

    @JvmStatic
    fun getVipEndDate(user: User?): java.util.Date? = vipMembership(user)?.expire

    @JvmStatic
    fun getVipExpireDate(user: User?): java.util.Date? = vipMembership(user)?.expire

    /** A VIP membership the user had once and that has run out. */
    @JvmStatic
    fun hasRenewVip(user: User?): Boolean = vipMembership(user)?.let { it.active != true && it.expire != null } == true

    @JvmStatic
    fun getRenewVipEndDate(user: User?): java.util.Date? = vipMembership(user)?.expire

    @JvmStatic
    fun getSeeVipExpireDate(user: User?): java.util.Date? = user?.memberships?.get(MEMBERSHIP_SVIP)?.expire

    /** The end of the matchmaker membership, shown while it is active. */
    @JvmStatic
    fun getExpireDate(user: User?): java.util.Date? =
            user?.memberships?.get(MEMBERSHIP_MVIP)?.takeIf { it.active == true }?.expire

    /** A matchmaker membership that is held but not active now. */
    @JvmStatic
    fun isPaused(user: User?): Boolean = user?.memberships?.get(MEMBERSHIP_MVIP)?.let { it.active != true && it.expire?.after(java.util.Date()) == true } == true

    @JvmStatic
    fun isHidden(user: User?): Boolean = user?.status == STATUS_HIDDEN

    @JvmStatic
    fun isLocked(user: User?): Boolean = user?.status == STATUS_LOCKED

    @JvmStatic
    fun isBlockedBy(user: User?): Boolean = user?.status == STATUS_BLOCKED

    @JvmStatic
    fun isPostLimited(user: User?): Boolean = user?.status == STATUS_POST_LIMITED

    @JvmStatic
    fun isPostFrozen(user: User?): Boolean = user?.status == STATUS_POST_FROZEN

    @JvmStatic
    fun isAccountLimited(user: User?): Boolean = user?.status == STATUS_LIMITED

    @JvmStatic
    fun isUserValid(user: User?): Boolean =
            user?.id != null && user.id != AccountRepository.NO_USER_ID && !isDeactivated(user)

    /** The profile changed since the last audit: the server's recommendation tip flag is set. */
    @JvmStatic
    fun needsRefresh(user: User?): Boolean = (user?.recTip ?: 0) > 0

    @JvmStatic
    fun isOnline(user: User?): Boolean =
            user?.activeTime?.let { System.currentTimeMillis() - it.time < ONLINE_MILLIS } == true

    private val hintedUsers = mutableSetOf<Long>()

    /** Remembers that the status hint of this user was shown. */
    @JvmStatic
    fun markHinted(user: User?) {
        user?.id?.let { hintedUsers.add(it) }
    }

    @JvmStatic
    fun isHinted(user: User?): Boolean = user?.id?.let { hintedUsers.contains(it) } == true

    @JvmStatic
    fun isResidenceChangeAllowed(user: User?): Boolean = user?.info?.life?.residenceChangeAvailable != false

    /** The avatar and name of a card stay hidden until the card is unlocked. */
    @JvmStatic
    fun isAvatarLocked(user: User?): Boolean = user?.unlockType == 0

    @JvmStatic
    fun isNameLocked(user: User?): Boolean = user?.unlockType == 0

    @JvmStatic
    fun isLikeLocked(user: User?): Boolean = isLocked(user) || isDeactivated(user)

    @JvmStatic
    fun shouldBlurAvatar(user: User?): Boolean = !isMe(user) && isAvatarLocked(user) && !isVip(com.weltelor.x.repository.UserRepository.getCurrentUser())

    /** The other user has liked me ("她喜欢了你"): the user carries the time of that like (relation 2, liked by). */
    @JvmStatic
    fun needsGenderTip(user: User?): Boolean = !isMe(user) && getLikeTime(user, 2) != null

    /** A matchmaker pulls wires for this user now. */
    @JvmStatic
    fun isPulling(user: User?): Boolean = getLikeTime(user, RELATION_PULLING) != null

    /** The current user may ask a matchmaker to pull wires: a matchmaker membership is active. */
    @JvmStatic
    fun canPull(user: User?): Boolean = isMvip(user)

    /** The pair already has a relation the matchmaker can act on: a like either way. */
    @JvmStatic
    fun isRelationReady(user: User?): Boolean = getLikeTime(user, 1) != null || getLikeTime(user, 2) != null

    /** The current user has never used the matchmaker and is shown how it works first. */
    @JvmStatic
    fun needsRelationGuide(user: User?): Boolean = !isMvip(user)

    /** The singles group a user belongs to: the id of its chief; outside any group, a group of one (the user's own id). */
    @JvmStatic
    fun groupKey(user: User?): Long? = user?.singles?.chiefID?.takeIf { it > 0 } ?: user?.id

    @JvmStatic
    fun isGroupMember(user: User?): Boolean = (user?.singles?.chiefID ?: 0) > 0

    /** A user shown in the picks: a matchmaker. */
    @JvmStatic
    fun isPickUser(user: User?): Boolean = user?.matchmaker != null

    @JvmStatic
    fun isMaskedPartyUser(user: User?): Boolean = user?.matchingStatus == MATCHING_MASKED_PARTY

    const val MATCHING_MASKED_PARTY = 2

    /** A singles group member who passed: verified and with a complete profile. */
    @JvmStatic
    fun isPassed(user: User?): Boolean = isVerified(user) && isProfileComplete(user)

    @JvmStatic
    fun buildLikeRelations(user: User?, type: Int): List<com.weltelor.x.like.data.ReceiveLikeRelationship> =
            user?.relationships.orEmpty().filter { it.relationType == type }.map {
                com.weltelor.x.like.data.ReceiveLikeRelationship(otherUserId = user?.id ?: AccountRepository.NO_USER_ID,
                        otherUser = user, updatedTime = it.updatedTime)
            }

    @JvmStatic
    fun isVip(user: PostUserInfo?): Boolean = isVip(toUser(user))

    @JvmStatic
    fun isMvip(user: PostUserInfo?): Boolean = isMvip(toUser(user))

    @JvmStatic
    fun isMale(user: PostUserInfo?): Boolean = user?.gender == GENDER_MALE

    @JvmStatic
    fun isFemale(user: PostUserInfo?): Boolean = user?.gender == GENDER_FEMALE

    @JvmStatic
    fun isVerified(user: PostUserInfo?): Boolean = isVerified(toUser(user))

    @JvmStatic
    fun avatarUrl(user: PostUserInfo?): String? = user?.avatar?.url

    @JvmStatic
    fun getAvatarUrl(user: PostUserInfo?): String? = user?.avatar?.url

    @JvmStatic
    fun getDisplayName(user: PostUserInfo?): String = user?.name ?: ""

    @JvmStatic
    fun toUser(info: PostUserInfo?): User? = info?.let {
        User(id = it.id, info = Info(age = it.age, gender = it.gender, name = it.name,
                avatar = UserMedia(image = it.avatar), life = com.weltelor.x.db.user.Life(residence = it.residence)),
                memberships = it.memberships)
    }

    /** The info of a user being edited, created if missing. */
    @JvmStatic
    fun infoOf(user: User): Info = user.ensureInfo()

    /** Where the user lives and comes from, created if missing. */
    @JvmStatic
    fun profileOf(user: User): com.weltelor.x.db.user.Life = user.ensureInfo().ensureLife()

    /** The red dot of the own header (new editing options) was seen. */
    @JvmStatic
    fun isRedDotRead(user: User?): Boolean = user.readRedDot

    @JvmStatic
    fun toPostUserInfo(user: User): PostUserInfo = PostUserInfo(
            id = user.id ?: -1,
            name = user.info?.name ?: "",
            age = user.info?.age ?: 0,
            gender = user.info?.gender ?: GENDER_MALE,
            residence = user.info?.life?.residence ?: "110000000000",
            avatar = user.info?.avatar?.image ?: com.weltelor.x.data.Image(),
            memberships = user.memberships)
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

fun User?.age(): Int? = this?.info?.age

fun User?.ageText(): String? = UserUtils.ageText(this)

fun User?.avatarMedia(): UserMedia? = this?.info?.avatar

fun getAvatarMedia(user: User?): UserMedia? = user?.info?.avatar

fun getAvatarUrl(user: User?): String? = UserUtils.avatarUrl(user)

fun User?.bio(): String? = this?.info?.description

fun User?.userDescription(): String? = this?.info?.description

fun User?.selfIntroText(): String? = this?.info?.description

fun User?.displayName(): String = UserUtils.getDisplayName(this)

fun User?.nameText(): String = UserUtils.getDisplayName(this)

val User?.nickname: String?
    get() = this?.info?.name

fun User?.occupation(): String? = this?.info?.job?.position

fun User?.position(): String? = this?.info?.job?.position

/** The field the user works in. */
fun User?.company(): String? = this?.info?.job?.industry

fun User?.school(): String? = this?.info.findSchool()

fun User?.schoolText(): String? = this?.info.findSchool()

fun User?.getSchoolName(): String? = this?.info.findSchool()

fun User?.educationText(): String = UserUtils.getEducation(this)

fun User?.income(): String? = UserUtils.getIncome(this)

fun User?.incomeText(): String? = UserUtils.getIncome(this)

fun User?.carText(): String? = UserUtils.getCar(this)

fun User?.houseText(): String? = UserUtils.getHouse(this)

/** The remark after the income: the car the user owns. */
val User?.ownsCar: Boolean
    get() = UserUtils.hasCar(this)

fun User?.carRemark(): String? = UserUtils.getCar(this)

/** What the user owns beside the income: a house. */
val User?.ownsHouse: Boolean
    get() = UserUtils.hasHouse(this)

fun User?.houseRemark(): String? = UserUtils.getHouse(this)

fun User?.hometown(): String? = UserUtils.getOrigin(this)

/** The name of the home town in the given info. */
fun homeTown(info: Info?): String? = info?.life?.homeTown?.resolveCityName()

fun User?.originText(): String? = UserUtils.getOrigin(this)

fun User?.getCityName(): String? = UserUtils.getLocation(this)

fun getGenderPronoun(user: User?): String = UserUtils.getTaText(user)

fun java.util.Date?.formatBirthDate(): String? = UserUtils.formatBirthday(this)

fun User?.isHidden(): Boolean = UserUtils.isHidden(this)

val User?.isMvip: Boolean
    get() = UserUtils.isMvip(this)

fun User?.isSvip(): Boolean = UserUtils.isSeeVip(this)

fun isSvipUser(user: User?): Boolean = UserUtils.isSeeVip(user)

fun isSeeVipUser(user: User?): Boolean = UserUtils.isSeeVip(user)

fun isVipUser(user: User?): Boolean = UserUtils.isVip(user)

/** The user had a VIP membership once, active or not. */
fun User?.hasVipRecord(): Boolean = this?.memberships?.isNotEmpty() == true || this?.membership != null

fun User?.isProfileComplete(): Boolean = UserUtils.isProfileComplete(this)

/** Matchmaker functions need an active matchmaker membership. */
fun User?.canUseMatchMaker(): Boolean = UserUtils.isMvip(this)

/** A VIP's card: a viewer who is not a VIP must become one to act on it. */
fun User?.requiresVip(): Boolean =
        this != null && UserUtils.isVip(this) && !UserUtils.isVip(com.weltelor.x.repository.UserRepository.getCurrentUser())

fun User?.userInfo(): Info? = this?.info

fun User?.mediaList(): List<UserMedia> = this?.medias.orEmpty()

fun User?.userMedias(): List<UserMedia> = this?.medias.orEmpty()

/** What identifies the user's medias and their order: their image urls and descriptions. */
fun User?.mediaSignature(): String = this?.medias.orEmpty().joinToString("|") { "${it.image?.url}#${it.description}" }

private val basicInfoRedDotRead by lazy { com.garvolia.common.android.j.prefs.BooleanPreference("profile_basic_info_red_dot_read", false) }

/** The own basic info misses the job or the school: a red dot invites to fill it in. */
val User?.hasRedDot: Boolean
    get() = UserUtils.isMe(this) && (this?.info?.job?.position.isNullOrEmpty() || this?.info.findSchool().isNullOrEmpty())

var User?.readRedDot: Boolean
    get() = basicInfoRedDotRead.get() == true
    set(value) { basicInfoRedDotRead.set(value) }

fun PostUserInfo?.isVIP(): Boolean = UserUtils.isVip(this)

/** VIP and matchmaker members are shown with a badge. */
fun PostUserInfo?.isPrivilege(): Boolean = UserUtils.isMvip(this)

fun isCollegeEducated(info: Info?): Boolean = info.isCollegeEducated

@JvmName("isCollegeEducatedInfo")
fun Info?.isCollegeEducated(): Boolean = this.isCollegeEducated

fun isEducationComplete(info: Info?): Boolean = info.isEducationComplete

fun findSchool(info: Info?): String? = info.findSchool()

/** The user's info, created empty if the user has none yet. */
@JvmName("ensureInfoOf")
fun ensureInfo(user: User): Info = user.ensureInfo()

fun User?.hasCar(): Boolean = UserUtils.hasCar(this)

fun User?.hasHouse(): Boolean = UserUtils.hasHouse(this)

@JvmName("avatarMediaOf")
fun User?.getAvatarMedia(): UserMedia? = getAvatarMedia(this)

@JvmName("avatarUrlOf")
fun User?.getAvatarUrl(): String? = getAvatarUrl(this)

@JvmName("genderPronounOf")
fun User?.getGenderPronoun(): String = getGenderPronoun(this)

@JvmName("isSvipUserOf")
fun User?.isSvipUser(): Boolean = isSvipUser(this)

@JvmName("isSeeVipUserOf")
fun User?.isSeeVipUser(): Boolean = isSeeVipUser(this)

@JvmName("isVipUserOf")
fun User?.isVipUser(): Boolean = isVipUser(this)
