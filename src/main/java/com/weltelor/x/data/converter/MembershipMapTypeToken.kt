package com.weltelor.x.data.converter

import com.weltelor.x.db.user.Membership

// Keeps the generic map type for JSON deserialization.
class MembershipMapTypeToken : com.google.gson.reflect.TypeToken<Map<String, Membership>>()
