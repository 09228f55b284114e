/*
 * Holds one user's record, stored as a row of Room's "user" table and passed between Android
 * components as a Parcelable. Nested objects such as info, memberships and relationships are
 * written to columns through the listed type converters. Fields marked @Ignore are kept only in
 * memory and in parcels.
 */
package com.weltelor.x.db.user

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.weltelor.x.data.Image
import com.weltelor.x.data.converter.AccountConverter
import com.weltelor.x.data.converter.MatchMakerConverter
import com.weltelor.x.data.converter.MembershipConverter
import com.weltelor.x.data.converter.MembershipMapConverter
import com.weltelor.x.data.converter.InfoConverter
import com.weltelor.x.data.converter.TagListConverter
import com.weltelor.x.data.converter.UserMediaListConverter
import com.weltelor.x.data.converter.VerificationsConverter
import com.weltelor.x.data.converter.RelationshipConverter
import com.weltelor.x.data.converter.RelationshipListConverter
import com.weltelor.x.data.converter.SinglesConverter
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * Room needs a converter for each non-basic field type, so adding a field of a new nested type
 * means registering its converter here.
 */
@Entity(tableName = "user")
@TypeConverters(
    InfoConverter::class,
    UserMediaListConverter::class,
    MembershipConverter::class,
    MembershipMapConverter::class,
    TagListConverter::class,
    VerificationsConverter::class,
    RelationshipConverter::class,
    MatchMakerConverter::class,
    RelationshipListConverter::class,
    AccountConverter::class,
    SinglesConverter::class
)
/**
 * id defaults to Long.MIN_VALUE rather than null, so a User built without an id gets that key.
 * Ignored fields are not stored, so a User read from the table has them at their defaults. Both
 * deprecated single fields and their collection replacements are still columns.
 */
@Keep
@Parcelize
data class User constructor(
    @PrimaryKey
    var id: Long? = Long.MIN_VALUE,
    var info: Info? = null,
    var medias: List<UserMedia>? = null,
    @Deprecated("membership is v1 api, use memberships")
    var membership: Membership? = null,
    var memberships: Map<String, Membership>? = null,
    var matchmaker: MatchMaker? = null,
    @Deprecated("use relationships")
    var relationship: Relationship? = null,
    var relationships: List<Relationship>? = null,
    var verifications: Verifications? = null,
    var status: String? = null,
    var matchingStatus: Int? = null,
    @Ignore
    var postImage: List<Image>? = null,
    @Ignore
    var highlightSummary: HighlightSummary? = null,
    var account: Account? = null,
    var createdTime: Date? = null,
    var activeTime: Date? = null,
    @Ignore
    var recTip: Int = 0,
    var singles: Singles? = null,
    @Ignore
    var unlockType: Int = 0,
    @Ignore
    var blockVerity: Boolean = false,
): Parcelable
