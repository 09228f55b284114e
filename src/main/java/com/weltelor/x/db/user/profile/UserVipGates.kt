package com.weltelor.x.db.user.profile

import com.weltelor.x.db.user.User
import com.weltelor.x.repository.UserRepository

/** A VIP's card: a viewer who is not a VIP must become one to act on it. */
fun User?.requiresVip(): Boolean =
        this != null && UserUtils.isVip(this) && !UserUtils.isVip(UserRepository.getCurrentUser())
