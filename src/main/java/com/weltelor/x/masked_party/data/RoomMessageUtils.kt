/*
 * Extension checks on room message data against the current user from UserRepository: whether a
 * message came from that user, and whether a room user is a voice call candidate.
 */
package com.weltelor.x.masked_party.data

import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.repository.UserRepository

/**
 * With no current user the right side is null, so the result is false unless userId is also null.
 */
fun RoomMessage.CommonMsgInfo.isSentByCurrentUser(): Boolean {
    val userId = senderUserInfo.userId
    return userId == UserRepository.getCurrentUser()?.id
}

// A candidate is of the other gender, not the host, and in a normal or voice-connect state.
fun RoomMessage.RoomUserInfo.isVoiceCallCandidate(): Boolean {
    // targetGender is the current user's own gender, and any result other than male counts as
    // female.
    val targetGender = if (UserUtils.isMale(UserRepository.getCurrentUser())) {
        RoomMessage.Gender.male
    } else {
        RoomMessage.Gender.female
    }
    return gender != targetGender
            && userRole != RoomMessage.UserRole.USER_ROLE_HOST
            && (
            roomUserStatus == RoomMessage.RoomUserStatus.ROOM_USER_NORMAL
                    || roomUserStatus == RoomMessage.RoomUserStatus.ROOM_USER_CONNECT_VOICE_DOING
                    || roomUserStatus == RoomMessage.RoomUserStatus.ROOM_USER_CONNECT_VOICE_REQUESTING
                    || roomUserStatus == RoomMessage.RoomUserStatus.ROOM_USER_CONNECT_VOICE_REQUESTING_PASSIVE
    )
}
