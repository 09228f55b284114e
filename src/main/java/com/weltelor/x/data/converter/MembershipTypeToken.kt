package com.weltelor.x.data.converter

import com.weltelor.x.db.user.Membership

// Keeps the target type for JSON deserialization.
class MembershipTypeToken : com.google.gson.reflect.TypeToken<Membership>()
