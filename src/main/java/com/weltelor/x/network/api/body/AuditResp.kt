/*
 * Holds the result of a profile audit: one nullable reject flag per profile item, the matching
 * reject reasons and a remaining count, and lets the Android Parcel API carry it between
 * components. writeToParcel and AuditRespCreator.createFromParcel must agree field by field on
 * order and encoding, so adding, removing or reordering a property means editing both in step. The
 * CREATOR field is what the framework uses to find the reader.
 */
package com.weltelor.x.network.api.body

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Keep stops R8/ProGuard shrinking from removing or renaming this class and its members.
 */
@Keep
data class AuditResp(
  val id: Long,
  var avatarReject: Boolean? = false,
  var companyReject: Boolean? = false,
  var descriptionReject: Boolean? = false,
  var voiceReject: Boolean? = false,
  var lifeReject: Boolean? = false,
  var nickNameReject: Boolean? = false,
  var positionReject: Boolean? = false,
  var schoolReject: Boolean? = false,
  var avaRejectReason: String? = null,
  var nameRejectReason: String? = null,
  var companyRejectReason: String? = null,
  var posRejectReason: String? = null,
  var descRejectReason: String? = null,
  var lifeRejectReason: String? = null,
  var voiceRejectReason: String? = null,
  var schoolRejectReason: String? = null,
  var idCardRejectReason: String? = null,
  var artificialAvaRejectReason: String? = null,
  var artificialRemainTimes: Int? = null
) : Parcelable {
  // Each nullable value is written as a presence flag (0/1) followed by the value when present.
  override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
    var avatarRejectFlag: Int
    var companyRejectFlag: Int
    var descriptionRejectFlag: Int
    var voiceRejectFlag: Int
    var lifeRejectFlag: Int
    var nickNameRejectFlag: Int
    var positionRejectFlag: Int
    var schoolRejectFlag: Int
    var artificialRemainTimesFlag: Int
    // The id goes first because createFromParcel starts with readLong().
    writeLong(id)
    if (avatarReject == null) {
      avatarRejectFlag = 0
      writeInt(avatarRejectFlag)
    } else {
      avatarRejectFlag = 1
      writeInt(avatarRejectFlag)
      // The Boolean is stored as an Int, so true writes 1,1, false writes 1,0 and null writes only
      // 0.
      writeInt(if (avatarReject!!) 1 else 0)
    }
    if (companyReject == null) {
      companyRejectFlag = 0
      writeInt(companyRejectFlag)
    } else {
      companyRejectFlag = 1
      writeInt(companyRejectFlag)
      writeInt(if (companyReject!!) 1 else 0)
    }
    if (descriptionReject == null) {
      descriptionRejectFlag = 0
      writeInt(descriptionRejectFlag)
    } else {
      descriptionRejectFlag = 1
      writeInt(descriptionRejectFlag)
      writeInt(if (descriptionReject!!) 1 else 0)
    }
    if (voiceReject == null) {
      voiceRejectFlag = 0
      writeInt(voiceRejectFlag)
    } else {
      voiceRejectFlag = 1
      writeInt(voiceRejectFlag)
      writeInt(if (voiceReject!!) 1 else 0)
    }
    if (lifeReject == null) {
      lifeRejectFlag = 0
      writeInt(lifeRejectFlag)
    } else {
      lifeRejectFlag = 1
      writeInt(lifeRejectFlag)
      writeInt(if (lifeReject!!) 1 else 0)
    }
    if (nickNameReject == null) {
      nickNameRejectFlag = 0
      writeInt(nickNameRejectFlag)
    } else {
      nickNameRejectFlag = 1
      writeInt(nickNameRejectFlag)
      writeInt(if (nickNameReject!!) 1 else 0)
    }
    if (positionReject == null) {
      positionRejectFlag = 0
      writeInt(positionRejectFlag)
    } else {
      positionRejectFlag = 1
      writeInt(positionRejectFlag)
      writeInt(if (positionReject!!) 1 else 0)
    }
    if (schoolReject == null) {
      schoolRejectFlag = 0
      writeInt(schoolRejectFlag)
    } else {
      schoolRejectFlag = 1
      writeInt(schoolRejectFlag)
      writeInt(if (schoolReject!!) 1 else 0)
    }
    // writeString encodes null on its own, so these ten strings need no presence flag. They must
    // stay in the same order as the ten readString() calls in createFromParcel.
    writeString(avaRejectReason)
    writeString(nameRejectReason)
    writeString(companyRejectReason)
    writeString(posRejectReason)
    writeString(descRejectReason)
    writeString(lifeRejectReason)
    writeString(voiceRejectReason)
    writeString(schoolRejectReason)
    writeString(idCardRejectReason)
    writeString(artificialAvaRejectReason)
    // For example, a count of 3 writes 1 then 3, and null writes just 0.
    if (artificialRemainTimes == null) {
      artificialRemainTimesFlag = 0
      writeInt(artificialRemainTimesFlag)
    } else {
      artificialRemainTimesFlag = 1
      writeInt(artificialRemainTimesFlag)
      writeInt(artificialRemainTimes!!)
    }

    // The run block ends with Unit so the expression body has the Unit type that writeToParcel
    // requires.
    Unit
  }

  /**
   * Returning 0 declares that the parcel holds no file descriptors.
   */
  override fun describeContents(): Int = 0

  class AuditRespCreator : Parcelable.Creator<AuditResp> {
    /**
     * Parcel calls this when it needs an array of this type, so the slots start as null.
     */
    override fun newArray(size: Int): Array<AuditResp?> = arrayOfNulls(size)

    override fun createFromParcel(source: Parcel): AuditResp = source.run {
      // Kotlin evaluates arguments left to right, so each flag is read just before its value. The
      // second readInt runs only when the flag is nonzero, which matches the writer skipping the
      // value for null.
      AuditResp(
          readLong(), if (readInt() == 0) null else readInt() != 0,
          if (readInt() == 0) null else readInt() != 0,
          if (readInt() == 0) null else readInt() != 0,
          if (readInt() == 0) null else readInt() != 0,
          if (readInt() == 0) null else readInt() != 0,
          if (readInt() == 0) null else readInt() != 0,
          if (readInt() == 0) null else readInt() != 0,
          if (readInt() == 0) null else readInt() != 0, readString(), readString(), readString(),
          readString(), readString(), readString(), readString(), readString(), readString(),
          readString(),
          if (readInt() == 0) null else readInt()
      )
    }

  }

  companion object {
    /**
     * Parcelable lookup needs a static field named CREATOR, and JvmField exposes the companion
     * property as one.
     */
    @JvmField val CREATOR: Parcelable.Creator<AuditResp> = AuditRespCreator()
  }
}
