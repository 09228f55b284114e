package com.weltelor.x.utils.livedata

import androidx.lifecycle.LiveData
import com.weltelor.x.db.user.User
import com.weltelor.x.utils.image.distinctBy

/**
 * Passes the first user, then each user that differs from the one last passed.
 */
fun LiveData<User>.changedOnUser(): LiveData<User> = distinctBy { user1: User?, user2: User? -> user1 != user2 }
